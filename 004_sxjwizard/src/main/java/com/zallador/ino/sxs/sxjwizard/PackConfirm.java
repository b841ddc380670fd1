/*
 * Fills the pack wizard's confirmation dialog with a summary of what will be packed. The title
 * carries the SXO name. The body is written into displayPane through one PanelWriter, section by
 * section: the pack file path, the class file names, the instance file, the optional SXS help file
 * and the SXF help files. All data comes from the PackFrame, which it reads through its PackDialog
 * interface.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.io.IOException;

public class PackConfirm extends ConfirmDlg {
  PackFrame parent;
  PackDialog pack;

  public PackConfirm(PackFrame parent) {
    super(parent);
    this.parent=parent;
    // Both fields refer to the same frame; the content methods use only the PackDialog view.
    this.pack=parent;
    setTitle();
    setText();
  }

  private void setTitle() {
    super.setTitle(
        new MessageString(MessageString.IDS_PKC_TITLE,parent.getSXO().getName()).toString());
  }

  /**
   * The text of this panel depends on how the entire
   * pack wizard dialog has been set up.
   * The information that is displayed is grouped into
   * five categories:
   * <ul>
   * <li>pack file name
   * <li>class files
   * <li>instance file
   * <li>secondary helpfile (the helpfile for the entire SXS package)
   * <li>SXF helpfiles (each distinct file listed once)
   * </ul>
   */
  void setText() {
    try {
      PanelWriter writer=new PanelWriter(displayPane);
      setContentHeader(writer);
      setContentJavafiles(writer);
      setContentInstfile(writer);
      setContentSXSHelpfile(writer);
      setContentSXFHelpfiles(writer);
      // Any IOException from creating or closing the writer is ignored and no error is shown.
      writer.close();
    } catch (IOException e) { }
  }

  private void setContentHeader(PanelWriter writer) {
    File pack_file=pack.getPackFile();
    writer.write(new MessageString(MessageString.IDS_PKC_ALLHDR).toString());
    writer.write("\t"+pack_file.getAbsolutePath()+":\n");
  }

  private void setContentJavafiles(PanelWriter writer) {
    writer.write(new MessageString(MessageString.IDS_PKC_JAVAF).toString());
    int n_classfiles=pack.getClassfileCount();
    for (int i=0; i<n_classfiles; i++) {
      Packfile pf=pack.getClassfile(i);
      writer.write("\t"+pf.getFile().getName());
    }
  }

  private void setContentInstfile(PanelWriter writer) {
    writer.write(new MessageString(MessageString.IDS_PKC_INSTF).toString());
    Packfile pf=pack.getInstfile();
    writer.write("\t"+pf.getFile().getName());
  }

  /**
   * When no package help file is set, both its header and its line are left out.
   */
  private void setContentSXSHelpfile(PanelWriter writer) {
    Packfile pf=pack.getHelpfile();
    if (pf!=null) {
      writer.write(new MessageString(MessageString.IDS_PKC_SXSHELPF).toString());
      writer.write("\t"+pf.getFile().getName());
    }
  }

  /**
   * Loops over every slot up to maxHelpfileCount rather than over getHelpfileCount, because slots
   * can be null; null slots are skipped.
   */
  private void setContentSXFHelpfiles(PanelWriter writer) {
    int n_helpfiles=pack.getHelpfileCount();
    if (n_helpfiles<=0)
      return;
    writer.write(new MessageString(MessageString.IDS_PKC_SXFHELPF).toString());
    Unificator unificator=new Unificator();
    int n_slots=pack.maxHelpfileCount();
    for (int i=0; i<n_slots; i++) {
      Packfile pf=pack.getHelpfile(i);
      if (pf==null)
        continue;
      if (unificator.is_unique(pf.getFile()))
        setContent1Helpfile(writer,i);
    }
  }

  /**
   * Writes the name of every SXF whose slot holds an equal file, then the file name once. For
   * example, if slots 0 and 2 both hold a.html and idx is 0, it writes the SXF names for slots 0
   * and 2, followed by a.html.
   */
  private void setContent1Helpfile(PanelWriter writer, int idx) {
    Packfile pf=pack.getHelpfile(idx);
    int n_slots=pack.maxHelpfileCount();
    for (int i=0; i<n_slots; i++) {
      Packfile other=pack.getHelpfile(i);
      if (other==null)
        continue;
      if (pf.getFile().equals(other.getFile())) {
        writer.write("\t"+pack.getSXFName(i)+":");
      }
    }
    writer.write("\t\t"+pf.getFile().getName());
  }

}
