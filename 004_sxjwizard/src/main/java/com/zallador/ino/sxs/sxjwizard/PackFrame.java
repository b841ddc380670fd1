package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <code>PackFrame</code> is the root class of the package process.
 * It is the wizard frame that also serves as the
 * <code>PackDialog</code> for the packing steps.
 */
public class PackFrame extends WizardFrame 
                       implements PackDialog {
  static final int maxSteps=4;

  private boolean helpfileCleared=false;

  PackStep0 step0;
  PackStep1 step1;
  PackStep2 step2;
  PackStep3 step3;

  public PackFrame() {
    this(null);
  }

  /**
   * Creates the pack wizard for the given parent's MainFrame.
   */
  public PackFrame(MainFrame parent) {
    super(parent,maxSteps);

    this.parent=parent;
    this.helpfileCleared=false;
    try {
      jbInit();
      setTitle(new MessageString(MessageString.IDS_TIT_PACK,getSXSName()).toString());

      // Array order decides step order: PackStep1 (destination directory) comes before PackStep0
      // (class files).
      stepPanels[0]=step1=new PackStep1(this);
      stepPanels[1]=step0=new PackStep0(this);
      stepPanels[2]=step2=new PackStep2(this);
      stepPanels[3]=step3=new PackStep3(this);
  
      finishInit();
      // Must follow panel creation, because it reads step0 and step1.
      checkEnableFinish();
      switchPanel();
      setLocation(200,200);
      setVisible(true);
      setSize(getPreferredSize());
      // Reports once if fileCheck cleared a help file while the panels were built, then resets the
      // flag.
      helpfileWarning();
    } catch(Throwable e) {
      SXException.reportError(this,e);
    }
  }

  private void jbInit() { }


//////////////////// callbacks //////////////////////////

  void onClosed() {
    parent.onDialogClosed();
  }

  void onCancel() {
    this.dispose();
  }

  /**
   * Errors are reported and the frame stays open. The method always returns true.
   */
  boolean onFinish() {
    PackConfirm dlg=new PackConfirm(this);
    dlg.setVisible(true);
    setEnabled(true);
    if (dlg.isOK()) {
      try {
        PackExecuter pe=new PackExecuter(this);
        pe.pack();
        this.dispose();
      } catch (IOException e) {
        SXException.reportError(e);
      } catch (SXException e) {
          e.reportError();
        }
    }
    return true;
  }

  void enableFinish(boolean enable) {
    btnFinish.setEnabled(enable);
  }

  public File getJavaClass() {
    return parent.getJavaClass();
  }

  void onCloseConfirm(boolean create) {
    if (create) {
      try {
        getApp().createProject();
        this.dispose();
      } catch (Exception e) {
        SXException.reportError(this,e);
      }
    }
    setEnabled(true);
    toFront();
  }



  /**
   * Returns the instance file to be packed.
   */
  public Packfile getInstfile() {
    return Packfile.newFile(parent.getInstfn());
  }



////////////////////  purely delegated methods  ///////////////////

  public AppMain getApp() {
    return parent.getApp();
  }

  public File getPackFile() {
    // Example: destination "/tmp" and SXS name "demo" give /tmp/demo.sxp.
    return new File(getDestinationDir(),
                    this.getSXSName()+PACKFILE_EXTENSION);
  }

  public String getDestinationDir() { return step1.getDir(); }

  public Packfile getClassfile(int i) { return step0.getClassfile(i); }

  public int getClassfileCount() { return step0.getClassfileCount(); }

  public Packfile getHelpfile(int i) { return step3.getHelpfile(i); }

  public Packfile getUniqueHelpfile(Packfile pf, int current_position) { 
    return step3.getUniqueHelpfile(pf,current_position); 
  }
  
  public void setHelpfile(int i, HelpPackfile hp) { step3.setHelpfile(i,hp); }

  public Packfile getHelpfile() { return step2.getHelpfile(); }

  public void setHelpfile(String str) { step2.setHelpfile(str); }

  public int getHelpfileCount() { return step3.getHelpfileCount(); }

  public int maxHelpfileCount() { return step3.maxHelpfileCount(); }

  public String getSXFName(int i) { return step3.getSXFName(i); }

  /**
   * Must match the files PackExecuter.pack adds. Example: 3 class files + instance file + SXS help
   * file + 2 unique SXF help files = 7.
   */
  public int getPackFileCount() {
    int n=getClassfileCount();
    n+=1;   // instance file
    Packfile pf=getHelpfile();
    if (pf!=null) n++;
    n+=step3.getUniqueHelpfileCount(pf);
    return n;
  }

  public String getSXSName() {
    return getSXO().getName();
  }
  
  public SXO getSXO() {
    return getApp().getSXO();
  }
  

////////////////////////// help tool /////////////////////////////////////

  void onHelp() {
    currentPanel.onHelp();
  }
  
/////////////////////// file check //////////////////////////////////

  /**
   * Checks whether the entered file name is valid.
   * If the file does not exist, an empty string is returned,
   * otherwise the given file name.
   */
  public String fileCheck(String file_name) {
    // An empty name is returned unchanged without a warning. A missing file or malformed URL
    // yields "" and sets helpfileCleared for helpfileWarning.
    try {
      if (file_name.length()==0)
        return file_name;
      URL url=new URL("file",null,file_name);
      File file=new File(url.getFile());
      if (!file.exists()) {
        helpfileCleared=true;
        return "";
      } else
        return file_name;
    } catch (MalformedURLException e) {
      helpfileCleared=true;
      return "";
    }
  }

  private void helpfileWarning() {
    if (helpfileCleared)
      SXJException.newException(SXJException.IDWNG_HELPFILE_NOT_FOUND).reportError(this);
    helpfileCleared=false;
  }

////////////////////  default  ///////////////////

  /**
   * @return the directory of the first class file, or else of the instance file
   */
  public String defaultDir() {
    return defaultDir((File)null);
  }

  /** returns the parent of the given path (or the default directory if the path is empty)
   */
  public String defaultDir(String given_dir) {
  	if (given_dir.length()==0)
      return defaultDir((File)null);
  	else
      return defaultDir(new File(given_dir));
  }

  /** returns the parent of the given path (or the directory of the first
   * class file, or else of the instance file, if path is null)
   */
  public String defaultDir(File given_dir) {
  	// Returns the parent of the given path, not the path itself.
  	if (given_dir!=null)
      return given_dir.getParent();

    Packfile pf;
    // With no class file selected, the instance file's directory is used.
    pf=getClassfile(0);
    if (pf!=null)
      return pf.getFile().getParent();

    return getInstfile().getFile().getParent();
  }


////////////////////  file pack state  ///////////////////

  public void checkEnableFinish() {
    // Finish requires at least one selected class file and a non-empty destination directory.
    boolean enable=isClassfileSelected();

	  if (enable) {
      enable=getDestinationDir().length()>0;
    }
    enableFinish(enable);
  }

  public boolean isClassfileSelected() {
    return step0.isClassfileSelected();
  }
}
