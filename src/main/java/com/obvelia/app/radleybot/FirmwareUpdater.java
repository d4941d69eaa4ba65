package com.obvelia.app.radleybot;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Flashes a firmware image to the car over the write characteristic.
 *
 * The exchange: the app asks to start with 0x8A; the car answers 0x8B and the app sends the first
 * chunk, then one chunk for each 0x82 the car sends. A chunk is [0x81, up to 16 image bytes]. After
 * the last chunk the app sends the checksum [0x91, low byte of the sum of all image bytes]; the car
 * answers [0x92, 1] when it matches and [0x92, other] when it does not.
 */
public class FirmwareUpdater {
    /** Set while an update is under way; cleared when it ends or is cancelled. */
    public static boolean upgrading = false;

    static final byte CHUNK = (byte) 0x81;
    static final byte CHECKSUM = (byte) 0x91;
    static final int CHUNK_SIZE = 16;

    private static final String TAG = "FirmwareUpdater";

    private final UpgradeCallback callback;
    /**
     * Empty until a load, so getMaxProgress reports 0 and an update sends only the checksum.
     */
    private byte[] image = new byte[0];
    private int sent = 0;
    private boolean checksumSent = false;

    /**
     * The context and path are not needed by the engine; loadOtaFile names the image to flash.
     */
    public FirmwareUpdater(Context context, String path, UpgradeCallback callback) {
        this.callback = callback;
    }

    /** Reads the image file; a file that cannot be read leaves the image empty. */
    public void loadOtaFile(String path) {
        File file = new File(path);
        // A missing file has length 0 here; opening it then throws, and the image is left empty.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // One read may return fewer bytes than asked, so it loops until the array is full or
            // the stream ends.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            image = data;
        } catch (IOException e) {
            Log.e(TAG, "read ota file failed: " + e);
            image = new byte[0];
        }
    }

    /** Bytes to send: the progress dialogs' maximum. */
    public int getMaxProgress() {
        return image.length;
    }

    /** Becomes the running updater and asks the car to start. */
    public void startUpgrade() {
        // Counters and shared flags are reset first, so a busy or pending flag from an earlier run
        // cannot drop this run's first chunk request.
        sent = 0;
        checksumSent = false;
        OtaUpdate.updater = this;
        OtaUpdate.otaBusy = false;
        OtaUpdate.ackPending = false;
        OtaUpdate.allDataSent = false;
        OtaUpdate.otaActive = true;
        BLEServiceTpad.sendStatusQuery();
    }

    /** Stops the running update and reports it cancelled (10). */
    public static void cancelUpgrade() {
        // Read before clearState nulls it, so the cancelled run's callback can still be told.
        FirmwareUpdater updater = OtaUpdate.updater;
        clearState();
        if (updater != null) {
            updater.callback.onFinish(10);
        }
    }

    /** Clears the update state after a successful update. */
    public void finishUpgrade() {
        clearState();
    }

    static void clearState() {
        BLEServiceTpad.cancelPendingCommand();
        OtaUpdate.otaActive = false;
        OtaUpdate.otaBusy = false;
        OtaUpdate.ackPending = false;
        OtaUpdate.allDataSent = false;
        OtaUpdate.updater = null;
        upgrading = false;
    }

    /**
     * Event 0x05: the car started the update (status 0), or, once the checksum is out, its verdict
     * (0 matches, -1 does not). Event 0x04: the car asks for the next chunk.
     */
    public void onOtaEvent(int event, int status) {
        if (event == 0x04) {
            sendNextChunk();
        } else if (event == 0x05) {
            if (status != 0) {
                Log.e(TAG, "update failed, status " + status);
                clearState();
                callback.onFinish(status);
            } else if (checksumSent) {
                BLEServiceTpad.cancelPendingCommand();
                // Success does not clear the update state here; finishUpgrade does that.
                callback.onFinish(0);
            } else {
                sendNextChunk();
            }
        }
    }

    private void sendNextChunk() {
        // A 50-byte image goes out as 16, 16, 16 and 2 bytes; after that length is 0.
        int length = Math.min(CHUNK_SIZE, image.length - sent);
        if (length > 0) {
            byte[] frame = new byte[length + 1];
            frame[0] = CHUNK;
            System.arraycopy(image, sent, frame, 1, length);
            sent += length;
            BLEServiceTpad.writeLock = true;
            BLEServiceTpad.writeCharacteristic.setValue(frame);
            BLEServiceTpad.activeGatt.writeCharacteristic(BLEServiceTpad.writeCharacteristic);
            // image.length is above 0 here. For example, 32 of 50 bytes sent gives 64 percent.
            callback.onProgress(sent, sent * 100 / image.length);
        }
        // checksumSent keeps the checksum to one send. An empty image reaches this on the first
        // call and sends a sum of 0.
        if (sent == image.length && !checksumSent) {
            OtaUpdate.allDataSent = true;
            checksumSent = true;
            int sum = 0;
            for (byte b : image) {
                // Bytes are signed, so each is masked to 0..255. The cast keeps the low byte: 0xFF
                // + 0x02 = 257 sends 0x01.
                sum += b & 0xff;
            }
            // Goes through the retrying sender, so it waits for the last chunk's write to complete.
            BLEServiceTpad.sendCommand(CHECKSUM, (byte) sum);
        }
    }
}
