package com.zallador.ino.sxs.sxjwizard;

/**
 * Version, copyright and company of the wizard, for the About box.
 */
public class VersionInfo {
	public static String getVersion() {
		return "Version 1.0";
	}

	public static String getCopyright() {
		return "Copyright (c) Zallador";
	}

	public static String getCompany() {
		return "Zallador";
	}
}
