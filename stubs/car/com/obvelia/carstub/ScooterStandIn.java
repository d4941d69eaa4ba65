/*
 * Stand-in for the scooter, the device this app drives; the real one is not here. It exposes the
 * car's notify and write characteristics on a BluetoothGatt of Robolectric's Bluetooth shadows,
 * sees each write the app completes and answers it as the app's code reads the car's protocol,
 * posting its notifications to the main looper as a radio would deliver them later. Switched on
 * with advertise(), it also answers the app's scan and takes the link the app opens to it.
 */
package com.obvelia.carstub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ScooterStandIn {
    public static final String ADDRESS = "00:95:69:11:22:33";
    /** The name the car's Bluetooth device carries. */
    public static final String NAME = "Scooter";
    /** Advertising data: flags, then manufacturer data starting FF FF C0 FF 03. */
    public static final byte[] ADVERTISING = {2, 0x01, 0x06, 7, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
            (byte) 0xC0, (byte) 0xFF, 0x03, 0x11};
    static final UUID SERVICE = UUID.fromString("0000ffa0-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ffa3-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb");
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Firmware version the car reports (reply 6). */
    public byte[] firmware = {1, 2, 3, 4};
    /** Init data d1..d7 the car reports (reply 79). */
    public byte[] initData = {30, 5, 100, 120, 1, 60, 2};
    /** Voltage type (reply 97). */
    public byte voltageType = 2;
    /** Car-state readings sent after ['X', 1]: temperature, battery, angle, bar voltage. */
    public float temperature = 25.5f, batteryVoltage = 41.75f, angle = 1.25f, barVoltage = 3.3f;
    /** While false the car hears but does not answer. */
    public boolean answering = true;
    /** When true the car's check of the flashed image fails, whatever the checksum. */
    public boolean flashFails = false;

    /** Every packet the app wrote, in order. */
    public final List<byte[]> written = new ArrayList<>();
    /** Firmware bytes received over OTA. */
    public final ByteArrayOutputStream flashed = new ByteArrayOutputStream();
    public int tailColor = 0;

    private final BluetoothGattCharacteristic notifyCharacteristic;
    private final BluetoothGattService service;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    public ScooterStandIn() {
        service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyCharacteristic = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyCharacteristic.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(notifyCharacteristic);
        service.addCharacteristic(write);
    }

    /**
     * Switches the car on in range: every 100 ms until the app connects, each running scan hears
     * its address, name and advertising data; the gatt the app opens to it is taken up shortly after.
     */
    public void advertise(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(opened -> radio.post(() -> connect(opened)));
        radio.post(new Runnable() {
            @Override
            public void run() {
                for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    scan.onLeScan(device, -60, ADVERTISING);
                }
                if (gatt == null) {
                    radio.postDelayed(this, 100);
                }
            }
        });
    }

    /** Stands behind the gatt the app opened, then reports the link up. */
    public void connect(BluetoothGatt gatt) {
        this.gatt = gatt;
        shadowOf(gatt.getDevice()).setName(NAME);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notifyCharacteristic);
        app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new Link());
        shadowOf(gatt).notifyConnection(gatt.getDevice().getAddress());
    }

    /** Drops the link, as when the car is switched off. */
    public void disconnect() {
        shadowOf(gatt).notifyDisconnection(gatt.getDevice().getAddress());
    }

    /** Sends a notification to the app. */
    public void notifyApp(byte... packet) {
        radio.post(() -> {
            notifyCharacteristic.setValue(packet);
            app.onCharacteristicChanged(gatt, notifyCharacteristic);
        });
    }

    /** Sends a reading: its type and a little-endian float. */
    public void report(int type, float value) {
        byte[] f = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(value).array();
        notifyApp((byte) type, f[0], f[1], f[2], f[3]);
    }

    /** The packets written so far whose first byte is command. */
    public List<byte[]> writes(int command) {
        List<byte[]> found = new ArrayList<>();
        for (byte[] packet : written) {
            if ((packet[0] & 0xff) == command) {
                found.add(packet);
            }
        }
        return found;
    }

    private void answer(byte[] packet) {
        int command = packet[0] & 0xff;
        if (packet.length == 1) {
            switch (command) {
                case 0x05: notifyApp(join(6, firmware)); break;
                case 78: notifyApp(join(79, initData)); break;
                case 72: notifyApp((byte) 73); break;
                case 0x60: notifyApp((byte) 97, voltageType); break;
                case 0x8A: flashed.reset(); notifyApp((byte) 0x8B); break;
                default: break;
            }
        } else if (command == 0x81) {
            flashed.write(packet, 1, packet.length - 1);
            notifyApp((byte) 0x82);
        } else if (command == 0x91 && packet.length == 2) {
            int sum = 0;
            for (byte b : flashed.toByteArray()) {
                sum += b & 0xff;
            }
            boolean match = (byte) sum == packet[1];
            notifyApp((byte) 0x92, (byte) (match && !flashFails ? 1 : 0));
        } else if (command == 0x4A && packet.length == 2) {
            tailColor = packet[1];
        } else if (packet.length == 2) {
            notifyApp((byte) (command + 1));
            if (command == 'X' && packet[1] == 1) {
                report(35, temperature);
                report(82, batteryVoltage);
                report(83, angle);
                report(87, barVoltage);
            }
        }
    }

    private static byte[] join(int type, byte[] data) {
        byte[] packet = new byte[data.length + 1];
        packet[0] = (byte) type;
        System.arraycopy(data, 0, packet, 1, data.length);
        return packet;
    }

    /** Passes every callback to the app's, and hears each completed write. */
    private final class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            app.onCharacteristicChanged(g, c);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] packet = c.getValue().clone();
            written.add(packet);
            app.onCharacteristicWrite(g, c, status);
            if (answering) {
                answer(packet);
            }
        }
    }
}
