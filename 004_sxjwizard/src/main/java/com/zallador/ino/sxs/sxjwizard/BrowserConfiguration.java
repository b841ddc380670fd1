/*
 * Settings for starting an external help browser: program path, startup, show and close commands,
 * and a remote-control flag. Defaults are chosen once per class load by operating system. They can
 * be overwritten from the registry key help browser\external and written back with toRegistry.
 * isAvailable checks whether the configured program file exists.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;

public class BrowserConfiguration {
	
	static {
		System.loadLibrary("sxsdk");
		// Windows defaults use the show command $1 and no startup or close commands. Other systems
		// default to remote control with separate startup, show and close arguments.
		if (Sxsdk.isOSWindows()) {
			defaultRemote = false;
			defaultShowCmd = "$1";
			defaultCloseCmd = "";
			defaultStartupCmd = "";
			defaultBrowser = "netscp6";
		} else {
			defaultRemote = true;
			defaultBrowser = "netscape";
			defaultShowCmd = "-raise -remote openURL($1)";
			defaultCloseCmd = "-remote close()";
			defaultStartupCmd = "-no-about-splash -no-session-management";
		}
	}
	
	/**
	 * These fields have no initializers, so the values set by the static block above are kept.
	 */
	private static boolean defaultRemote; 
	private static String defaultBrowser;
	protected static String defaultShowCmd;
	private static String defaultCloseCmd;
	private static String defaultStartupCmd;
	
	private static final String regKey = "help browser\\external";
	private static final String regNamePath 	= "path";
	private static final String regNameRemote 	= "remote";
	private static final String regNameStartup 	= "startup command";
	private static final String regNameShow 	= "show command";
	private static final String regNameClose 	= "close command";

	private String browser = null;
	private ExecFile browserPath = null;
	private String startupCmd = null;
	private String showCmd = null;
	private String closeCmd = null;
	private boolean remoteControl;

	public BrowserConfiguration() {
		setDefaults();
	}
	
	public BrowserConfiguration(boolean useRegistry) {
		this();
		// Defaults are set first. A failed registry read is ignored, leaving the defaults or
		// whatever fields were read before the failure.
		if (useRegistry) {
			try {
				fromRegistry();
			} catch (SXException e) {
			}
		}
	}
	
	public BrowserConfiguration(
		boolean remoteControl, 
		String browserPath, 
		String startupCmd, 
		String showCmd, 
		String closeCmd
	) {
		// Uses the explicit values only; the defaults are not applied first.
		setValues(remoteControl, browserPath, startupCmd, showCmd, closeCmd);
	}
	
	public void setBrowser(String browser) {
		ExecFile bPath = new ExecFile(browser);
		this.browserPath = bPath;
		// browser keeps only the ExecFile's name, while browserPath keeps the whole ExecFile.
		this.browser = bPath.getName();
	}

	public void setDefaults() {
		setValues(
			defaultRemote, 
			defaultBrowser, 
			defaultStartupCmd,
			defaultShowCmd, 
			defaultCloseCmd);
	}
	
	private void setValues(
		boolean remoteControl, 
		String browser, 
		String startupCmd, 
		String showCmd, 
		String closeCmd
	) {
		this.remoteControl = remoteControl;
		setBrowser(browser);
		
		this.startupCmd = startupCmd;
		this.showCmd = showCmd;
		this.closeCmd = closeCmd;
	}

	public void makeComplete() {
		// Rebuilds the path from the stored browser name when no ExecFile is held.
		if (browserPath == null) {
			browserPath = new ExecFile(browser);	
		}
	}
	
	public boolean isAvailable() {
		makeComplete();
		return browserPath.exists();
	}

	public void toRegistry() throws SXException, IOException {
		SXRegistry reg = openRegistry();
		// The canonical path is stored when an ExecFile is held, otherwise the plain browser name.
		if (browserPath == null) {
			reg.setEntry(regNamePath, this.browser);
		} else {
			reg.setEntry(regNamePath, this.browserPath.getCanonicalPath());
		}
		reg.setEntry(regNameStartup, this.startupCmd);
		reg.setEntry(regNameShow, this.showCmd);
		reg.setEntry(regNameClose, this.closeCmd);
		reg.setEntry(regNameRemote, this.remoteControl);
	}
	
	private void fromRegistry() throws SXException {
		SXRegistry reg = openRegistry();
		setBrowser(reg.getStringEntry(regNamePath));
		this.startupCmd = reg.getStringEntry(regNameStartup);
		this.showCmd = reg.getStringEntry(regNameShow);
		this.closeCmd = reg.getStringEntry(regNameClose);
		this.remoteControl = reg.getBoolEntry(regNameRemote);
	}
	
	private static SXRegistry openRegistry() throws SXException {
		SXRegistry reg = new SXRegistry();
		// Opens the help browser\external key beneath a fresh top-level SXRegistry.
		return new SXRegistry(reg, regKey);
	}
	
	public boolean equals(Object obj) {
		if (obj instanceof BrowserConfiguration) {
			BrowserConfiguration conf = (BrowserConfiguration) obj;
			// The browser name itself is not compared. Two configurations match by remote flag, by
			// browser path (both null or equal) and by the three commands.
			if (remoteControl != conf.remoteControl) {
				return false;
			} else if ((browserPath == null) && (conf.browserPath != null)) {
				return false;
			} else if ((conf.browserPath == null) && (browserPath != null)) {
				return false;
			} else if ((browserPath != null) && !browserPath.equals(conf.browserPath)) { 
				return false;
			} else if (!startupCmd.equals(conf.startupCmd)) {
				return false;
			} else if (!closeCmd.equals(conf.closeCmd)) {
				return false;
			} else if (!showCmd.equals(conf.showCmd)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public boolean isRemoteControl() {
		return this.remoteControl;
	}
	
	public void setRemoteControl(boolean remote) {
		this.remoteControl = remote;
	}
	
	public String getBrowserPath() throws IOException {
		if (this.browserPath == null) {
			return this.browser;
		} else {
			// Resolving the canonical path touches the file system and can throw IOException.
			return this.browserPath.getCanonicalPath();
		}
	}

	public String getStartupCmd() {
		return this.startupCmd;
	}
	
	public String getShowCmd() {
		return this.showCmd;
	}
	
	public String getCloseCmd() {
		return this.closeCmd;
	}
}
