package com.obvelia.app.radleybot.activity;

import android.widget.SeekBar;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;

/**
 * Sets the sport mode level, sent with command 'E' (the car answers 70).
 */
public class SportActivity extends LevelSettingActivity {
	public SportActivity() {
		// Key, command letter and title for the shared level screen.
		super(BLEServiceTpad.sportModeKey, 'E', R.string.sport_mode);
	}

	/**
	 * Entry point for the seek bar listener; it goes straight to setLevel.
	 */
	final void setSportLevel(int value, boolean updatePgrs) {
		setLevel(value, updatePgrs);
	}

	@Override
	SeekBar.OnSeekBarChangeListener seekListener() {
		return new SportSeekBarListener(this);
	}
}
