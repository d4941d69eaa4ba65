/*
 * A single enum instance holds one custom-layout Toast that is reused for every message, so new
 * text replaces the old. init must run before show, and show ignores empty text.
 */
package com.obvelia.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvelia.app.longyi.R;

public enum ToastHelper {
	builder;

	private View view;
	private TextView textView;
	private Toast toast;

	public final void init(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
		textView = (TextView) view.findViewById(R.id.toast_textview);
		toast = new Toast(context);
		toast.setView(view);
	}

	public final void show(CharSequence text) {
		if (text.length() != 0) {
			textView.setText(text);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		}
	}
}
