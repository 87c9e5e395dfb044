/*
 * Runs MP3 playback end to end under Robolectric, from the dashboard and the file browser through
 * LocalPlayService to the shadow media player. song() puts empty files on the mounted shadow
 * storage and gives each a duration in ShadowMediaPlayer. It also records a data source to file
 * name entry, so playing() can name the track that is currently playing. Service intents started
 * by an activity are handed by drive() to one LocalPlayService kept in the service field, so every
 * press acts on the same static mediaPlayer. Some tests skip the activities and call
 * onStartCommand with intents built by pick() and list().
 */
package com.telvivik.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvivik.MainPage;
import com.telvivik.R;
import com.telvivik.StaticState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** MP3 playback from the dashboard through LocalPlayService. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class PlaybackTest {
	/**
	 * External storage folder. Every song path lives under it, and folder entries in list() are
	 * built from it.
	 */
	private File root;
	/**
	 * Created on first use in drive(), or directly in a test, then reused so that later intents
	 * reach the same instance.
	 */
	private LocalPlayService service;

	@Before
	public void setUp() throws Exception {
		StaticState.reset();
		// Mounting the shadow storage before reading the directory gives song() a folder it can
		// create files in.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
	}

	@After
	public void tearDown() throws Exception {
		LocalPlayService.isRun = false;
		Thread.sleep(300); // 让进度线程结束
	}

	/**
	 * Maps the data source of each file made by song() to its bare file name. playing() looks up
	 * the player's current source here.
	 */
	private final Map<DataSource, String> songs = new HashMap<DataSource, String>();

	/**
	 * Creates the empty file and its parent folders, then registers MediaInfo(ms, 0) so the shadow
	 * player accepts that path with a duration of ms and no preparation delay. For example,
	 * song("music/歌曲.mp3", 4000) gives root/music/歌曲.mp3 a length of 4 s.
	 */
	private String song(String name, int ms) throws Exception {
		File f = new File(root, name);
		f.getParentFile().mkdirs();
		f.createNewFile();
		songs.put(DataSource.toDataSource(f.getPath()), f.getName());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()),
				new ShadowMediaPlayer.MediaInfo(ms, 0));
		return f.getPath();
	}

	/** Runs the next LocalPlayService intent that from started. */
	private void drive(Activity from) {
		// getNextStartedService consumes each intent, so this loop drops services of other classes
		// until it reaches LocalPlayService's.
		Intent i;
		while (!LocalPlayService.class.getName()
				.equals((i = shadowOf(from).getNextStartedService()).getComponent().getClassName())) {
		}
		// Built once, from the first intent. Without this, each press would get a fresh service
		// and lose the player state.
		if (service == null) {
			service = Robolectric.buildService(LocalPlayService.class, i).create().get();
		}
		// buildService().create() does not deliver the intent, so it is passed here by hand. The
		// main looper is then idled so that work the service posted reaches the page.
		service.onStartCommand(i, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(MainPage page, int id) {
		page.findViewById(id).performClick();
		drive(page);
	}

	/**
	 * mediaPlayer is a static field of LocalPlayService, so this reads whichever player the last
	 * service set up.
	 */
	private static ShadowMediaPlayer player() {
		return shadowOf(LocalPlayService.mediaPlayer);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void picksPlaysPausesResumesAndShowsTheSong() throws Exception {
		song("music/歌曲.mp3", 4000);
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		page.findViewById(R.id.mp3Start).performClick();
		Intent browse = shadowOf(page).getNextStartedActivity();
		assertEquals(Mp3Main.class.getName(), browse.getComponent().getClassName());

		Mp3Main browser = Robolectric.buildActivity(Mp3Main.class, browse).setup().get();
		ListView list = (ListView) browser.findViewById(R.id.showAllMp3);
		Mp3Test.click(list, "music");
		Mp3Test.click(list, "歌曲.mp3");
		page = Robolectric.buildActivity(MainPage.class, shadowOf(browser).getNextStartedActivity())
				.setup().get();
		// The browser started the play intent, so it is the browser, not the new page, whose
		// started services are read.
		drive(browser);
		assertEquals("歌曲.mp3", playing());

		// The shadow player's position follows the shadow clock, so 2 s into the 4 s song the page
		// shows 00:02 of 00:04.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("歌曲", text(page, R.id.curMp3Name));
		assertEquals("00:02", text(page, R.id.curMp3Time));
		assertEquals("00:04", text(page, R.id.durMp3Time));

		// 进度线程每200ms广播一次, 进度条跟随
		SeekBar seek = (SeekBar) page.findViewById(R.id.mp3SeekBar);
		// The progress thread runs in real time, so the loop sleeps and idles for up to 100 × 50
		// ms until the bar reaches 2000/4000 = 50.
		for (int k = 0; k < 100 && seek.getProgress() != 50; k++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(50, seek.getProgress());
		// 松开进度条按百分比跳转
		seek.setProgress(25);
		// 25% of 4000 ms is 1000 ms, so the position in whole seconds must be 1.
		page.onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, LocalPlayService.mediaPlayer.getCurrentPosition() / 1000);

		press(page, R.id.mp3Stop);
		assertEquals(State.PAUSED, player().getState());
		assertEquals(View.VISIBLE, page.findViewById(R.id.banBenHao).getVisibility());
		// Start after a pause resumes from the paused position rather than from the beginning.
		press(page, R.id.mp3Start);
		assertEquals("歌曲.mp3", playing());
		assertEquals(1, LocalPlayService.mediaPlayer.getCurrentPosition() / 1000);
	}

	@Test
	public void aDestroyedServiceEndsItsProgressThread() throws Exception {
		// Destroys a first service and waits up to about 1 s for its thread count to reach 0. A
		// second service must then start exactly one thread.
		ServiceController<LocalPlayService> first = Robolectric.buildService(LocalPlayService.class).create();
		first.destroy();
		for (int k = 0; k < 100 && progressThreads() > 0; k++) {
			Thread.sleep(10);
		}
		assertEquals(0, progressThreads());
		Robolectric.buildService(LocalPlayService.class).create();
		for (int k = 0; k < 100 && progressThreads() == 0; k++) {
			Thread.sleep(10);
		}
		assertEquals(1, progressThreads());
	}

	private static int progressThreads() {
		return StaticState.threadsRunning(LocalPlayService.class.getName());
	}

	/**
	 * Builds the start intent this test gives the service directly: cursor is the index of the
	 * chosen entry in allSong.
	 */
	private static Intent pick(ArrayList<Map> list, int cursor) {
		return new Intent().putExtra("sign", 7).putExtra("cursor", cursor).putExtra("allSong", list);
	}

	/**
	 * Each entry is a mutable HashMap holding mp3path and mp3name, the last path segment. Plain
	 * strings such as "shangyiji" and folder paths go in as entries too.
	 */
	private static ArrayList<Map> list(String... paths) {
		ArrayList<Map> list = new ArrayList<Map>();
		for (String p : paths) {
			list.add(new HashMap(Map.of("mp3path", p, "mp3name", new File(p).getName())));
		}
		return list;
	}

	/**
	 * Asserts that the player is started. Returns null for a source that song() did not register.
	 */
	private String playing() {
		assertEquals(State.STARTED, player().getState());
		return songs.get(player().getDataSource());
	}

	@Test
	public void nextPreviousModesAndVolume() throws Exception {
		// Three 60 s songs; b sits in subfolder d.
		String a = song("a.mp3", 60000), b = song("d/b.wav", 60000), c = song("c.mp3", 60000);
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(Activity.AUDIO_SERVICE);
		// Starting at 10, five plus clicks reach 15 and the sixth stays at the top. Sixteen minus
		// clicks from 15 reach 0 with one to spare.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		service = Robolectric.buildService(LocalPlayService.class).create().get();
		// Index 2 is a. Next skips root/e to reach b at 4. The next one after that skips f, wraps
		// past "shangyiji" and d, and lands on a. Previous from a wraps back to b.
		service.onStartCommand(pick(list("shangyiji", root + "/d", a, root + "/e", b, root
				+ "/f"), 2), 0, 1);
		assertEquals("a.mp3", playing());
		// 下一首/上一首跳过文件夹, 两端循环
		String[] expected = { "b.wav", "a.mp3", "b.wav", "a.mp3" };
		int[] buttons = { R.id.mp3Next, R.id.mp3Next, R.id.mp3Prev, R.id.mp3Prev };
		for (int k = 0; k < 4; k++) {
			press(page, buttons[k]);
			assertEquals(expected[k], playing());
		}
		// 暂停时下一首直接播放下一首
		press(page, R.id.mp3Stop);
		press(page, R.id.mp3Next);
		assertEquals("b.wav", playing());

		// 随机播放
		press(page, R.id.mp3XunHuan);
		assertEquals(View.VISIBLE, page.findViewById(R.id.mp3SuiJi).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.mp3XunHuan).getVisibility());
		// 随机只选歌曲, 不选文件夹
		service.onStartCommand(pick(list("shangyiji", root + "/d", a, root + "/e", b, root + "/f", c), 6), 0, 1);
		assertEquals("c.mp3", playing());
		Set<String> picked = new HashSet<String>();
		for (int k = 0; k < 12; k++) {
			press(page, R.id.mp3Next);
			picked.add(playing());
		}
		assertTrue(picked.size() > 1);
		press(page, R.id.mp3SuiJi);
		assertEquals(View.VISIBLE, page.findViewById(R.id.mp3XunHuan).getVisibility());
		// Back in loop mode, c is at the end of the list, so next wraps to a.
		service.onStartCommand(pick(list(a, b, c), 2), 0, 1);
		press(page, R.id.mp3Next);
		assertEquals("a.mp3", playing());

		// 音量加减, 0-15
		ProgressBar bar = (ProgressBar) page.findViewById(R.id.mp3Volume);
		for (int k = 0; k < 6; k++) {
			page.findViewById(R.id.mp3VolPlus).performClick();
		}
		assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(15, bar.getProgress());
		for (int k = 0; k < 16; k++) {
			page.findViewById(R.id.mp3VolDecr).performClick();
		}
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, bar.getProgress());
	}
}
