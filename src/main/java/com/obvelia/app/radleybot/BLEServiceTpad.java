/*
 * Runs an Android service that connects to one BLE device by address, picks its write and notify
 * characteristics after service discovery, and sends short byte commands. Static senders fill
 * sendBuffer and post RetrySendRunnable, which writes once a second while bleReady is true and
 * writeLock is free; instance senders set the write characteristic's value and post a
 * WriteRunnable 5 ms later. BleGattCallback updates the shared static link state (connectionState,
 * bleReady, writeLock) as GATT events arrive. Call initBluetooth before connect, and let onCreate
 * run before any settings method, since those use the preferences it opens.
 */
package com.obvelia.app.radleybot;

import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BLEServiceTpad extends Service {
    // Global preference keys
    public static String limitSpeedKey = "LIMIT_SPEED";
    public static String voltageTypeKey = "VOLTAGE_TYPE";
    public static String voltageTypeInitKey = "VOLTAGE_TYPE_INIT";
    public static String sportModeKey = "SPORT_MODE";
    public static String KEY_ANGLE = "ANGLE_SET";
    public static String locationKey = "LOCATION";
    public static String tailColorKey = "TAIL_COLOR";
    public static String KEY_BAR_SENSI = "BAR_SENSITY";
    public static String adultChildModeKey = "ADULT_CHILD_MODE";
    public static String KEY_TOTAL_MILEAGE = "TOTAL_MAIL";
    /**
     * Both are set by buildServiceList when a characteristic UUID matches and stay null until a
     * discovery finds one; every write path goes through writeCharacteristic.
     */
    public static BluetoothGattCharacteristic writeCharacteristic = null;
    public static BluetoothGattCharacteristic notifyCharacteristic = null;
    /**
     * Set true by onDescriptorWrite once a descriptor write completes, and false on disconnect and
     * in onDestroy; RetrySendRunnable writes only while it is true.
     */
    public static boolean bleReady = false;

    /**
     * Static, so the settings methods work without an instance, but both stay null until onCreate
     * assigns them, and any earlier call throws a NullPointerException.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    // BLE connection state
    public static int connectionState = 0; // 0: disconnected, 1: connecting, 2: connected
    /**
     * Set just before a write is issued, and cleared in onCharacteristicWrite and on disconnect.
     * While it is true, sendCommand, setAdultChildMode and RetrySendRunnable skip their write.
     */
    static boolean writeLock = false;

    /**
     * Runs made in the current retry series; each send resets it (to 6 for byte 0x60), and
     * RetrySendRunnable ends the series once it passes 10.
     */
    static int retryCount = 0;
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * initializes this class, and every retry runs on that thread.
     */
    static Handler sendHandler = new Handler();
    /**
     * One shared instance, so removeCallbacks on it cancels the queued run of the pending series
     * before a new one starts.
     */
    static Runnable sendRunnable = new RetrySendRunnable();
    /**
     * Replaced by each send rather than edited; RetrySendRunnable writes whatever array it holds
     * at the moment it runs.
     */
    static byte[] sendBuffer = new byte[2];

    // Characteristic parsed as a heart rate measurement.
    public static final UUID heartRateUuid = UUID.fromString(GattAttributes.HEART_RATE_MEASUREMENT);
    /**
     * Filled from the gatt's device when onConnectionStateChange reports a connection.
     */
    public static String deviceAddress;
    public static String deviceName;

    static final String TAG = BLEServiceTpad.class.getSimpleName();
    private static final Class[] setForegroundSignature = new Class[]{Boolean.TYPE};
    private static final Class[] startForegroundSignature = new Class[]{Integer.TYPE, Notification.class};
    private static final Class[] stopForegroundSignature = new Class[]{Boolean.TYPE};
    /**
     * Stored without the prefix, because its own value is the prefix for every other car key.
     */
    private static String fwVersionKey = "fw_version";
    /**
     * Mirror of bluetoothGatt set in connect, so the static RetrySendRunnable can write without an
     * instance; instance writes go through bluetoothGatt.
     */
    public static BluetoothGatt activeGatt = null;

    private final String nameKey = "NAME";
    private final String uuidKey = "UUID";
    BluetoothAdapter bluetoothAdapter;
    BluetoothGatt bluetoothGatt;
    private BluetoothDevice remoteDevice;
    private BluetoothManager bluetoothManager;
    private boolean unusedFlag = false;
    private Object[] setForegroundArgs = new Object[1];
    private Object[] startForegroundArgs = new Object[2];
    private Object[] stopForegroundArgs = new Object[1];
    private final BluetoothGattCallback gattCallback;
    private final IBinder binder;
    private boolean connected;
    private String bluetoothAddress;
    private byte[] rawBuffer;
    /**
     * Runs the delayed writes from scheduleWriteAck; made in the constructor, so it uses the
     * constructing thread's looper.
     */
    private Handler postHandler;

    private ArrayList serviceList;

    /**
     * Reads a string under the prefixed key, or an empty string when none is stored; for example,
     * after saveFwVersion(3), getSetting("LOCATION") reads key "3LOCATION".
     */
    public static String getSetting(String key) {
        key = getCarKeyPrefix() + key;
        String str = prefs.getString(key, "");
        Log.d(TAG, "getCarInfo key:" + key + " value:" + str);
        return str;
    }

    /**
     * Sends the control packet [command, value]. Dropped only when the state is 0
     * (disconnected). Otherwise it cancels any pending retry, resets the count to 0 and starts a
     * new series of up to 10 attempts.
     */
    public static void sendCommand(byte command, byte value) {
        if (connectionState == 0) {
            Log.d(TAG, "!!!@@@ attion, current state is disconn, can't sendCtlPkt");
        } else {
            sendBuffer = new byte[2];
            sendBuffer[0] = command;
            sendBuffer[1] = value;
            retryCount = 0;
            sendHandler.removeCallbacks(sendRunnable);
            // A delay of 0 still queues the first run on the handler, so it happens after this
            // method returns, not inside it.
            sendHandler.postDelayed(sendRunnable, 0);
        }
    }

    /**
     * Stored unprefixed; changing it moves every prefixed setting to a new key set, for example
     * from "0LOCATION" to "5LOCATION", so values saved under the old version are no longer read.
     */
    public static void saveFwVersion(int version) {
        prefsEditor.putInt(fwVersionKey, version);
        prefsEditor.commit();
    }

    /**
     * Stores under the prefixed key and commits at once; commit writes synchronously on the
     * calling thread.
     */
    public static void saveCarInt(String key, int value) {
        key = getCarKeyPrefix() + key;
        prefsEditor.putInt(key, value);
        prefsEditor.commit();
        Log.d(TAG, "saveCarInfo: " + key + " value:" + value);
    }

    public static void saveSetting(String key, String value) {
        key = getCarKeyPrefix() + key;
        prefsEditor.putString(key, value);
        prefsEditor.commit();
        Log.d(TAG, "saveCarInfo: " + key + " value:" + value);
    }

    public static void saveCarBoolean(String key, boolean value) {
        key = getCarKeyPrefix() + key;
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
        Log.d(TAG, "saveCarInfo: " + key + " value:" + value);
    }

    /**
     * Writes the settings saved so far; each save already commits, so this only makes sure.
     */
    public static void saveSettings() {
        prefsEditor.commit();
    }

    /**
     * Returns 0 both when the prefixed key holds 0 and when nothing is stored, so the two cannot
     * be told apart here.
     */
    public static int getCarInt(String key) {
        key = getCarKeyPrefix() + key;
        int value = prefs.getInt(key, 0);
        Log.d(TAG, "getCarInfo key:" + key + " value:" + value);
        return value;
    }

    /**
     * Sends one byte. Unlike the control packet, this does not check the connection state. For
     * 0x60 the count starts at 6, so only 4 attempts are made before the series ends.
     */
    public static void sendCommand(byte value) {
        sendBuffer = new byte[1];
        sendBuffer[0] = value;
        if (0x60 == value) {
            retryCount = 6;
        } else {
            retryCount = 0;
        }
        sendHandler.removeCallbacks(sendRunnable);
        sendHandler.postDelayed(sendRunnable, 0);
    }

    public static boolean getCarBoolean(String key) {
        key = getCarKeyPrefix() + key;
        boolean b = prefs.getBoolean(key, false);
        Log.d(TAG, "getCarInfo key:" + key + " value:" + b);
        return b;
    }

    final void broadcastAction(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Queues the single byte 0x8A as a new series of up to 10 runs; like the one-byte sendCommand,
     * it does not check connectionState.
     */
    public static void sendStatusQuery() {
        sendBuffer = new byte[1];
        sendBuffer[0] = (byte) 0x8A;
        retryCount = 0;
        sendHandler.removeCallbacks(sendRunnable);
        sendHandler.postDelayed(sendRunnable, 0);
    }

    /**
     * Removes only the queued next run; retryCount, writeLock and any write already issued are
     * left as they are.
     */
    public static void cancelPendingCommand() {
        Log.d(TAG, "!!!removeCallback sendRunnable_s");
        sendHandler.removeCallbacks(sendRunnable);
    }

    /**
     * The saved firmware version, or 0 if none was saved; callers prepend it as decimal text, so
     * version 12 turns "ANGLE_SET" into "12ANGLE_SET".
     */
    private static int getCarKeyPrefix() {
        return prefs.getInt(fwVersionKey, 0);
    }

    /**
     * Turns on notifications locally and writes the enable value to the client configuration
     * descriptor so the device starts sending; that write's completion reaches onDescriptorWrite,
     * which sets bleReady. The descriptor is used without a null check, so the characteristic must
     * have one.
     */
    private void enableNotification(BluetoothGattCharacteristic characteristic) {
        if ((bluetoothAdapter == null) || (bluetoothGatt == null)) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        bluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(GattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Writes the value writeCharacteristic holds now 5 ms later on postHandler, so callers must
     * set the value first; a send made in between does not change what this write carries.
     */
    private void scheduleWriteAck() {
        WriteRunnable ackRunnable = new WriteRunnable(this, writeCharacteristic.getValue());
        postHandler.postDelayed(ackRunnable, 5);
    }

    // ========== Public API ==========

    public final void setLight(byte value) {
        if (connectionState == 0) {
            Log.d(TAG, "!!!@@@ attion, current state is disconn, can't setLight");
            return;
        }

        byte[] payload = new byte[]{0x4A, value};
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(payload);
            scheduleWriteAck();
        }
    }

    /**
     * Writes [1, command, value], with each int cut to its low byte, so 300 becomes 44 and -1
     * becomes 0xFF. It takes writeLock, so until onCharacteristicWrite or a disconnect clears it,
     * other locked sends are logged and dropped, not queued.
     */
    public final void sendCommand(int command, int value) {
        byte[] payload = new byte[]{1, (byte) command, (byte) value};

        if (writeCharacteristic == null) {
            Log.d(TAG, "!!!@@@ attion: " + writeCharacteristic);
        } else if (writeLock) {
            Log.d(TAG, "!!!@@@ ble doesn't ready 222");
        } else {
            writeLock = true;
            writeCharacteristic.setValue(payload);
            scheduleWriteAck();
        }
    }

    /**
     * Caches the manager across calls but fetches the adapter each time; connect returns false
     * until this has succeeded.
     */
    public final boolean initBluetooth() {
        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Only requests the disconnect; the callback's disconnected branch resets the link state and
     * closes the gatt.
     */
    public final void disconnect() {
        if ((bluetoothAdapter == null) || (bluetoothGatt == null)) {
            Log.w(TAG, "BluetoothAdapter not initialized");
        } else {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Called by BleGattCallback after a successful discovery. It records a name and UUID for every
     * service and characteristic and picks characteristics by UUID from two write and two notify
     * candidates; when several match, the last one visited wins, and each notify match issues its
     * own descriptor write.
     */
    public final void buildServiceList() {
        List<BluetoothGattService> gattServices = bluetoothGatt == null ? null : bluetoothGatt.getServices();
        if (gattServices == null) {
            return;
        }

        ArrayList serviceDataList = new ArrayList<HashMap<String, String>>();
        ArrayList characteristicGroups = new ArrayList<ArrayList<HashMap<String, String>>>();

        serviceList = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();

        for (BluetoothGattService gattService : gattServices) {
            HashMap currentServiceData = new HashMap<String, String>();
            String uuid = gattService.getUuid().toString();
            currentServiceData.put(nameKey, GattAttributes.lookup(uuid, "unknown_service"));
            currentServiceData.put(uuidKey, uuid);
            serviceDataList.add(currentServiceData);

            Log.d(TAG, "Service uuid:" + uuid);

            ArrayList items = new ArrayList<HashMap<String, String>>();

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

            ArrayList currList = new ArrayList<BluetoothGattCharacteristic>();

            for (BluetoothGattCharacteristic chara : gattCharacteristics) {
                HashMap currentCharaData = new HashMap<String, String>();
                uuid = chara.getUuid().toString();
                currentCharaData.put(nameKey, GattAttributes.lookup(uuid, "unknown_characteristic"));
                currentCharaData.put(uuidKey, uuid);

                // 遍历所有chara
                Log.d(TAG, "--- characteristic: " + chara.getUuid().toString());

                if (chara.getUuid().toString().toLowerCase(Locale.US).equals("0000ffa3-0000-1000-8000-00805f9b34fb".toLowerCase(Locale.US))) {
                    Log.d(TAG, "--- find the notify characteristic ffa3");
                    enableNotification(chara);
                    notifyCharacteristic = chara;
                } else if (chara.getUuid().toString().toLowerCase(Locale.US).equals("0000ffb2-0000-1000-8000-00805f9b34fb".toLowerCase(Locale.US))) {
                    Log.d(TAG, "--- find the write characteristic ffb2");
                    writeCharacteristic = chara;
                }

                else if (chara.getUuid().toString().toLowerCase(Locale.US).equals("15005991-b131-3396-014c-664c9867d917".toLowerCase(Locale.US))) {
                    Log.d(TAG, "--- find the notify characteristic 15005991");
                    enableNotification(chara);
                    notifyCharacteristic = chara;
                } else if (chara.getUuid().toString().toLowerCase(Locale.US).equals("6eb675ab-8bd1-1b9a-7444-621e52ec6423".toLowerCase(Locale.US))) {
                    Log.d(TAG, "--- find the write characteristic 6eb675ab");
                    writeCharacteristic = chara;
                }

                items.add(currentCharaData);
            }

            serviceList.add(currList);
            characteristicGroups.add(items);
        }

        // Sent right after the descriptor writes are issued and before they complete, so listeners
        // cannot rely on bleReady being true yet.
        broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        // Goes through the retry path, so byte 0x05 is written on each run that finds bleReady
        // true and writeLock free, for up to 10 runs one second apart.
        sendCommand((byte) 0x05);
    }

    /**
     * Writes [80, value] under writeLock, with the same null, lock and drop rules as
     * sendCommand(int, int).
     */
    public final void setAdultChildMode(byte value) {
        byte[] payload = new byte[]{80, value};

        if (writeCharacteristic == null) {
            Log.d(TAG, "!!!@@@ attion: " + writeCharacteristic);
        } else if (writeLock) {
            Log.d(TAG, "!!!@@@ ble doesn't ready 222");
        } else {
            writeLock = true;
            writeCharacteristic.setValue(payload);
            scheduleWriteAck();
        }
    }

    /**
     * Writes the single byte 71 (calibrateGyroStep2 writes 72); neither checks connectionState or
     * writeLock, and nothing here enforces their order.
     */
    public final void calibrateGyroStep1() {
        byte[] payload = new byte[]{71};
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(payload);
            scheduleWriteAck();
        }
    }

    /**
     * Starts one direct connection attempt (autoConnect false) and sets connectionState to 1 at
     * once; the callback later moves it to 2 or 0.
     */
    public final boolean connect(String macAddress) {
        if (bluetoothAdapter == null || macAddress == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        remoteDevice = bluetoothAdapter.getRemoteDevice(macAddress);
        if (remoteDevice == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        bluetoothGatt = remoteDevice.connectGatt(this, false, gattCallback);
        activeGatt = bluetoothGatt;
        Log.d(TAG, "Trying to create a new connection.");
        bluetoothAddress = macAddress;
        connectionState = 1;
        return true;
    }

    public final void calibrateGyroStep2() {
        byte[] payload = new byte[]{72};
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(payload);
            scheduleWriteAck();
        }
    }

    public BLEServiceTpad() {
        gattCallback = new BleGattCallback(this);
        binder = new ServiceBinder(this);
        connected = false;
        rawBuffer = new byte[2];
        postHandler = new Handler();
    }

    /**
     * Bound clients get a ServiceBinder and call getService to reach this instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Opens the private "car" preferences that every static settings method needs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        prefs = getSharedPreferences("car", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Releases the link: no retry runs on, and the gatt is disconnected and closed. A closed
        // gatt calls back no more, so the link state is reset here.
        sendHandler.removeCallbacks(sendRunnable);
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
        }
        bleReady = false;
        connectionState = 0;
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed, passing a null
     * intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        Log.e(TAG, " onStartCommand");
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
