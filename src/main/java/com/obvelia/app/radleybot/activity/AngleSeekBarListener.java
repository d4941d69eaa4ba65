/*
 * Mirrors a seek bar onto AngleSettingActivity: each progress step updates the shown number, and
 * only releasing the thumb stores the angle and applies it.
 */
package com.obvelia.app.radleybot.activity;

import android.widget.SeekBar;

final class AngleSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final AngleSettingActivity activity;

    AngleSeekBarListener(AngleSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.activity.valueView.setText("" + progress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Storing the angle here rather than in onProgressChanged applies one value per drag.
        this.activity.angle = seekBar.getProgress();
        this.activity.setAngle(this.activity.angle, false);
    }
}
