/*
 * Shows a settings screen where three stepped lists and two three-way mode groups are edited as
 * integer cursors, along with a single on/off toggle. onCreate binds the views through init, then
 * reads every cursor from the "lkgo" preferences with fallbacks and draws the matching text,
 * backgrounds and +/- visibility. onClick changes only the fields and views, and nothing is saved
 * until the confirm button writes all ten cursors and returns to MainPage. Cancel and the back key
 * return to MainPage without storing the edits. init must run before any cursor is shown, because
 * isShowJiaJian and the setText calls use the views it looks up.
 */
package com.telvivik.system;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvivik.MainPage;
import com.telvivik.R;

public class SystemMain extends Activity implements OnClickListener {
	/**
	 * Each list is shown by index: the matching cursor field stores a position, not the text, so
	 * reordering, inserting or removing entries changes what an already saved cursor means and can
	 * move it past the end.
	 */
	public static String[] jinYinSuDuList = { "不限", "30 Km/h", "40 Km/h", "50 Km/h", "60 Km/h" };
	public static String[] liuDongMoShiList = { "关闭", "市区模式", "郊区模式", "AFF智能模式" };
	/**
	 * There are 13 entries, from 40 to 160 in steps of 10, so the valid cursors are 0 to 12 and
	 * the fallback cursor 8 displays "120km/h".
	 */
	public static String[] xunHangChaoSuList = { "40", "50", "60", "70", "80", "90", "100", "110", "120", "130", "140", "150", "160" };
	/**
	 * There are 41 entries, from 80 to 120, so a cursor i shows 80 + i; the fallback cursor 26
	 * displays "106%" and the top cursor 40 displays "120%".
	 */
	public static String[] suDuBuChangList = { "80", "81", "82" ,"83", "84", "85", "86", "87", "88", "89", "90", "91", "92", "93", "94", "95", "96", "97", "98", "99", "100","101", "102", "103", "104", "105", "106", "107", "108", "109", "110","111", "112", "113", "114", "115", "116", "117", "118", "119", "120" };

	/**
	 * Filled in onCreate only to read the screen width and height.
	 */
	private DisplayMetrics dm;

	private ImageButton systemWorkmodeAnQuanMoShi = null;
	private ImageButton systemWorkModeCameraMode = null;
	private ImageButton systemWorkModeClosed = null;
	private ImageButton systemLeiDaGuoLv = null;
	private ImageButton systemLeiDaQuanPing = null;
	private ImageButton systemLeiDaClosed = null;
	private ImageButton systemDaoHangDiTuKaiQiSuDuXuanFu;
	private Button systemDefaultSetting = null;
	private Button systemConfirm = null;
	private Button systemCancel = null;
	private Button systemJingYinSuDuJian = null;
	private Button systemJingYinSuDuJia = null;
	private TextView systemJingYinSuDu = null;
	private Button systemXunHangChaoSuJian = null;
	private Button systemXunHangChaoSuJia = null;
	private TextView systemXunHangChaoSu = null;
	private Button systemSuDuBuChangJian = null;
	private Button systemSuDuBuChangJia = null;
	private TextView systemSuDuBuChang = null;

	/**
	 * Opened in onCreate; its editor is created once and kept for the confirm and cancel branches
	 * of onClick.
	 */
	private SharedPreferences settings = null;
	SharedPreferences.Editor editor = null;

	/**
	 * Positions into the three lists above; the +/- handlers clamp them to 0 and length - 1.
	 */
	private int jinYinSuDuCursor = 0;
	private int xunHangChaoSuCursor = 0;
	private int suDuBuChangCursor = 0;
	/**
	 * Six 0/1 flags in two groups of three; every click handler sets one flag in its group to 1
	 * and the other two to 0, so at most one flag per group is 1.
	 */
	private int anQuanMoShiCursor = 0;
	private int cameraModeCursor = 0;
	private int workCloseCursor = 0;
	private int guoLvMoShiCursor = 0;
	private int quanPingMoShiCursor = 0;
	private int leiDaCloseCursor = 0;
	/**
	 * A 0/1 toggle; the click handler and onCreate act only on 0 and 1, so any other stored value
	 * is displayed and kept unchanged.
	 */
	private int daoHangDiTuCursor = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Every branch, whatever the width and height, asks for no title bar and full screen.
		// These calls have to come before setContentView, because window features must be
		// requested before content is added.
		if (dm.widthPixels == 800 && dm.heightPixels == 480) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 1024 && dm.heightPixels == 600) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 480 && dm.heightPixels == 320) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 320 && dm.heightPixels == 240) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 960 && dm.heightPixels == 640) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The layout has to be set before init, because findViewById returns views only from the
		// current content.
		setContentView(R.layout.system);
		init();

		// All keys below are read from and written to this one private preferences file, so
		// another screen reading the same file sees only what the confirm branch committed.
		settings = getSharedPreferences("lkgo", MODE_PRIVATE);
		editor = settings.edit();
		
		// The fallback values here must match the ones set in the default-setting branch of
		// onClick, or "default" would differ from a first launch.
		jinYinSuDuCursor = settings.getInt("jinYinSuDuCursor", 0);
		xunHangChaoSuCursor = settings.getInt("xunHangChaoSuCursor", 8);
		suDuBuChangCursor = settings.getInt("suDuBuChangCursor", 26);
		// This only hides buttons at a limit, so it relies on both buttons of each pair starting
		// visible in the layout. For example, with the fallback cursors only the jinYin "-" button
		// is hidden.
		isShowJiaJian();

		anQuanMoShiCursor = settings.getInt("anQuanMoShiCursor", 1);
		cameraModeCursor = settings.getInt("cameraModeCursor", 0);
		workCloseCursor = settings.getInt("workCloseCursor", 0);

		guoLvMoShiCursor = settings.getInt("guoLvMoShiCursor", 0);
		quanPingMoShiCursor = settings.getInt("quanPingMoShiCursor", 1);
		leiDaCloseCursor = settings.getInt("leiDaCloseCursor", 0);

		daoHangDiTuCursor = settings.getInt("daoHangDiTuCursor", 1);
		
		// The labels come straight from the list entries; the cruise list adds a "km/h" suffix and
		// the compensation list adds a "%" suffix, which the click handlers repeat.
		systemJingYinSuDu.setText(jinYinSuDuList[jinYinSuDuCursor]);
		systemXunHangChaoSu.setText(xunHangChaoSuList[xunHangChaoSuCursor] + "km/h");
		systemSuDuBuChang.setText(suDuBuChangList[suDuBuChangCursor] + "%");
		
		// A stored value other than 0 or 1 leaves the layout's own background in place.
		if (daoHangDiTuCursor == 0) {
			systemDaoHangDiTuKaiQiSuDuXuanFu.setBackgroundResource(R.drawable.system_daohangditu_kaiqisuduxuanfu);
		}else if (daoHangDiTuCursor == 1) {
			systemDaoHangDiTuKaiQiSuDuXuanFu
					.setBackgroundResource(R.drawable.system_daohangditu_kaiqisuduxuanfu_selected);
		}
		
		// The checks run in a fixed order, so if saved data has more than one flag at 1, the first
		// one wins and the rest are cleared. For example, 1,1,0 becomes 1,0,0. If all three are 0,
		// no background changes.
		if (anQuanMoShiCursor == 1) {
			systemWorkmodeAnQuanMoShi.setBackgroundResource(R.drawable.system_workmode_anquan_selected);
			cameraModeCursor = 0;
			systemWorkModeCameraMode.setBackgroundResource(R.drawable.system_workmode_cameramode);
			workCloseCursor = 0;
			systemWorkModeClosed.setBackgroundResource(R.drawable.system_closed);
		}else if (cameraModeCursor == 1) {
			anQuanMoShiCursor = 0;
			systemWorkmodeAnQuanMoShi.setBackgroundResource(R.drawable.system_workmode_anquan);
			systemWorkModeCameraMode.setBackgroundResource(R.drawable.system_workmode_camera_selected);
			workCloseCursor = 0;
			systemWorkModeClosed.setBackgroundResource(R.drawable.system_closed);
		}else if (workCloseCursor == 1) {
			anQuanMoShiCursor = 0;
			systemWorkmodeAnQuanMoShi.setBackgroundResource(R.drawable.system_workmode_anquan);
			cameraModeCursor = 0;
			systemWorkModeCameraMode.setBackgroundResource(R.drawable.system_workmode_cameramode);
			systemWorkModeClosed.setBackgroundResource(R.drawable.system_closed_selected);
		}
		// Uses the same first-match rule as the work-mode group: guoLv wins over quanPing, and
		// quanPing wins over the close flag.
		if (guoLvMoShiCursor == 1) {
			systemLeiDaGuoLv.setBackgroundResource(R.drawable.system_leida_guolv_selected);
			quanPingMoShiCursor = 0;
			systemLeiDaQuanPing.setBackgroundResource(R.drawable.system_leida_quanping);
			leiDaCloseCursor = 0;
			systemLeiDaClosed.setBackgroundResource(R.drawable.system_closed);
		}else if (quanPingMoShiCursor == 1) {
			guoLvMoShiCursor = 0;
			systemLeiDaGuoLv.setBackgroundResource(R.drawable.system_leida_guolv);
			systemLeiDaQuanPing.setBackgroundResource(R.drawable.system_leida_quanping_selected);
			leiDaCloseCursor = 0;
			systemLeiDaClosed.setBackgroundResource(R.drawable.system_closed);
		}else if (leiDaCloseCursor == 1) {
			guoLvMoShiCursor = 0;
			systemLeiDaGuoLv.setBackgroundResource(R.drawable.system_leida_guolv);
			quanPingMoShiCursor = 0;
			systemLeiDaQuanPing.setBackgroundResource(R.drawable.system_leida_quanping);
			systemLeiDaClosed.setBackgroundResource(R.drawable.system_closed_selected);
		}
		
	}

	/**
	 * Looks up every control in the current layout and routes each clickable one to this
	 * activity's onClick; the three TextViews get no listener. It has to be called after
	 * setContentView.
	 */
	public void init() {
		systemWorkmodeAnQuanMoShi = (ImageButton) findViewById(R.id.system_workmode_anquanmoshi);
		systemWorkmodeAnQuanMoShi.setOnClickListener(this);
		systemWorkModeCameraMode = (ImageButton) findViewById(R.id.system_workmode_cameramode);
		systemWorkModeCameraMode.setOnClickListener(this);
		systemWorkModeClosed = (ImageButton) findViewById(R.id.system_workmode_closed);
		systemWorkModeClosed.setOnClickListener(this);
		systemLeiDaGuoLv = (ImageButton) findViewById(R.id.system_leidamoshi_guolvmoshi);
		systemLeiDaGuoLv.setOnClickListener(this);
		systemLeiDaQuanPing = (ImageButton) findViewById(R.id.system_leidamoshi_quanpinmoshi);
		systemLeiDaQuanPing.setOnClickListener(this);
		systemLeiDaClosed = (ImageButton) findViewById(R.id.system_leidamoshi_closed);
		systemLeiDaClosed.setOnClickListener(this);
		systemDaoHangDiTuKaiQiSuDuXuanFu = (ImageButton) findViewById(R.id.system_daohangditu_kaiqisuduxuanfu);
		systemDaoHangDiTuKaiQiSuDuXuanFu.setOnClickListener(this);
		systemJingYinSuDuJian = (Button) findViewById(R.id.systemjingyinsudujian);
		systemJingYinSuDuJian.setOnClickListener(this);
		systemJingYinSuDuJia = (Button) findViewById(R.id.systemjingyinsudujia);
		systemJingYinSuDuJia.setOnClickListener(this);
		systemJingYinSuDu = (TextView) findViewById(R.id.systemjingyinsudu);
		systemXunHangChaoSuJian = (Button) findViewById(R.id.systemxunhangchaosujian);
		systemXunHangChaoSuJian.setOnClickListener(this);
		systemXunHangChaoSuJia = (Button) findViewById(R.id.systemxunhangchaosujia);
		systemXunHangChaoSuJia.setOnClickListener(this);
		systemXunHangChaoSu = (TextView) findViewById(R.id.systemxunhangchaosu);
		systemSuDuBuChangJian = (Button) findViewById(R.id.systemsudubuchangjian);
		systemSuDuBuChangJian.setOnClickListener(this);
		systemSuDuBuChangJia = (Button) findViewById(R.id.systemsudubuchangjia);
		systemSuDuBuChangJia.setOnClickListener(this);
		systemSuDuBuChang = (TextView) findViewById(R.id.systemsudubuchang);
		systemDefaultSetting = (Button) findViewById(R.id.system_default_setting);
		systemDefaultSetting.setOnClickListener(this);
		systemConfirm = (Button) findViewById(R.id.system_confirm);
		systemConfirm.setOnClickListener(this);
		systemCancel = (Button) findViewById(R.id.system_cancel);
		systemCancel.setOnClickListener(this);
	}

	/**
	 * The back key opens MainPage with the same fade transition as confirm and cancel and then
	 * finishes this screen without saving, before handing the event on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent2 = new Intent(this, MainPage.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Dispatches on the clicked view's id. Each branch edits the fields and views together, and
	 * the preferences change only in the confirm branch.
	 */
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.systemjingyinsudujian:
			systemJingYinSuDuJia.setVisibility(View.VISIBLE);
			// The cursor is decremented first and then clamped. Starting from 1, it becomes 0, the
			// "-" button is hidden, and the text shows entry 0. The "+" button is shown again
			// first, because a step down always leaves room to go up.
			if (--jinYinSuDuCursor <= 0) {
				jinYinSuDuCursor = 0;
				systemJingYinSuDuJian.setVisibility(View.GONE);
			}
			systemJingYinSuDu.setText(jinYinSuDuList[jinYinSuDuCursor]);
			break;

		case R.id.systemjingyinsudujia:
			systemJingYinSuDuJian.setVisibility(View.VISIBLE);
			// The cursor is incremented first and then clamped to the last index. Starting from 3,
			// it becomes 4 (length 5 minus 1), so the "+" button is hidden.
			if (++jinYinSuDuCursor >= jinYinSuDuList.length - 1) {
				jinYinSuDuCursor = jinYinSuDuList.length - 1;
				systemJingYinSuDuJia.setVisibility(View.GONE);
			}
			systemJingYinSuDu.setText(jinYinSuDuList[jinYinSuDuCursor]);
			break;
		// The three work-mode buttons act as a radio group: the clicked flag becomes 1 and gets
		// its selected background, and the other two get 0 and their plain backgrounds.
		case R.id.system_workmode_anquanmoshi:
			anQuanMoShiCursor = 1;
			systemWorkmodeAnQuanMoShi.setBackgroundResource(R.drawable.system_workmode_anquan_selected);
			cameraModeCursor = 0;
			systemWorkModeCameraMode.setBackgroundResource(R.drawable.system_workmode_cameramode);
			workCloseCursor = 0;
			systemWorkModeClosed.setBackgroundResource(R.drawable.system_closed);
			break;		
		case R.id.system_workmode_cameramode:
			anQuanMoShiCursor = 0;
			systemWorkmodeAnQuanMoShi.setBackgroundResource(R.drawable.system_workmode_anquan);
			cameraModeCursor = 1;
			systemWorkModeCameraMode.setBackgroundResource(R.drawable.system_workmode_camera_selected);
			workCloseCursor = 0;
			systemWorkModeClosed.setBackgroundResource(R.drawable.system_closed);
			break;
		case R.id.system_workmode_closed:
			anQuanMoShiCursor = 0;
			systemWorkmodeAnQuanMoShi.setBackgroundResource(R.drawable.system_workmode_anquan);
			cameraModeCursor = 0;
			systemWorkModeCameraMode.setBackgroundResource(R.drawable.system_workmode_cameramode);
			workCloseCursor = 1;
			systemWorkModeClosed.setBackgroundResource(R.drawable.system_closed_selected);
			break;

		// The same radio-group handling is used for the three leiDa buttons.
		case R.id.system_leidamoshi_guolvmoshi:
			guoLvMoShiCursor = 1;
			systemLeiDaGuoLv.setBackgroundResource(R.drawable.system_leida_guolv_selected);
			quanPingMoShiCursor = 0;
			systemLeiDaQuanPing.setBackgroundResource(R.drawable.system_leida_quanping);
			leiDaCloseCursor = 0;
			systemLeiDaClosed.setBackgroundResource(R.drawable.system_closed);
			break;
		case R.id.system_leidamoshi_quanpinmoshi:
			guoLvMoShiCursor = 0;
			systemLeiDaGuoLv.setBackgroundResource(R.drawable.system_leida_guolv);
			quanPingMoShiCursor = 1;
			systemLeiDaQuanPing.setBackgroundResource(R.drawable.system_leida_quanping_selected);
			leiDaCloseCursor = 0;
			systemLeiDaClosed.setBackgroundResource(R.drawable.system_closed);
			break;
		case R.id.system_leidamoshi_closed:
			guoLvMoShiCursor = 0;
			systemLeiDaGuoLv.setBackgroundResource(R.drawable.system_leida_guolv);
			quanPingMoShiCursor = 0;
			systemLeiDaQuanPing.setBackgroundResource(R.drawable.system_leida_quanping);
			leiDaCloseCursor = 1;
			systemLeiDaClosed.setBackgroundResource(R.drawable.system_closed_selected);
			break;

		// Flips the toggle between 0 and 1 and swaps the background to match.
		case R.id.system_daohangditu_kaiqisuduxuanfu:
			if (daoHangDiTuCursor == 0) {
				daoHangDiTuCursor = 1;
				systemDaoHangDiTuKaiQiSuDuXuanFu.setBackgroundResource(R.drawable.system_daohangditu_kaiqisuduxuanfu_selected);
			} else if (daoHangDiTuCursor == 1) {
				daoHangDiTuCursor = 0;
				systemDaoHangDiTuKaiQiSuDuXuanFu.setBackgroundResource(R.drawable.system_daohangditu_kaiqisuduxuanfu);
			}
			break;

		case R.id.systemxunhangchaosujian:
			systemXunHangChaoSuJia.setVisibility(View.VISIBLE);
			// The cruise pair follows the same clamp-and-hide pattern, with bounds 0 and 12.
			if (--xunHangChaoSuCursor <= 0) {
				xunHangChaoSuCursor = 0;
				systemXunHangChaoSuJian.setVisibility(View.GONE);
			}
			systemXunHangChaoSu.setText(xunHangChaoSuList[xunHangChaoSuCursor] + "km/h");
			break;

		case R.id.systemxunhangchaosujia:
			systemXunHangChaoSuJian.setVisibility(View.VISIBLE);
			if (++xunHangChaoSuCursor >= xunHangChaoSuList.length - 1) {
				xunHangChaoSuCursor = xunHangChaoSuList.length - 1;
				systemXunHangChaoSuJia.setVisibility(View.GONE);
			}
			systemXunHangChaoSu.setText(xunHangChaoSuList[xunHangChaoSuCursor] + "km/h");
			break;

		case R.id.systemsudubuchangjian:
			systemSuDuBuChangJia.setVisibility(View.VISIBLE);
			// The compensation pair follows the same clamp-and-hide pattern, with bounds 0 and 40.
			if (--suDuBuChangCursor <= 0) {
				suDuBuChangCursor = 0;
				systemSuDuBuChangJian.setVisibility(View.GONE);
			}
			systemSuDuBuChang.setText(suDuBuChangList[suDuBuChangCursor] + "%");
			break;

		case R.id.systemsudubuchangjia:
			systemSuDuBuChangJian.setVisibility(View.VISIBLE);
			if (++suDuBuChangCursor >= suDuBuChangList.length - 1) {
				suDuBuChangCursor = suDuBuChangList.length - 1;
				systemSuDuBuChangJia.setVisibility(View.GONE);
			}
			systemSuDuBuChang.setText(suDuBuChangList[suDuBuChangCursor] + "%");
			break;

		// Resets the fields and views to the fallbacks used in onCreate but does not save them;
		// the reset takes effect only if confirm is pressed afterwards.
		case R.id.system_default_setting:
			jinYinSuDuCursor = 0;
			xunHangChaoSuCursor = 8;
			suDuBuChangCursor = 26;
			anQuanMoShiCursor = 1;
			cameraModeCursor = 0;
			workCloseCursor = 0;
			guoLvMoShiCursor = 0;
			quanPingMoShiCursor = 1;
			leiDaCloseCursor = 0;
			daoHangDiTuCursor = 1;
			systemJingYinSuDu.setText(jinYinSuDuList[jinYinSuDuCursor]);
			systemXunHangChaoSu.setText(xunHangChaoSuList[xunHangChaoSuCursor] + "km/h");
			systemSuDuBuChang.setText(suDuBuChangList[suDuBuChangCursor] + "%");
			// show every +/- button again before hiding the ones at a limit
			systemJingYinSuDuJian.setVisibility(View.VISIBLE);
			systemJingYinSuDuJia.setVisibility(View.VISIBLE);
			systemXunHangChaoSuJian.setVisibility(View.VISIBLE);
			systemXunHangChaoSuJia.setVisibility(View.VISIBLE);
			systemSuDuBuChangJian.setVisibility(View.VISIBLE);
			systemSuDuBuChangJia.setVisibility(View.VISIBLE);
			// With the default cursors 0, 8 and 26, only the jinYin "-" button is hidden; the
			// cruise and compensation buttons stay visible.
			isShowJiaJian();
			systemWorkmodeAnQuanMoShi.setBackgroundResource(R.drawable.system_workmode_anquan_selected);
			systemWorkModeCameraMode.setBackgroundResource(R.drawable.system_workmode_cameramode);
			systemWorkModeClosed.setBackgroundResource(R.drawable.system_closed);
			systemLeiDaGuoLv.setBackgroundResource(R.drawable.system_leida_guolv);
			systemLeiDaQuanPing.setBackgroundResource(R.drawable.system_leida_quanping_selected);
			systemLeiDaClosed.setBackgroundResource(R.drawable.system_closed);
			systemDaoHangDiTuKaiQiSuDuXuanFu.setBackgroundResource(R.drawable.system_daohangditu_kaiqisuduxuanfu_selected);
			
			break;

		// Stages all ten cursors and commits them synchronously before MainPage is started, so the
		// next reader of "lkgo" sees the new values.
		case R.id.system_confirm:
			editor.putInt("jinYinSuDuCursor", jinYinSuDuCursor);
			editor.putInt("xunHangChaoSuCursor", xunHangChaoSuCursor);
			editor.putInt("suDuBuChangCursor", suDuBuChangCursor);
			editor.putInt("anQuanMoShiCursor", anQuanMoShiCursor);
			editor.putInt("cameraModeCursor", cameraModeCursor);
			editor.putInt("workCloseCursor", workCloseCursor);
			editor.putInt("guoLvMoShiCursor", guoLvMoShiCursor);
			editor.putInt("quanPingMoShiCursor", quanPingMoShiCursor);
			editor.putInt("leiDaCloseCursor", leiDaCloseCursor);
			editor.putInt("daoHangDiTuCursor", daoHangDiTuCursor);
			editor.commit();
			Intent intent = new Intent(this, MainPage.class);
			startActivity(intent);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
			break;

		// No value is put on the editor along this path, so the stored cursors keep the values
		// they had when the screen was opened.
		case R.id.system_cancel:
			editor.commit();
			Intent intent2 = new Intent(this, MainPage.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Hides "+" when a cursor is at the last index, or otherwise "-" when it is at 0, so at most
	 * one button per pair is hidden. It never makes a button visible again, so callers must
	 * restore visibility first when a cursor may have moved away from a limit.
	 */
	private void isShowJiaJian(){
		if (jinYinSuDuCursor >= jinYinSuDuList.length - 1) {
			systemJingYinSuDuJia.setVisibility(View.GONE);
		}else if (jinYinSuDuCursor <= 0) {
			systemJingYinSuDuJian.setVisibility(View.GONE);
		}
		
		if (xunHangChaoSuCursor >= xunHangChaoSuList.length - 1) {
			systemXunHangChaoSuJia.setVisibility(View.GONE);
		}else if (xunHangChaoSuCursor <= 0) {
			systemXunHangChaoSuJian.setVisibility(View.GONE);
		}
		
		if (suDuBuChangCursor >= suDuBuChangList.length - 1) {
			systemSuDuBuChangJia.setVisibility(View.GONE);
		}else if (suDuBuChangCursor <= 0) {
			systemSuDuBuChangJian.setVisibility(View.GONE);
		}
	}
}
