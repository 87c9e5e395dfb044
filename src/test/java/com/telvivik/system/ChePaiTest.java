/*
 * Tests the licence plate screen ChePaiMain and its two grid pickers. tap() clicks a button on the
 * main screen and builds whatever activity it started, from that intent. It pauses the main screen
 * as the picker covers it, then taps grid positions. The test calls main.resume() after each
 * picker closes, before it checks the plate text. The province is read back from "shengfenname"
 * and the number from "myNum" in the "lkgo" preferences.
 */
package com.telvivik.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.telvivik.R;
import com.telvivik.StaticState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ChePaiTest {

	@Before
	public void reset() throws Exception {
		StaticState.reset();
	}

	/**
	 * Joins the province and number texts with "|", so an empty plate reads "|".
	 */
	private static String plate(Activity a) {
		return ((TextView) a.findViewById(R.id.chePaiSheng)).getText() + "|"
				+ ((TextView) a.findViewById(R.id.chePaiNum)).getText();
	}

	/** Opens the grid ChePaiMain's button starts over it, taps the positions. */
	private static Activity tap(ActivityController<ChePaiMain> main, int button, int grid, int... positions)
			throws Exception {
		// Class.forName on the started component lets the same helper open either picker.
		main.get().findViewById(button).performClick();
		Intent started = shadowOf(main.get()).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started).setup().get();
		main.pause();
		GridView view = (GridView) picker.findViewById(grid);
		for (int p : positions) {
			// Each tap builds the cell view and passes its position as the id.
			view.performItemClick(view.getAdapter().getView(p, null, view), p, p);
		}
		return picker;
	}

	@Test
	public void provinceAndNumberArePickedLimitedAndTakenBack() throws Exception {
		// Starts ChePaiMain through its launcher entry in package com.telvivik. entry stays null
		// if no launcher activity has that name.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.telvivik");
		ResolveInfo entry = null;
		for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0)) {
			entry = r.activityInfo.name.equals(ChePaiMain.class.getName()) ? r : entry;
		}
		ActivityController<ChePaiMain> main = Robolectric.buildActivity(ChePaiMain.class,
				launcher.setClassName(entry.activityInfo.packageName, entry.activityInfo.name)).setup();
		ChePaiMain m = main.get();
		SharedPreferences s = m.getSharedPreferences("lkgo", Context.MODE_PRIVATE);

		// a province tap saves it and closes
		assertTrue(tap(main, R.id.setShengFen, R.id.allShengFen, 2).isFinishing());
		assertEquals("沪", s.getString("shengfenname", null));
		main.resume();

		// characters append, "·" after the first, 7 in all; the next one is refused and "确 定" closes
		Activity numbers = tap(main, R.id.setChePaiNum, R.id.allChePaiNum, 0, 26, 27, 28, 29, 30, 31); // A 1-6
		assertEquals("沪|A·12345", plate(m));
		assertEquals("A·12345", s.getString("myNum", null));
		AlertDialog tooLong = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("长度超过车牌限制", shadowOf(tooLong).getTitle().toString());
		assertFalse(numbers.isFinishing());
		Button ok = tooLong.getButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("确 定", ok.getText().toString());
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(numbers.isFinishing());
		main.resume();

		// "退出" closes the grid and adds nothing
		assertTrue(tap(main, R.id.setChePaiNum, R.id.allChePaiNum, 36).isFinishing());
		main.resume();
		assertEquals("沪|A·12345", plate(m));

		// backspace takes the number first, then the province
		for (int i = 0; i < 7; i++) {
			m.findViewById(R.id.setChePaiBack).performClick();
		}
		assertEquals("沪|", plate(m));
		m.findViewById(R.id.setChePaiBack).performClick();
		assertEquals("|", plate(m));
		// The concatenation is "" only if both keys hold empty strings rather than null.
		assertEquals("", s.getString("myNum", null) + s.getString("shengfenname", null));

		m.findViewById(R.id.setChePaiClose).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void numberPickerRestoredWithoutThePlateScreenStillAppends() throws Exception {
		// The number picker is built with no plate screen underneath. With "A" stored, tapping 26
		// still gives "A·1".
		Activity numbers = Robolectric.buildActivity(ChePaiNum.class).setup().get();
		SharedPreferences s = numbers.getSharedPreferences("lkgo", Context.MODE_PRIVATE);
		s.edit().putString("myNum", "A").commit();
		GridView view = (GridView) numbers.findViewById(R.id.allChePaiNum);
		view.performItemClick(view.getAdapter().getView(26, null, view), 26, 26);
		assertEquals("A·1", s.getString("myNum", null));
	}
}
