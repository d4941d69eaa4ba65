/*
 * Listens to a seek bar on RockerActivity, but all three callbacks are empty, so moving the bar
 * changes nothing here.
 */
package com.obvelia.app.radleybot.activity;

import android.widget.SeekBar;

final class RockerSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
  final RockerActivity activity;

  RockerSeekBarListener(RockerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
  }

  @Override
  public final void onStartTrackingTouch(SeekBar seekBar)
  {
	  
  }

  @Override
  public final void onStopTrackingTouch(SeekBar seekBar)
  {
	  
  }
}
