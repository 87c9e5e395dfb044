/*
 * Holds app-wide values: request field names and their values, an agent id, an upgrade download
 * URL, result codes, and a lookup of an installed package's version code.
 */
package com.telvivik.tool;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 全局设置
 */
public class Config {
	// 根据版本配置信息
	public static final Boolean releaseFlag = true;
	 public static String agentIdValue="230311";
	 public static String serverPostURL = "http://www.upgrade-host.example/Public/Uploads/Android/camera.bin";

	public static String ClientProgCode = "10008";
	public static String agentId = "agentId";
	public static String processCode = "processCode";
	public static String clientDataType = "type";
	public static String postCon = "content";
	public static String clientType = "client";
	public static String clientTypeValue = "1";

	public static final int NET_ERROR = 999;
	public static final int NET_SETERROR = 998;
	public static final int DownLoadAPK_OK=26;
    //获取版本号
	public static int getVerCode(Context context) {
		int verCode = -1;
		try {
			// Looks up the fixed package com.lkgo, not the caller's own package; if it is absent
			// the exception is swallowed and -1 is returned.
			verCode = context.getPackageManager().getPackageInfo("com.lkgo",
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return verCode;
	}

}
