/*
 * Warning for a numbered message id with box type 2; reportConfirm shows it through the inherited
 * reportError with option 2 and counts a result of 0 as confirmation.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;

public class SXJWarning extends SXJException {
	

	public SXJWarning(int id) {
		super(id);
	}
	
	public SXJWarning(int id, String arg) {
		super(id, arg);
	}
	
	int getBoxtype() {
		return 2;
	}
	
	public boolean reportConfirm() {
		return reportConfirm(null);
	}
	
	public boolean reportConfirm(Component owner) {
		int rc = reportError(owner, 2);
		return rc == 0 ? true : false;
	}
	
	public char getSeverity() {
		return 'W';
	}
}
