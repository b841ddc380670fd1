package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Wizard-Klasse mit Daten-Dictionary
 */
public class WizardApp {
	//Dictionary
	private Hashtable dict = null;

	//Project-Dateien
	public static final String FILE_CONFIRM = "confirm.inf";
	public static final String FILE_PROJECT = "newproj.inf";
	public static final String KEY_PATH = "DestPath";

	/**
	 * Default - Konstruktor 
	 */
	public WizardApp() {
		dict = new Hashtable();
	}

	/**
	 * Einstellen String-Value in Dictionary
	 * mit KEY
	 */
	public void dictSetAt(String key, String value) {
		if (dict != null)
			dict.put(key, value);
	}

	/**
	 * Einstellen Boolean-Value in Dictionary
	 * mit KEY
	 */
	public void dictSetAt(String key, boolean value) {
		// Booleans are stored as strings: "1" for true and an empty value for false.
		// dictGetAtBoolean counts any non-empty value as true.
		if (dict != null) {
			if (value)
				dict.put(key, "1");
			else
				dict.put(key, "");
		}
	}

	/**
	 * Auslesen String-Value in Dictionary
	 * mit KEY
	 */
	public String dictGetAt(String key) {
		// Gives null for a key never set.
		if (dict != null)
			return (String) dict.get(key);
		else
			return "";
	}

	/**
	 * Auslesen Boolean-Value im Dictionary
	 * KEY
	 */
	public boolean dictGetAtBoolean(String key) {
		if (dict != null) {
			String value = (String) dict.get(key);
			if (value == null)
				return false;

			return value.length() > 0;
		} else
			return false;
	}

	//PackageName-Generation
	private String getPackageName() {
		String name = this.getClass().getName();
		// Uses the runtime class, so a subclass gets its own package. Example: a.b.WizardApp gives
		// "a/b".
		return name.substring(0, name.lastIndexOf('.')).replace('.', '/');
	}

	/**
	 * Erzeugen Projekt mit den anliegenden
	 * Daten
	 */
	public void createProject() throws IOException {
		TemplateWriter tmpl =
			new TemplateWriter(this, new ProjectWriter(this));
		tmpl.process(FILE_PROJECT);
	}

	/**
	 * Process einzelne Quell-Datei für 
	 * Projekt
	 */
	public void processFile(String line) throws IOException {
		String destPath = dictGetAt(KEY_PATH);

		// Line holds the source name, a tab, then the target name relative to DestPath. Without a
		// tab, indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
		int p = line.indexOf('\t');
		String fromName = line.substring(0, p);
		String toName = line.substring(p + 1);

		TemplateWriter tmpl =
			new TemplateWriter(
				this,
				new LineFileWriter(destPath + System.getProperty("file.separator") + toName));
		tmpl.process(fromName);
	}

}
