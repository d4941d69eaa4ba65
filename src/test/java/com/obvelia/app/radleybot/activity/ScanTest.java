/*
 * Checks the start screen's Bluetooth scan: which adverts it accepts, how the 3 s scan ends and
 * how picking a car opens the main screen. Setup waits for the version fetch and 100 ms more, by
 * which point the scan is running. Adverts are then fed straight into the adapter's one LE scan
 * callback. The tests also call matchesScanRecord directly to try the filter on hand-made records.
 */
package com.obvelia.app.radleybot.activity;

import static com.obvelia.app.radleybot.Fixture.advance;
import static com.obvelia.app.radleybot.Fixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.Fixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {
    /** Advertising data: flags, then manufacturer data starting FF FF C0 FF 03. */
    static final byte[] CAR_RECORD = {2, 0x01, 0x06, 7, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xC0, (byte) 0xFF, 0x03, 0x11};
    /**
     * Same flags field as CAR_RECORD but different manufacturer data, so it is refused at any
     * address.
     */
    static final byte[] OTHER_RECORD = {2, 0x01, 0x06, 7, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15, 0x03, 0x11};

    BluetoothAdapter adapter;
    StartUpActivity start;

    @Before
    public void startScreen() {
        Fixture.service();
        Fixture.pauseFrames();
        adapter = BluetoothAdapter.getDefaultAdapter();
        start = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        await(() -> !start.fetchingVersion);
        advance(100);
    }

    private void found(String address, byte[] record) {
        // Feeds one advert, at signal strength -60, to the callback the activity registered.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(adapter.getRemoteDevice(address), -60, record);
    }

    /** A 3 s scan lists each matching car once, numbered, and picking it opens the main screen. */
    @Test
    public void scanListsMatchingCarsAndOpensMainScreen() {
        found("00:95:69:11:22:33", CAR_RECORD);
        // The same car twice, a record that does not match, and a matching record from an address
        // outside the accepted prefixes: only the first car is listed.
        found("00:95:69:11:22:33", CAR_RECORD);
        found("F0:AC:D7:44:55:66", OTHER_RECORD);
        found("12:34:56:44:55:66", CAR_RECORD);
        advance(100);
        assertTrue(start.scanning);
        assertEquals(View.VISIBLE, start.searchImage.getVisibility());
        // 100 + 2900 ms make the full 3 s, when the scan stops.
        advance(2900);
        assertFalse(start.scanning);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = (ListView) start.dialogView.findViewById(R.id.lv_scan);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("LongYin-BOT1", ((TextView) row.findViewById(R.id.tv_car)).getText().toString());
        assertEquals("00:95:69:11:22:33", ((TextView) row.findViewById(R.id.tv_addr)).getText().toString());

        // The click passes the picked address to the main screen as DEVICE_ADDRESS and closes the
        // list dialog.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivityNew.class.getName(), opened.getComponent().getClassName());
        assertEquals("00:95:69:11:22:33", opened.getStringExtra("DEVICE_ADDRESS"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scanFindingNothingShowsNoneImage() {
        advance(3000);
        assertFalse(start.scanning);
        assertEquals(View.VISIBLE, start.noneImage.getVisibility());
        assertEquals(View.GONE, start.searchImage.getVisibility());
        // The scan icon starts a new scan after an empty one.
        start.findViewById(R.id.iv_scan).performClick();
        assertTrue(start.scanning);
    }

    /** The filter wants one of two address prefixes and the manufacturer data prefixes. */
    @Test
    public void scanRecordFilter() {
        byte[] second = CAR_RECORD.clone();
        // Replaces the first two bytes of the manufacturer data to give the second accepted
        // prefix; the lower-case address below shows the address check ignores case.
        second[5] = (byte) 0xB9;
        second[6] = 0x05;
        assertTrue(start.matchesScanRecord(CAR_RECORD, "00:95:69:01:02:03"));
        assertTrue(start.matchesScanRecord(second, "f0:ac:d7:01:02:03"));
        // One hex digit off in the address prefix is enough to refuse a good record.
        assertFalse(start.matchesScanRecord(CAR_RECORD, "00:95:6A:01:02:03"));
        assertFalse(start.matchesScanRecord(OTHER_RECORD, "00:95:69:01:02:03"));
        // A field longer than the record, an empty record and a zero-length field end the walk.
        assertFalse(start.matchesScanRecord(new byte[]{9, (byte) 0xFF, (byte) 0xFF}, "00:95:69:01:02:03"));
        assertFalse(start.matchesScanRecord(new byte[0], "00:95:69:01:02:03"));
        // The leading zero-length field stops the walk before the manufacturer field that follows
        // it.
        assertFalse(start.matchesScanRecord(new byte[]{0, 0, 0, 7, (byte) 0xFF}, "00:95:69:01:02:03"));
        // Manufacturer data shorter than the prefix does not match.
        assertFalse(start.matchesScanRecord(new byte[]{3, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}, "00:95:69:01:02:03"));
    }
}
