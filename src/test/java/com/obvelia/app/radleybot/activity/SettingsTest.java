/*
 * Checks the settings screens against the car connected in setup: each one sends its packet, keeps
 * its value in the BLEServiceTpad store and shows it. Packets are read back by their first byte
 * through last, and advance or idle runs the queued writes before each check. The speed tests also
 * cover what the main screen does without a firmware version and how the speed screen waits for
 * the voltage-type reply.
 */
package com.obvelia.app.radleybot.activity;

import static com.obvelia.app.radleybot.Fixture.advance;
import static com.obvelia.app.radleybot.Fixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.Fixture;
import com.obvelia.carstub.ScooterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    ScooterStandIn car = new ScooterStandIn();
    MainActivityNew main;

    @Before
    public void connect() {
        main = Fixture.connectedMain(car).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The newest packet that starts with the given command byte.
     */
    private byte[] last(int command) {
        return car.writes(command).get(car.writes(command).size() - 1);
    }

    @Test
    public void tailLightColoursAreSent() {
        LightActivity light = Robolectric.buildActivity(LightActivity.class).setup().get();
        ListView colours = (ListView) light.findViewById(R.id.tail_color);
        assertEquals(4, colours.getAdapter().getCount());
        // Picking position 2, the third colour, sends 3, so the sent value counts from 1.
        colours.performItemClick(null, 2, 0);
        advance(5);
        assertArrayEquals(new byte[]{0x4A, 3}, last(0x4A));

        CarLightActivity carLight = Robolectric.buildActivity(CarLightActivity.class).setup().get();
        // The fourth colour button leaves the car's tailColor at 4.
        carLight.findViewById(R.id.tv_color4).performClick();
        advance(5);
        assertEquals(4, car.tailColor);
    }

    /**
     * Sport, bar sensitivity, angle and location show the stored value (or 127), change within
     * 0..255 by -, centre, + and the seek bar, send their packet, save it, and save on leaving.
     */
    @Test
    public void levelScreensChangeSendAndSave() {
        // Each row holds the screen, its settings key and the command byte its packets start with.
        Object[][] screens = {
                {SportActivity.class, BLEServiceTpad.sportModeKey, 'E'},
                {BarSensiActivity.class, BLEServiceTpad.KEY_BAR_SENSI, 'L'},
                {AngleSettingActivity.class, BLEServiceTpad.KEY_ANGLE, 'T'},
                {LocationActivity.class, BLEServiceTpad.locationKey, 'Z'},
        };
        for (Object[] screen : screens) {
            String key = (String) screen[1];
            // The char is unboxed to an int so it serves both as the key for writes and as the
            // packet's first byte.
            int command = (Character) screen[2];
            // 255 is the top: plus still sends 255, so the value does not go past it.
            BLEServiceTpad.saveSetting(key, "255");
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup();
            Activity activity = controller.get();
            assertEquals("255", text(activity, R.id.tv_current_value));
            activity.findViewById(R.id.btn_plus).performClick();
            idle();
            assertArrayEquals(new byte[]{(byte) command, (byte) 255}, last(command));
            // Centre resets to 127 and minus takes it to 126, which is both sent and saved.
            activity.findViewById(R.id.btn_center).performClick();
            activity.findViewById(R.id.btn_minus).performClick();
            idle();
            assertArrayEquals(new byte[]{(byte) command, 126}, last(command));
            assertEquals("126", BLEServiceTpad.getSetting(key));

            SeekBar seekBar = (SeekBar) activity.findViewById(R.id.sbr_sport_mode);
            // The packet is checked after onStopTrackingTouch, which is called directly because no
            // finger drags the bar.
            seekBar.setProgress(10);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            idle();
            assertEquals("10", text(activity, R.id.tv_current_value));
            assertArrayEquals(new byte[]{(byte) command, 10}, last(command));

            activity.findViewById(R.id.btn_back).performClick();
            assertTrue(activity.isFinishing());
            controller.pause().stop().destroy();

            // An empty stored value shows as 127 on the next open.
            BLEServiceTpad.saveSetting(key, "");
            activity = Robolectric.buildActivity((Class<? extends Activity>) screen[0]).setup().get();
            assertEquals("127", text(activity, R.id.tv_current_value));
            activity.findViewById(R.id.btn_minus).performClick();
            assertEquals("126", text(activity, R.id.tv_current_value));
        }
        // At 0 the angle's minus button stays at 0, the bottom of the range.
        BLEServiceTpad.saveSetting(BLEServiceTpad.KEY_ANGLE, "0");
        AngleSettingActivity angle = Robolectric.buildActivity(AngleSettingActivity.class).setup().get();
        angle.findViewById(R.id.btn_minus).performClick();
        assertEquals("0", text(angle, R.id.tv_current_value));
    }

    /** Without a firmware version the speed button asks for it and syncs instead of opening. */
    @Test
    public void speedButtonWithoutVersionSyncs() {
        // All-zero version bytes count as no version; the silent car keeps the sync dialog open so
        // it can be seen.
        java.util.Arrays.fill(main.fwVersionBytes, (byte) 0);
        car.answering = false;
        main.findViewById(R.id.ll_mode_speed).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The second 0x05 is the new version request; the first came from connect.
        assertEquals(2, car.writes(0x05).size());
        car.answering = true;
        car.notifyApp((byte) 6, (byte) 1, (byte) 2, (byte) 3, (byte) 4);
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The speed screen asks the voltage type under a dialog, then -/+ set the limit in 0..40. */
    @Test
    public void speedLimitScreen() {
        main.findViewById(R.id.ll_mode_speed).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SpeedActivity.class.getName(), opened.getComponent().getClassName());

        // Set before the screen opens, because the screen asks for the voltage type as soon as it
        // is created.
        car.voltageType = 3;
        SpeedActivity speed = Robolectric.buildActivity(SpeedActivity.class, opened).setup().get();
        idle();
        assertEquals(1, car.writes(0x60).size());
        assertFalse(speed.dialog.isShowing());
        assertEquals("3", BLEServiceTpad.getSetting(BLEServiceTpad.voltageTypeKey));
        // 30 is the limit saved during connect.
        assertEquals("30", text(speed, R.id.tv_current_value));

        speed.findViewById(R.id.btn_plus).performClick();
        idle();
        assertArrayEquals(new byte[]{'C', 31}, last('C'));
        assertEquals("31", BLEServiceTpad.getSetting(BLEServiceTpad.limitSpeedKey));
        // Twelve more presses from 31 would reach 43, but the packet stops at 40.
        for (int i = 0; i < 12; i++) {
            speed.findViewById(R.id.btn_plus).performClick();
        }
        idle();
        assertArrayEquals(new byte[]{'C', 40}, last('C'));
        // The field is set directly to test the bottom: minus from 0 stays at 0.
        speed.speed = 0;
        speed.findViewById(R.id.btn_minus).performClick();
        idle();
        assertArrayEquals(new byte[]{'C', 0}, last('C'));
    }

    @Test
    public void speedScreenVoltageDialogTimesOut() {
        car.answering = false;
        SpeedActivity speed = Robolectric.buildActivity(SpeedActivity.class).setup().get();
        // At 3 s the dialog is still waiting; by 4 s the four voltage queries are used up and it
        // closes.
        advance(3000);
        assertTrue(speed.dialog.isShowing());
        advance(1000);
        assertFalse(speed.dialog.isShowing());
        assertEquals(4, car.writes(0x60).size());
    }

    /** Opening sends ['X', 1], readings show with two decimals, leaving sends ['X', 0]. */
    @Test
    public void carStatusScreen() {
        ActivityController<CarStateActivity> controller = Robolectric.buildActivity(CarStateActivity.class).setup();
        CarStateActivity state = controller.get();
        idle();
        assertArrayEquals(new byte[]{'X', 1}, car.writes('X').get(0));
        // Each reading has two decimals, then a space and its unit.
        assertEquals("25.50 \u2103", text(state, R.id.tv_temperature));
        assertEquals("41.75 V", text(state, R.id.tv_battery_voltage));
        assertEquals("1.25 \u00b0", text(state, R.id.tv_angle));
        assertEquals("3.30 V", text(state, R.id.tv_bar_voltage));
        controller.pause().stop().destroy();
        idle();
        assertArrayEquals(new byte[]{'X', 0}, last('X'));
    }

    @Test
    public void aboutShowsVersionsAndUserGuide() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class);
        // The version arrives as an int array and is shown joined by dots.
        intent.putExtra("FW_VERSION", new int[]{1, 2, 3, 4});
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals("About 1.0", text(about, R.id.tv_title));
        assertEquals("mcu version: 1.2.3.4", text(about, R.id.tv_version));
        WebView web = about.webView;
        // The user guide is loaded from the app's assets.
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
    }
}
