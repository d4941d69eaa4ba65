/*
 * Keeps a reference to MainActivityNew and marks it as a GyroMarker, with no behaviour of its own.
 */
package com.obvelia.app.radleybot.activity;

import com.obvelia.app.radleybot.dialog.GyroMarker;

final class BleActivityListener implements GyroMarker {
	
	final MainActivityNew activity;
	
	BleActivityListener (MainActivityNew activity) {
	    this.activity = activity;
	}
}
