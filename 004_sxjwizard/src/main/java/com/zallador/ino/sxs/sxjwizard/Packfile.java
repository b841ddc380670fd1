package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

/** Contains a packfile and it's optional storage path. */
public class Packfile {
	private File file = null;
	private String path = null;

	public Packfile() {
	}
	
	public Packfile(File file) {
		this.file = file;
	}
	
	public Packfile(File file, String path) {
		this(file);
		this.path = path;
	}
	
	public File getFile() {
		return file;
	}
	
	public String getPath() {
		return path;
	}
	
	// object.equals implemented to return true only if File equality
	public boolean equals(Object o) {
		// Equality compares only the files; the storage path is ignored.
		if (o instanceof Packfile)
			return file.equals(((Packfile)o).getFile());
		else
			return false;
	}

	public String getFilename(boolean absolute) {
		if (absolute)
			return getFile().getAbsolutePath();
		else {
			String path = getPath();
			// The relative form needs a non-null path; a leading "./" is dropped, e.g. "./docs"
			// becomes "docs", and "." alone leaves the bare file name.
			if (path.equals("."))
				path = null;
			else if (path.startsWith("." + File.separator))
				path = path.substring(2);
			File f = new File(path, getFile().getName());
			return f.getPath();
		}
	}
	
	public static Packfile newFile(String filename) {
		return newFile(filename, null);
	}
	
	/**
	 * A null or empty file name yields null instead of a Packfile.
	 */
	public static Packfile newFile(String filename, String path) {
		if (filename == null)
			return null;
		else if (filename.length() == 0)
			return null;
		else
			return new Packfile(new File(filename), path);
	}

	public static File getFile(Packfile obj) {
		if (obj == null)
			return null;
		else
			return obj.getFile();
	}
}
