/*
 * Resolves a program name to a file the way a shell would. On Windows it adds .exe when the name
 * lacks it, and a relative name is looked up in each PATH entry in order. When nothing is found,
 * the object keeps the bare name: exists() returns false and both path getters return just the
 * name instead of resolving it against the working directory.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.io.IOException;

public class ExecFile extends File {
   private boolean found;
   public ExecFile(String name) {
      this(findExefile(makeExefile(name)),true);
   }
   /**
    * The boolean is unused in the body and only gives this constructor a signature distinct from
    * the public one.
    */
   private  ExecFile(String pathName, boolean dummy) {
      super( pathName);
      // An absolute path counts as found without checking the disk. A search miss leaves the
      // relative name and found false.
      found = isAbsolute(pathName);
   }
   @Override
   public String getAbsolutePath() {
      if (found) return super.getAbsolutePath();
      return super.getName();
   }
   @Override
   public String getCanonicalPath() throws IOException{
      if (found) return super.getCanonicalPath();
      return super.getName();
   }
   @Override
   public boolean exists() {
      return found;
   }
   private static String makeExefile(String name) {
      if (!Sxsdk.isOSWindows())   return name;   // unix
      // The check is case-insensitive, so "app.EXE" is kept as is and "app" becomes "app.exe".
      if (name.toUpperCase().endsWith(".EXE")) return name;
      return name + ".exe";
   }
   private static String findExefile(String name) {
      if (isAbsolute(name)) return name;
      String pathenv = Sxsdk.getenv("PATH");
      String absPath = searchPath(pathenv, name);
      if (absPath==null) absPath = name;
      return absPath;
   }
   private static boolean isAbsolute(String filename) {
      return new File(filename).isAbsolute();
   }
   /**
    * Splits the list on the platform path separator and returns the absolute path of the first
    * entry holding a non-directory with that name. Example with separator ';' and list "a;b" when
    * neither holds the file: it checks a, then b, then returns null. A null list returns null at
    * once.
    */
   private static String searchPath(String pathlist,String basename) {
      String path;
      String nextpath=pathlist;
      String sep = System.getProperty("path.separator");
      File fullFile;
      boolean found;
      do {
         if (nextpath == null) return null;  // end loop -> file not found
         int pos = nextpath.indexOf(sep);
         if (pos>=0) {
            path = nextpath.substring(0, pos);
            nextpath = nextpath.substring(pos+1);
         }
         else {
            path = nextpath;
            nextpath = null;
         }
         fullFile = new File(path, basename);
         found = fullFile.exists();
         if (found) found = !fullFile.isDirectory();

      } while (!found);

      return fullFile.getAbsolutePath();
   }
}
