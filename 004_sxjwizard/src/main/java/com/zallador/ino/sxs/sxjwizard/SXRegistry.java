package com.zallador.ino.sxs.sxjwizard;

/**
 * This class allows reading system registry entries
 * regarding the context options and context help.
 */
public class SXRegistry extends NativeClass {
	
	static {
		// Loads the native library at class initialization; all methods below are native.
		System.loadLibrary("sxsdk");

	}
	
	public SXRegistry() throws SXException {
		// Starts with handle 0 and replaces it by the opened registry key. A failing open
		// propagates as SXException.
		super(0);	
		nativeHandle = open();
	}
	
	/**
	 * Constructor to create JSXRegistry sub-keys.
	 * @param reg JSXRegistry of parent-key
	 * @param key relative key name. If this relative key is null,
	 * the new key represents the parent-key
	 */
	public SXRegistry(SXRegistry reg, String key) {
		super(0);	
		nativeHandle = open(reg, key);
	}	
	
	private native long open() throws SXException; 
	private native long open(SXRegistry reg, String key);
	
	public native String getHelppath() throws SXException;
	public native String getClasspath() throws SXException;
	
	public native String getStringEntry(String key) throws SXException;
	public native boolean getBoolEntry(String key) throws SXException;
	
	public native void setEntry(String key, String entry) throws SXException;
	public native void setEntry(String key, boolean entry) throws SXException;
	
	/**
	 * Native cleanup of the key handle.
	 */
	public native void finalize();	
}
