/*
 * Enumeration of three browser type constants; its string conversion, validation and parsing from
 * text run in native code.
 */
package com.zallador.ino.sxs.sxjwizard;

public class BrowserType extends EnumType {

	public static final int BRW_IE = 0x00;
	public static final int BRW_BUILTIN = 0x01;
	public static final int BRW_EXTERN = 0x02;
	
	public BrowserType() {
		// -1 matches none of the three constants.
		super(-1);
	}
	
	public BrowserType(int type) {
		super(type);
	}

	public BrowserType(String s) {
		type = init(s);
    }
	
	public boolean equals(Object obj) {
		if (!(obj instanceof BrowserType)) {
			return false;
		}
		return (type == ((EnumType) obj).type);
	}
	
	public native String toString();
	
	public static native void check();
	
	private native int init(String s);

}
