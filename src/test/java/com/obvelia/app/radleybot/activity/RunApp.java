package com.obvelia.app.radleybot.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvelia.app.radleybot.Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric from the manifest's launcher activity and prints each screen
 * it reaches with the texts it shows. Run on its own (README); the test suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        Fixture.service();
        Fixture.pauseFrames();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            Fixture.advance(1500);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            if (screen instanceof StartUpActivity) {
                StartUpActivity start = (StartUpActivity) screen;
                Fixture.await(() -> !start.fetchingVersion);
                System.out.println("  Bluetooth service bound: " + (StartUpActivity.bleService != null));
                System.out.println("  update check done, app version " + start.localVersionName);
                Fixture.advance(100);
                System.out.println("  scanning for the car: " + start.scanning);
                Fixture.advance(3000);
                System.out.println("  scan ended, cars found: " + StartUpActivity.foundAddresses.size());
            }
            print(screen.getWindow().getDecorView());
            intent = shadowOf(screen).getNextStartedActivity();
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  shows: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
