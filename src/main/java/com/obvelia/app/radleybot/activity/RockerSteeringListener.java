/*
 * Forwards each rocker move to RockerActivity's service, or logs an error when the service is
 * null.
 */
package com.obvelia.app.radleybot.activity;

import android.util.Log;

import com.obvelia.app.radleybot.rudder.OnRockerMoveListener;

final class RockerSteeringListener implements OnRockerMoveListener
{
  final RockerActivity activity;

  RockerSteeringListener(RockerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onMove(int xx, int yy)
  {
    Log.d("RockerActivity", "onMove xx: " + xx + " yy: " + yy);

    if (this.activity.service != null) {
      // The arguments go y first, then x.
      this.activity.service.sendCommand(yy, xx);
    }
    else {
      Log.e("RockerActivity", "Cannot get service Instance");
    }
    
  }
}
