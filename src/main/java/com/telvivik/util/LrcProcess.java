/*
 * Holds lyric processing, with a nested type for one timed lyric line.
 */
package com.telvivik.util;

/**
 * 歌词处理
 */
public class LrcProcess {

	// 一行歌词及其时间
	public static class LrcContent {
		private int lrc_time;

		public int getLrc_time() {
			return lrc_time;
		}
	}
}
