package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

/**
 * The page view of the built-in help browser: shows HTML through a BrowserEditorKit, follows
 * links, keeps the history for Back and Forward, and tells its BrowserListeners.
 */
public class URLEditor extends JEditorPane {
	private final URLChain chain = new URLChain();
	private final List<BrowserListener> listeners = new ArrayList<BrowserListener>();

	public URLEditor() throws IOException {
		setEditable(false);
		setEditorKitForContentType("text/html", new BrowserEditorKit(this));
		addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					setPage(e.getURL());
				} catch (IOException x) {
					SXException.reportError(this, x);
				}
			} else {
				for (BrowserListener l : listeners) {
					if (e.getEventType() == HyperlinkEvent.EventType.ENTERED)
						l.hyperlinkEntered(e);
					else
						l.hyperlinkExited(e);
				}
			}
		});
	}

	public void addBrowserListener(BrowserListener listener) {
		listeners.add(listener);
	}

	/** Shows the page and makes it the newest in the history. */
	public void setPage(URL page) throws IOException {
		show(page);
		chain.push(page);
		fireUrlChanged();
	}

	public void goBack() throws IOException {
		if (chain.getPrevURL() != null) {
			show(chain.getPrevURL());
			chain.move(-1);
			fireUrlChanged();
		}
	}

	public void goForward() throws IOException {
		if (chain.getNextURL() != null) {
			show(chain.getNextURL());
			chain.move(1);
			fireUrlChanged();
		}
	}

	private void show(URL page) throws IOException {
		URL old = getPage();
		// The same document with another reference only scrolls.
		if (old != null && page.getRef() != null && old.sameFile(page))
			scrollToReference(page.getRef());
		else
			super.setPage(page);
	}

	private void fireUrlChanged() {
		for (BrowserListener l : listeners)
			l.urlChanged(new BrowserEvent(chain));
	}

	/** Called by the editor kit, on the loading thread, when a page starts loading. */
	void startLoading() {
		BrowserEvent event = new BrowserEvent(chain);
		SwingUtilities.invokeLater(() -> {
			for (BrowserListener l : listeners)
				l.startLoading(event);
		});
	}

	/** Called by the editor kit, on the loading thread, when a page has loaded. */
	void documentLoaded(String title) {
		BrowserEvent event = new BrowserEvent(chain, title);
		SwingUtilities.invokeLater(() -> {
			for (BrowserListener l : listeners)
				l.documentLoaded(event);
		});
	}
}
