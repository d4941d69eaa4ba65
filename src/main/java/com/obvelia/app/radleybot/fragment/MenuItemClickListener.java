/*
 * Handles a tap on a side menu entry, read by position from fragment.menuItems. The entry's image
 * resource picks the action: firmware update, gyro calibration, the about screen, screens that
 * need the firmware version first, or other screens opened directly. Taps are refused while
 * disconnected, except on about, and while an update runs.
 */
package com.obvelia.app.radleybot.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.obvelia.app.longyi.R;
import com.obvelia.app.radleybot.BLEServiceTpad;
import com.obvelia.app.radleybot.dialog.GyroStepOneDialog;

import java.util.Map;

final class MenuItemClickListener implements AdapterView.OnItemClickListener {

    final MenuLeftFragment fragment;

    MenuItemClickListener(MenuLeftFragment fragment) {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        @SuppressWarnings("unchecked")
        Map<String, Object> titleMap = (Map<String, Object>) fragment.menuItems
                .get(position);
        Class<?> cls = (Class<?>) titleMap.get("class");


        // connectionState 0 counts as disconnected; the about item is the only one allowed then.
        if ((BLEServiceTpad.connectionState == 0)
                && (R.drawable.left_about != ((Integer) titleMap.get("image")).intValue())) {
            Log.d("MenuLeftFragment", "=== " + "apk has disconnected with device, please search and connect again.");
            Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.msg_connect_first), Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked after the connection test, so during an update even the about item is ignored,
        // and no toast is shown.
        if (fragment.updating) {
            Log.d("MenuLeftFragment", "#### apk is logining sftp, don't login again or jump to other item");
            return;
        }


        // Stored before any branch, so it is already set when an action has to wait for the
        // version sync.
        fragment.pendingItemType = (MenuItemType) titleMap.get("itemType");
        Log.d("MenuLeftFragment", "cls: " + cls
                + " itemType:" + fragment.pendingItemType);

        // 固件升级是只有在获取到固件版本号后才允许升级
        // The firmware can only update if we get the firmware version information.
        if (R.drawable.left_fw_update == ((Integer) titleMap.get("image")).intValue()) {
            MenuLeftFragment.showSyncDialog(fragment);
            // A zero first version number means the version is not known yet; the request is sent,
            // and syncTimeoutTask runs after 4000 ms unless something removes it first.
            if (fragment.fwVersion[0] == 0) {
                BLEServiceTpad.sendCommand((byte) 0x05);
                MenuLeftFragment.uiHandler.postDelayed(fragment.syncTimeoutTask, 4000);
            } else {
                fragment.startFirmwareUpdate();
            }
        } else if (R.drawable.left_calib == ((Integer) titleMap.get("image")).intValue()) {
                /*
				 * 开始进入陀螺仪校准流程
				 */
            Log.d("MenuLeftFragment", "gyro calibation is press.");
            // Its choices go to fragment.calibrationListener, which sends the two calibration
            // steps.
            new GyroStepOneDialog(fragment.getActivity(), fragment.calibrationListener).getBuilder().show();
        } else if (R.drawable.left_about == ((Integer) titleMap.get("image")).intValue()) {
            Intent intent = new Intent(fragment.getActivity(), cls);
            intent.putExtra("FW_VERSION", fragment.fwVersion);
            fragment.startActivity(intent);
        } else if ((R.drawable.sport_mode != ((Integer) titleMap.get("image")).intValue())
                && (R.drawable.bar_sensi != ((Integer) titleMap.get("image")).intValue())
                && (R.drawable.angle_set != ((Integer) titleMap.get("image")).intValue())
                && (R.drawable.location != ((Integer) titleMap.get("image")).intValue())) {
            // Items without a "class" entry do nothing here.
            if (cls != null) {
                Intent intent1 = new Intent(fragment.getActivity(), cls);
                fragment.startActivity(intent1);
            }

        } else {
            // These four screens need the firmware version: without it, the same sync as for the
            // update starts, but the screen is not opened on this tap.
            if (fragment.fwVersion[0] == 0) {
                MenuLeftFragment.showSyncDialog(fragment);
                BLEServiceTpad.sendCommand((byte) 0x05);
                MenuLeftFragment.uiHandler.postDelayed(fragment.syncTimeoutTask, 4000);
            } else {
                Intent intent = new Intent(fragment.getActivity(), cls);
                fragment.startActivity(intent);
            }
        }

    }
}
