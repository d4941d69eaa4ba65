/*
 * Runs one attempt of a retry series: it counts the run, ends the series and resets the count once
 * the count passes 10, and otherwise re-posts itself one second later before checking bleReady,
 * the write characteristic and writeLock.
 */
package com.obvelia.app.radleybot;

import android.util.Log;

final class RetrySendRunnable implements Runnable {
    @Override
    public final void run() {
        Log.d(BLEServiceTpad.TAG, "@@@@@==== enter sendRunnable " + ByteFormatter.toHex(BLEServiceTpad.sendBuffer) + " writeLock: " + BLEServiceTpad.writeLock + " mBleReady:" + BLEServiceTpad.bleReady + " retryCount:" + BLEServiceTpad.retryCount);

        BLEServiceTpad.retryCount++;

        if (BLEServiceTpad.retryCount > 10) {
            BLEServiceTpad.retryCount = 0;
            return;
        }

        // Re-posting comes first, so skipped runs use up attempts, and a successful write is
        // followed by further writes until the limit is reached or removeCallbacks ends the
        // series.
        BLEServiceTpad.sendHandler.postDelayed(this, 1000);

        if (!BLEServiceTpad.bleReady) {
            return;
        }

        if (BLEServiceTpad.writeCharacteristic == null) {
            Log.d(BLEServiceTpad.TAG, "!!!!! error !!!!! write_chara = null");
            return;
        }

        if (!BLEServiceTpad.writeLock) {
            BLEServiceTpad.writeLock = true;
            BLEServiceTpad.writeCharacteristic.setValue(BLEServiceTpad.sendBuffer);
            BLEServiceTpad.activeGatt.writeCharacteristic(BLEServiceTpad.writeCharacteristic);
            return;
        }

        Log.d(BLEServiceTpad.TAG, "!!!@@@ ble doesn't ready 111");
    }
}
