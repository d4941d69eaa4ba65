/*
 * Opens the remote-control screen from the connected main screen and checks the joystick packets
 * it sends. Setup clicks the Bluetooth-control mode, takes the intent main started, pauses main
 * and builds RockerActivity from that intent, the way a real screen change would go. Each axis
 * runs from 0 to 254 with 127 at rest. Touches go straight to the Rocker view, and the clock moves
 * after each one so queued writes reach the car.
 */
package com.obvelia.app.radleybot.activity;

import static com.obvelia.app.radleybot.Fixture.advance;
import static com.obvelia.app.radleybot.Fixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.Fixture;
import com.obvelia.app.radleybot.rudder.Rocker;
import com.obvelia.app.radleybot.rudder.Rudder;
import com.obvelia.carstub.ScooterStandIn;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RockerTest {
    ScooterStandIn car = new ScooterStandIn();
    ActivityController<MainActivityNew> main;
    ActivityController<RockerActivity> remote;
    Rocker rocker;
    int cx, cy;

    @Before
    public void openRemote() {
        main = Fixture.connectedMain(car);
        main.get().findViewById(R.id.ll_mode_ble).performClick();
        Intent opened = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(RockerActivity.class.getName(), opened.getComponent().getClassName());
        main.pause();
        remote = Robolectric.buildActivity(RockerActivity.class, opened).setup();
        idle();
        rocker = remote.get().rockerView;
        // The surface callback is called directly so the view is set up before the first touch; cx
        // and cy are then its centre.
        rocker.surfaceCreated(rocker.getHolder());
        cx = rocker.getWidth() / 2;
        cy = rocker.getHeight() / 2;
    }

    /**
     * Returns whether the view took the event; the 5 ms advance lets the packet it queued be
     * written.
     */
    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        boolean handled = rocker.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        advance(5);
        return handled;
    }

    private byte[] lastJoystick() {
        List<byte[]> sent = car.writes(1);
        return sent.get(sent.size() - 1);
    }

    /** Dragging sends [1, y, x]; releasing sends the centre three times; main unlights after. */
    @Test
    public void joystickDrivesTheCar() {
        assertEquals(R.drawable.mode_ble_ctl_on,
                shadowOf(main.get().findViewById(R.id.mode_ble).getBackground()).getCreatedFromResId());
        assertEquals(40, ((SeekBar) remote.get().findViewById(R.id.sbr_max_speed)).getProgress());

        // 45 px right of centre moves x from 127 to 191; 45 px up moves y to 191, so up raises y.
        touch(MotionEvent.ACTION_DOWN, cx + 45, cy);
        assertArrayEquals(new byte[]{1, 127, (byte) 191}, lastJoystick());
        touch(MotionEvent.ACTION_MOVE, cx, cy - 45);
        assertArrayEquals(new byte[]{1, (byte) 191, 127}, lastJoystick());

        int before = car.writes(1).size();
        // Release adds exactly three centre packets within 400 ms.
        touch(MotionEvent.ACTION_UP, cx, cy - 45);
        advance(400);
        List<byte[]> sent = car.writes(1);
        assertEquals(before + 3, sent.size());
        assertArrayEquals(new byte[]{1, 127, 127}, lastJoystick());

        // Closing the remote and resuming main turns the mode image off again.
        remote.pause().stop().destroy();
        main.resume();
        assertEquals(R.drawable.mode_ble_ctrl_off,
                shadowOf(main.get().findViewById(R.id.mode_ble).getBackground()).getCreatedFromResId());
    }

    /** A gesture cancelled by a parent view ends like a release: the car gets the centre. */
    @Test
    public void cancelledTouchStopsTheCar() {
        touch(MotionEvent.ACTION_DOWN, cx + 45, cy);
        // The cancel arrives with the knob still off centre, yet the centre is sent.
        touch(MotionEvent.ACTION_CANCEL, cx + 45, cy);
        advance(400);
        assertArrayEquals(new byte[]{1, 127, 127}, lastJoystick());
    }

    /** The rudder view built in code takes touches, and draws again on a new surface. */
    @Test
    public void rudderSurvivesNewSurface() {
        // Built in code from the activity alone, then its surface is destroyed and created again
        // before a touch.
        Rudder rudder = new Rudder(remote.get());
        rudder.surfaceCreated(rudder.getHolder());
        rudder.surfaceDestroyed(rudder.getHolder());
        rudder.surfaceCreated(rudder.getHolder());
        assertTrue(rudder.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 500, 90, 0)));
        rudder.surfaceDestroyed(rudder.getHolder());
    }

    /** Beyond the rim the knob stays on it: 254 or 0 on that axis. */
    @Test
    public void knobIsClampedToTheRim() {
        // 1000 px is far past the rim; x ends at 254 or 0, and y at 0 going down.
        touch(MotionEvent.ACTION_DOWN, cx + 1000, cy);
        assertArrayEquals(new byte[]{1, 127, (byte) 254}, lastJoystick());
        touch(MotionEvent.ACTION_MOVE, cx - 1000, cy);
        assertArrayEquals(new byte[]{1, 127, 0}, lastJoystick());
        touch(MotionEvent.ACTION_MOVE, cx, cy + 1000);
        assertArrayEquals(new byte[]{1, 0, 127}, lastJoystick());
    }

    /** Touches on the back button's corner pass through; leaving stops the car. */
    @Test
    public void backAreaPassesAndLeavingStops() {
        int before = car.writes(1).size();
        // The corner at (2, 2) is left to the back button: the event is not handled and no packet
        // goes out.
        assertFalse(touch(MotionEvent.ACTION_DOWN, 2, 2));
        assertEquals(before, car.writes(1).size());

        touch(MotionEvent.ACTION_DOWN, cx + 45, cy);
        // Pausing the remote while the knob is held off centre sends the centre within 130 ms.
        remote.pause();
        advance(130);
        assertArrayEquals(new byte[]{1, 127, 127}, lastJoystick());
        assertTrue(car.writes(1).size() > before + 1);
    }
}
