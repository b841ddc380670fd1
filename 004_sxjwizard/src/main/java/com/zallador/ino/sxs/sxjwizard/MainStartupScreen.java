/*
 * Displays startup.jpg, loaded from this class's package resources, as a startup screen for 2500
 * ms, configured before display() is called.
 */
package com.zallador.ino.sxs.sxjwizard;

import javax.swing.ImageIcon;

/**
	Show the startup image for 2.5 seconds
*/
public class MainStartupScreen extends StartupScreen
{
	static final int startupTime = 2500;

	public MainStartupScreen()
	{
		super ( /*autoBuild*/ false );
		jbInit();
		display();
	}
	private void jbInit() 
	{
        super.setIcon (new ImageIcon (getClass().getResource("startup.jpg")));
		super.setStartupTime (startupTime);
	}
}
