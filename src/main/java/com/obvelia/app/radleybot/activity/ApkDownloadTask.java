/*
 * Downloads an update package in the background, checks it, and hands it to the system installer.
 * onPreExecute sets the downloading flag and shows a progress dialog whose cancel button clears
 * that flag. downloadApk streams the response into a fixed file in the activity's directory and
 * publishes percent steps, which onProgressUpdate copies into the dialog. The result is success
 * only when the stream reaches its end with the flag still set and the signature check passes,
 * cancel when the flag is cleared mid-stream, and failure otherwise. onPostExecute dismisses the
 * dialog and then either starts the install or resumes scanning.
 */
package com.obvelia.app.radleybot.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.obvelia.app.longyi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

final class ApkDownloadTask extends AsyncTask {
	
	final StartUpActivity activity;
	
	ProgressDialog progressDialog;
	// true while the download may go on; the cancel button sets it to false
	boolean downloading = false;
	/**
	 * Result codes passed from doInBackground to onPostExecute, which tells them apart by plain
	 * int equality.
	 */
	private int successCode = 1;
	private int failureCode = 2;
	private int cancelCode = 3;
	
	ApkDownloadTask(final StartUpActivity startupActivity) {
		this.activity = startupActivity;
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, declares this app's
	 * own package name, and has the same signer set as the installed app. Comparing HashSets
	 * ignores order and duplicates. A failed lookup of the installed package gives false.
	 */
	private boolean hasAppSignature(File apkFile) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo ownInfo = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (ownInfo.signatures == null || !activity.getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			return new HashSet(Arrays.asList(ownInfo.signatures)).equals(new HashSet(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Only URL[0] is used. result starts as the failure code, so an exception, a null body stream
	 * or a short body all fall through to failure.
	 */
	private Integer downloadApk(String... URL) {
		Log.d("StartActivity", "MyAsyncTask2 doInBackground enter");
		long apkSize;
		int result = this.failureCode;
		final HttpClient httpclient = new DefaultHttpClient();
		final HttpGet httpget = new HttpGet(URL[0]);
		try {
			final HttpResponse httpresponse = httpclient.execute(httpget);
			final HttpEntity httpentity = httpresponse.getEntity();
			int realSize = 0;
			int progress = 0;
			apkSize = httpentity.getContentLength();
			Log.d("StartActivity", "MyAsyncTask2 apk size: " + apkSize);

			// A declared length below 100000 bytes is treated as a failed download before any file
			// is written. This includes the -1 returned when the length is unknown.
			if (apkSize < 100000L) {
				Log.d("StartActivity", "!!!@@!!! get apk failed");
				return Integer.valueOf(result);
			} else {
				final InputStream inputstream = httpentity.getContent();

				FileOutputStream fileoutputstream = null;
				if (inputstream != null) {
					// Creates the target directory on first use. The file name is fixed, and
					// opening a FileOutputStream truncates it, so each download overwrites the
					// last one.
					File file = new File(activity.mouseletDirectory);
					if (!file.exists()) {
						file.mkdirs();
					}
					
					file = new File(activity.mouseletDirectory, "LongyinBot_To_Server.apk");
					
					fileoutputstream = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					// The flag is checked before each read of up to 1024 bytes, so a cancel takes
					// effect after at most one more chunk.
					while (downloading) {
						int count = inputstream.read(buffer);
						if (count == -1)
							break;
						fileoutputstream.write(buffer, 0, count);
						realSize += count;
						
						// Publishes only when the whole percent changes. For example, with apkSize
						// 200000 and realSize 3072, 307200 / 200000 = 1. Each percent step
						// therefore posts one update rather than one per chunk.
						if (progress != (int) ((realSize * 100L) / apkSize)) {
							progress = (int) ((realSize * 100L) / apkSize);
							publishProgress(new Integer[] { progress });
						}
					}
					// If the flag is still set here, the loop ended because read returned -1. If
					// it is cleared, the cancel button stopped the loop.
					if (downloading) {
						result = this.successCode;
					} else {
						result = this.cancelCode;
					}
					inputstream.close();
				}
				if (fileoutputstream != null) {
					fileoutputstream.flush();
					fileoutputstream.close();
				}
				// The file is verified only after the streams are closed. A mismatch deletes the
				// file and turns success into failure, so onPostExecute never installs it.
				if (result == this.successCode) {
					File apkFile = new File(activity.mouseletDirectory, "LongyinBot_To_Server.apk");
					if (!hasAppSignature(apkFile)) {
						Log.d("StartActivity", "!!!@@!!! apk signature does not match");
						apkFile.delete();
						result = this.failureCode;
					}
				}
			}
		} catch (ClientProtocolException e) {
			Log.d("StartActivity", "##### ClientProtocolException");
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("StartActivity", "##### IOException");
			e.printStackTrace();
		}
		Log.d("StartActivity", "MyAsyncTask2 doInBackground over");

		return Integer.valueOf(result);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The cast depends on execute having been called with a String[], as UpdateConfirmListener
		// does.
		return downloadApk((String[]) params);
	}

	@Override
	protected final void onCancelled() {
		Log.d("StartActivity", "MyAsyncTask2 onCancelled");
	}

	@Override
	protected final void onPostExecute(Object result) {
        Log.d("StartActivity", "MyAsyncTask2 onPostExecute result: " + result);
        progressDialog.dismiss();
        // On success the activity's service is stopped first. The downloaded file is then opened
        // with the package-archive MIME type so the system installer handles it, using request
        // code 0.
        if (successCode == ((Integer) result).intValue()) {
			activity.stopService();

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			File file = new File(activity.mouseletDirectory, "LongyinBot_To_Server.apk");
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivityForResult(intent, 0);
        } else if (failureCode == ((Integer) result).intValue()) {
        	Toast.makeText(activity, activity.getResources().getString(R.string.download_apk_failed), Toast.LENGTH_LONG).show();
        	activity.restartScanIfIdle();
        } else {
        	activity.restartScanIfIdle();
        }
	}

	@Override
	protected final void onPreExecute() {
		Log.d("StartActivity", "MyAsyncTask2 onPreExecute");
		
		// Set on the UI thread before doInBackground runs, so the read loop starts enabled.
		downloading = true;

		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(R.string.ota_upgrade_progress_dialog_title);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		// With setCancelable(false) the back key is ignored, which leaves the negative button as
		// the dialog's only way to stop the download.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DownloadCancelListener(this));
		progressDialog.show();
	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// The values are the Integer[] given to publishProgress, holding a whole percent for a bar
		// whose maximum is 100.
		Integer[] progress = (Integer[]) values;
		Log.d("StartActivity", "MyAsyncTask2 progress: " + progress[0]);
		progressDialog.setProgress(progress[0].intValue());
	}
}
