/*
 * Handles a tap on a scanned device: opens MainActivityNew with the device's name and address as
 * extras and closes the scan result dialog.
 */
package com.obvelia.app.radleybot.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.obvelia.app.radleybot.BleDevice;

final class DeviceItemClickListener implements AdapterView.OnItemClickListener {

    final StartUpActivity activity;

    DeviceItemClickListener(StartUpActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {

        final BleDevice bleDevice = activity.listAdapter.getDevice(position);
        // A position with no device is ignored, so nothing opens and the dialog stays.
        if (bleDevice != null)
        {
            Log.d("StartActivity", "name: " + bleDevice.getName() + " addr: " + bleDevice.getAddress());
            final Intent intent = new Intent(this.activity, MainActivityNew.class);
            intent.putExtra("DEVICE_NAME", bleDevice.getName());
            intent.putExtra("DEVICE_ADDRESS", bleDevice.getAddress());
            activity.startActivity(intent);
            // The list lives in the dialog view, which the scan timeout shows and stores in
            // activity.dialog.
            activity.dialog.dismiss();
        }
    }
}
