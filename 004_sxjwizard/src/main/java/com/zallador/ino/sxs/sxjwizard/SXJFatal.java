/*
 * Fatal exception for a numbered message id, built with zero, one or two string parameters; box
 * type 0.
 */
package com.zallador.ino.sxs.sxjwizard;

public class SXJFatal extends SXJException {
	
	public SXJFatal(int id) {		
		super(id);
	}
	
	public SXJFatal(int id, String arg) {
		super(id, arg);
	}
	public SXJFatal(int id, String arg1,String arg2) {
		super(id, arg1, arg2);
	}
	
	int getBoxtype() {
		return 0;
	}
	
	public char getSeverity() {
		return 'F';
	}	
}
