/*
 * Keeps resumable download records in a SQLite database, with one row per URL in the download_info
 * table. Callers check whether a record exists, save or replace it, read it back, update the
 * completed size, delete it, and finally close the database.
 */
package com.telvivik.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录的数据库操作，每个下载路径一条记录
 */
public class Dao {
	private static final String TABLE = "download_info";
	private SQLiteOpenHelper dbHelper;

	public Dao(Context context) {
		// The database is version 1. onCreate builds the table the first time a readable or
		// writable database is asked for.
		dbHelper = new SQLiteOpenHelper(context, "download.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// url is the primary key, which keeps one row per URL. saveInfos's "insert or
				// replace" depends on that key to overwrite the old row instead of adding a second
				// one.
				db.execSQL("create table " + TABLE
						+ " (url text primary key, start_pos integer, end_pos integer,"
						+ " compelete_size integer, version text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion,
					int newVersion) {
			}
		};
	}

	/**
	 * 是否没有该路径的下载记录(没有时为true，即第一次下载)
	 */
	public boolean isHasInfors(String urlstr) {
		// count(*) always yields exactly one row, so moveToFirst and getInt(0) need no check. An
		// unknown URL gives 0, and the method returns true.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select count(*) from " + TABLE + " where url=?",
				new String[] { urlstr });
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count == 0;
	}

	/**
	 * 保存下载记录，替换该路径原有的记录
	 */
	public void saveInfos(DownloadInfo info) {
		dbHelper.getWritableDatabase().execSQL(
				"insert or replace into " + TABLE
						+ " (url, start_pos, end_pos, compelete_size, version) values (?,?,?,?,?)",
				new Object[] { info.getUrl(), info.getStartPos(),
						info.getEndPos(), info.getCompeleteSize(),
						info.getVersion() });
	}

	/**
	 * 得到该路径的下载记录，没有时为null
	 */
	public DownloadInfo getInfos(String urlstr) {
		// The select order is start, end, completed, url, version. That differs from the table's
		// column order but matches the DownloadInfo constructor's arguments.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
				"select start_pos, end_pos, compelete_size, url, version from "
						+ TABLE + " where url=?", new String[] { urlstr });
		DownloadInfo info = null;
		// moveToFirst is false when no row matches, so info stays null. The primary key means at
		// most one row can match.
		if (cursor.moveToFirst()) {
			info = new DownloadInfo(cursor.getInt(0), cursor.getInt(1),
					cursor.getInt(2), cursor.getString(3), cursor.getString(4));
		}
		cursor.close();
		return info;
	}

	/**
	 * 更新已下载的大小
	 */
	public void updataInfos(int compeleteSize, String urlstr) {
		// Only compelete_size changes. For a URL with no row the update touches nothing and adds
		// no record.
		dbHelper.getWritableDatabase().execSQL(
				"update " + TABLE + " set compelete_size=? where url=?",
				new Object[] { compeleteSize, urlstr });
	}

	/**
	 * 删除该路径的下载记录
	 */
	public void delete(String urlstr) {
		dbHelper.getWritableDatabase().execSQL(
				"delete from " + TABLE + " where url=?",
				new Object[] { urlstr });
	}

	/**
	 * 关闭数据库，之后的调用会重新打开
	 */
	public void closeDb() {
		dbHelper.close();
	}
}
