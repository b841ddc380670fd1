/*
 * The interface through which PackConfirm and PackExecuter read the pack wizard's choices. Help
 * files are addressed by slot up to maxHelpfileCount, and a slot may return null.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

public interface PackDialog {
  public static final String PACKFILE_EXTENSION=".sxp";
  
  public String getSXSName();

  public Packfile getClassfile(int i);

  public int getClassfileCount();

  public Packfile getInstfile();

  public Packfile getHelpfile();

  public int getHelpfileCount();

  public int maxHelpfileCount();

  public Packfile getHelpfile(int i);

  public Packfile getUniqueHelpfile(Packfile pf, int cur);

  public String getSXFName(int i);

  public int getPackFileCount();

  public File getPackFile();

  public String getDestinationDir();

  public SXO getSXO();
}
