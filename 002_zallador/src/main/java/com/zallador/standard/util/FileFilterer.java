package com.zallador.standard.util;

import java.io.File;
import java.io.FileFilter;

/** Accepts the files whose name ends in "." followed by the given extension. */
public class FileFilterer implements FileFilter {

	private String suffix;

	public FileFilterer(String ext) {
		suffix = "." + ext;
	}

	public boolean accept(File file) {
		return file.isFile() && file.getName().endsWith(suffix);
	}
}
