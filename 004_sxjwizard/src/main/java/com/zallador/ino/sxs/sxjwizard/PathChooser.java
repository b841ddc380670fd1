package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

// Describes a dialog to chose the path where the project
// is to be stored.
public class PathChooser extends JFileChooser {
	Component parent;

	/**
	 * Constructor for the PathChooser object
	 *
	 *@param parent    parent component of the dialog
	 *@param preselect initially shown directory
	 */
	public PathChooser(Component parent, String preselect) {
		this.parent = parent;
		jbInit();
		// The preselected directory is set after selection mode is fixed to directories.
		setCurrentDirectory(new File(preselect));
	}

	
	/**
	 *  Shows the dialog
	 *
	 *@return    the result of showOpenDialog
	 */
	public int showDialog() {
		setVisible(true);
		return showOpenDialog(parent);
	}
	
	private void jbInit() {
		// Only directories can be chosen, not files.
		setFileSelectionMode(DIRECTORIES_ONLY);
	}
}
