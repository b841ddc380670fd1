/*
 * Scroll pane around a URLEditor that forwards page loading, navigation, reference scrolling and
 * listener registration to it.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;
import java.net.URL;

import javax.swing.JScrollPane;

public class BrowserPane extends JScrollPane {
	
	URLEditor content = null;

	public BrowserPane() throws IOException {
		this(new URLEditor());
	}

	public BrowserPane(URLEditor urlEditor) {
		super(urlEditor);
		this.content = urlEditor;
	}

	public void setPage(URL page) throws SXJError {
	    try {
	    	content.setPage(page);
	    } catch (IOException e) {
			// An IOException from loading becomes an SXJError with code 17 and the original
			// message, so callers handle only SXJError.
			throw new SXJError(17, e.getMessage());
	    }
	}

	public void addBrowserListener(BrowserListener browserListener) {
		content.addBrowserListener(browserListener);
	}
	
	public void scrollToReference(String ref) {
		content.scrollToReference(ref);
	}

	public void goBack() throws IOException	{
		content.goBack();
	}
	
	public void goForward() throws IOException {
		content.goForward();
	}

}
