/*
 * Walks from screen to screen. Each pass builds the activity named by the last started intent,
 * lets 1.5 s run, prints what it learned and takes the next intent that screen started, ending
 * when a screen starts none. The start screen is timed from the end of its version fetch, and the
 * first car on its list is clicked once the scan ends. The main screen is waited on until its sync
 * dialog has closed. Output goes only to standard out, and nothing is asserted.
 */
package com.obvelia.app.radleybot.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.ByteFormatter;
import com.obvelia.app.radleybot.Fixture;
import com.obvelia.carstub.ScooterStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric from the manifest's launcher activity, with the car stand-in
 * switched on in range, and prints each screen it reaches with the texts it shows: it picks the
 * first car the scan lists and goes on to the main screen. Run on its own (README); the test suite
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    @Test
    public void run() throws Exception {
        Fixture.service();
        Fixture.pauseFrames();
        // The car advertises on the default adapter before any screen exists, so the scan can find
        // it.
        new ScooterStandIn().advertise(BluetoothAdapter.getDefaultAdapter());
        Application app = RuntimeEnvironment.getApplication();
        // Starts from the launcher intent, so the walk begins at whatever first screen the
        // manifest declares.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            Fixture.advance(1500);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            if (screen instanceof StartUpActivity) {
                StartUpActivity start = (StartUpActivity) screen;
                // Timing counts from the end of the version fetch: 100 ms later the scan is
                // running, and 3 s later it has ended.
                Fixture.await(() -> !start.fetchingVersion);
                System.out.println("  Bluetooth service bound: " + (StartUpActivity.bleService != null));
                System.out.println("  update check done, app version " + start.localVersionName);
                Fixture.advance(100);
                System.out.println("  scanning for the car: " + start.scanning);
                Fixture.advance(3000);
                System.out.println("  scan ended, cars found: " + StartUpActivity.foundAddresses.size());
                ListView list = (ListView) start.dialogView.findViewById(R.id.lv_scan);
                // With an empty list no car is picked.
                if (list.getAdapter().getCount() > 0) {
                    View row = list.getAdapter().getView(0, null, list);
                    System.out.println("  picks " + ((TextView) row.findViewById(R.id.tv_car)).getText()
                            + " " + ((TextView) row.findViewById(R.id.tv_addr)).getText());
                    list.performItemClick(row, 0, 0);
                }
            }
            if (screen instanceof MainActivityNew) {
                MainActivityNew main = (MainActivityNew) screen;
                // Checks for null first, since the dialog may not exist yet when waiting starts.
                Fixture.await(() -> main.syncDialog != null && !main.syncDialog.isShowing());
                System.out.println("  sync: " + ShadowToast.getTextOfLatestToast());
                System.out.println("  firmware version: " + ByteFormatter.toHex(main.fwVersionBytes));
                System.out.println("  trip: " + ((TextView) main.findViewById(R.id.trip_txt)).getText());
                System.out.println("  charge: " + ((TextView) main.findViewById(R.id.electricity_txt)).getText());
            }
            print(screen.getWindow().getDecorView());
            // null when the screen started nothing, which ends the loop.
            intent = shadowOf(screen).getNextStartedActivity();
        }
    }

    /**
     * Prints every non-empty text in depth-first order; a view that is not VISIBLE hides its whole
     * subtree, so GONE and INVISIBLE branches are skipped.
     */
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
