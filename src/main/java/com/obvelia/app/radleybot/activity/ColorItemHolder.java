/*
 * Holds one color row's icon and label so that TailColorAdapter can read them back from the row's
 * tag instead of looking them up again.
 */
package com.obvelia.app.radleybot.activity;

import android.widget.ImageView;
import android.widget.TextView;

public final class ColorItemHolder {
	public ImageView icon;
	public TextView label;
	
	final LightActivity activity;
	
	public ColorItemHolder(final LightActivity lightActivity) {
		this.activity = lightActivity;
	}
}
