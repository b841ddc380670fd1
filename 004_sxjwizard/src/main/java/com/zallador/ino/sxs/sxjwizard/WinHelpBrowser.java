package com.zallador.ino.sxs.sxjwizard;

import java.net.URL;

/**
 * The Windows help browser. It is available on Windows only; elsewhere HelpBrowser chooses
 * another one.
 */
public class WinHelpBrowser implements IHelpBrowser {
	private final ExternalHelpBrowser browser;

	public WinHelpBrowser(AppMain app) {
		browser = new ExternalHelpBrowser(app == null ? null : app.getMainFrame());
	}

	public static boolean isAvailable() {
		return Sxsdk.isOSWindows();
	}

	public void setPage(URL url) throws SXJException {
		browser.setPage(url);
	}

	public void setSize(double d) {
		browser.setSize(d);
	}

	public void setVisible(boolean input) {
		browser.setVisible(input);
	}

	public void close() {
		browser.close();
	}
}
