/*
 * Exception for a numbered message id, with an optional string parameter; severity is always 'F'
 * and box type 0.
 */
package com.zallador.ino.sxs.sxjwizard;

public class SXJError extends SXJException {

	public SXJError(int id) {
		super(id);
	}
	
	public SXJError(int id, String arg) {
		super(id, arg);
	}
	
	int getBoxtype() {
		return 0;
	}
	
	public char getSeverity() {
		return 'F';
	}	
}
