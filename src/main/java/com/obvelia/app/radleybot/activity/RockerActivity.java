package com.obvelia.app.radleybot.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.rudder.Rocker;

/**
 * Remote control: the knob's position goes to the car as joystick packets [1, y, x]; the seek bar
 * shows the maximum speed the main screen passes in. Leaving stops the car.
 */
public class RockerActivity extends Activity implements View.OnClickListener {
	BLEServiceTpad service;
	ImageButton backView;
	Rocker rockerView;

	@Override
	public void onClick(View v) {
		// Only the back button has this listener.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_rocker);

		service = StartUpActivity.bleService;
		backView = (ImageButton) findViewById(R.id.btn_back);
		backView.setOnClickListener(this);

		SeekBar seekBar = (SeekBar) findViewById(R.id.sbr_max_speed);
		// The extra must be present and numeric. parseInt throws on null or on other text.
		seekBar.setProgress(Integer.parseInt(getIntent().getStringExtra("MAX_SPEED")));
		seekBar.setOnSeekBarChangeListener(new RockerSeekBarListener(this));

		rockerView = (Rocker) findViewById(R.id.rocker);
		// This listener turns knob moves into the joystick packets.
		rockerView.setOnControlListener(new RockerSteeringListener(this));
		// The back button's corner is known only after layout.
		rockerView.post(new RockerPositionTask(this));
	}

	@Override
	protected void onPause() {
		// Stops the car before pausing, so covering or leaving the screen never leaves it driving.
		rockerView.stopCar();
		super.onPause();
	}
}
