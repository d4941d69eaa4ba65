/*
 * Wraps a file with a display name and orders entries for a file list: directories come before
 * files, then entries sort by the file's own name, ignoring case.
 */
package com.obvelia.fileexplorer;

import java.io.File;

public final class FileEntry implements Comparable {
	private String name;
	private File file;

	public FileEntry(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public final String getName() {
		return name;
	}

	public final File getFile() {
		return file;
	}

	// Directories first, then case-insensitive by name
	@Override
	public final int compareTo(Object another) {
		// Ordering reads the File's name, not the stored display name.
		final FileEntry other = (FileEntry) another;
		if (file.isDirectory() && !other.file.isDirectory())
			return -1;
		if (!file.isDirectory() && other.file.isDirectory())
			return 1;
		return file.getName().toLowerCase().compareTo(other.file.getName().toLowerCase());
	}

}
