/*
 * Shows a grid of province characters and saves the one the user taps. onCreate first calls init,
 * which finds the grid and builds the list of single-key maps. It then binds that list to the grid
 * through a SimpleAdapter. A tap writes the chosen character to the "lkgo" preferences under
 * "shengfenname" and closes the activity, so the selection reaches other screens only through
 * those preferences.
 */
package com.telvivik.system;

import android.app.Activity;
import android.content.Context;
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

public class ChePaiShengFen extends Activity {
	/**
	 * Bound in init, so it is null until init has run.
	 */
	private GridView allShengFen=null;
	/**
	 * The list order decides which character each grid position stands for.
	 */
	private static List<Map> shengfen=null;
	private Map tmp=null;
	/**
	 * Assigned only when an item is tapped.
	 */
	private SharedPreferences settings=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setshengfen);
	
		// Moves the window to offset x 0, y 109 relative to its gravity position before the grid
		// is filled.
		WindowManager.LayoutParams wl =getWindow().getAttributes();
		wl.x=0;
		wl.y=109;
		getWindow().setAttributes(wl);
		// Must come before the adapter is built, because the adapter reads shengfen and setAdapter
		// needs allShengFen to be non-null.
		this.init();
		// Copies each map's "sheng" value into the shengFenName view of one R.layout.item cell.
		SimpleAdapter listadapter = new SimpleAdapter(this,
				(List) shengfen, R.layout.item,
				new String[] { "sheng" },
				new int[] { R.id.shengFenName });

		allShengFen.setAdapter(listadapter);
		allShengFen.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View view,
						int position, long  id) {
					 settings = getSharedPreferences("lkgo", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = ChePaiShengFen.this.settings.edit();
					// The position indexes straight into shengfen, so position 0 stores 京 and the
					// last position, 30, stores 琼.
					editor.putString("shengfenname",shengfen.get(position).get("sheng").toString());
					// commit writes synchronously, so the value is already saved by the time
					// finish returns control to the previous screen.
					editor.commit();
					ChePaiShengFen.this.finish();
					
					
				}}
		);
		
	}
	
	// Fills the list with the one-character province abbreviations used on licence plates
	private void init(){
		allShengFen=(GridView) this.findViewById(R.id.allShengFen);
		// A new list is made on every call, so recreating the activity does not append a second
		// set of thirty-one entries.
		shengfen= new ArrayList<Map>();
		
		// Each entry gets a fresh map, because adding the same map again would leave every cell
		// showing the last value put into it.
		tmp=new HashMap<String,String>();tmp.put("sheng", "京");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "津");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "沪");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "渝");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "新");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "青");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "甘");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "宁");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "蒙");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "陕");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "晋");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "黑");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng","吉");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "辽");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "冀");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "豫");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "鲁");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "川");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "鄂");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "湘");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "皖");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "苏");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "浙");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "闽");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "赣");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "藏");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "贵");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "粤");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "桂");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "云");shengfen.add(tmp);
		 tmp=new HashMap<String,String>();tmp.put("sheng", "琼");shengfen.add(tmp);
		 
		
		
	
	}
	
	
}
