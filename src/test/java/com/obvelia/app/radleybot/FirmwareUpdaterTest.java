/*
 * Drives FirmwareUpdater against the car object over the shared service. Before each test, a
 * 50-byte image is written to a temporary file and loaded. The callback records each finish code,
 * and on success it calls finishUpgrade. The tests cover three cases: the car rejecting the
 * checksum, a chunk request replayed after a busy write, and a cancel that stops any further start
 * requests.
 */
package com.obvelia.app.radleybot;

import static com.obvelia.app.radleybot.Fixture.advance;
import static com.obvelia.app.radleybot.Fixture.await;
import static com.obvelia.app.radleybot.Fixture.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCallback;

import com.obvelia.carstub.ScooterStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The OTA engine's branches, with the service linked to the car stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdaterTest {
    ScooterStandIn car = new ScooterStandIn();
    List<Integer> finished = new ArrayList<>();
    BluetoothGattCallback appCallback;
    FirmwareUpdater updater;
    /**
     * 50 bytes at 16 per chunk gives four chunk frames: 16, 16, 16 and 2 bytes.
     */
    byte[] image = new byte[50];

    @Before
    public void link() throws Exception {
        BLEServiceTpad service = Fixture.sharedService();
        service.connect(ScooterStandIn.ADDRESS);
        appCallback = shadowOf(BLEServiceTpad.activeGatt).getGattCallback();
        car.connect(BLEServiceTpad.activeGatt);
        idle();
        for (int i = 0; i < image.length; i++) {
            // i * 7 wraps when narrowed to a byte, so the image holds varied values.
            image[i] = (byte) (i * 7);
        }
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), image);
        // The updater never reads the context or the path, so null is passed for both.
        updater = new FirmwareUpdater(null, null, new UpgradeCallback() {
            public void onFinish(int code) {
                finished.add(code);
                if (code == 0) {
                    updater.finishUpgrade();
                }
            }

            public void onProgress(int done, int percent) {
            }
        });
        updater.loadOtaFile(file.getPath());
        assertEquals(50, updater.getMaxProgress());
    }

    @Test
    public void checksumRejectedReportsFailure() {
        // The car answers the checksum with a mismatch, which reaches the callback as -1.
        car.flashFails = true;
        updater.startUpgrade();
        await(() -> !finished.isEmpty());
        assertEquals(-1, (int) finished.get(0));
        // The full image arrives before the verdict is reported.
        assertArrayEquals(image, car.flashed.toByteArray());
        assertFalse(OtaUpdate.otaActive);
        // Back to normal: the car's notifications are no longer OTA codes.
        assertEquals(1, car.writes(0x91).size());
    }

    /** A next-chunk request that comes while a write is in flight is replayed when it completes. */
    @Test
    public void busyLinkReplaysTheRequest() {
        // With answering off, the car stays silent, and the test sends the 0x8B and 0x82 codes
        // itself.
        car.answering = false;
        updater.startUpgrade();
        idle();
        car.notifyApp((byte) 0x8B);
        idle();
        assertEquals(1, car.writes(0x81).size());

        // Marking a write as in flight makes the next 0x82 be dropped and recorded in ackPending.
        OtaUpdate.otaBusy = true;
        car.notifyApp((byte) 0x82);
        idle();
        assertEquals(1, car.writes(0x81).size());
        assertTrue(OtaUpdate.ackPending);

        // Completing the write with status 0 replays the held request, which sends the second
        // chunk.
        appCallback.onCharacteristicWrite(BLEServiceTpad.activeGatt, BLEServiceTpad.writeCharacteristic, 0);
        assertFalse(OtaUpdate.ackPending);
        assertEquals(2, car.writes(0x81).size());
    }

    @Test
    public void cancelStopsAndReportsCancelled() {
        car.answering = false;
        updater.startUpgrade();
        idle();
        assertEquals(1, car.writes(0x8A).size());
        // After cancel, 3000 ms pass with no second 0x8A, because clearState cancels the pending
        // command.
        FirmwareUpdater.cancelUpgrade();
        assertEquals(10, (int) finished.get(0));
        assertFalse(OtaUpdate.otaActive);
        advance(3000);
        assertEquals(1, car.writes(0x8A).size());
    }
}
