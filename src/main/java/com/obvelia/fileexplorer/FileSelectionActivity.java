/*
 * Lets the user browse the file system and pick one file. onCreate reads the start directory and
 * the extension list from the intent, builds a list with a Cancel button below it, and loads the
 * directory. Tapping a directory reloads the list, and tapping a file returns it as the result and
 * finishes.
 */
package com.obvelia.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

public class FileSelectionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private FileListAdapter adapter;
	/**
	 * Null means no filtering; ExtensionFileFilter reads this array directly while listing.
	 */
	String[] extensions;

	private void loadDirectory(File dir) {
		setTitle(dir.getAbsolutePath());
		// listFiles returns null for an unreadable directory, and the list then holds at most the
		// parent entry.
		File[] files = dir.listFiles(new ExtensionFileFilter(this));
		final List<FileEntry> fileEntries = new ArrayList<FileEntry>();
		if (files != null) {
			for (File file : files)
				fileEntries.add(new FileEntry(file.getName(), file));
			Collections.sort(fileEntries);
		}
		// The parent entry is added after sorting so it stays at the top, and it is absent at the
		// root.
		if (dir.getParent() != null)
			fileEntries.add(0, new FileEntry("..", new File(dir.getParent())));
		adapter = new FileListAdapter(this, fileEntries);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		// Only the Cancel button, tagged 0, is handled.
		switch ((Integer) view.getTag()) {
		case 0:
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exit other than picking a file reports RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		String initialDir = null;
		String exts = null;
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			initialDir = extras.getString("initialdir");
			exts = extras.getString("ext");
		}
		if (initialDir == null || !new File(initialDir).isDirectory())
			initialDir = "/";
		if (exts != null) {
			int count = 0;
			// The tokens are read in two passes, one to size the array and one to fill it.
			// Semicolons and spaces both split, so "txt; log" gives {"txt", "log"}.
			for (final StringTokenizer tokens = new StringTokenizer(exts, "; "); tokens.hasMoreTokens(); tokens.nextToken())
				++count;
			if (count != 0) {
				extensions = new String[count];
				int i = 0;
				for (final StringTokenizer tokens = new StringTokenizer(exts, "; "); tokens.hasMoreTokens(); extensions[i++] = tokens.nextToken())
					;
			}
		}
		final LinearLayout globalLayout = new LinearLayout(this);
		globalLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(globalLayout);
		listView = new ListView(this);
		listView.setScrollingCacheEnabled(false);
		listView.setOnItemClickListener(this);
		// Zero height with weight 1 lets the list take the space left above the button.
		final LinearLayout.LayoutParams listLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
		listLayoutParams.weight = 1.0F;
		listView.setLayoutParams(listLayoutParams);
		globalLayout.addView(listView);
		final Button button = new Button(this);
		button.setText("Cancel");
		button.setTag(Integer.valueOf(0));
		button.setOnClickListener(this);
		button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		button.setPadding(10, 10, 10, 10);
		globalLayout.addView(button);
		loadDirectory(new File(initialDir));
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		final FileEntry fileEntry = adapter.getEntry(position);
		if (fileEntry.getFile().isDirectory())
			loadDirectory(fileEntry.getFile());
		else {
			final Intent intent = new Intent();
			// The File is passed as a Serializable extra under "file".
			intent.putExtra("file" , fileEntry.getFile());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
