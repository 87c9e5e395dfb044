/*
 * Replays recorded GPS data from test_gps.dat on external storage. onCreate opens the file through
 * NMEAParser and, only if the file exists, posts a runnable on a Handler. Each run of the runnable
 * reads the fix, updates MainPage's satellite-count digit images and passes the fix to
 * myLocationChanger, then schedules itself again 1000 ms later. onDestroy removes the pending
 * callback. onBind returns null, so the service can only be started, not bound.
 */
package com.telvivik;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;

import com.norbevik.NMEAParser;

import java.io.File;
import java.util.Date;

public class NMEAService extends Service {
		
	private NMEAParser mp_NMEAParser;
	private MainPage mp_MainPage;
	private Handler mp_Handler;
	private String track = Environment.getExternalStorageDirectory() + "/lkgo/test_gps.dat";

	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public void onCreate() {

		mp_NMEAParser = new NMEAParser();
		mp_MainPage = new MainPage();
		File f = new File(track);
		if (f.exists()) {
			mp_NMEAParser.openFile(track);
			// The Handler exists only when the file exists, which is why onDestroy checks it for
			// null.
			mp_Handler = new Handler();
			mp_Handler.post(myRunable);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		mp_NMEAParser.closeFile();
		if (mp_Handler != null) {
			mp_Handler.removeCallbacks(myRunable);
		}
	}

	Runnable myRunable = new Runnable() {
		public void run() {
			// These four calls are made, but their return values are not used.
			mp_NMEAParser.getValid();
				mp_NMEAParser.getm_btRMCHour();
				mp_NMEAParser.getm_btRMCMinute();
				mp_NMEAParser.getm_btRMCSecond();
				int speed = mp_NMEAParser.getSpeed();
				int wxcount = mp_NMEAParser.m_btGGANumOfSatsInUse();
				int angle = mp_NMEAParser.getAngle();
				long longitude = mp_NMEAParser.getLongitude();
				long latitude = mp_NMEAParser.getLatitude();

				MainPage.WeiXingCount_S.setText("");
				// A count of 12 shows image [1] for tens and [2] for units; a count of 7 hides the
				// tens digit and shows [7].
				if (wxcount <= 9) {
					MainPage.WeiXingCount_S.setVisibility(View.GONE);
					MainPage.WeiXingCount_G.setBackgroundResource(MainPage.WeiXingCountIMG[wxcount]);
				} else if (wxcount > 9) {
					MainPage.WeiXingCount_S.setVisibility(View.VISIBLE);
					MainPage.WeiXingCount_S.setBackgroundResource(MainPage.WeiXingCountIMG[wxcount / 10]);
					MainPage.WeiXingCount_G.setBackgroundResource(MainPage.WeiXingCountIMG[wxcount % 10]);
				}

				// Raw coordinates are scaled by 0.00001, so 11345678 becomes 113.45678. The
				// current time is passed in milliseconds.
				mp_MainPage.myLocationChanger(NMEAService.this, wxcount, speed, longitude * 0.00001, latitude * 0.00001, angle, 0, new Date().getTime());

			// Because each run reposts itself, the loop continues until onDestroy removes the
			// callback.
			mp_Handler.postDelayed(myRunable, 1000); // 间隔1秒
		}
	};

}
