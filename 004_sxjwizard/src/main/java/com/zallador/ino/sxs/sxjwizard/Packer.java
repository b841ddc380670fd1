/*
 * Hands files to the native "sxpack" library. The constructor opens the pack file in the given
 * mode and keeps the returned handle. add passes each file with its name inside the pack, and
 * execute runs the native job, then sets the handle to 0.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

public class Packer extends NativeClass {
	File packfile;

	static {
		System.loadLibrary("sxpack");
	}

	public Packer(File file, int mode) {
		super(0);
		nativeHandle = open(file.getAbsolutePath(), mode);
	}

	public void add(Packfile entry) {
		String entryPath = entry.getPath();
		File file = entry.getFile();
		String target;
		if (entryPath == null)
			target = null;
		else {
			// For example, path "./docs" and file "a.htm" give "./docs/a.htm", which is stored as
			// "docs/a.htm". A null path passes a null entry name.
			target = new File(entryPath, file.getName()).getPath();
			// strip a leading "." and separator from the entry name
			if (target.startsWith("." + File.separator))
				target = target.substring(2);
		}
		add(file.getAbsolutePath(), target);
	}

	public void execute() throws SXException {
		nativeExecute();
		nativeHandle = 0;
	}

	private native long open(String packfile, int mode);

	public native void add(String file, String entryName);

	private native void nativeExecute() throws SXException;
}
