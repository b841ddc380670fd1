/*
 * Callbacks for browser navigation and loading that carry a BrowserEvent, plus hyperlink enter and
 * exit notifications.
 */
package com.zallador.ino.sxs.sxjwizard;

import javax.swing.event.HyperlinkEvent;

public interface BrowserListener {
	void urlChanged(BrowserEvent event);
	void documentLoaded(BrowserEvent event);
	void startLoading(BrowserEvent event);
	void hyperlinkEntered(HyperlinkEvent e);
	void hyperlinkExited(HyperlinkEvent e);
}
