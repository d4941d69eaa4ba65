/*
 * Displays four live readings: temperature, bar voltage, angle and battery voltage. onCreate binds
 * the views and registers this activity with MainActivityNew as the car-state listener. It then
 * shows zero placeholders and, as its last step, sends 'X' with 1 through the shared service;
 * onDestroy sends 'X' with 0. Each onCarStateChanged call formats the four floats to two decimals
 * with their units.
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

/**
 * Takes live readings through CarStateListener while open, and turns the stream on and off with
 * command 'X'.
 */
public class CarStateActivity extends Activity implements View.OnClickListener,
		CarStateListener {

	private TextView temperatureView;
	private TextView batteryVoltageView;
	private TextView angleView;
	private TextView titleView;
	private ImageButton backButton;
	private BLEServiceTpad service;
	private TextView barVoltageView;
	private static final String TAG = CarStateActivity.class.getSimpleName();

	@Override
	public final void onCarStateChanged(float temp, float barv, float angle,
			float batteryv) {
		Log.d(TAG, "showMessage tmpr: " + temp + " barV: " + barv + " angle: " + angle
				+ " batteryV: " + batteryv);
		// String.format uses the default locale, which may write a comma as the decimal mark; the
		// replace makes 23.456 show as "23.46 ℃" everywhere.
		String temps = String.format("%.2f \u2103", temp);
		temps = temps.replace(",", ".");
		temperatureView.setText(temps);
		String barVoltage = String.format("%.2f V", barv );
		barVoltage = barVoltage.replace(",", ".");
		barVoltageView.setText(barVoltage);
		String angles = String.format("%.2f \u00b0", angle);
		angles = angles.replace(",", ".");
		angleView.setText(angles);
		String voltages = String.format("%.2f V", batteryv);
		voltages = voltages.replace(",", ".");
		batteryVoltageView.setText(voltages);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Log.d(TAG, "go back to menu left");
			finish();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_car_state);
		titleView = (TextView) findViewById(R.id.tv_title);
		temperatureView = (TextView) findViewById(R.id.tv_temperature);
		batteryVoltageView = (TextView) findViewById(R.id.tv_battery_voltage);
		angleView = (TextView) findViewById(R.id.tv_angle);
		barVoltageView = (TextView) findViewById(R.id.tv_bar_voltage);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		// Registered only after all four views are bound, because onCarStateChanged writes to each
		// of them.
		MainActivityNew.setCarStateListener(this);

		// 获取手机语言
		String lang = getResources().getConfiguration().locale.getLanguage();
		// 法语要减小字体
		if (lang.equals("fr") || lang.equals("it")) {
			titleView.setTextSize(16);
		} else {
			titleView.setTextSize(20);
		}

		// Placeholders use the same two-decimal format and units as the callback.
		temperatureView.setText("0.00 \u2103");
		batteryVoltageView.setText("0.00 V");
		angleView.setText("0.00 \u00b0");
		barVoltageView.setText("0.00 V");

		service = StartUpActivity.bleService;
		// Sent last, after the service field is set; onDestroy depends on the same field.
		service.sendCommand((byte) 'X', (byte) 1);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		service.sendCommand((byte) 'X', (byte) 0);
		this.finish();
		super.onDestroy();
	}

	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

	}
}
