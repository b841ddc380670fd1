package com.zallador.ino.sxs.sxjwizard;

public class SXFParam extends NativeClass
{
	static {System.loadLibrary("sxsdk");}

	public SXFParam(long next) {super(next);}
	public SXFParam() {this(0);}

	/** Get the next item in the linked list or null.
	 */
	public SXFParam getNext() {
		// A native pointer of 0 marks the end of the list.
		long ptr = GetNext();
		if(ptr==0) return null;
		return new SXFParam(ptr);
	}

	/** Get the language type */
	public native String getLangType();
	/** Get the name */
	public native String getName();

	private native long GetNext();

}
