package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells the first sight of a file from a repeated one, so that each file is counted and packed
 * once. A base pack file counts as seen already.
 */
public class Unificator {
	private final Set<File> seen = new HashSet<File>();

	public Unificator() {
	}

	public Unificator(Packfile base) {
		if (base != null)
			seen.add(base.getFile());
	}

	/** True the first time the file is seen. */
	public boolean is_unique(File file) {
		return seen.add(file);
	}
}
