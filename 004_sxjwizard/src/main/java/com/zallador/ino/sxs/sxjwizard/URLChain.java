package com.zallador.ino.sxs.sxjwizard;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The browsing history: the pages visited and the position of the current one.
 */
public class URLChain {
	private final List<URL> urls = new ArrayList<URL>();
	private int current = -1;

	/** Makes url the current page; the pages after the old current one are dropped. */
	void push(URL url) {
		while (urls.size() > current + 1)
			urls.remove(urls.size() - 1);
		urls.add(url);
		current++;
	}

	/** Moves the current position by step, and answers the new current page. */
	URL move(int step) {
		current += step;
		return getCurrentURL();
	}

	public URL getCurrentURL() {
		return current < 0 ? null : urls.get(current);
	}

	public URL getPrevURL() {
		return current > 0 ? urls.get(current - 1) : null;
	}

	public URL getNextURL() {
		return current + 1 < urls.size() ? urls.get(current + 1) : null;
	}
}
