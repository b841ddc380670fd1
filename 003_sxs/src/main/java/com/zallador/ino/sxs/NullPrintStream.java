/*
 * Builds a PrintStream whose every write goes to a new NullOutputStream.
 */
package com.zallador.ino.sxs;

import java.io.PrintStream;

public class NullPrintStream extends PrintStream
{
	public NullPrintStream () { super ( new NullOutputStream () ); }
}
