package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

/**
 * Binds to a class instance file parsed by native code.
 */
public class SXO extends NativeClass {
	private String instfn;
	private ExecType execType = null;
	
	public SXO(File file) throws SXAException, SXException {
		this(file.getAbsolutePath());
	}
	
	/**
	 * 
	 * @param file java class instance file
	 */
	public SXO(String file) throws SXAException, SXException {
		// Starts with handle 0 and replaces it with the parsed one. If parse throws, no SXO is
		// created.
		super(0);	
		instfn = file;	
		
		nativeHandle = parse(instfn, 8);	
		// Must follow parse because the exec type is read from the parsed native object.
		execType = new ExecType(nativeGetExectype());
	}
	
	/**
	 * Name of the class instance file
	 * @return class instance file name
	 */
	public String getInstfn() {
		return instfn;
	}
	
	/**
	 * Exectype of this class instance
	 * @return Exectype instance
	 */
	public ExecType getExectype() {
		return execType;
	}
	
	public void write() {
		// Writes back to the file it was parsed from.
		write(instfn);
	}
	
	public void write(File f) {
		write(f.getAbsolutePath());
	}
	
	
	/**
	 * Name of Java class - source file
	 * @return name of Java source file
	 */
	public String getJavaSourceName() {
		getName();
		// Only the last segment of the object id is used. Example: id "a/b/Foo" with instance
		// "/p/x.sxo" gives "/p/Foo.java".
		String clName = new File(getObjId()).getName();
		String sName = new File(instfn).getParent();
		File f = new File(sName, clName + ".java");
		return f.getAbsolutePath();
	}
	
	public ParserSXF firstSXF() {
		// A handle of 0 means there is no entry, so null is returned.
		long h = FirstSXF();
		if (h == 0)
			return null;
		return new ParserSXF(h);
	}
	
	/**
	 * Frees this object's native Java class instance.
	 */
	public void finalize() {
		// Frees the native instance only when this object owns the handle.
		if (isOwnHandle)
			unload();
	}
	
	public native String getName();
	public native String getDescription();
	public native String getObjId();
	public native int getSXFCount();
	private native int nativeGetExectype();
	private native long parse(String fn, int parseFlags) throws SXAException, SXException;
	public native void setHelpURL(String helpUrl);
	public native String getHelpURL();
	public native void write(String fn);
	
	public static native int maxNamelength();
	
	private native long FirstSXF();
	public static native void xmlTextCheck(String fragment) throws SXException;
	
	private native void unload();
}
