/*
 * Robolectric test that MainPage mutes the music stream during calls. An outgoing-call broadcast
 * mutes it, ringing and off-hook states keep it muted, and an idle state unmutes it. muteAfter
 * sets the shadow call state, sends the phone-state broadcast, idles the main looper and reads the
 * mute flag.
 */
package com.telvivik;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Calls mute the music that MainPage plays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PhoneReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Clears the shared statics before the page is built.
		StaticState.reset();
	}

	@Test
	public void outgoingOrRingingCallsMuteTheMusicAndIdleUnmutesIt() {
		// The page must be up so that its receiver is registered before the broadcasts are sent.
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		AudioManager audio = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
		assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
		// State -1 sends nothing more, so this reads the mute left by the outgoing-call broadcast
		// alone.
		assertTrue(muteAfter(-1, audio));
		assertFalse(muteAfter(TelephonyManager.CALL_STATE_IDLE, audio));
		// An idle state in between shows that ringing mutes again on its own.
		assertTrue(muteAfter(TelephonyManager.CALL_STATE_RINGING, audio));
		assertTrue(muteAfter(TelephonyManager.CALL_STATE_OFFHOOK, audio)); // answered
		assertFalse(muteAfter(TelephonyManager.CALL_STATE_IDLE, audio));
	}

	/** Sets the call state and sends PHONE_STATE (state -1: sends nothing); the music's mute. */
	private boolean muteAfter(int state, AudioManager audio) {
		// Negative states skip the broadcast but still idle the looper, so queued receivers run
		// before the flag is read.
		if (state >= 0) {
			// The shadow telephony manager reports this state to whoever reads it while handling
			// the broadcast.
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
			app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		}
		shadowOf(Looper.getMainLooper()).idle();
		return audio.isStreamMute(AudioManager.STREAM_MUSIC);
	}
}
