/*
 * Applies one progress update on the UI thread. The first value, the raw size from onProgress,
 * moves the dialog bar. The second, a percent, goes to the text view, for example as 42 %.
 */
package com.obvelia.app.radleybot.activity;

final class UpgradeProgressRunnable implements Runnable {

	final UpgradeListener listener;
	private final int progress;
	private final int percent;
	
	UpgradeProgressRunnable(final UpgradeListener upListener, int progress, int percent) {
		this.listener = upListener;
		this.progress = progress;
		this.percent = percent;
	}

	@Override
	public final void run() {
		this.listener.activity.progressDialog.setProgress(this.progress);
		this.listener.activity.progressView.setText(String.valueOf(this.percent) + " %");
	}
}
