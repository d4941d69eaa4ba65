/*
 * Mirrors the seek bar's value into the activity's label while the user drags. The level is
 * committed only on release, through setSensitivity with false as its second argument.
 */
package com.obvelia.app.radleybot.activity;

import android.widget.SeekBar;

final class BarSensiSeekListener implements SeekBar.OnSeekBarChangeListener {

	final BarSensiActivity activity;

	BarSensiSeekListener(final BarSensiActivity barSensiActivity) {
		this.activity = barSensiActivity;
	}

	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
		activity.valueView.setText("" + progress);
	}

	public final void onStartTrackingTouch(SeekBar seekbar) {
	}

	public final void onStopTrackingTouch(SeekBar seekbar) {
		activity.level = seekbar.getProgress();
		activity.setSensitivity(activity.level, false);
	}
}
