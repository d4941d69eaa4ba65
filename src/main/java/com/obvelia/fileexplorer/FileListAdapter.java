/*
 * Adapts a list of FileEntry objects to a ListView, drawing each row as a padded white layout
 * holding one line of black text; directory names get a trailing slash.
 */
package com.obvelia.fileexplorer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class FileListAdapter extends ArrayAdapter {
	private List entries;

	public FileListAdapter(Context context, List fileEntries) {
		// The resource id -1 is never inflated because getView builds its own rows.
		super(context, -1, fileEntries);
		entries = fileEntries;
	}

	public final FileEntry getEntry(int position) {
		return (FileEntry) entries.get(position);
	}

	@Override
	public final Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// Rows are built once and recycled; only the text is reset for each position.
		if (convertView == null) {
			final Context context = getContext();
			LinearLayout linearLayout = new LinearLayout(context);
			convertView = linearLayout;
			linearLayout.setPadding(10, 10, 10, 10);
			linearLayout.setBackgroundColor(Color.WHITE);
			final TextView textView = new TextView(context);
			// The tag lets a recycled row find its text view again below.
			textView.setTag("text");
			textView.setTextColor(Color.BLACK);
			textView.setPadding(10, 10, 10, 10);
			linearLayout.addView(textView);
		}
		final FileEntry fileEntry = (FileEntry) entries.get(position);
		((TextView) convertView.findViewWithTag("text")).setText(fileEntry.getFile().isDirectory() ? fileEntry.getName() + "/" : fileEntry.getName());
		return convertView;
	}
}
