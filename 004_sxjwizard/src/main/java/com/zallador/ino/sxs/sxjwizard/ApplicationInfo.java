/*
 * Version information whose title is the wizard's shared title.
 */
package com.zallador.ino.sxs.sxjwizard;

public class ApplicationInfo extends VersionInfo {
	public String getTitle() {
		return AppMain.TITLE;
	}
}
