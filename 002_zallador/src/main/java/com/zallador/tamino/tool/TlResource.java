/*
 * Looks up localized message text by key in one resource bundle, loaded once when the class loads.
 * A key missing from the bundle returns the key itself as the text.
 */
package com.zallador.tamino.tool;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class TlResource { 
	final private static String MY_RESOURCE	= "com.zallador.tamino.tool.resource.StringBundle";
	final private static String MY_PACKAGE	= "com.zallador.tamino.tool";
	public static ResourceBundle myStrings;
	
	static {
		try {
			myStrings = ResourceBundle.getBundle(MY_RESOURCE);
		} catch (MissingResourceException e) {
		}
	}
	
	public static String  getMessage(String id) {
		String message = null;
		try {
			message = myStrings.getString(id);
		} catch (MissingResourceException e) {
			message = id;
		}
		return message;
	}
}
