/*
 * Receives GATT events for one BLEServiceTpad and turns them into broadcasts and updates of the
 * static state that the service and OtaUpdate share. Notifications are routed by the OTA flags:
 * while otaActive is set and otaBusy is clear, the first byte chooses an OtaUpdate event; while
 * both are set, the packet is dropped and ackPending is set; otherwise the data is broadcast as
 * ACTION_DATA_AVAILABLE. Connection changes set connectionState and reset the send state, a
 * successful discovery leads to buildServiceList, and a finished descriptor write sets bleReady.
 */
package com.obvelia.app.radleybot;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;

final class BleGattCallback extends BluetoothGattCallback {
    final BLEServiceTpad service;

    BleGattCallback(BLEServiceTpad service) {
        this.service = service;
    }

    @Override
    public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic chara) {
        byte status;

        if ((OtaUpdate.otaActive) && (!OtaUpdate.otaBusy)) {
            byte[] value = chara.getValue();
            status = value[0];
            Log.e(BLEServiceTpad.TAG, String.format("onCharacteristicChanged status: 0x%x", status));

            switch (status) {
                case (byte) 0x82: // next firmware packet requested
                    // otaBusy is set before the updater runs, so notifications arriving meanwhile
                    // take the drop branch; it is cleared again here if all data was already sent.
                    OtaUpdate.otaBusy = true;
                    Log.d(BLEServiceTpad.TAG, "send next fw data");
                    if (!OtaUpdate.allDataSent) {
                        OtaUpdate.updater.onOtaEvent(0x4, 0);
                        break;
                    }

                    Log.d(BLEServiceTpad.TAG, "apk has send all mcu data, doesn't process ack now 111");
                    OtaUpdate.otaBusy = false;
                    break;

                case (byte) 0x8B: // ota start.
                    OtaUpdate.otaBusy = true;
                    Log.d(BLEServiceTpad.TAG, "!!@@@ recv start update packet, start send fw data...");
                    // Removes the queued retry run, so the static series does not write again
                    // during the transfer.
                    BLEServiceTpad.cancelPendingCommand();
                    OtaUpdate.updater.onOtaEvent(0x05, 0);
                    break;

                case (byte) 0x92: // ota check.
                    OtaUpdate.otaBusy = true;
                    // The packet must be exactly two bytes, and its second byte carries the
                    // result.
                    if (2 != value.length) {
                        Log.e(BLEServiceTpad.TAG, "fw checksum package is invalid.");
                        break;
                    }

                    Log.e(BLEServiceTpad.TAG, "send fw checksum " + ByteFormatter.toSpacedHex(value));
                    status = value[1];
                    // A second byte of 1 maps to 0 and any other value to -1: [0x92, 0x01] gives
                    // 0, and [0x92, 0x00] gives -1.
                    int success = (1 == status) ? 0 : -1;
                    OtaUpdate.allDataSent = false;
                    OtaUpdate.updater.onOtaEvent(0x05, success);
                    break;

                // Other first bytes are ignored and leave otaBusy as it was.
                default:
                    break;
            }
        } else if (OtaUpdate.otaActive && OtaUpdate.otaBusy) {
            Log.e(BLEServiceTpad.TAG, "ota is processing, drop this package.");
            // Makes onCharacteristicWrite raise event 0x04 once the current write completes,
            // instead of handling this packet now.
            OtaUpdate.ackPending = true;
        } else {
            // Outside OTA mode every notification is broadcast: heart rate values go out as a
            // decimal string in EXTRA_DATA, all others as raw bytes in EXTRA_ORIG_DATA.
            Intent intent = new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
            if (BLEServiceTpad.heartRateUuid.equals(chara.getUuid())) {
                // Bit 0 of the properties selects FORMAT_UINT16 or FORMAT_UINT8. The value is read
                // at offset 1.
                int offset = (chara.getProperties() & 1) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
                if (offset == BluetoothGattCharacteristic.FORMAT_UINT16) {
                    Log.d(BLEServiceTpad.TAG, "Heart rate format UINT16.");
                } else {
                    Log.d(BLEServiceTpad.TAG, "Heart rate format UINT8.");
                }
                int heartRate = chara.getIntValue(offset, 0x1);
                Log.d(BLEServiceTpad.TAG, String.format("Received heart rate: %d", heartRate));
                intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", String.valueOf(heartRate));
            } else {
                byte[] bytes = chara.getValue();
                // When the value is null or empty, the intent is still broadcast, but with no
                // extra.
                if (bytes != null && bytes.length > 0x0) {
                    StringBuilder hex = new StringBuilder(bytes.length);
                    for (byte data : bytes) {
                        hex.append(String.format("%02X ", data));
                        Log.i(BLEServiceTpad.TAG, "***broadcastUpdate: byteChar = " + data);
                    }
                    intent.putExtra("com.example.bluetooth.le.EXTRA_ORIG_DATA", bytes);
                }
            }

            service.sendBroadcast(intent);
        }
    }

    @Override
    public final void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic chara, int status) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        Intent intent = new Intent("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        if (BLEServiceTpad.heartRateUuid.equals(chara.getUuid())) {
            int offset = (chara.getProperties() & 1) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 : BluetoothGattCharacteristic.FORMAT_UINT8;
            if (offset == BluetoothGattCharacteristic.FORMAT_UINT16) {
                Log.d(BLEServiceTpad.TAG, "Heart rate format UINT16.");
            } else {
                Log.d(BLEServiceTpad.TAG, "Heart rate format UINT8.");
            }
            int heartRate = chara.getIntValue(offset, 0x1);
            Log.d(BLEServiceTpad.TAG, String.format("Received heart rate: %d", heartRate));
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", String.valueOf(heartRate));
        } else {
            byte[] bytes = chara.getValue();
            if (bytes != null && bytes.length > 0x0) {
                StringBuilder hex = new StringBuilder(bytes.length);
                for (byte data : bytes) {
                    hex.append(String.format("%02X ", data));
                    Log.i(BLEServiceTpad.TAG, "***broadcastUpdate: byteChar = " + data);
                }
                intent.putExtra("com.example.bluetooth.le.EXTRA_ORIG_DATA", bytes);
            }
        }

        service.sendBroadcast(intent);
    }

    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic chara, int status) {
        super.onCharacteristicWrite(gatt, chara, status);

        Log.d(BLEServiceTpad.TAG, "====== onCharacteristicWrite");
        // Every completed write, whatever its status, frees writeLock and clears otaBusy.
        BLEServiceTpad.writeLock = false;

        OtaUpdate.otaBusy = false;
        // If a notification was dropped while busy, event 0x04 is raised now instead, unless all
        // data has been sent.
        if (OtaUpdate.otaActive && OtaUpdate.ackPending) {
            Log.d(BLEServiceTpad.TAG, "===@@@@ mcu send ack too fast, wait apk");
            OtaUpdate.ackPending = false;
            if (!OtaUpdate.allDataSent) {
                OtaUpdate.otaBusy = true;
                OtaUpdate.updater.onOtaEvent(0x04, 0x00);
            } else {
                Log.d(BLEServiceTpad.TAG, "apk has send all mcu data, doesn't process ack now 222");
            }
        }
    }

    @Override
    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        String intentAction;
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            intentAction = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
            BLEServiceTpad.connectionState = BluetoothProfile.STATE_CONNECTED;
            service.broadcastAction(intentAction);
            Log.i(BLEServiceTpad.TAG, "Connected to GATT server.");
            // discoverServices only starts discovery; the result arrives in onServicesDiscovered.
            // It uses the service's gatt rather than the gatt argument.
            Log.i(BLEServiceTpad.TAG, "Attempting to start service discovery:" + service.bluetoothGatt.discoverServices());
            BLEServiceTpad.deviceAddress = gatt.getDevice().getAddress();
            BLEServiceTpad.deviceName = gatt.getDevice().getName();
            return;
        }

        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Resets all send state, so a later connection starts unlocked, with no retry series
            // and OTA off.
            BLEServiceTpad.bleReady = false;
            OtaUpdate.otaActive = false;
            BLEServiceTpad.writeLock = false;
            BLEServiceTpad.retryCount = 0x0;
            BLEServiceTpad.sendHandler.removeCallbacks(BLEServiceTpad.sendRunnable);

            intentAction = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
            BLEServiceTpad.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            Log.i(BLEServiceTpad.TAG, "Disconnected from GATT server.");
            service.broadcastAction(intentAction);
            // After close this gatt cannot be reused; another connect call creates a new one.
            service.bluetoothGatt.close();
        }
    }

    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        String deviceAddr = gatt.getDevice().getAddress();
        BLEServiceTpad.bleReady = true;
        Log.w(BLEServiceTpad.TAG, "--onDescriptorWrite--: " + status + " addr:" + deviceAddr + " uuid: " + descriptor.getUuid() + " bleReady:" + BLEServiceTpad.bleReady);
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        Log.e(BLEServiceTpad.TAG, "onServicesDiscovered received: " + status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.buildServiceList();
        }
    }
}
