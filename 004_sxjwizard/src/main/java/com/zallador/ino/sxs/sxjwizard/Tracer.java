package com.zallador.ino.sxs.sxjwizard;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Start-up checks and the report of unexpected exceptions and errors.
 */
public class Tracer {

	/**
	 * Checks that the Java and native definitions of the enumerations agree; a mismatch throws
	 * an Error.
	 */
	public static void check() {
		ExecType.check();
		Functype.check();
		BrowserType.check();
	}

	/** Shows the text with a "Stack Backtrace..." button; true, as the report is done. */
	public static boolean reportError(Exception exception, String text) {
		return report(exception, text);
	}

	public static boolean reportError(Error error, String text) {
		return report(error, text);
	}

	private static boolean report(Throwable t, String text) {
		ExtendedErrDlg dlg = new ExtendedErrDlg(text);
		dlg.showBox();
		if (dlg.getBoolResult()) {
			StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			new MessageBox(null, trace.toString(), AppMain.TITLE, javax.swing.JOptionPane.ERROR_MESSAGE).showBox();
		}
		return true;
	}
}
