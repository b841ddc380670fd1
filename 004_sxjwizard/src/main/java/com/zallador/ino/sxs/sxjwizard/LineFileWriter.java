package com.zallador.ino.sxs.sxjwizard;

import java.io.FileWriter;
import java.io.IOException;

/**
	FileWriter that appends the line separator on write (String)
*/
public class LineFileWriter extends FileWriter
{
	static final String eol = System.getProperty ("line.separator");

	/**
	 * Opens the file for writing and replaces any existing content.
	 */
	public LineFileWriter (String fn) throws IOException
	{
		super (fn);
	}
	
	/**
	 * Only this overload appends the separator; the other write methods add nothing.
	 */
	public void write (String strings) throws IOException
	{	super.write (strings+eol);
	}			
}
