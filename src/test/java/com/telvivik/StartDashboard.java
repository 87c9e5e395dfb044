/*
 * Sets up the emulated SD card, starts MainPage and accepts the replay prompt. It then starts
 * NMEAService by hand from the intent the page queued and advances the main looper one second at a
 * time, printing the dashboard after each second. The text and background helpers read single
 * views by id, and the final screen is drawn into a bitmap. Steps run strictly in order: the files
 * must be in place before setup() builds the page, and the prompt must be clicked before the
 * service intent exists.
 */
package com.telvivik;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start: runs the app in its host. Robolectric launches MainPage at 800x480 with stubs/'s
 * camera.bin and test_gps.dat on the emulated SD card, answers "是" to the replay prompt, drives
 * NMEAService for 20 fixes, prints what the dashboard shows each second and writes the screen to
 * target/dashboard.png. Not a test: `mvn test` leaves it out; run it with
 * `mvn test -Dtest=StartDashboard -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartDashboard {

	@Test
	public void run() throws Exception {
		// The card must read as mounted before anything resolves paths under it, or the copies
		// below and the page's startup would not see it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File lkgo = new File(Environment.getExternalStorageDirectory(), "lkgo");
		lkgo.mkdirs();
		for (String name : new String[] { "camera.bin", "test_gps.dat" }) {
			// Files.copy is called without REPLACE_EXISTING, so it throws if the target file is
			// already there.
			Files.copy(new File("stubs", name).toPath(), new File(lkgo, name).toPath());
		}

		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		AlertDialog replay = null;
		// Prints every shown dialog's message; if several match, the last one wins, and if none
		// matches, replay stays null and the click below throws.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			CharSequence message = shadowOf((AlertDialog) dialog).getMessage();
			System.out.println("prompt: " + message);
			if (String.valueOf(message).startsWith("检测到test_gps.dat")) {
				replay = (AlertDialog) dialog;
			}
		}
		replay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click posted to the main thread, which is where the page queues its
		// service start.
		shadowOf(page.getMainLooper()).idle();

		Intent started;
		// The empty loop drains the started-service queue until it reaches NMEAService's intent;
		// if none was queued, started ends as null.
		while ((started = shadowOf(page).getNextStartedService()) != null
				&& !NMEAService.class.getName().equals(started.getComponent().getClassName())) {
		}
		// Robolectric only records startService calls, so the service is built and started here
		// with the page's own intent (flags 0, startId 1).
		Robolectric.buildService(NMEAService.class, started).create().startCommand(0, 1);
		for (int second = 1; second <= 20; second++) {
			// Moves the fake clock on by one second and runs the tasks that fall due, so each
			// printed line shows the state after that second.
			shadowOf(page.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println(second + "s: speed " + MainPage.dangqianSpeed_BuChang + "km/h"
					+ " | " + text(page, R.id.fangxiangname) + " " + text(page, R.id.fangxiangzhi)
					+ " | " + text(page, R.id.jingDuNumber) + " " + text(page, R.id.weiDuNumber)
					+ " | satellites " + background(page, R.id.WeiXingCount_S) + background(page, R.id.WeiXingCount_G)
					+ " | " + text(page, R.id.maxSpeed) + " " + text(page, R.id.pingJunSpeed)
					+ " " + text(page, R.id.liChengCount)
					+ " | warning " + (page.findViewById(R.id.yuJingTuBiao).getVisibility() == View.VISIBLE ? "shown " : "hidden ")
					+ text(page, R.id.yuJingJuLi));
		}

		View screen = page.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw()
		// produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target", "dashboard.png");
		// FileOutputStream needs the target directory to exist already.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static String background(MainPage page, int id) {
		View view = page.findViewById(id);
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// A hidden view, or a background not created from a resource, prints as empty; otherwise
		// an entry such as weixingcount3 prints as 3.
		int res = shadowOf(view.getBackground()).getCreatedFromResId();
		return res == 0 ? "" : page.getResources().getResourceEntryName(res).replace("weixingcount", "");
	}

	private static String text(MainPage page, int id) {
		// Throws ClassCastException if the id does not belong to a TextView.
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
