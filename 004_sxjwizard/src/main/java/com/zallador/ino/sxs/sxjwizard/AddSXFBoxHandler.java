/*
 * Java front for a dialog whose logic runs in the native sxsdk library. The constructor binds an
 * AddSXFBoxInterface to this handler and to an SXO. Each dialog event is then passed straight to a
 * native method along with that interface. display returns the native dialog's result as a
 * ParserSXF, or null.
 */
package com.zallador.ino.sxs.sxjwizard;

public class AddSXFBoxHandler {

	static {
		System.loadLibrary("sxsdk");
	}

	/**
	 * Holds the value returned by nativeInit, and stays zero until the constructor's native call
	 * returns.
	 */
	long nativeHandle = 0;
	SXO sxo;

	public AddSXFBoxHandler(AddSXFBoxInterface asxfbi, SXO _sxo) throws SXException {
		sxo = _sxo;
		// The interface is given this handler before nativeInit runs, so it already has its
		// handler during native initialisation.
		asxfbi.setHandler(this);
		nativeHandle = nativeInit(asxfbi, sxo);
	}

	private native long nativeInit(AddSXFBoxInterface asxfbi, SXO sxo) throws SXException;

	public native void onInit(AddSXFBoxInterface asxfbi) throws SXException;

	public ParserSXF display(AddSXFBoxInterface asxfbi) throws SXException {
		long nativeObj = nativeDisplay(asxfbi);
		// A zero from the native side means there is no result, so null is returned instead of a
		// ParserSXF.
		return nativeObj != 0 ? new ParserSXF(nativeObj) : null;
	}
	
	private native long nativeDisplay(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onOK(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onCancel(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onAddParam(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onClearparams(AddSXFBoxInterface asxfbi) throws SXException;

	public native boolean onEventFunction(AddSXFBoxInterface asxfbi) throws SXException;

	public native boolean onMapInFunction(AddSXFBoxInterface asxfbi) throws SXException;

	public native boolean onMapOutFunction(AddSXFBoxInterface asxfbi) throws SXException;

	public native boolean onDeleteFunction(AddSXFBoxInterface asxfbi) throws SXException;

	public native boolean onQueryFunction(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onUparrowButton(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onDownarrowButton(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onRemove(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onEditParam(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onSelchangeParamlist(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onChangeSXFname(AddSXFBoxInterface asxfbi) throws SXException;

	public native void onChangeHelpstring(AddSXFBoxInterface asxfbi) throws SXException;

	public native void unload();

}
