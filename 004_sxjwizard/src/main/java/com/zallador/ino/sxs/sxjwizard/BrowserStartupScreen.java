/*
 * Startup screen that shows its text as soon as it is built.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Dimension;

public class BrowserStartupScreen extends StartupScreen {

	public BrowserStartupScreen() {
		this("Starting external Browser...");
	}

	public BrowserStartupScreen(String title) {
		super(false);
		super.setText(title);
		display();
	}

	/**
	 * @return the preferred size, at least 100 pixels high
	 */
	public Dimension getPreferredSize() {
		Dimension sd = super.getPreferredSize();
		// Only the height is raised: a preferred height of 60 becomes 100, while 140 stays.
		if (sd.getHeight() < 100) {
			sd.height = 100;
		}
		return sd;
	}

}
