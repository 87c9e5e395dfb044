/*
 * Robolectric tests of LeiDaService reading radar frames over a shadow Bluetooth socket, and of
 * how MainPage and the floating warning window react. Each frame is four bytes: 0xAA, band,
 * strength and a mute flag. The tests check the SoundService prompts, the band text and icon, the
 * pausing and resuming of LocalPlayService's music, the disconnect broadcast, and the restart
 * threads that sleep 30 s. The service reads on its own threads, so the helpers wait with bounded
 * sleeps and idle the service's looper as well as the main one. tearDown destroys the services and
 * wakes pending restarts so none carries into the next test.
 */
package com.telvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.telvivik.mp3.LocalPlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The radar link (LeiDaService) and its reports on the dashboard (LeiDaReciver). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class RadarTest {
	private static final String ADDRESS = "00:11:22:33:44:55";
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());
	/**
	 * Each service a test builds, so tearDown can destroy it.
	 */
	private final List<ServiceController<LeiDaService>> services = new ArrayList<>();
	/** The shadow devices hand out one socket, so this is the one the service connects. */
	private BluetoothSocket socket;

	@Before
	public void setUp() throws Exception {
		StaticState.reset();
		// The adapter must report enabled before a device or socket is obtained from it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		// Ten minutes of fake media keeps the music playing through each test unless the radar
		// pauses it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music.mp3"), new ShadowMediaPlayer.MediaInfo(600000, 0));
		// The same static player the tests later check for pausing and resuming.
		MediaPlayer music = LocalPlayService.mediaPlayer;
		music.reset();
		music.setDataSource("/music.mp3");
		music.prepare();
		music.start();
	}

	@After
	public void tearDown() throws Exception {
		for (ServiceController<LeiDaService> service : services) {
			// This existing comment's reason is why every service is recorded in services.
			service.destroy(); // ends its polling
		}
		restarts(); // none may wake in a later test
	}

	@Test
	public void reportsShowTheBandPlayThePromptsAndALostLinkRestarts() throws Exception {
		startMainPage(2, ADDRESS);
		// The first frame, band 1 and strength 1, is fed before the service starts. It gives
		// prompt 1001, the K band with icon leida1, and pauses the music.
		assertEquals(List.of("1001"), poll(1, 1, -1));
		assertBand("K 频", R.drawable.leida1);
		assertFalse(LocalPlayService.mediaPlayer.isPlaying());

		// Band 1 at strength 3 gives 1005 and icon leida3.
		assertEquals(List.of("1005"), poll(1, 3, 200));
		assertBand("K 频", R.drawable.leida3);
		assertFalse(LocalPlayService.mediaPlayer.isPlaying());
		// Band 0 gives no prompt, shows the normal-radar text, hides both icons and resumes the
		// music.
		assertEquals(List.of(), poll(0, 0, 200));
		assertEquals("雷达正常", MainPage.yuJingJuLi.getText().toString());
		assertEquals(View.GONE, MainPage.yuJingTuBiao.getVisibility());
		assertEquals(View.GONE, YuJinglayout.myYuJingView.getVisibility());
		assertTrue(LocalPlayService.mediaPlayer.isPlaying());
		assertEquals(List.of(), poll(2, 2, 200)); // the detector asks for silence
		assertBand("X 频", R.drawable.leida2);
		assertEquals(List.of("1001"), poll(1, 4, 200)); // band 0 came between: first prompt again
		assertFalse(LocalPlayService.mediaPlayer.isPlaying());

		socket.getInputStream().close(); // the link is lost
		// Lets the next poll run and meet the closed stream.
		main.idleFor(Duration.ofMillis(200));
		pollsDone();
		assertDisconnected();
		assertTrue(LocalPlayService.mediaPlayer.isPlaying());
		// One restart thread was waiting, and waking it started the service again.
		assertEquals(1, restarts().size());
	}

	@Test
	public void aSilentRadarDoesNotHoldUpTheDashboard() throws Exception {
		startMainPage(2, ADDRESS);
		// The address is set, so the service connects to the socket from setUp. The loop waits up
		// to 10 s for that.
		startService(started(LeiDaService.class).get(0));
		for (int i = 0; i < 1000 && !socket.isConnected(); i++) {
			Thread.sleep(10);
		}
		Thread.sleep(100); // the poll is handed on after the connect
		Thread late = new Thread(() -> {
			try {
				Thread.sleep(2000);
				// The frame arrives two seconds later from another thread, so a poll that blocked
				// on reading would hold up main.idle for that long.
				shadowOf(socket).getInputStreamFeeder().write(new byte[] { (byte) 0xAA, 1, 1, 0 });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		late.start();
		long start = System.nanoTime();
		main.idle();
		// main.idle must return well before the late frame, within one second.
		assertTrue("the main thread waited for the radar", System.nanoTime() - start < 1_000_000_000L);
		late.join();
		// Waits up to 10 s for the service to consume the late frame before its result is checked.
		for (int i = 0; i < 1000 && socket.getInputStream().available() > 0; i++) {
			Thread.sleep(10);
		}
		pollsDone();
		assertBand("K 频", R.drawable.leida1);
	}

	@Test
	public void modeOffPlaysNothing() throws Exception {
		startMainPage(0, ADDRESS);
		// Mode 0 reads the frame but starts no prompt, shows no band, and leaves the music
		// playing.
		assertEquals(List.of(), poll(1, 2, -1));
		assertEquals("雷达正常", MainPage.yuJingJuLi.getText().toString());
		assertEquals(View.GONE, MainPage.yuJingTuBiao.getVisibility());
		assertTrue(LocalPlayService.mediaPlayer.isPlaying());
	}

	@Test
	public void noAddressOrAFailingLinkIsShownAndRestartsAfter30s() throws Exception {
		// A null address: the service cannot connect, reports so, and one restart follows.
		startMainPage(2, null);
		startService(started(LeiDaService.class).get(0));
		assertDisconnected();
		List<Intent> restarted = restarts();
		assertEquals(1, restarted.size());

		// The restarted service now has an address, but the closed socket makes its connect fail.
		app.getSharedPreferences("lkgo", Context.MODE_PRIVATE).edit().putString("bluetoothAddress", ADDRESS).commit();
		socket.close(); // the detector does not answer
		startService(restarted.get(0));
		// Idles until the failure hides the icon that startService showed, for at most 1000 × 10
		// ms.
		for (int i = 0; i < 1000 && MainPage.yuJingTuBiao.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(10);
			main.idle();
		}
		assertDisconnected();
		assertEquals(1, restarts().size());
	}

	private void startMainPage(int mode, String address) {
		// The service reads the mode and address from the lkgo preferences. Passing null to
		// putString removes the key, the same as remove.
		app.getSharedPreferences("lkgo", Context.MODE_PRIVATE).edit().putInt("liuDongMoShiCursor", mode)
				.putString("bluetoothAddress", address).commit();
		// Building the page starts LeiDaService, and that start waits in the queue for started to
		// pick up.
		Robolectric.buildActivity(MainPage.class).setup();
	}

	/** The starts of that service since the last call (all others are dropped). */
	private List<Intent> started(Class<?> service) {
		// Drains the whole queue, so other services' starts are lost. With Object.class no
		// component matches, and the call simply drops everything.
		List<Intent> started = new ArrayList<>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (service.getName().equals(i.getComponent().getClassName())) {
				started.add(i);
			}
		}
		return started;
	}

	private void startService(Intent intent) {
		// A warning shown before, which a lost link hides.
		MainPage.yuJingTuBiao.setVisibility(View.VISIBLE);
		YuJinglayout.myYuJingView.setVisibility(View.VISIBLE);
		services.add(Robolectric.buildService(LeiDaService.class, intent).create().startCommand(0, 1));
		main.idle();
	}

	/**
	 * Feeds a frame (muted for band 2), runs the service's poll due in `after` ms (-1: starts the
	 * service and waits, bounded, for its connect thread) and returns the prompts it started.
	 */
	private List<String> poll(int band, int strength, int after) throws Exception {
		// The fourth byte is 1 only for band 2. For example, poll(2, 2, 200) feeds 0xAA, 2, 2, 1.
		byte[] frame = { (byte) 0xAA, (byte) band, (byte) strength, (byte) (band == 2 ? 1 : 0) };
		shadowOf(socket).getInputStreamFeeder().write(frame);
		if (after < 0) {
			// With after < 0 the frame waits in the socket until the new service connects and
			// reads it.
			startService(started(LeiDaService.class).get(0));
		} else {
			main.idleFor(Duration.ofMillis(after));
		}
		// Waits up to 10 s for the service to read everything fed so far.
		for (int i = 0; i < 1000 && socket.getInputStream().available() > 0; i++) {
			Thread.sleep(10);
			main.idle();
		}
		assertEquals(0, socket.getInputStream().available());
		pollsDone();
		List<String> prompts = new ArrayList<>();
		for (Intent i : started(SoundService.class)) {
			prompts.add(i.getStringExtra("lkgo"));
		}
		// Removes one 211, the first occurrence. A second 211 would stay in the list.
		prompts.remove("211"); // MainPage's welcome, said from a timer
		return prompts;
	}

	/** Waits for the polls the services' own threads are running, then shows what they sent. */
	private void pollsDone() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			// Only the live threads named LeiDaService are idled, so finished threads are skipped.
			if ("LeiDaService".equals(looper.getThread().getName()) && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
		main.idle();
	}

	private void assertBand(String text, int icon) {
		assertEquals(text, MainPage.yuJingJuLi.getText().toString());
		assertEquals(View.VISIBLE, MainPage.yuJingTuBiao.getVisibility());
		// The icon and text are checked on both the dashboard and the floating window.
		assertEquals(icon, shadowOf(MainPage.yuJingTuBiao.getDrawable()).getCreatedFromResId());
		assertEquals(text, YuJinglayout.juli.getText().toString());
		assertEquals(View.VISIBLE, YuJinglayout.myYuJingView.getVisibility());
		assertEquals(icon, shadowOf(YuJinglayout.tubiao.getDrawable()).getCreatedFromResId());
	}

	private void assertDisconnected() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals(LeiDaService.MY_LEIDA, last.getAction());
		// The default of -1 separates a missing extra from the 0 that reports no connection.
		assertEquals(0, last.getIntExtra("isConnection", -1));
		assertFalse(MainPage.isConSuccess);
		assertEquals(View.GONE, MainPage.yuJingTuBiao.getVisibility());
		assertEquals(View.GONE, YuJinglayout.myYuJingView.getVisibility());
	}

	/** Wakes LeiDaReciver's restart threads from their 30 s sleep; returns what they started. */
	private List<Intent> restarts() throws InterruptedException {
		// Clears starts made before the wake-up, so only what the restart threads start is
		// returned.
		started(Object.class); // drops the pending starts
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches any nested or anonymous class of LeiDaReciver, since such names start with
			// LeiDaReciver$.
			if (t.getClass().getName().startsWith(LeiDaReciver.class.getName() + "$")) {
				// Waits up to 10 s for the thread to reach its sleep, TIMED_WAITING, before
				// interrupting it. An interrupt that came earlier could miss the sleep.
				for (int i = 0; i < 1000 && t.getState() != Thread.State.TIMED_WAITING; i++) {
					Thread.sleep(10);
				}
				assertEquals(Thread.State.TIMED_WAITING, t.getState());
				t.interrupt();
				t.join(10000);
				// Each woken thread must first stop the running LeiDaService.
				assertEquals(LeiDaService.class.getName(),
						shadowOf(app).getNextStoppedService().getComponent().getClassName());
			}
		}
		// Returns the LeiDaService starts made by the threads that were woken.
		return started(LeiDaService.class);
	}
}
