/*
 * Tests the radar pairing screen BluetoothMain under Robolectric. launch() fills the shadow
 * adapter's bonded devices and finds the launcher entry labelled "雷达设置", and asserts that it is
 * BluetoothMain before starting it through that intent. pair() long-presses a row, confirms, and
 * polls for the result dialog that a background connect thread shows. It then closes that dialog
 * on the thread's own looper and records the looper so that quitWorkers() can end it after the
 * test. Assertions read the saved address and the tip state from the "lkgo" preferences.
 */
package com.telvivik.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvivik.R;
import com.telvivik.StaticState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/** Radar pairing, reached from the "雷达设置" launcher entry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class BluetoothMainTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preference file that the address and tip assertions read.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("lkgo", Context.MODE_PRIVATE);
	/** The connect threads loop forever; their loopers are quit after each test. */
	private final List<Looper> workers = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		StaticState.reset();
		// The adapter is enabled before each test, so launch() sees a working adapter.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void quitWorkers() {
		// quitSafely lets already-queued messages run and then ends each connect thread's loop, so
		// no worker outlives the test.
		for (Looper looper : workers) {
			looper.quitSafely();
		}
	}

	@Test
	public void longPressTestsTheLinkAndSavesTheAddressOnlyWhenItConnects() throws Exception {
		// launch() keeps the given order, so row 0 is Radar and row 1 is Other.
		BluetoothDevice radar = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(radar).setName("Radar");
		BluetoothDevice other = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
		shadowOf(other).setName("Other");
		ListView list = launch(radar, other).findViewById(R.id.showAllMp3);
		assertEquals(2, list.getCount());
		// Builds row 1's view from the adapter to check the name and address shown in it.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Other", ((TextView) row.findViewById(R.id.bluetoothName)).getText().toString());
		assertEquals("66:77:88:99:AA:BB", ((TextView) row.findViewById(R.id.bluetoothAddress)).getText().toString());

		// A successful link stores the device address. The failed attempt afterwards leaves it
		// unchanged.
		pair(list, 0, "与 Radar 连接成功,请重新启动LKGO软件生效！");
		assertEquals("00:11:22:33:44:55", prefs.getString("bluetoothAddress", null));

		// The shadow devices share one socket, which the app closed after its test: connect() fails.
		pair(list, 1, "与 Other 连接失败...");
		assertEquals("00:11:22:33:44:55", prefs.getString("bluetoothAddress", null));
	}

	@Test
	public void tipIsSavedSettingsOpenAndResetOrBackReturnToSystemMain() {
		BluetoothMain activity = launch();
		// With no bonded devices, the screen reports it in a toast. The tip button starts on its
		// selected drawable, and one click switches it and stores 0.
		assertEquals("未找到已经匹配的蓝牙！", ShadowToast.getTextOfLatestToast());
		ImageButton tip = activity.findViewById(R.id.bluetoothTip);
		assertEquals(R.drawable.bluetoothtip_selected, icon(tip));
		tip.performClick();
		assertEquals(R.drawable.bluetoothtip, icon(tip));
		assertEquals(0, prefs.getInt("bluetoothtip", -1));

		activity.findViewById(R.id.bluetoothSheZhi).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		activity.findViewById(R.id.bluetoothReset).performClick();
		assertEquals(SystemMain.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// A fresh activity reads the stored 0 and shows the plain tip drawable.
		BluetoothMain again = launch(); // shows the saved tip
		assertEquals(R.drawable.bluetoothtip, icon(again.findViewById(R.id.bluetoothTip)));
		// Back behaves like reset: it starts SystemMain and finishes.
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SystemMain.class.getName(),
				shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	private BluetoothMain launch(BluetoothDevice... bonded) {
		// LinkedHashSet keeps the argument order, which sets the row order in the list.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(bonded)));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		PackageManager pm = app.getPackageManager();
		String entry = null;
		// If several entries share the label, the last one found wins; the assertion below
		// requires it to be BluetoothMain.
		for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
			if ("雷达设置".equals(info.loadLabel(pm).toString())) {
				entry = info.activityInfo.name;
			}
		}
		assertEquals(BluetoothMain.class.getName(), entry);
		return Robolectric.buildActivity(BluetoothMain.class, launcher.setClassName(app, entry)).setup().get();
	}

	/**
	 * Long-presses a row and answers "是"; waits (bounded) for the connect thread's result dialog,
	 * checks it and presses its "确定" on that thread's looper (the dialog's handler is made there).
	 */
	private void pair(ListView list, int position, String message) throws InterruptedException {
		// The listener is called directly with a null view, and the position also serves as the
		// id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		Button yes = ask.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("是", yes.getText().toString());
		yes.performClick();
		// Idling runs what the "是" click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog result = ask;
		// Polls for up to 1000 × 10 ms. It skips the original question and any ProgressDialog
		// until a newer alert dialog appears.
		for (int i = 0; i < 1000 && (result == ask || result instanceof ProgressDialog); i++) {
			Thread.sleep(10);
			result = ShadowAlertDialog.getLatestAlertDialog();
		}
		// Dialog's private mHandler belongs to the thread that created the dialog. Its looper is
		// therefore the connect thread's, and it is kept so that it can be quit later.
		Handler worker = ReflectionHelpers.getField(result, "mHandler");
		workers.add(worker.getLooper());
		assertEquals(message, shadowOf(result).getMessage().toString());
		Button ok = result.getButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("确定", ok.getText().toString());
		// The click runs on the worker looper, and then the main looper is idled. Afterwards
		// neither the result dialog nor any progress dialog may still be showing.
		worker.post(ok::performClick);
		shadowOf(worker.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(result.isShowing());
		assertFalse(ShadowDialog.getShownDialogs().stream()
				.anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/**
	 * The resource id the button's drawable was created from, used to tell the selected tip from
	 * the plain one.
	 */
	private static int icon(ImageButton tip) {
		return shadowOf(tip.getDrawable()).getCreatedFromResId();
	}
}
