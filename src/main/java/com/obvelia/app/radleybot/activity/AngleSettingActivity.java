/*
 * Edits one angle value in the range 0 to 255, reusing the limit-speed layout with a new title and
 * end labels. Input comes from the seek bar and from the minus, center and plus buttons, and every
 * change goes through setAngle. setAngle shows the number, stores it under KEY_ANGLE in the shared
 * BLEServiceTpad from StartUpActivity, and sends command 'T' with the value as one byte. onCreate
 * restores a stored value or keeps the default 127. Both the system back key and the on-screen
 * back button call saveSettings before finishing.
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

public class AngleSettingActivity extends Activity implements View.OnClickListener {

	private final String tag = "AngleSettingActivity";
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
	 * Middle of the 0 to 255 range; the center button resets to it, and it stays in place when
	 * nothing is stored.
	 */
	int angle = 127;

	private BLEServiceTpad service;

	/**
	 * Pass updatePgrs as false when the seek bar already shows the value, and true to also move
	 * the bar, as the buttons do.
	 */
	final void setAngle(int value, boolean updatePgrs) {
		valueView.setText("" + value);
		service.saveSetting(BLEServiceTpad.KEY_ANGLE, ""
				+ (value));
		// The byte cast keeps the low 8 bits, so 200 is sent as the byte -56, which has the same
		// bit pattern.
		service.sendCommand((byte) 'T', (byte) (value));
		if (updatePgrs)
			seekBar.setProgress(value);
	}

	public void onBackPressed() {
		super.onBackPressed();
		Log.d(tag, "onBackPressed " + service);
		// saveSettings runs on both exits: here on the system back key, and in onClick on the
		// on-screen back button.
		if (service != null) {
			service.saveSettings();
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_minus:
			angle--;
			// Clamps at the lower end; pressing minus at 0 keeps 0 but still resends it through
			// setAngle.
			if (angle < 0)
				angle = 0;
			break;
		case R.id.btn_back:
			Log.d(tag, "go back to menu left");
			if (service != null) {
				service.saveSettings();
			}
			finish();
			// Returns rather than breaks so that leaving the screen does not send a command.
			return;
		case R.id.btn_center:
			angle = 127;
			break;
		case R.id.btn_plus:
			angle++;
			// Clamps at the upper end, so plus at 255 resends 255.
			if (angle > 255)
				angle = 255;
			break;
		default:
			break;
		}
		Log.d(tag, "angle: " + angle);
		setAngle(angle, true);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_limit_speed);

		seekBar = (SeekBar) findViewById(R.id.sbr_sport_mode);
		valueView = (TextView) findViewById(R.id.tv_current_value);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.angle_set));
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

		seekBar.setOnSeekBarChangeListener(new AngleSeekBarListener(this));

		// setAngle relies on this field, so the shared service must already exist when the screen
		// opens.
		service = StartUpActivity.bleService;
		String temp = service.getSetting(BLEServiceTpad.KEY_ANGLE);
		// An empty string means nothing is stored; the default 127 is then shown as text without
		// setting the bar's progress.
		if (!temp.equals("")) {
			Log.d(tag, "get agnle set info");
			// Masking keeps only the low byte, so a stored "300" becomes 44 and "-56" becomes 200.
			angle = Integer.parseInt(temp) & 0xff;
			seekBar.setProgress(angle);
		}
		valueView.setText("" + angle);
		Log.d(tag, "temp: " + temp + " angle: " + angle);
		// 获取手机语言
		String lang = getResources().getConfiguration().locale.getLanguage();
		// 法语要减小字体
		if (lang.equals("fr") || lang.equals("it")) {
			// Italian takes the same smaller title size as French.
			titleView.setTextSize(16);
		} else {
			titleView.setTextSize(20);
		}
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
