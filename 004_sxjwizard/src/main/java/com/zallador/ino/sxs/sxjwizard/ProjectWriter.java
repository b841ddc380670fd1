/*
 * Treats each write(String) as a file name: whitespace is trimmed, blank names are ignored, and
 * others go to app.processFile. Char-array writes, flush and close do nothing.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;
import java.io.Writer;

public class ProjectWriter extends Writer {
	WizardApp app;

	public ProjectWriter(WizardApp app) {
		this.app = app;
	}

	public void write(String filename) throws IOException {
		filename = filename.trim();
		if (filename.length() > 0) {
			app.processFile(filename);
		}
	}

	public void close() throws IOException {
	}

	public void flush() throws IOException {
	}

	public void write(char[] data, int offset, int count) throws IOException {
	}
}
