package com.obvelia.app.radleybot.activity;

import android.widget.SeekBar;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;

/**
 * Sets the location, sent with command 'Z' (the car answers 91).
 */
public class LocationActivity extends LevelSettingActivity {
	public LocationActivity() {
		// Key, command letter and title for the shared level screen.
		super(BLEServiceTpad.locationKey, 'Z', R.string.location);
	}

	@Override
	SeekBar.OnSeekBarChangeListener seekListener() {
		return new LocationSeekListener(this);
	}
}
