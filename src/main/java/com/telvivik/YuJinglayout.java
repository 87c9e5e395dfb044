/*
 * Inflates the showyujing layout into this RelativeLayout and publishes the ImageViews yuJingBg
 * and tubiao and the TextView juli through static fields for outside updates. Touch gestures move
 * the overlay by setting the x and y of yuJingWMParams to the current raw touch point minus a
 * stored press point, then asking yuJingWM to relayout the view. Position state is static and
 * shared across instances.
 */
package com.telvivik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class YuJinglayout extends RelativeLayout {

	private WindowManager yuJingWM = null;
	private WindowManager.LayoutParams yuJingWMParams = null;
	private Context ctx = null;
	public static View myYuJingView = null;
	/**
	 * Reassigned by every constructor call, so only the newest instance's children stay reachable
	 * here.
	 */
	public static ImageView yuJingBg = null,tubiao=null;
	public static TextView juli=null;
	/**
	 * Holds the current raw touch (x, y) and the raw point of the first press (movex, movey).
	 */
	private static float x, y, movex, movey;
	/**
	 * Cleared on the first ACTION_DOWN only, so every later drag measures from that same first
	 * press.
	 */
	private static int sign = 1;

	public YuJinglayout(Context context) {
		super(context);
		ctx = context;
		WindowManager.LayoutParams myparams = new WindowManager.LayoutParams();
		myparams.height = LayoutParams.WRAP_CONTENT;
		myparams.width = LayoutParams.WRAP_CONTENT;
		setLayoutParams(myparams);
		LayoutInflater lf = LayoutInflater.from(context);
		this.yuJingWM = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		this.yuJingWMParams = new WindowManager.LayoutParams();
		myYuJingView = lf.inflate(R.layout.showyujing, null);
		yuJingBg = (ImageView) myYuJingView.findViewById(R.id.yuJingBg);
		tubiao = (ImageView) myYuJingView.findViewById(R.id.yuJingTuBiao2);
		juli = (TextView) myYuJingView.findViewById(R.id.yuJingJuLi);
		this.addView(myYuJingView, myparams);

	}

	/**
	 * Consumes every event by returning true. Example: a first press at (100, 200), then a finger
	 * at (160, 260) on ACTION_UP, places the window at x=60, y=60.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		x = event.getRawX();
		y = event.getRawY();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			xyChange();
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (sign == 1) {
				sign = 0;
				movex = event.getRawX();
				movey = event.getRawY();
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			xyChange();
		}
		return true;
	}

	/**
	 * Works on the params set through setWmParams, otherwise on a fresh default object, and needs
	 * this view to be attached to yuJingWM.
	 */
	public void xyChange() {
		yuJingWMParams.x = (int) (x - movex);
		yuJingWMParams.y = (int) (y - movey);
		yuJingWM.updateViewLayout(this, yuJingWMParams);
	}

	public WindowManager.LayoutParams getyuJingWMParams() {
		return yuJingWMParams;
	}

	public void setWmParams(WindowManager.LayoutParams yuJingWMParams) {
		this.yuJingWMParams = yuJingWMParams;
	}

}
