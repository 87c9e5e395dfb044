/*
 * Declares native methods for a search engine: setup with a route name, GPS and radar data fed in,
 * a search run by CameraSearch, and getters that read status and results back as short or int
 * values.
 */
package com.norbevik;

public class SearchCamera {

	//初始化
    public native boolean cameraInit(String strRouteName);
    
    //把GPS数据送给雷达检测设备
    public native void setGPSINFO(int speed, int accuracy, short altitude, long lGPSX, long lGPSY);
    
    //关闭搜索库并且释放内存
    public native void cameraDeInit();         

    //设置雷达工作模式
    public native void radarSetMode(int type);

    //雷达spp 转换unit 数据（数据解析）
    public native void radarParseData(byte[] data, int type);

    //更新雷达状态
    public native void radarUpdateStatus();    

    public native short getwDisToCamera();
    public native short getwVoiceCode();
    
    public native int getnRadarStrength();
    public native int getnRadarType(); 
    public native int getbCameraSpeedLimite();

    //获取版本信息
    public native String cameraGetVersion();
    
    //获取是否需要静音
    public native int getISNeedMute();
    
    public native int getISRadarConnected();
    
    public native long getGPS_CalcDistance(long lGPsX1, long lGPsY1, long lGPsX2, long lGPsY2);    
    
    public native int getbFindCamera();
    
    public native void cameraSetSearchRange(int nSearchRange, int nEndRange);
    
    /**
     * Takes the angle as a long, so the int from NMEAParser.getAngle widens into it without loss.
     */
    public native void CameraSearch(long wAngle);
    
}
