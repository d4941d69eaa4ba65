/*
 * Lets the user pick a level from 0 to 255, starting at 127. The seek bar, minus, centre and plus
 * buttons all end in setLevel, which shows the value, saves it under the subclass's key and sends
 * it as a one-byte argument of the subclass's command. onCreate reads the saved value back first.
 * The back button and the back key both save the settings before the screen closes.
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

/**
 * A setting from 0 to 255 (127 by default), set as BarSensiActivity sets the bar sensitivity: the
 * seek bar and -, centre, + change it, each change is saved under its key and sent with its
 * command, and the settings are saved on leaving.
 */
abstract class LevelSettingActivity extends Activity implements View.OnClickListener {

	/**
	 * getClass() returns the running subclass, so the log tag reads LocationActivity or
	 * SportActivity.
	 */
	private final String tag = getClass().getSimpleName();
	private final String key;
	/**
	 * The command char is narrowed to one byte; 'Z' and 'E' fit unchanged.
	 */
	private final byte command;
	private final int titleRes;
	private SeekBar seekBar;
	TextView valueView;
	int level = 127;

	private BLEServiceTpad service;

	/**
	 * Each subclass supplies its own no-argument constructor and passes its key, command and title
	 * here.
	 */
	LevelSettingActivity(String key, char command, int titleRes) {
		this.key = key;
		this.command = (byte) command;
		this.titleRes = titleRes;
	}

	/** The seek bar's listener, which sends the level when the drag ends. */
	abstract SeekBar.OnSeekBarChangeListener seekListener();

	/**
	 * Pass updatePgrs as false when the value came from the seek bar itself; the bar is then left
	 * alone.
	 */
	final void setLevel(int value, boolean updatePgrs) {
		valueView.setText("" + value);
		service.saveSetting(key, "" + (value));
		// The int is narrowed to a byte: 200 goes out as bits 0xC8, and 255 as 0xFF.
		service.sendCommand(command, (byte) (value));
		if (updatePgrs)
			seekBar.setProgress(value);
	}

	public void onBackPressed() {
		super.onBackPressed();
		Log.d(tag, "onBackPressed " + service);
		if (service != null) {
			service.saveSettings();
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		// Minus and plus step by one and clamp to 0..255. Centre resets to 127. Back returns
		// before setLevel, so it sends nothing.
		switch (v.getId()) {
		case R.id.btn_minus:
			level--;
			if (level < 0)
				level = 0;
			break;
		case R.id.btn_back:
			Log.d(tag, "go back to menu left");
			if (service != null) {
				service.saveSettings();
			}
			finish();
			return;
		case R.id.btn_center:
			level = 127;
			break;
		case R.id.btn_plus:
			level++;
			if (level > 255)
				level = 255;
			break;
		// Any other id falls through and resends the unchanged level.
		default:
			break;
		}
		Log.d(tag, "level: " + level);
		// Every handled click sends, even one that changes nothing: minus at 0 stays 0 and still
		// sends 0.
		setLevel(level, true);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_limit_speed);

		seekBar = (SeekBar) findViewById(R.id.sbr_sport_mode);
		valueView = (TextView) findViewById(R.id.tv_current_value);
		((TextView) findViewById(R.id.tv_title)).setText(getResources().getString(titleRes));
		((TextView) findViewById(R.id.tv_left_value)).setText("0");
		((TextView) findViewById(R.id.tv_right_value)).setText("255");
		((ImageButton) findViewById(R.id.btn_minus)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_center)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_plus)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);

		seekBar.setOnSeekBarChangeListener(seekListener());

		// The shared service must already be set, because getSetting is called on it straight
		// away.
		service = StartUpActivity.bleService;
		String temp = service.getSetting(key);
		// An empty string means nothing was saved yet, so the level stays at 127.
		if (!temp.equals("")) {
			// The mask keeps the level within 0..255: "-1" becomes 255, and "300" becomes 44.
			level = Integer.parseInt(temp) & 0xff;
			seekBar.setProgress(level);
		}
		valueView.setText("" + level);
		Log.d(tag, "temp: " + temp + " level: " + level);
	}
}
