/*
 * Runs a command-line Java tool on an SXO's source file. Subclasses supply the argument array and
 * a title, and start() resolves element 0 to a canonical executable path before passing the array
 * to a Shell. The source file and the class path (taken from the SXO's object id) are fixed at
 * construction. getRootPath strips that class path from the absolute source path to find the
 * source root, and getFile builds files under that root.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;

/**
	Cover class around the command line tools javadoc, javac, jar, install, uninstall
*/
public abstract class JavaTool 
{
	protected SXO sxo;
	private JFrame parent;
	protected File javaFile;	// java source file
	protected File javaClass;	// relative dir, relative to rootPath
	private String javaPackage;	// relative dir, relative to rootPath

	public JavaTool (JFrame parent, SXO sxo)
	{
		this.parent = parent;   // may be null!
		this.sxo = sxo;

		this.javaFile = new File (sxo.getJavaSourceName());
		this.javaClass = new File (sxo.getObjId());		// relative path to src

		javaPackage = javaClass.getParent();
	}

	public int start() throws SXException, IOException
	{
		String[] execStringArray = getExecStringArray();
		// Only element 0 is replaced; a missing executable raises SXJFatal instead of running
		// anything.
		execStringArray[0] = findExecFile (execStringArray[0]);
		return new Shell(parent, getTitle()).execute (execStringArray);
	}

	public abstract String getExecString () throws SXException;
	public abstract String[] getExecStringArray () throws SXException;

	public File getFile (String extension)
	{
		File rootP = new File (getRootPath());
		return new File (rootP, javaClass.getPath() + "." + extension);
	}
	public File getClassfile ()
	{
		return getFile ("class");
	}
	protected String getJavaFn ()
	{
		return javaFile.getName();
	}
	public String getRootPath()
	{
		String absJavaPath = javaFile.getAbsolutePath();
		String totalJavaPath = javaClass.getPath() + ".java";
		if (absJavaPath.endsWith (totalJavaPath))
		{
			// Example: absolute path /src/com/x/Foo.java and class path com/x/Foo.java (14 chars);
			// 19 minus 14 minus 1 for the separator leaves /src.
			return absJavaPath.substring (0, absJavaPath.length()-totalJavaPath.length()-1);
		} else
		{
			// When the path does not end with the class path, only the file name is stripped,
			// giving the source file's own directory.
			totalJavaPath = javaClass.getName() + ".java";
			return absJavaPath.substring (0, absJavaPath.length()-totalJavaPath.length()-1);
		}
	}

	protected String getClasspath() throws SXException
	{
		return new SXRegistry().getClasspath();
	}
	protected String quoted (String path)
	{
		return "\"" + path + "\"";
	}
	protected abstract String getTitle();

	// Resolves the executable to its canonical path or fails
	private String findExecFile(String fileName) throws IOException, SXJFatal
	{
		ExecFile execFile = new ExecFile (fileName);
		if (execFile.exists())
			return execFile.getCanonicalPath();
		else
			throw new SXJFatal (SXJFatal.IDFTL_NO_EXECFILE, fileName);
	}
}
