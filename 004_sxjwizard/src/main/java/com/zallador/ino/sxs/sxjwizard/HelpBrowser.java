package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class implements a simple java api for starting sx2 help.
 * The actual help is content type specific.
 * The content type may be set in the registry.
 */
public class HelpBrowser {

    /**
     * Set during class initialisation, either from the registry or by the platform default.
     */
    public static BrowserType browserType;

	private static String helpPath = null;
	private static IHelpBrowser currentBrowser = null;
    
	/* Load the native library and set up the browser type. */
	static {
	    // The native library must be loaded before initBrowser, which reads the registry.
	    System.loadLibrary("sxsdk");
        initBrowser();
    }

	/**
	 * Show something.
	 * If an error occurs a message box is shown.
	 * 
	 * @param app The application using this api.
	 * @param withTopic Do keyword lookup for a window 
	 */
	static public void show(AppMain app, Component withTopic) {
		try {
			String topic;
			// The topic is looked up natively from the component's class name.
			topic = getHelpTopic(withTopic.getClass().getName());
			show(withTopic, app, topic, false);
		} catch (Throwable e) {
			// Translate exception to exception class implemented here.
			SXException se = SXJException.newException(SXJException.IDERR_HELPBROWSER, e);
			// Switch to the built-in browser to report the error.
			BrowserType old = setBrowserType(BrowserType.BRW_BUILTIN);
			se.reportError(withTopic);
			// Restore the users setting.
			setBrowserType(old);
		}
	}

	
	/**
	 * Show something.
	 * @param app The application using this api.
	 * @param topic The topic relative to the help path defined in the registry. 
	 */
	static public void show(AppMain app, String topic)
	    throws SXException         // Thrown if an internal error occurs.
		, IOException                // Thrown if the talk to the user fails.
	{
		show(app, topic, false);
	}

	/**
	 * Show something.
     * @param app The application using this api.
     * @param topic The topic relative to the help path defined in the registry. 
	 * @param halfSize The help window should take the half of the screen.
	 */
	static public void show(AppMain app, String topic, boolean halfSize) 
	    throws SXException         // Thrown if an internal error occurs.
	    , IOException                // Thrown if the talk to the user fails.
	{
		// The main window stands in for a component, which the external browser needs.
		show(app == null ? null : app.getMainFrame(), app, topic, halfSize);
	}

	/**
	 * Show something.
	 * 
     * @param withTopic (may not be null on non-windows applications)
	 * @param app The application using this api.
	 * @param topic The topic relative to the help path defined in the registry. 
	 * @param halfSize The help window should take the half of the screen.
	 */
	static public void show(Component withTopic, AppMain app, String topic, boolean halfSize) 
	    throws SXException         // Thrown if an internal error occurs.
	    , IOException                // Thrown if the talk to the user fails.
	{
		URL url = getHelpURL(topic); // fully qualified URL of the document.
		// The browser is created lazily and reused until close() or a change of type.
		if (currentBrowser == null) {  // No document was shown before.
			currentBrowser = newHelpBrowser(withTopic, app);
		}
		// A null browser is skipped silently.
		if (currentBrowser == null) {	return; }
		currentBrowser.setPage(url);
		if (halfSize) {
			// 0.5 means half of the screen in each direction, and 1 means full screen.
			currentBrowser.setSize(0.5);
		} else {
			currentBrowser.setSize(1);
		}
		currentBrowser.setVisible(true);
	}
	
	/**
	 * Close help application.
	 */
	static public void close() {
		if (currentBrowser != null) {
			currentBrowser.close();
      currentBrowser = null;
		}
	}

	/**
     * Configure the browser.
     * Implemented here to give all a common api.
     * @param parent The querying window. Need be passed for the location.
     */
	static public void configure(MainFrame parent) {
		new ConfigureBrowser(parent).setVisible(true);
	}

	/**
     * Set the browser type. This function does NOT store the type
     * in the registry.
	 * @param type The new type.
     * @return The old type.
	 */
	static public BrowserType setBrowserType(int type) {
      return setBrowserType(new BrowserType(type));
	}

    /**
     * Set the browser type. This function does NOT store the type
     * in the registry.
     * @param s The new type.
     * @return The old type.
     */
    static public BrowserType setBrowserType(String s) {
      return setBrowserType(new BrowserType(s));
    }

    /**
     * Set the browser type. This function does NOT store the type
     * in the registry.
     * @param newType The new type.
     * @return The old type.
     */
    static public BrowserType setBrowserType(BrowserType newType) {
        BrowserType old = browserType;
        browserType = newType; 
        // Any change of type discards the current browser, so the next show builds one of the new
        // type. On the first call old is null.
        if (!browserType.equals(old)) {
            close();            
        }
      
        return old;
    }

    /**
	 * Return the current browser type.
     * The returned value is defined in the class BrowserType.
     * @return Current browser type. 
	 */
	static public int getBrowserType() {
      return browserType.getType();
	}

	/**
	 * Store the browser type in the registry.
	 */
    static public void storeBrowserType() throws SXException {
        SXRegistry reg = new SXRegistry();
        SXRegistry reg2 = new SXRegistry(reg, "help browser");
        reg2.setEntry("type", browserType.toString());
        // Storing the type also discards the current browser.
        if (currentBrowser != null) {
            currentBrowser.close();
            currentBrowser = null;
        }
	}

    // --- Private functions --- //
    
    static private IHelpBrowser newHelpBrowser(Component withTopic, AppMain app) {
        int type = browserType.getType();
        // 0 is WinHelp, 1 the built-in browser and 2 the external browser. Any other value falls
        // back to the first available one in that order.
        switch (type) {
            case BrowserType.BRW_IE: // WinHelp
                return new WinHelpBrowser(app);
            case BrowserType.BRW_BUILTIN: // built-in browser
                return new BuiltinHelpBrowser(withTopic, app);
            case BrowserType.BRW_EXTERN: // external browser
                return new ExternalHelpBrowser(withTopic);
            default:
                return newDefaultBrowser(withTopic, app);
        }
    }
    
    static private IHelpBrowser newDefaultBrowser(Component withTopic, AppMain app) { 
        if (WinHelpBrowser.isAvailable()) {
            return new WinHelpBrowser(app);
        } else if (ExternalHelpBrowser.isAvailable()) {            
            return new ExternalHelpBrowser(withTopic);
        } else {
            return new BuiltinHelpBrowser(withTopic, app);
        }
    }

	/**
	 * Internal help function: Create a URL (absolute) for a given 
	 * help document.
	 */
	static private URL getHelpURL(String topic) 
	    throws SXException 
	{
		// The help path is read from the registry once and cached for the life of the class.
		if (helpPath == null) {
			helpPath = getHelpPath();
		}
		File url = new File(helpPath, topic);	
		try {
			// For example, helpPath "/doc" and topic "a/b.htm" give file:/doc/a/b.htm.
			return new URL("file", "", url.getAbsolutePath());
		} catch (MalformedURLException e) {
			// Should always succeed.
		}
		// null is returned only when building the URL throws.
		return null;
	}

	/**
	 * Get the help path from the registry.
	 */
	static private String getHelpPath() 
    throws SXException {
		SXRegistry help = new SXRegistry();
		return help.getHelppath();
	}
    
    static private native String getHelpTopic(String javaclass);

	/*
	 * Initialize this class. Called when the class is loaded. 
	 */
	static private void initBrowser() {
    // Without a usable registry entry the type is 2, or 0 on Windows.
    if (!getRegInfo()) {
        defaultBrowser();
    }
  }
    
  static private void defaultBrowser() {
    if (Sxsdk.isOSWindows()) {
      setBrowserType(BrowserType.BRW_IE);
    } else {
        setBrowserType(BrowserType.BRW_EXTERN);
    }
    
  }
  
  static private boolean getRegInfo()
  {
      boolean ok = false;
      try {
          SXRegistry reg = new SXRegistry();
          SXRegistry reg2 = new SXRegistry(reg, "help browser");
          String s = reg2.getStringEntry("type");
          // Only an SXException from the registry or from parsing the type leads to the default.
          setBrowserType(s);
          ok = true;
      }
      catch (SXException exc) {
      }
      return ok;
  }
  

}
