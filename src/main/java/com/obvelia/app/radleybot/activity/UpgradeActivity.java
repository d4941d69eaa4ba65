/*
 * Firmware update screen for the connected device. onCreate fills in the device name and address
 * from BLEServiceTpad's static fields, the firmware version from the FW_VERSION extra and the
 * connection state. It also restores the last chosen file path from the fw_info preferences and
 * wires the file and update buttons to their listeners. A chosen file comes back through
 * onActivityResult and is saved for later launches. Dialog 1 asks to confirm the upgrade and
 * dialog 2 shows its progress, while a receiver for the GATT disconnected broadcast is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.obvelia.app.radleybot.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.FirmwareUpdater;
import com.obvelia.app.radleybot.OtaUpdate;

import java.io.File;

public class UpgradeActivity extends Activity
{
    /**
     * Public and static; each onCreate replaces it with a new OtaUpdate.
     */
    public static OtaUpdate upgrader = null;

    TextView deviceStateView;

    private TextView deviceNameView;
    private TextView deviceAddressView ;
    private TextView fwVersionView;

    private String title;

    Button updateButton;

    private byte[] fwVersion;

    ProgressDialog progressDialog;
    /**
     * Used as the progress dialog's maximum when dialog 2 is built, so it must be set before that
     * dialog is first created.
     */
    int maxProgress;

    /**
     * Holds the last chosen firmware file under abs_path and its directory under path.
     */
    static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;

    FirmwareUpdater fwUpdater;
    boolean connected;

    TextView patchPathView;
    TextView infoView;
    TextView progressView;
    private TextView filePathView;
    private AlertDialog otaDialog;
    private String absPath = "";
    private String dirPath = "";
    private String fwPath;
    Button selectFileButton;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that is not registered throws.
     */
    private final BroadcastReceiver disconnectReceiver = new GattDisconnectReceiver(this);

    // Shows the given text in red.
    void showErrorText(TextView textView, String text)
    {
        // Nothing changes when either argument is null.
        if (text != null && textView != null)
        {
            textView.setTextColor(getResources().getColor(R.color.red));
            textView.setText(text);
        }
    }

    /**
     * Puts the screen back to idle after an update ends: update can be pressed again.
     */
    static void onUpgradeFinished(UpgradeActivity activity)
    {
        activity.updateButton.setEnabled(true);
        // Clearing the static upgrading flag marks that no update is running.
        FirmwareUpdater.upgrading = false;
    }

    public final void setStatus(TextView textView, String status, boolean enabled)
    {
        // Posting to the UI thread lets this be called from any thread.
        runOnUiThread(new StatusTextRunnable(this, enabled, textView, status));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 0 : // file path selected
                if (Activity.RESULT_OK == resultCode)
                {
                    // Request 0 is the file chooser result; the chosen File arrives as the
                    // serializable extra named file.
                    Bundle bundle = data.getExtras();
                    if (bundle != null)
                    {
                        File file = (File) bundle.getSerializable("file");
                        // Both the absolute path and its parent directory are saved, and commit
                        // writes them before returning, so a later onCreate reads the new path.
                        absPath = file.getAbsolutePath();
                        dirPath = file.getParent();
                        filePathView.setText(absPath);
                        prefsEditor.putString("abs_path", absPath);
                        prefsEditor.putString("path", dirPath);
                        prefsEditor.commit();
                        Log.d("UpdateActivity", "fw_abs_path: " + absPath + " path: " + dirPath);
                    }
                }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("UpdateActivity", "==== onCreate");
        setContentView(R.layout.update_fw);

        prefs = getSharedPreferences("fw_info", Context.MODE_WORLD_READABLE);
        prefsEditor = prefs.edit();

        deviceNameView = (TextView) findViewById(R.id.device_name);
        deviceAddressView = (TextView) findViewById(R.id.device_address);
        fwVersionView = (TextView) findViewById(R.id.fw_version);
        deviceStateView = (TextView) findViewById(R.id.device_state);
        progressView = (TextView) findViewById(R.id.progress);
        infoView = (TextView) findViewById(R.id.info);
        filePathView = (TextView)findViewById(R.id.file_path);
        updateButton = (Button) findViewById(R.id.update);

        updateButton.setEnabled(false);



        getActionBar().setTitle(title);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(getResources().getString(R.string.ota_mcu));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        upgrader = new OtaUpdate();

        // Without a saved path, the default prefix from the resources is shown.
        absPath = prefs.getString("abs_path", getResources().getString(R.string.ota_upgrade_default_path_pre));
        filePathView.setText(absPath);

        selectFileButton = (Button)findViewById(R.id.select_file);
        selectFileButton.setOnClickListener(new FileSelectClickListener(this));

        updateButton.setOnClickListener(new UpdateClickListener(this));
        updateButton.setEnabled(true);

        fwUpdater = new FirmwareUpdater(this, fwPath, new UpgradeListener(this));

        Intent intent = getIntent();

        deviceAddressView.setText(BLEServiceTpad.deviceAddress);
        deviceNameView.setText(BLEServiceTpad.deviceName);

        fwVersion = intent.getByteArrayExtra("FW_VERSION");
        if (fwVersion != null) {
            fwVersionView.setText(String.format("%d.%d.%d.%d", fwVersion[0] & 0xff, fwVersion[1] & 0xff, fwVersion[2] & 0xff, fwVersion[3] & 0xff));
        }

        // A connection state of 2 is shown as connected and enables the update button; any other
        // value shows disconnect.
        if (2 == BLEServiceTpad.connectionState)
        {
            setStatus(deviceStateView, "connected", true);
            updateButton.setEnabled(true);
        }
        else
        {
            setStatus(deviceStateView, "disconnect", false);
        }


        IntentFilter filter = new IntentFilter();
        // Only this action is delivered to disconnectReceiver.
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        registerReceiver(disconnectReceiver, filter);
    }

    @Override public Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog = null;
        switch (dialogId)
        {
            // Dialog 1 asks to confirm the upgrade and shows the file path as it is when the
            // dialog is built.
            case 1:
                AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle(R.string.ota_mcu)
                        .setPositiveButton(R.string.upgrade, new OtaDialogClickListener(this))
                        .setNegativeButton(R.string.cancel, new CancelDialogListener(this));

                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.ota_upgrade_dialog, null);
                builder.setView(view);
                patchPathView = (TextView)view.findViewById(R.id.patch_path);
                Log.d("UpdateActivity", "createOtaUpgradeDialog: fw_abs_path: " + absPath);
                patchPathView.setText(absPath);
                otaDialog = builder.create();
                dialog = otaDialog;
                break;
            // Dialog 2 cannot be cancelled with back, so its cancel button is the exit offered to
            // the user.
            case 2:
                this.progressDialog = new ProgressDialog(this);
                this.progressDialog.setTitle(R.string.ota_upgrade_progress_dialog_title);
                this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                this.progressDialog.setMax(this.maxProgress);
                this.progressDialog.setProgress(0);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new ProgressCancelListener(this));
                dialog = this.progressDialog;
                break;
        }
        // Any other id returns null.
        return dialog;
    }


    @Override
    protected void onDestroy()
    {
        Log.d("UpdateActivity", "===== onDestroy mConnected: " +  connected);
        unregisterReceiver(disconnectReceiver);
        super.onDestroy();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;
        switch (keyCode)
        {
            // The menu key is swallowed and back simply closes this screen; both return false.
            case KeyEvent.KEYCODE_MENU:
                break;
            case KeyEvent.KEYCODE_BACK:
                Log.d("UpdateActivity", "@@@@ onKeyDown");
                finish();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // The action bar's up arrow closes this screen, as back does.
            case android.R.id.home:
                Log.d("UpdateActivity", "=== onOptionsItemSelected actionbar is pressed.");
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        Log.d("UpdateActivity", "===== onResume");
        super.onResume();
    }
}
