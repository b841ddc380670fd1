/*
 * Exception with a plain message; severity is always 'W' and box type 2.
 */
package com.zallador.ino.sxs.sxjwizard;

public class SXWarning extends SXException {
	

	public SXWarning(String s) {
		super(s);
	}
	
	public char getSeverity() {
		return 'W';
	}
	
	int getBoxtype() {
		return 2;
	}
}
