/*
 * Lists four tail-light colors, in order yellow, purple, blue and green. Each row is a map holding
 * a color resource id under "color" and a localized name under "name", and the list of maps is
 * given to a TailColorAdapter. Row taps go to a LightItemClickListener built with this activity.
 * The back button finishes, and the shared service is read at the end of onCreate.
 */
package com.obvelia.app.radleybot.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * light activity
 *
 */
public class LightActivity extends Activity implements View.OnClickListener{
	private ImageButton backButton;
	
	private ListView colorList = null;
	private TailColorAdapter adapter;
	BLEServiceTpad service;
	
	byte color =0;
	/**
	 * A raw list whose elements are maps with an Integer under "color" and a String under "name".
	 */
	List  colorItems = new ArrayList();//存放listview所有数据项的列表
	@Override
    public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:{
			Log.d("LightActivity", "go back to menu left");
			finish();
			return;
		}
		}
        
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("LightActivity", "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_light);
		colorList = (ListView)findViewById(R.id.tail_color);
		Log.d("LightActivity", "initColor");
		backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		
		adapter = new TailColorAdapter(this,this);
		Map item = new HashMap();//所有数据存于Map中，每个数据项加入列表中
		// Rows are added in this order, so list positions 0 to 3 are yellow, purple, blue and
		// green.
		item.put("color",R.color.yellow_orig);
		item.put("name",getResources().getString(R.string.tail_yellow));//数据项包括颜色和文字各一个，写进Map
		colorItems.add(item);
		item=new HashMap();//重新new一个map以便存放其他数据
		item.put("color",R.color.purple);
		item.put("name",getResources().getString(R.string.tail_purple));
		colorItems.add(item);
		item=new HashMap();//重新new一个map以便存放其他数据
		item.put("color",R.color.blue_orig);
		item.put("name",getResources().getString(R.string.tail_blue));
		colorItems.add(item);
		item=new HashMap();//重新new一个map以便存放其他数据
		item.put("color",R.color.green);
		item.put("name",getResources().getString(R.string.tail_green));
		colorItems.add(item);
		// The items are set before the adapter is attached to the ListView.
		adapter.setItems(colorItems);
		colorList.setAdapter(adapter);
		colorList.setOnItemClickListener(new LightItemClickListener(this));
		
		// Read after the item listener is installed; no row tap is handled before onCreate
		// returns.
		service= StartUpActivity.bleService;
		

	}

}
