/*
 * Shows the seek bar value live while it moves, but stores it in level and passes it to
 * setSportLevel only when the touch ends, so a drag makes one setSportLevel call, not one per
 * step.
 */
package com.obvelia.app.radleybot.activity;

import android.widget.SeekBar;

final class SportSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
  final SportActivity activity;

  SportSeekBarListener(SportActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    this.activity.valueView.setText(progress + "");
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
	this.activity.level = seekBar.getProgress();
	
	this.activity.setSportLevel(activity.level, false);
  }

}
