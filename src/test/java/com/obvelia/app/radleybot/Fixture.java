package com.obvelia.app.radleybot;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obvelia.app.radleybot.activity.MainActivityNew;
import com.obvelia.app.radleybot.activity.StartUpActivity;
import com.obvelia.carstub.ScooterStandIn;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Shared set-up for the tests: the app's static state cleared, the service created and handed to
 * bindService, the car stand-in connected to the main screen.
 */
public final class Fixture {
    private Fixture() {
    }

    /** The app keeps its link state in statics, which outlive a test; clears them. */
    public static void reset() {
        // Static link state survives between tests, so each test starts from these values.
        BLEServiceTpad.connectionState = 0;
        BLEServiceTpad.bleReady = false;
        BLEServiceTpad.writeLock = false;
        BLEServiceTpad.retryCount = 0;
        BLEServiceTpad.writeCharacteristic = null;
        BLEServiceTpad.notifyCharacteristic = null;
        BLEServiceTpad.activeGatt = null;
        // Also clears the OTA flags and the running updater.
        FirmwareUpdater.clearState();
        MainActivityNew.setCarStateListener(null);
        MainActivityNew.setSettingListener(null);
        MainActivityNew.setVoltageListener(null);
        StartUpActivity.foundAddresses.clear();
        StartUpActivity.bleService = null;
    }

    /**
     * Frames only when the clock moves: the start screen's endless search animation would
     * otherwise move the clock on by itself while the looper idles.
     */
    public static void pauseFrames() {
        // Without this, each idle would draw frames and move the clock on by itself.
        ShadowChoreographer.setPaused(true);
    }

    /** Creates the service, enables Bluetooth and lets bindService hand the service's binder out. */
    public static BLEServiceTpad service() {
        reset();
        // Set before the service is created, so it sees BLE support and an enabled adapter from
        // the start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BLEServiceTpad service = Robolectric.setupService(BLEServiceTpad.class);
        // Any bindService for BLEServiceTpad gets this instance's binder, so activities share the
        // service the test holds.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), BLEServiceTpad.class),
                service.onBind(null));
        return service;
    }

    /** The service as StartUpActivity leaves it: bound, shared and initialised. */
    public static BLEServiceTpad sharedService() {
        BLEServiceTpad service = service();
        service.initBluetooth();
        // Activities read the service from here instead of binding.
        StartUpActivity.bleService = service;
        return service;
    }

    /** Opens the main screen for the car, as picking it in the scan list does. */
    public static ActivityController<MainActivityNew> mainScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivityNew.class);
        intent.putExtra("DEVICE_NAME", "Scooter");
        intent.putExtra("DEVICE_ADDRESS", ScooterStandIn.ADDRESS);
        return Robolectric.buildActivity(MainActivityNew.class, intent).setup();
    }

    /** Main screen connected to the car and synced. */
    public static ActivityController<MainActivityNew> connectedMain(ScooterStandIn car) {
        sharedService();
        ActivityController<MainActivityNew> main = mainScreen();
        // The main screen's connect creates activeGatt, so the car links only after that.
        car.connect(BLEServiceTpad.activeGatt);
        idle();
        return main;
    }

    /** Runs what is due on the main looper, again until nothing is left. */
    public static void idle() {
        // One task may post others, so the looper is idled again; twenty rounds cover those
        // chains.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the clock on. */
    public static void advance(long millis) {
        // idleFor runs the tasks due within the span, then idle runs anything they posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /**
     * Waits for background work until the condition holds or thirty seconds pass; the main
     * looper's clock moves on with the time waited.
     */
    public static void await(BooleanSupplier condition) {
        // The deadline uses the wall clock because background threads run in real time.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The looper clock moves 10 ms per round, keeping delayed tasks in step with the real
            // wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
