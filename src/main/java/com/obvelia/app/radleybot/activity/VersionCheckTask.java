/*
 * Checks for a newer app version in the background and offers an update. onPreExecute raises the
 * activity's fetchingVersion flag, and doInBackground calls fetchServerVersion. onPostExecute
 * clears the flag; if the fetch returned true and the server version compares newer, it shows a
 * non-cancelable dialog naming both versions. Accepting starts an ApkDownloadTask. Declining, a
 * failed fetch, or a server version that is equal or older all resume scanning through
 * restartScanIfIdle.
 */
package com.obvelia.app.radleybot.activity;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvelia.app.longyi.R;

final class VersionCheckTask extends AsyncTask {
	
	final StartUpActivity activity;
	
	VersionCheckTask(final StartUpActivity startupActivity) {
		this.activity = startupActivity;
	}
	
	protected final Object doInBackground(Object... params) {
        Log.d("StartActivity", "MyAsyncTask1 doInBackground enter");
        return activity.fetchServerVersion();
	}

	/**
	 * Compares dotted versions part by part, as numbers where both parts are numbers, so "1.10"
	 * is newer than "1.9"; a missing part counts as 0.
	 */
	static int compareVersions(String a, String b) {
		// The dot is escaped because split takes a regular expression.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			// The shorter version is padded with 0, so "1.2" against "1.2.0" ends with 0 against 0
			// and compares equal.
			String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
			// A part is compared as a number only if it has 1 to 9 digits, which always fits in an
			// int. A longer or non-numeric part falls back to string order, so "1a" against "1b"
			// is negative.
			int c = p.matches("\\d{1,9}") && q.matches("\\d{1,9}")
					? Integer.compare(Integer.parseInt(p), Integer.parseInt(q)) : p.compareTo(q);
			if (c != 0) return c;
		}
		return 0;
	}

	protected final void onCancelled() {
		Log.d("StartActivity", "MyAsyncTask1 onCancelled");
	}

	protected final void onPostExecute(Object result) {
        Log.d("StartActivity", "MyAsyncTask1 onPostExecute: " + result +
        		" newVer: " + activity.serverVersionName + " oldVer: " + activity.localVersionName);

        // Cleared before any branch, so the flag drops even when the fetch failed.
        this.activity.fetchingVersion = false;


        // result is the Boolean returned by fetchServerVersion. serverVersionName is compared only
        // after that call reported true.
        if (((Boolean) result).booleanValue()) {
        	if (compareVersions(activity.serverVersionName, activity.localVersionName) > 0) {
        		LayoutInflater inflater = LayoutInflater.from(this.activity);
        		View updateView = inflater.inflate(R.layout.dialog_update, null);
        		TextView nameTextView1 = (TextView) updateView.findViewById(R.id.tv_prename);
        		TextView nameTextView2 = (TextView) updateView.findViewById(R.id.tv_name);
        		String sContent1 = this.activity.getResources().getString(R.string.msg_update_tip1);
        		sContent1 = sContent1 + " LongYin-BOT " + this.activity.localVersionName;
        		nameTextView1.setText(sContent1);
        		String sContent2 = this.activity.getResources().getString(R.string.msg_update_tip2);
        		sContent2 = sContent2 + " LongYin-BOT " + this.activity.serverVersionName;
        		nameTextView2.setText(sContent2);

        		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
				builder.setMessage(this.activity.getResources().getString(R.string.msg_update_tip_apk)).setView(updateView);
        		builder.setTitle(this.activity.getResources().getString(R.string.msg_tip));
        		// With setCancelable(false) the user must press a button, so the dialog always
        		// ends by either starting the download or resuming scanning.
        		builder.setCancelable(false);
        		builder.setPositiveButton(this.activity.getResources().getString(R.string.msg_ok), new UpdateConfirmListener(this)).setNegativeButton(this.activity.getResources().getString(R.string.msg_cancel), new UpdateCancelListener(this)).show();
        	} else {
        		Log.d("StartActivity", "!!!###!!! apk version is the lastest. " + activity.serverVersionName);
        		this.activity.restartScanIfIdle();
        	}
        } else {
        	Log.d("StartActivity", "Get apk version from server failed.");
  		    this.activity.restartScanIfIdle();
        }
    }

    protected final void onPreExecute() {
        Log.d("StartActivity", "MyAsyncTask1 onPreExecute");
        this.activity.fetchingVersion = true;
    }
}
