/*
 * Checks what a single swipe on MainPage does to the music volume, the song and the arrow popup.
 * setUp clears static state, sets the music volume to 13 and builds the page, then drains queued
 * service starts until the startup voice appears. swipe sends a down and an up event and reports
 * every service started since, which is why the queue must be empty first. arrow reads the
 * drawable of the newest popup, and tearDown waits out the arrow timers so none fires in the next
 * test.
 */
package com.telvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Swipes on the dashboard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SwipeTest {
	private MainPage page;
	private AudioManager audio;

	@Before
	public void setUp() throws Exception {
		StaticState.reset();
		audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.AUDIO_SERVICE);
		// 13 leaves room for two steps up: the first right swipe reaches 14 and the second 15,
		// where the prompt changes.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 13, 0);
		page = Robolectric.buildActivity(MainPage.class).setup().get();
		// 开机语音211由Timer启动, 等它发出
		for (int k = 0; k < 100; k++) {
			// getNextStartedService removes what it returns, so this loop also throws away every
			// earlier start; after 100 tries of 50 ms (5 s) it gives up without failing.
			Intent i = shadowOf(page).getNextStartedService();
			if (i != null && "211".equals(i.getStringExtra("lkgo"))) {
				break;
			}
			Thread.sleep(50);
		}
	}

	/** Swipes from (400, 240) by dx, dy; returns the services started: LocalPlayService's sign, the prompt. */
	private String swipe(int dx, int dy) {
		// Both events share time 0 and meta state 0 and start at the centre of the 800x480 screen,
		// so only dx and dy differ between swipes.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, 240, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400 + dx, 240 + dy, 0));
		String started = "";
		for (Intent i; (i = shadowOf(page).getNextStartedService()) != null;) {
			// Each intent with a sign extra adds the number and a space; any other intent adds its
			// lkgo string, so a song change reads as "4 xiayishou".
			started += i.hasExtra("sign") ? i.getIntExtra("sign", 0) + " " : i.getStringExtra("lkgo");
		}
		return started;
	}

	private int arrow() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ImageView jianTou = (ImageView) popup.getContentView().findViewById(R.id.mainJianTou);
		// Returns the resource id the arrow's drawable was created from, for comparison with
		// R.drawable ids.
		return shadowOf(jianTou.getDrawable()).getCreatedFromResId();
	}

	/** Every swipe's Timer closes the arrow after 0.8 s: let them all run before the next test. */
	@After
	public void tearDown() throws Exception {
		// 1.5 s is longer than the 0.8 s close delay; idle() then runs what those timers posted to
		// the main thread.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int volume() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void horizontalSwipesChangeTheVolumeWithArrowAndPrompt() throws Exception {
		assertEquals("yinliangzengda", swipe(180, 0));
		assertEquals(14, volume());
		assertEquals(14, ((ProgressBar) page.findViewById(R.id.mp3Volume)).getProgress());
		assertEquals(R.drawable.main_right, arrow());
		// 0.8秒后箭头由Timer关闭
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Polls for at most 100 × 50 ms (5 s), idling the main looper so the posted close can run.
		for (int k = 0; k < 100 && popup.isShowing(); k++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(popup.isShowing());

		assertEquals("yinliangzuida", swipe(200, 0));
		assertEquals(15, volume());
		assertEquals("yinliangjianxiao", swipe(-180, 0));
		assertEquals(14, volume());
		assertEquals(R.drawable.main_left, arrow());
		// 179 px on either axis starts nothing and leaves the volume at 14, so the threshold lies
		// between 179 and 180 px.
		assertEquals("", swipe(-179, 0));
		assertEquals("", swipe(0, 179));
		assertEquals(14, volume());
		// At volume 0 a left swipe keeps 0 and still plays the minimum prompt with the left arrow.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		assertEquals("yinliangzuixiao", swipe(-300, 0));
		assertEquals(0, volume());
		assertEquals(R.drawable.main_left, arrow());
	}

	@Test
	public void verticalSwipesChangeTheSong() {
		assertEquals("4 xiayishou", swipe(0, 180));
		assertEquals(R.drawable.main_down, arrow());
		// A 10 px sideways drift does not stop a 200 px upward swipe counting as vertical.
		assertEquals("3 shangyishou", swipe(10, -200));
		assertEquals(R.drawable.main_up, arrow());
	}
}
