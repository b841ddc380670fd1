package com.zallador.ino.sxs.sxjwizard;

import java.net.URL;

/**
 * This interface defines the required behaviour of a browser.
 */
public interface IHelpBrowser {
	
  /**
	 * Set a new page to show.
	 * @param url Full qualified URL of the document.
	 */
	public void setPage(URL url)
			throws SXJException;

	/**
	 * Set the size of the main display, relative to the screen size.
	 * @param d The factor by which the size of the browser frame with respect
	 * to the screen size is scaled.
	 * Example: 1.0: full screen, 0.5: half screen in horizontal and 
	 * vertical direction.
	 */
	public void setSize(double d);

	/**
	 * Sets the visibility of the browser window. Opens the browser
     * if it is not already open.
	 * @param input
	 *             If true, the browser window is shown.
	 *             If false, the browser window is hidden.
	 */
	public void setVisible(boolean input);
	
	/**
	 * Close the browser.
	 */
	public void close();
	
}
