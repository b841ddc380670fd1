/*
 * Loads the native "sxsdk" library when the class is first used and exposes its native getenv and
 * platform query; isOSWindows compares getTarget() against CE_OWNT (0).
 */
package com.zallador.ino.sxs.sxjwizard;

public class Sxsdk {
  public static final int CE_OWNT      = 0;
  public static final int CE_OSUNOS    = 1;
  public static final int CE_OHPUX     = 2;
  public static final int CE_OIBCMS    = 3;
  public static final int CE_OIBMOE    = 4;
  public static final int CE_OSMARTS   = 5;
  public static final int CE_OSOTHER   = 6;
  static {
    System.loadLibrary("sxsdk");
  }
    
  public static native String getenv(String aName);
  public static native int getTarget();

  public static boolean isOSWindows() { return getTarget() == CE_OWNT; }


}
