package com.zallador.ino.sxs.sxjwizard;

import java.awt.Dimension;

import javax.swing.JList;

/**
 * The wizard's list component.
 */
public class WizList extends JList {

	public WizList() {
	}

	/** Sets the smallest size the list takes, which is also its preferred size. */
	public void setMinDimension(int w, int h) {
		Dimension d = new Dimension(w, h);
		setMinimumSize(d);
		setPreferredSize(d);
	}
}
