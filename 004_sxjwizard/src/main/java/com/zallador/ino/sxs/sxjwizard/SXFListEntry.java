package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/** Item in a SXFList.
 */
public class SXFListEntry
{
  private String name;           //either the Filename or an arbitrary String as entry;
  private HelpPackfile helpfile; //may be null
 
  public SXFListEntry()                       {this("");}
  public SXFListEntry(String name)            {this(name, (HelpPackfile)null);}
  public SXFListEntry(String name, HelpPackfile helpfile) 
  {
  	this.name = name;
	this.helpfile = helpfile;	
  }
  /** Create a new SXFListEntry with an associated helpfile from a file url and a pack */
  public SXFListEntry(String name, String sxfurl, String pack) 
  {
  	this(name, newHelpfile(sxfurl, pack));
  }
  /** Create a new SXFListEntry with an associated helpfile from a file url */
  public SXFListEntry(String name, String sxfurl) {
  	this(name, newHelpfile(sxfurl));
  }

  
  public String toString(){return name;}
  public String getName(){return name;}
  public HelpPackfile getHelpfile() {return helpfile;}
  public void setHelpfile(HelpPackfile hpf) {helpfile = hpf;}
  
  public static HelpPackfile newHelpfile(String url) {
  	try {
		// The URL splits the part after '#' into the reference used as topic; e.g. "a/b.sxf#intro"
		// gives file "a/b.sxf" and topic "intro", and without '#' the topic is null.
		URL urlo = new URL("file", null, url);
  		return newHelpfile(urlo.getFile(), null, urlo.getRef());
	} catch(MalformedURLException exn) {
		// A malformed URL yields a null helpfile, which the entry accepts.
		return null;
	}
  }
  public static HelpPackfile newHelpfile(String url, String pack) {
  	try {
		URL urlo = new URL("file", null, url);
  		return newHelpfile(urlo.getFile(), pack, urlo.getRef());
	} catch(MalformedURLException exn) {
		return null;
	}
  }
  public static HelpPackfile newHelpfile(String filename, String pack, String topic) {
  	// An empty file part, e.g. from "#intro", means no helpfile.
  	if( filename.length() == 0 ) return null;
	File file = new File(filename);
	return new HelpPackfile(file, pack, topic);
  }
  
}
