/*
 * Checks the main screen's side menu against ScooterStandIn: the settings button toggling it,
 * items refused while disconnected, the two-step gyro calibration and the commands it writes, the
 * version sync a settings item needs first, and the refusal of an update with no version. Each
 * test starts with a connected main activity and the menu already opened once; items are clicked
 * by list position.
 */
package com.obvelia.app.radleybot.fragment;

import static com.obvelia.app.radleybot.Fixture.advance;
import static com.obvelia.app.radleybot.Fixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.Fixture;
import com.obvelia.app.radleybot.activity.AboutActivity;
import com.obvelia.app.radleybot.activity.LightActivity;
import com.obvelia.app.radleybot.activity.MainActivityNew;
import com.obvelia.app.radleybot.activity.SportActivity;
import com.obvelia.carstub.ScooterStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * List positions of the items these tests click; those between SPORT and FW_UPDATE go unused
     * here.
     */
    static final int TAIL = 0, GYRO = 1, SPORT = 2, FW_UPDATE = 7, ABOUT = 8;

    ScooterStandIn car = new ScooterStandIn();
    MainActivityNew main;
    MenuLeftFragment menu;

    @Before
    public void openMenu() {
        main = Fixture.connectedMain(car).get();
        menu = (MenuLeftFragment) main.getSupportFragmentManager().findFragmentById(R.id.id_left_menu_frame);
        main.findViewById(R.id.ll_setting).performClick();
        idle();
    }

    /**
     * The row comes from the adapter so the click carries a real view; idle then runs posted work
     * such as dialogs and the car's replies.
     */
    private void click(int position) {
        ListView list = (ListView) menu.getView().findViewById(R.id.listview_left_menu);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    /**
     * Each call takes the next recorded start off Robolectric's queue, so repeated calls see later
     * starts, or null.
     */
    private Intent started() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** The settings button opens the menu and hands it the firmware version; again closes it. */
    @Test
    public void settingsButtonTogglesMenuWithFirmwareVersion() {
        // Already showing, since the @Before clicked settings once; the second click below closes
        // it.
        assertTrue(main.c().isMenuShowing());
        assertArrayEquals(new int[]{1, 2, 3, 4}, menu.fwVersion);
        main.findViewById(R.id.ll_setting).performClick();
        assertFalse(main.c().isMenuShowing());
    }

    @Test
    public void disconnectedItemsAskToConnectFirstButAbout() {
        car.disconnect();
        idle();
        click(TAIL);
        assertEquals("Please connect to the car first", ShadowToast.getTextOfLatestToast());
        click(ABOUT);
        Intent about = started();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // After the drop the About screen still opens, but with four zero version values.
        assertArrayEquals(new int[4], about.getIntArrayExtra("FW_VERSION"));
    }

    @Test
    public void tailLightItemOpensLightScreen() {
        click(TAIL);
        assertEquals(LightActivity.class.getName(), started().getComponent().getClassName());
    }

    /** Step one's OK sends 71 and opens step two, whose OK sends 72; the car's 73 says done. */
    @Test
    public void gyroCalibrationInTwoSteps() {
        click(GYRO);
        AlertDialog stepOne = ShadowAlertDialog.getLatestAlertDialog();
        // Both steps confirm with the neutral button; the 5 ms step lets the write and any reply
        // go through.
        stepOne.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        advance(5);
        assertEquals(1, car.writes(71).size());
        AlertDialog stepTwo = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(stepTwo != stepOne);
        stepTwo.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        advance(5);
        assertEquals(1, car.writes(72).size());
        // The toast is matched exactly, as escaped code points.
        assertEquals("\u5e73\u8861\u70b9\u8bbe\u7f6e\u5b8c\u6bd5, \u8bf7\u91cd\u542f\u5c0f\u8f66",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gyroCalibrationCancelSendsNothing() {
        click(GYRO);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        advance(5);
        assertEquals(0, car.writes(71).size());
    }

    /** With no firmware version a settings item syncs first, and fails after 4 s without reply. */
    @Test
    public void settingItemWithoutVersionSyncsFirst() {
        // Handing the menu a null version sets up the case of no firmware version.
        menu.onFirmwareData(null, true);
        car.answering = false;
        // Counted first since 0x05 may already have gone out during setup; the click must add
        // exactly one.
        int asked = car.writes(0x05).size();
        click(SPORT);
        Dialog sync = ShadowDialog.getLatestDialog();
        assertTrue(sync.isShowing());
        assertEquals(asked + 1, car.writes(0x05).size());
        assertEquals(null, started());
        // With no reply within 4000 ms the sync dialog closes and reports failure.
        advance(4000);
        assertFalse(sync.isShowing());
        assertEquals("Sync failed", ShadowToast.getTextOfLatestToast());

        // With the car answering, the version closes the dialog and the item then opens.
        car.answering = true;
        // Now 0x05 is answered with 6 and the bytes 1, 2, 3, 4; this click only syncs, and the
        // next one opens the Sport screen.
        click(SPORT);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(new int[]{1, 2, 3, 4}, menu.fwVersion);
        click(SPORT);
        assertEquals(SportActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void firmwareUpdateRefusedWithoutVersion() {
        menu.onFirmwareData(null, true);
        // Refused at once: the toast names the missing version and updating stays false.
        menu.startFirmwareUpdate();
        assertEquals("Could not get the firmware version", ShadowToast.getTextOfLatestToast());
        assertFalse(menu.updating);
    }
}
