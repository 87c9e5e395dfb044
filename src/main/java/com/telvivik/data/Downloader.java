/*
 * Resumable single-thread HTTP download of one URL into a local file, with its progress kept in a
 * database through Dao. getDownloaderInfors decides from the stored record, the server version
 * text and the camera.tmp file whether to resume or restart, preallocating the file through init
 * when restarting; download then reads the record and starts MyThread. The thread requests the
 * missing byte range, writes it at the matching offset, saves the new count after each chunk and
 * posts what 1 (bytes written) or what 2 (failure) to the given Handler. The connection and file
 * are static so a caller can close the file to stop the thread.
 */
package com.telvivik.data;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.telvivik.tool.Tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader {
	public static HttpURLConnection httpURLConnection  = null;
	public static RandomAccessFile randomAccessFile  = null;
	private int fileSize;
	private String cameraTmpRoot = Environment.getExternalStorageDirectory()+"/lkgo/camera.tmp";
	private String urlstr;
	private String localfile;
	private Context context;
	private Handler mHandler;
	private Dao dao;

	/**
	 * 下载器
	 *
	 * @param urlstr
	 *            下载路径
	 * @param localfile
	 *            文件保存路径
	 * @param context
	 *            上下文 用于操作数据库
	 * @param mHandler
	 *            当前线程的Handler(用于做进度显示)
	 */
	public Downloader(String urlstr, String localfile, Context context,
			Handler mHandler) {
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.context = context;
		this.mHandler = mHandler;
		dao = new Dao(context);
		
	}

	/**
	 * 获取LoadInfo封装了下载信息以及当前下载进度
	 *
	 * @return
	 */
	public LoadInfo getDownloaderInfors() {
		LoadInfo loadInfo = null;
		// Branches on isFirst; every restart path saves a record spanning 0 to fileSize-1 with
		// nothing complete, tagged with the current server version text.
		if (isFirst(urlstr)) {
			init();
			String infos = Tool.getVersion(context,DownFile.AndroidDataVersionPATH);
			DownloadInfo info = new DownloadInfo(0, fileSize - 1, 0, urlstr,infos);

			// 初始化开始位置，停止位置，已下载的量为0
			dao.saveInfos(info);

			loadInfo = new LoadInfo(fileSize, 0, urlstr);
		} else {
			// The saved record is reused only when camera.tmp exists, is non-empty and the server
			// version text equals the stored one; a null version, an empty file or a changed
			// version drops the temp file and record and restarts.
			DownloadInfo info = dao.getInfos(urlstr);
			String infos = Tool.getVersion(context,DownFile.AndroidDataVersionPATH);
			File myFile = new File(cameraTmpRoot);
			if(myFile.exists()){
				if (infos != null && infos.equals(info.getVersion())) {
					// Total size is the inclusive range length, e.g. start 0 and end 999 give 1000
					// bytes.
					int size = info.getEndPos() - info.getStartPos() + 1;
					int compeleteSize = info.getCompeleteSize();
					if(myFile.length()==0){
						deleteFile(cameraTmpRoot);
						init();
						DownloadInfo infow = new DownloadInfo(0, fileSize - 1, 0,urlstr,infos);
						// 初始化开始位置，停止位置，已下载的量为0
						dao.saveInfos(infow);

						loadInfo = new LoadInfo(fileSize, 0, urlstr);
					}else{
						loadInfo = new LoadInfo(size, compeleteSize, urlstr);
					}
				} else {
					deleteFile(cameraTmpRoot);
					init();
					DownloadInfo infow = new DownloadInfo(0, fileSize - 1, 0,urlstr,infos);
					// 初始化开始位置，停止位置，已下载的量为0
					dao.saveInfos(infow);

					loadInfo = new LoadInfo(fileSize, 0, urlstr);
				}
			}else{
				init();
				DownloadInfo infow = new DownloadInfo(0, fileSize - 1, 0,urlstr,infos);
				// 初始化开始位置，停止位置，已下载的量为0
				dao.saveInfos(infow);

				loadInfo = new LoadInfo(fileSize, 0, urlstr);
			}
			
		}
		return loadInfo;
	}

	/**
	 * 初始化
	 */
	private void init() {
		// getContentLength returns -1 when the server sends no length; any exception leaves
		// fileSize at its previous value, 0 on a fresh instance, and DownFile then treats the
		// download as failed.
		try {
			URL url = new URL(urlstr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			// 获取文件大小
			fileSize = connection.getContentLength();

			File file = new File(this.localfile);
			// Preallocating the full size lets the worker seek to any offset before writing.
			if (!file.exists()) {
				file.createNewFile();
			}

			// 创建固定大小的文件
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");

			// 服务器没有给出大小(-1)时不设长度, 文件和连接照常关闭
			if (fileSize > 0) {
				raf.setLength(fileSize);
			}
			raf.close();
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断是否是第一次下载
	 *
	 * @param urlstr
	 *            下载路径
	 * @return 是否第一次下载
	 */
	public boolean isFirst(String urlstr) {
		// getDownloaderInfors treats a true result as a fresh start.
		return dao.isHasInfors(urlstr);
	}

	/**
	 * 按数据库中的下载记录启动下载线程
	 */
	public void download() {
		// Needs the record that getDownderInfors saved for urlstr, since the thread's range comes
		// from it.
		DownloadInfo info = dao.getInfos(urlstr);
		MyThread myThread = new MyThread(info.getStartPos(), info.getEndPos(),
				info.getCompeleteSize(), info.getUrl());
		myThread.start();
	}

	/**
	 * 删除下载记录
	 *
	 * @param urlstr
	 */
	public void delete(String urlstr) {
		dao.delete(urlstr);
	}

	public class MyThread extends Thread {
		private int startPos;
		private int endPos;
		private int compeleteSize;
		private String urlstr;

		/**
		 * @param startPos
		 *            开始点
		 * @param endPos
		 *            结束点
		 * @param compeleteSize
		 *            完成度
		 * @param urlstr
		 *            下载路径
		 */
		public MyThread(int startPos, int endPos, int compeleteSize, String urlstr) {
			this.startPos = startPos;
			this.endPos = endPos;
			this.compeleteSize = compeleteSize;
			this.urlstr = urlstr;
		}

		public void run() {
			InputStream is = null;
			try {
				// The resume offset is start plus completed bytes: start 0, 400 complete and end
				// 999 request bytes=400-999 and seek to 400, so new bytes land after the saved
				// ones.
				URL url = new URL(urlstr);
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setConnectTimeout(5 * 1000);
				httpURLConnection.setRequestMethod("GET");
				// 设置获取资源的范围 HTTP请求允许服务器只传送一部分页面
				httpURLConnection.setRequestProperty("Range", "bytes="
						+ (startPos + compeleteSize) + "-" + endPos);

				// 获取固定大小的temp文件
				randomAccessFile = new RandomAccessFile(localfile , "rwd");

				// 将一个已声明的RandomAccessFile变量的文件指针移动到你想要的位置上
				randomAccessFile.seek(startPos + compeleteSize);

				is = httpURLConnection.getInputStream();
				byte[] buffer = new byte[1024];
				int length = -1;
				// Each chunk is at most 1024 bytes; the count is saved before the progress
				// message, so a later resume starts after every byte already written.
				while ((length = is.read(buffer)) != -1) {
					randomAccessFile.write(buffer, 0, length);
					compeleteSize += length;
					// 更新数据库中的下载信息
					dao.updataInfos(compeleteSize, urlstr);
					Message messD2 = Message.obtain();
					messD2.what = 1;
					messD2.arg1 = length;
					mHandler.sendMessage(messD2);
				}

				// 判断是否下载完毕，未完成则通知失败
				DownloadInfo info = dao.getInfos(urlstr);
				// Expected length comes from the stored inclusive range; a stream that ends early,
				// e.g. after 700 of 1000 bytes, yields a failure message while the saved count
				// lets the next run resume at 700.
				int compeleteSize2 = info.getEndPos()-info.getStartPos()+1;
	
				if (compeleteSize < compeleteSize2) {
					Message messD = Message.obtain();
					messD.what = 2;
					messD.arg1 = 0;
					mHandler.sendMessage(messD);
				}
			} catch (IOException e) {
				// Covers network errors and the IOException raised when DownFile's cancel button
				// closes the file mid-write.
				Message messD = Message.obtain();
				messD.what = 2;
				messD.arg1 = 0;
				mHandler.sendMessage(messD);
				e.printStackTrace();
			}finally {
			    // Any failure while closing is only printed, so the thread always ends after this
			    // block.
			    try {
			    	if(is!=null){
			    		is.close();
			    	}
			    	if(randomAccessFile!=null){
			    		randomAccessFile.close();
			    	}
					httpURLConnection.disconnect();
					dao.closeDb();
				} catch (Exception e) {
					e.printStackTrace();
				}
			  }
		}
	}
	
	/**
	 * 删除临时文件并清除下载记录
	 *
	 * @param iFilePath
	 */
	private void deleteFile(String iFilePath) {
		// Also removes the record for this downloader's URL, so the caller must save a fresh one
		// afterwards, as getDownloaderInfors does.
		if (Tool.checkSDCardStatus()) {
			File myFile = new File(iFilePath);
			if (myFile.exists()) {
				myFile.delete();
			}
			delete(urlstr);
		}
	}
}
