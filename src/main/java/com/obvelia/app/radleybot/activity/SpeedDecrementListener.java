package com.obvelia.app.radleybot.activity;

import android.view.View;

final class SpeedDecrementListener
  implements View.OnClickListener
{
  final SpeedActivity activity;

  SpeedDecrementListener(SpeedActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view)
  {
	// No lower bound check here; the range is left to applySpeed.
	this.activity.speed -= 1;

    SpeedActivity.applySpeed(this.activity);
  }
}
