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
	private Thread.UncaughtExceptionHandler defaultHandler;
	Context context;
	private Map deviceInfo;
	private DateFormat dateFormat;

	private CrashHandler() {
		deviceInfo = new HashMap();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	private String saveCrashInfo(Throwable throwable) {
		String string = null;
		StringBuffer stringbuffer = new StringBuffer();
		for (final Iterator iterator = deviceInfo.entrySet().iterator(); iterator.hasNext();) {
			final Map.Entry entry = (Map.Entry) iterator.next();
			final String key = (String) entry.getKey();
			final String value = (String) entry.getValue();
			stringbuffer.append(new StringBuilder(String.valueOf(key)).append("=").append(value).append("\n").toString());
		}
		final StringWriter stringWriter = new StringWriter();
		final PrintWriter pintWriter = new PrintWriter(stringWriter);
		throwable.printStackTrace(pintWriter);
		for (throwable = throwable.getCause(); throwable != null; throwable = throwable.getCause())
			throwable.printStackTrace(pintWriter);
		pintWriter.close();
		stringbuffer.append(stringWriter.toString());
		try {
			final long l = System.currentTimeMillis();
			string = new StringBuilder("crash-").append(dateFormat.format(new Date())).append("-").append(l).append(".log").toString();
			if (Environment.getExternalStorageState().equals("mounted")) {
				File file = new File("/sdcard/FOTBOT/crash/");
				if (!file.exists())
					file.mkdirs();
				FileOutputStream fileoutputstream = new FileOutputStream(new StringBuilder("/sdcard/FOTBOT/crash/").append(string).toString());
				try {
					fileoutputstream.write(stringbuffer.toString().getBytes());
				} finally {
					fileoutputstream.close();
				}
			}
		} catch (Exception exception) {
			Log.e("CrashHandler", "an error occured while writing file...", exception);
			string = null;
		}
		return string;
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
			new CrashToastThread(this).start();
			final Context ctx = context;
			try {
				PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
				if (pi != null) {
					String versionName = pi.versionName == null ? "null" : pi.versionName;
					final String versionCode = new StringBuilder().append(pi.versionCode).toString();
					deviceInfo.put("versionName", versionName);
					deviceInfo.put("versionCode", versionCode);
				}
			} catch (android.content.pm.PackageManager.NameNotFoundException e) {
				Log.e("CrashHandler", "an error occured when collect package info", e);
			}
			final Field[] fields = Build.class.getDeclaredFields();
			final int fieldsNum = fields.length;
			for (int i = 0; i < fieldsNum; ++i) {
				final Field field = fields[i];
				try {
					field.setAccessible(true);
					deviceInfo.put(field.getName(), field.get(null).toString());
					Log.d("CrashHandler", new StringBuilder().append(field.getName()).append(" : ").append(field.get(null)).toString());
				} catch (Exception e) {
					Log.e("CrashHandler", "an error occured when collect crash info", e);
				}
			}
			saveCrashInfo(throwable);
			handled = true;
		}
		if (handled && defaultHandler != null)
			defaultHandler.uncaughtException(thread, throwable);
	}
}
