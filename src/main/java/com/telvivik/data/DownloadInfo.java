/*
 * Holds one download record as Dao stores and reads it: byte positions, completed size, URL and
 * version. It is immutable once built.
 */
package com.telvivik.data;

/**
 * 一条下载记录: 开始位置，结束位置，已完成大小，下载路径，数据版本
 */
public class DownloadInfo {
	private int startPos;
	private int endPos;
	private int compeleteSize;
	private String url;
	private String version;

	/**
	 * The argument order is the order Dao.getInfos reads its columns, so keep the two in step.
	 */
	public DownloadInfo(int startPos, int endPos, int compeleteSize,
			String url, String version) {
		this.startPos = startPos;
		this.endPos = endPos;
		this.compeleteSize = compeleteSize;
		this.url = url;
		this.version = version;
	}

	public int getStartPos() {
		return startPos;
	}

	public int getEndPos() {
		return endPos;
	}

	public int getCompeleteSize() {
		return compeleteSize;
	}

	public String getUrl() {
		return url;
	}

	public String getVersion() {
		return version;
	}
}
