/*
 * Holds a download's total size, completed size and URL, fixed at construction and read through
 * getters.
 */
package com.telvivik.data;

/**
 * 下载信息: 文件大小，已完成大小，下载路径
 */
public class LoadInfo {
	private int fileSize;
	private int complete;
	private String urlstring;

	public LoadInfo(int fileSize, int complete, String urlstring) {
		this.fileSize = fileSize;
		this.complete = complete;
		this.urlstring = urlstring;
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getComplete() {
		return complete;
	}
}
