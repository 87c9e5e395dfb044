package com.telvivik.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.telvivik.MainPage;
import com.telvivik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemMainTest {

	@Test
	public void confirmSavesTheSteppedValue() {
		SystemMain activity = Robolectric.setupActivity(SystemMain.class);
		TextView cruise = (TextView) activity.findViewById(R.id.systemxunhangchaosu);
		assertEquals("120km/h", cruise.getText().toString());

		activity.findViewById(R.id.systemxunhangchaosujian).performClick();
		assertEquals("110km/h", cruise.getText().toString());
		activity.findViewById(R.id.system_confirm).performClick();

		SharedPreferences settings = activity.getSharedPreferences("lkgo", 0);
		assertEquals(7, settings.getInt("xunHangChaoSuCursor", -1));
		assertEquals(MainPage.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
