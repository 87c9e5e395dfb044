package com.telvivik;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;

import java.io.IOException;

/**
 * 语音播报: plays the clip named by the "lkgo" extra (a code such as 211, 151 or 1001, or a word
 * such as yinliangzengda) from the SD card's /lkgo/voice/<name>.mp3.
 */
public class SoundService extends Service {
	/**
	 * Static and created with the class, like LocalPlayService's, since MainPage and LeiDaService
	 * ask it isPlaying() before the service may have been started.
	 */
	public static MediaPlayer mediaPlayer = new MediaPlayer();
	private String voiceRoot = Environment.getExternalStorageDirectory()
			+ "/lkgo/voice/";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		String lkgo = intent.getStringExtra("lkgo");
		if (lkgo == null) {
			return;
		}
		try {
			// reset() comes first because the one shared player may still hold, or be playing, the
			// last clip. setDataSource is only accepted in the idle state that reset() returns it
			// to.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(voiceRoot + lkgo + ".mp3");
			// prepare() runs synchronously. A missing clip throws IOException here and is caught
			// below, so the player stays unprepared and silent, and the service keeps running.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// stop() is only called while a clip plays. The static player itself is kept for later
		// starts.
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}
}
