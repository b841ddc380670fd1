/*
 * Package-private pair of first and last positions, stored as the references given.
 */
package com.zallador.ino.sxs.sxjwizard;

class SourceRange {
	SourcePos first;
	SourcePos last;
	
	public SourceRange(SourcePos first, SourcePos last) {
		this.first = first;
		this.last = last;		
	}
}
