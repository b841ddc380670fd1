package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;

/** Eine Meldung, die in irgendeiner Form dargestellt wird.
 */
public abstract class SXException extends Exception {
	public static final char SEVERITY_FATAL='F';
	public static final char SEVERITY_ERROR='E';
	public static final char SEVERITY_WARNING='W';
	public static final char SEVERITY_INFO='I';

	/**
	 * Clicked buttons are compared by reference with these constants, so the box must return the
	 * same string instances it was given.
	 */
	private static final String ok="OK";
	private static final String cancel="Cancel";
	private static final String explain="Help";

	public SXException() {}

	public SXException(String text) {
		super(text);
	}

	/** Reportet Fehler mit Typ 0 (einfache Meldung) */
	public int reportError(Component comp) {
		return reportError(comp, 0);
	}
	
	/**
	 * Unknown types fall back to a single OK button, like type 0.
	 */
	private int btnCount(int type) {
		switch(type) {
			case 0: return 1;
			case 2: return 2;
			default: return 1;
		}
	}
	
	private void setButtons(String[] buttonTexts, int type) {
		buttonTexts[0] = ok;
		switch(type) {
			case 0: return;
			case 2: {
				buttonTexts[1] = cancel;
				return;
			}
			default: return;
		}
	}

	/** Reportet Fehler an den User, wobei die Information ausschlaggebend ist, welche Type  
	 * gewaehlt wurde (0 = Meldung, 2 = Frage mit Cancel).
	 * @param Component comp
	 * @param int type
	 * @return int ergebnis der Anfrage: 0 = OK, 2 = Cancel oder Hilfe
	 */
	public int reportError(Component comp, int type) {
		String btnClicked=null;
		String helpURL = getHelpURL();
		int btnCount = btnCount(type);
		// Help - Dialog anbieten, wenn helpURL vorhanden
		if (helpURL != null) btnCount++;
		
		String btnTexts[]=new String[btnCount];
		setButtons(btnTexts, type);
		// Help is always the last button; e.g. type 2 with a help URL gives OK, Cancel, Help.
		if (helpURL != null) btnTexts[btnCount - 1]=explain;
		
		// Pop-Up-Fenster bzw. MsgBox erscheinen lassen
		btnClicked = reportError(comp, getMessage(), btnTexts, getBoxtype());
		
		// Keine Reaktion wird als sinngemaesses Beenden des Vorgangs ausgewertet.
		if (btnClicked == null) btnClicked = ok;
		if (btnClicked == explain){
			try {
				HelpBrowser.show(AppMain.getApp(), helpURL, true);
			} catch (Exception e1) {
				// Fehler beim Anzeigen der Hilfe wird ignoriert
			}
			// Help returns 2, the same as Cancel; errors while showing help are ignored.
			return 2;
		}
		if (btnClicked == ok) return 0;
		if (btnClicked == cancel) return 2;
		// Any other button text also returns 2.
		return 2;
	}

	/** Reportet Fehler ohne Komponente */
	public void reportError() {
		reportError((Component)null);
	}	
	
	/** @return the severity of this exception, one of the SEVERITY_ constants, e.g. SEVERITY_INFO */
	public abstract char getSeverity();

	/** @return int der boxtype */
	abstract int getBoxtype();

	private static void reportError(Component comp, String errtext)
	{
		reportError(comp, errtext, null, 0);
	}

	/** Displays a error or information message in a MessageBox
	 * @param comp parent component or null
	 * @param errtext Messagetext
	 * @param btnTexts button texts or null
	 * @param boxtype type of the MessageBox
	 * @return text of the clicked button
	 */
	public static String reportError(Component comp, String errtext, String btnTexts[], int boxtype) {
		MessageBox msgBox = new MessageBox(comp, errtext, AppMain.TITLE, boxtype, true);
		if (btnTexts != null) msgBox.setButtons(btnTexts);
		msgBox.showBox();
		return msgBox.getResult();
	}

	/** Ein Element vom Typ java.lang.Exception wird in einer Messagebox angezeigt
	 */
	public static void reportError(Exception exception) {
		reportError((Component)null, exception);
	}

	/** Ein Element vom Typ java.lang.Exception wird in einer Messagebox angezeigt
	 */
	public static void reportError(Component comp, Exception exception)
	{
		String errtext = exception.toString();
		// The message box is shown only when Tracer.reportError returns false.
		if(!Tracer.reportError(exception, errtext)) {
			reportError(comp, errtext);
		}
	}

	/** Ein Element vom Typ java.lang.Error wird in einer Messagebox angezeigt
	 */
	public static void reportError(Component comp, Error error) {
		String errtext = error.toString();
		String errtext1 = "Fatal Error: "+errtext;
		if(!Tracer.reportError(error, errtext1)) {
			reportError(comp, errtext1);
		}
	}

	/** Ein unbekanntes Element vom Typ java.lang.Throwable wird in einer Messagebox angezeigt
	 */
	public static void reportError(Throwable throwable) {
		reportError(null, throwable);
	}

	/** Ein unbekanntes Element vom Typ java.lang.Throwable wird in einer Messagebox angezeigt
	 */
	public static void reportError(Component comp, Throwable throwable)
	{
		// SXException subclasses use their own report, with buttons and help.
		if (throwable instanceof SXException) ((SXException)throwable).reportError(comp);
		else if (throwable instanceof Exception) reportError(comp, (Exception)throwable);
		else reportError(comp, (Error)throwable);
	}

	/** Return the help url for the exception. Default implementation: get help url from
	 * short error mnemonic in the message text.
	 * @return null if no help url is available.
	 */
	public String getHelpURL() {
		// The help URL is derived from the message text.
		return SXJException.getHelpURL(this.getMessage());
	}
}
