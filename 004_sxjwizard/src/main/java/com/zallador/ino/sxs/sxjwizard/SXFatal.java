/*
 * Exception with a plain message whose severity is always 'F' and box type 0.
 */
package com.zallador.ino.sxs.sxjwizard;

public class SXFatal extends SXException {
	

	public SXFatal(String s) {
		super(s);
	}
	
	public char getSeverity() {
		return 'F';
	}
	
	int getBoxtype() {
		return 0;
	}
}
