/*
 * String helpers for splitting paths on a given separator and turning files into file URLs. They
 * feed the default entity directory and entity resolution in TlSAX.
 */
package com.zallador.tamino.tool;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public final class TlUtil {
	
	public static String dirFromPath(String systemID, String s) {
		int q=systemID.lastIndexOf(s);
		int k=systemID.indexOf(s);
		String systemPath="";
		
		// At most one separator: returns the text before it, "" with none, and null for a bare
		// "file:" prefix. With several separators it returns the text between the first and last,
		// so "a/b/c.xml" gives "b".
		if (q == k) {
			
			systemPath = 
				systemID.substring(0,q == -1 ? 0 : q );
			if(systemPath.toUpperCase().equals("FILE:"))
				return null;
			return systemPath;
		} else {			
			systemPath =
				systemID.substring(k == -1 ? 0 : k + 1, q == -1 ? 0 : q);
				return systemPath;
		}
	}

	public static String fileFromPath(String systemID,String s) {
		String systemPath="";
		int q=systemID.lastIndexOf(s);
		// Returns the text after the last separator, or the whole string if there is none.
		systemPath=
			systemID.substring(q == -1 ? 0 : q + 1);
		return systemPath;
	}

	public static URL fileToURL(File f) {
		String path = f.getAbsolutePath();
		if (TlVars.s_FileSeparator != null
				&& TlVars.s_FileSeparator.length() == 1) {
			// Converts platform separators to '/' and adds a leading '/', so "C:\d\x.xml" becomes
			// "/C:/d/x.xml".
			path = path.replace(TlVars.s_FileSeparator.charAt(0), '/');
		}
		if (path.length() > 0
				&& path.charAt(0) != '/') {
			path = '/' + path;
		}
		try {
			return new URL("file", null, path);
		} catch (MalformedURLException e) {
			throw new Error("unexpected MalformedURLException");
		}

	}

	/**
	 * Chars above 255 become decimal references. 233 stays as is, and 8364 becomes "&#8364;".
	 */
	public static String UnicodeToEscape(String lin){
		StringBuffer _lin=new StringBuffer();
		for(int i=0; i<lin.length();i++){
				Character ch=new Character(lin.charAt(i));
				char c=ch;
				if((int)c >255){
					_lin.append("&#"+(int)c+";");
				}
				else{	
					_lin.append(ch);
			}
		}
		return _lin.toString();
	}
}
