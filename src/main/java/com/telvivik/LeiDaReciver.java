/*
 * Mirrors the radar service's broadcast state onto MainPage's static flags and widgets and, when
 * MainPage.LOGO is 1, onto the YuJinglayout overlay. The isConnection and ISRadarConnected extras
 * choose one of three paths: service not connected, service connected without a radar, or radar
 * connected. The connected paths assume MainPage's widgets already exist; only the not-connected
 * path checks them for null. When the service is not connected, a background thread restarts
 * MainPage.leidaService after 30 seconds.
 */
package com.telvivik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

public class LeiDaReciver extends BroadcastReceiver {

	Context mContext;
	
	/**
	 * Counts consecutive radar-not-connected reports outside isGuDingCeSu mode. It is static, so
	 * the count carries across receiver instances, and any connected report resets it to 0.
	 */
	private static int leoDaDiscon = 0;
	@Override
	public void onReceive(Context context, Intent intent) {

		// Kept in a field so the restart thread below can still reach a Context after onReceive
		// has returned.
		mContext = context;
		// getInt returns 0 for a missing key, so an absent extra takes the not-connected path.
		int isConnection = intent.getExtras().getInt("isConnection");

		// isConnection服务是否连接成功；0,未连接；1，连接成功
		if (isConnection == 1) {
			int ISRadarConnected = intent.getExtras().getInt("ISRadarConnected");
			@SuppressWarnings("unused")
			int ISNeedMute = intent.getExtras().getInt("ISNeedMute"); // 是否发送静音信息；0，取消；1，执行
			int RadarType = intent.getExtras().getInt("RadarType"); // 雷达类型
			int RadarStrength = intent.getExtras().getInt("RadarStrength"); // 雷达信号强度

			// Set on every broadcast from a connected service; only the not-connected branch
			// clears it, and only when the widgets exist.
			com.telvivik.MainPage.isConSuccess = true;

			// 雷达是否连接；0,未连接；1，连接
			if (ISRadarConnected == 1) {
				leoDaDiscon = 0;
				// A RadarType of 0, or a liuDongMoShiCursor of 0, counts as no alert even if a
				// radar type was reported.
				MainPage.leiDaIsCon = true;
				// 雷达是否已频闪
				if (RadarType == 0 || MainPage.liuDongMoShiCursor == 0) {
					// 未频闪
					MainPage.isLeiDa = false;

					// In isGuDingCeSu mode the widgets are left exactly as they were.
					if (MainPage.isGuDingCeSu) {

					} else {
						if (MainPage.LOGO == 1) {
							YuJinglayout.myYuJingView.setVisibility(View.GONE);
						}
						com.telvivik.MainPage.yuJingJuLi.setText("雷达正常");
						com.telvivik.MainPage.yuJingTuBiao.setVisibility(View.GONE);
					}

				} else {
					// 已频闪
					MainPage.isLeiDa = true;
					// Strength 0–1, 2 and 3–4 map to three icons, and types 1–5 map to labels; any
					// other value keeps the previous image or text.
					com.telvivik.MainPage.yuJingTuBiao.setVisibility(View.VISIBLE);
					// 指定雷达强度，范围0-4
					if (RadarStrength == 0 || RadarStrength == 1) {
						com.telvivik.MainPage.yuJingTuBiao.setImageResource(R.drawable.leida1);
					} else if (RadarStrength == 2) {
						com.telvivik.MainPage.yuJingTuBiao.setImageResource(R.drawable.leida2);
					} else if (RadarStrength == 3 || RadarStrength == 4) {
						com.telvivik.MainPage.yuJingTuBiao.setImageResource(R.drawable.leida3);
					}
					// 指定雷达类型
					if (RadarType == 1) {
						com.telvivik.MainPage.yuJingJuLi.setText("K 频");
					} else if (RadarType == 2) {
						com.telvivik.MainPage.yuJingJuLi.setText("X 频");
					} else if (RadarType == 3) {
						com.telvivik.MainPage.yuJingJuLi.setText("KA 频");
					} else if (RadarType == 4) {
						com.telvivik.MainPage.yuJingJuLi.setText("KU 频");
					} else if (RadarType == 5) {
						com.telvivik.MainPage.yuJingJuLi.setText("镭射");
					}

					// The overlay repeats the same mapping, but its laser label contains a space.
					if (com.telvivik.MainPage.LOGO == 1) {
						YuJinglayout.myYuJingView.setVisibility(View.VISIBLE);
						// 指定雷达强度，范围0-4
						if (RadarStrength == 0 || RadarStrength == 1) {
							YuJinglayout.tubiao.setImageResource(R.drawable.leida1);
						} else if (RadarStrength == 2) {
							YuJinglayout.tubiao.setImageResource(R.drawable.leida2);
						} else if (RadarStrength == 3 || RadarStrength == 4) {
							YuJinglayout.tubiao.setImageResource(R.drawable.leida3);
						}

						// 指定雷达类型
						if (RadarType == 1) {
							YuJinglayout.juli.setText("K 频");
						} else if (RadarType == 2) {
							YuJinglayout.juli.setText("X 频");
						} else if (RadarType == 3) {
							YuJinglayout.juli.setText("KA 频");
						} else if (RadarType == 4) {
							YuJinglayout.juli.setText("KU 频");
						} else if (RadarType == 5) {
							YuJinglayout.juli.setText("镭 射");
						}
					}
				}
			} else {

				MainPage.isLeiDa = false;
				
				if (MainPage.isGuDingCeSu) {

				} else {
					// Reports 1 through 600 still show the normal text; the 601st clears
					// leiDaIsCon and shows the disconnected text.
					leoDaDiscon ++;
					
					if (com.telvivik.MainPage.LOGO == 1) {
						YuJinglayout.myYuJingView.setVisibility(View.GONE);
					}
					if(leoDaDiscon > 600){
					MainPage.leiDaIsCon = false;
					com.telvivik.MainPage.yuJingJuLi.setText("雷达断开");
					com.telvivik.MainPage.yuJingTuBiao.setVisibility(View.GONE);
					}else{
						com.telvivik.MainPage.yuJingJuLi.setText("雷达正常");
						com.telvivik.MainPage.yuJingTuBiao.setVisibility(View.GONE);
					}
				}
			}
		} else {
			
			// If the widgets are not built yet, nothing is done here, and the service restart is
			// skipped as well.
			if (com.telvivik.MainPage.yuJingJuLi == null || com.telvivik.MainPage.yuJingTuBiao == null) {

			} else {
				com.telvivik.MainPage.isConSuccess = false;
				MainPage.isLeiDa = false;
				if (MainPage.isGuDingCeSu) {

				} else {

					if (com.telvivik.MainPage.LOGO == 1) {
						YuJinglayout.myYuJingView.setVisibility(View.GONE);
					}
					com.telvivik.MainPage.yuJingTuBiao.setVisibility(View.GONE);
				}
				// 30秒后重启雷达服务
				new Thread() {
					// Each not-connected broadcast starts its own thread. If the sleep is
					// interrupted, the error is only printed and the stop/start restart still
					// runs.
					public void run() {
						Looper.prepare();
						try {
							sleep(30000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						mContext.stopService(com.telvivik.MainPage.leidaService);
						mContext.startService(com.telvivik.MainPage.leidaService);

					};
				}.start();
			}
		}
	}

}
