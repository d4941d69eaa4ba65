/*
 * Installs the crash handler and prepares the shared toast when the application process starts.
 */
package com.obvelia.utils;

import android.app.Application;

public class CrashApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler.getInstance().install(getApplicationContext());
		ToastHelper.builder.init(getApplicationContext());
	}
}
