/*
 * Lets the user browse folders on external storage and pick an .mp3 or .wav file to play. The
 * folder shown is saved in SharedPreferences "lkgo" under "curMp3Path" and reopened on start,
 * falling back to the storage root if it is gone. readFile turns a folder into maps with "img",
 * "mp3name" and "mp3path" for the list. Tapping a folder or the parent entry reloads the list.
 * Tapping a track starts LocalPlayService with sign 7, the tapped index and the whole list, then
 * opens MainPage and finishes. The back key and both buttons also return to MainPage.
 */
package com.telvivik.mp3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.telvivik.MainPage;
import com.telvivik.R;
import com.telvivik.tool.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Mp3Main extends Activity implements View.OnClickListener {
	private Button mp3Reset = null; // 重置
	private Button mp3Submit = null; // 确定
	private ListView mp3List = null; // 显示歌曲列表
	/**
	 * The same list backs the adapter and is sent as "allSong", so a tapped row position is also
	 * the index into the service's playlist.
	 */
	private ArrayList allMp3 = null; // 存放所有扫描到的MP3
	/**
	 * Static, so the folder also survives across activity instances in the same process, besides
	 * being saved in preferences.
	 */
	private static String curLuJing; // 当前路径
	private int SIGN = 1;            //暂停播放标识,1播放,2暂停
	private int cursor = 0;   //播放列表的游标
	private SimpleAdapter adapter = null; //自定义列表适配器
	private SharedPreferences settings = null;
	private SharedPreferences.Editor editor = null;
	/**
	 * Public static flag set once a track has been picked.
	 */
	public static boolean ISPLAY = false;
	private DisplayMetrics dm;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Every branch, including the default, removes the title and goes full screen. This must
		// happen before setContentView, since Android rejects requestWindowFeature after content
		// is set.
		if (dm.widthPixels == 800 && dm.heightPixels == 480) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 1024 && dm.heightPixels == 600) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 480 && dm.heightPixels == 320) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 320 && dm.heightPixels == 240) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else if (dm.widthPixels == 960 && dm.heightPixels == 640) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// 去掉标题
		setContentView(R.layout.showmp3); // 关联相应的布局文件
		init();
		settings = getSharedPreferences("lkgo", MODE_PRIVATE); // 返回一个SharedPreferences实例
		editor = settings.edit();
		curLuJing = settings.getString("curMp3Path", Environment
				.getExternalStorageDirectory()
				+ "");
		String status = Environment.getExternalStorageState(); // 判断当前SD卡有无状态
		// Without mounted storage only a toast appears and the list stays without an adapter.
		if (status.equals(Environment.MEDIA_MOUNTED)) { // SD卡已安装
			File f = new File(curLuJing);
			// The saved folder may have been deleted since, so the storage root is used instead.
			if (!f.exists()) {
				curLuJing = Environment.getExternalStorageDirectory() + "";
			}
			allMp3 = readFile(curLuJing);
			// readFile never returns null. Only an empty root folder leaves the adapter unset.
			if (null != allMp3 && allMp3.size() > 0) {
				adapter = new SimpleAdapter(this, allMp3, R.layout.localsongitem,
						new String[] { "img", "mp3name" }, new int[] {
								R.id.mp3ico, R.id.songName }); //传入相应的列表形式
				mp3List.setAdapter(adapter);
			}
		} else { // 未安装或不可用
			Tool.DisplayToast(Mp3Main.this, "无SD卡,请插入可用的SD卡");
		}

		mp3List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Map tmpM = (Map) allMp3.get(arg2);
				String fileName = (String) tmpM.get("mp3name");
				String filePath = (String) tmpM.get("mp3path");
				// The parent entry is recognised by both its label and the placeholder path
				// readFile gives it.
				if (fileName.equals("上一级") && filePath.equals("shangyiji")) {
					// At the storage root going up does nothing. Elsewhere the last path segment
					// is cut off, so "/a/b/c" becomes "/a/b".
					if (!curLuJing.equals(Environment
							.getExternalStorageDirectory().toString())) {
						curLuJing = curLuJing.substring(0, curLuJing
								.lastIndexOf("/")); // 去掉尾部数据
						// This local editor shadows the field. commit writes the new folder at
						// once, so a restart reopens it.
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("curMp3Path", curLuJing);
						editor.commit();
						allMp3 = readFile(curLuJing);
						if (null != allMp3 && allMp3.size() > 0) {
							adapter = new SimpleAdapter(
									Mp3Main.this,
									allMp3,
									R.layout.localsongitem,
									new String[] { "img", "mp3name" },
									new int[] { R.id.mp3ico, R.id.songName }); //传入相应的列表形式
							mp3List.setAdapter(adapter);
						}
					}
				} else {
					File tmpFile = new File(filePath);
					if (tmpFile.isDirectory()) { // 是文件夹
						curLuJing = filePath;
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("curMp3Path", curLuJing);
						editor.commit();
						allMp3 = readFile(curLuJing);
						if (allMp3 != null && allMp3.size() > 0) {
							adapter = new SimpleAdapter(
									Mp3Main.this,
									allMp3,
									R.layout.localsongitem,
									new String[] { "img", "mp3name" },
									new int[] { R.id.mp3ico, R.id.songName });//传入相应的列表形式
							mp3List.setAdapter(adapter);
						}
					} else if ((filePath.toLowerCase().endsWith(".mp3"))
							|| (filePath.toLowerCase().endsWith(".wav"))) { // 表示不是文件夹 则现在选中的歌曲
						 ISPLAY = true;
						 MainPage.showMp3 = 1;
						Intent intent = new Intent(Mp3Main.this,
								LocalPlayService.class);
						SIGN = 7;
						intent.putExtra("sign", SIGN);
						// arg2 counts folder and parent rows too. The service skips non-audio
						// paths when it steps back or forward.
						intent.putExtra("cursor", arg2);
						// An ArrayList of HashMaps holding Strings and Integers is Serializable,
						// so the whole list travels as one extra that the service reads with
						// getSerializableExtra.
						intent.putExtra("allSong", allMp3);
						Mp3Main.this.startService(intent); //播放音乐
						Intent i = new Intent(Mp3Main.this, MainPage.class);
						editor.commit();
						Mp3Main.this.startActivity(i);
						Mp3Main.this.finish();
					}
				}
			}
		});
	}

	// 初始化组件
	public void init() {
		mp3Reset = (Button) findViewById(R.id.mp3Reset);
		mp3Reset.setOnClickListener(this);
		mp3List = (ListView) findViewById(R.id.showAllMp3);
		mp3Submit = (Button) findViewById(R.id.mp3Submit);
		mp3Submit.setOnClickListener(this);
	}

	// 按下功能按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back returns to MainPage with a fade transition and closes this screen.
		case KeyEvent.KEYCODE_BACK: {
			editor.commit();
			Intent intent1 = new Intent(this, MainPage.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
		}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 查询指定目录下到所有文件和文件夹
	private ArrayList<Map> readFile(String strFilePath) {
		// Lists the parent entry first (unless at the storage root), then subfolders and .mp3/.wav
		// files in the order File.listFiles gives. Other files are left out. A missing or
		// unreadable folder, where listFiles returns null, yields only the parent entry.
		ArrayList<Map> myList = new ArrayList<Map>();
		if (!strFilePath.equals(Environment.getExternalStorageDirectory()
				.toString())) {
			Map tmpMap = new HashMap();
			tmpMap.put("img", R.drawable.previco);
			tmpMap.put("mp3name", "上一级");
			tmpMap.put("mp3path", "shangyiji");
			myList.add(tmpMap);
		}
		File objFile = new File(strFilePath);
		if (objFile.exists()) {
			File[] astrFiles = objFile.listFiles();
			if (null != astrFiles && astrFiles.length > 0) {
				for (File obj : astrFiles) {
					if (obj.isDirectory()) {
						Map tmpMap = new HashMap();
						tmpMap.put("img", R.drawable.wenjianjia);
						tmpMap.put("mp3name", obj.getName());
						tmpMap.put("mp3path", obj.getPath());
						myList.add(tmpMap);
					} else if ((obj.getPath().toLowerCase().endsWith(".mp3"))
							|| (obj.getPath().toLowerCase().endsWith(".wav"))) {
						Map tmpMap = new HashMap();
						tmpMap.put("img", R.drawable.mp3ico);
						tmpMap.put("mp3name", obj.getName());
						tmpMap.put("mp3path", obj.getPath());
						myList.add(tmpMap);
					}
				}
			}
		}
		return myList;
	}

	
	//监听器
	public void onClick(View arg0) {
		// Both buttons do the same: commit preferences, return to MainPage with a fade, and
		// finish.
		switch (arg0.getId()) {
		case R.id.mp3Submit: { // 点击确定按钮之后
			editor.commit();
			Intent intent3 = new Intent(this, MainPage.class);
			startActivity(intent3);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
		}
			break;
		case R.id.mp3Reset: {
			editor.commit();
			Intent intent1 = new Intent(this, MainPage.class);
			startActivity(intent1);
			overridePendingTransition(R.anim.fade, R.anim.hold);
			finish();
		}
			break;
		}
	}
}
