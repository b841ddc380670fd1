package com.zallador.ino.sxs;

import java.io.OutputStream;

/**
 * An OutputStream that discards what it gets.
 */
public class NullOutputStream extends OutputStream
{
	public NullOutputStream () { }

	public void write ( int b ) { }

	public void write ( byte[] b, int off, int len ) { }
}
