/*
 * Edits a bar sensitivity level in the range 0 to 255 on the shared limit-speed layout, which is
 * retitled for this screen. The seek bar and the minus, center and plus buttons all funnel into
 * setSensitivity. That method updates the label, stores the value under KEY_BAR_SENSI, and sends
 * command 'L' with the level as one byte. onCreate loads a stored level or keeps 127. Either back
 * path calls saveSettings and finishes.
 */
package com.obvelia.app.radleybot.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;

public class BarSensiActivity extends Activity implements View.OnClickListener {

	private final String tag = "BarSensiActivity";
	private SeekBar seekBar;
	TextView valueView;
	private TextView titleView;
	private TextView leftValueView;
	private TextView rightValueView;
	private ImageButton minusButton;
	private ImageButton centerButton;
	private ImageButton plusButton;
	private ImageButton backButton;
	/**
	 * Default midpoint; the center button also returns to it.
	 */
	int level = 127;

	private BLEServiceTpad service;

	/**
	 * updatePgrs true also moves the seek bar, which the buttons need; false leaves the bar where
	 * it is.
	 */
	final void setSensitivity(int value, boolean updatePgrs) {
		valueView.setText("" + value);
		service.saveSetting(BLEServiceTpad.KEY_BAR_SENSI, ""
				+ (value));
		// Only the low 8 bits survive the byte cast, so the level 255 goes out as the byte -1.
		service.sendCommand((byte) 'L', (byte) (value));
		if (updatePgrs)
			seekBar.setProgress(value);
	}

	public void onBackPressed() {
		super.onBackPressed();
		Log.d(tag, "onBackPressed " + service);
		// Reached from the system back key; the on-screen back button takes the same saveSettings
		// step in onClick.
		if (service != null) {
			service.saveSettings();
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_minus:
			level--;
			// Floor of 0; the clamped value is still sent again.
			if (level < 0)
				level = 0;
			break;
		case R.id.btn_back:
			Log.d(tag, "go back to menu left");
			if (service != null) {
				service.saveSettings();
			}
			finish();
			// Returns early so that going back sends no 'L' command.
			return;
		case R.id.btn_center:
			level = 127;
			break;
		case R.id.btn_plus:
			level++;
			if (level > 255)
				level = 255;
			break;
		default:
			break;
		}
		Log.d(tag, "bar sensity: " + level);
		setSensitivity(level, true);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_limit_speed);

		seekBar = (SeekBar) findViewById(R.id.sbr_sport_mode);
		valueView = (TextView) findViewById(R.id.tv_current_value);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.bar_sensi));
		leftValueView = (TextView) findViewById(R.id.tv_left_value);
		rightValueView = (TextView) findViewById(R.id.tv_right_value);
		leftValueView.setText("0");
		rightValueView.setText("255");
		minusButton = (ImageButton) findViewById(R.id.btn_minus);
		centerButton = (ImageButton) findViewById(R.id.btn_center);
		plusButton = (ImageButton) findViewById(R.id.btn_plus);
		minusButton.setOnClickListener(this);
		centerButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(new BarSensiSeekListener(this));

		// The service is read before setSensitivity can run and is used without a null check here.
		service = StartUpActivity.bleService;
		String temp = service.getSetting(BLEServiceTpad.KEY_BAR_SENSI);
		// With nothing stored the text shows 127, but the bar's progress is not set.
		if (!temp.equals("")) {
			Log.d(tag, "get bar sensity info");
			// The low byte only, so "511" loads as 255 and "-1" as 255.
			level = Integer.parseInt(temp) & 0xff;
			seekBar.setProgress(level);
		}
		valueView.setText("" + level);
		Log.d(tag, "temp: " + temp + " bar sensity: " + level);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
