/*
 * Shows the plate's province text and the rest of the plate, both read from the "lkgo" preferences
 * keys "shengfenname" and "myNum" on every onResume. Because of this, values written by the
 * ChePaiShengFen and ChePaiNum pickers appear when the user comes back. The back button deletes
 * one character at a time, first from the plate text and, once that is empty, from the province
 * text. Each change is saved to the same keys.
 */
package com.telvivik.system;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvivik.R;

public class ChePaiMain extends Activity implements View.OnClickListener {

	private Button setChePaiClose=null;//关闭设置车牌
	private Button setShengFen=null;//设置车牌省份
	private Button setChePaiNum=null;//设置车牌数字
	private Button setChePaiBack=null;//设置车牌倒退
	private TextView chePaiSheng=null;//对应上面的省份显示
	/**
	 * Static so ChePaiNum can update this field directly; it points to the view of the most
	 * recently created ChePaiMain until that one is destroyed.
	 */
	public static TextView chePaiNum=null;//对应上面的数字显示
	private SharedPreferences settings=null;//用来存放之前设置过的参数
	private String shengFenName="";//显示车牌省份汉字
	private String myChePaiNum="";//记录当前的车牌
	/**
	 * OnCreate函数
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("车牌设置");
		setContentView(R.layout.chepai);//显示进行的设置界面
		init();
	}
	/**
	 * OnResume函数
	 */
    @Override
    protected void onResume() {
            super.onResume();
            // Reading in onResume rather than onCreate refreshes both labels after a picker screen
            // it opened has closed.
            settings = getSharedPreferences("lkgo", MODE_PRIVATE);//打开配置文件并进行处理
            shengFenName = settings.getString("shengfenname","");//获取省份名称
            myChePaiNum=settings.getString("myNum","");
            chePaiSheng.setText(shengFenName);
            chePaiNum.setText(myChePaiNum);
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		chePaiNum=null;
	}
    /*
     * 初始化函数
     */
	private void init()
	{
		setChePaiClose=(Button) findViewById(R.id.setChePaiClose);
		setChePaiClose.setOnClickListener(this);
		setShengFen=(Button) findViewById(R.id.setShengFen);
		setShengFen.setOnClickListener(this);
		setChePaiNum=(Button) findViewById(R.id.setChePaiNum);
		setChePaiNum.setOnClickListener(this);
		setChePaiBack=(Button) findViewById(R.id.setChePaiBack);
		setChePaiBack.setOnClickListener(this);
		chePaiSheng=(TextView) findViewById(R.id.chePaiSheng);
		chePaiNum=(TextView) findViewById(R.id.chePaiNum);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.setShengFen://打开选择省份的界面
			{
				Intent intent = new Intent(ChePaiMain.this,ChePaiShengFen.class);  
			    startActivity(intent);
				break;
			}
			case R.id.setChePaiNum://打开选择车牌数字的界面
			{
				Intent intent = new Intent(ChePaiMain.this,ChePaiNum.class);  
			    startActivity(intent);
			    break;
			}
			case R.id.setChePaiBack://当前车牌倒退
			{
				// Backspace trace: "A·1" becomes "A·", then "A", then "" (the separator dot is
				// removed as its own character); only when the plate is empty does a press trim
				// the province text, and with both empty nothing happens.
				if(myChePaiNum.length()>=1)
				{
					myChePaiNum=myChePaiNum.substring(0, myChePaiNum.length()-1);
					// Each deletion is saved immediately, so the picker screens read the shortened
					// value on their next tap.
					SharedPreferences.Editor mynum=settings.edit();
					mynum.putString("myNum", myChePaiNum);//记录当前车牌
					mynum.commit();//确定一次的动作
					chePaiNum.setText(myChePaiNum);
					
				}
				else
				{
					if(shengFenName.length()>=1)
					{
						shengFenName=shengFenName.substring(0, shengFenName.length()-1);
						SharedPreferences.Editor setshengfenname=settings.edit();
						setshengfenname.putString("shengfenname", shengFenName);
						setshengfenname.commit();
						chePaiSheng.setText(shengFenName);
					}
				}
				break;
			}
			case R.id.setChePaiClose://关闭车牌设置
			{
				finish();
				break;
			}
		}
	}

}
