/*
 * Plays .mp3 and .wav files from a list of maps with "mp3path" and "mp3name" keys that a starting
 * intent hands in, steered by the int extra "sign": 1 plays or resumes, 2 pauses, 3 and 4 step
 * back and forward, 5 sets the play mode, and 7 plays a tapped list item. Other values do nothing.
 * One static MediaPlayer is shared with the static flags isPause, isPrevOrNext and isLiebiao,
 * which decide whether start() resumes, reloads the track at CURSOR or picks a random one.
 * Progress goes out twice: each second from the main-thread handler with action MY_BORD, and every
 * 200 ms from a background thread. A registered receiver turns a percentage into a seek.
 */
package com.telvivik.mp3;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.telvivik.MainPage;
import com.telvivik.domain.Music;
import com.telvivik.util.LrcProcess;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LocalPlayService extends Service implements Runnable{
	public static final String MY_BORD = "unistrong";
	/**
	 * Public and static, so the same player is used by every service instance, the polling thread,
	 * the seek receiver and any other class that reads it.
	 */
	public static  MediaPlayer mediaPlayer = new MediaPlayer(); //多媒体播放器
	/**
	 * The playlist can also hold entries whose path ends in neither .mp3 nor .wav, so every move
	 * of CURSOR below filters by extension.
	 */
	private static ArrayList<Map> allSong = new ArrayList<Map>();
	public static Boolean isRun = true;
	public static Boolean playing = false;
	public static int _id = 1;
	private static int PLAYTYPE = 0;  //0代表顺序播放,1代表随机播放
	private static int isPause = 0;   //0为正常播放,1为暂停
	private static boolean isLiebiao = false; //true为点击列表的播放,false不是点击列表播放
	/**
	 * Set by prevMp3 and nextMp3 so that start(), after a pause, loads the new CURSOR track
	 * instead of resuming the old one.
	 */
	private static boolean isPrevOrNext = false;
	/**
	 * Index into allSong of the track that start() loads.
	 */
	private int CURSOR = 0;
	private String currentMp3Name;
	private Handler handler;
	private List<Music> lists;
	private SeekBarBroadcastReceiver seekBarBroadcastReceiver;
	/**
	 * Reposts itself every 1000 ms, so once posted it keeps broadcasting until removeCallbacks.
	 * start() posts it, and stopMp3, prevMp3, nextMp3 and onDestroy remove it.
	 */
	Runnable myRunable = new Runnable() {
		
		public void run() {
			Intent mIntent = new Intent();
			mIntent.setAction(LocalPlayService.MY_BORD);
			Bundle mBundle = new Bundle();
			mBundle.putString("currentMp3Name", currentMp3Name);
			mBundle.putInt("currentTime", mediaPlayer.getCurrentPosition());
			mBundle.putInt("durationTime", mediaPlayer.getDuration());
			mIntent.putExtras(mBundle);
			sendBroadcast(mIntent);
			handler.postDelayed(myRunable, 1000);
		}
	};

	/**
	 * Returning null means the service can only be driven through startService intents.
	 */
	public IBinder onBind(Intent intent) {

		return null;
	}


	/**
	 * The Handler is made here on the main thread, so myRunable runs there. isRun is reset before
	 * the thread starts because a previous onDestroy left the static flag false.
	 */
	public void onCreate() {
 		seekBarBroadcastReceiver = new SeekBarBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter("cn.com.karl.seekBar");
		registerReceiver(seekBarBroadcastReceiver, intentFilter);
		handler = new Handler();
		isRun = true;
		new Thread(this).start();

		super.onCreate();
	}


	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		// An intent without "sign" acts as play (1).
		int sign = intent.getIntExtra("sign", 1);
		switch (sign) {
		case 1:
		{
			// Cases 1 and 7 show the song image and name on the main page and hide banBenHao. Case
			// 2 does the reverse.
			MainPage.banBenHao.setVisibility(View.GONE);
			MainPage.mp3IMG.setVisibility(View.VISIBLE);
			MainPage.curMp3Name.setVisibility(View.VISIBLE);
			start();
		}
			break;
		case 2:
		{
			MainPage.banBenHao.setVisibility(View.VISIBLE);
			MainPage.mp3IMG.setVisibility(View.GONE);
			MainPage.curMp3Name.setVisibility(View.GONE);
			stopMp3();
		}
			break;
		case 3:
			prevMp3();
			break;
		case 4:
			nextMp3();
			break;
		case 5:
			// Only read when start() runs, so a new mode takes effect with the next track or
			// resume, not the current one.
			PLAYTYPE = intent.getIntExtra("playtype", 0);
			break;
		case 7:
		{
			// isLiebiao makes random mode play the tapped item once instead of a random one.
			// Clearing isPause forces start() down the fresh-load path.
			isLiebiao = true;
			CURSOR = intent.getIntExtra("cursor", 0);
			allSong = (ArrayList<Map>) intent.getSerializableExtra("allSong");
			isPause = 0;
			MainPage.banBenHao.setVisibility(View.GONE);
			MainPage.mp3IMG.setVisibility(View.VISIBLE);
			MainPage.curMp3Name.setVisibility(View.VISIBLE);
			start();
		}
			break;
		}
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		handler.removeCallbacks(myRunable);
		// Ends the polling loop on its next wake, at most 200 ms later.
		isRun = false;
		unregisterReceiver(seekBarBroadcastReceiver);
	}
	
	/**
	 * Walks CURSOR backward with wraparound until a path ends in .mp3 or .wav, then plays it.
	 * Example: with 5 entries and CURSOR 0, it goes to -1, wraps to 4, and moves on to 3 if entry
	 * 4 is a folder. A null or empty list does nothing.
	 */
	public void prevMp3() {
		isPrevOrNext = true;
		handler.removeCallbacks(myRunable);
		if (null != allSong && allSong.size() > 0) {
			while (true) {
				--CURSOR;
				if (CURSOR < 0) {
					CURSOR = allSong.size() - 1;
					if ((allSong.get(CURSOR).get("mp3path").toString().toLowerCase().endsWith(".mp3")) || (allSong.get(CURSOR).get("mp3path").toString().toLowerCase().endsWith(".wav"))) {
						this.start();
						return;
					}
				} else {
					if ((allSong.get(CURSOR).get("mp3path").toString().toLowerCase().endsWith(".mp3")) || (allSong.get(CURSOR).get("mp3path").toString().toLowerCase().endsWith(".wav"))) {
						this.start();
						return;
					}
				}
			}
		}
	}
	
	/**
	 * The forward mirror of prevMp3, wrapping past the end to 0. It is also the completion action
	 * in sequential mode.
	 */
	public void nextMp3() {
		isPrevOrNext = true;
		handler.removeCallbacks(myRunable);
		if (null != allSong && allSong.size() > 0) {
			while (true) {
				++CURSOR;
				if (CURSOR >= allSong.size()) {
					CURSOR = 0;
					if ((allSong.get(CURSOR).get("mp3path").toString().toLowerCase().endsWith(".mp3")) || (allSong.get(CURSOR).get("mp3path").toString().toLowerCase().endsWith(".wav"))) {
						this.start();
						return;
					}
				} else {
					if ((allSong.get(CURSOR).get("mp3path").toString().toLowerCase().endsWith(".mp3")) || (allSong.get(CURSOR).get("mp3path").toString().toLowerCase().endsWith(".wav"))) {
						this.start();
						return;
					}
				}
			}
		}
	}
	
	
	/**
	 * 随机选一首歌(跳过文件夹)
	 */
	private int randomSong(Random myRandom) {
		// Draws uniformly over every index and redraws until the path ends in .mp3 or .wav.
		int cursor;
		String path;
		do {
			cursor = myRandom.nextInt(allSong.size());
			path = allSong.get(cursor).get("mp3path").toString().toLowerCase();
		} while (!path.endsWith(".mp3") && !path.endsWith(".wav"));
		return cursor;
	}

	/**
	 * Pausing only when playing leaves isPause at 0 otherwise, so a later start() then loads fresh
	 * instead of resuming.
	 */
	public void stopMp3() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			isPause = 1;
			handler.removeCallbacks(myRunable);
		}
	}
	
	public void start() {
			String str = allSong.get(CURSOR).get("mp3path").toString();
			Log.v("key", str);
			try {
				// After a pause: if prev or next ran meanwhile, the CURSOR track (mode 0) or a
				// random one (mode 1) is loaded; otherwise playback resumes at the paused
				// position.
				if (1 == isPause) {
					isPause = 0;
					if (isPrevOrNext == true) {
						isPrevOrNext = false;
						if (0 == PLAYTYPE) {
							mediaPlayer.reset();
							mediaPlayer.setDataSource(allSong.get(CURSOR).get("mp3path").toString());
							mediaPlayer.prepare();
							mediaPlayer.start();
							currentMp3Name = allSong.get(CURSOR).get("mp3name").toString();
						}else if (1 == PLAYTYPE) {
							Random myRandom = new Random();
							CURSOR = randomSong(myRandom);
							mediaPlayer.reset();
							mediaPlayer.setDataSource(allSong.get(CURSOR).get("mp3path").toString());
							mediaPlayer.prepare();
							mediaPlayer.start();
							currentMp3Name = allSong.get(CURSOR).get("mp3name").toString();
						}
					}else{
						mediaPlayer.start();
					}
					handler.post(myRunable);
					// The completion listener is set again on each start, matching the current
					// PLAYTYPE.
					if (0 == PLAYTYPE) {
						// Looping off so that onCompletion fires and moves to the next track.
						mediaPlayer.setLooping(false);
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							
							public void onCompletion(MediaPlayer arg0) {//终点播放的时候触发
								nextMp3();
							}
						});
					}else if (1 == PLAYTYPE) {
						mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
							
							public void onCompletion(MediaPlayer mp) {// 实现随机播放
								Random myRandom = new Random();
								// Random mode can pick any song, including the current one.
								CURSOR = randomSong(myRandom);
								start();
							}
						});
					}
				} else {
							// Not paused: a track is always loaded from scratch with reset,
							// setDataSource and prepare.
							if ((null != allSong) && allSong.size() > 0) {
								isPrevOrNext = false;
								if (0 == PLAYTYPE) {
									mediaPlayer.reset();
									mediaPlayer.setDataSource(allSong.get(CURSOR).get("mp3path").toString());
									mediaPlayer.prepare();
									mediaPlayer.start();
									currentMp3Name = allSong.get(CURSOR).get("mp3name").toString();
									handler.post(myRunable);
									mediaPlayer.setLooping(false);
									mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
										
										public void onCompletion(MediaPlayer arg0) {
											nextMp3();
										}
									});
								} else if(1 == PLAYTYPE){
									// A track tapped in the list plays as chosen even in random
									// mode. Afterwards the flag is cleared so later starts pick
									// randomly.
									if (isLiebiao) {
										isLiebiao = false;
										mediaPlayer.reset();
										mediaPlayer.setDataSource(allSong.get(CURSOR).get("mp3path").toString());
										mediaPlayer.prepare();
										mediaPlayer.start();
										currentMp3Name = allSong.get(CURSOR).get("mp3name").toString();
									}else{
										Random myRandom = new Random();
										CURSOR = randomSong(myRandom);
										mediaPlayer.reset();
										mediaPlayer.setDataSource(allSong.get(CURSOR).get("mp3path").toString());
										mediaPlayer.prepare();
										mediaPlayer.start();
										currentMp3Name = allSong.get(CURSOR).get("mp3name").toString();
									}
									
									handler.post(myRunable);
									mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

										public void onCompletion(MediaPlayer mp) {
											
											Random myRandom = new Random();
											CURSOR = randomSong(myRandom);
											start();
										}
									});
								}
							}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	

	/**
	 * Polling thread: every 200 ms it broadcasts position and total, and keeps "playing" updated.
	 * It runs while isRun is true: from onCreate until onDestroy.
	 */
	public void run() { //开启一个播放线程,用于主界面更新UI
		while (isRun) {
			try {
				// The thread sleeps first, so the first broadcast comes 200 ms after onCreate.
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			if (mediaPlayer != null) {

				int position = mediaPlayer.getCurrentPosition();
				int total = mediaPlayer.getDuration();
				Intent intent = new Intent("cn.com.karl.progress");
				intent.putExtra("position", position);
				intent.putExtra("total", total);
				sendBroadcast(intent);
			}

			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					// Public static, so other classes can read the play state without the service.
					playing = true;
				} else {
					playing = false;
				}
			}
		}
	}
	
	
	private class SeekBarBroadcastReceiver extends BroadcastReceiver { //广播接受者
		
		public void onReceive(Context context, Intent intent) {
			
			int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);
			// seekBarPosition is a percentage. Example: duration 240000 ms and position 25 give
			// seekTo(60000). Playback then starts even if it was paused.
			mediaPlayer.seekTo(mediaPlayer.getDuration() * seekBarPosition / 100);
			LocalPlayService.mediaPlayer.start();
		}
	}
	Handler mHandler = new Handler();


	/**
	 * Once posted, it moves the lyric highlight on the main page and repeats every 100 ms until
	 * removed.
	 */
	Runnable mRunnable = new Runnable() {
		public void run() {
			MainPage.lrc_view.SetIndex(LrcIndex());
			MainPage.lrc_view.invalidate();
			mHandler.postDelayed(mRunnable, 100);
		}
	};
	public LrcProcess mLrcProcess;
	private List<LrcProcess.LrcContent> lrcList = new ArrayList<LrcProcess.LrcContent>(); // 存放歌词列表对象
	private int index = 0; // 歌词检索值
	private int CurrentTime = 0;
	private int CountTime = 0;

	/**
	 * Returns the lyric line whose time the position has passed but the next line's has not.
	 * Example: lines at 0, 5000 and 9000 ms with position 6000 give 1. Times update only while
	 * playing, so a paused player keeps the last index. A position equal to a line time, or one
	 * not below the duration, leaves the previous index.
	 */
	public int LrcIndex() {
		if (mediaPlayer.isPlaying()) {
			CurrentTime = mediaPlayer.getCurrentPosition();
			CountTime = mediaPlayer.getDuration();
		}
		if (CurrentTime < CountTime) {
			for (int i = 0; i < lrcList.size(); i++) {
				if (i < lrcList.size() - 1) {
					if (CurrentTime < lrcList.get(i).getLrc_time() && i == 0) {
						index = i;
					}
					if (CurrentTime > lrcList.get(i).getLrc_time()
							&& CurrentTime < lrcList.get(i + 1).getLrc_time()) {
						index = i;
					}
				}
				if (i == lrcList.size() - 1
						&& CurrentTime > lrcList.get(i).getLrc_time()) {
					index = i;
				}
			}
		}
		return index;
	}

}
