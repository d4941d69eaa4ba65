/*
 * Shows the crash message on a fresh thread; Looper.prepare gives it the message queue that Toast
 * needs, and loop keeps the thread alive.
 */
package com.obvelia.utils;

import android.os.Looper;
import android.widget.Toast;

final class CrashToastThread extends Thread {
	final CrashHandler handler;

	CrashToastThread(CrashHandler handler) {
		super();
		this.handler = handler;
	}

	@Override
	public final void run() {
		Looper.prepare();
		Toast.makeText(handler.context, "很抱歉,程序出现异常", Toast.LENGTH_LONG).show();
		Looper.loop();
	}
}
