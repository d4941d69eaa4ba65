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
	// No bounds check here, so speed can go below zero unless access$3000 clamps it.
	this.activity.speed -= 1;

    SpeedActivity.access$3000(this.activity);
  }
}
