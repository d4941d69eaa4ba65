/*
 * Lets the user pick one of four light colors by tapping text views. Each tap sets color to 1, 2,
 * 3 or 4 and passes it to setLight on the shared service from StartUpActivity. The back button
 * finishes without sending anything. The service is read at the end of onCreate, before any click
 * can be handled.
 */
package com.obvelia.app.radleybot.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;

public class CarLightActivity extends Activity implements View.OnClickListener{
	private ImageButton backButton;
	
	private TextView titleView;
	private TextView color1View;
	private TextView color2View;
	private TextView color3View;
	private TextView color4View;
	
	private BLEServiceTpad service;
	
	/**
	 * Holds the last chosen code. Only the four color views and back have this listener, so
	 * setLight always receives 1 to 4.
	 */
	byte color =0;
	
	@Override
    public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:{
			Log.d("CarLightActivity", "go back to menu left");
			finish();
			// Returns so that setLight is skipped when leaving.
			return;
		}
		case R.id.tv_color1:{
			color=1;
			break;
		}
		case R.id.tv_color2:{
			color=2;
			break;
		}
		case R.id.tv_color3:{
			color=3;
			break;
		}
		case R.id.tv_color4:{
			color=4;
			break;
		}
		}
		service.setLight(color);
        
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_light);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.tv_title);
		color1View = (TextView)findViewById(R.id.tv_color1);
		color2View = (TextView)findViewById(R.id.tv_color2);
		color3View = (TextView)findViewById(R.id.tv_color3);
		color4View = (TextView)findViewById(R.id.tv_color4);
		color1View.setOnClickListener(this);
		color2View.setOnClickListener(this);
		color3View.setOnClickListener(this);
		color4View.setOnClickListener(this);		
		//获取手机语言
		String lang = getResources().getConfiguration().locale.getLanguage();
		//法语要减小字体
		if ( lang.equals("fr") || lang.equals("it") )
		{
			// Italian also gets the smaller title size.
			titleView.setTextSize(16);
		}
		else
		{
			titleView.setTextSize(20);
		}
		service= StartUpActivity.bleService;
		

	}

}
