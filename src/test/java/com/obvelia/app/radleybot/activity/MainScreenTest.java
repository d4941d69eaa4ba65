/*
 * Drives MainActivityNew against a ScooterStandIn that answers the app's packets. It checks the
 * connect sync, the dashboard readings, the mode buttons and the resend rules of BLEServiceTpad.
 * Every test starts from the already connected activity that Fixture.connectedMain returns, so the
 * packets from that connect are already counted in car.writes and later counts add to them. Queued
 * work and timers run only when advance or idle is called, so timeouts and resends are checked by
 * stepping the clock. Stored values are read through BLEServiceTpad's static getSetting and
 * saveSetting.
 */
package com.obvelia.app.radleybot.activity;

import static com.obvelia.app.radleybot.Fixture.advance;
import static com.obvelia.app.radleybot.Fixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.Fixture;
import com.obvelia.carstub.ScooterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * A new car for each test; writes(n) gives the packets the app sent that start with byte n,
     * oldest first.
     */
    ScooterStandIn car = new ScooterStandIn();
    MainActivityNew main;

    @Before
    public void connect() {
        main = Fixture.connectedMain(car).get();
    }

    /**
     * Gives the drawable resource a view's background was created from, which is how these tests
     * tell which image a button or picture shows.
     */
    private int drawable(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Connecting syncs: version (0x05 → 6), init data (78 → 79) saved, adult/child mode restored. */
    @Test
    public void connectSyncsAndSavesInitData() {
        // One version request and one init-data request show the sync ran exactly once.
        assertEquals(1, car.writes(0x05).size());
        assertEquals(1, car.writes(78).size());
        Dialog sync = ShadowDialog.getLatestDialog();
        // The dialog is already closed because the car answered during connect.
        assertFalse(sync.isShowing());
        assertEquals("Sync done", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(car.firmware, main.fwVersionBytes);
        assertEquals("30", BLEServiceTpad.getSetting(BLEServiceTpad.limitSpeedKey));
        assertEquals("5", BLEServiceTpad.getSetting(BLEServiceTpad.sportModeKey));
        assertEquals("100", BLEServiceTpad.getSetting(BLEServiceTpad.KEY_BAR_SENSI));
        assertEquals("120", BLEServiceTpad.getSetting(BLEServiceTpad.KEY_ANGLE));
        assertEquals("60", BLEServiceTpad.getSetting(BLEServiceTpad.locationKey));
        assertEquals("2", BLEServiceTpad.getSetting(BLEServiceTpad.voltageTypeKey));
        assertEquals(1, main.adultChildMode);
        assertEquals(R.drawable.ble_connect, drawable(main.bluetoothButton));
    }

    @Test
    public void syncWithoutReplyFailsAfterFourSeconds() {
        // A separate car that never answers, so the sync started on connect cannot complete.
        ScooterStandIn silent = new ScooterStandIn();
        silent.answering = false;
        main = Fixture.connectedMain(silent).get();
        Dialog sync = ShadowDialog.getLatestDialog();
        assertTrue(sync.isShowing());
        advance(4000);
        assertFalse(sync.isShowing());
        assertEquals("Sync failed", ShadowToast.getTextOfLatestToast());
    }

    /** Speed fills the ring against 40 km/h, trip only grows, charge picks the battery image. */
    @Test
    public void dashboardShowsLiveReadings() {
        Object ring = main.findViewById(R.id.ring);
        // 20.7 km/h shows as 20, and 20 of the 40 km/h scale gives the 50 percent read back.
        car.report(33, 20.7f);
        idle();
        assertEquals(50, (int) ReflectionHelpers.getField(ring, "percent"));
        assertEquals(20, (int) ReflectionHelpers.getField(ring, "value"));
        // 55 km/h is past the 40 km/h scale, yet the ring reads 100, so the fill stops at full.
        car.report(33, 55f);
        car.report(36, 3.25f);
        // The trip drops from 3.25 to 1.0 here, but the text below stays 3.25km because the
        // smaller trip is ignored.
        car.report(36, 1.0f);
        car.notifyApp((byte) 34, (byte) 75);
        idle();
        assertEquals(100, (int) ReflectionHelpers.getField(ring, "percent"));
        assertEquals("3.25km", text(R.id.trip_txt));
        assertEquals("75%", text(R.id.electricity_txt));
        assertEquals(R.drawable.battery_80, drawable(main.findViewById(R.id.scooter_img)));
        // A 5 percent charge picks the empty battery image.
        car.notifyApp((byte) 34, (byte) 5);
        idle();
        assertEquals(R.drawable.battery_0, drawable(main.findViewById(R.id.scooter_img)));

        // The error shows in a custom toast view, so its text is read from toast_textview and not
        // from getTextOfLatestToast.
        car.notifyApp((byte) 37, (byte) 3);
        idle();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_textview);
        assertEquals("Car error 3", toast.getText().toString());

        float[] state = new float[4];
        // The static listener keeps only its first and fourth arguments, which reports 35 and 82
        // fill.
        MainActivityNew.setCarStateListener((t, bar, angle, battery) -> {
            state[0] = t;
            state[3] = battery;
        });
        car.report(35, 31.5f);
        car.report(82, 40.25f);
        idle();
        assertEquals(31.5f, state[0], 0.001f);
        assertEquals(40.25f, state[3], 0.001f);
    }

    /** A disconnect switches the Bluetooth image and clears speed, trip, charge and version. */
    @Test
    public void disconnectClearsDashboard() {
        car.report(36, 3.25f);
        car.notifyApp((byte) 34, (byte) 75);
        idle();
        // After the car drops the link, the dashboard fields reset, and the version bytes become
        // four zeros.
        car.disconnect();
        idle();
        assertFalse(main.connected);
        assertEquals(R.drawable.ble_disconnect, drawable(main.bluetoothButton));
        assertEquals("0.00km", text(R.id.trip_txt));
        assertEquals("0%", text(R.id.electricity_txt));
        assertArrayEquals(new byte[4], main.fwVersionBytes);

        // With no link a mode button only shows a toast, while the Bluetooth button starts
        // connecting again, seen as connectionState 1.
        main.findViewById(R.id.ll_mode_light).performClick();
        assertEquals("Please connect to the car first", ShadowToast.getTextOfLatestToast());
        main.bluetoothButton.performClick();
        assertEquals(1, BLEServiceTpad.connectionState);
    }

    @Test
    public void bluetoothButtonDisconnectsWhenConnected() {
        // While connected, the same button closes the link and connectionState drops to 0.
        main.bluetoothButton.performClick();
        idle();
        assertEquals(0, BLEServiceTpad.connectionState);
        assertFalse(main.connected);
    }

    /** Long press sounds the horn [92, 1]; lifting the finger stops it [92, 0]. */
    @Test
    public void hornSoundsWhileHeld() {
        View buzzer = main.findViewById(R.id.ll_mode_buzzer);
        // The long click starts the horn; it stops only on the ACTION_UP event sent below.
        buzzer.performLongClick();
        idle();
        assertArrayEquals(new byte[]{92, 1}, car.writes(92).get(0));
        assertEquals(R.drawable.mode_buzzer_on, drawable(main.findViewById(R.id.mode_buzzer)));
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP built at the current uptime stands for the finger lifting.
        buzzer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertArrayEquals(new byte[]{92, 0}, car.writes(92).get(1));
        assertEquals(R.drawable.mode_buzzer_off, drawable(main.findViewById(R.id.mode_buzzer)));
        assertFalse(main.buzzerHeld);
    }

    @Test
    public void lightModeTogglesAdultChildMode() {
        // Connect left adultChildMode at 1, so the first click sends 0 and the second sends 1;
        // advance(5) lets each queued write reach the car.
        main.findViewById(R.id.ll_mode_light).performClick();
        advance(5);
        assertArrayEquals(new byte[]{0x50, 0}, car.writes(0x50).get(0));
        assertEquals(0, main.adultChildMode);
        main.findViewById(R.id.ll_mode_light).performClick();
        advance(5);
        assertArrayEquals(new byte[]{0x50, 1}, car.writes(0x50).get(1));
        assertEquals(R.drawable.mode_light_on, drawable(main.findViewById(R.id.mode_light)));
    }

    @Test
    public void homeShowsStoredTotalMileage() {
        BLEServiceTpad.saveSetting(BLEServiceTpad.KEY_TOTAL_MILEAGE, "123.4");
        main.findViewById(R.id.img_home).performClick();
        assertEquals("123.4", ShadowToast.getTextOfLatestToast());
    }

    /** A control packet is sent again each second, at most 10 times, until the car's ack. */
    @Test
    public void controlPacketRetriesUntilAcked() {
        // With no acks, 15 s of resending stops at 10 tries.
        car.answering = false;
        BLEServiceTpad.sendCommand((byte) 'C', (byte) 20);
        advance(15000);
        assertEquals(10, car.writes('C').size());

        // With acks back on, a new command adds only one write even over 5 s.
        car.answering = true;
        BLEServiceTpad.sendCommand((byte) 'C', (byte) 21);
        advance(5000);
        assertEquals(11, car.writes('C').size());

        // The voltage query gets only 4 tries.
        car.answering = false;
        // A command with no payload; its 4-try limit gives 4 writes in 10 s.
        BLEServiceTpad.sendCommand((byte) 0x60);
        advance(10000);
        assertEquals(4, car.writes(0x60).size());
    }

    /** The service going away releases the link: the gatt is closed and no retry goes on. */
    @Test
    public void serviceDestroyReleasesLink() {
        // The first try goes out before the service is destroyed, so exactly one 'C' write is
        // expected and no retry after it.
        car.answering = false;
        BLEServiceTpad.sendCommand((byte) 'C', (byte) 20);
        advance(5);
        // Kept before onDestroy so the same object can be checked as closed afterwards.
        BluetoothGatt gatt = BLEServiceTpad.activeGatt;
        StartUpActivity.bleService.onDestroy();
        advance(5000);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals(0, BLEServiceTpad.connectionState);
        assertEquals(1, car.writes('C').size());
    }

    @Test
    public void controlPacketDroppedWhileDisconnected() {
        // A packet sent with no link is dropped and not queued: nothing new is written even after
        // 3 s.
        car.disconnect();
        idle();
        int before = car.written.size();
        BLEServiceTpad.sendCommand((byte) 'C', (byte) 20);
        advance(3000);
        assertEquals(before, car.written.size());
    }

    /** Init data is kept only in full and only while the sync dialog waits for it. */
    @Test
    public void initDataEdges() {
        // A known limit, so a wrongly saved packet would show as a change.
        BLEServiceTpad.saveSetting(BLEServiceTpad.limitSpeedKey, "30");
        main.startSync();
        // Three bytes are too short to save, but they still close the dialog.
        MainActivityNew.handleData(main, new byte[]{79, 9, 9});
        assertEquals("30", BLEServiceTpad.getSetting(BLEServiceTpad.limitSpeedKey));
        assertFalse(main.syncDialog.isShowing());

        // A full packet is ignored here because no sync dialog is waiting any more.
        MainActivityNew.handleData(main, new byte[]{79, 11, 12, 13, 14, 1, 16, 17});
        assertEquals("30", BLEServiceTpad.getSetting(BLEServiceTpad.limitSpeedKey));

        main.startSync();
        // Six bytes are enough: the byte after 79 becomes the speed limit, while the location
        // keeps the 60 saved on connect.
        MainActivityNew.handleData(main, new byte[]{79, 11, 12, 13, 14, 7});
        assertEquals("11", BLEServiceTpad.getSetting(BLEServiceTpad.limitSpeedKey));
        assertEquals("60", BLEServiceTpad.getSetting(BLEServiceTpad.locationKey));
        assertEquals(1, main.adultChildMode);
    }

    /** A firmware version on the settings page goes to the menu instead of asking init data. */
    @Test
    public void firmwareVersionOnSettingsPageGoesToMenu() {
        byte[][] got = new byte[1][];
        // On the settings page the version reply goes to the settings listener and starts no
        // init-data request.
        main.uiType = UiPage.UI_SETTING;
        MainActivityNew.setSettingListener(new FirmwareInfoListener() {
            public void onFirmwareInfo(String address, byte[] version) {
                got[0] = version.clone();
            }

            public void onFirmwareData(byte[] version, boolean reset) {
            }
        });
        MainActivityNew.handleData(main, new byte[]{6, 9, 8, 7, 6});
        idle();
        assertNotNull(got[0]);
        assertArrayEquals(new byte[]{9, 8, 7, 6}, got[0]);
        // Still only the one init-data request from connect.
        assertEquals(1, car.writes(78).size());
    }
}
