package com.obvelia.fileexplorer;

import java.io.File;
import java.io.FileFilter;

/**
 * Reads the owning activity's extensions on every call, so it sees the current list.
 */
final class ExtensionFileFilter implements FileFilter {
	final FileSelectionActivity activity;

	ExtensionFileFilter(FileSelectionActivity activity) {
		this.activity = activity;
	}

	// Directories always pass; files pass when no extensions are set or one matches
	@Override
	public final boolean accept(File file) {
		if (activity.extensions == null || file.isDirectory())
			return true;
		// Only the file name is lowercased, so extensions must be given in lower case to match.
		final String name = file.getName().toLowerCase();
		for (int i = 0; i < activity.extensions.length; i++) {
			if (name.endsWith("." + activity.extensions[i]))
				return true;
		}
		return false;
	}
}
