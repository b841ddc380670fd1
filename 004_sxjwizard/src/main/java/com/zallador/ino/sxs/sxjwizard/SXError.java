package com.zallador.ino.sxs.sxjwizard;

/** Eine Fehlermeldung, die als MessageBox angezeigt wird.
 */
public class SXError extends SXException
{

	/** A simple error message without any position information. */
	public SXError(String text)
	{
		super(text);
	}

	public char getSeverity() {
		return SEVERITY_ERROR;
	}
	
	/**
	 * Box type 0 is passed to the MessageBox for every SXError.
	 */
	int getBoxtype() {
		return 0;
	}
}
