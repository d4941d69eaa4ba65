/*
 * Shows the seek bar's value in the activity's label as it moves. Only when the touch ends is it
 * stored as the level and passed to setLevel with false.
 */
package com.obvelia.app.radleybot.activity;

import android.widget.SeekBar;

final class LocationSeekListener implements SeekBar.OnSeekBarChangeListener {

	final LocationActivity activity;

	LocationSeekListener(final LocationActivity locationActivity) {
		this.activity = locationActivity;
	}

	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		activity.valueView.setText("" + progress);
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
		activity.level = seekbar.getProgress();
		activity.setLevel(activity.level, false);
	}
}
