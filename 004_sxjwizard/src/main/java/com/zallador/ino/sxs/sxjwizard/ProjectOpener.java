package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * This class implements a file dialog to chose project
 * files when the user pushes the open button. It has a working
 * directory variable which gets modified each time the
 * user points on open.
 */
class ProjectOpener extends JFileChooser {
	
	/** The parent component of the dialog, typically the main window. */
	private Component parent;
	
	/** The directory in which the file was last picked. */
	private static File currentProjectDir = null;


	/**
	 * Constructor for the ProjectOpener object
	 *
	 *@param  master parent component
	 */
	public ProjectOpener(Component master) {
		// Opener whose starting directory is shared by all instances.
		parent = master;
		// put working directory in file input field
		setCurrentDirectory(getCurrentProjectDir());
		setDialogTitle("Select SXS Project");
	}

	
	/**
	 *  Shows a file open dialog to select a project file.
	 *
	 *@return File name and path to the selected file, empty if not chosen.
	 */
	public String openFile(String extension) {
		
		// The argument is used as the full accepted file name, not as a suffix.
		setFileFilter(new ProjectFileFilter(extension));
		if (showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			return getSelectedFile().getAbsolutePath();
		}
		// An empty string means the dialog was not approved.
		return "";
	}
	
	/**
	 * Override JFileChooser.getSelectedFile() to update
	 * the current project directory.
	 */
	public File getSelectedFile() {
		// Every call that finds a selection records its parent directory for the next opener.
		File result = super.getSelectedFile();
		if (result != null) {
			// Save the current project directory
			currentProjectDir = result.getParentFile();
		}
		return result;
	}
	
	/**
	 * Get the current project directory.
	 * It is initialized with the program's working directory.
	 */
	private File getCurrentProjectDir() {
		if (currentProjectDir == null) {
			// Falls back to the process working directory on first use.
			currentProjectDir = new File(System.getProperty("user.dir"));
		}
		return currentProjectDir;
	}
}
