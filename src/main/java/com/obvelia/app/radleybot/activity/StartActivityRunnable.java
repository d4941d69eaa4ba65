/*
 * Moves from the welcome screen to StartUpActivity and finishes the welcome activity, so Back does
 * not return to it.
 */
package com.obvelia.app.radleybot.activity;

import android.content.Intent;
import android.util.Log;

final class StartActivityRunnable implements java.lang.Runnable {

	final WelcomeActivity activity;

	StartActivityRunnable(final WelcomeActivity welcomeActivity) {
		this.activity = welcomeActivity;
	}

	public final void run() {
		Log.d("WelcomeActivity", "======= test");
		Intent intent = new Intent(activity, StartUpActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
}
