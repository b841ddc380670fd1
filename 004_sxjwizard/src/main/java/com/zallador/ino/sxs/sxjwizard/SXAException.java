package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

/** Eine Exception, die verarbeitet wird indem an einer bestimmten Position
 * in einer bestimmten Quelltext Datei der Cursor gesetzt wird und die Textausgabe angezeigt wird.
 */
public class SXAException extends SXError {
	File errfile;
	/**
	 * First and last position of the error span in errfile.
	 */
	SourcePos first, last;

	public SXAException(String text, String fname, int fr, int fc, int lr, int lc)
	{
		super(text);
		errfile = new File(fname);
		first = new SourcePos(fr,fc);
		last = new SourcePos(lr,lc);
	}

	/** Zeigt die Fehlerstelle an und meldet den Fehler, s. SXException */
	public void displayError(MainFrame mainframe)
	{
		// The file is opened and the span selected before the message box appears, so the location
		// is visible behind it.
		mainframe.display("Error", errfile);
		mainframe.select(first, last);
		mainframe.display();
		reportError(mainframe);
	}
}
