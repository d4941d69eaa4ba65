package com.obvelia.app.radleybot.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;

/**
 * Speed limit screen: - and + change the limit within 0..40, each change is saved and sent with
 * command 'C' (the car answers 68). On opening it asks the car's voltage type (0x60) under a
 * dialog, which closes on the reply (97) or after a timeout.
 */
public class SpeedActivity extends Activity implements VoltageListener, View.OnClickListener {
	private static final String TAG = "SpeedActivity";
	/** The main screen's maxSpeed. */
	static final int MAX_SPEED = 40;
	/**
	 * 4 seconds: the dialog closes even if the car never answers the query.
	 */
	static final long VOLTAGE_TIMEOUT = 4 * 1000;

	/**
	 * Used when no limit is saved.
	 */
	int speed = 32;
	ProgressDialog dialog;
	private TextView valueView;
	private SeekBar seekBar;
	private BLEServiceTpad service;
	private final Handler handler = new Handler();
	private final Runnable dismissTask = new DismissDialogTask(this);

	/**
	 * Keeps the speed within 0..MAX_SPEED, shows it, saves it and sends it to the car.
	 */
	static void applySpeed(SpeedActivity activity) {
		// Static so the minus and plus listeners can call it. Clamping here covers both
		// directions.
		if (activity.speed < 0) {
			activity.speed = 0;
		} else if (activity.speed > MAX_SPEED) {
			activity.speed = MAX_SPEED;
		}
		activity.valueView.setText("" + activity.speed);
		activity.seekBar.setProgress(activity.speed);
		BLEServiceTpad.saveSetting(BLEServiceTpad.limitSpeedKey, "" + activity.speed);
		// 0..40 always fits in one byte.
		BLEServiceTpad.sendCommand((byte) 'C', (byte) activity.speed);
	}

	/** The car's voltage type arrived: it is saved and the dialog closes. */
	@Override
	public void onVoltageType(int voltageType) {
		Log.d(TAG, "voltage type: " + voltageType);
		BLEServiceTpad.saveSetting(BLEServiceTpad.voltageTypeKey, "" + voltageType);
		// Cancels the timeout so the dismiss runs once. post runs it on the main thread, whichever
		// thread delivered the reply.
		handler.removeCallbacks(dismissTask);
		handler.post(dismissTask);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_limit_speed);

		((TextView) findViewById(R.id.tv_title)).setText(R.string.limit_speed);
		((TextView) findViewById(R.id.tv_left_value)).setText("0");
		((TextView) findViewById(R.id.tv_right_value)).setText("" + MAX_SPEED);
		valueView = (TextView) findViewById(R.id.tv_current_value);
		seekBar = (SeekBar) findViewById(R.id.sbr_sport_mode);
		seekBar.setMax(MAX_SPEED);
		// Disabled so the limit changes only through minus and plus, which clamp it.
		seekBar.setEnabled(false);
		// Hidden because a speed limit has no centre value.
		findViewById(R.id.btn_center).setVisibility(View.GONE);
		((ImageButton) findViewById(R.id.btn_minus)).setOnClickListener(new SpeedDecrementListener(this));
		((ImageButton) findViewById(R.id.btn_plus)).setOnClickListener(new SpeedIncrementListener(this));
		((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);

		service = StartUpActivity.bleService;
		String temp = service.getSetting(BLEServiceTpad.limitSpeedKey);
		if (!temp.equals("")) {
			// A saved value is shown unclamped; applySpeed clamps it on the next change.
			speed = Integer.parseInt(temp);
		}
		valueView.setText("" + speed);
		seekBar.setProgress(speed);

		// Registered before the query is sent, so an early reply is not missed.
		MainActivityNew.setVoltageListener(this);
		dialog = new ProgressDialog(this, R.style.progressDialog);
		dialog.setMessage(getResources().getString(R.string.car_voltage));
		// Not cancellable: only the reply or the timeout closes it.
		dialog.setCancelable(false);
		dialog.show();
		BLEServiceTpad.sendCommand((byte) 0x60);
		handler.postDelayed(dismissTask, VOLTAGE_TIMEOUT);
	}

	@Override
	protected void onDestroy() {
		// Removes the timeout and the listener, so neither a late timeout nor a late reply reaches
		// a destroyed screen.
		handler.removeCallbacks(dismissTask);
		MainActivityNew.setVoltageListener(null);
		super.onDestroy();
	}
}
