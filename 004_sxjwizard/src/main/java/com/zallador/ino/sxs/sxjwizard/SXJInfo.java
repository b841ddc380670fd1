/*
 * Informational message for an id; reportInfo passes an owner window, or null, and option 0 to the
 * inherited reportError.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;

public class SXJInfo extends SXJException {

	public SXJInfo(int id) {
		super(id);
	}
	
	int getBoxtype() {
		return 1;
	}
	
	public void reportInfo() {
		reportInfo(null);
	}
	
	public void reportInfo(Component owner) {
		reportError(owner, 0);
	}
	
	public char getSeverity() {
		return 'I';
	}
}
