/*
 * Turns Bluetooth LE broadcast intents into updates of MainActivityNew's shared state: the
 * connected flag, lastPacket, the shown connection state and a resync. The intent's action is
 * matched against four fixed strings in an if/else chain, so at most one branch runs, and any
 * other action, or a null one, does nothing because equals on a literal returns false for null.
 * Connect and disconnect both end with startSync after setting the flag, while service discovery
 * marks the link up, shows it and sends a one-byte command. Incoming data is stored first and
 * passed to handleData only when it is non-empty.
 */
package com.obvelia.app.radleybot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.ByteFormatter;

final class BleStateReceiver extends BroadcastReceiver {

	  final MainActivityNew activity;

          BleStateReceiver(MainActivityNew activity) {
                this.activity = activity;
          }

	  @Override
	  public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                        Log.d(MainActivityNew.logTag, "ACTION_GATT_CONNECTED");
                        // Marks the link up before startSync, so that call already sees connected
                        // as true.
                        activity.connected = true;
                        activity.startSync();
		} else {
                        if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                                Log.d(MainActivityNew.logTag, "ACTION_GATT_DISCONNECTED");
                                // Cleared ahead of the calls below, so any of them that reads
                                // connected sees false.
                                activity.connected = false;
                                MainActivityNew.postUiState(activity, R.string.disconnected);
                                Toast.makeText(activity, activity.getResources().getString(R.string.msg_disconnect_with_car), Toast.LENGTH_SHORT).show();
                                activity.startSync();
                        } else {
                                if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                                        Log.d(MainActivityNew.logTag, "ACTION_GATT_SERVICES_DISCOVERED");
                                        activity.connected = true;
                                        MainActivityNew.postUiState(activity, R.string.connected);
                                        Toast.makeText(activity, activity.getResources().getString(R.string.msg_connected_to_car), Toast.LENGTH_SHORT).show();
                                        // Sent only here, after service discovery, and not on the
                                        // bare connect event.
                                        BLEServiceTpad.sendCommand((byte) 0x05);
                                } else {
                                        if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                                                // Stored on the activity before the length test, so
                                                // an empty packet still replaces the previous one.
                                                activity.lastPacket = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_ORIG_DATA");
                                                Log.e(MainActivityNew.logTag, "Data = " + ByteFormatter.toHex(activity.lastPacket));
                                                if (activity.lastPacket.length > 0) {
                                                        MainActivityNew.handleData(activity, activity.lastPacket);
                                                        Log.d(MainActivityNew.logTag, "Data Process OK");
                                                }
                                        }
                                }
                        }
		}

	}
}
