/*
 * Mutes the music stream while the phone is in use through MainPage.myAudioManager, and does
 * nothing if that manager is null. An outgoing call mutes at once. Any other broadcast reads the
 * call state: ringing mutes and idle unmutes.
 */
package com.telvivik;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class PhoneReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) 
		{
			if (com.telvivik.MainPage.myAudioManager != null) {
				com.telvivik.MainPage.myAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,
						true);

			}
		} else {
			// 来电
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Service.TELEPHONY_SERVICE);

			// Off-hook has no case here, so a mute set while ringing stays on during an answered
			// call until the state returns to idle.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				
				if (com.telvivik.MainPage.myAudioManager != null) {
					com.telvivik.MainPage.myAudioManager.setStreamMute(
							AudioManager.STREAM_MUSIC, true);
				}
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				
				if (com.telvivik.MainPage.myAudioManager != null) {
					com.telvivik.MainPage.myAudioManager.setStreamMute(
							AudioManager.STREAM_MUSIC, false);
				}
				break;
			}
		}
	}
}
