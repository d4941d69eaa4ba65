/*
 * Walks the app's start-up under Robolectric: the launcher screen handing off to the start screen,
 * which takes the shared service and starts a Bluetooth LE scan once its version check ends; the
 * enable request when the adapter is off; and the crash handler's log file and toast. Each next
 * activity is built by hand from the intent the previous screen started, and the tests wait on the
 * start screen's public flags.
 */
package com.obvelia.app.radleybot.activity;

import static com.obvelia.app.radleybot.Fixture.advance;
import static com.obvelia.app.radleybot.Fixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;

import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.Fixture;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The launcher waits 1.5 s, opens the start screen, which binds the service and scans. */
    @Test
    public void launcherLeadsToBoundServiceAndScan() {
        // The instance returned here must be the very one the start screen later holds in its
        // static field, as assertSame checks below.
        BLEServiceTpad service = Fixture.service();
        Fixture.pauseFrames();
        Application app = RuntimeEnvironment.getApplication();
        // Taking the package's launch intent tests the manifest's launcher entry instead of naming
        // the activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        // The two steps bracket the hand-off: still open after 1400 ms, then finished with the
        // start screen as its next intent after 1500 ms in all.
        advance(1400);
        assertFalse(welcome.isFinishing());
        advance(100);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(StartUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Robolectric only records a started intent, so the start screen is built from it here.
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class, next).setup().get();
        assertFalse(start.isFinishing());
        assertSame(service, StartUpActivity.bleService);
        // No update server answers here, so the check gives up and the scan starts.
        await(() -> !start.fetchingVersion);
        // The flag clearing is not the end; the scan is only seen after a further 100 ms step.
        advance(100);
        assertTrue(start.scanning);
        assertNotNull(shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback());
    }

    @Test
    public void bluetoothOffIsAskedToBeEnabled() {
        Fixture.service();
        Fixture.pauseFrames();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        StartUpActivity start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        Intent asked = shadowOf(start).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        // The version check runs on AsyncTask's shared serial executor; it must end in this test.
        await(() -> !start.fetchingVersion);
    }

    /** An uncaught exception leaves a crash log with the device info and the trace, and a toast. */
    @Test
    public void crashLeavesLogAndToast() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File("/sdcard/FOTBOT/crash/");
        // Remembered so the finally block removes the folders only when this test made them.
        boolean existed = dir.exists();
        // Thrown on its own thread so it reaches the default uncaught-exception handler; join
        // returns only after that handler has run on the dying thread.
        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("scooter test crash");
        });
        crashing.start();
        crashing.join();
        try {
            // listFiles gives null if the folder was never made, which assertNotNull reports.
            File[] logs = dir.listFiles((d, name) -> name.startsWith("crash-") && name.endsWith(".log"));
            assertNotNull(logs);
            String log = new String(Files.readAllBytes(logs[logs.length - 1].toPath()));
            assertTrue(log.contains("scooter test crash"));
            assertTrue(log.contains("versionName=1.0"));
            // The toast is waited for, as it may appear only after the thread has ended.
            await(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("很抱歉,程序出现异常", ShadowToast.getTextOfLatestToast());
        } finally {
            for (File f : dir.listFiles()) {
                f.delete();
            }
            // Delete fails on any folder that is not empty, so a /sdcard holding other files is
            // kept.
            if (!existed) {
                dir.delete();
                dir.getParentFile().delete();
                new File("/sdcard").delete();
            }
        }
    }
}
