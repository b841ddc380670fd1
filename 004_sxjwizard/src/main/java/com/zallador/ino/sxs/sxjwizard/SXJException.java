/*
 * Numbered message exceptions backed by a native object from the sxsdk library. Each constructor
 * first calls create(id) to get a native handle, then passes any arguments to addParam in the
 * order given. The message text, help URL and severity of an id come from native code. The static
 * newException factories read the native severity of an id and return the matching subclass.
 */
package com.zallador.ino.sxs.sxjwizard;

public abstract class SXJException extends SXException {
	public static final int IDERR_SYSTEM_ERROR = 0;
	public static final int IDERR_SYNTAX_ERROR = 1;	
	
	public static final int IDWNG_HELPFILE_NOT_FOUND = 2;
	
	public static final int IDWNG_PROJECT_EXISTS = 3;
	public static final int IDWNG_WILL_REMOVE_SELECTED = 4;
	
	public static final int IDWNG_MAIN_CLASS_MISSING = 5;
	public static final int IDWNG_CLASS_REMOVED = 6;
	public static final int IDERR_REMOVE_MAIN_CLASS = 7;
	
	public static final int IDINFO_FINISHED_SEARCHING = 9;
	
	public static final int IDFTL_EXECTYPE_NOT_SUPPORTED = 10;
	public static final int IDERR_FILE_OPEN_ERROR = 11;

	public static final int IDWNG_CREATE_DIR = 12;
	public static final int IDERR_CREATE_DIR_ERROR = 13;
	
	public static final int IDFTL_NO_EXECFILE = 14;
	public static final int IDFTL_ERROR_EXEC = 15;
	public static final int IDERR_HELPBROWSER = 16;
	public static final int IDFTL_SXS_UNINST_REASON = 17;
	
	static {
		System.loadLibrary("sxsdk");
	}
	
	/**
	 * Zero until create returns in the constructor.
	 */
	long nativeHandle = 0;
	/**
	 * Holds the message id passed to the constructor; -1 is only the field's initial value.
	 */
	int id = -1;
	

	public SXJException(int _id) {
		id = _id;
		nativeHandle = create(id);
	}	

	/**
	 * The parameter is added only after this(_id) has created the native handle.
	 */
	public SXJException(int _id, String arg) {
		this(_id);
		addParam(arg);
	}	

	public SXJException(int _id, String arg1, String arg2) {
		this(_id);
		addParam(arg1);
		addParam(arg2);
	}
	
	public SXJException(int _id, int arg) {
		this(_id);
		addParam(arg);
	}

	public SXJException(int _id, int arg1, int arg2) {
		this(_id);
		addParam(arg1);
		addParam(arg2);
	}
	
	
	public int getID() {
		return id;
	}
	
	public static SXJException newException(int _id) {
		// Picks the subclass from the native severity of the id. Any other severity returns null.
		switch (getSeverity(_id)) {
			case 'I':
				return new SXJInfo(_id);
			case 'W':
				return new SXJWarning(_id);
			case 'E':
				return new SXJError(_id);
			case 'F':
				return new SXJFatal(_id);
			default:
				return null;
		}
	}
	
	public static SXJException newException(int _id, String arg) {
		SXJException ex = newException(_id);
		ex.addParam(arg);
		return ex;
	}
	
	public static SXJException newException(int _id, String arg1,String arg2) {
		SXJException ex = newException(_id);
		ex.addParam(arg1);
		ex.addParam(arg2);
		return ex;
	}
	
	/**
	 * Only the cause's message is kept, as the single parameter; the cause object itself is not
	 * stored.
	 */
	public static SXJException newException(int _id, Throwable cause) {
		return newException(_id, cause.getMessage());
	}
	
	/**
	 * Asks the native table for this id; the subclasses override this and return a fixed letter
	 * instead.
	 */
	public char getSeverity() {
		return getSeverity(id);
	}
				

	public native String getMessage();
	public native String getHelpURL();
	public static native String getHelpURL(String helppath);
	public native void finalize();

	private native long create(int _id);
	private native void addParam(String arg);
	private native void addParam(int val);
	private static native char getSeverity(int _id);
	

}
