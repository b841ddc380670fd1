package com.zallador.ino.sxs.sxjwizard;

/**
 * An int-valued enumeration; the subclasses' names come from the sxsdk library.
 */
public class EnumType {
	static {
		// The subclasses' toString and check are native.
		System.loadLibrary("sxsdk");
	}

	int type;

	public EnumType() {
	}

	public EnumType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
