/*
 * Shows a grid of plate characters as a small untitled window placed with fixed coordinates. A tap
 * reads the current plate text from "myNum" in the "lkgo" preferences and appends the tapped
 * character, inserting "·" after the first character. The result is written back, and ChePaiMain's
 * static label is updated if that screen still exists. A stored text already longer than six
 * characters is not extended; a dialog is shown whose OK closes the picker. The last grid item,
 * "退出", just closes it.
 */
package com.telvivik.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.telvivik.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChePaiNum extends Activity {
	private GridView allChePaiNum=null;//所有车牌数字
	/**
	 * Static list rebuilt by init() on every onCreate; its index order is the grid's cell order,
	 * which the click handler relies on.
	 */
	private static List<Map> chepai=null;
	private Map tmp=null;
	private SharedPreferences settings=null;
	private String chepainum="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题		
		setContentView(R.layout.setchepainum);
		//dialog进行窗口属性设置
		WindowManager.LayoutParams params = getWindow().getAttributes(); 
		// The position is set on the window attributes after setContentView and applied with
		// setAttributes.
		params.x = 0;   //X坐标大小
		params.y = 109;    //Y坐标大小
		getWindow().setAttributes(params);
		init();//界面初始化
		//进行每个条信息显示的设置
		SimpleAdapter adapter = new SimpleAdapter(ChePaiNum.this, (List) chepai, R.layout.item,
				new String[] { "num"}, new int[] { R.id.shengFenName});
		allChePaiNum.setAdapter(adapter);
		allChePaiNum.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The current plate text is read from the preferences that ChePaiMain shows, so the
				// picker works even when ChePaiMain's view is not there.
				chepainum=getSharedPreferences("lkgo", MODE_PRIVATE).getString("myNum", "");
				// The exit cell is recognised by its label rather than by position.
				if(!chepai.get(arg2).get("num").toString().equals("退出"))
				{
					settings = getSharedPreferences("lkgo", MODE_PRIVATE);//打开配置文件并进行处理
					SharedPreferences.Editor mynum=settings.edit();
					// Trace: stored "" plus tap "A" saves "A"; stored "A" (length 1) becomes "A·",
					// and a tap on "1" saves "A·1". The separator is only kept in memory until it
					// is saved together with the new character.
					if(chepainum.length()==1)
					{
						chepainum+="·";
					}
					// The check uses the length before appending: a stored length of 6 still takes
					// one more character, so the saved text reaches at most 7 characters including
					// the dot.
					if(chepainum.length()<=6)
					{
						mynum.putString("myNum", chepainum+chepai.get(arg2).get("num").toString());//记录当前车牌
						mynum.commit();//确定一次的动作
						// The value just committed is read back and pushed to ChePaiMain's label
						// only when that screen has set the static view and not yet cleared it in
						// onDestroy.
						String myChePaiNum=settings.getString("myNum","");
						if(ChePaiMain.chePaiNum!=null)
						{
							ChePaiMain.chePaiNum.setText(myChePaiNum);
						}
					}
					else if(chepainum.length()>6)
					{
						// Reached when the stored text is already 7 or more characters; nothing is
						// saved, and pressing the button closes the picker.
						new AlertDialog.Builder(ChePaiNum.this)   
						.setTitle("长度超过车牌限制")
						.setNegativeButton("确 定", new DialogInterface.OnClickListener() {  
						  
						    @Override  
						    public void onClick(DialogInterface dialog, int which) {  
						    	finish();
						    }  
						})
						.show();
					}
				}
				else
				{
					finish();
				}
			}
	    	
	    });
	}
	/**
	 * Builds 37 cells in display order: A to Z, then 1 to 9, then 0, then the exit item. Each cell
	 * is a fresh map with a single "num" key, which the adapter binds to the item text view.
	 */
	private void init()
	{
		allChePaiNum=(GridView) findViewById(R.id.allChePaiNum);
		chepai=new ArrayList<Map>();
		tmp=new HashMap();
		tmp.put("num", "A");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "B");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "C");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "D");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "E");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "F");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "G");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "H");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "I");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "J");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "K");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "L");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "M");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "N");
		chepai.add(tmp);	
		tmp=new HashMap();
		tmp.put("num", "O");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "P");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "Q");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "R");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "S");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "T");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "U");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "V");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "W");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "X");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "Y");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "Z");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "1");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "2");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "3");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "4");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "5");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "6");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "7");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "8");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "9");
		chepai.add(tmp);
		tmp=new HashMap();
		tmp.put("num", "0");
		chepai.add(tmp);
		tmp=new HashMap();//添加“退出”按钮
		tmp.put("num", "退出");
		chepai.add(tmp);
	}
}
