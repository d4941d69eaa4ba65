/*
 * Applies a connection state to MainActivityNew: the state's string id picks the Bluetooth icon,
 * and any other id leaves the icon as it is. Every run then returns the page to UI_MAIN, calls
 * onFirmwareData with reset true on the settings listener, which in MenuLeftFragment zeroes the
 * stored version, and resets the car data.
 */
package com.obvelia.app.radleybot.activity;

import com.obvelia.app.longyi.R;

final class UiUpdateTask implements Runnable {
        final MainActivityNew activity;
	private final int state;

	UiUpdateTask(MainActivityNew activity, int state)
	  {
	    this.activity = activity;
	    this.state = state;
	  }
	@Override
	public final void run() {
            if (this.state == R.string.connected) {
                    activity.bluetoothButton.setBackgroundResource(R.drawable.ble_connect);
            }
            if (this.state == R.string.disconnected) {
                    activity.bluetoothButton.setBackgroundResource(R.drawable.ble_disconnect);
            }
            activity.uiType = UiPage.UI_MAIN;
            if (MainActivityNew.settingListener != null) {
                    MainActivityNew.settingListener.onFirmwareData(null, true);
            }
            MainActivityNew.resetCarData(activity);
}
}
