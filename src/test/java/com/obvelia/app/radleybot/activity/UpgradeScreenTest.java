package com.obvelia.app.radleybot.activity;

import static com.obvelia.app.radleybot.Fixture.await;
import static com.obvelia.app.radleybot.Fixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.FirmwareUpdater;
import com.obvelia.app.radleybot.Fixture;
import com.obvelia.carstub.ScooterStandIn;
import com.obvelia.fileexplorer.FileEntry;
import com.obvelia.fileexplorer.FileSelectionActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeScreenTest {
    ScooterStandIn car = new ScooterStandIn();
    UpgradeActivity upgrade;

    @Before
    public void open() {
        Fixture.connectedMain(car);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class);
        // Four version bytes, shown on screen as 1.2.3.4.
        intent.putExtra("FW_VERSION", new byte[]{1, 2, 3, 4});
        upgrade = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) upgrade.findViewById(id)).getText().toString();
    }

    /**
     * Relies on the update click showing an alert; its positive button is taken from whichever
     * alert was shown last.
     */
    private void confirmUpdate() {
        upgrade.findViewById(R.id.update).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picking a .bin file and confirming flashes it with progress, then shows success. */
    @Test
    public void chosenFileIsFlashed() throws Exception {
        assertEquals("00:95:69:11:22:33", text(R.id.device_address));
        assertEquals("1.2.3.4", text(R.id.fw_version));
        assertEquals("connected", text(R.id.device_state));

        // A subfolder, a .bin and a .txt let the picker's filter be seen: the folder and the .bin
        // are listed, notes.txt is not.
        File dir = new File(Environment.getExternalStorageDirectory(), "firmware");
        new File(dir, "older").mkdirs();
        byte[] image = new byte[40];
        image[0] = 9;
        File bin = new File(dir, "1.2.3.5.bin");
        Files.write(bin.toPath(), image);
        Files.write(new File(dir, "notes.txt").toPath(), new byte[1]);

        upgrade.findViewById(R.id.select_file).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(upgrade).getNextStartedActivityForResult();
        assertEquals("bin", pick.intent.getStringExtra("ext"));
        // Copying the request intent keeps its ext extra and adds the folder to open in.
        Intent browse = new Intent(pick.intent).putExtra("initialdir", dir.getPath());
        FileSelectionActivity picker = Robolectric.buildActivity(FileSelectionActivity.class, browse).setup().get();
        ViewGroup content = (ViewGroup) picker.findViewById(android.R.id.content);
        ListView list = (ListView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // Three rows: the parent entry, the subfolder, then the .bin file at position 2, which is
        // clicked below.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("..", ((FileEntry) list.getAdapter().getItem(0)).getName());
        assertEquals("older", ((FileEntry) list.getAdapter().getItem(1)).getName());
        list.performItemClick(null, 2, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is handed to the upgrade screen by hand, tied to the original
        // request intent.
        shadowOf(upgrade).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(bin.getAbsolutePath(), text(R.id.file_path));
        // A second pick must open in the folder of the file chosen before.
        upgrade.findViewById(R.id.select_file).performClick();
        assertEquals(dir.getAbsolutePath(), shadowOf(upgrade).getNextStartedActivityForResult().intent.getStringExtra("initialdir"));

        confirmUpdate();
        await(() -> "Update succeeded".equals(text(R.id.info)));
        assertArrayEquals(image, car.flashed.toByteArray());
        // The maximum equals the file length in bytes, 40 here.
        assertEquals(40, upgrade.progressDialog.getMax());
        assertEquals("100 %", text(R.id.progress));
        assertEquals("Update succeeded", ShadowToast.getTextOfLatestToast());
        assertTrue(upgrade.updateButton.isEnabled());
        assertFalse(FirmwareUpdater.upgrading);
    }

    @Test
    public void missingFileIsReported() {
        ((TextView) upgrade.findViewById(R.id.file_path)).setText("");
        confirmUpdate();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("isn't exist, load ota file failed."));
        assertTrue(upgrade.updateButton.isEnabled());
        assertEquals(0, car.writes(0x8A).size());
    }

    /** A lost link greys the buttons; an update asked for then is refused. */
    @Test
    public void lostLinkIsReported() {
        // Drops the link on the gatt the app opened; idle lets the screen handle the state change.
        car.disconnect();
        idle();
        assertFalse(upgrade.updateButton.isEnabled());
        assertFalse(upgrade.selectFileButton.isEnabled());
        assertEquals("Disconnected", text(R.id.device_state));
        // The update is still asked for with the button greyed; the reply names the lost link.
        confirmUpdate();
        assertTrue(text(R.id.info).startsWith("apk has disconnected with device"));
        assertFalse(upgrade.updateButton.isEnabled());
    }
}
