package com.zallador.ino.sxs.sxjwizard;

public class SimpleHTMLParser extends NativeClass {

	public SimpleHTMLParser() {
		super();	
	}
	
	/**
	 * Parse html source and create an internal list of
	 * names that are used by the html document.
	 * @param s html source
	 */	 
	public SimpleHTMLParser(String s) {
		super();	
		// Parses s natively; names are then read with getNextName and rewound with resetNames.
		nativeHandle = init(s);
	}
	
	private native long init(String s);
	
	/**
	 * Return the number of names found in html source.
	 * @return int number of names
	 */
	public native int getNameCount();
	
	/**
	 * Return the next name of the internal list. The current
	 * position is set to the next name of the list.
	 * @return name of a variable
	 */
	public native String getNextName();
	
	/**
	 * Reset the current position of the internal list to the
	 * beginning of the list.
	 */	
	public native void resetNames();	
	
	public native void finalize();	
}
