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
		final FileEntry another2 = (FileEntry) another;
		if (file.isDirectory() && !another2.file.isDirectory())
			return -1;
		if (!file.isDirectory() && another2.file.isDirectory())
			return 1;
		return file.getName().toLowerCase().compareTo(another2.file.getName().toLowerCase());
	}

}
