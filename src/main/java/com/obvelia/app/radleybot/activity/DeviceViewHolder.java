/*
 * Caches the two text views of one scan result row. DeviceListAdapter stores it as the row's tag.
 */
package com.obvelia.app.radleybot.activity;

import android.widget.TextView;

final class DeviceViewHolder {
	TextView carText;
	TextView addressText;
	
	final StartUpActivity activity;
	
	DeviceViewHolder(final StartUpActivity startupActivity) {
		this.activity = startupActivity;
	}
}
