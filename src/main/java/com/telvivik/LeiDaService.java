/*
 * Runs a background polling loop over a Bluetooth RFCOMM socket to a radar unit and turns each
 * reading into a status broadcast and, when the current mode allows, a spoken alert. onStart
 * connects on a worker thread, then posts myRunable to a handler on the service's own thread. Each
 * pass of myRunable reads bytes, sends a request, has MainPage.sc parse them, broadcasts the
 * result, and queues a voice code. It then plays at most one queued code through SoundService and
 * reposts itself after 200 ms. Music in LocalPlayService is paused during an alert and resumed
 * afterwards. Static fields (queue, flags, myMp3IsPlay, myService) outlive any single service
 * instance.
 */
package com.telvivik;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.telvivik.mp3.LocalPlayService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

public class LeiDaService extends Service {

	/**
	 * Action string set on every broadcast this service sends. Receivers filter on it and read the
	 * int extra isConnection, plus the radar keys on successful passes.
	 */
	public static final String MY_LEIDA = "zenlance";
	/**
	 * Service-record UUID passed to createRfcommSocketToServiceRecord when the connect worker
	 * opens the socket.
	 */
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Assigned by the connect worker thread and used by the handler thread's passes. It is closed
	 * from three places: onStart's no-address branch, the pass error path and onDestroy.
	 */
	private BluetoothSocket btSocket = null;
	private BluetoothDevice device = null;
	private SharedPreferences settings =null;
	/**
	 * Re-read from preferences on every onStart. Null or zero length means no radar is configured
	 * and no connection is tried.
	 */
	private String bluetoothAddress;
	/**
	 * Value broadcast under isConnection: 1 after each pass that parses data, 0 after any connect
	 * or pass failure, and 0 when no address is stored.
	 */
	private int isConnection=0;
	
	/**
	 * A single static Intent reused for every announcement. Its lkgo extra is overwritten with the
	 * new voice code before each startService call.
	 */
	public static Intent myService=null; 
	private InputStream inStream = null;
	/**
	 * Each read fills this buffer from index 0 with at most 16 bytes. Bytes beyond the new count
	 * keep earlier values, so the count in bytes must go with it to the parser.
	 */
	byte[] buffer = new byte[16];
	private int bytes;
	private Handler handler;
	//语音队列
	private static Queue<Map> queue=new LinkedList<Map>();
	//语音信息
	private Map yuYinInfo=null;
	//雷达播报标志位
	private boolean isLeiDaBoBao=false;
	//语音标志
	private static int leidaVoice_K=0,leidaVoice_KA=0,leidaVoice_X=0,leidaVoice_KU=0,leidaVoice_Lei=0;
	//音乐是否播放标志
	private static int myMp3IsPlay=0;
	//雷达数据请求
	byte[] request={(byte) 0xaa,0x54};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// 轮询在服务自己的线程上运行, 读取和播报的等待不会卡住主线程
		HandlerThread leiDaThread=new HandlerThread("LeiDaService");
		leiDaThread.start();
		// myRunable is posted and reposted on this handler. onDestroy removes it and quits the
		// handler's looper, which ends the thread.
		handler=new Handler(leiDaThread.getLooper());
		// Private preferences file whose bluetoothAddress key onStart reads.
		settings=this.getSharedPreferences("lkgo", MODE_PRIVATE);
		//初始化蓝牙对象
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		//语音服务
		myService=new Intent(LeiDaService.this, SoundService.class);
	}
	
	@Override
	public void onStart(Intent intent, final int startId) {
		super.onStart(intent, startId);
		//取出缓存中的地址
		bluetoothAddress=settings.getString("bluetoothAddress", null);

		// Both null and an empty string count as no address configured.
		if(bluetoothAddress!=null && bluetoothAddress.length()>0)
		{
			// connect() blocks until the link is up or fails, so it runs off the calling thread.
			new Thread(){

				@Override
				public void run() {
					// A Looper is prepared for this worker but never looped, so the thread ends as
					// soon as run returns.
					Looper.prepare();
					device= mBluetoothAdapter.getRemoteDevice(bluetoothAddress);
					BluetoothSocket tmp = null;
					try 
					{
						// If creation throws, tmp stays null. btSocket is then null and the
						// connect() call below throws, which lands in the same failure broadcast.
						tmp = device.createRfcommSocketToServiceRecord(MY_UUID);
					}catch (IOException e) { } 
					btSocket = tmp;
					try 
					{
						btSocket.connect();
						
						// Starts the first pass. From here each successful pass reschedules
						// itself.
						handler.post(myRunable);
					} 
					catch (Exception e) 
					{ 
						// Failure broadcasts carry only isConnection, so receivers cannot rely on
						// the radar keys being present on them.
						isConnection=0;
						//发送广播数据
						Intent intent1 = new Intent();
						intent1.setAction(MY_LEIDA);
						Bundle bundle = new Bundle();
						bundle.putInt("isConnection",isConnection);
						intent1.putExtras(bundle);
						sendBroadcast(intent1);
					}
				}
				
			}.start();
		}
		else
		{
			// Closing the socket makes a read blocked on it throw. A running loop then fails into
			// its catch block, broadcasts 0 and stops.
			if (btSocket != null) 
			{
				try {
					btSocket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			isConnection=0;
			//发送广播数据
			Intent intent1 = new Intent();
			intent1.setAction(MY_LEIDA);
			Bundle bundle = new Bundle();
			bundle.putInt("isConnection",isConnection);
			intent1.putExtras(bundle);
			sendBroadcast(intent1);
		}
	}
	
	//运行方法
	Runnable myRunable=new Runnable(){
		// One pass of the loop. It reads, requests, parses, broadcasts, decides which voice code
		// to queue, plays at most one queued code, then reschedules itself. Any exception skips
		// the reschedule and runs the error path instead, which ends the loop until a later
		// onStart connects again.
		@Override
		public void run() 
		{
			try 
			{
				// The stream is looked up afresh on each pass from the current btSocket.
				inStream=btSocket.getInputStream();
				// Blocks until the device sends data. handler runs on the service's own thread made
				// in onCreate, so a silent device stalls only the polling. bytes is passed on with
				// the buffer so only the bytes actually read are parsed.
				bytes = inStream.read(buffer);
				//发送请求
				OutputStream ops=btSocket.getOutputStream();
				// The request goes out only after the read has returned. The first pass therefore
				// reads before any request has been sent.
				ops.write(request);
				
				// Parsing goes through the shared MainPage.sc object. radarUpdateStatus runs
				// before the four getters below, whose values this pass then uses.
				MainPage.sc.radarParseData(buffer, bytes);
				MainPage.sc.radarUpdateStatus();
				//获取雷达数据
				int ISRadarConnected = MainPage.sc.getISRadarConnected();
			    int ISNeedMute=MainPage.sc.getISNeedMute();
			    int RadarType=MainPage.sc.getnRadarType();
			    int RadarStrength=MainPage.sc.getnRadarStrength();
			    
			    //表示雷达连接完成
			    isConnection=1;
			    //发送广播数据
				Intent intent = new Intent();
				// Success broadcasts carry all five keys, with isConnection already set to 1 for
				// this pass.
				intent.setAction(MY_LEIDA);
				Bundle bundle = new Bundle();
				bundle.putInt("isConnection",isConnection);
				bundle.putInt("ISRadarConnected",ISRadarConnected);
				bundle.putInt("ISNeedMute",ISNeedMute);
				bundle.putInt("RadarType",RadarType);
				bundle.putInt("RadarStrength",RadarStrength);
				intent.putExtras(bundle);
				sendBroadcast(intent);
			    
			    // Clearing the flags here means the next detection after a quiet reading, or after
			    // switching the mode off, is announced with its first code again. Other values
			    // simply leave the flags as they are.
			    if(RadarType==0 || MainPage.liuDongMoShiCursor==0)
				{
					leidaVoice_K=0;leidaVoice_KA=0;leidaVoice_X=0;leidaVoice_KU=0;leidaVoice_Lei=0;
				}
				else
				{
					// Modes 1 and 2 share the same logic. jinYinSuDuCursor picks a minimum speed:
					// 0 has none, then 1–4 need 30, 40, 50 and 60. Any other value queues nothing.
					if(MainPage.liuDongMoShiCursor==1 || MainPage.liuDongMoShiCursor==2)
					{
						// No speed gate: any nonzero radar type from 1 to 5 that is not muted is
						// queued. RadarType above 5 queues nothing and clears no flags.
						if(MainPage.jinYinSuDuCursor==0)
						{
							// Type 1 uses flag leidaVoice_K, with first code 1001 and repeat code
							// 1005.
							if(RadarType==1)
							{
								// A nonzero mute value queues nothing and leaves the flag
								// untouched, so the next unmuted reading may still get the first
								// code.
								if(ISNeedMute==0)
								{
									if(leidaVoice_K==0)
									{
										yuYinInfo=new HashMap();
										yuYinInfo.put("time",new Date().getTime());
										yuYinInfo.put("voiceCode",1001);
										queue.offer(yuYinInfo);
										// Stays 1 until the reset at the top of the decision.
										// Every later type-1 reading in between queues 1005.
										leidaVoice_K=1;
									}
									else
									{
										yuYinInfo=new HashMap();
										yuYinInfo.put("time",new Date().getTime());
										yuYinInfo.put("voiceCode",1005);
										queue.offer(yuYinInfo);
									}
								}
							}
							else if(RadarType==2)
							{
								// Type 2 uses leidaVoice_X, with codes 1000 then 1006.
								if(ISNeedMute==0)
								{
									if(leidaVoice_X==0)
									{
										yuYinInfo=new HashMap();
										yuYinInfo.put("time",new Date().getTime());
										yuYinInfo.put("voiceCode",1000);
										queue.offer(yuYinInfo);
										leidaVoice_X=1;
									}
									else
									{
										yuYinInfo=new HashMap();
										yuYinInfo.put("time",new Date().getTime());
										yuYinInfo.put("voiceCode",1006);
										queue.offer(yuYinInfo);
									}
								}
							}
							else if(RadarType==3)
							{
								// Type 3 uses leidaVoice_KA, with codes 1002 then 1007.
								if(ISNeedMute==0)
								{
									if(leidaVoice_KA==0)
									{
										yuYinInfo=new HashMap();
										yuYinInfo.put("time",new Date().getTime());
										yuYinInfo.put("voiceCode",1002);
										queue.offer(yuYinInfo);
										leidaVoice_KA=1;
									}
									else
									{
										yuYinInfo=new HashMap();
										yuYinInfo.put("time",new Date().getTime());
										yuYinInfo.put("voiceCode",1007);
										queue.offer(yuYinInfo);
									}
								}
							}
							else if(RadarType==4)
							{
								// Type 4 uses leidaVoice_KU, with codes 1003 then 1008.
								if(ISNeedMute==0)
								{
									if(leidaVoice_KU==0)
									{
										yuYinInfo=new HashMap();
										yuYinInfo.put("time",new Date().getTime());
										yuYinInfo.put("voiceCode",1003);
										queue.offer(yuYinInfo);
										leidaVoice_KU=1;
									}
									else
									{
										yuYinInfo=new HashMap();
										yuYinInfo.put("time",new Date().getTime());
										yuYinInfo.put("voiceCode",1008);
										queue.offer(yuYinInfo);
									}
								}
							}
							else if(RadarType==5)
							{
								// Type 5 uses leidaVoice_Lei, with codes 1004 then 1009.
								if(ISNeedMute==0)
								{
									if(leidaVoice_Lei==0)
									{
										yuYinInfo=new HashMap();
										yuYinInfo.put("time",new Date().getTime());
										yuYinInfo.put("voiceCode",1004);
										queue.offer(yuYinInfo);
										leidaVoice_Lei=1;
									}
									else
									{
										yuYinInfo=new HashMap();
										yuYinInfo.put("time",new Date().getTime());
										yuYinInfo.put("voiceCode",1009);
										queue.offer(yuYinInfo);
									}
								}
							}
						}
						else if(MainPage.jinYinSuDuCursor==1)
						{
							// Example: at speed 29 nothing is queued and the flags are kept, so a
							// type-1 reading at 30 still gets 1001 if that flag is 0.
							if(MainPage.dangqianSpeed_BuChang>=30)
							{
								// Same type-to-code table as the ungated branch above.
								if(RadarType==1)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_K==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1001);
											queue.offer(yuYinInfo);
											leidaVoice_K=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1005);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==2)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_X==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1000);
											queue.offer(yuYinInfo);
											leidaVoice_X=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1006);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==3)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_KA==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1002);
											queue.offer(yuYinInfo);
											leidaVoice_KA=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1007);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==4)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_KU==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1003);
											queue.offer(yuYinInfo);
											leidaVoice_KU=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1008);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==5)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_Lei==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1004);
											queue.offer(yuYinInfo);
											leidaVoice_Lei=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1009);
											queue.offer(yuYinInfo);
										}
									}
								}
							}
						}
						else if(MainPage.jinYinSuDuCursor==2)
						{
							// Threshold 40. For example, a speed of 39 is silent and 40 announces.
							if(MainPage.dangqianSpeed_BuChang>=40)
							{
								if(RadarType==1)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_K==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1001);
											queue.offer(yuYinInfo);
											leidaVoice_K=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1005);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==2)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_X==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1000);
											queue.offer(yuYinInfo);
											leidaVoice_X=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1006);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==3)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_KA==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1002);
											queue.offer(yuYinInfo);
											leidaVoice_KA=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1007);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==4)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_KU==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1003);
											queue.offer(yuYinInfo);
											leidaVoice_KU=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1008);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==5)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_Lei==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1004);
											queue.offer(yuYinInfo);
											leidaVoice_Lei=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1009);
											queue.offer(yuYinInfo);
										}
									}
								}
							}
						}
						else if(MainPage.jinYinSuDuCursor==3)
						{
							// Threshold 50, with the same type table as the other gated branches.
							if(MainPage.dangqianSpeed_BuChang>=50)
							{
								if(RadarType==1)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_K==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1001);
											queue.offer(yuYinInfo);
											leidaVoice_K=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1005);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==2)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_X==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1000);
											queue.offer(yuYinInfo);
											leidaVoice_X=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1006);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==3)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_KA==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1002);
											queue.offer(yuYinInfo);
											leidaVoice_KA=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1007);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==4)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_KU==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1003);
											queue.offer(yuYinInfo);
											leidaVoice_KU=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1008);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==5)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_Lei==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1004);
											queue.offer(yuYinInfo);
											leidaVoice_Lei=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1009);
											queue.offer(yuYinInfo);
										}
									}
								}
							}
						}
						else if(MainPage.jinYinSuDuCursor==4)
						{
							// Threshold 60. This is the highest gate; jinYinSuDuCursor values
							// above 4 never queue.
							if(MainPage.dangqianSpeed_BuChang>=60)
							{
								if(RadarType==1)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_K==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1001);
											queue.offer(yuYinInfo);
											leidaVoice_K=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1005);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==2)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_X==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1000);
											queue.offer(yuYinInfo);
											leidaVoice_X=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1006);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==3)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_KA==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1002);
											queue.offer(yuYinInfo);
											leidaVoice_KA=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1007);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==4)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_KU==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1003);
											queue.offer(yuYinInfo);
											leidaVoice_KU=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1008);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==5)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_Lei==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1004);
											queue.offer(yuYinInfo);
											leidaVoice_Lei=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1009);
											queue.offer(yuYinInfo);
										}
									}
								}
							}
						}
					}
					else if(MainPage.liuDongMoShiCursor==3)
					{
						// Mode 3 is always silent below 40, whatever lastXianSu holds.
						if(MainPage.dangqianSpeed_BuChang >= 40)
						{
							// From 40 to 100 inclusive, the speed must also reach
							// MainPage.lastXianSu. For example, with lastXianSu 60, a speed of 55
							// is silent and 60 announces.
							if(MainPage.dangqianSpeed_BuChang>=40 && MainPage.dangqianSpeed_BuChang<=100)
							{
								if(MainPage.dangqianSpeed_BuChang>=MainPage.lastXianSu)
								{
									if(RadarType==1)
									{
										if(ISNeedMute==0)
										{
											if(leidaVoice_K==0)
											{
												yuYinInfo=new HashMap();
												yuYinInfo.put("time",new Date().getTime());
												yuYinInfo.put("voiceCode",1001);
												queue.offer(yuYinInfo);
												leidaVoice_K=1;
											}
											else
											{
												yuYinInfo=new HashMap();
												yuYinInfo.put("time",new Date().getTime());
												yuYinInfo.put("voiceCode",1005);
												queue.offer(yuYinInfo);
											}
										}
									}
									else if(RadarType==2)
									{
										if(ISNeedMute==0)
										{
											if(leidaVoice_X==0)
											{
												yuYinInfo=new HashMap();
												yuYinInfo.put("time",new Date().getTime());
												yuYinInfo.put("voiceCode",1000);
												queue.offer(yuYinInfo);
												leidaVoice_X=1;
											}
											else
											{
												yuYinInfo=new HashMap();
												yuYinInfo.put("time",new Date().getTime());
												yuYinInfo.put("voiceCode",1006);
												queue.offer(yuYinInfo);
											}
										}
									}
									else if(RadarType==3)
									{
										if(ISNeedMute==0)
										{
											if(leidaVoice_KA==0)
											{
												yuYinInfo=new HashMap();
												yuYinInfo.put("time",new Date().getTime());
												yuYinInfo.put("voiceCode",1002);
												queue.offer(yuYinInfo);
												leidaVoice_KA=1;
											}
											else
											{
												yuYinInfo=new HashMap();
												yuYinInfo.put("time",new Date().getTime());
												yuYinInfo.put("voiceCode",1007);
												queue.offer(yuYinInfo);
											}
										}
									}
									else if(RadarType==4)
									{
										if(ISNeedMute==0)
										{
											if(leidaVoice_KU==0)
											{
												yuYinInfo=new HashMap();
												yuYinInfo.put("time",new Date().getTime());
												yuYinInfo.put("voiceCode",1003);
												queue.offer(yuYinInfo);
												leidaVoice_KU=1;
											}
											else
											{
												yuYinInfo=new HashMap();
												yuYinInfo.put("time",new Date().getTime());
												yuYinInfo.put("voiceCode",1008);
												queue.offer(yuYinInfo);
											}
										}
									}
									else if(RadarType==5)
									{
										if(ISNeedMute==0)
										{
											if(leidaVoice_Lei==0)
											{
												yuYinInfo=new HashMap();
												yuYinInfo.put("time",new Date().getTime());
												yuYinInfo.put("voiceCode",1004);
												queue.offer(yuYinInfo);
												leidaVoice_Lei=1;
											}
											else
											{
												yuYinInfo=new HashMap();
												yuYinInfo.put("time",new Date().getTime());
												yuYinInfo.put("voiceCode",1009);
												queue.offer(yuYinInfo);
											}
										}
									}
								}
							}
							else if(MainPage.dangqianSpeed_BuChang > 100)
							{
								// Above 100, lastXianSu is ignored. For example, speed 101 with
								// lastXianSu 120 still announces.
								if(RadarType==1)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_K==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1001);
											queue.offer(yuYinInfo);
											leidaVoice_K=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1005);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==2)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_X==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1000);
											queue.offer(yuYinInfo);
											leidaVoice_X=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1006);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==3)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_KA==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1002);
											queue.offer(yuYinInfo);
											leidaVoice_KA=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1007);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==4)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_KU==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1003);
											queue.offer(yuYinInfo);
											leidaVoice_KU=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1008);
											queue.offer(yuYinInfo);
										}
									}
								}
								else if(RadarType==5)
								{
									if(ISNeedMute==0)
									{
										if(leidaVoice_Lei==0)
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1004);
											queue.offer(yuYinInfo);
											leidaVoice_Lei=1;
										}
										else
										{
											yuYinInfo=new HashMap();
											yuYinInfo.put("time",new Date().getTime());
											yuYinInfo.put("voiceCode",1009);
											queue.offer(yuYinInfo);
										}
									}
								}
							}
						}
					}
				}
				
				// Playback runs in every nonzero mode, including values that never queue. In mode
				// 0 nothing is polled, so any entry left from before stays queued.
				if(MainPage.liuDongMoShiCursor!=0)
		    	{
			    	// At most one entry is handled per pass, which spaces alerts by at least one
			    	// pass interval.
			    	Map mm=queue.poll();
					if(mm!=null)
					{
						//停止音乐播放
						if(LocalPlayService.mediaPlayer.isPlaying())
						{
							// Marks that this service did the pausing, so that only this pause is
							// undone later.
							myMp3IsPlay=1;
							LocalPlayService.mediaPlayer.pause();
						}
						// Set before the busy check. A poll that finds SoundService still playing
						// still counts as announcing, which keeps paused music off for that pass.
						isLeiDaBoBao=true;
						// When SoundService is already playing, the polled entry is discarded
						// rather than put back.
						if(!SoundService.mediaPlayer.isPlaying())
						{
							// The voice code travels as a string in the lkgo extra. startService
							// delivers the Intent to SoundService.
							myService.putExtra("lkgo", mm.get("voiceCode").toString());
							startService(myService);
							// Extra delay chosen by strength: 2 waits 200 ms, anything below 2
							// waits 400 ms, and above 2 there is no wait. For example, strength 1
							// gives 400 ms plus the 200 ms repost delay, so at least 600 ms pass
							// before the next read.
							if(RadarStrength==2)
							{
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							else if(RadarStrength<2)
							{
								try {
									Thread.sleep(400);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
					else
					{
						// An empty queue means no alert this pass, which lets the block below
						// resume music.
						isLeiDaBoBao=false;
					}
		    	}
		    	else
		    	{
		    		isLeiDaBoBao=false;
		    	}
				//开启音乐播放
				if(isLeiDaBoBao==false && myMp3IsPlay==1)
				{
					// Example: a pass polls an entry and pauses music. The next pass finds the
					// queue empty, so isLeiDaBoBao is false and playback is restarted.
					myMp3IsPlay=0;
					if(!LocalPlayService.mediaPlayer.isPlaying())
					{
						LocalPlayService.mediaPlayer.start();
					}
				}
				
			    // Only reached when the pass completed without an exception. The next pass starts
			    // 200 ms after this one ends.
			    handler.postDelayed(myRunable, 200);
			} 
			catch (Exception e) 
			{
				// Reached on any exception from the stream calls, the parser, the players or the
				// sleep-free parts above.
				if (btSocket != null) 
				{
					try 
					{
						btSocket.close();
					} 
					catch (IOException e1) 
					{
						e1.printStackTrace();
					}
				}
				// Tells receivers the link is gone. This broadcast carries only isConnection.
				isConnection=0;
				//发送广播数据
				Intent intent = new Intent();
				intent.setAction(MY_LEIDA);
				Bundle bundle = new Bundle();
				bundle.putInt("isConnection",isConnection);
				intent.putExtras(bundle);
				sendBroadcast(intent);
				
				//开启音乐播放
				if(myMp3IsPlay==1)
				{
					// Music paused for an alert is restarted even though the loop is ending, so it
					// does not stay paused.
					myMp3IsPlay=0;
					if(!LocalPlayService.mediaPlayer.isPlaying())
					{
						LocalPlayService.mediaPlayer.start();
					}
				}
				
				// This path never reposts. Removing any pending pass stops the loop until a later
				// onStart connects again.
				handler.removeCallbacks(myRunable);
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(myRunable);
		handler.getLooper().quit();
		if (btSocket != null) 
		{
			try {
				btSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
