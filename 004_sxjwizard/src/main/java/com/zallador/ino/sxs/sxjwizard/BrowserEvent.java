/*
 * Snapshot of a URLChain's position. It holds the current URL, whether there is no previous or no
 * next URL, and an optional title, which is null with the one-argument constructor.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.net.URL;

public class BrowserEvent {
	
	private URL url;
	private boolean first; 
	private boolean last;
	private String title;
	
	public BrowserEvent(URLChain urlChain) {
		this(urlChain, null);
	}

	public BrowserEvent(
		URLChain urlChain,
		String title
	) {
		this.url = urlChain.getCurrentURL();
		this.first = (urlChain.getPrevURL() == null);
		this.last  = (urlChain.getNextURL() == null);
		this.title = title;
	}

	public URL getURL() {
		return url;
	}
	
	public boolean isFirst() {
		return first;
	}
	
	public boolean isLast() {
		return last;
	}

	public String getTitle() {
		return title;
	}

}
