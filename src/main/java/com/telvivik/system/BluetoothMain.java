/*
 * Lists the phone's already paired Bluetooth devices and lets the user pick one to use. A long
 * press on a row asks for confirmation, then connects to the device on a background thread. On
 * success the socket is closed again and the device address is stored under "bluetoothAddress" in
 * the "lkgo" preferences. The static isExist flag is cleared in onCreate and set by the back key,
 * and the connection thread checks it before showing a result dialog. Buttons toggle and save the
 * "bluetoothtip" flag, open the system Bluetooth settings, or return to SystemMain.
 */
package com.telvivik.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.telvivik.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BluetoothMain extends Activity implements View.OnClickListener{
	
	public static boolean b=false;
	/**
	 * Static, so it keeps its value across instances; onCreate resets it to false and the back key
	 * sets it to true before the screen finishes.
	 */
	private static boolean isExist=false;//界面是否已经退出
	private ListView showAllBluetooth=null;
	private Button bluetoothReset=null;//返回主界面
	private Button bluetoothSheZhi=null;//蓝牙设置
	private BluetoothAdapter mBluetoothAdapter=null;
	private BluetoothSocket mySocket=null;
	private ArrayList<Map> allBluetooth=null;
	private Map tmpMap=null;
	private ImageButton bluetoothTip=null;
	/**
	 * Holds 1 or 0; it is loaded from "bluetoothtip" with a default of 1, flipped by the
	 * bluetoothTip button and used to pick that button's icon.
	 */
	private int IFBLUETOOTHTIP=1;//是否开启保存上次连接的蓝牙
	private ProgressDialog progressDialog=null;//连接时显示的进度条
	private DisplayMetrics dm;
    private SharedPreferences settings=null;//用来存放之前设置过的参数
    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when opening the socket to
     * the chosen device.
     */
    private static final UUID MY_UUID =
            UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	//onCreate函数
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		//为activity进行初步化
    	super.onCreate(savedInstanceState);
    	//根据屏幕分辨率隐藏标题并全屏运行
        dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Every branch hides the title, but fullscreen is only set for 800x480, 1024x600 and any
		// size not listed; 480x320, 320x240 and 960x640 keep the status bar. requestWindowFeature
		// must run before setContentView below, or the platform rejects it.
		if(dm.widthPixels==800&&dm.heightPixels==480){
		    requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  //定义全屏参数
		}else if(dm.widthPixels==1024&&dm.heightPixels==600){
			requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  //定义全屏参数
		}else if(dm.widthPixels==480&&dm.heightPixels==320){
			requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		}else if(dm.widthPixels==320&&dm.heightPixels==240){
			requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		}else if(dm.widthPixels==960&&dm.heightPixels==640){
			requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
		}else{
			requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  //定义全屏参数
		}
        setContentView(R.layout.bluetooth);//显示进行的设置界面
        isExist=false;//设置界面未退出状态
        // Preference file "lkgo" in private mode; the same file is shared with ChePaiMain and
        // ChePaiNum.
        settings = getSharedPreferences("lkgo", MODE_PRIVATE);//打开配置文件并进行处理
        // The flag is read before init() because init picks the bluetoothTip icon from it.
        IFBLUETOOTHTIP=settings.getInt("bluetoothtip", 1);
        init();//界面初始化
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();//获取蓝牙适配器
        // With no adapter, the dialog's OK goes back to SystemMain; allBluetooth stays null and no
        // adapter is set on the list.
        if (mBluetoothAdapter == null) {//检测到手机不支持蓝牙
        	new AlertDialog.Builder(this)   
        	.setTitle("LKGO 温馨提醒：") 
        	.setMessage("检测到此设备不支持蓝牙，将无法进行流动测速！")   
        	.setPositiveButton("确定", new DialogInterface.OnClickListener() 
        	{  
        		@Override
        		public void onClick(DialogInterface dialog, int arg1) 
        		{
        			Intent intent= new   Intent(BluetoothMain.this,SystemMain.class);
    				startActivity(intent);
    				overridePendingTransition(R.anim.fade, R.anim.hold);
    				finish();
        		}
        		
        	}).show();
        	
        } else {//检测到手机支持蓝牙
        	allBluetooth=new ArrayList<Map>();
        	// Each bonded device becomes one map with the name and address keys, in the set's
        	// iteration order; that order is also the row position used by the long-press handler.
        	Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();// 获取已匹配蓝牙设备
    		if (pairedDevices.size() > 0) {// 证明已经匹配了蓝牙设备
    			for (BluetoothDevice device : pairedDevices) {//得到所有蓝牙名字和地址
    				tmpMap = new HashMap();
    				tmpMap.put("bluetoothName",  device.getName());
    				tmpMap.put("bluetoothAddress", device.getAddress());
    				allBluetooth.add(tmpMap);
    			}
    		}
    		if(allBluetooth.size()>0){//找到已经匹配的蓝牙设备
    			// The two map keys are bound to the bluetoothName and bluetoothAddress text views
    			// of each bluetoothitem row; with no bonded devices only a toast is shown and the
    			// list stays empty.
    			SimpleAdapter adapter = new SimpleAdapter(BluetoothMain.this, (ArrayList) allBluetooth, R.layout.bluetoothitem,
    					new String[] { "bluetoothName","bluetoothAddress"}, new int[] { R.id.bluetoothName, R.id.bluetoothAddress });
    			showAllBluetooth.setAdapter(adapter);
    		}else{
    			Toast.makeText(this, "未找到已经匹配的蓝牙！",Toast.LENGTH_LONG).show();
    		}
        	
        }
        showAllBluetooth.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {//长按连接选中的蓝牙设备

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {//长按处理
				// arg2 is the row position, which indexes allBluetooth directly because the
				// adapter was built from that same list in the same order.
				final Map mMap=allBluetooth.get(arg2);//获取选中行的信息
				new AlertDialog.Builder(BluetoothMain.this)   
				.setTitle("LKGO 温馨提醒：") 
				.setMessage("确定要连接到的雷达是："+mMap.get("bluetoothName").toString()+"  ?")   
				.setPositiveButton("是", new DialogInterface.OnClickListener() 
				{  
				    @Override
				    public void onClick(DialogInterface dialog, int arg1) 
					{
				    	progressDialog = new ProgressDialog(BluetoothMain.this);// 初始化进度条
						// 设置setMessage
				    	progressDialog.setMessage("正在连接到 "+mMap.get("bluetoothName").toString()+" ,请稍等...");
				    	progressDialog.show();
						// Not cancelable, so the user cannot leave the spinner while connect() is
						// blocking.
						progressDialog.setCancelable(false);
						// connect() blocks until it succeeds or throws, so it runs off the UI
						// thread.
						new Thread() {// 启动另一个线程来进行连接
							@Override
							public void run() {//开始运行
								// The thread builds AlertDialogs itself, which needs a Looper on
								// the creating thread; Looper.loop() at the end keeps this thread
								// processing those dialogs' events.
								Looper.prepare();//初始化线程的消息队列
								try {
									// The device is looked up again from its stored address
									// string; an IOException from socket creation or connect()
									// goes to the failure dialog.
									BluetoothDevice mm=mBluetoothAdapter.getRemoteDevice(mMap.get("bluetoothAddress").toString());
									mySocket=mm.createRfcommSocketToServiceRecord(MY_UUID);
									mySocket.connect();
		    					// No dialog is shown once the back key has marked the screen as
		    					// left.
		    					if (!isExist) {//界面未退出时提示
		    						new AlertDialog.Builder(BluetoothMain.this)   
		    						.setTitle("LKGO 温馨提醒：") 
		    						.setMessage("与 "+mMap.get("bluetoothName").toString()+" 连接成功,请重新启动LKGO软件生效！")   
		    						.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		    						{  
		    							@Override
		    							public void onClick(DialogInterface dialog, int arg1) 
		    							{
		    								// The socket is closed right away, so this screen only
		    								// checks that the link can be made; then the address
		    								// is saved under "bluetoothAddress", and commit()
		    								// writes it before returning.
		    								progressDialog.dismiss();
		    								if (mySocket != null) {
		    									try {
		    										mySocket.close();
		    									} catch (IOException e) {
		    										e.printStackTrace();
		    									}
		    								}
		    								SharedPreferences.Editor setAddress=settings.edit();
		    								setAddress.putString("bluetoothAddress", mMap.get("bluetoothAddress").toString());
		    								setAddress.commit();
		    							}
		    						}).show();
		    						
		    					}
		    					//取得socket连接
		    				} catch (IOException e) {
		    					// Failure dialog; its OK closes the socket if it was created,
		    					// since createRfcommSocketToServiceRecord may have succeeded
		    					// before connect() failed.
		    					if (!isExist) {
		    						new AlertDialog.Builder(BluetoothMain.this)   
		    						.setTitle("LKGO 温馨提醒：") 
		    						.setMessage("与 "+mMap.get("bluetoothName").toString()+" 连接失败...")   
		    						.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		    						{  
		    							@Override
		    							public void onClick(DialogInterface dialog, int arg1) 
		    							{
		    								progressDialog.dismiss();
		    								if (mySocket != null) {
		    									try {
		    										mySocket.close();
		    									} catch (IOException e) {
		    										e.printStackTrace();
		    									}
		    								}
		    							}
		    						}).show();
		    						
		    					}
		    					//取得socket连接失败
		    				} finally {
		    					// Runs on both outcomes, so the spinner disappears as soon as the
		    					// result dialog is up, before the user presses OK.
		    					progressDialog.dismiss();
		    				}
		    				Looper.loop();// 启动消息循环
		    			}
		    		}.start();
				    }  
					}).setNegativeButton("否", new DialogInterface.OnClickListener() {  
					  
					    @Override  
					    public void onClick(DialogInterface arg0, int arg1) {  
					    }  
					}).show(); 
			
				// Returning false reports the long press as not consumed.
				return false;
			}
		});		
        
    }
    //初始化函数
    private void init()
    {
    	showAllBluetooth=(ListView) findViewById(R.id.showAllMp3);
    	bluetoothReset=(Button) findViewById(R.id.bluetoothReset);
    	bluetoothReset.setOnClickListener(this);
    	bluetoothSheZhi=(Button) findViewById(R.id.bluetoothSheZhi);
    	bluetoothSheZhi.setOnClickListener(this);
    	bluetoothTip=(ImageButton) findViewById(R.id.bluetoothTip);
    	bluetoothTip.setOnClickListener(this);
    	// Icon shows the saved flag: the selected image for 1, the plain image for 0.
    	if(IFBLUETOOTHTIP==1)
    	{
    		bluetoothTip.setImageResource(R.drawable.bluetoothtip_selected);
    	}
    	else
    	{
    		bluetoothTip.setImageResource(R.drawable.bluetoothtip);
    	}
    }

    /*
	 * 按键处理函数
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch (keyCode)
    	{
    		case KeyEvent.KEYCODE_BACK:
    		{
    			// Set before finishing so that a connection thread still running afterwards shows
    			// no result dialog for this closed screen.
    			isExist=true;
				Intent intent2= new   Intent(BluetoothMain.this,SystemMain.class);
				startActivity(intent2);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				finish();
    			break;    		
    		}
    	}
    	// The back key case also falls through to the default handling here.
    	return super.onKeyDown(keyCode, event);
    }
    /*
	 * 按钮单击事件处理
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
			switch (v.getId())
			{
				case R.id.bluetoothReset:
				{//返回主界面
					Intent intent= new   Intent(BluetoothMain.this,SystemMain.class);
					startActivity(intent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					finish();
					break;
				}
				case R.id.bluetoothTip:
				{//是否开启保存上一次连接的蓝牙
					// Flips the flag between 1 and 0, updates the icon to match and saves the new
					// value at once, so the next onCreate loads it.
					if(IFBLUETOOTHTIP==1)
					{
						IFBLUETOOTHTIP=0;
						bluetoothTip.setImageResource(R.drawable.bluetoothtip);
					}
					else
					{
						IFBLUETOOTHTIP=1;
						bluetoothTip.setImageResource(R.drawable.bluetoothtip_selected);
					}
					SharedPreferences.Editor bluetoothtip=settings.edit();
					bluetoothtip.putInt("bluetoothtip",IFBLUETOOTHTIP);//存储是否保存上次的蓝牙
					bluetoothtip.commit();//确定依次的动作
					break;
				}
				case R.id.bluetoothSheZhi:
				{//打开系统蓝牙设置
					
		            // Opens the system Bluetooth settings on top of this screen without finishing
		            // it.
		            Intent myIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		            startActivity(myIntent);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					break;
				}	
			}
	}
}
