/*
 * Inflates the showspeed layout into this RelativeLayout and exposes its background and three
 * other ImageViews through static fields, so other code can change their images. Touches drag the
 * whole layout across the screen by rewriting the x and y of its WindowManager.LayoutParams and
 * calling updateViewLayout. The drag fields are static, so every instance shares them.
 */
package com.telvivik;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class SpeedLayout extends RelativeLayout {

	private WindowManager speedWM = null;
	private WindowManager.LayoutParams speedWMParams = null;
	private Context ctx = null;
	public static View mySpeedView = null;
	/**
	 * Each new instance overwrites these fields, so they point at the most recently built view.
	 */
	public static ImageView speedBg = null,speed_B=null,
			speed_S=null,speed_G=null;
	/**
	 * Raw screen coordinates of the latest touch (x, y) and of the first press seen (movex,
	 * movey).
	 */
	private static float x, y, movex, movey;
	/**
	 * Becomes 0 on the first ACTION_DOWN and is never set back, so movex and movey keep that first
	 * press for every later drag.
	 */
	private static int sign = 1;

	public SpeedLayout(Context context) {
		super(context);
		ctx = context;
		WindowManager.LayoutParams myparams = new WindowManager.LayoutParams();
		myparams.height = LayoutParams.WRAP_CONTENT;
		myparams.width = LayoutParams.WRAP_CONTENT;
		setLayoutParams(myparams);
		LayoutInflater lf = LayoutInflater.from(context);
		this.speedWM = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		this.speedWMParams = new WindowManager.LayoutParams();
		mySpeedView = lf.inflate(R.layout.showspeed, null);
		speedBg = (ImageView) mySpeedView.findViewById(R.id.speedBg);
		speed_B = (ImageView) mySpeedView.findViewById(R.id.speed_B);
		speed_S = (ImageView) mySpeedView.findViewById(R.id.speed_S);
		speed_G = (ImageView) mySpeedView.findViewById(R.id.speed_G);
		this.addView(mySpeedView, myparams);

	}

	/**
	 * Always returns true, so this view receives the whole gesture. Example: a first press at
	 * (300, 500), then a move to (350, 520), sets the window offset to (50, 20).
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
	 * The layout must already be added to speedWM, using the params passed to setSpeedWMParams.
	 */
	public void xyChange() {
		speedWMParams.x = (int) (x - movex);
		speedWMParams.y = (int) (y - movey);
		speedWM.updateViewLayout(this, speedWMParams);
	}

	public WindowManager.LayoutParams getSpeedWMParams() {
		return speedWMParams;
	}

	public void setSpeedWMParams(WindowManager.LayoutParams SpeedWMParams) {
		this.speedWMParams = SpeedWMParams;
	}

}
