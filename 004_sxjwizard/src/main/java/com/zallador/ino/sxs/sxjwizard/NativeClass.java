package com.zallador.ino.sxs.sxjwizard;

/**
	Abstract superclass for classes backed by a native handle
	in the sxsdk library.
*/
abstract public class NativeClass
{
	static
	{
		// Loaded once, when the first subclass is initialized. If it fails, every native subclass
		// is unusable.
		System.loadLibrary ("sxsdk"); // SDK must be on the PATH...
	}

	/** nativeHandle in OSX class */
	protected long	nativeHandle = 0; 
	/** Whether library needs to release OSX class associated with handle */
	protected boolean isOwnHandle = true;

	public NativeClass ()
	{	this (0);
	}
	public NativeClass (long nptr)
	{	nativeHandle = nptr;
	}
	/// Returns true when the native OSX instances both have ident.
	public boolean equals (NativeClass other)
	{	if (other == null)
			return false;
		// Two instances without a handle both hold 0 and compare equal.
		return nativeHandle == other.nativeHandle;
	}
}
