/*
 * Shows an about screen with three parts. The title is a localized label followed by the app's
 * version name. A second line shows a four-part firmware version read from the launching intent's
 * "FW_VERSION" int array. A WebView, created in code and added to a layout container, loads the
 * page named by a string resource with JavaScript on. The back button finishes the activity, and
 * onDestroy tears the WebView down before calling the superclass.
 */
package com.obvelia.app.radleybot.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvelia.app.longyi.R;

public class AboutActivity extends Activity implements View.OnClickListener {

	private LinearLayout webContainer;
	WebView webView;
	String userGuideUrl = "file:///android_asset/index.html";
	private ImageButton backButton;
	private TextView titleView;
	private TextView versionView;
	private String version = "";
	private int mcuVersion[] = new int[4];

	/**
	 * Returns null if the package lookup fails.
	 */
	private static String getAppVersion(Context context) {
		PackageManager pm = context.getPackageManager();

		// Starts as null so a failed lookup returns null; string concatenation then turns the
		// title into the label plus the word null.
		String version = null;
		try {
			// Flag 0 asks for no optional package data, since only versionName is read.
			PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return version;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Log.d("AboutActivity", "go back to menu left");
			this.finish();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		titleView = (TextView) findViewById(R.id.tv_title);
		version = getAppVersion(this);
		titleView.setText(getResources().getString(R.string.about_fotbot) + " "
				+ version);

		versionView = (TextView) findViewById(R.id.tv_version);

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		// Replaces the field's initial array with the one from the intent; Bundle.getIntArray
		// gives null when the key is absent, and then only the "mcu version: " prefix is shown.
		mcuVersion = getIntent().getExtras().getIntArray("FW_VERSION");

		String mcuVersionStr = "mcu version: ";
		if (mcuVersion != null) {
			mcuVersionStr += String.format("%d.%d.%d.%d", mcuVersion[0],
					mcuVersion[1], mcuVersion[2], mcuVersion[3]);
		}
		Log.d("AboutActivity", mcuVersionStr);
		versionView.setText(mcuVersionStr);

		// The view is created here with the application context and added to the ll_web container,
		// so the container must exist in activity_about.
		webView = new WebView(getApplicationContext());
		webContainer = (LinearLayout) findViewById(R.id.ll_web);
		webContainer.addView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getString(R.string.user_guide));
		// 获取手机语言
		String lang = getResources().getConfiguration().locale.getLanguage();
		// 中文和韩文用大字体，其他语言用小字体
		if (lang.equals("zh") || lang.equals("ko")) {
			titleView.setTextSize(20);
		} else {
			titleView.setTextSize(16);
		}

	}

	@Override
	protected void onDestroy() {
		Log.d("AboutActivity", "onDestroy");
		if (webView != null) {
			// Child views are removed before destroy; nulling the field makes the check skip this
			// block if it is reached again.
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("AboutActivity", "onKeyDown");
		return super.onKeyDown(keyCode, event);
	}
}
