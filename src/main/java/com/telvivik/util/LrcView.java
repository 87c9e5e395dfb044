/*
 * A TextView for lyrics that keeps the index of the current line, set through SetIndex.
 */
package com.telvivik.util;

import android.content.Context;
import android.widget.TextView;

/**
 * 歌词显示，记录当前歌词行
 */
public class LrcView extends TextView {
	private int index = 0;

	public LrcView(Context context) {
		super(context);
	}

	public void SetIndex(int index) {
		this.index = index;
	}
}
