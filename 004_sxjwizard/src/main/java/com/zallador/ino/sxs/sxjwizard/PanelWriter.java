package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;
import java.io.StringWriter;

import javax.swing.JEditorPane;

public class PanelWriter extends StringWriter {
	public static final int TABSIZE = 8;

	JEditorPane wnd;

	// Creates a stringwriter that writes to the memo window wnd.
	public PanelWriter(TextScrollPane scrollpane) {
		wnd = scrollpane.getContent();
	}

	// Creates a stringwriter that writes directly to an editor window.
	public PanelWriter(JEditorPane wnd) {
		this.wnd = wnd;
	}

	// This always writes a full paragraph. (Add newline to previous.)
	// This replaces tab to ridgidly spaced columns.
	public void write(String str) {
		// Every write call ends a line, so callers pass text without a trailing newline.
		super.write(replaceTabs(str) + "\n");
	}
	
	public void close() throws IOException {
		flush();
	}

	public void flush() {
		// Replaces the whole editor text with everything written so far.
		wnd.setText(toString());
	}
	
	private String replaceTabs(String number) {
		int n = 0;
		// Repeats until no tab is left, because each expansion shifts the columns of later tabs.
		while (true) {
			n = number.indexOf('\t');
			if (n >= 0) {
				String left = number.substring(0, n);
				String right = number.substring(n + 1);
				// Pads to the next multiple of TABSIZE, e.g. "ab\tc" gets 6 spaces; a tab at
				// column 8 gets 8.
				int diff = TABSIZE - left.length() % TABSIZE;
				String symbol = RepeatChar(' ', diff);
				number = left + symbol + right;
			}
			else
				break;
		}
		return number;
	}

	private static String RepeatChar(char c, int n) {
		char s[] = new char[n];
		for (int i = 0; i < n; i++)
			s[i] = c;
		return new String(s);
	}
}
