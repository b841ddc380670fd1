/*
 * Wraps a File and records every wrapped file in one shared static list. Deleting or renaming
 * successfully removes a file from that list, and cleanup() deletes whatever is still listed.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.io.IOException;

public class TempFile {

  private File file;
  
  public TempFile(File file) {
    this.file = file;
    // Registration happens for any File passed in, whether it exists yet or not.
    list.add(file);
  }
  
  public File getFile() {
    return file;
  }
  
  public String getAbsolutePath() {
    return file.getAbsolutePath();
  }
  
  public void delete() {
    // A failed delete leaves the file listed, so cleanup() tries it again later.
    if (file.delete()) list.remove(file);
  }
  
  public boolean mkdirs() {
    return file.mkdirs();
  }
  
  public boolean renameTo(File dest) {
    boolean success = file.renameTo(dest);
    if (success) list.remove(file);
    return success;
  }
  
  
  public static TempFile createTempFile(String prefix, String suffix)
    throws IOException   
  {
    return new TempFile(File.createTempFile(prefix, suffix));
  }

  public static TempFile createTempFile(String prefix, String suffix,
                                        File directory)
    throws IOException
  {
    return new TempFile(File.createTempFile(prefix, suffix, directory));
  }
  
  
  // Cleanup the temp files created.
  private static TempFileList list = new TempFileList();
  public static void cleanup() { list.cleanup(); }
  
}
