package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

/**
 * File names and explanations are the elements
 * of the list boxes in the pack wizard steps.
 */
public class PackListEntry {
  /**
   * May be null (no-argument constructor). getFilename then returns "".
   */
  private File file;
  private String explanation;

  public PackListEntry() {
    this(null);
  }

  public PackListEntry(File file) {
    this(file,null);
  }

  /**
   * path_name must not be null, because new File(null) throws NullPointerException.
   */
  public PackListEntry(String path_name, String explanation) {
    this(new File(path_name),explanation);
  }

  public PackListEntry(File file, String explanation) {
    this.file=file;
    this.explanation=explanation;
  }

  /**
   * An entry in this list is the filename without the path location.
   */
  public String toString() {
  	// The list box shows only the name, without the directory.
  	return getFilename();
  }

  public String getFilename() {
    if (file==null)
      return "";
    else
      return file.getName();
  }

  public String getExplanation() {
    return explanation;
  }
}
