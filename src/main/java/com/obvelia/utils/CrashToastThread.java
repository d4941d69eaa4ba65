package com.obvelia.utils;

import android.os.Looper;
import android.widget.Toast;

final class CrashToastThread extends Thread {
	final CrashHandler handler;

	CrashToastThread(CrashHandler crashhandler) {
		super();
		handler = crashhandler;
	}

	@Override
	public final void run() {
		Looper.prepare();
		Toast.makeText(handler.context, "很抱歉,程序出现异常", 1).show();
		Looper.loop();
	}
}
