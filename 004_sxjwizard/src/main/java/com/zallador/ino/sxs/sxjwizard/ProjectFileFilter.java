package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * This class implements a file filter for SXPBuild Project files.
 */
class ProjectFileFilter extends FileFilter {

	// The name of the file
	String filename;

	/**
	 * Described the kind of project file
	 *
	 *@param  filename name of the accepted file
	 */
	public ProjectFileFilter(String filename) {
		this.filename = filename;
	}

	
	/**
	 *  Return true if this file should be shown in the directory pane, false if it
	 *  shouldn't.
	 */
	public boolean accept(File f) {
		// Directories are always accepted so the user can navigate.
		if (f.isDirectory()) {
			return true;
		}
		// Files pass only when their name equals filename exactly, not by extension.
		return f.equals(new File(f.getParent(), filename));
	}

	
	/**
	 *  The description of this filter
	 */
	public String getDescription() {
		return "SXS Installation file";
	}
}
