/*
 * Main screen of a driving dashboard. GPS fixes reach myLocationChanger through locationListener,
 * and satellite counts reach it through statusListener. myLocationChanger scales the speed, keeps
 * trip totals, draws speed digits, dial, bearing and coordinates, then passes the fix to sc and
 * acts on the codes it returns with voice prompts (through SoundService and a queue) and warning
 * icons (in the main layout and a floating overlay). Music buttons, swipes and broadcasts drive
 * LocalPlayService through "sign" extras. Much of the state is static, so a new instance created
 * after finish() takes over trip totals, cursors and play state, and exiting writes one trip row
 * to SQLite before killing the process.
 */
package com.telvivik;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivik.data.DownFile;
import com.telvivik.mp3.LocalPlayService;
import com.telvivik.mp3.Mp3Main;
import com.telvivik.system.SystemMain;
import com.telvivik.tool.Tool;
import com.telvivik.util.LrcView;
import com.norbevik.SearchCamera;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for its buttons and the seek-bar listener for the music progress
 * bar. Several paths call finish() (settings, music library, minimize) and the next launch builds
 * a fresh instance, so values that must survive that, such as trip counters, option cursors and
 * the current track, live in static fields that init() and onCreate() read back.
 */
public class MainPage extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private DisplayMetrics dm;
	public ImageView hour_s = null, hour_g = null, minute_s = null,
			minute_g = null;

	private String[] weekDays;
	private Calendar calendar;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	private int currentHour;
	private int currentMinute;
	private String currentWeek;
	private Handler mHandler = null;
	/**
	 * Created and started in onCreate with currentTimeRunnable; onDestroy interrupts it, which
	 * ends the loop through InterruptedException.
	 */
	private Thread timeThread = null;// 每秒刷新时间的线程
	/**
	 * Ten clock-digit drawables indexed 0 to 9; showCurTime picks tens and units of hour and
	 * minute from it.
	 */
	private int times[] = null;

	private Button close = null;//关闭以及二次确认
	private Button zuixiaohua = null;//最小化以及二次确认

	public ImageView lkgoInfoImageView = null;// 版本号图片点击
	/**
	 * Message code for leiDaHandler; a message sent with it 15 seconds after the device prompt
	 * appears dismisses that prompt.
	 */
	public final int HIDELKGOINFO = 1;// 自动隐藏提示

	private static String VERSION = "v01";// 软件版本号

	// 语音播报
	private static int welcomeSound = 1;// 开机语音
	/**
	 * Ten images indexed by one decimal digit; the satellite-status handler splits the count into
	 * tens and units and looks up each one here.
	 */
	public static int[] WeiXingCountIMG;// 卫星个数图片

	public static AudioManager myAudioManager;// 声音管理
	public static LrcView lrc_view;

	public static TextView WeiXingCount_S = null;
	public static TextView WeiXingCount_G = null;// 卫星个数十位个位
	public static ImageView GPSDingWei = null;// GPS定位动画

	public static int showMp3 = 0;// 显示mp3
	private static Button mp3Start = null;// mp3播放
	private static Button mp3Stop = null;// mp3停止
	private static Button mp3Prev = null;// mp3上一首
	private static Button mp3Next = null;// mp3下一首
	public static Button mp3VolDecr = null;// 音量减
	public static Button mp3VolPlus = null;// 音量加
	public static ProgressBar mp3Volume = null;// 音量指示
	private static Button mp3Ku = null;// mp3库
	public static TextView curMp3Name = null;// 当前mp3名称
	public static ImageView mp3IMG = null;// 当前专集图片
	public static TextView curMp3Time = null;// 当前mp3时间
	public static TextView durMp3Time = null;// 当前MP3总时间
	private static Button mp3XunHuan = null;// mp3循环
	private static Button mp3SuiJi = null;// mp3随机
	public static SeekBar mp3SeekBar = null;// mp3进度条
	public static LinearLayout mp3PlayMode = null;// mp3播放模式

	public static TextView date = null;// 年月日
	public static TextView week = null;// 星期

	private static int playtype = 0;// 播放模式
	public static TextView banBenHao = null;// 版本号

	private static TextView jingDuNumber = null;// 经度具体数字
	private static TextView weiDuNumber = null;// 纬度具体数字
	private static TextView haiBaNumber = null;// 海拔具体数字
	private static ImageView fangXiang = null;
	private static TextView fangXiangZhi = null;// 方向角度值
	private static TextView fangXiangName = null;// 方向名称

	private static ImageView speedBiao = null;// 时速表
	private static ImageView curSpeed_B = null;
	private static ImageView curSpeed_S = null;
	private static ImageView curSpeed_G = null;// 当前时速十位个位
	private static Button systemSetting = null;// 系统设置
	private static Button xinzengzuobiao = null;// 新增坐标
	private static Button carRecord = null;// 车辆记录
	private static TextView maxSpeed = null;
	private static TextView pingJunSpeed = null;
	private static TextView liChengCount = null;// 里程计数
	public static ImageView yuJingTuBiao = null;// 预警(雷达)图标展示
	public static TextView yuJingJuLi = null;// 预警(雷达)距离

	private static ImageView mainJianTou = null;
	private static boolean isLKGOInfoShow = false;// 版本号展示
	/**
	 * Cleared by the first onCreate after it adds the warning overlay, so later instances in the
	 * same process do not add a second copy to the window manager.
	 */
	public static int CREATE = 1;
	public static Intent myService = null;// 创建语音播报的服务
	private static int SOUND_SIGN = 1;
	public static SearchCamera sc = null;
	private static int mValid = 0;// GPS标志
	private static int AUDIO = 1;// 声音标示
	/**
	 * Set to 1 in onCreate; myLocationChanger shows, hides or updates the warning overlay only
	 * while it is 1.
	 */
	public static int LOGO = 0;
	/**
	 * 1 until zuixiaohua first builds the speed overlay and sets it to 0; after that 0 means the
	 * overlay exists and only needs showing (zuixiaohua) or hiding (onResume).
	 */
	public static int speedLOGO = 1;// 速度logo标示
	private static int LOCATION = 1;// 定位标志
	/**
	 * Highest scaled speed seen while isShowMaxSpeed is set, only raised by values below 220; it
	 * caps the average and goes into the trip row.
	 */
	private static int MaxSpeed = 0;// 记录最高速度
	/**
	 * Filled by the myTime runnable and written as drive_H and drive_M when the user confirms
	 * exit.
	 */
	private static int driveHourTime = 0;// 驾驶时间
	private static int driveMinTime = 0;
	private static Handler myHandler = new Handler();
	/**
	 * start_time and drive_Date are set once by the static block; end_time is set in selectBack
	 * just before the trip row is written.
	 */
	private static String start_time;
	private static String end_time;
	private static String drive_Date;
	/**
	 * j1/w1 hold the previous fix's longitude and latitude times 100000, truncated; while both are
	 * 0 the first moving fix adds no distance.
	 */
	private static long j1 = 0;
	private static long w1 = 0;
	private static long j2 = 0;
	private static long w2 = 0;
	/**
	 * Running sum of sc.getGPS_CalcDistance steps; myLocationChanger divides it by 1000 for the
	 * distance label and by countSec for the average speed.
	 */
	private static long countLuCheng = 0;// 里程
	private static int liCheng = 0;
	/**
	 * Counts fixes whose scaled speed is 3 or more; with the one-second update interval requested
	 * in onCreate it approximates seconds in motion for the average.
	 */
	private static int countSec = 0;// 记录秒长度用于计算平均车速
	private static int pingjunSpeed = 0;
	/**
	 * Three frames that myDingWei cycles through while no fix is held.
	 */
	private static int[] idResource = { R.drawable.gps_1, R.drawable.gps_2,
			R.drawable.gps_3 };
	private static int imageCursor = 0;// 定位图标
	private static Handler dingWeiHandler = new Handler();
	/**
	 * Search animation: each run shows the next frame (0, 1, 2, then back to 0), puts the
	 * searching text in place of the satellite digits, hides the units digit and re-posts itself a
	 * second later for as long as isDingWei is false. Each post starts its own chain, so the
	 * satellite-status branch uses dingweizhuangtai before posting or removing it.
	 */
	Runnable myDingWei = new Runnable() {
		public void run() {
			GPSDingWei.setImageResource(idResource[imageCursor]);
			imageCursor = imageCursor + 1;
			if (imageCursor > 2) {
				imageCursor = 0;
			}
			WeiXingCount_S.setText("定位中");
			WeiXingCount_S.setBackgroundResource(0);
			WeiXingCount_G.setVisibility(View.GONE);
			if (!isDingWei) {
				dingWeiHandler.postDelayed(myDingWei, 1000);
			}
		}
	};

	/**
	 * Opened, written and closed in selectBack; tabIsExist reads it and must run only while it is
	 * open.
	 */
	private static SQLiteDatabase sqliteDatabase = null;
	/**
	 * The cursors below are indexes into option lists; onCreate loads them from the "lkgo"
	 * preferences, with per-cursor defaults on first run.
	 */
	public static int jinYinSuDuCursor = 0;// 禁音速度游标
	public static int suDuBuChangCursor = 0;// 速度步长游标
	public static int liuDongMoShiCursor = 0;// 流动模式

	public static int anQuanMoShiCursor = 0;// 安全模式游标

	public static int cameraModeCursor = 0;// 摄像头模式游标

	public static int workCloseCursor = 0;// 休息提示游标

	public static int guoLvMoShiCursor = 0;// 过滤模式游标

	public static int quanPingMoShiCursor = 0;// 全屏模式游标

	public static int leiDaCloseCursor = 0;// 雷达告警游标

	public static int daoHangDiTuCursor = 0;// 导航地链接地图游标

	public static int xunHangChaoSuCursor = 0;// 巡航超速
	/**
	 * Created in onCreate, acquired in onResume and released in onPause, so the screen is held
	 * bright only while this activity is in the foreground.
	 */
	private static PowerManager.WakeLock mWakeLock = null;// 保持亮屏
	private int[] volumeImage;
	private int curVolImage;
	/**
	 * FIFO of pending voice prompts. Each entry maps "time" to the enqueue time in milliseconds
	 * and "voiceCode" to the code; myLocationChanger polls at most one entry per fix and drops
	 * entries older than 1500 ms.
	 */
	private static Queue<java.util.Map> queue = new LinkedList<java.util.Map>();// 语音播报队列
	private Map yuYinInfo;
	private static int SIGN = 1;// 音乐标示
	public static boolean isLeiDa = false;// 雷达告警开关
	public static boolean isGuDingCeSu = false;// 固定测速标示(包括用户添加测速点)
	public static boolean isConSuccess = false;// 连接雷达标示
	public static int isPlay = 0;
	/**
	 * Last code in 1–132 returned by sc; it keeps choosing the warning icon on later fixes while
	 * bFindCamera stays 1, even when those fixes return no new code.
	 */
	private static int guDingVoiceCode = 0;// 固定测速标示语音编号
	/**
	 * Last code in 1–80 returned by sc; a value in 45–55 sends myLocationChanger into its segment
	 * branch whenever bFindCamera is not 1.
	 */
	private static int quJianCeSuCode = 0;// ×区间测速开始标示

	private static int isOpenLeidaService = 0;// 记录雷达是否开启
	private static int openLeiDaService = 0;// 开启雷达标示
	public static int leiDaTiSi = 1;// 雷达连接 提醒
	private AlertDialog ldDialog;

	public static boolean leiDaIsCon = false;// 雷达连接失败
	private WindowManager yuJingWM = null;
	private WindowManager speedWM = null;
	public static Intent leidaService = null;

	/**
	 * Fixes since the last code in 1–80 or 1–132; the warning icon stays on screen while this is
	 * below 600 and is hidden after.
	 */
	private static int guDingTime = 0;// 固定测速停留时间计时
	/**
	 * dangqianSpeed is the raw GPS speed in km/h; dangqianSpeed_BuChang is that value times the
	 * selected percentage entry over 100, and every threshold, digit and dial in myLocationChanger
	 * uses the scaled one.
	 */
	public static int dangqianSpeed = 0;// 当前速度
	public static int dangqianSpeed_BuChang = 0;// 加了步长的速度

	/**
	 * isDingWei is true while 3 or more satellites are used in the fix; myDingWei stops re-posting
	 * itself once it is true.
	 */
	private static boolean isDingWei = false;// 定位标示
	/**
	 * Set by GPS_EVENT_FIRST_FIX; until then the satellite-status branch stores the count but
	 * leaves the display alone.
	 */
	private static boolean isFirstDingWei = false;// 是否第一次定位

	/**
	 * 1 while the satellite-status branch has an animation chain posted, 0 after it removed it, so
	 * that branch posts and removes at most once per change.
	 */
	private static int dingweizhuangtai = 0;// 定位状态
	/**
	 * Becomes true on the first fix with positive scaled speed and is not cleared in this class;
	 * until then the maximum, average and distance are neither computed nor drawn, and init()
	 * skips restoring their labels.
	 */
	private static boolean isShowMaxSpeed = false;// 标示是否显示最高车速以及里程
	public static final String DATABASE_NAME = "lkgo.db";// 创建数据库
	public static final String TABLE_NAME = "CAR_RECORD";// 创建表
	private static final int REQUEST_BT = 1;// 蓝牙请求打开
	private static int weixingshuliang = 0;// 卫星数量
	/**
	 * Set to 1 when the user accepts track replay, so selectBack knows myNMEAService was created
	 * and must be stopped.
	 */
	private static int isTrack = 0;// 是否模拟轨迹

	private static boolean isQuJianCeSu = false;
	private int currentVolume;
	private static int QuJianCeSuXianSu = 0;
	private static int myQuJianCeSuTime = 0;

	private static boolean isAnQuanDian = false;// 安全点学习
	private static boolean isChaoSu = false;
	/**
	 * isChaoSu/ChaoSuTime control repeats of code 151: the first occurrence plays and sets the
	 * flag, then the counter grows on each fix returning 151 and another prompt is queued once it
	 * reaches 40.
	 */
	private static int ChaoSuTime = 0;

	/**
	 * isXHChaoSu/XHChaoSuTime do the same for the cruise threshold xunHangChaoSu, which onCreate
	 * parses from the option selected by xunHangChaoSuCursor.
	 */
	private static boolean isXHChaoSu = false;
	private static int XHChaoSuTime = 0;
	private static int xunHangChaoSu = 0;

	private WindowManager.LayoutParams layoutParams;
	private WindowManager.LayoutParams speedWMparams;
	private WindowManager.LayoutParams yuJingWMparams;
	private SpeedLayout speedLayout;

	private YuJinglayout yuJinglayout;
	private WindowManager mWm;
	private NotificationManager nm;

	private static String DOWNLOADPATH = "http://www.camera-update.example/autoupdate/camera.bin";

	/**
	 * Limit taken from the last code in 1–77, recorded only while liuDongMoShiCursor is 3.
	 */
	public static int lastXianSu = 0;

	private static GpsStatus gpsStatus;

	private static int currentTime = 0;
	private static int durationTime = 0;
	private static String mp3Name = "";
	// 滑动坐标
	int sx = 0;
	int sy = 0;
	int ex = 0;
	int ey = 0;
	int rx = 0;
	int ry = 0;
	/**
	 * Cleared in onStop the first time this activity leaves the screen.
	 */
	public static boolean ISFIRST = true;
	private SharedPreferences settings = null;
	private SharedPreferences.Editor editor = null;
	/**
	 * Data file handed to sc.cameraInit; onCreate registers live GPS updates only when this file
	 * exists.
	 */
	private String path = Environment.getExternalStorageDirectory()
			+ "/lkgo/camera.bin";
	private String track = Environment.getExternalStorageDirectory()
			+ "/lkgo/test_gps.dat";// 轨迹存放绝对路径
	private MyProgressBroadCastReceiver mp3ProgressReceiver;
	private MyReciver receiver;
	private int maxVolume;// 手机最大音量值
	private int IFBLUETOOTHTIP = 0;// 蓝牙打开 提示框展示标志位
	private String bluetoothAddress = null;// 连接蓝牙地址
	private BluetoothAdapter mBluetoothAdapter = null;// 获取本地蓝牙适配器
	private static LocationListener locationListener;
	private static Intent myNMEAService;
	private static Intent myLocalPlayService;
	private static GpsStatus.Listener statusListener;
	private static LocationManager locationManager;

	/** 方向 */
	private static String east, south, west, north, // 东南西北
			southeast, northeast, southwest, northwest; // 东、南、西、北、东南、东北、西南、西北

	/**
	 * Fixed id, so a second minimize replaces the first notification and onResume can cancel it by
	 * the same id.
	 */
	private int notification_id = 19900809;
	// 驾驶时间计时，每分钟累加
	static Runnable myTime = new Runnable() {
		public void run() {
			if (driveMinTime == 60) {
				driveHourTime++;
				driveMinTime = 0;
			}
			driveMinTime++;
			myHandler.postDelayed(myTime, 60000);
		}
	};

	// 数据下载结果处理
	private Handler mDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				downSuccessDialog();
				break;
			case 2:
				Toast.makeText(MainPage.this, "数据未下载成功，请重新下载...",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	static {
		AUDIO = 1;
		LOCATION = 1;
		// 检测雷达
		openLeiDaService = 1;

		sc = new SearchCamera();
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		start_time = sdf.format(date.getTime());

		SimpleDateFormat mydate = new SimpleDateFormat("yyyy-MM-dd");
		drive_Date = mydate.format(date.getTime());
		// 行车记录仪
		myHandler.post(myTime);
		System.loadLibrary("NMEAParser");
	}
	
	/**
	 * Counts rows of sqlite_master with type table and name CAR_RECORD; true when the count is
	 * above 0, false when it is 0 or the cursor returns no row. sqliteDatabase must already be
	 * open, which selectBack does right before calling this.
	 */
	private boolean tabIsExist() {
		boolean result = false;
		String sql = "select count(*) as c from sqlite_master where type ='table' and name ='CAR_RECORD'";
		Cursor cursor = sqliteDatabase.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			int count = cursor.getInt(0);
			if (count > 0) {
				result = true;
			}

		}
		cursor.close();
		return result;
	}

	/**
	 * 退出二次确认
	 */
	public void selectBack() {
		new AlertDialog.Builder(this)
				.setTitle("您确定退出吗？")
				.setPositiveButton("退出",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {

								// Flushed here because nothing after killProcess runs, and pending
								// edits would otherwise be lost.
								editor.commit();
								Date date = new Date();
								SimpleDateFormat sdf = new SimpleDateFormat(
										"HH:mm");
								end_time = sdf.format(date.getTime());
								// Released before the process ends; the static block creates sc
								// again in the next process.
								sc.cameraDeInit();
								stopService(myLocalPlayService);
								stopService(myService);
								// myNMEAService exists only when replay was chosen and
								// leidaService only when onCreate started it, hence the two flag
								// checks.
								if (isTrack == 1) {
									stopService(myNMEAService);
								}
								if (isOpenLeidaService == 1) {
									stopService(leidaService);
								}

								// 写入数据库
								sqliteDatabase = openOrCreateDatabase(
										DATABASE_NAME, Context.MODE_PRIVATE,
										null);
								// The first exit on a device creates CAR_RECORD with the same
								// columns and then inserts; later exits only append. Example row:
								// maxSpeed 96, pingjunSpeed 52, luCheng 37, startTime 08:10,
								// endTime 09:02, drive_H 0, drive_M 53.
								if (tabIsExist()) {
									ContentValues cv = new ContentValues();
									cv.put("maxSpeed", MaxSpeed);
									cv.put("pingjunSpeed", pingjunSpeed);
									cv.put("luCheng", liCheng);
									cv.put("startTime", start_time);
									cv.put("endTime", end_time);
									cv.put("drive_H", driveHourTime);
									cv.put("drive_M", driveMinTime);
									cv.put("driveDate", drive_Date);
									sqliteDatabase.insert(TABLE_NAME, null, cv);
								} else {
									String CREATE_TABLE = "CREATE TABLE "
											+ TABLE_NAME
											+ " (_id INTEGER PRIMARY KEY,maxSpeed INTEGER,pingjunSpeed INTEGER,luCheng INTEGER,startTime TEXT,endTime TEXT,drive_H INTEGER,drive_M INTEGER,driveDate TEXT)";
									sqliteDatabase.execSQL(CREATE_TABLE);
									ContentValues cv = new ContentValues();
									cv.put("maxSpeed", MaxSpeed);
									cv.put("pingjunSpeed", pingjunSpeed);
									cv.put("luCheng", liCheng);
									cv.put("startTime", start_time);
									cv.put("endTime", end_time);
									cv.put("drive_H", driveHourTime);
									cv.put("drive_M", driveMinTime);
									cv.put("driveDate", drive_Date);
									sqliteDatabase.insert(TABLE_NAME, null, cv);
								}
								// Closed before the kill below so the inserted row is written out
								// first.
								sqliteDatabase.close();
								Log.v("close", "close");

								// Same shutdown sequence as exit() and downSuccessDialog:
								// restartPackage on the package, kill this process by pid, then
								// System.exit.
								ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
								am.restartPackage(MainPage.this
										.getPackageName());
								int pid = android.os.Process.myPid();
								android.os.Process.killProcess(pid);
								System.exit(0);

							}

						})
				.setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();

	}

	/**
	 * Sends the user to the home screen, shows the floating speed overlay when daoHangDiTuCursor
	 * is 1, then posts a notification. showNotification also finishes this activity, so tapping
	 * the notification goes through onCreate again and init() restores the screen from static
	 * fields.
	 */
	public void zuixiaohua() {

		Intent i = new Intent(Intent.ACTION_MAIN);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addCategory(Intent.CATEGORY_HOME);
		startActivity(i);
		// With speedLOGO at 1 no overlay exists yet, so the first minimize builds one with
		// createSpeed and flips the flag; later minimizes only make the existing view visible, and
		// onResume hides it again when the activity returns.
		if (daoHangDiTuCursor == 1) {
			if (speedLOGO == 1) {
				speedLOGO = 0;
				createSpeed();
			} else if (speedLOGO == 0) {
				SpeedLayout.mySpeedView.setVisibility(View.VISIBLE);
			}
		}
		// 最小化的时候显示
		showNotification(R.drawable.logo, "LKGO", "LKGO", "");

	}

	// 在通知栏上出现通知
	public void showNotification(int icon, String tickertext, String title,
			String content) {
		Notification notification = new Notification(icon, tickertext,
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND;

		PendingIntent pt = PendingIntent
				.getActivity(this, 0, new Intent(this, MainPage.class), 0);
		notification.setLatestEventInfo(this, title, content, pt);

		nm.notify(notification_id, notification);
		this.finish(); // 关闭当前Activity
	}

	// 初始化GPS
	private void initGPS() {
		// 检测并打开model
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {

		} else {
			new AlertDialog.Builder(this)
					.setTitle("检测到GPS未打开，是否设置？")
					.setPositiveButton("设置",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									Intent intent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(intent, 0);
								}

							})
					.setNegativeButton("关闭",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
	}

	// 判断雷达是否支持，如果支持就打开连接
	private void isLeiDaOpen() {
		// 获取本地机器的蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (IFBLUETOOTHTIP == 1) {
			// 如果当前机器不支持蓝牙
			if (mBluetoothAdapter == null) {

			}
			// 判断蓝牙是否打开
			else if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_BT);
			}
		} else {
			// 如果当前机器不支持蓝牙
			if (mBluetoothAdapter == null) {

			}
			// 判断蓝牙是否打开
			else if (!mBluetoothAdapter.isEnabled()) {
				leidaService = new Intent(this, LeiDaService.class);
				startService(leidaService);
			}

		}
	}

	/**
	 * Any result for REQUEST_BT starts LeiDaService, whatever resultCode says; other request codes
	 * fall through the switch with no action.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_BT:
			leidaService = new Intent(this, LeiDaService.class);
			startService(leidaService);
			break;
		}
	}

	/**
	 * 下载完成自动重启
	 */
	private void downSuccessDialog() {
		new AlertDialog.Builder(this)
				.setTitle("LKGO 温馨提示")
				.setMessage("下载完成，重启LKGO软件生效！")
				.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
								am.restartPackage(MainPage.this
										.getPackageName());
								int pid = android.os.Process.myPid();
								android.os.Process.killProcess(pid);
								System.exit(0);
							}
						}).create().show();
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册更新Receiver
		mp3ProgressReceiver = new MyProgressBroadCastReceiver();
		IntentFilter filter = new IntentFilter("cn.com.karl.progress");
		this.registerReceiver(mp3ProgressReceiver, filter);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Listed resolutions go fullscreen without a title bar, except 960x640 and 320x240, which
		// only lose the title bar. Any other width below 800 gets an unsupported-resolution dialog
		// whose button ends the process. Wider unlisted sizes also go fullscreen.
		if (dm.widthPixels == 800 && dm.heightPixels == 480) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 1024 && dm.heightPixels == 600) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 480 && dm.heightPixels == 320) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 960 && dm.heightPixels == 640) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if (dm.widthPixels == 320 && dm.heightPixels == 240) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else if (dm.widthPixels == 1280 && dm.heightPixels == 800) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels < 800) {
			new AlertDialog.Builder(this).setTitle("LKGO 温馨提醒：")
					.setMessage("LKGO软件暂时不支持此分辨率！").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int arg1) {
									exit();
								}

							}).show();
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(R.layout.main);
		Log.v("fenbianlv", dm.widthPixels + "" + dm.heightPixels);

		settings = this.getSharedPreferences("lkgo", MODE_PRIVATE);
		editor = settings.edit();
		// The greeting is scheduled 100 ms later on a Timer thread; WelcomeSoundRoutine also
		// assigns myService.
		if (welcomeSound == 1) {
			welcomeSound = 0;
			WelcomeSoundRoutine mar = new WelcomeSoundRoutine();
			new Timer(false).schedule(mar, 100);
		}

		// Must come before the block below, which reads date, week and the music views that init()
		// binds.
		init();
		// showMp3 is static, so a panel left open by a previous instance is shown again here.
		if (showMp3 == 1) {
			date.setVisibility(View.GONE);
			curMp3Time.setVisibility(View.VISIBLE);
			mp3SeekBar.setVisibility(View.VISIBLE);
			durMp3Time.setVisibility(View.VISIBLE);
			week.setVisibility(View.GONE);
			mp3VolDecr.setVisibility(View.VISIBLE);
			mp3Volume.setVisibility(View.VISIBLE);
			mp3VolPlus.setVisibility(View.VISIBLE);
			mp3PlayMode.setVisibility(View.VISIBLE);
		}

		// 首次进入时创建预警悬浮窗并先隐藏
		LOGO = 1;
		// Built once per process and then hidden; myLocationChanger makes it visible while a
		// camera or speed segment is reported. Both the view and its window manager come from the
		// application context rather than this activity.
		if (CREATE == 1) {
			CREATE = 0;
			if (null == yuJingWM) {
				yuJinglayout = new YuJinglayout(getApplicationContext());
				yuJingWM = (WindowManager) getApplicationContext()
						.getSystemService(WINDOW_SERVICE);
				yuJingWMparams = yuJinglayout.getyuJingWMParams();
				// TYPE_PHONE keeps the overlay above other apps; FLAG_NOT_FOCUSABLE together with
				// FLAG_NOT_TOUCH_MODAL lets key presses and touches outside the overlay reach
				// whatever is beneath it.
				yuJingWMparams.type = WindowManager.LayoutParams.TYPE_PHONE;
				yuJingWMparams.format = PixelFormat.RGBA_8888;
				yuJingWMparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				yuJingWMparams.gravity = Gravity.LEFT | Gravity.TOP;
				// 以屏幕左上角为原点，设置x、y初始值
				yuJingWMparams.x = 0;
				yuJingWMparams.y = 0;
				// 设置悬浮窗口长宽数据
				yuJingWMparams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				yuJingWMparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// 显示悬浮窗
				yuJingWM.addView(yuJinglayout, yuJingWMparams);
			}

			YuJinglayout.myYuJingView.setVisibility(View.GONE);
		}
		// 启动每秒刷新时间的线程
		timeThread = new Thread(currentTimeRunnable);
		timeThread.start();
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// 4659 is the only code the clock thread sends; any other code is passed to the
				// base handler and ignored.
				case 4659: // 显示当前时间
					showCurTime();
					break;
				}
			}
		};
		// GPS定位
		initGPS();
		// openLeiDaService is set to 1 by the static block and cleared here, so the Bluetooth
		// check runs once per process. isOpenLeidaService records the start so selectBack stops
		// the service.
		if (openLeiDaService == 1) {
			openLeiDaService = 0;
			isLeiDaOpen();
			// 启动雷达连接
			if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
				leidaService = new Intent(this, LeiDaService.class);
				startService(leidaService);
				isOpenLeidaService = 1;
			}
		}
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// 保持屏幕常明
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ON_AFTER_RELEASE, "ATAAW"); // 保持屏幕变亮
		// 获取用户设置
		jinYinSuDuCursor = settings.getInt("jinYinSuDuCursor", 0);
		suDuBuChangCursor = settings.getInt("suDuBuChangCursor", 26);
		liuDongMoShiCursor = settings.getInt("liuDongMoShiCursor", 2);
		anQuanMoShiCursor = settings.getInt("anQuanMoShiCursor", 1);
		cameraModeCursor = settings.getInt("cameraModeCursor", 0);
		workCloseCursor = settings.getInt("workCloseCursor", 0);
		guoLvMoShiCursor = settings.getInt("guoLvMoShiCursor", 0);
		quanPingMoShiCursor = settings.getInt("quanPingMoShiCursor", 1);
		leiDaCloseCursor = settings.getInt("leiDaCloseCursor", 0);
		daoHangDiTuCursor = settings.getInt("daoHangDiTuCursor", 1);
		xunHangChaoSuCursor = settings.getInt("xunHangChaoSuCursor", 8);
		// Parsed once here; changing xunHangChaoSuCursor elsewhere has no effect on xunHangChaoSu
		// until the next onCreate.
		xunHangChaoSu = Integer
				.parseInt(SystemMain.xunHangChaoSuList[xunHangChaoSuCursor]);
		bluetoothAddress = settings.getString("bluetoothAddress", null);

		// 如果是null,就提示使用者自己连接
		if ((bluetoothAddress == null || bluetoothAddress.length() == 0)
				&& leiDaTiSi == 0) {

			leiDaTiSi = 1;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("LKGO 温馨提醒：");
			builder.setMessage("未选择要连接的雷达设备，请在系统设置中的雷达设置里面进行设置!");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {

						}
					});
			ldDialog = builder.create();
			ldDialog.show();
			startHideLeiDaDialog();
		}
		/***************** 定位部分开始 ********************/
		// 位置更改监听
		locationListener = new LocationListener() {
			@Override
			public void onProviderDisabled(String provider) {
				mValid = 0;
				isGuDingCeSu = false;
			}

			@Override
			public void onProviderEnabled(String provider) {
				mValid = 0;
				isGuDingCeSu = false;
			}

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
				isGuDingCeSu = false;
			}

			public void onLocationChanged(Location location) {
				// Location speed is in metres per second; multiplying by 3.6 and truncating gives
				// whole km/h, e.g. 25 m/s becomes 90 and 0.8 m/s becomes 2.
				int mSpeed = (int) (location.getSpeed() * 3.6);
				double mLongitude = location.getLongitude();
				double mLatitude = location.getLatitude();
				double mBearing = location.getBearing();
				long mTime = location.getTime();
				Log.v("mTime", mTime + "");
				double mAltitude = location.getAltitude();
				myLocationChanger(MainPage.this, weixingshuliang, mSpeed,
						mLongitude, mLatitude, mBearing, mAltitude, mTime);
			}
		};
		// 卫星数量监听
		statusListener = new GpsStatus.Listener() {
			public void onGpsStatusChanged(int arg0) {

				gpsStatus = locationManager.getGpsStatus(null);
				switch (arg0) {
				// When the engine stops, the search animation starts again and the fix flag
				// clears.
				case GpsStatus.GPS_EVENT_STOPPED:
					// 定位结束

					dingWeiHandler.post(myDingWei);
					isDingWei = false;
					break;
				// Counts only satellites used in the fix, not all visible ones, and stores the
				// count for the next location callback.
				case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
					// 卫星状态改变
					Iterable<GpsSatellite> allSatellites = gpsStatus
							.getSatellites();
					Iterator<GpsSatellite> iterator = allSatellites.iterator();
					int count = 0;

					while (iterator.hasNext()) {
						GpsSatellite gpsS = iterator.next();
						if (gpsS.usedInFix()) {
							count++;
						}
					}
					weixingshuliang = count;
					// Before GPS_EVENT_FIRST_FIX the count is stored but nothing is redrawn.
					if (isFirstDingWei) { // 如果第一次不成功从这里进来

						// Three or more satellites used in the fix means a valid fix. Counts up to
						// 9 show only the units image; 12 shows WeiXingCountIMG[1] then
						// WeiXingCountIMG[2]. The animation chain is removed only if this branch
						// posted it.
						if (count >= 3) {

							isDingWei = true;
							WeiXingCount_S.setText("");
							if (count <= 9) {
								WeiXingCount_S.setVisibility(View.GONE);
								WeiXingCount_G.setVisibility(View.VISIBLE);
								WeiXingCount_G
										.setBackgroundResource(WeiXingCountIMG[count]);
							} else if (count > 9) {
								WeiXingCount_S.setVisibility(View.VISIBLE);
								WeiXingCount_S
										.setBackgroundResource(WeiXingCountIMG[count / 10]);
								WeiXingCount_G.setVisibility(View.VISIBLE);
								WeiXingCount_G
										.setBackgroundResource(WeiXingCountIMG[count % 10]);
							}

							GPSDingWei.setImageResource(R.drawable.gps_3);
							if (dingweizhuangtai == 1) {
								dingweizhuangtai = 0;
								dingWeiHandler.removeCallbacks(myDingWei);
							}
							jingDuNumber.setVisibility(View.VISIBLE);
							weiDuNumber.setVisibility(View.VISIBLE);
							haiBaNumber.setVisibility(View.VISIBLE);
						} else {
							// Below 3 satellites the animation is posted once (guarded by
							// dingweizhuangtai) and the coordinates are blanked; at 1 or 0
							// satellites the fixed-camera flag is also cleared.
							isDingWei = false;
							if (dingweizhuangtai == 0) {
								dingweizhuangtai = 1;
								dingWeiHandler.post(myDingWei);
							}
							jingDuNumber.setText("经度：" + "--");
							weiDuNumber.setText("纬度：" + "--");
							haiBaNumber.setText("海拔：" + "--");
							if (count <= 1) {
								isGuDingCeSu = false;
							}

						}
					}
					break;
				case GpsStatus.GPS_EVENT_STARTED:
					// 定位启动
					dingWeiHandler.post(myDingWei);
					isDingWei = false;

					break;
				// Stops the animation; prompt 212 plays only if the last status event counted at
				// least 3 satellites. myService is already set here because the LOCATION block
				// below creates it before any listener is registered.
				case GpsStatus.GPS_EVENT_FIRST_FIX:

					// 第一次定位
					dingWeiHandler.removeCallbacks(myDingWei);
					if (weixingshuliang >= 3) {
						myService.putExtra("lkgo", "212");
						startService(myService);
						isDingWei = true;
					}
					isFirstDingWei = true;
					break;
				}

			}
		};
		/*****************
		 * 定位部分结束
		 ********************/
		if (LOCATION == 1) {
			myService = new Intent(this, SoundService.class);
			myLocalPlayService = new Intent(this, LocalPlayService.class);

			LOCATION = 0;
			// 获取GPS信号，与轨迹
			File myTrack = new File(track);
			// 获取定位信号，与摄像头信息
			final File myFile = new File(path);
			// 如果test_gps.dat文件存在，提示使用者
			if (myTrack.exists()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("LKGO 温馨提醒：");
				builder.setMessage("检测到test_gps.dat轨迹文件，是否进行模拟?");
				builder.setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int arg1) {
								myNMEAService = new Intent(MainPage.this,
										NMEAService.class);
								startService(myNMEAService);
								isTrack = 1;
							}
						});
				builder.setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Live GPS: updates at most every 1000 ms with no minimum
								// distance, plus satellite status, and only if the data file
								// exists.
								dingWeiHandler.post(myDingWei);
								if (myFile.exists()) {
									locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
									locationManager.requestLocationUpdates(
											LocationManager.GPS_PROVIDER, 1000,
											0, locationListener);
									locationManager
											.addGpsStatusListener(statusListener);
								}
							}
						});
				bluetoothDialog = builder.create();
				bluetoothDialog.show();
			} else {
				dingWeiHandler.post(myDingWei);
				if (myFile.exists()) {
					locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
					locationManager.requestLocationUpdates(
							LocationManager.GPS_PROVIDER, 1000, 0,
							locationListener);
					locationManager.addGpsStatusListener(statusListener);
				}
			}
			// 如果有lkgo文件
			if (myFile.exists()) {
				sc.cameraInit(path);
				String curVersion = sc.cameraGetVersion();
				if (curVersion != null && curVersion.length() > 0) {
					// Looper.prepare gives this thread a message queue before DownFile is built on
					// it; Looper.loop then blocks and keeps the thread alive to process that
					// queue.
					new Thread() {
						@Override
						public void run() {
							Looper.prepare(); // 完成Looper的初始化
							DownFile af = new DownFile(MainPage.this,
									"camera.tmp", DOWNLOADPATH, mDataHandler);
							// 提示下载，并下载
							af.isUpdateData(curVersion);
							Looper.loop(); // 开始循环
						}
					}.start();
				} else {
					new AlertDialog.Builder(this)
							.setTitle("LKGO 温馨提醒：")
							.setMessage(
									"未找到LKGO数据，是否下载最新LKGO数据？(因下载所产生的GPRS流量服务费由运营商收取，路科提供的数据升级免费！)")
							.setPositiveButton("下载",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int arg1) {

											if (Tool.isCon(MainPage.this,
													DownFile.AndroidDataVersionPATH)) {
												DownFile af = new DownFile(
														MainPage.this,
														"camera.tmp",
														DOWNLOADPATH,
														mDataHandler);
												af.downloadData();
											} else {
												Tool.forwardNetSetDialog(MainPage.this);
											}

										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											exit();
										}
									}).show();
				}
			} else {
				new AlertDialog.Builder(this)
						.setTitle("LKGO 温馨提醒：")
						.setMessage(
								"未找到LKGO数据，是否下载最新LKGO数据？(因下载所产生的GPRS流量服务费由运营商收取，路科提供的数据升级免费！)")
						.setPositiveButton("下载",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int arg1) {

										if (Tool.isCon(MainPage.this,
												DownFile.AndroidDataVersionPATH)) {
											DownFile af = new DownFile(
													MainPage.this,
													"camera.tmp",
													DOWNLOADPATH, mDataHandler);
											af.downloadData();
										} else {
											Tool.forwardNetSetDialog(MainPage.this);
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										exit();
									}
								}).show();
			}
		}

		// Both existing values of anQuanMoShiCursor pass the range 0–255 to sc; other values leave
		// the range as it was.
		if (anQuanMoShiCursor == 1) {// 高速模式
			sc.cameraSetSearchRange(0, 255);
		} else if (anQuanMoShiCursor == 0) {// 城市模式
			sc.cameraSetSearchRange(0, 255);
		}
		// liuDongMoShiCursor values 0–3 pass straight through to sc.radarSetMode; any other value
		// sets no mode.
		if (liuDongMoShiCursor == 0) {// 流动-关
			sc.radarSetMode(0);
		} else if (liuDongMoShiCursor == 1) {// 流动-自免疫
			sc.radarSetMode(1);
		} else if (liuDongMoShiCursor == 2) {// 流动-低灵敏
			sc.radarSetMode(2);
		} else if (liuDongMoShiCursor == 3) {// 流动-高灵敏
			sc.radarSetMode(3);
		}
		// 初始化版本号 标签
		if (null != sc.cameraGetVersion()) {
			banBenHao.setText("版本:" + VERSION + "-" + sc.cameraGetVersion());
			Log.v("cameraGetVersion", sc.cameraGetVersion() + "");
		} else if (null == sc.cameraGetVersion()) {// 如果不存在REC和LKGO
			banBenHao.setText("版本:" + "--");

		}
		isLKGOInfoShow = false;
	}

	/**
	 * Dismisses ldDialog when HIDELKGOINFO fires and removes any further pending HIDELKGOINFO
	 * messages.
	 */
	Handler leiDaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDELKGOINFO:
				cancelLeiDaDailog();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
		if (speedLOGO == 0) {
			SpeedLayout.mySpeedView.setVisibility(View.GONE);
		}
		nm.cancel(notification_id);

		IntentFilter filter = new IntentFilter("unistrong");
		receiver = new MyReciver();
		registerReceiver(receiver, filter);
	}

	/**
	 * Same process shutdown as selectBack without saving the trip or stopping services; used when
	 * the resolution is unsupported or a data download is refused.
	 */
	private void exit() {

		// 关闭系统
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		am.restartPackage(this.getPackageName());
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		System.exit(0);
	}

	/**
	 * Chooses the dial image in 5 km/h steps centred on multiples of 5: 2 gives speed0, 47 gives
	 * speed45, 48 gives speed50. From 178 the steps widen to 10 (185–194 gives speed190) and 215
	 * or more gives speed220. Static so init() can draw the last speed before any fix.
	 */
	public static void showSuDuBiao(int dangqianSpeed) {

		if (dangqianSpeed < 3) {
			speedBiao.setImageResource(R.drawable.speed0);
		} else if (dangqianSpeed >= 3 && dangqianSpeed < 8) {
			speedBiao.setImageResource(R.drawable.speed5);
		} else if (dangqianSpeed >= 8 && dangqianSpeed < 13) {

			speedBiao.setImageResource(R.drawable.speed10);
		} else if (dangqianSpeed >= 13 && dangqianSpeed < 18) {

			speedBiao.setImageResource(R.drawable.speed15);
		} else if (dangqianSpeed >= 18 && dangqianSpeed < 23) {

			speedBiao.setImageResource(R.drawable.speed20);
		} else if (dangqianSpeed >= 23 && dangqianSpeed < 28) {

			speedBiao.setImageResource(R.drawable.speed25);
		} else if (dangqianSpeed >= 28 && dangqianSpeed < 33) {

			speedBiao.setImageResource(R.drawable.speed30);
		} else if (dangqianSpeed >= 33 && dangqianSpeed < 38) {

			speedBiao.setImageResource(R.drawable.speed35);
		} else if (dangqianSpeed >= 38 && dangqianSpeed < 43) {

			speedBiao.setImageResource(R.drawable.speed40);
		} else if (dangqianSpeed >= 43 && dangqianSpeed < 48) {

			speedBiao.setImageResource(R.drawable.speed45);
		} else if (dangqianSpeed >= 48 && dangqianSpeed < 53) {

			speedBiao.setImageResource(R.drawable.speed50);
		} else if (dangqianSpeed >= 53 && dangqianSpeed < 58) {

			speedBiao.setImageResource(R.drawable.speed55);
		} else if (dangqianSpeed >= 58 && dangqianSpeed < 63) {

			speedBiao.setImageResource(R.drawable.speed60);
		} else if (dangqianSpeed >= 63 && dangqianSpeed < 68) {

			speedBiao.setImageResource(R.drawable.speed65);
		} else if (dangqianSpeed >= 68 && dangqianSpeed < 73) {

			speedBiao.setImageResource(R.drawable.speed70);
		} else if (dangqianSpeed >= 73 && dangqianSpeed < 78) {

			speedBiao.setImageResource(R.drawable.speed75);
		} else if (dangqianSpeed >= 78 && dangqianSpeed < 83) {

			speedBiao.setImageResource(R.drawable.speed80);
		} else if (dangqianSpeed >= 83 && dangqianSpeed < 88) {

			speedBiao.setImageResource(R.drawable.speed85);
		} else if (dangqianSpeed >= 88 && dangqianSpeed < 93) {

			speedBiao.setImageResource(R.drawable.speed90);
		} else if (dangqianSpeed >= 93 && dangqianSpeed < 98) {

			speedBiao.setImageResource(R.drawable.speed95);
		} else if (dangqianSpeed >= 98 && dangqianSpeed < 103) {

			speedBiao.setImageResource(R.drawable.speed100);
		} else if (dangqianSpeed >= 103 && dangqianSpeed < 108) {

			speedBiao.setImageResource(R.drawable.speed105);
		} else if (dangqianSpeed >= 108 && dangqianSpeed < 113) {

			speedBiao.setImageResource(R.drawable.speed110);
		} else if (dangqianSpeed >= 113 && dangqianSpeed < 118) {

			speedBiao.setImageResource(R.drawable.speed115);
		} else if (dangqianSpeed >= 118 && dangqianSpeed < 123) {

			speedBiao.setImageResource(R.drawable.speed120);
		} else if (dangqianSpeed >= 123 && dangqianSpeed < 128) {

			speedBiao.setImageResource(R.drawable.speed125);
		} else if (dangqianSpeed >= 128 && dangqianSpeed < 133) {

			speedBiao.setImageResource(R.drawable.speed130);
		} else if (dangqianSpeed >= 133 && dangqianSpeed < 138) {

			speedBiao.setImageResource(R.drawable.speed135);
		} else if (dangqianSpeed >= 138 && dangqianSpeed < 143) {

			speedBiao.setImageResource(R.drawable.speed140);
		} else if (dangqianSpeed >= 143 && dangqianSpeed < 148) {

			speedBiao.setImageResource(R.drawable.speed145);
		} else if (dangqianSpeed >= 148 && dangqianSpeed < 153) {

			speedBiao.setImageResource(R.drawable.speed150);
		} else if (dangqianSpeed >= 153 && dangqianSpeed < 158) {

			speedBiao.setImageResource(R.drawable.speed155);
		} else if (dangqianSpeed >= 158 && dangqianSpeed < 163) {

			speedBiao.setImageResource(R.drawable.speed160);
		} else if (dangqianSpeed >= 163 && dangqianSpeed < 168) {

			speedBiao.setImageResource(R.drawable.speed165);
		} else if (dangqianSpeed >= 168 && dangqianSpeed < 173) {

			speedBiao.setImageResource(R.drawable.speed170);
		} else if (dangqianSpeed >= 173 && dangqianSpeed < 178) {

			speedBiao.setImageResource(R.drawable.speed175);
		} else if (dangqianSpeed >= 178 && dangqianSpeed < 185) {

			speedBiao.setImageResource(R.drawable.speed180);
		} else if (dangqianSpeed >= 185 && dangqianSpeed < 195) {

			speedBiao.setImageResource(R.drawable.speed190);
		} else if (dangqianSpeed >= 195 && dangqianSpeed < 205) {

			speedBiao.setImageResource(R.drawable.speed200);
		} else if (dangqianSpeed >= 205 && dangqianSpeed < 215) {

			speedBiao.setImageResource(R.drawable.speed210);
		} else if (dangqianSpeed >= 215) {

			speedBiao.setImageResource(R.drawable.speed220);
		}
	}

	/**
	 * Called for every fix from locationListener on the main looper, since the listener was
	 * registered from the main thread. With fewer than 3 satellites it only resets digits and
	 * arrow. Otherwise it updates speed, trip stats and display, then feeds sc and reacts to its
	 * result; flags, counters and the voice queue carry state from one fix to the next.
	 */
	public void myLocationChanger(Context myContext, int cWeiXingCount,
			int cSpeed, double cLongitude, double cLatitude, double cBearing,
			double cAltitude, long cTime) {
		// 信号有效
		if (cWeiXingCount >= 3) {
			dangqianSpeed = cSpeed;
			// Example: raw speed 80 with a selected entry of "105" gives 80 * 105 / 100 = 84;
			// integer division truncates.
			dangqianSpeed_BuChang = dangqianSpeed
					* Integer
							.parseInt(SystemMain.suDuBuChangList[suDuBuChangCursor])
					/ 100;
			Log.v("xunHangChaoSuCursor", xunHangChaoSuCursor + "");
			// The first fix above the cruise threshold plays 151 and sets isXHChaoSu; each later
			// fix above it raises XHChaoSuTime by one, and the fix that finds 40 plays again and
			// resets, so the prompt repeats about every 41 fixes.
			if (dangqianSpeed_BuChang > xunHangChaoSu) {
				if (!isXHChaoSu) {// 没有超速
					isXHChaoSu = true;
					myService.putExtra("lkgo", "151");
					myContext.startService(myService);
				} else if (isXHChaoSu) {// 已经超速
					if (XHChaoSuTime >= 40) {
						XHChaoSuTime = 0;
						isXHChaoSu = true;
						myService.putExtra("lkgo", "151");
						myContext.startService(myService);
					} else {
						XHChaoSuTime++;
					}
				}
			}
			if (dangqianSpeed_BuChang > 0) {
				isShowMaxSpeed = true;
			}
			// 获取到卫星信号
			if (isShowMaxSpeed) {
				// 最高时速
				if (dangqianSpeed_BuChang >= MaxSpeed
						&& dangqianSpeed_BuChang < 220) {
					MaxSpeed = dangqianSpeed_BuChang;

					if (MaxSpeed < 10) {
						maxSpeed.setText("最高车速：" + " 00" + MaxSpeed + "km/h");
					} else if (MaxSpeed >= 10 && MaxSpeed < 100) {
						maxSpeed.setText("最高车速：" + " 0" + MaxSpeed + "km/h");
					} else if (MaxSpeed >= 100 && MaxSpeed <= 220) {
						maxSpeed.setText("最高车速：" + " " + MaxSpeed + "km/h");
					}
				}

				// 距离排列
				j2 = (long) (cLongitude * 100000);
				w2 = (long) (cLatitude * 100000);
				// 移动速度不小于3km/h
				if (dangqianSpeed_BuChang >= 3) {
					countSec++;
					if (j1 == 0 && w1 == 0) {
						countLuCheng += 0;
					} else if (sc.getGPS_CalcDistance(j1, w1, j2, w2) <= 122.2) {
						countLuCheng += sc.getGPS_CalcDistance(j1, w1, j2, w2);
					}
					liCheng = (int) (countLuCheng / 1000);

					if (liCheng < 10) {
						liChengCount.setText("本次里程：" + "000" + liCheng + "km");
					} else if (liCheng >= 10 && liCheng < 100) {
						liChengCount.setText("本次里程：" + "00" + liCheng + "km");
					} else if (liCheng >= 100 && liCheng < 1000) {
						liChengCount.setText("本次里程：" + "0" + liCheng + "km");
					} else if (liCheng >= 1000) {
						liChengCount.setText("本次里程：" + liCheng + "km");
					}

					// 计算车速不能大于最高车速
					int pjspeed = (int) ((countLuCheng / countSec) * 3.6);
					if (pjspeed < 220) {
						if (pjspeed <= MaxSpeed) {
							pingjunSpeed = pjspeed;
							if (pingjunSpeed < 10) {
								pingJunSpeed.setText("平均车速：" + "00" + pingjunSpeed
										+ "km/h");
							} else if (pingjunSpeed >= 10 && pingjunSpeed < 100) {
								pingJunSpeed.setText("平均车速：" + "0" + pingjunSpeed
										+ "km/h");
							} else if (pingjunSpeed >= 100) {
								pingJunSpeed.setText("平均车速：" + pingjunSpeed
										+ "km/h");
							}
						} else {
							pingjunSpeed = MaxSpeed;
						}
					}

				}
				// The previous point moves on every fix once isShowMaxSpeed is set, including slow
				// ones, so the next step measures from the latest position.
				j1 = (long) (cLongitude * 100000);
				w1 = (long) (cLatitude * 100000);
			}

			// Hour chime: the "kk" pattern yields 1–24, so midnight is 24 and plays 181, while
			// hours 1–23 play 182–204. It fires only when a fix arrives within the exact second
			// hh:00:00, so a late or missing fix in that second skips the hour.
			SimpleDateFormat sdf1 = new SimpleDateFormat("kk");
			SimpleDateFormat sdf2 = new SimpleDateFormat("mm");
			SimpleDateFormat sdf3 = new SimpleDateFormat("ss");
			int hour = Integer.parseInt(sdf1.format(new Date().getTime()));
			int minu = Integer.parseInt(sdf2.format(new Date().getTime()));
			int sec = Integer.parseInt(sdf3.format(new Date().getTime()));
			if (hour == 1 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "182");
				myContext.startService(myService);
			} else if (hour == 2 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "183");
				myContext.startService(myService);
			} else if (hour == 3 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "184");
				myContext.startService(myService);
			} else if (hour == 4 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "185");
				myContext.startService(myService);
			} else if (hour == 5 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "186");
				myContext.startService(myService);
			} else if (hour == 6 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "187");
				myContext.startService(myService);
			} else if (hour == 7 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "188");
				myContext.startService(myService);
			} else if (hour == 8 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "189");
				myContext.startService(myService);
			} else if (hour == 9 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "190");
				myContext.startService(myService);
			} else if (hour == 10 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "191");
				myContext.startService(myService);
			} else if (hour == 11 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "192");
				myContext.startService(myService);
			} else if (hour == 12 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "193");
				myContext.startService(myService);
			} else if (hour == 13 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "194");
				myContext.startService(myService);
			} else if (hour == 14 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "195");
				myContext.startService(myService);
			} else if (hour == 15 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "196");
				myContext.startService(myService);
			} else if (hour == 16 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "197");
				myContext.startService(myService);
			} else if (hour == 17 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "198");
				myContext.startService(myService);
			} else if (hour == 18 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "199");
				myContext.startService(myService);
			} else if (hour == 19 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "200");
				myContext.startService(myService);
			} else if (hour == 20 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "201");
				myContext.startService(myService);
			} else if (hour == 21 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "202");
				myContext.startService(myService);
			} else if (hour == 22 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "203");
				myContext.startService(myService);
			} else if (hour == 23 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "204");
				myContext.startService(myService);
			} else if (hour == 24 && minu == 0 && sec == 0) {
				myService.putExtra("lkgo", "181");
				myContext.startService(myService);
			}

			// mValid 1 tells sc the fix is valid; the location listener's provider callbacks set
			// it back to 0.
			mValid = 1;
			dangqianSpeed_BuChang = dangqianSpeed
					* Integer
							.parseInt(SystemMain.suDuBuChangList[suDuBuChangCursor])
					/ 100;
			Log.v("buchang", SystemMain.suDuBuChangList[suDuBuChangCursor]);
			Log.v("dangqianSpeed_BuChang", dangqianSpeed_BuChang + "");
			Log.v("dangqianSpeed", dangqianSpeed + "");
			// Splits the scaled speed into digits: 123 gives 1, 2, 3; 105 gives 1, 0, 5 with the
			// tens shown as 0; 45 hides the hundreds; 7 hides tens and hundreds. Above 220 the
			// previous digits stay. The speed overlay is mirrored once it exists and
			// daoHangDiTuCursor is 1.
			if (dangqianSpeed_BuChang <= 220) {
				int speed_b = dangqianSpeed_BuChang / 100;
				int speed_s = (dangqianSpeed_BuChang - (speed_b * 100)) / 10;
				int speed_g = dangqianSpeed_BuChang % 10;

				if (speed_g == 0) {
					curSpeed_G.setImageResource(R.drawable.curspeed0);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_G
								.setImageResource(R.drawable.curspeed0);
					}
				} else if (speed_g == 1) {
					curSpeed_G.setImageResource(R.drawable.curspeed1);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_G
								.setImageResource(R.drawable.curspeed1);
					}
				} else if (speed_g == 2) {
					curSpeed_G.setImageResource(R.drawable.curspeed2);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_G
								.setImageResource(R.drawable.curspeed2);
					}
				} else if (speed_g == 3) {
					curSpeed_G.setImageResource(R.drawable.curspeed3);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_G
								.setImageResource(R.drawable.curspeed3);
					}
				} else if (speed_g == 4) {
					curSpeed_G.setImageResource(R.drawable.curspeed4);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_G
								.setImageResource(R.drawable.curspeed4);
					}
				} else if (speed_g == 5) {
					curSpeed_G.setImageResource(R.drawable.curspeed5);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_G
								.setImageResource(R.drawable.curspeed5);
					}
				} else if (speed_g == 6) {
					curSpeed_G.setImageResource(R.drawable.curspeed6);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_G
								.setImageResource(R.drawable.curspeed6);
					}
				} else if (speed_g == 7) {
					curSpeed_G.setImageResource(R.drawable.curspeed7);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_G
								.setImageResource(R.drawable.curspeed7);
					}
				} else if (speed_g == 8) {
					curSpeed_G.setImageResource(R.drawable.curspeed8);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_G
								.setImageResource(R.drawable.curspeed8);
					}
				} else if (speed_g == 9) {
					curSpeed_G.setImageResource(R.drawable.curspeed9);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_G
								.setImageResource(R.drawable.curspeed9);
					}
				}

				if (speed_s == 0 && speed_b == 0) {
					curSpeed_S.setVisibility(View.GONE);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.GONE);
					}
				} else if (speed_s == 0 && speed_b != 0) {
					curSpeed_S.setVisibility(View.VISIBLE);
					curSpeed_S.setImageResource(R.drawable.curspeed0);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.VISIBLE);
						SpeedLayout.speed_S
								.setImageResource(R.drawable.curspeed0);
					}
				} else if (speed_s == 1) {
					curSpeed_S.setVisibility(View.VISIBLE);
					curSpeed_S.setImageResource(R.drawable.curspeed1);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.VISIBLE);
						SpeedLayout.speed_S
								.setImageResource(R.drawable.curspeed1);
					}
				} else if (speed_s == 2) {
					curSpeed_S.setVisibility(View.VISIBLE);
					curSpeed_S.setImageResource(R.drawable.curspeed2);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.VISIBLE);
						SpeedLayout.speed_S
								.setImageResource(R.drawable.curspeed2);
					}
				} else if (speed_s == 3) {
					curSpeed_S.setVisibility(View.VISIBLE);
					curSpeed_S.setImageResource(R.drawable.curspeed3);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.VISIBLE);
						SpeedLayout.speed_S
								.setImageResource(R.drawable.curspeed3);
					}
				} else if (speed_s == 4) {
					curSpeed_S.setVisibility(View.VISIBLE);
					curSpeed_S.setImageResource(R.drawable.curspeed4);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.VISIBLE);
						SpeedLayout.speed_S
								.setImageResource(R.drawable.curspeed4);
					}
				} else if (speed_s == 5) {
					curSpeed_S.setVisibility(View.VISIBLE);
					curSpeed_S.setImageResource(R.drawable.curspeed5);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.VISIBLE);
						SpeedLayout.speed_S
								.setImageResource(R.drawable.curspeed5);
					}
				} else if (speed_s == 6) {
					curSpeed_S.setVisibility(View.VISIBLE);
					curSpeed_S.setImageResource(R.drawable.curspeed6);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.VISIBLE);
						SpeedLayout.speed_S
								.setImageResource(R.drawable.curspeed6);
					}
				} else if (speed_s == 7) {
					curSpeed_S.setVisibility(View.VISIBLE);
					curSpeed_S.setImageResource(R.drawable.curspeed7);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.VISIBLE);
						SpeedLayout.speed_S
								.setImageResource(R.drawable.curspeed7);
					}
				} else if (speed_s == 8) {
					curSpeed_S.setVisibility(View.VISIBLE);
					curSpeed_S.setImageResource(R.drawable.curspeed8);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.VISIBLE);
						SpeedLayout.speed_S
								.setImageResource(R.drawable.curspeed8);
					}
				} else if (speed_s == 9) {
					curSpeed_S.setVisibility(View.VISIBLE);
					curSpeed_S.setImageResource(R.drawable.curspeed9);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_S.setVisibility(View.VISIBLE);
						SpeedLayout.speed_S
								.setImageResource(R.drawable.curspeed9);
					}
				}

				if (speed_b == 0) {
					curSpeed_B.setVisibility(View.GONE);
					curSpeed_B.setImageResource(R.drawable.curspeed0);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_B.setVisibility(View.GONE);
						SpeedLayout.speed_B
								.setImageResource(R.drawable.curspeed0);
					}
				} else if (speed_b == 1) {
					curSpeed_B.setVisibility(View.VISIBLE);
					curSpeed_B.setImageResource(R.drawable.curspeed1);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_B.setVisibility(View.VISIBLE);
						SpeedLayout.speed_B
								.setImageResource(R.drawable.curspeed1);
					}
				} else if (speed_b == 2) {
					curSpeed_B.setVisibility(View.VISIBLE);
					curSpeed_B.setImageResource(R.drawable.curspeed2);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_B.setVisibility(View.VISIBLE);
						SpeedLayout.speed_B
								.setImageResource(R.drawable.curspeed2);
					}
				} else if (speed_b == 3) {
					curSpeed_B.setVisibility(View.VISIBLE);
					curSpeed_B.setImageResource(R.drawable.curspeed3);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_B.setVisibility(View.VISIBLE);
						SpeedLayout.speed_B
								.setImageResource(R.drawable.curspeed3);
					}
				} else if (speed_b == 4) {
					curSpeed_B.setVisibility(View.VISIBLE);
					curSpeed_B.setImageResource(R.drawable.curspeed4);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_B.setVisibility(View.VISIBLE);
						SpeedLayout.speed_B
								.setImageResource(R.drawable.curspeed4);
					}
				} else if (speed_b == 5) {
					curSpeed_B.setVisibility(View.VISIBLE);
					curSpeed_B.setImageResource(R.drawable.curspeed5);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_B.setVisibility(View.VISIBLE);
						SpeedLayout.speed_B
								.setImageResource(R.drawable.curspeed5);
					}
				} else if (speed_b == 6) {
					curSpeed_B.setVisibility(View.VISIBLE);
					curSpeed_B.setImageResource(R.drawable.curspeed6);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_B.setVisibility(View.VISIBLE);
						SpeedLayout.speed_B
								.setImageResource(R.drawable.curspeed6);
					}
				} else if (speed_b == 7) {
					curSpeed_B.setVisibility(View.VISIBLE);
					curSpeed_B.setImageResource(R.drawable.curspeed7);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_B.setVisibility(View.VISIBLE);
						SpeedLayout.speed_B
								.setImageResource(R.drawable.curspeed7);
					}
				} else if (speed_b == 8) {
					curSpeed_B.setVisibility(View.VISIBLE);
					curSpeed_B.setImageResource(R.drawable.curspeed8);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_B.setVisibility(View.VISIBLE);
						SpeedLayout.speed_B
								.setImageResource(R.drawable.curspeed8);
					}
				} else if (speed_b == 9) {
					curSpeed_B.setVisibility(View.VISIBLE);
					curSpeed_B.setImageResource(R.drawable.curspeed9);
					if (speedLOGO == 0 && daoHangDiTuCursor == 1) {
						SpeedLayout.speed_B.setVisibility(View.VISIBLE);
						SpeedLayout.speed_B
								.setImageResource(R.drawable.curspeed9);
					}
				}
			}
			// 速度表
			showSuDuBiao(dangqianSpeed_BuChang);
			// 方向显示
			if (cBearing < 8) {
				fangXiang.setImageResource(R.drawable.fangxiang_24);
			} else if (cBearing >= 8 && cBearing < 23) {
				fangXiang.setImageResource(R.drawable.fangxiang_23);
			} else if (cBearing >= 23 && cBearing < 38) {
				fangXiang.setImageResource(R.drawable.fangxiang_22);
			} else if (cBearing >= 38 && cBearing < 53) {
				fangXiang.setImageResource(R.drawable.fangxiang_21);
			} else if (cBearing >= 53 && cBearing < 68) {
				fangXiang.setImageResource(R.drawable.fangxiang_20);
			} else if (cBearing >= 68 && cBearing < 83) {
				fangXiang.setImageResource(R.drawable.fangxiang_19);
			} else if (cBearing >= 83 && cBearing < 98) {
				fangXiang.setImageResource(R.drawable.fangxiang_18);
			} else if (cBearing >= 98 && cBearing < 113) {
				fangXiang.setImageResource(R.drawable.fangxiang_17);
			} else if (cBearing >= 113 && cBearing < 128) {
				fangXiang.setImageResource(R.drawable.fangxiang_16);
			} else if (cBearing >= 128 && cBearing < 143) {
				fangXiang.setImageResource(R.drawable.fangxiang_15);
			} else if (cBearing >= 143 && cBearing < 158) {
				fangXiang.setImageResource(R.drawable.fangxiang_14);
			} else if (cBearing >= 158 && cBearing < 173) {
				fangXiang.setImageResource(R.drawable.fangxiang_13);
			} else if (cBearing >= 173 && cBearing < 188) {
				fangXiang.setImageResource(R.drawable.fangxiang_12);
			} else if (cBearing >= 188 && cBearing < 203) {
				fangXiang.setImageResource(R.drawable.fangxiang_11);
			} else if (cBearing >= 203 && cBearing < 218) {
				fangXiang.setImageResource(R.drawable.fangxiang_10);
			} else if (cBearing >= 218 && cBearing < 233) {
				fangXiang.setImageResource(R.drawable.fangxiang_9);
			} else if (cBearing >= 233 && cBearing < 248) {
				fangXiang.setImageResource(R.drawable.fangxiang_8);
			} else if (cBearing >= 248 && cBearing < 263) {
				fangXiang.setImageResource(R.drawable.fangxiang_7);
			} else if (cBearing >= 263 && cBearing < 278) {
				fangXiang.setImageResource(R.drawable.fangxiang_6);
			} else if (cBearing >= 278 && cBearing < 293) {
				fangXiang.setImageResource(R.drawable.fangxiang_5);
			} else if (cBearing >= 293 && cBearing < 308) {
				fangXiang.setImageResource(R.drawable.fangxiang_4);
			} else if (cBearing >= 308 && cBearing < 323) {
				fangXiang.setImageResource(R.drawable.fangxiang_3);
			} else if (cBearing >= 323 && cBearing < 338) {
				fangXiang.setImageResource(R.drawable.fangxiang_2);
			} else if (cBearing >= 338 && cBearing < 353) {
				fangXiang.setImageResource(R.drawable.fangxiang_1);
			} else if (cBearing >= 353 && cBearing <= 360) {
				fangXiang.setImageResource(R.drawable.fangxiang_0);
			}

			// 方向显示
			if ((cBearing >= 0 && cBearing < 22.5)
					|| (cBearing >= 337.5 && cBearing < 360)) {// 北
				fangXiangName.setText(north);
				fangXiangZhi.setText(((int) cBearing) + "°");
			} else if (cBearing >= 22.5 && cBearing < 67.5) {// 东北
				fangXiangName.setText(northeast);
				fangXiangZhi.setText(((int) cBearing) + "°");
			} else if (cBearing >= 67.5 && cBearing < 112.5) {// 东
				fangXiangName.setText(east);
				fangXiangZhi.setText(((int) cBearing) + "°");
			} else if (cBearing >= 112.5 && cBearing < 157.5) {// 东南
				fangXiangName.setText(southeast);
				fangXiangZhi.setText(((int) cBearing) + "°");
			} else if (cBearing >= 157.5 && cBearing < 202.5) {// 南
				fangXiangName.setText(south);
				fangXiangZhi.setText(((int) cBearing) + "°");
			} else if (cBearing >= 202.5 && cBearing < 247.5) {// 西南
				fangXiangName.setText(southwest);
				fangXiangZhi.setText(((int) cBearing) + "°");
			} else if (cBearing >= 247.5 && cBearing < 292.5) {// 西
				fangXiangName.setText(west);
				fangXiangZhi.setText(((int) cBearing) + "°");
			} else if (cBearing >= 292.5 && cBearing < 337.5) {// 西北
				fangXiangName.setText(northwest);
				fangXiangZhi.setText(((int) cBearing) + "°");
			}
			// Coordinates go through getNumber for degree-minute-second text; altitude is
			// truncated to whole metres.
			jingDuNumber.setText("经度：" + getNumber(cLongitude));
			weiDuNumber.setText("纬度：" + getNumber(cLatitude));
			haiBaNumber.setText("海拔：" + ((int) cAltitude) + "m");

			// GPS字段
			sc.setGPSINFO(mValid, dangqianSpeed_BuChang, (short) cBearing,
					(long) (cLongitude * 100000), (long) (cLatitude * 100000));
			sc.CameraSearch(cTime / 1000);
			// 获取返回字段
			int bFindCamera = sc.getbFindCamera();
			int bCameraSpeedLimite = sc.getbCameraSpeedLimite();
			int wDisToCamera = sc.getwDisToCamera();
			int wVoiceCode = sc.getwVoiceCode();
			if (liuDongMoShiCursor == 3) {
				if (wVoiceCode > 0 && wVoiceCode <= 77) {
					lastXianSu = bCameraSpeedLimite;
				}
			}

			// Code bookkeeping: 1–132 updates guDingVoiceCode and restarts guDingTime; 45–55
			// stores the segment limit; 131 marks the segment end; 81–132 sets isAnQuanDian; 1–80
			// sets quJianCeSuCode and clears isAnQuanDian. Example: code 50 with limit 80 sets
			// guDingVoiceCode 50, QuJianCeSuXianSu 80, quJianCeSuCode 50.
			if (wVoiceCode > 0 && wVoiceCode <= 132) {
				guDingVoiceCode = wVoiceCode;
				guDingTime = 0;
			}
			if (wVoiceCode >= 45 && wVoiceCode <= 55) {
				QuJianCeSuXianSu = bCameraSpeedLimite;

			}
			if (wVoiceCode == 131) {
				isQuJianCeSu = true;
			}
			// 如果超速计时
			if (wVoiceCode == 151) {
				if (isChaoSu) {
					ChaoSuTime++;
				}
			}
			// 安全点
			if (wVoiceCode >= 81 && wVoiceCode <= 132) {
				isAnQuanDian = true;
			} else {
				if (wVoiceCode > 0 && wVoiceCode < 81) {
					quJianCeSuCode = wVoiceCode;
					guDingTime = 0;
					isAnQuanDian = false;
				}
			}
			// Camera branch: for 600 fixes after the last code the icon comes from guDingVoiceCode
			// and the limit; after that the icon is hidden. While isLeiDa is true this branch
			// leaves the main icon and the distance text untouched.
			if (bFindCamera == 1) {
				isGuDingCeSu = true;
				guDingTime++;
				if (guDingTime < 600) {
					if (!isLeiDa) {
						// Icon rules: 1–11 with a positive limit gives mainyujing_chuanghongdeng;
						// 12–77 gives the image for limits 30–120 in tens, or the default at 20.
						// 81, 90, 93, 98 and 107–110 have their own images; 82–89, 91–92, 94–97,
						// 99–106, 111–130 and 132 use the default; 78–80 and 131 keep the previous
						// image.
						if (bCameraSpeedLimite > 0 && guDingVoiceCode >= 1
								&& guDingVoiceCode <= 11) {// 闯红灯处理
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_chuanghongdeng);
						}

						if (bCameraSpeedLimite == 20 && guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_default);
						} else if (bCameraSpeedLimite == 30
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_30);
						} else if (bCameraSpeedLimite == 40
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_40);
						} else if (bCameraSpeedLimite == 50
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_50);
						} else if (bCameraSpeedLimite == 60
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_60);
						} else if (bCameraSpeedLimite == 70
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_70);
						} else if (bCameraSpeedLimite == 80
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_80);
						} else if (bCameraSpeedLimite == 90
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_90);
						} else if (bCameraSpeedLimite == 100
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_100);
						} else if (bCameraSpeedLimite == 110
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_110);
						} else if (bCameraSpeedLimite == 120
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_120);
						}

						if (guDingVoiceCode == 81) {
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_dianzijiankong);
						}
						if (guDingVoiceCode >= 82 && guDingVoiceCode <= 89) {// 默认图标
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_default);
						}
						if (guDingVoiceCode == 90) {
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_gongchezhuanyong);
						}

						if (guDingVoiceCode >= 91 && guDingVoiceCode <= 92) {// 默认图标
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_default);
						}

						if (guDingVoiceCode == 93) {
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_yizhaoshi);
						}

						if (guDingVoiceCode >= 94 && guDingVoiceCode <= 97) {// 默认图标
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_default);
						}

						if (guDingVoiceCode == 98) {
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_xuexiao);
						}
						if (guDingVoiceCode >= 99 && guDingVoiceCode <= 106) {// 默认图标
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_default);
						}

						if (guDingVoiceCode == 107) {
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_jiayouzhan);
						}
						if (guDingVoiceCode == 108) {
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_shoufeizhan);
						}
						if (guDingVoiceCode == 109) {
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_xiuxi);
						}

						if (guDingVoiceCode == 110) {
							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_suidao);
						}

						if (guDingVoiceCode >= 111 && guDingVoiceCode < 131) {// 默认图标

							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_default);
						}

						if (guDingVoiceCode > 131 && guDingVoiceCode <= 132) {// 默认图标

							yuJingTuBiao
									.setImageResource(R.drawable.mainyujing_default);
						}
						yuJingTuBiao.setVisibility(View.VISIBLE);
						yuJingJuLi.setText(wDisToCamera + "m");
					}
				} else {
					if (!isLeiDa) {
						yuJingTuBiao.setVisibility(View.GONE);
					}
					if (isConSuccess && !isLeiDa) {
						if (leiDaIsCon) {
							yuJingJuLi.setText("雷达正常");
						} else {
							yuJingJuLi.setText("雷达断开");
						}
					}
					if (LOGO == 1 && !isLeiDa) {
						// 隐藏前端告警图标
						YuJinglayout.myYuJingView.setVisibility(View.GONE);
					}
				}

				// With anQuanMoShiCursor 1, any code 1–999 can be queued. Non-151 codes under a
				// silence cursor of 1–4 need scaled speed of at least 30, 40, 50 or 60, and 224 is
				// also skipped while isAnQuanDian is set. With cursor 0, or for 151, 224 keeps
				// that check, 151 plays once and then after 40 more, and other codes always queue.
				if (anQuanMoShiCursor == 1) {

					if (wVoiceCode > 0 && wVoiceCode < 1000) {

						if (wVoiceCode != 151 && jinYinSuDuCursor != 0) {

							if (jinYinSuDuCursor == 1) {
								if (dangqianSpeed_BuChang >= 30) {
									if (wVoiceCode == 224) {
										if (!isAnQuanDian) {
											yuYinInfo = new HashMap<String, Object>();
											yuYinInfo.put("time",
													new Date().getTime());
											yuYinInfo.put("voiceCode",
													wVoiceCode);
											queue.offer(yuYinInfo);
										}
									} else {
										yuYinInfo = new HashMap<String, Object>();
										yuYinInfo.put("time",
												new Date().getTime());
										yuYinInfo.put("voiceCode", wVoiceCode);
										queue.offer(yuYinInfo);
									}

								}
							} else if (jinYinSuDuCursor == 2) {
								if (dangqianSpeed_BuChang >= 40) {
									if (wVoiceCode == 224) {
										if (!isAnQuanDian) {
											yuYinInfo = new HashMap<String, Object>();
											yuYinInfo.put("time",
													new Date().getTime());
											yuYinInfo.put("voiceCode",
													wVoiceCode);
											queue.offer(yuYinInfo);
										}
									} else {
										yuYinInfo = new HashMap<String, Object>();
										yuYinInfo.put("time",
												new Date().getTime());
										yuYinInfo.put("voiceCode", wVoiceCode);
										queue.offer(yuYinInfo);
									}

								}
							} else if (jinYinSuDuCursor == 3) {
								if (dangqianSpeed_BuChang >= 50) {
									if (wVoiceCode == 224) {
										if (!isAnQuanDian) {
											yuYinInfo = new HashMap<String, Object>();
											yuYinInfo.put("time",
													new Date().getTime());
											yuYinInfo.put("voiceCode",
													wVoiceCode);
											queue.offer(yuYinInfo);
										}
									} else {
										yuYinInfo = new HashMap<String, Object>();
										yuYinInfo.put("time",
												new Date().getTime());
										yuYinInfo.put("voiceCode", wVoiceCode);
										queue.offer(yuYinInfo);
									}

								}
							} else if (jinYinSuDuCursor == 4) {
								if (dangqianSpeed_BuChang >= 60) {
									if (wVoiceCode == 224) {
										if (!isAnQuanDian) {
											yuYinInfo = new HashMap<String, Object>();
											yuYinInfo.put("time",
													new Date().getTime());
											yuYinInfo.put("voiceCode",
													wVoiceCode);
											queue.offer(yuYinInfo);
										}
									} else {
										yuYinInfo = new HashMap<String, Object>();
										yuYinInfo.put("time",
												new Date().getTime());
										yuYinInfo.put("voiceCode", wVoiceCode);
										queue.offer(yuYinInfo);
									}

								}
							}

						} else {
							if (wVoiceCode == 224) {
								if (!isAnQuanDian) {
									yuYinInfo = new HashMap<String, Object>();
									yuYinInfo.put("time", new Date().getTime());
									yuYinInfo.put("voiceCode", wVoiceCode);
									queue.offer(yuYinInfo);
								}
							} else if (wVoiceCode == 151) {
								if (!isChaoSu) {
									isChaoSu = true;
									// 超速语音
									yuYinInfo = new HashMap<String, Object>();
									yuYinInfo.put("time", new Date().getTime());
									yuYinInfo.put("voiceCode", wVoiceCode);
									queue.offer(yuYinInfo);

								} else if (isChaoSu) {

									if (ChaoSuTime >= 40) {
										ChaoSuTime = 0;
										isChaoSu = true;
										// 超速语音
										yuYinInfo = new HashMap<String, Object>();
										yuYinInfo.put("time",
												new Date().getTime());
										yuYinInfo.put("voiceCode", wVoiceCode);
										queue.offer(yuYinInfo);
									}
								}

							} else {
								yuYinInfo = new HashMap<String, Object>();
								yuYinInfo.put("time", new Date().getTime());
								yuYinInfo.put("voiceCode", wVoiceCode);
								queue.offer(yuYinInfo);
							}

						}

					}
				} else {
					if (cameraModeCursor == 1) {
						if (wVoiceCode > 0 && wVoiceCode < 1000) {

							if (!isAnQuanDian) {
								if (wVoiceCode != 151 && jinYinSuDuCursor != 0) {

									if (jinYinSuDuCursor == 1) {
										if (dangqianSpeed_BuChang >= 30) {
											yuYinInfo = new HashMap<String, Object>();
											yuYinInfo.put("time",
													new Date().getTime());
											yuYinInfo.put("voiceCode",
													wVoiceCode);
											queue.offer(yuYinInfo);
										}
									} else if (jinYinSuDuCursor == 2) {
										if (dangqianSpeed_BuChang >= 40) {
											yuYinInfo = new HashMap<String, Object>();
											yuYinInfo.put("time",
													new Date().getTime());
											yuYinInfo.put("voiceCode",
													wVoiceCode);
											queue.offer(yuYinInfo);
										}
									} else if (jinYinSuDuCursor == 3) {
										if (dangqianSpeed_BuChang >= 50) {
											yuYinInfo = new HashMap<String, Object>();
											yuYinInfo.put("time",
													new Date().getTime());
											yuYinInfo.put("voiceCode",
													wVoiceCode);
											queue.offer(yuYinInfo);
										}
									} else if (jinYinSuDuCursor == 4) {
										if (dangqianSpeed_BuChang >= 60) {
											yuYinInfo = new HashMap<String, Object>();
											yuYinInfo.put("time",
													new Date().getTime());
											yuYinInfo.put("voiceCode",
													wVoiceCode);
											queue.offer(yuYinInfo);
										}
									}
								} else {
									if (wVoiceCode == 151) {
										if (!isChaoSu) {
											isChaoSu = true;
											// 超速语音
											yuYinInfo = new HashMap<String, Object>();
											yuYinInfo.put("time",
													new Date().getTime());
											yuYinInfo.put("voiceCode",
													wVoiceCode);
											queue.offer(yuYinInfo);

										} else if (isChaoSu) {

											if (ChaoSuTime >= 40) {
												ChaoSuTime = 0;
												isChaoSu = true;
												// 超速语音
												yuYinInfo = new HashMap<String, Object>();
												yuYinInfo.put("time",
														new Date().getTime());
												yuYinInfo.put("voiceCode",
														wVoiceCode);
												queue.offer(yuYinInfo);
											}
										}

									} else {
										yuYinInfo = new HashMap<String, Object>();
										yuYinInfo.put("time",
												new Date().getTime());
										yuYinInfo.put("voiceCode", wVoiceCode);
										queue.offer(yuYinInfo);
									}

								}

							}

						}
					}
				}

				// At most one prompt per fix. If the player is busy the entry goes back to the
				// tail; if it is idle and the entry is no older than 1500 ms it plays, otherwise
				// it is dropped. Example: enqueued at t and polled at t+1000 plays; polled at
				// t+2000 is discarded.
				Map mm = queue.poll();
				if (mm != null) {
					if (!SoundService.mediaPlayer.isPlaying()) {

						if ((new Date().getTime() - (Long) mm.get("time")) <= 1500) {
							myService.putExtra("lkgo", mm.get("voiceCode")
									+ "");
							myContext.startService(myService);

						}
					} else {
						queue.offer(mm);
					}

				}

				// The overlay mirrors the main icon with the same code-to-image rules and distance
				// text whenever LOGO is 1 and a camera is reported.
				if (LOGO == 1) {
					YuJinglayout.myYuJingView.setVisibility(View.VISIBLE);

					if (!isLeiDa) {
						if (bCameraSpeedLimite > 0
								&& guDingVoiceCode >= 1
								&& guDingVoiceCode <= 11) {// 闯红灯处理
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_chuanghongdeng);
						}

						if (bCameraSpeedLimite == 20 && guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_default);
						} else if (bCameraSpeedLimite == 30
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.xiansu_30);
						} else if (bCameraSpeedLimite == 40
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.xiansu_40);
						} else if (bCameraSpeedLimite == 50
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.xiansu_50);
						} else if (bCameraSpeedLimite == 60
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.xiansu_60);
						} else if (bCameraSpeedLimite == 70
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.xiansu_70);
						} else if (bCameraSpeedLimite == 80
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.xiansu_80);
						} else if (bCameraSpeedLimite == 90
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.xiansu_90);
						} else if (bCameraSpeedLimite == 100
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.xiansu_100);
						} else if (bCameraSpeedLimite == 110
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.xiansu_110);
						} else if (bCameraSpeedLimite == 120
								&& guDingVoiceCode >= 12
								&& guDingVoiceCode <= 77) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.xiansu_120);
						}

						if (guDingVoiceCode == 81) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_dianzijiankong);
						}
						if (guDingVoiceCode >= 82 && guDingVoiceCode <= 89) {// 默认图标
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_default);
						}
						if (guDingVoiceCode == 90) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_gongchezhuanyong);
						}

						if (guDingVoiceCode >= 91 && guDingVoiceCode <= 92) {// 默认图标
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_default);
						}

						if (guDingVoiceCode == 93) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_yizhaoshi);
						}

						if (guDingVoiceCode >= 94 && guDingVoiceCode <= 97) {// 默认图标
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_default);
						}

						if (guDingVoiceCode == 98) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_xuexiao);
						}
						if (guDingVoiceCode >= 99 && guDingVoiceCode <= 106) {// 默认图标
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_default);
						}

						if (guDingVoiceCode == 107) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_jiayouzhan);
						}
						if (guDingVoiceCode == 108) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_shoufeizhan);
						}
						if (guDingVoiceCode == 109) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_xiuxi);
						}
						if (guDingVoiceCode == 110) {
							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_suidao);
						}

						if (guDingVoiceCode >= 111 && guDingVoiceCode < 131) {// 默认图标

							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_default);
						}

						if (guDingVoiceCode > 131 && guDingVoiceCode <= 132) {// 默认图标

							YuJinglayout.tubiao
									.setImageResource(R.drawable.mainyujing_default);
						}
						YuJinglayout.juli.setText(wDisToCamera + "m");
					}
				}

			} else if (quJianCeSuCode >= 45 && quJianCeSuCode <= 55) {
				isGuDingCeSu = true;
				myQuJianCeSuTime++;
				guDingTime++;
				if (myQuJianCeSuTime % 40 == 0) {
					if (dangqianSpeed_BuChang > QuJianCeSuXianSu && !isLeiDa) {
						myService.putExtra("lkgo", "151");
						myContext.startService(myService);
					}

				}
				// In a segment only limits 30–120 have images, and the distance text is replaced
				// by the segment label for the same 600-fix window.
				if (guDingTime < 600) {
					if (!isLeiDa) {

						if (bCameraSpeedLimite == 30) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_30);
						} else if (bCameraSpeedLimite == 40) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_40);
						} else if (bCameraSpeedLimite == 50) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_50);
						} else if (bCameraSpeedLimite == 60) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_60);
						} else if (bCameraSpeedLimite == 70) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_70);
						} else if (bCameraSpeedLimite == 80) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_80);
						} else if (bCameraSpeedLimite == 90) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_90);
						} else if (bCameraSpeedLimite == 100) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_100);
						} else if (bCameraSpeedLimite == 110) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_110);
						} else if (bCameraSpeedLimite == 120) {
							yuJingTuBiao
									.setImageResource(R.drawable.xiansu_120);
						}
						yuJingTuBiao.setVisibility(View.VISIBLE);
						yuJingJuLi.setText("区间测速");
					}
					if (LOGO == 1) {
						YuJinglayout.myYuJingView.setVisibility(View.VISIBLE);
						if (!isLeiDa) {

							if (bCameraSpeedLimite == 30) {
								YuJinglayout.tubiao
										.setImageResource(R.drawable.xiansu_30);
							} else if (bCameraSpeedLimite == 40) {
								YuJinglayout.tubiao
										.setImageResource(R.drawable.xiansu_40);
							} else if (bCameraSpeedLimite == 50) {
								YuJinglayout.tubiao
										.setImageResource(R.drawable.xiansu_50);
							} else if (bCameraSpeedLimite == 60) {
								YuJinglayout.tubiao
										.setImageResource(R.drawable.xiansu_60);
							} else if (bCameraSpeedLimite == 70) {
								YuJinglayout.tubiao
										.setImageResource(R.drawable.xiansu_70);
							} else if (bCameraSpeedLimite == 80) {
								YuJinglayout.tubiao
										.setImageResource(R.drawable.xiansu_80);
							} else if (bCameraSpeedLimite == 90) {
								YuJinglayout.tubiao
										.setImageResource(R.drawable.xiansu_90);
							} else if (bCameraSpeedLimite == 100) {
								YuJinglayout.tubiao
										.setImageResource(R.drawable.xiansu_100);
							} else if (bCameraSpeedLimite == 110) {
								YuJinglayout.tubiao
										.setImageResource(R.drawable.xiansu_110);
							} else if (bCameraSpeedLimite == 120) {
								YuJinglayout.tubiao
										.setImageResource(R.drawable.xiansu_120);
							}

							YuJinglayout.juli.setText("区间测速");
						}
					}
				} else {
					if (!isLeiDa) {
						yuJingTuBiao.setVisibility(View.GONE);
					}
					if (isConSuccess && !isLeiDa) {
						if (leiDaIsCon) {
							yuJingJuLi.setText("雷达正常");
						} else {
							yuJingJuLi.setText("雷达断开");
						}
					}
					if (LOGO == 1 && !isLeiDa) {
						// 隐藏前端告警图标
						YuJinglayout.myYuJingView.setVisibility(View.GONE);
					}
				}
				// Once code 131 has been seen and sc reports distance 0, the end prompt 131 plays
				// and the segment state resets, so later fixes fall through to the no-camera
				// branch.
				if (isQuJianCeSu) {
					if (wDisToCamera == 0) {
						myService.putExtra("lkgo", "131");
						myContext.startService(myService);
						isQuJianCeSu = false;
						quJianCeSuCode = 0;
						myQuJianCeSuTime = 0;
					}
				}
			} else {
				isGuDingCeSu = false;
				guDingTime = 0;
				// 如果离摄像头处有安全点，就不播报摄像头信息，否则播报
				if (!isAnQuanDian && wVoiceCode > 0) {

					if (jinYinSuDuCursor == 0) {// 如果未调整
						if (!SoundService.mediaPlayer.isPlaying()) {
							myService.putExtra("lkgo", wVoiceCode + "");
							myContext.startService(myService);
						}
					} else if (jinYinSuDuCursor == 1) {// 时速超过30km
						if (dangqianSpeed_BuChang >= 30
								&& !SoundService.mediaPlayer.isPlaying()) {
							myService.putExtra("lkgo", wVoiceCode + "");
							myContext.startService(myService);
						}
					} else if (jinYinSuDuCursor == 2) {// 时速超过40km
						if (dangqianSpeed_BuChang >= 40
								&& !SoundService.mediaPlayer.isPlaying()) {
							myService.putExtra("lkgo", wVoiceCode + "");
							myContext.startService(myService);
						}
					} else if (jinYinSuDuCursor == 3) {// 时速超过50km
						if (dangqianSpeed_BuChang >= 50
								&& !SoundService.mediaPlayer.isPlaying()) {
							myService.putExtra("lkgo", wVoiceCode + "");
							myContext.startService(myService);
						}
					} else if (jinYinSuDuCursor == 4) {// 时速超过60km
						if (dangqianSpeed_BuChang >= 60
								&& !SoundService.mediaPlayer.isPlaying()) {
							myService.putExtra("lkgo", wVoiceCode + "");
							myContext.startService(myService);
						}
					}
				}
				if (!isLeiDa) {
					yuJingTuBiao.setVisibility(View.GONE);
				}
				if (isConSuccess && !isLeiDa) {
					if (leiDaIsCon) {
						yuJingJuLi.setText("雷达正常");
					} else {
						yuJingJuLi.setText("雷达断开");
					}
				}
				if (LOGO == 1 && !isLeiDa) {
					// 隐藏前端告警图标
					YuJinglayout.myYuJingView.setVisibility(View.GONE);
				}
			}
		} else {
			curSpeed_B.setImageResource(R.drawable.curspeed0);
			curSpeed_S.setImageResource(R.drawable.curspeed0);
			curSpeed_G.setImageResource(R.drawable.curspeed0);
			fangXiang.setImageResource(R.drawable.fangxiang_0);

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	// 点击返回的处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			selectBack();
			return true;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Redraws date, weekday and the four clock digits from the current time. DAY_OF_WEEK runs 1
	 * (Sunday) to 7, so subtracting 1 indexes weekDays from Sunday. Example 14:05 draws times[1],
	 * times[4], times[0], times[5].
	 */
	public void showCurTime() {

		calendar.setTimeInMillis(System.currentTimeMillis());
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		currentMinute = calendar.get(Calendar.MINUTE);
		currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		date.setText(currentYear + "年" + currentMonth + "月" + currentDay + "日");
		int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0) {
			w = 0;
		}
		week.setText(weekDays[w]);
		hour_s.setImageResource(times[currentHour / 10]);
		hour_g.setImageResource(times[currentHour % 10]);
		minute_s.setImageResource(times[currentMinute / 10]);
		minute_g.setImageResource(times[currentMinute % 10]);
	}

	/**
	 * Loops until interrupted: sleep one second, then send message 4659 so showCurTime runs on the
	 * main thread, since the views cannot be touched from this thread.
	 */
	Runnable currentTimeRunnable = new Runnable() {
		public void run() {

			try {

				while (true) {
					Thread.sleep(1000); // 线程睡眠1000ms（即1s）
					Message msg = new Message();
					msg.what = 4659;
					mHandler.sendMessage(msg);
				}

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		ISFIRST = false;
	}

	@Override
	protected void onDestroy() {

		if (ldDialog != null) {
			ldDialog.dismiss();
		}
		if (bluetoothDialog != null) {
			bluetoothDialog.dismiss();
		}

		unregisterReceiver(mp3ProgressReceiver);
		timeThread.interrupt();
		super.onDestroy();

	}

	/**
	 * Converts decimal degrees to degrees, minutes and seconds by taking whole parts and
	 * multiplying the remainder by 60 twice: 116.5 gives 116°30′0″, and 39.9125 gives 39°54′45″.
	 */
	public static String getNumber(double num) {
		int du = (int) num % 1000;
		double f = num - du;
		int fen = (int) (f * 60) % 100;
		double m = f * 60 - fen;
		int miao = (int) ((m * 60) % 100);
		return du + "°" + fen + "′" + miao + "″";

	}

	/**
	 * Binds every view to its static or instance field and attaches listeners, then redraws values
	 * kept in static fields (play mode, current track, speed dial, trip stats) so a new instance
	 * shows the last state before the next fix or broadcast arrives.
	 */
	public void init() {
		mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

		layoutParams = new WindowManager.LayoutParams();
		WeiXingCount_S = (TextView) findViewById(R.id.WeiXingCount_S);
		WeiXingCount_G = (TextView) findViewById(R.id.WeiXingCount_G);
		WeiXingCountIMG = new int[] { R.drawable.weixingcount0,
				R.drawable.weixingcount1, R.drawable.weixingcount2,
				R.drawable.weixingcount3, R.drawable.weixingcount4,
				R.drawable.weixingcount5, R.drawable.weixingcount6,
				R.drawable.weixingcount7, R.drawable.weixingcount8,
				R.drawable.weixingcount9 };
		GPSDingWei = (ImageView) findViewById(R.id.GPSDingWei);

		calendar = Calendar.getInstance();
		hour_s = (ImageView) findViewById(R.id.hour_s);
		hour_g = (ImageView) findViewById(R.id.hour_g);
		minute_s = (ImageView) findViewById(R.id.minute_s);
		minute_g = (ImageView) findViewById(R.id.minute_g);
		weekDays = new String[] { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
				"星期六" };
		times = new int[] { R.drawable.time0, R.drawable.time1,
				R.drawable.time2, R.drawable.time3, R.drawable.time4,
				R.drawable.time5, R.drawable.time6, R.drawable.time7,
				R.drawable.time8, R.drawable.time9 };
		// MP3
		mp3VolDecr = (Button) findViewById(R.id.mp3VolDecr);
		mp3VolDecr.setOnClickListener(this);
		mp3VolPlus = (Button) findViewById(R.id.mp3VolPlus);
		mp3VolPlus.setOnClickListener(this);
		mp3Volume = (ProgressBar) findViewById(R.id.mp3Volume);
		// 当前音量
		myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		currentVolume = myAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mp3Volume.setProgress(currentVolume);
		mp3Start = (Button) findViewById(R.id.mp3Start);
		mp3Start.setOnClickListener(this);
		mp3Stop = (Button) findViewById(R.id.mp3Stop);
		mp3Stop.setOnClickListener(this);
		mp3PlayMode = (LinearLayout) findViewById(R.id.mp3PlayMode);
		mp3XunHuan = (Button) findViewById(R.id.mp3XunHuan);
		mp3XunHuan.setOnClickListener(this);
		mp3SuiJi = (Button) findViewById(R.id.mp3SuiJi);
		mp3SuiJi.setOnClickListener(this);
		mp3Prev = (Button) findViewById(R.id.mp3Prev);
		mp3Prev.setOnClickListener(this);
		mp3Next = (Button) findViewById(R.id.mp3Next);
		mp3Next.setOnClickListener(this);
		mp3Ku = (Button) findViewById(R.id.allMp3);
		mp3Ku.setOnClickListener(this);
		mp3SeekBar = (SeekBar) findViewById(R.id.mp3SeekBar);
		mp3SeekBar.setOnSeekBarChangeListener(this);
		curMp3Name = (TextView) findViewById(R.id.curMp3Name);
		mp3IMG = (ImageView) findViewById(R.id.mp3IMG);
		curMp3Time = (TextView) findViewById(R.id.curMp3Time);
		durMp3Time = (TextView) findViewById(R.id.durMp3Time);
		date = (TextView) findViewById(R.id.date);
		week = (TextView) findViewById(R.id.week);
		// playtype 0 shows the loop button and 1 shows the shuffle button; onClick switches
		// between them.
		if (playtype == 0) {
			mp3XunHuan.setVisibility(View.VISIBLE);
			mp3SuiJi.setVisibility(View.GONE);
		} else {
			mp3SuiJi.setVisibility(View.VISIBLE);
			mp3XunHuan.setVisibility(View.GONE);
		}

		// mp3Name stays empty until MyReciver stores a track name, so a first launch leaves the
		// music labels as the layout defines them.
		if (mp3Name.length() > 0) {
			curMp3Time.setText(getFileTime(currentTime));
			durMp3Time.setText(getFileTime(durationTime));
			curMp3Name.setText(mp3Name);
		}

		banBenHao = (TextView) this.findViewById(R.id.banBenHao);
		lkgoInfoImageView = (ImageView) this
				.findViewById(R.id.lkgoInfoImageView);
		// The version label toggles the info image between visible and gone on each tap.
		banBenHao
		.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View arg0) {
						if (lkgoInfoImageView.getVisibility() == View.VISIBLE) {
							lkgoInfoImageView.setVisibility(View.GONE);
						} else if (lkgoInfoImageView.getVisibility() == View.GONE) {

							lkgoInfoImageView.setVisibility(View.VISIBLE);
						}

					}
				});
		systemSetting = (Button) findViewById(R.id.systemSetting);
		systemSetting.setOnClickListener(this);
		xinzengzuobiao = (Button) findViewById(R.id.xinzengzuobiao);
		close = (Button) findViewById(R.id.close);
		close.setOnClickListener(this);
		zuixiaohua = (Button) findViewById(R.id.zuixiaohua);
		zuixiaohua.setOnClickListener(this);
		speedBiao = (ImageView) this.findViewById(R.id.speedBiao);
		// Draws the dial from the last stored scaled speed, so a new instance does not start at
		// zero.
		showSuDuBiao(dangqianSpeed_BuChang);
		fangXiang = (ImageView) this.findViewById(R.id.fangXiang);
		fangXiangZhi = (TextView) this.findViewById(R.id.fangxiangzhi);
		fangXiangName = (TextView) this.findViewById(R.id.fangxiangname);

		east = "东";
		south = "南";
		west = "西";
		north = "北";
		southeast = "东南";
		northeast = "东北";
		southwest = "西南";
		northwest = "西北";
		curSpeed_B = (ImageView) this.findViewById(R.id.curSpeed_B);
		curSpeed_S = (ImageView) this.findViewById(R.id.curSpeed_S);
		curSpeed_G = (ImageView) this.findViewById(R.id.curSpeed_G);
		maxSpeed = (TextView) this.findViewById(R.id.maxSpeed);
		pingJunSpeed = (TextView) this.findViewById(R.id.pingJunSpeed);
		liChengCount = (TextView) this.findViewById(R.id.liChengCount);
		// Restores the three trip labels with the same zero padding myLocationChanger uses, once
		// movement has been seen.
		if (isShowMaxSpeed) {
			if (MaxSpeed < 10) {
				maxSpeed.setText("最高车速：" + "00" + MaxSpeed + "km/h");
			} else if (MaxSpeed >= 10 && MaxSpeed < 100) {
				maxSpeed.setText("最高车速：" + "0" + MaxSpeed + "km/h");
			} else if (MaxSpeed >= 100 && MaxSpeed <= 220) {
				maxSpeed.setText("最高车速：" + MaxSpeed + "km/h");
			}

			if (pingjunSpeed < 10) {
				pingJunSpeed.setText("平均车速：" + "00" + pingjunSpeed + "km/h");
			} else if (pingjunSpeed >= 10 && pingjunSpeed < 100) {
				pingJunSpeed.setText("平均车速：" + "0" + pingjunSpeed + "km/h");
			} else if (pingjunSpeed >= 100) {
				pingJunSpeed.setText("平均车速：" + pingjunSpeed + "km/h");
			}

			if (liCheng < 10) {
				liChengCount.setText("本次里程：" + "000" + liCheng + "km");
			} else if (liCheng >= 10 && liCheng < 100) {
				liChengCount.setText("本次里程：" + "00" + liCheng + "km");
			} else if (liCheng >= 100 && liCheng < 1000) {
				liChengCount.setText("本次里程：" + "0" + liCheng + "km");
			} else if (liCheng >= 1000) {
				liChengCount.setText("本次里程：" + liCheng + "km");
			}
		}

		jingDuNumber = (TextView) this.findViewById(R.id.jingDuNumber);
		weiDuNumber = (TextView) this.findViewById(R.id.weiDuNumber);
		haiBaNumber = (TextView) this.findViewById(R.id.haiBaNumber);
		yuJingTuBiao = (ImageView) this.findViewById(R.id.yuJingTuBiao);
		yuJingJuLi = (TextView) this.findViewById(R.id.yuJingJuLi);
		// AUDIO is set to 1 in the static block and cleared here, so this branch runs once per
		// process.
		if (AUDIO == 1) {// 设置声音
			AUDIO = 0;
			myAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		}

	}

	/**
	 * Holds the track-replay choice dialog built in onCreate, so onDestroy can dismiss it.
	 */
	private AlertDialog bluetoothDialog;

	/**
	 * Dismisses the device prompt and removes any pending auto-dismiss message for it.
	 */
	private void cancelLeiDaDailog() {
		hideLeiDaDailog();
		leiDaHandler.removeMessages(HIDELKGOINFO);
	}

	private void startHideLeiDaDialog() {
		// Schedules the prompt's auto-dismiss 15 seconds after it is shown.
		leiDaHandler.sendEmptyMessageDelayed(HIDELKGOINFO, 15000);
	}

	private void hideLeiDaDailog() {
		ldDialog.dismiss();
	}

	/**
	 * 在屏幕上滑动一定距离，设置音量，切换歌曲
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int iAction = event.getAction();
		if (iAction == MotionEvent.ACTION_DOWN) {
			sx = (int) event.getX();
			sy = (int) event.getY();
		}
		if (iAction == MotionEvent.ACTION_UP) {
			ex = (int) event.getX();
			ey = (int) event.getY();
			if (sx < ex) {
				rx = ex - sx;
				if (rx >= 180) {
					getPopupWindow();
					mainJianTou.setImageResource(R.drawable.main_right);
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					MyAnimationRoutine mar = new MyAnimationRoutine();
					Timer t = new Timer(false);
					t.schedule(mar, 800);
					// Raises the music stream by one step and announces it; at volume 15 the
					// announcement switches to the maximum prompt before the service starts.
					myAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
					myService.putExtra("lkgo", "yinliangzengda");
					int volume = myAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					mp3Volume.setProgress(volume);
					if (volume == 15) {
						myService.putExtra("lkgo", "yinliangzuida");
					}
					startService(myService);
				}
			} else if (sx > ex) {
				rx = sx - ex;
				if (rx >= 180) {

					getPopupWindow();
					mainJianTou.setImageResource(R.drawable.main_left);
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					MyAnimationRoutine mar = new MyAnimationRoutine();
					Timer t = new Timer(false);
					t.schedule(mar, 800);
					// Lowers by one step; at 0 the announcement switches to the minimum prompt.
					myAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
					myService.putExtra("lkgo", "yinliangjianxiao");
					int volume = myAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					mp3Volume.setProgress(volume);
					if (volume == 0) {
						myService.putExtra("lkgo", "yinliangzuixiao");
					}
					startService(myService);
				}
			}

			if (sy < ey) {
				ry = ey - sy;
				if (ry >= 180) {
					getPopupWindow();
					mainJianTou.setImageResource(R.drawable.main_down);
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					MyAnimationRoutine mar = new MyAnimationRoutine();
					Timer t = new Timer(false);
					t.schedule(mar, 800);
					// A local SIGN shadows the field: 4 asks LocalPlayService for the next track
					// and 3 for the previous one.
					int SIGN = 4;
					myLocalPlayService.putExtra("sign", SIGN);
					startService(myLocalPlayService);
					myService.putExtra("lkgo", "xiayishou");
					startService(myService);
				}

			} else if (sy > ey) {
				ry = sy - ey;
				if (ry >= 180) {
					getPopupWindow();
					mainJianTou.setImageResource(R.drawable.main_up);
					popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					MyAnimationRoutine mar = new MyAnimationRoutine();
					Timer t = new Timer(false);
					t.schedule(mar, 800);
					int SIGN = 3;
					myLocalPlayService.putExtra("sign", SIGN);
					startService(myLocalPlayService);
					myService.putExtra("lkgo", "shangyishou");
					startService(myService);
				}

			}
		}

		// rx is cleared after every event; sx, sy and ry keep their last values.
		rx = 0;
		return super.onTouchEvent(event);
	}

	private static PopupWindow popupWindow;

	/**
	 * Inflates the arrow popup layout and stores its arrow view in the static mainJianTou that
	 * onTouchEvent sets before showing.
	 */
	protected void initPopuptWindow() {
		View popupWindow_view = getLayoutInflater().inflate(R.layout.dialog, null, false);
		popupWindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mainJianTou = (ImageView) popupWindow_view.findViewById(R.id.mainJianTou);
	}

	/**
	 * Runs on the Timer thread 800 ms after a swipe and hands the dismiss to the UI thread.
	 */
	class MyAnimationRoutine extends TimerTask {

		@Override
		public void run() {
			// Timer线程不能操作界面, 交给主线程关闭箭头
			runOnUiThread(new Runnable() {
				public void run() {
					popupWindow.dismiss();
				}
			});
		}

	}

	/**
	 * If the popup already exists it is dismissed and the method returns, so the caller shows it
	 * again fresh; otherwise it is created once.
	 */
	private void getPopupWindow() {
		if (null != popupWindow) {
			popupWindow.dismiss();
			return;
		} else {
			initPopuptWindow();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, LocalPlayService.class);
		switch (v.getId()) {
		case R.id.close:
			selectBack();
			break;

		case R.id.zuixiaohua:
			zuixiaohua();
			break;
		case R.id.systemSetting:
			Intent intent2 = new Intent(this, SystemMain.class);
			startActivity(intent2);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
			break;

		case R.id.mp3Prev:
			SIGN = 3;
			mp3Service();
			break;
		case R.id.mp3Next:
			SIGN = 4;
			mp3Service();
			break;
		case R.id.mp3Start:
			// When Mp3Main.ISPLAY is true the music panel replaces date and weekday and playback
			// starts; otherwise the library opens so the user can pick tracks.
			if (Mp3Main.ISPLAY) {
				SIGN = 1;
				showMp3 = 1;
				mp3Start.setVisibility(View.GONE);
				mp3Stop.setVisibility(View.VISIBLE);
				date.setVisibility(View.GONE);
				curMp3Time.setVisibility(View.VISIBLE);
				mp3SeekBar.setVisibility(View.VISIBLE);
				durMp3Time.setVisibility(View.VISIBLE);
				week.setVisibility(View.GONE);
				mp3VolDecr.setVisibility(View.VISIBLE);
				mp3Volume.setVisibility(View.VISIBLE);
				mp3VolPlus.setVisibility(View.VISIBLE);
				mp3PlayMode.setVisibility(View.VISIBLE);
				mp3Service();

			} else {
				Intent intent3 = new Intent(this, Mp3Main.class);
				startActivity(intent3);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
			}
			break;
		case R.id.mp3Stop:
			SIGN = 2;
			showMp3 = 0;
			mp3Stop.setVisibility(View.GONE);
			mp3Start.setVisibility(View.VISIBLE);
			date.setVisibility(View.VISIBLE);
			curMp3Time.setVisibility(View.GONE);
			mp3SeekBar.setVisibility(View.GONE);
			durMp3Time.setVisibility(View.GONE);
			week.setVisibility(View.VISIBLE);
			mp3VolDecr.setVisibility(View.GONE);
			mp3Volume.setVisibility(View.GONE);
			mp3VolPlus.setVisibility(View.GONE);
			mp3PlayMode.setVisibility(View.GONE);
			mp3Service();
			break;
		// Volume buttons keep currentVolume within 0–15 and set the music stream to it with the
		// system volume UI.
		case R.id.mp3VolDecr:
			if (currentVolume == 0) {
				currentVolume = 0;
			} else {
				currentVolume--;
			}
			mp3Volume.setProgress(currentVolume);
			myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, AudioManager.FLAG_SHOW_UI);
			break;
		case R.id.mp3VolPlus:
			if (currentVolume == 15) {
				currentVolume = 15;
			} else {
				currentVolume++;
			}
			mp3Volume.setProgress(currentVolume);
			myAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentVolume, AudioManager.FLAG_SHOW_UI);
			break;
		// Switches between play modes 1 and 0 and sends the new playtype with sign 5.
		case R.id.mp3XunHuan:
			mp3XunHuan.setVisibility(View.GONE);
			mp3SuiJi.setVisibility(View.VISIBLE);
			SIGN = 5;
			playtype = 1;
			intent.putExtra("playtype", playtype);
			intent.putExtra("sign", SIGN);
			startService(intent);
			break;
		case R.id.mp3SuiJi:
			mp3SuiJi.setVisibility(View.GONE);
			mp3XunHuan.setVisibility(View.VISIBLE);
			SIGN = 5;
			playtype = 0;
			intent.putExtra("playtype", playtype);
			intent.putExtra("sign", SIGN);
			startService(intent);
			break;
		case R.id.allMp3:

			Intent intent3 = new Intent(this, Mp3Main.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the floating speed overlay centred on screen from the application context; not
	 * focusable and not touch-modal, so touches outside it pass through. myLocationChanger writes
	 * its digits while speedLOGO is 0.
	 */
	public void createSpeed() {
		speedLayout = new SpeedLayout(getApplicationContext());
		speedWM = (WindowManager) getApplicationContext().getSystemService(
				WINDOW_SERVICE);
		speedWMparams = speedLayout.getSpeedWMParams();
		speedWMparams.type = WindowManager.LayoutParams.TYPE_PHONE;
		speedWMparams.format = PixelFormat.RGBA_8888;
		speedWMparams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		speedWMparams.gravity = Gravity.CENTER | Gravity.CENTER;
		// 设置x、y初始值
		speedWMparams.x = 0;
		speedWMparams.y = 0;
		// 设置悬浮窗口长宽数据
		speedWMparams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		speedWMparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// 显示速度悬浮窗
		speedWM.addView(speedLayout, speedWMparams);

	}

	/**
	 * Scheduled once from onCreate; assigns myService and plays greeting 211.
	 */
	class WelcomeSoundRoutine extends TimerTask {

		@Override
		public void run() {
			myService = new Intent(MainPage.this, SoundService.class);
			myService.putExtra("lkgo", "211");
			startService(myService);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

	}

	// 广播发送seek进度
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		mp3SeekBar.setProgress(arg0.getProgress());
		Intent intent = new Intent("cn.com.karl.seekBar");
		intent.putExtra("seekBarPosition", arg0.getProgress());
		sendBroadcast(intent);
	}

	// 启动与mp3相关的服务
	private void mp3Service() {

		myLocalPlayService.putExtra("sign", SIGN);
		startService(myLocalPlayService);

	}

	/**
	 * 获取文件的播放时间,如果播放时间超过1个小时，则以**:**:**格式显示，否则以**:**形式显示
	 * 
	 * @param timeMs
	 *            文件播放时间长度
	 * @return 格式后的文件播放时间长度字符串
	 */
	private String getFileTime(int timeMs) {
		int totalSeconds = timeMs / 1000;

		StringBuilder mFormatBuilder = new StringBuilder();
		Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();
	}

	// 广播接收器，用于更新seekbar
	public class MyProgressBroadCastReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			int position = intent.getIntExtra("position", 0);
			int total = intent.getIntExtra("total", 0);
			if (total <= 0) {
				return;
			}
			int progress = position * 100 / total;
			mp3SeekBar.setProgress(progress);
			mp3SeekBar.invalidate();
		}

	}

	// 广播接收
	class MyReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras == null) {
				return;
			}
			String currentMp3Name = extras.getString("currentMp3Name");
			if (currentMp3Name == null) {
				return;
			}

			mp3Start.setVisibility(View.GONE);
			mp3Stop.setVisibility(View.VISIBLE);
			currentTime = extras.getInt("currentTime");
			durationTime = extras.getInt("durationTime");
			int dot = currentMp3Name.lastIndexOf(".");
			mp3Name = dot >= 0 ? currentMp3Name.substring(0, dot)
					: currentMp3Name;
			curMp3Time.setText(getFileTime(currentTime));
			durMp3Time.setText(getFileTime(durationTime));
			curMp3Name.setText(mp3Name);

		}
	}

}
