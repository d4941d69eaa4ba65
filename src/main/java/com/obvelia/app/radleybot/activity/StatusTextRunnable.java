/*
 * Colors a text view green when green is true and red otherwise, then sets its text. All values
 * are fixed at construction so the update can be queued and run later.
 */
package com.obvelia.app.radleybot.activity;

import android.widget.TextView;

import com.obvelia.app.longyi.R;

final class StatusTextRunnable implements Runnable {

	final UpgradeActivity activity;
	private final boolean green;
	private final TextView view;
	private final String text;
	
	StatusTextRunnable(final UpgradeActivity upgradeActivity, boolean green, TextView textView, String text) {
		this.activity = upgradeActivity;
		this.green = green;
		this.view = textView;
		this.text = text;
	}

	@Override
	public final void run() {
		if (this.green) {
			this.view.setTextColor(activity.getResources().getColor(R.color.green));
		} else {
			this.view.setTextColor(activity.getResources().getColor(R.color.red));
		}
		this.view.setText(text);
	}
}
