/*
 * Static helpers for UI and network: a long toast, an SD card mount check, a dialog that leads to
 * wireless settings, and two methods that open a URL through NetworkTool, where getVersion reads
 * the body, strips spaces and cuts out the text between the version= and describe= markers.
 */
package com.telvivik.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import com.telvivik.net.NetworkTool;

import java.net.HttpURLConnection;

/**
 * 工具类
 */
public class Tool {
	/**
	 * 显示提示信息
	 *
	 * @param context
	 *            上下文
	 * @param displayText
	 *            提示内容
	 */
	public static void DisplayToast(Context context, String displayText) {
		Toast.makeText(context, displayText, Toast.LENGTH_LONG).show();
	}

	// 检测SD卡是否存在
	public static boolean checkSDCardStatus() {
		boolean SDCardStatus = false;
		// Only MEDIA_MOUNTED counts, so a card mounted read-only reports false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			SDCardStatus = true;
		}
		return SDCardStatus;
	}

	// 跳转到网络设置界面
	public static void forwardNetSetDialog(final Activity context) {
		new AlertDialog.Builder(context)
				.setTitle("网络配置")
				.setMessage("无法连接网络，请检查手机的网络连接设置")
				.setPositiveButton("网络设置",
						new DialogInterface.OnClickListener() {// 添加确定按钮
							@Override
							public void onClick(DialogInterface dialog,
												int whichButton) {// 确定按钮的响应事件

								// Request code 0 is what the activity's onActivityResult receives
								// when the user comes back from settings.
								context.startActivityForResult(new Intent(
										Settings.ACTION_WIRELESS_SETTINGS), 0);
							}
						})
				.setNegativeButton("关闭",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {

							}
						}).create().show();
	}



	// 获取软件版本
	public static String getVersion(Context ctx, String url) {
		String code = null;
		// 打开与一个URL相连接
		HttpURLConnection httpConn = NetworkTool.openUrl(ctx, url);
		// Only a -1 from connect skips reading; any other value leads to fetching the body.
		if (NetworkTool.connect(httpConn) != -1) {
			String codeTemp = NetworkTool.fetchData_doClose(httpConn);
			codeTemp = trimStr(codeTemp);
			// 没有这些标记时(如错误页面)code仍为null
			if (codeTemp.indexOf("version=") == -1 || codeTemp.indexOf("describe=") == -1) {
				return code;
			}
			// 截取 "version=" 与 "describe=" 之间的内容
			code = codeTemp.substring(codeTemp.indexOf("version=") + 8,
					codeTemp.indexOf("describe="));
		}
		return code;
	}

	// 判断是否可以连接
	public static boolean isCon(Context ctx, String url) {
		HttpURLConnection httpConn = NetworkTool.openUrl(ctx, url);
		if (NetworkTool.connect(httpConn) != -1) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 清除字符串中所有的空格
	 *
	 * @param srcStr
	 *            需要处理的字符串
	 * @return String 去除所有空格后的字符串
	 */
	public static String trimStr(String srcStr) {
		String returnStr;
		// replaceAll takes a regex, but a lone space is literal, so every space goes while tabs
		// and newlines stay.
		if (srcStr.indexOf(" ") != -1) {
			returnStr = srcStr.replaceAll(" ", "");
		}else{
			returnStr=srcStr;
		}
		return returnStr;
	}
}
