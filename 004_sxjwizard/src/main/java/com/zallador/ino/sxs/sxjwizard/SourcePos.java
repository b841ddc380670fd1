/*
 * Mutable line and column pair marking one position in source text.
 */
package com.zallador.ino.sxs.sxjwizard;

public class SourcePos {
	public int line;
	public int col;
	
	public SourcePos(int line, int col) {
		this.line = line;
		this.col = col;
	}
}
