package com.obvelia.app.radleybot.activity;

import android.view.View;

final class SpeedIncrementListener
  implements View.OnClickListener
{
  final SpeedActivity activity;

  SpeedIncrementListener(SpeedActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
	// No upper bound check here; the range is left to applySpeed.
	this.activity.speed += 1;

    SpeedActivity.applySpeed(this.activity);
  }
}
