/*
 * Runnable that closes SpeedActivity's dialog if it is still showing, so running it late or twice
 * does nothing.
 */
package com.obvelia.app.radleybot.activity;

final class DismissDialogTask
  implements Runnable
{
  final SpeedActivity activity;

  DismissDialogTask(SpeedActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    if (this.activity.dialog.isShowing())
      this.activity.dialog.dismiss();
  }
}
