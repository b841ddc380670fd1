package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

/**
 * Class HelpPackfile is an extension of Packfile, which may contain a reference
 * to a multiple file documentation topic.
 *
 * @see com.zallador.ino.sxs.sxjwizard.Packfile
 */
public class HelpPackfile extends Packfile {

	/**
	 * reference to a section inside a html document. May be null. 
	 */
	private String ref = null;

	/**
	 * Creates a new instance of HelpPackfile
	 */
	public HelpPackfile() {
	}

	/**
  	 * Creates a new instance of HelpPackfile.
  	 *
  	 * @param nfile The file to pack.
  	 */
	public HelpPackfile(File nfile) {
		super(nfile);
	}

	/**
  	 * Creates a new instance of HelpPackfile.
  	 *
  	 * @param nfile The file to pack.
  	 * @param newFilename The filename to pack up, if different from nfile.getName()
  	 */
	public HelpPackfile(File nfile, String newFilename) {
		super(nfile, newFilename);
	}

	/**
  	 * Creates a new instance of HelpPackfile.
  	 *
  	 * @param nfile The file to pack.
  	 * @param newFilename The filename to pack up, if different from nfile.getName()
  	 * @param nref The name of the reference to display.
  	 */
	public HelpPackfile(File nfile, String newFilename, String nref) {
		// The reference is set after the file is, so an empty nref is stored as null.
		this(nfile, newFilename);
		setRef(nref);
	}

	/**
	 * Give the current reference. If no references is associated, an empty
	 * string is returned.
	 *
  	 * @return The given reference.
	 */
	public String getRef() {
		if (ref == null) {
			return "";
		} else {
			return ref;
		}
	}

	/**
	 * Store a reference value. Currently we don't check if the value makes
	 * sense.
	 *
  	 * @param newRef The set reference or null for a simple file.
	 */
	public void setRef(String newRef) {
		// An empty string is stored as null, so no "#" is appended later. getRef returns "" in
		// both cases.
		if (newRef == null) {
			ref = newRef;
		} else if (newRef.length() == 0) {
			ref = null;
		} else {
			ref = newRef;
		}
	}


	/**
	 * Creates a new instance of HelpPackfile.
	 *
  	 * @param nfile The file to pack.
  	 * @return The new instance. If null, something was wrong. 
	 */
	public static Packfile newHelpfile(String nfile) {
		// Declared as Packfile, but the object returned is a HelpPackfile.
		return newHelpfile(nfile, null);
	}
	
	/**
	 * Creates a new instance of HelpPackfile.
	 *
  	 * @param nfile The file to pack.
  	 * @param newFilename The filename to pack up, if different from nfile.getName()
  	 * @return The new instance. If null, something was wrong. 
	 */
	public static HelpPackfile newHelpfile(String nfile, String newFilename) {
		return newHelpfile(nfile, newFilename, null);
	}
	
	/**
	 * Creates a new instance of HelpPackfile.
	 *
  	 * @param nfile The file to pack.
  	 * @param newFilename The filename to pack up, if different from nfile.getName()
  	 * @param nref The name of the reference to display.
  	 * @return The new instance. If null, something was wrong. 
	 */
	public static HelpPackfile newHelpfile(String nfile, String newFilename, String nref) {
		// A null or empty path yields null instead of an object.
		if (nfile == null) {
			return null;
		} else if (nfile.length() == 0) {
			return null;
		} else {
			HelpPackfile helpfile
					= new HelpPackfile(new File(nfile), newFilename, nref);
			return helpfile;		
		}
	}

	/**
	 * Give the qualified filename of the packfile.
	 * @param pfile The object to test.
	 * @return The file. 
	 */
	public static File getFile(HelpPackfile pfile) {
		if (pfile == null) {
			return null;
		} else {
			return pfile.getFile();						
		}
	}

	/**
	 * Give the Url to the documentation file string for the new INF file.
	 *
	 * @param usePath Encode the documentation file using native paths.
	 * @return The URL, where the help is stored on disk.
	 */
	static public String getHelpURL(HelpPackfile pfile, boolean usePath) {
		if (pfile == null) {
			// A null packfile yields an empty string.
			return "";
		}
		return pfile.getHelpURL(usePath);
	}
	
	/**
	 * Give the Url for the new INF file.
	 * The ref will be added if set to the filename.
	 * e.g.: "file.htm#ref"
	 *
	 * @param nativePath
	 * 			Encode the documentation file using native paths, else the java style
	 * @return The URL, where the help is stored on disk.
	 */
	public String getHelpURL(boolean nativePath) {
		String file = getFilename(nativePath);
		if (!nativePath) {
			// local file URLs are built the java way independent of the OS
			file = file.replace(File.separatorChar, '/');
		}
		if (ref != null) {
			file += "#" + ref;
		}
		return file;
   }
}
