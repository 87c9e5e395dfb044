/*
 * Robolectric tests that build MainPage in a landscape 800×480 mdpi configuration, with stub data
 * files copied into lkgo on emulated external storage. They drive the page through shadow GPS
 * status events and simulated locations, then read back view text, drawable resource names,
 * statics and the SoundService intents it starts. The helpers form the pipeline: start copies
 * files and builds the page, fix advances the main looper one second and delivers one location,
 * and voices drains the started-service queue into prompt codes. Each test begins from reset
 * statics and mounted storage.
 */
package com.telvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The dashboard, live GPS, track replay, camera warnings and voice prompts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DashboardTest {
	/**
	 * The lkgo folder on external storage. start copies stubs into it, and the section test writes
	 * its own camera.bin here.
	 */
	private File lkgo;

	@Before
	public void setUp() throws Exception {
		// The tests read MainPage, SoundService and layout statics directly, so resetting them
		// first keeps one test's values out of the next.
		StaticState.reset();
		// Reports external storage as mounted so the page can look for its files. The test with no
		// files still gets this state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		lkgo = new File(Environment.getExternalStorageDirectory(), "lkgo");
		lkgo.mkdirs();
	}

	@Test
	public void startShowsVersionInfoAndClock() throws Exception {
		MainPage page = start("camera.bin");
		assertEquals("版本:v01-20260101", text(page, R.id.banBenHao));
		View info = page.findViewById(R.id.lkgoInfoImageView);
		assertEquals(View.GONE, info.getVisibility());
		// Each click on the version label toggles the info image, GONE to VISIBLE and back.
		page.findViewById(R.id.banBenHao).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());
		page.findViewById(R.id.banBenHao).performClick();
		assertEquals(View.GONE, info.getVisibility());

		// The clock runs as its own thread, not as a looper task, so real time must pass. idle
		// then runs whatever it handed to the main thread.
		Thread.sleep(1200);
		idle();
		Calendar c = Calendar.getInstance();
		assertEquals(c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月"
				+ c.get(Calendar.DAY_OF_MONTH) + "日", text(page, R.id.date));
		// The string lists weekday characters starting from Sunday, and DAY_OF_WEEK is 1 for
		// Sunday, so the -1 turns it into an index.
		assertEquals("星期" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1), text(page, R.id.week));
		// The hour is drawn as two digit images. For example, 14 o'clock gives time1 and time4. Of
		// the minutes, only the units digit is checked.
		assertEquals("time" + c.get(Calendar.HOUR_OF_DAY) / 10, image(page, R.id.hour_s));
		assertEquals("time" + c.get(Calendar.HOUR_OF_DAY) % 10, image(page, R.id.hour_g));
		assertEquals("time" + c.get(Calendar.MINUTE) % 10, image(page, R.id.minute_g));

		// each page runs one clock thread, which ends with the page
		String clock = page.currentTimeRunnable.getClass().getName();
		ActivityController<MainPage> second = Robolectric.buildActivity(MainPage.class).setup();
		assertEquals(2, StaticState.threadsRunning(clock));
		second.destroy();
		// Polls up to 100 × 10 ms, about a second, for the destroyed page's thread to end.
		for (int i = 0; i < 100 && StaticState.threadsRunning(clock) > 1; i++) {
			Thread.sleep(10);
		}
		assertEquals(1, StaticState.threadsRunning(clock));
	}

	@Test
	@Config(qualifiers = "w640dp-h480dp-land-mdpi")
	public void withoutDatabaseOnAnUnsupportedSize() throws Exception {
		// No files are copied, so there is no camera.bin, and the 640dp width is one the page
		// rejects.
		MainPage page = start();
		assertEquals("版本:--", text(page, R.id.banBenHao));
		List<String> messages = new ArrayList<>();
		// Collects every dialog's message. Both warnings appear, and only the missing-data one is
		// checked by position, as the last.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			messages.add(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
		}
		assertTrue(messages.toString(), messages.contains("LKGO软件暂时不支持此分辨率！"));
		assertTrue(messages.toString(), messages.get(messages.size() - 1).startsWith("未找到LKGO数据"));
	}

	@Test
	public void liveGpsMovesTheDashboard() throws Exception {
		MainPage page = start("camera.bin");
		ShadowGpsLocationManager gps = gps(page);
		// 8 satellites before the fix and 12 after. The page starts prompt 212 and shows 12 as a
		// tens background weixingcount1 and a units background weixingcount2.
		gps.sendGpsEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS, satellites(8));
		gps.sendGpsEvent(GpsStatus.GPS_EVENT_FIRST_FIX, null);
		gps.sendGpsEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS, satellites(12));
		assertTrue(voices(page).contains("212"));
		assertEquals("weixingcount1", background(page, R.id.WeiXingCount_S));
		assertEquals("weixingcount2", background(page, R.id.WeiXingCount_G));

		fix(page, 113.25, 30.5, 90, 100);
		// 90 km/h shown as 106 %, the default calibration
		assertEquals(95, MainPage.dangqianSpeed_BuChang);
		assertEquals("curspeed9", image(page, R.id.curSpeed_S));
		assertEquals("curspeed5", image(page, R.id.curSpeed_G));
		assertEquals(View.GONE, page.findViewById(R.id.curSpeed_B).getVisibility());
		assertEquals("speed95", image(page, R.id.speedBiao));
		assertEquals("fangxiang_17", image(page, R.id.fangXiang));
		assertEquals("东", text(page, R.id.fangxiangname));
		assertEquals("100°", text(page, R.id.fangxiangzhi));
		// 0.25° is exactly 15′, so 113.25 reads 113°15′0″, and 30.5 reads 30°30′0″ in the same
		// way.
		assertEquals("经度：113°15′0″", text(page, R.id.jingDuNumber));
		assertEquals("纬度：30°30′0″", text(page, R.id.weiDuNumber));
		// The altitude is the 12 m that fix always sets.
		assertEquals("海拔：12m", text(page, R.id.haiBaNumber));
		// The maximum is the calibrated 95, zero-padded to three digits.
		assertEquals("最高车速： 095km/h", text(page, R.id.maxSpeed));
	}

	@Test
	public void replayDrivesTheDashboardFromTheTrack() throws Exception {
		// The test_gps.dat stub makes the page offer a replay of the track.
		MainPage page = start("camera.bin", "test_gps.dat");
		AlertDialog replay = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到test_gps.dat轨迹文件，是否进行模拟?", shadowOf(replay).getMessage());
		replay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Robolectric only records the start, so the test builds NMEAService itself from the
		// recorded intent.
		Intent nmea = started(page, NMEAService.class);
		Robolectric.buildService(NMEAService.class, nmea).create().startCommand(0, 1);
		// Three seconds of looper time let the replay deliver fixes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		// the track runs at 80 km/h, course 45°, 8 satellites
		assertEquals(84, MainPage.dangqianSpeed_BuChang);
		assertEquals("curspeed8", image(page, R.id.curSpeed_S));
		assertEquals("curspeed4", image(page, R.id.curSpeed_G));
		assertEquals("speed85", image(page, R.id.speedBiao));
		assertEquals("东北", text(page, R.id.fangxiangname));
		assertEquals("45°", text(page, R.id.fangxiangzhi));
		assertEquals("weixingcount8", background(page, R.id.WeiXingCount_G));
		// Only degrees and minutes are checked, because the replayed position keeps moving.
		assertTrue(text(page, R.id.jingDuNumber).startsWith("经度：113°26′"));
	}

	@Test
	public void cameraWarningsAndTheirVoices() throws Exception {
		MainPage page = start("camera.bin");
		satellitesFixed(page);
		// the camera at 113.46, 30.13 with voice 21 and limit 60, about 550 m ahead
		fix(page, 113.46, 30.125, 50, 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.yuJingTuBiao).getVisibility());
		assertEquals("xiansu_60", image(page, R.id.yuJingTuBiao));
		assertEquals(MainPage.sc.getwDisToCamera() + "m", text(page, R.id.yuJingJuLi));
		assertTrue(MainPage.sc.getwDisToCamera() > 500 && MainPage.sc.getwDisToCamera() < 600);
		// The floating warning window must mirror the dashboard's icon and distance.
		assertEquals("xiansu_60", image(YuJinglayout.tubiao));
		assertEquals(text(page, R.id.yuJingJuLi), YuJinglayout.juli.getText().toString());
		assertEquals(List.of("21"), voices(page));

		// At 70 km/h the car is over the camera's limit of 60, and the prompt becomes 151 instead
		// of the camera's own 21.
		fix(page, 113.46, 30.126, 70, 0);
		assertEquals(List.of("151"), voices(page));

		// far from any camera, over the 120 km/h cruise limit
		fix(page, 113.0, 30.0, 130, 0);
		assertEquals(View.GONE, page.findViewById(R.id.yuJingTuBiao).getVisibility());
		// With no camera near, 130 km/h brings 151 again while the camera icon is hidden.
		assertEquals(List.of("151"), voices(page));

		fix(page, 113.46, 30.125, 50, 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.yuJingTuBiao).getVisibility());
		// Returning after leaving the camera's range announces it anew.
		assertEquals(List.of("21"), voices(page));
	}

	@Test
	public void sectionCamerasSay131WhenTheSectionEnds() throws Exception {
		// a section starts at camera 45 (limit 60) and ends at camera 131, far apart
		Files.write(new File(lkgo, "camera.bin").toPath(),
				"20260101\n11300000 3000000 45 60\n11400000 3000000 131 0\n".getBytes());
		// The file written above has a first header line, then one camera per line: longitude and
		// latitude × 100000, a voice code and a limit. So 11300000 is 113.0°. start gets no names,
		// so the file is used as written.
		MainPage page = start();
		satellitesFixed(page);
		// 0.002° north of camera 45, about 222 m, triggers its prompt.
		fix(page, 113.0, 30.002, 50, 0);
		assertEquals(List.of("45"), voices(page));
		// Midway, about 48 km from either camera, the icon stays up and shows the section text in
		// place of a distance.
		fix(page, 113.5, 30.0, 50, 0);
		assertEquals("区间测速", text(page, R.id.yuJingJuLi));
		assertEquals(View.VISIBLE, page.findViewById(R.id.yuJingTuBiao).getVisibility());
		fix(page, 114.0, 30.002, 50, 0);
		// Near the end camera. Whatever it starts is drained here without being checked.
		voices(page);
		fix(page, 113.5, 30.0, 50, 0);
		// 131 comes on the first fix after the one at the end camera.
		assertEquals(List.of("131"), voices(page));
		fix(page, 113.5, 30.0, 50, 0);
		assertEquals(View.GONE, page.findViewById(R.id.yuJingTuBiao).getVisibility());
	}

	@Test
	public void soundServicePlaysTheClipOfItsCode() throws Exception {
		String clip = Environment.getExternalStorageDirectory() + "/lkgo/voice/211.mp3";
		// Registers the clip as 1000 ms of media so the shadow player can prepare and start it.
		// The path is built the way SoundService builds it: voiceRoot, then the code, then .mp3.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		Intent intent = new Intent().putExtra("lkgo", "211");
		Robolectric.buildService(SoundService.class, intent).create().startCommand(0, 1);
		// mediaPlayer is static, so the second service instance below works on this same player.
		ShadowMediaPlayer player = shadowOf(SoundService.mediaPlayer);
		assertEquals(DataSource.toDataSource(clip), player.getDataSource());
		assertTrue(SoundService.mediaPlayer.isPlaying());

		// a code with no clip plays nothing and does not stop the service
		Robolectric.buildService(SoundService.class, new Intent().putExtra("lkgo", "999")).create().startCommand(0, 1);
		assertTrue(!SoundService.mediaPlayer.isPlaying());
	}

	@Test
	public void speedometerBandsAndCoordinateText() throws Exception {
		MainPage page = start("camera.bin");
		// Each pair is an input speed and its expected dial image. The pairs sit on both sides of
		// each rounding edge: 2/3 around the first step of 5, 97/98, 184/185 where the step
		// becomes 10, 214/215, and 300 capped at 220.
		int[][] bands = { { 0, 0 }, { 2, 0 }, { 3, 5 }, { 97, 95 }, { 98, 100 }, { 184, 180 },
				{ 185, 190 }, { 214, 210 }, { 215, 220 }, { 300, 220 } };
		for (int[] band : bands) {
			MainPage.showSuDuBiao(band[0]);
			assertEquals(band[0] + " km/h", "speed" + band[1], image(page, R.id.speedBiao));
		}
		// 0.125° is 7.5′, shown as 7′ with the half minute as 30″.
		assertEquals("30°7′30″", MainPage.getNumber(30.125));
		assertEquals("113°15′0″", MainPage.getNumber(113.25));
	}

	@Test
	public void tripDistanceAndAverageSpeed() throws Exception {
		MainPage page = start("camera.bin");
		satellitesFixed(page);
		double step = 1 / 1024.0; // about 109 m of latitude, within the 122.2 m a second allowed
		fix(page, 113.0, 30.0, 200, 0);
		fix(page, 113.0, 30.0 + step, 200, 0);
		// The same distance calculator, on coordinates × 100000, gives the metres the first step
		// should add.
		long d = MainPage.sc.getGPS_CalcDistance(11300000, 3000000, 11300000, (long) ((30.0 + step) * 100000));
		// The average expects d halved in long arithmetic, then × 3.6. For example, a d of 108
		// gives 54 × 3.6 = 194.4, shown as 194.
		assertEquals(String.format("平均车速：%03dkm/h", (int) ((d / 2) * 3.6)), text(page, R.id.pingJunSpeed));
		// 200 × 1.06 = 212.
		assertEquals("最高车速： 212km/h", text(page, R.id.maxSpeed));
		// Ten steps of about 109 m total about 1090 m, which shows as 1 km.
		for (int i = 2; i <= 10; i++) {
			fix(page, 113.0, 30.0 + i * step, 200, 0);
		}
		assertEquals("本次里程：0001km", text(page, R.id.liChengCount));
		// a jump of over 1 km in a second is not counted
		fix(page, 113.0, 30.0 + 20 * step, 200, 0);
		assertEquals("本次里程：0001km", text(page, R.id.liChengCount));
	}

	private MainPage start(String... files) throws Exception {
		for (String name : files) {
			// Copies from the stubs folder of the working directory. Without options, Files.copy
			// fails if the target exists, so each name can be passed only once per test.
			Files.copy(new File("stubs", name).toPath(), new File(lkgo, name).toPath());
		}
		// setup runs create, start and resume, and idle then runs work posted during them.
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		idle();
		return page;
	}

	private static ShadowGpsLocationManager gps(MainPage page) {
		// The location service's shadow is the test's ShadowGpsLocationManager, which can send GPS
		// status events.
		return Shadow.extract(page.getSystemService(Context.LOCATION_SERVICE));
	}

	private static void satellitesFixed(MainPage page) {
		gps(page).sendGpsEvent(GpsStatus.GPS_EVENT_SATELLITE_STATUS, satellites(8));
		gps(page).sendGpsEvent(GpsStatus.GPS_EVENT_FIRST_FIX, null);
		// started intents are recorded as the app's own objects, which it fills again: take them now
		voices(page);
	}

	private static GnssStatus satellites(int used) {
		// All satellites share the same values apart from their numbers 1..used. The page is
		// checked only on the count.
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 1; i <= used; i++) {
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30, 45, 90, true, true, true, false, 0, false, 0);
		}
		return b.build();
	}

	private static void fix(MainPage page, double longitude, double latitude, int kmh, int bearing) {
		// the app asks for a fix a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(longitude);
		l.setLatitude(latitude);
		// Speed is in m/s, slightly above the requested speed. For example, 90 km/h gives 25.01
		// m/s, which is 90.036 km/h.
		l.setSpeed(kmh / 3.6f + 0.01f);
		l.setBearing(bearing);
		l.setAltitude(12);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Delivers the location as if from the GPS provider. idle then runs the page's handling.
		shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	private static List<String> voices(MainPage page) {
		// Each call drains every started service since the last call. Starts of other services are
		// dropped, and only SoundService's lkgo codes are kept, in order.
		List<String> codes = new ArrayList<>();
		Intent i;
		while ((i = shadowOf(page).getNextStartedService()) != null) {
			if (SoundService.class.getName().equals(i.getComponent().getClassName())) {
				codes.add(i.getStringExtra("lkgo"));
			}
		}
		return codes;
	}

	private static Intent started(MainPage page, Class<?> service) {
		// Skips and discards starts until one for the service is found. Returns null if none is
		// left.
		Intent i;
		while ((i = shadowOf(page).getNextStartedService()) != null
				&& !service.getName().equals(i.getComponent().getClassName())) {
		}
		return i;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(MainPage page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static String image(MainPage page, int id) {
		return image((ImageView) page.findViewById(id));
	}

	/**
	 * The drawable's creating resource id is turned back into its entry name, such as speed95, so
	 * assertions compare names instead of ids.
	 */
	private static String image(ImageView view) {
		return name(view, shadowOf(view.getDrawable()).getCreatedFromResId());
	}

	private static String background(MainPage page, int id) {
		View view = page.findViewById(id);
		return name(view, shadowOf(view.getBackground()).getCreatedFromResId());
	}

	private static String name(View view, int res) {
		return view.getResources().getResourceEntryName(res);
	}
}
