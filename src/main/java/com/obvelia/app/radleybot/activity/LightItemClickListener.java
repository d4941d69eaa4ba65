/*
 * Maps a tapped color row to a 1-based color code, so position 0 becomes 1 and position 2 becomes
 * 3. The code is stored on the activity and sent through the service's setLight.
 */
package com.obvelia.app.radleybot.activity;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class LightItemClickListener implements android.widget.AdapterView.OnItemClickListener {

	final LightActivity activity;

	LightItemClickListener(final LightActivity lightActivity) {
		super();
		this.activity = lightActivity;
	}

	public final void onItemClick(AdapterView adapterview, View view, int position, long id) {
		Log.d("LightActivity", "position: " + position);
		activity.color = ((byte) (position + 1));
		activity.service.setLight(activity.color);
	}
}
