/*
 * Wraps a native SXF description from the "sxsdk" library by its handle. getNext, firstParam and
 * getRetval wrap each returned handle in a new object and map handle 0 to null, so callers walk
 * SXFs as a chain ending in null.
 */
package com.zallador.ino.sxs.sxjwizard;

public class ParserSXF extends NativeClass {
	static {
		System.loadLibrary("sxsdk");
	}

	public ParserSXF() {
		this(0);
	}

	public ParserSXF(long handle) {
		// sets the native handle
		super(handle);
	}

	public ParserSXF getNext() {
		long handle = GetNext();
		if (handle == 0)
			return null;
		else
			return new ParserSXF(handle);
	}

	public SXFParam firstParam() {
		long handle = FirstParam();
		if (handle == 0)
			return null;
		else
			return new SXFParam(handle);
	}

	public SXFParam getRetval() {
		long handle = GetRetval();
		if (handle == 0)
			return null;
		else
			return new SXFParam(handle);
	}

	public native String getName();
	public native String getHelpURL();
	public native String getHelpstring();
	
	public native void setHelpURL(String helpfile);
	
	private native long FirstParam();
	private native long GetRetval();
	private native long GetNext();
}
