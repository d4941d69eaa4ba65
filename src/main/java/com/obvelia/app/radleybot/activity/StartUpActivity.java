/*
 * Start screen that finds nearby devices over Bluetooth LE and lets the user pick one. A scan
 * begins from the scan button or 100 ms after resume and runs for 3000 ms. Results pass through
 * LeScanForwarder and DeviceFoundRunnable, which filter each advertisement with matchesScanRecord
 * and deduplicate by address in the static foundAddresses set; ScanTimeoutRunnable then stops the
 * scan and shows the list dialog. The scanning flag, handler, animator sets and dialog fields are
 * shared with those helper classes. onCreate also binds the Bluetooth service and starts a version
 * check task.
 */
package com.obvelia.app.radleybot.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.ByteFormatter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class StartUpActivity extends Activity
{
    private final String logTag = "StartActivity";
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    /**
     * Static and synchronized: it holds the addresses already listed in the current scan. Both
     * scan starters clear it, and the scan timeout reads its size to choose between the list
     * dialog and the none image.
     */
    public static Set foundAddresses = Collections.synchronizedSet(new HashSet());
    private TextView scanButton;
    private Intent serviceIntent;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * True between setScanning(true) and setScanning(false); the scan button, onResume, onPause
     * and onKeyDown all read it.
     */
    boolean scanning = false;
    Handler handler;
    boolean firstLaunch = true;
    public static BLEServiceTpad bleService;
    View dialogView;
    ListView listView;

    DeviceListAdapter listAdapter;

    /**
     * Starts true so the first scan also runs the logo shrink; the scan starters set it to false
     * after that.
     */
    Boolean animationPending = true;

    private ImageView logoImage;
    ImageView searchImage;
    ImageView noneImage;
    /**
     * fullAnimatorSet and searchAnimatorSet share the same search icon animators; both are
     * cancelled when scanning stops.
     */
    AnimatorSet fullAnimatorSet;
    AnimatorSet searchAnimatorSet;
    private ObjectAnimator logoScaleXAnimator;
    private ObjectAnimator logoScaleYAnimator;
    private ObjectAnimator searchScaleXAnimator;
    private ObjectAnimator searchScaleYAnimator;
    private ObjectAnimator searchRotateAnimator;

    String serverVersionName = "";
    String localVersionName = "";

    /**
     * While true, back does not leave the screen and onResume does not start a scan.
     */
    boolean fetchingVersion = true;

    String mouseletDirectory = Environment.getExternalStorageDirectory().getPath() + "/mouselet/";

    /**
     * Set to true to skip the automatic scan on the next onResume only once; onResume resets it.
     */
    boolean ignoreResume = false;

    /**
     * Returns null when the package lookup fails.
     */
    private static String getAppVersionName(Context context)
    {
        String versionName = null;
        PackageManager pm = context.getPackageManager();
        try
        {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return versionName;
    }


    final private ServiceConnection serviceConnection = new StartUpServiceConnection(this);

    /**
     * Every scan start and stop goes through here, so the flag and the platform scan stay in step;
     * invalidateOptionsMenu makes the menu be prepared again.
     */
    void setScanning(boolean value)
    {
        if (value)
        {
            scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        }
        else
        {
            scanning = false;
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        this.invalidateOptionsMenu();
    }

    void restartScanIfIdle()
    {
        if (!scanning)
        {
            // The 100 ms post runs scanStarter later on the UI thread; a running scan is left
            // alone.
            handler.postDelayed(scanStarter, 100);
        }
    }

    /**
     * Stops the Bluetooth service, before the installer replaces the app.
     */
    void stopService()
    {
        // The BIND_AUTO_CREATE binding is released before stopService, because a bound service is
        // not destroyed by stopService alone.
        unbindService(serviceConnection);
        stopService(serviceIntent);
    }

    Runnable scanStarter = new ScanStartRunnable(this);

    Runnable scanTimeout = new ScanTimeoutRunnable(this);

    private BluetoothAdapter.LeScanCallback leScanCallback = new LeScanForwarder(this);


    /**
     * Fetches the version list from the server and stores the first entry's verName in
     * serverVersionName. It does blocking network I/O, so it must not run on the main thread. It
     * returns false on any failure, including a first entry without verName, which also resets
     * serverVersionName to empty. An empty array returns true and leaves serverVersionName
     * unchanged.
     */
    final boolean fetchServerVersion()
    {
        // Making HTTP Request
        try
        {
            StringBuilder sb = new StringBuilder();
            HttpClient client = new DefaultHttpClient();
            HttpParams httpParams = client.getParams();
            // Connecting may take up to 3000 ms and each read may wait up to 5000 ms before an
            // exception ends the fetch with false.
            HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpGet httpGet = new HttpGet("https://www.appserver.example/robot.json");

            HttpResponse response = client.execute(httpGet);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null)
            {
                InputStream content = resEntity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"), 8 * 1024);
                String line = "";
                try
                {
                    while ((line = reader.readLine()) != null)
                    {
                        sb.append(line + "\n");
                    }
                }
                finally
                {
                    reader.close();
                }
            }
            String responseStr = sb.toString();
            Log.d(logTag, "server version info: " + responseStr);

            // A null entity leaves the text empty, and parsing an empty string throws, so that
            // case also returns false.
            JSONArray jsonarray = new JSONArray(responseStr);
            if (jsonarray.length() > 0)
            {
                JSONObject obj = jsonarray.getJSONObject(0);
                try
                {
                    serverVersionName = obj.getString("verName");
                }
                catch (Exception e)
                {
                    serverVersionName = "";
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            Log.e(logTag, "e: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Compared with the start of the manufacturer-specific data in matchesScanRecord; a record
     * passes if it begins with either five-byte sequence.
     */
    byte[] filterPrefix1 = {(byte) 0xff, (byte) 0xff, (byte) 0xC0, (byte) 0xff, 0x03};
    byte[] filterPrefix2 = {(byte) 0xB9, 0x05, (byte) 0xC0, (byte) 0xff, 0x03};

    /**
     * True only when scanData and prefix both hold at least prefixLength bytes and agree on the
     * first prefixLength of them. For example, {0xB9,0x05,0xC0,0xFF,0x03,0x10} passes for
     * filterPrefix2 with length 5, while any four-byte array fails.
     */
    private static boolean prefixMatches(byte[] scanData, byte[] prefix, int prefixLength)
    {
        if (scanData.length < prefixLength || prefix.length < prefixLength)
        {
            return false;
        }
        for (int i = 0; i < prefixLength; ++i)
        {
            if (scanData[i] != prefix[i])
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Decides whether a scan result is listed. Bytes 3 to 5 of the address, as filled by
     * ByteFormatter.parseHexInto, must equal one of two fixed triples, and the advertisement's
     * first manufacturer-specific field must start with filterPrefix1 or filterPrefix2. Any other
     * record, a malformed one, or one without such a field yields false.
     */
    public final boolean matchesScanRecord(final byte[] scanRecord, String address)
    {
        byte[] addr_bytes = new byte[7];
        int[] addr = new int[3];
        ByteFormatter.parseHexInto(address, addr_bytes);
        addr[0] = addr_bytes[3] & 0xff;
        addr[1] = addr_bytes[4] & 0xff;
        addr[2] = addr_bytes[5] & 0xff;

        // Only devices with one of these address bytes are inspected further.
        if (((0x69 == addr[0] && 0x95 == addr[1] && 0x00 == addr[2]) || (215 == addr[0] && 172 == addr[1] && 240 == addr[2])))
        {
            ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);

            // Walk the advertising data; the first manufacturer-specific field (type 0xFF) decides the result.
            while (buffer.remaining() > 2)
            {
                // Each field is a length byte, a type byte and then length minus one data bytes; a
                // zero length ends the walk, as in the zero padding after the last field.
                byte advertisingDataLength = buffer.get();
                if (advertisingDataLength == 0)
                {
                    break;
                }

                // Masking reads the length as unsigned, so 0x1A gives 25 data bytes and 0x80 gives
                // 127 instead of a negative count.
                int dataLength = (advertisingDataLength & 0xff) - 1;

                byte fieldCode = buffer.get();

                // A field that claims more bytes than remain ends the walk with false instead of
                // reading past the record.
                if (dataLength > buffer.remaining())
                {
                    break;
                }

                // Type 0xFF reads as -1 in a signed byte.
                if (fieldCode == -1)
                {
                    byte[] v = new byte[dataLength];
                    buffer.get(v, 0, dataLength);
                    if (prefixMatches(v, filterPrefix1, filterPrefix1.length) || prefixMatches(v, filterPrefix2, filterPrefix2.length))
                    {
                        return true;
                    }
                    return false;
                }
                else if (dataLength > 0)
                {
                    // Fields of any other type are skipped by moving past their data; for example,
                    // length 0x02 with type 0x01 skips one byte.
                    buffer.position(buffer.position() + dataLength);
                }
            }
        }

        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // User chose not to enable Bluetooth.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED)
        {
            // Request code 1 is the Bluetooth enable request sent from onResume.
            this.finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_search);

        handler = new Handler();
        // Make sure the device supports Bluetooth Low Energy.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
        {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }
        // Get a reference to BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null)
        {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        serviceIntent = new Intent(this, BLEServiceTpad.class);
        // The connection callbacks go to serviceConnection.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        listAdapter = new DeviceListAdapter(this);

        logoImage = (ImageView) findViewById(R.id.iv_log);
        scanButton = (TextView) findViewById(R.id.iv_scan);
        searchImage = (ImageView) findViewById(R.id.iv_search);
        noneImage = (ImageView)findViewById(R.id.iv_none);

        scanButton.setOnClickListener(new ScanButtonClickListener(this));

        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        // French and Italian get a smaller scan button text size, 16 instead of 20.
        if (language.equals("fr") || language.equals("it"))
        {
            scanButton.setTextSize(16.0f);
        }
        else
        {
            scanButton.setTextSize(20.0f);
        }
        // The logo shrinks to 58 percent over 3000 ms, while the search icon grows to 1.5 times
        // over 1000 ms and spins without end.
        logoScaleXAnimator = ObjectAnimator.ofFloat(logoImage, "scaleX", 1.0f, 0.58f);
        logoScaleXAnimator.setDuration(3000);
        logoScaleYAnimator = ObjectAnimator.ofFloat(logoImage, "scaleY", 1.0f, 0.58f);
        logoScaleYAnimator.setDuration(3000);

        searchScaleXAnimator = ObjectAnimator.ofFloat(searchImage, "scaleX", 1.0f, 1.5f);
        searchScaleXAnimator.setDuration(1000);
        searchScaleYAnimator = ObjectAnimator.ofFloat(searchImage, "scaleY", 1.0f, 1.5f);
        searchScaleYAnimator.setDuration(1000);
        searchRotateAnimator = ObjectAnimator.ofFloat(searchImage, "rotation", 0.0f, 359.0f);
        searchRotateAnimator.setDuration(1000);
        searchRotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        fullAnimatorSet = new AnimatorSet();
        // Chaining with() on shared animators makes all five start together in fullAnimatorSet;
        // searchAnimatorSet starts only the three search icon animators.
        fullAnimatorSet.play(logoScaleXAnimator).with(logoScaleYAnimator);
        fullAnimatorSet.play(logoScaleYAnimator).with(searchScaleXAnimator);
        fullAnimatorSet.play(searchScaleXAnimator).with(searchScaleYAnimator);
        fullAnimatorSet.play(searchScaleYAnimator).with(searchRotateAnimator);

        searchAnimatorSet = new AnimatorSet();
        searchAnimatorSet.play(searchScaleXAnimator).with(searchScaleYAnimator);
        searchAnimatorSet.play(searchScaleYAnimator).with(searchRotateAnimator);

        dialogBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);

        localVersionName = getAppVersionName(this);
        VersionCheckTask task = new VersionCheckTask(this);
        task.execute("https://www.appserver.example/robot.apk");
    }

    @Override
    protected void onDestroy()
    {
        Log.e(logTag, "StartActivity Destroyed");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                Log.d(logTag, "@@@@ onKeyDown");
                // Back is ignored while the version check is still marked as running.
                if (fetchingVersion == true)
                {
                    Log.d(logTag, "### get apk version, can't return.");
                    break;
                }
                if (scanning == true)
                {
                    bluetoothAdapter.stopLeScan(leScanCallback);
                }
                unbindService(serviceConnection);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
                finish();
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        Log.d(logTag, "onPause");
        Log.d(logTag, "initPause");
        // Animations and pending scan callbacks are cleared only for a running scan, but the
        // platform scan is stopped in every case.
        if (scanning)
        {
            if (fullAnimatorSet != null)
                fullAnimatorSet.cancel();
            if (searchAnimatorSet != null)
                searchAnimatorSet.cancel();

            handler.removeCallbacks(scanStarter);
            handler.removeCallbacks(scanTimeout);
        }
        setScanning(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Log.d(logTag, "onResume");
        // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
        // fire an intent to display a dialog asking the user to grant permission to enable it.
        if (!bluetoothAdapter.isEnabled())
        {
            if (!bluetoothAdapter.isEnabled())
            {
                // Request code 1 brings the result back to onActivityResult, which closes the
                // screen if the user declines.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        }

        // An automatic scan starts only when none is running and the version check has finished.
        if (scanning == false && fetchingVersion == false)
        {
            if (ignoreResume == true)
            {
                ignoreResume = false;
                Log.d(logTag, "Download apk over, ignore this once.");
            }
            else
            {
                handler.postDelayed(scanStarter, 100);
            }
        }
    }
}
