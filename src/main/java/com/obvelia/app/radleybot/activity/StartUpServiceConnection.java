/*
 * Publishes the bound service into the static StartUpActivity.bleService, which other screens such
 * as MenuLeftFragment read, and closes the start-up activity when initBluetooth fails. The binder
 * must be a ServiceBinder or the cast throws. On disconnect the static field is set back to null,
 * so readers after that get null.
 */
package com.obvelia.app.radleybot.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.obvelia.app.radleybot.ServiceBinder;

final class StartUpServiceConnection
  implements ServiceConnection
{
  final StartUpActivity activity;

  StartUpServiceConnection(StartUpActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    Log.e("StartActivity", "onServiceConnected");
    StartUpActivity.bleService = ((ServiceBinder)binder).getService();
    if (StartUpActivity.bleService != null) {
      Log.e("StartActivity", "Get Service Instance");
    }
    if (!StartUpActivity.bleService.initBluetooth()) {
      Log.e("StartActivity", "Unable to initialize Bluetooth");
      this.activity.finish();
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
      StartUpActivity.bleService = null;
  }
}
