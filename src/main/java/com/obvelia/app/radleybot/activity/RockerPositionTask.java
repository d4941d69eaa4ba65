/*
 * Tells rockerView where backView's bottom-right corner lies on screen, from its screen position
 * plus its size.
 */
package com.obvelia.app.radleybot.activity;

import android.util.Log;

final class RockerPositionTask
  implements Runnable
{
  final RockerActivity activity;

  RockerPositionTask(RockerActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    int[] location = new int[2];
   
    
    this.activity.backView.getLocationOnScreen(location);
    
    
    int y = location[1];
    int x = location[0];
    
    int height = this.activity.backView.getHeight();
    int width = this.activity.backView.getWidth();
    
    // Example: backView at x 100, y 200 with width 50 and height 40 gives (150, 240). Before
    // layout width and height are 0, so only the top-left point is passed.
    this.activity.rockerView.setBackArea(x + width , y + height );
    Log.e("RockerActivity", "back -- Y :" + y + " , x : " + x + " , height : " + height + " , widht : " + width);
  }
}
