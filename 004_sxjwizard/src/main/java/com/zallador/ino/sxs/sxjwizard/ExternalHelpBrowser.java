package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Help browser that runs an external executable as a separate process. Every command line is built
 * as the configured browser path followed by the words of a command from the configuration.
 */
public class ExternalHelpBrowser implements IHelpBrowser {

	/**
	 * Shared default for instances built with the one-argument constructor. reset() and
	 * setInstalledConfig() replace it, but instances already built keep the object they were
	 * given.
	 */
	private static BrowserConfiguration installedConfig
			= new BrowserConfiguration(true);
	private BrowserConfiguration currentConfig = null;

	private URL url = null;
	private Component parent = null;

	/**
	 * One per instance. It tracks the startup process used in remote control mode and is reused
	 * for every start.
	 */
	private BrowserThread browserThread = new BrowserThread();

	static {
		System.loadLibrary("sxsdk");
	}

	/**
	 * Construct a new ExternalHelpBrowser using the installed configuration 
	 * (stored in the registry).
	 * 
	 * @param parent The parent window for a dialog window that could be a
	 * 			pop up during initialisation.
	 */
	public ExternalHelpBrowser(Component parent) {
		this(parent, installedConfig);
	}
	
	/**
	 * Construct a new ExternalHelpBrowser and specify its configuration.
	 * 
	 * @param parent The parent window for a dialog window that could be a
	 * 			pop up during initialisation.
	 * @param config The IBrowser configuration for showing the documentation.
	 */
	public ExternalHelpBrowser(Component parent,
			BrowserConfiguration config) {
		this.parent = parent;
		currentConfig = config;
	}

	/** Set a new URL to show. */
	public void setPage(URL url) throws SXJException {
		checkBrowser();

		// The first "$1" in the show command is replaced by the URL. For example, "open $1" with
		// file:/a.htm gives "open file:/a.htm".
		String[] cmd = null;
		try {
			cmd = commandLine(currentConfig.getShowCmd(), url.toString());
		} catch (IOException e) {
			SXException.reportError(e);
			throw SXJException.newException(SXJException.IDERR_SYSTEM_ERROR);
		}

		// The url is stored only after the command line was built, so a failing getBrowserPath
		// keeps the previous url.
		this.url = url;
		
		// In remote control mode the show command goes to a browser started in the background.
		// Otherwise every call starts a new process.
		if (currentConfig.isRemoteControl()) {
			setPageRemote(cmd);
		} else {
			setPageSimple(cmd);
		}
	}

	/**
	 * Set a new URL to show remote controlled.
	 */
 	private void setPageRemote(String[] cmd) throws SXJException {
		// The wait doubles after every sleep. After a fresh start it waits 1 s, then up to six
		// retries wait 2, 4, 8, 16, 32 and 64 s. With the browser already running the retries wait
		// 1 to 32 s.
		long slptm = 1000;
		Cursor crs = null;
		try {
			if (!browserThread.isRunning()) {
				// The wait cursor is set only while a new browser is being started. Otherwise crs
				// stays null and the cursor is left alone.
				crs = parent.getCursor();
				parent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
				initBrowser();
				Thread.currentThread();
				// Gives the started browser time to come up. A startup error is reported here only
				// if the thread has already failed within this time.
				Thread.sleep(slptm); 
				slptm = slptm * 2;
				if (browserThread.isError()) {
					parent.setCursor(crs);
					String msg = browserThread.getErrorText();
					throw SXJException.newException(SXJException.IDFTL_ERROR_EXEC,
							currentConfig.getBrowserPath(), "\n" + msg);
				}
			}
			// The show command is repeated until it exits with 0, at most 6 times. After the sixth
			// failure the method returns without throwing.
			for(int n = 0; n < 6; n++) {
				Process proc = Runtime.getRuntime().exec(cmd);
				// Blocks the calling thread until the command process ends.
				proc.waitFor();
				if (proc.exitValue() == 0) {
					if (crs != null) {
						parent.setCursor(crs);
					}
					return;
				}
				Thread.currentThread();
				Thread.sleep(slptm); 
				slptm = slptm * 2;
			}
		} catch (IOException e) {
			SXException.reportError(e);
			throw SXJException.newException(SXJException.IDERR_SYSTEM_ERROR);
		} catch (InterruptedException e) {
			SXException.reportError(e);
		} finally {
			if (crs != null) {
				parent.setCursor(crs);
			}
		}
	}

	/**
	 * Set a new URL to show not remote controlled.
	 */
	private void setPageSimple(String[] cmd) throws SXJException {
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			SXException.reportError(e);
			throw SXJException.newException(SXJException.IDERR_SYSTEM_ERROR);
		}
	}

	/**
	 * Changes the size of the browser window.
	 * @param d The factor by which the size of the browser frame with respect
	 * to the screen size is scaled.
	 * Example: 1.0: full screen, 0.5: half screen in horizontal and 
	 * vertical direction.
	 */
	public void setSize(double d) {
		// not yet implemented
	}

	/**
	 * Sets the visibility of the browser window.
	 * Opens the browser if it is not already open.
	 * 
	 * @param input
	 *             If true, the browser window is shown.
	 *             If false, the browser window is hidden.
	 */
	public void setVisible(boolean input) {
		// not yet implemented
	}

	/**
	 * Close document browser.
	 */
	public void close() {
		// Close the running browser (only in remote control mode).
		if (browserThread.isRunning()) {
			// The close command is sent first. The started process is destroyed only if it is
			// still running afterwards.
			try {
				String[] cmd = commandLine(currentConfig.getCloseCmd(), null);
				Process proc = Runtime.getRuntime().exec(cmd);
				proc.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Kill the process that we have started.
		if (browserThread.isRunning()) {
			browserThread.kill();
		}
	}

	/**
	 * Reset the installed configuration to the state at load of the package.
	 */
	static public void reset() {
		installedConfig = new BrowserConfiguration(true);
	}

	/**
	 * Return the installed configuration (from the registry).
	 * @return The IBrowser configuration for showing the documentation.
	 */
	static public BrowserConfiguration getInstalledConfig() {
		installedConfig.makeComplete();
		return installedConfig;
	}

	/**
	 * Set the installed configuration. This function does NOT store the type
	 * in the registry.
	 * @param newConfig The new configuration.
	 */
	static public void setInstalledConfig(BrowserConfiguration newConfig) {
		installedConfig = newConfig;
	}

	/**
	 * Returns the availability of the configured external browser.
	 * @return True, if the configured external browser exists and settings
	 * are complete, false otherwise.
	 */
	static public boolean isAvailable() {
		installedConfig.makeComplete();
		return installedConfig.isAvailable();
	}

	/**
	 * Start the external browser in a background thread.
	 */
	private void initBrowser() throws SXJException {
		// A new Thread is made on every start, but it runs the same BrowserThread, so its flags
		// carry over until run() resets them.
		Thread thr = new Thread(browserThread);
		thr.start();
	}

	/**
	 * Check if the executable of the current configuration exists.
	 */
	private void checkBrowser() throws SXJException {
		File execFile = null;
		try {
			execFile = new File(currentConfig.getBrowserPath());
		} catch (IOException e) {
			SXException.reportError(e);
			throw SXJException.newException(SXJException.IDERR_SYSTEM_ERROR);
		}
		// Error 14 reports the absolute path of the missing executable.
		if (!execFile.exists()) {
			throw SXJException.newException(SXJException.IDFTL_NO_EXECFILE, execFile.getAbsolutePath());
		}
	}

	/**
	 * Helper function:
	 * Replaces the specifier "$1" in the <code>config</code> with the
	 * <code>subst</code>.
	 * 
	 * @param config Part of the command line with a replacement specifier.
	 * @param subst The replaced string.
	 * @return New complete command line, or null if there is no specifier. 
	 */
	static private String replaceParam(String config, String subst) {
		// Only the first "$1" is replaced. For example, "x $1 y" with "u" gives "x u y".
		int n = config.indexOf("$1");
		if (n >= 0) {
			return config.substring(0, n) + subst + config.substring(n + 2); 
		}
		return null;
	}

	/**
	 * The browser's command line as an argument list, so that a space in the browser's path or
	 * in the page splits no argument: the path, then the words of command, the first "$1" among
	 * them replaced by page. A command without "$1" gets the page as its last argument.
	 */
	private String[] commandLine(String command, String page) throws IOException {
		List<String> cmd = new ArrayList<String>();
		cmd.add(currentConfig.getBrowserPath());
		StringTokenizer words = new StringTokenizer(command);
		while (words.hasMoreTokens()) {
			String word = words.nextToken();
			String replaced = page == null ? null : replaceParam(word, page);
			if (replaced != null)
				page = null;
			cmd.add(replaced == null ? word : replaced);
		}
		if (page != null)
			cmd.add(page);
		return cmd.toArray(new String[0]);
	}

	/**
	 * Helper class:
	 * Runs the browser startup command in background and keeps track
	 * of whether the browser is running and whether starting it failed.
	 */
	class BrowserThread implements Runnable {
		/**
		 * Lock for the flags, which the run thread writes and the caller's thread reads.
		 */
		private Boolean syncObject = new Boolean(false);
		private boolean netscapeRunning = false;
		private boolean startError = false;
		private String errorMessage = "";
		private Process netscape = null;	
		public void run() {
			// Both flags are reset at the start of each run, so the failure of an earlier start
			// does not carry over.
			setRunning(true);
			setError(false);
			// Start the browser and wait until it exits.
			try {
				String[] cmd = commandLine(currentConfig.getStartupCmd(), null);
				netscape = Runtime.getRuntime().exec(cmd);
				netscape.waitFor();
			} catch (IOException e) {
				setError(true);
				setErrorText(e.getMessage());
			} catch (InterruptedException e) {
				SXException.reportError(e);
			}
			// Cleared once the process has ended or failed to start, so the next setPageRemote
			// starts a new browser.
			setRunning(false);
			netscape = null;
		}
		public void kill() {
			// Has an effect only while run() is waiting on the process. Once run() ends the
			// reference is null.
			// A copy, as run() may clear the field in between.
			Process proc = netscape;
			if (proc != null) {
				proc.destroy();
			}
		}
		public void setErrorText(String msg) {
			synchronized (syncObject) {
				errorMessage = msg;
			}
		}
		public String getErrorText() {
			synchronized (syncObject) {
				return errorMessage;
			}
		}
		public boolean isRunning() {
			synchronized (syncObject) {
				return netscapeRunning;
			}
		}
		private void setRunning(boolean running) {
			synchronized (syncObject) {
				netscapeRunning = running;
			}
		}
		public boolean isError() {
			synchronized (syncObject) {
				return startError;
			}
		}
		private void setError(boolean newError) {
			synchronized (syncObject) {
				startError = newError;
			}
		}
	}
}
