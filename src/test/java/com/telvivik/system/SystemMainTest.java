/*
 * Tests the settings screen SystemMain. It has three steppers whose plus and minus buttons hide at
 * the ends, groups of mode buttons whose drawables show the selected one, and buttons for
 * defaults, cancel and confirm. Cancel and back finish and start MainPage without saving anything.
 * Confirm writes ten cursor keys to "lkgo" and starts MainPage, which the second test then drives
 * through MinimiseExitTest helpers.
 */
package com.telvivik.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivik.MainPage;
import com.telvivik.MinimiseExitTest;
import com.telvivik.R;
import com.telvivik.StaticState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SystemMainTest {

	@Before
	public void reset() throws Exception {
		StaticState.reset();
	}


	/**
	 * Joins the three stepper texts with "|", in a fixed order: first stepper, cruise limit, speed
	 * compensation.
	 */
	private static String steppers(Activity a) {
		return ((TextView) a.findViewById(R.id.systemjingyinsudu)).getText() + "|"
				+ ((TextView) a.findViewById(R.id.systemxunhangchaosu)).getText() + "|"
				+ ((TextView) a.findViewById(R.id.systemsudubuchang)).getText();
	}

	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static void click(Activity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
	}

	/** Clicks the button for as long as it is shown; returns the clicks. */
	private static int clickWhileShown(Activity a, int id) {
		int n = 0;
		for (; shown(a, id) == View.VISIBLE && n < 100; n++) {
			click(a, id);
		}
		return n;
	}

	/** Pairs of view id and the drawable its image, or else its background, was made from. */
	private static void assertLooks(Activity a, int... idAndDrawable) {
		for (int i = 0; i < idAndDrawable.length; i += 2) {
			View view = a.findViewById(idAndDrawable[i]);
			Drawable drawable = view instanceof ImageView && ((ImageView) view).getDrawable() != null
					? ((ImageView) view).getDrawable() : view.getBackground();
			assertEquals(idAndDrawable[i + 1], shadowOf(drawable).getCreatedFromResId());
		}
	}

	@Test
	public void steppersStopAtBothEndsModesKeepOneDefaultRestoresCancelAndBackKeep() {
		SystemMain a = Robolectric.setupActivity(SystemMain.class);
		// from the start to each end in as many clicks as there are entries, then that button hides
		assertEquals(View.GONE, shown(a, R.id.systemjingyinsudujian));
		assertEquals(4, clickWhileShown(a, R.id.systemjingyinsudujia));
		assertEquals(4, clickWhileShown(a, R.id.systemxunhangchaosujia));
		assertEquals(14, clickWhileShown(a, R.id.systemsudubuchangjia));
		assertEquals("60 Km/h|160km/h|120%", steppers(a));
		assertEquals(4, clickWhileShown(a, R.id.systemjingyinsudujian));
		assertEquals(12, clickWhileShown(a, R.id.systemxunhangchaosujian));
		assertEquals(40, clickWhileShown(a, R.id.systemsudubuchangjian));
		assertEquals("不限|40km/h|80%", steppers(a));

		// In each group the last click wins: camera over closed, and radar closed over filter. One
		// click on the floating-speed button leaves it on its plain drawable.
		click(a, R.id.system_workmode_closed, R.id.system_workmode_cameramode, R.id.system_leidamoshi_guolvmoshi,
				R.id.system_leidamoshi_closed, R.id.system_daohangditu_kaiqisuduxuanfu);
		assertLooks(a, R.id.system_workmode_cameramode, R.drawable.system_workmode_camera_selected,
				R.id.system_workmode_closed, R.drawable.system_closed,
				R.id.system_leidamoshi_guolvmoshi, R.drawable.system_leida_guolv,
				R.id.system_leidamoshi_closed, R.drawable.system_closed_selected,
				R.id.system_daohangditu_kaiqisuduxuanfu, R.drawable.system_daohangditu_kaiqisuduxuanfu);

		// Defaults restore the stepper texts, hide only the first minus button, and select safe
		// mode, full-screen radar and floating speed.
		click(a, R.id.system_default_setting);
		assertEquals("不限|120km/h|106%", steppers(a));
		assertEquals(View.GONE, shown(a, R.id.systemjingyinsudujian));
		assertEquals(View.VISIBLE, shown(a, R.id.systemxunhangchaosujian));
		assertEquals(View.VISIBLE, shown(a, R.id.systemsudubuchangjian));
		assertLooks(a, R.id.system_workmode_anquanmoshi, R.drawable.system_workmode_anquan_selected,
				R.id.system_workmode_cameramode, R.drawable.system_workmode_cameramode,
				R.id.system_leidamoshi_quanpinmoshi, R.drawable.system_leida_quanping_selected,
				R.id.system_leidamoshi_closed, R.drawable.system_closed,
				R.id.system_daohangditu_kaiqisuduxuanfu, R.drawable.system_daohangditu_kaiqisuduxuanfu_selected);

		// cancel and back return to the dashboard and save nothing
		click(a, R.id.system_cancel);
		SystemMain b = Robolectric.setupActivity(SystemMain.class);
		click(b, R.id.systemxunhangchaosujia, R.id.system_workmode_closed);
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (Activity done : new Activity[] { a, b }) {
			assertTrue(done.isFinishing());
			assertEquals(MainPage.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(b.getSharedPreferences("lkgo", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void confirmSavesEveryKeyAndTheNextDashboardUsesThem() throws Exception {
		SystemMain a = Robolectric.setupActivity(SystemMain.class);
		assertEquals("不限|120km/h|106%", steppers(a));
		// From the defaults, one plus gives 30 Km/h. Sixteen minus clicks take 106% to 90%, and
		// six take 120 to 60 km/h.
		click(a, R.id.systemjingyinsudujia);
		for (int i = 0; i < 16; i++) {
			click(a, R.id.systemsudubuchangjian); // to 90%
		}
		for (int i = 0; i < 6; i++) {
			click(a, R.id.systemxunhangchaosujian); // to 60 km/h
		}
		assertEquals("30 Km/h|60km/h|90%", steppers(a));
		click(a, R.id.system_workmode_cameramode, R.id.system_leidamoshi_guolvmoshi,
				R.id.system_daohangditu_kaiqisuduxuanfu, R.id.system_confirm);
		// The cursors follow from the texts: suDuBuChang 90 − 80 = 10, xunHangChaoSu (60 − 40) /
		// 10 = 2, jinYinSuDu 1. A TreeMap sorts the keys so the string is stable.
		assertEquals("{anQuanMoShiCursor=0, cameraModeCursor=1, daoHangDiTuCursor=0, guoLvMoShiCursor=1, "
				+ "jinYinSuDuCursor=1, leiDaCloseCursor=0, quanPingMoShiCursor=0, suDuBuChangCursor=10, "
				+ "workCloseCursor=0, xunHangChaoSuCursor=2}",
				new TreeMap<>(a.getSharedPreferences("lkgo", Context.MODE_PRIVATE).getAll()).toString());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainPage.class.getName(), next.getComponent().getClassName());

		// the dashboard shows 90% of the GPS speed and says 151 only past the 60 km/h cruise limit
		MainPage page = MinimiseExitTest.startDashboard(next);
		// 90% of 66 is 59.4, shown as 5 and 9, which is under the 60 limit. 90% of 70 is 63, shown
		// as 6 and 3, and that triggers 151.
		MinimiseExitTest.fix(page, 66, 20.0);
		assertLooks(page, R.id.curSpeed_S, R.drawable.curspeed5, R.id.curSpeed_G, R.drawable.curspeed9);
		assertFalse(MinimiseExitTest.said().contains(".SoundService151"));
		MinimiseExitTest.fix(page, 70, 20.0);
		assertLooks(page, R.id.curSpeed_S, R.drawable.curspeed6, R.id.curSpeed_G, R.drawable.curspeed3);
		assertTrue(MinimiseExitTest.said().contains(".SoundService151"));

		// with the floating speed off, minimise adds no speed window
		click(page, R.id.zuixiaohua);
		assertTrue(page.isFinishing());
		assertTrue(MinimiseExitTest.speedWindows().isEmpty());
	}
}
