/*
 * Checks a remote version text against the installed data version, asks the user whether to fetch
 * new data, and downloads it through Downloader while a progress dialog is shown. isUpdateData
 * parses the server text and calls downDataDialog, whose Download button calls downloadData; that
 * creates the Downloader, sizes the dialog from its LoadInfo and starts the worker thread.
 * Progress and failure messages come back to mHandler, which on completion replaces camera.bin
 * with the downloaded file and reports the outcome to the caller's dataHandler as what 1 (done) or
 * what 2 (failed).
 */
package com.telvivik.data;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.telvivik.MainPage;
import com.telvivik.R;
import com.telvivik.net.NetworkTool;
import com.telvivik.tool.Tool;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class DownFile {

	/**
	 * Static so the button listeners and mHandler reach the same dialog; each downloadData call
	 * replaces it, so only the latest download's dialog is tracked.
	 */
	public static ProgressDialog downloadDialog = null;
	public static boolean downApkCancel = false;

	public static String AndroidDataVersionPATH = "http://updates.example/autoupdate/Android_version.txt";

	private Downloader downloader;
	private HttpURLConnection httpURLConnectionForV;
	/**
	 * The download target and camera.bin both sit directly in this lkgo folder of external
	 * storage; filePath is built from it in the constructor.
	 */
	private String fileRoot = Environment.getExternalStorageDirectory()
			+ "/lkgo/";
	private String cameraRoot = Environment.getExternalStorageDirectory()
			+ "/lkgo/camera.bin";

	/**
	 * 处理下载进度消息
	 */
	private Handler mHandler = new Handler() {
		// Runs on the looper of the thread that built this DownFile, since the no-argument Handler
		// binds to it; Downloader's worker thread posts here, with what 1 carrying the bytes just
		// written in arg1 and what 2 signalling failure.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				final int length = msg.arg1;
				downloadDialog.incrementProgressBy(length);
				// The bar starts at the bytes already saved, so it reaches its max only once every
				// byte is written; e.g. max 1000, resumed at 400, chunks adding up to 600 land
				// here.
				if (downloadDialog.getProgress() == downloadDialog.getMax()) {
					downloadDialog.dismiss();
					// 文件下载完成之后，删除旧文件，并重命名新的文件
					deleteFile(cameraRoot);
					renameFile(filePath);
					Message messD3 = Message.obtain();
					messD3.what = 1;
					messD3.arg1 = 1;
					dataHandler.sendMessage(messD3);
				}
				break;
			case 2:
				// Reports failure to the caller before closing the dialog; downloadData also sends
				// this message directly when the file size is unknown.
				Message messD = Message.obtain();
				messD.what = 2;
				messD.arg1 = 2;
				dataHandler.sendMessage(messD);

				downloadDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	private Context context;
	private String filePath;
	private String downURL;
	private Handler dataHandler;

	public DownFile(Context context, String iFileName, String iDownURL,
			Handler dataHandler) {
		this.context = context;
		// The target file lives in the lkgo folder until completion, when renameFile moves it to
		// camera.bin in the same folder.
		filePath = fileRoot + iFileName;
		downURL = iDownURL;
		this.dataHandler = dataHandler;
	}

	/**
	 * 检查下载文件是否存在，不存在则创建
	 * 
	 * @return SD卡可用时为true
	 */
	private boolean checkFileExist() {
		// Returns true whenever the SD card is usable, even if createNewFile fails; mkdir creates
		// only the lkgo folder itself, so its parent must already exist.
		boolean flag = false;
		if (Tool.checkSDCardStatus()) {
			File myFile = new File(filePath);
			if (myFile.exists()) {
				flag = true;
			}else {
				File myPath = new File(fileRoot);
				if (!myPath.exists()) {
					myPath.mkdir();
				}				
				try {
					myFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				flag = true;
			}
		}
		return flag;
	}

	// 检查手机版本与服务器是否一致
	public void isUpdateData(String oldDataVersion) {
		String newDataVersion = null;

		String afterTrimStr = null;
		String data_info = null;
		String data_describe = null;

		// Fetches the version text synchronously on the calling thread; a connect result of -1
		// ends the check without any prompt.
		httpURLConnectionForV = NetworkTool.openUrl(context,
				AndroidDataVersionPATH);

		if (NetworkTool.connect(httpURLConnectionForV) == -1) {
			return;
		}

		data_info = NetworkTool.fetchData_doClose(httpURLConnectionForV);
		// The offsets 13 and 14 are the lengths of data_version= and data_describe=, so
		// data_version=12data_describe=Xprogram_version=3 gives version 12 and description X; the
		// three keys must appear in that order or substring throws.
		afterTrimStr = Tool.trimStr(data_info);
		// 返回内容没有版本信息时(如错误页面或空内容)不提示更新
		if (afterTrimStr.indexOf("data_version=") == -1
				|| afterTrimStr.indexOf("data_describe=") == -1
				|| afterTrimStr.indexOf("program_version=") == -1) {
			return;
		}

		// 得到数据版本号
		newDataVersion = afterTrimStr.substring(
				afterTrimStr.indexOf("data_version=") + 13,
				afterTrimStr.indexOf("data_describe="));

		// 得到数据更新内容
		data_describe = afterTrimStr.substring(
				afterTrimStr.indexOf("data_describe=") + 14,
				afterTrimStr.indexOf("program_version="));

		// Prompts only when MainPage.ISFIRST is set and the server version differs from
		// oldDataVersion, which must not be null.
		if (MainPage.ISFIRST && !oldDataVersion.equals(newDataVersion)) {
			downDataDialog(data_describe);
		}
	}

	/**
	 * 下载数据文件
	 */
	public void downloadData() {
		if (!Tool.checkSDCardStatus()) {
			Tool.DisplayToast(context, "无SD卡,请插入可用的SD卡");
			return;
		}

		// checkFileExist creates the empty target file if needed and fails only when the SD card
		// is unusable, which is why the else branch repeats the SD card message.
		if (checkFileExist()) {
			downloadDialog = new ProgressDialog(context);
			downloadDialog.setIcon(R.drawable.logo);
			downloadDialog.setTitle("LKGO数据下载进度");
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Dismissing leaves the worker thread running; its progress messages still reach
			// mHandler, which keeps updating the hidden dialog and still finishes the rename.
			downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE, "后台下载",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// 关闭对话框，下载在后台继续
							downloadDialog.dismiss();

						}
					});
			// Closing the shared RandomAccessFile makes the worker's next write throw IOException,
			// which the worker turns into a what 2 failure message.
			downloadDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消下载",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// 取消下载：关闭正在写入的文件
							dialog.cancel();

							try {
								if (downloader.randomAccessFile != null) {
									downloader.randomAccessFile.close();

								}

							} catch (IOException e) {

								e.printStackTrace();

							}

						}
					});
			downloadDialog.show();

			// getDownloaderInfors makes network requests on this thread and decides from the
			// stored record and the temp file whether to resume or restart.
			downloader = new Downloader(downURL, filePath, context, mHandler);
			final LoadInfo loadInfo = downloader.getDownloaderInfors();
			// 取不到文件大小时不下载, 提示下载失败
			if (loadInfo.getFileSize() <= 0) {
				mHandler.sendEmptyMessage(2);
				return;
			}
			// Max is the total size and the start value is the bytes already saved, matching the
			// Range the worker will request.
			downloadDialog.setMax(loadInfo.getFileSize());
			downloadDialog.setProgress(loadInfo.getComplete());

			downloader.download();
		} else {
			Tool.DisplayToast(context, "无SD卡,请插入可用的SD卡");
		}
	}

	/**
	 * 下载更新数据对话框
	 * 
	 * @param describe
	 */
	private void downDataDialog(String describe) {
		// The two branches differ only in wording: an existing target file means a partial
		// download to continue; both Download buttons call downloadData and Cancel does nothing.
		File f = new File(filePath);
		if (f.exists()) {
			new AlertDialog.Builder(context)
					.setTitle("LKGO 温馨提醒：")
					.setMessage(
							"检测到" + describe + "最新LKGO数据，是否继续下载最新LKGO数据？"
									+ "(因升级所产生的GPRS流量服务费由运营商收取，示例科技提供的数据升级免费！)")
					.setPositiveButton("下载",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int arg1) {

									downloadData();

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
		} else {
			new AlertDialog.Builder(context)
					.setTitle("LKGO 温馨提醒：")
					.setMessage(
							"检测到" + describe + "最新LKGO数据，是否下载最新LKGO数据？"
									+ "(因升级所产生的GPRS流量服务费由运营商收取，示例科技提供的数据升级免费！)")
					.setPositiveButton("下载",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int arg1) {

									downloadData();

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create().show();
		}
	}

	/**
	 * 删除旧的数据文件并清除下载记录
	 * 
	 * @param iFilePath
	 */
	private void deleteFile(String iFilePath) {
		// Relies on downloader, which downloadData assigns before any progress message can arrive.
		if (Tool.checkSDCardStatus()) {
			File myFile = new File(iFilePath);
			if (myFile.exists()) {
				myFile.delete();
			}
			downloader.delete(downURL);
		}
	}

	/**
	 * 将下载完成的文件重命名为camera.bin
	 * 
	 * @param filePath
	 *            下载完成的文件路径
	 */
	private void renameFile(String filePath) {
		// The parameter shadows the field; mHandler passes the field, so the finished download
		// becomes camera.bin.
		if (Tool.checkSDCardStatus()) {
			File myFile = new File(filePath);
			File newFile = new File(cameraRoot);
			if (myFile.exists()) {
				myFile.renameTo(newFile);
			}
		}
	}

}
