/*
 * Robolectric tests of leaving the dashboard. Minimising shows a floating speed window and a
 * notification until the notification's intent reopens MainPage. Exiting asks for confirmation,
 * then stops the services, kills the process, exits with status 0 and writes a trip row.
 * startDashboard, said and fix are public static helpers that set up a page with the stubs and
 * replay accepted, drain started-service intents, and feed fixes straight to myLocationChanger. A
 * SecurityManager turns System.exit into an exception so the test survives it.
 */
package com.telvivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MinimiseExitTest {

	@Before
	public void reset() throws Exception {
		// Clears the statics shared by pages, services and floating layouts before each test.
		StaticState.reset();
	}

	/** MainPage with stubs/'s files, replay answered "是", after "211". */
	public static MainPage startDashboard(Intent intent) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File lkgo = new File(Environment.getExternalStorageDirectory(), "lkgo");
		lkgo.mkdirs();
		// REPLACE_EXISTING allows a second call in the same test, where copying the same names
		// again would otherwise fail.
		for (String name : new String[] { "camera.bin", "test_gps.dat" }) {
			Files.copy(new File("stubs", name).toPath(), new File(lkgo, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		MainPage page = Robolectric.buildActivity(MainPage.class, intent).setup().get();
		// Answers the replay dialog the track file brings up with its positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Waits up to 150 × 20 ms, about 3 s, for the 211 prompt. said drains the queue, so that
		// start and every earlier one are consumed.
		for (int i = 0; i < 150 && !said().contains(".SoundService211"); i++) {
			Thread.sleep(20);
		}
		return page;
	}

	/** The services started since the last call, with their "lkgo" prompt. */
	public static List<String> said() {
		// Each entry is the short class name followed by the extra, such as .SoundService211. A
		// service without an lkgo extra appends "null", since string concatenation prints null
		// that way.
		List<String> codes = new ArrayList<>();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			codes.add(i.getComponent().getShortClassName() + i.getStringExtra("lkgo"));
		}
		return codes;
	}

	/** A GPS fix of five satellites, far from the camera. */
	public static void fix(MainPage page, int kmh, double latitude) {
		// Calls the page's location handler directly with 5 satellites, the given speed and
		// latitude, and the current time, with no looper step in between.
		page.myLocationChanger(page, 5, kmh, 100.0, latitude, 0, 30, System.currentTimeMillis());
	}

	public static List<View> speedWindows() {
		Object wm = RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> found = new ArrayList<>(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews());
		// Keeps only SpeedLayout views among all windows added through the window manager.
		found.removeIf(view -> !(view instanceof SpeedLayout));
		return found;
	}

	private static void drag(View window, int x0, int y0, int x1, int y1) {
		// A down at (x0, y0) and a move to (x1, y1). For example, 100,200 to 150,260 must put the
		// window at x 50 and y 60.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
		assertEquals(x1 - x0, params.x);
		assertEquals(y1 - y0, params.y);
	}

	@Test
	public void minimiseShowsTheSpeedWindowAndNotificationUntilResume() throws Exception {
		MainPage page = startDashboard(null);
		page.findViewById(R.id.zuixiaohua).performClick();
		// Minimising goes to the home screen and finishes the page.
		Intent home = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(page.isFinishing());
		assertEquals(1, speedWindows().size());
		NotificationManager nm = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notes = shadowOf(nm).getAllNotifications();
		assertEquals(1, notes.size());
		// Exactly one notification, using the logo icon.
		assertEquals(R.drawable.logo, notes.get(0).icon);

		// the floating window shows all three digits: 100 km/h x 106% = 106
		fix(page, 100, 20.0);
		ImageView[] digits = { SpeedLayout.speed_B, SpeedLayout.speed_S, SpeedLayout.speed_G };
		int[] shows = { R.drawable.curspeed1, R.drawable.curspeed0, R.drawable.curspeed6 };
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, digits[i].getVisibility());
			assertEquals(shows[i], shadowOf(digits[i].getDrawable()).getCreatedFromResId());
		}

		// both floating windows follow the pointer's offset from the first touch
		drag(speedWindows().get(0), 100, 200, 150, 260);
		// The warning window is dragged through the root of its view.
		drag(YuJinglayout.myYuJingView.getRootView(), 10, 20, 40, 25);

		// the notification brings the dashboard back: the window hides, the notification goes
		Intent back = shadowOf(notes.get(0).contentIntent).getSavedIntent();
		// The notification's saved intent is used to build a new MainPage, as tapping it would.
		MainPage again = Robolectric.buildActivity(MainPage.class, back).setup().get();
		assertEquals(View.GONE, SpeedLayout.mySpeedView.getVisibility());
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// minimising again shows the same window
		again.findViewById(R.id.zuixiaohua).performClick();
		assertEquals(View.VISIBLE, SpeedLayout.mySpeedView.getVisibility());
		// Minimising again must reuse the hidden window, not add a second one.
		assertEquals(1, speedWindows().size());
	}

	/** Lets a test outlive System.exit: exit throws, all else is allowed. */
	static class NoExit extends SecurityManager {
		/**
		 * Stays null unless exit was attempted, so quit can tell "no exit" from status 0.
		 */
		Integer status;

		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int code) {
			status = code;
			// Throwing stops System.exit, and the exception unwinds to quit's catch.
			throw new SecurityException("exit " + code);
		}
	}

	private static Integer quit() {
		// Expects the exit confirmation dialog to be the latest one shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定退出吗？", shadowOf(dialog).getTitle().toString());
		NoExit guard = new NoExit();
		System.setSecurityManager(guard);
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			// System.exit(status)
		} finally {
			// Restored in finally so a failing click cannot leave the guard installed for later
			// tests.
			System.setSecurityManager(null);
		}
		// Returns null if the positive button never reached System.exit.
		return guard.status;
	}

	@Test
	public void exitWritesTheTripStopsTheServicesAndEndsTheProcess() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainPage page = startDashboard(null);
		fix(page, 100, 20.0);
		// Two fixes 0.0003° of latitude apart, about 33 m, give the trip a distance and an average
		// speed.
		fix(page, 100, 20.0003);

		// "取消" keeps everything
		page.findViewById(R.id.close).performClick();
		// The neutral button is the cancel answer.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStoppedService());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		assertFalse(page.isFinishing());
		// The trip database must not exist yet: cancelling writes nothing.
		File db = app.getDatabasePath(MainPage.DATABASE_NAME);
		assertFalse(db.exists());

		// the back key asks the same and leaves the page to the answer; "退出" stops the services, ends the process
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(page.isFinishing());
		// The guard records exit status 0.
		assertEquals(Integer.valueOf(0), quit());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		String stopped = "";
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			stopped += i.getComponent().getShortClassName();
		}
		// The stop order is LocalPlayService, SoundService, NMEAService, concatenated by short
		// name.
		assertEquals(".mp3.LocalPlayService.SoundService.NMEAService", stopped);

		// and writes the trip: a row in the table the first exit makes, a later exit adds its own
		page.findViewById(R.id.close).performClick();
		// A second exit from the same page adds its own row. The shadow only records the kill, so
		// the page still responds.
		quit();
		SQLiteDatabase read = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = read.rawQuery("select maxSpeed, pingjunSpeed, luCheng, endTime from CAR_RECORD", null)) {
			assertEquals(2, c.getCount());
			c.moveToFirst();
			// The first row: maximum 100 × 1.06 = 106, average 57, 0 km for the short trip, and an
			// end time of hours and minutes.
			assertTrue((c.getInt(0) + "|" + c.getInt(1) + "|" + c.getInt(2) + "|" + c.getString(3))
					.matches("106\\|57\\|0\\|\\d\\d:\\d\\d"));
		} finally {
			read.close();
		}
	}
}
