/*
 * Declares native methods whose bodies live in native code: openFile takes a file name and returns
 * an int, and the getters return speed, angle, position, fix and time values as numbers.
 */
package com.norbevik;

public class NMEAParser {
	public native int openFile(String fileName);
	public native void closeFile();	

	public native int getSpeed();
	public native int getAngle();
	public native int getValid();

	public native long getLongitude();	
	public native long getLatitude();	

	public native int m_btGGANumOfSatsInUse();
	public native int getm_btGGAGPSQuality();	
	
	public native int getm_btRMCDay();
	public native int getm_btRMCHour();
	public native int getm_wRMCYear();
	public native int getm_btRMCMinute();
	public native int getm_btRMCMonth();
	public native int getm_btRMCSecond();
    
}
