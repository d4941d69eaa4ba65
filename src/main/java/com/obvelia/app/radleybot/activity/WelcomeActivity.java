/*
 * Splash screen that waits 1500 ms and then runs StartActivityRunnable. Leaving early, by back or
 * by destruction, removes the pending run so nothing launches.
 */
package com.obvelia.app.radleybot.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

public class WelcomeActivity extends Activity
{
    /**
     * Static, so the handler outlives each instance; every post is removed through that instance's
     * own launchRunnable.
     */
    private static Handler handler = new Handler();

    private Runnable launchRunnable = new StartActivityRunnable(this);


    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("WelcomeActivity", "======= onCreate");

        handler.postDelayed(this.launchRunnable, 1500);
    }

    @Override protected void onDestroy()
    {
        // A screen destroyed before the delay ends launches nothing; its new instance posts again.
        handler.removeCallbacks(launchRunnable);
        super.onDestroy();
        Log.d("WelcomeActivity", "======= onDestroy");
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                Log.d("WelcomeActivity", "@@@@ onKeyDown");
                // The pending launch is removed before the process is killed, so pressing back
                // during the splash exits the app.
                handler.removeCallbacks(launchRunnable);

                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);

                finish();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }
}
