/*
 * Catches uncaught exceptions across the process and shows a toast. It gathers the app version and
 * the Build fields into a map and writes them, with the stack trace, to a log file on external
 * storage. It then passes the exception to the previous default handler. install must run first,
 * since it supplies the context used for the package lookup and the toast.
 */
package com.obvelia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance = new CrashHandler();
	/**
	 * Holds the handler that was the default before install; crashes are forwarded to it.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	/**
	 * Filled during uncaughtException and read by saveCrashInfo; later crashes overwrite the same
	 * keys.
	 */
	private Map deviceInfo;
	private DateFormat dateFormat;

	private CrashHandler() {
		deviceInfo = new HashMap();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	/**
	 * Builds key=value lines from deviceInfo, then adds the stack trace; returns the file name, or
	 * null if writing threw.
	 */
	private String saveCrashInfo(Throwable throwable) {
		String fileName = null;
		StringBuffer stringbuffer = new StringBuffer();
		for (final Iterator iterator = deviceInfo.entrySet().iterator(); iterator.hasNext();) {
			final Map.Entry entry = (Map.Entry) iterator.next();
			final String key = (String) entry.getKey();
			final String value = (String) entry.getValue();
			stringbuffer.append(key + "=" + value + "\n");
		}
		final StringWriter stringWriter = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(printWriter);
		// Each cause in the chain is printed again with its own trace.
		for (throwable = throwable.getCause(); throwable != null; throwable = throwable.getCause())
			throwable.printStackTrace(printWriter);
		printWriter.close();
		stringbuffer.append(stringWriter.toString());
		try {
			// The milliseconds suffix keeps two crashes within the same second from sharing a
			// name.
			fileName = "crash-" + dateFormat.format(new Date()) + "-" + System.currentTimeMillis() + ".log";
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File file = new File("/sdcard/FOTBOT/crash/");
				if (!file.exists())
					file.mkdirs();
				FileOutputStream out = new FileOutputStream("/sdcard/FOTBOT/crash/" + fileName);
				try {
					out.write(stringbuffer.toString().getBytes());
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing file...", e);
			fileName = null;
		}
		return fileName;
	}

	public final void install(Context ctx) {
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		boolean handled = false;
		if (throwable != null) {
			// Started first so the message appears while the report is still being gathered.
			new CrashToastThread(this).start();
			final Context ctx = context;
			try {
				PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
				if (pi != null) {
					String versionName = pi.versionName == null ? "null" : pi.versionName;
					final String versionCode = String.valueOf(pi.versionCode);
					deviceInfo.put("versionName", versionName);
					deviceInfo.put("versionCode", versionCode);
				}
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
				Log.e("CrashHandler", "an error occured when collect package info", e);
			}
			// Reads every static field of Build by reflection; a field whose value is null throws
			// on toString and is only logged.
			final Field[] fields = Build.class.getDeclaredFields();
			final int fieldsNum = fields.length;
			for (int i = 0; i < fieldsNum; ++i) {
				final Field field = fields[i];
				try {
					field.setAccessible(true);
					deviceInfo.put(field.getName(), field.get(null).toString());
					Log.d("CrashHandler", field.getName() + " : " + field.get(null));
				} catch (Exception e) {
					Log.e("CrashHandler", "an error occured when collect crash info", e);
				}
			}
			saveCrashInfo(throwable);
			handled = true;
		}
		// The exception is handed on to the previous handler after the report is written.
		if (handled && defaultHandler != null)
			defaultHandler.uncaughtException(thread, throwable);
	}
}
