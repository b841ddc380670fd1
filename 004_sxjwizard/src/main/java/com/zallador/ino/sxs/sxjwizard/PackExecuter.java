package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;

/**
 * A PackExecuter is responsible for the package execution.
 * It is initialized by a PackDialog and then assembles 
 * the classes and help files  
 */
public class PackExecuter {
  PackDialog dlg;
  SXO localSXO;
  SXO globalSXO;
  
  /** 
   * Instantiates a new packer for the packing process described 
   * by a PackDialog. The local SXO is read from the instance file,
   * the global SXO is the one of the dialog.
   */
  public PackExecuter(PackDialog dlg) throws SXException {
    this.dlg=dlg;
    // The local SXO gets local help URLs and is packed. The global SXO gets global URLs and is
    // written back after packing.
    localSXO=new SXO(dlg.getInstfile().getFile());
    globalSXO=dlg.getSXO();
  }
  
  /** Execute the packaging.
   * 
   */
  public void pack() throws java.io.IOException, SXException {
    addHelpfilesToSXO();
    int n=dlg.getPackFileCount();
    // The Packer is given the file count up front. It must equal the files added below: instance
    // file, class files, SXS help file and unique SXF help files.
    Packer p=new Packer(dlg.getPackFile(),n);
    TempFile tmp_inst=addInstfile(p);
    
    int nClass=dlg.getClassfileCount();
    for (int i=0; i<nClass; i++) {
      p.add(dlg.getClassfile(i));
    }
    
    Packfile helpfile=dlg.getHelpfile();
    if (helpfile!=null) {
      p.add(helpfile);
    }
    for (int i=0; i<dlg.maxHelpfileCount(); i++) {
      // Null results are skipped. The SXS help file is passed in, as in getPackFileCount, so the
      // number added matches the count given to the Packer.
      Packfile pf=dlg.getUniqueHelpfile(helpfile,i);
      if (pf!=null) {
        p.add(pf);
      }
    }
    try {
      p.execute();
      // Written only after packing succeeds. An exception leaves the global SXO unwritten.
      globalSXO.write();
    } finally {
      tmp_inst.delete();  
    }
  }
  
  /** Sets the help URLs in the local and global SXO and their SXFs
   * according to the contents of the PackDialog dlg.
   */
  private void addHelpfilesToSXO() {
    // Help files must be HelpPackfile instances. helpfile is null when no SXS help file is chosen.
    HelpPackfile helpfile=(HelpPackfile)dlg.getHelpfile();
    this.localSXO.setHelpURL(HelpPackfile.getHelpURL(helpfile,false));
    this.globalSXO.setHelpURL(HelpPackfile.getHelpURL(helpfile,true));
    
    ParserSXF localInterface=this.localSXO.firstSXF();
    ParserSXF globalInterface=this.globalSXO.firstSXF();
    // The local and global SXF lists are walked in step, and SXF number cnt takes help file slot
    // cnt. The global SXO must have at least as many SXFs as the local one.
    int cnt=0;
    while (localInterface!=null) {
      HelpPackfile pf=(HelpPackfile)dlg.getHelpfile(cnt);
      localInterface.setHelpURL(HelpPackfile.getHelpURL(pf,false));
      globalInterface.setHelpURL(HelpPackfile.getHelpURL(pf,true));
      localInterface=localInterface.getNext();
      globalInterface=globalInterface.getNext();
      cnt++;
    }
    
  }

  /** writes the local SXO to a temporary file and 
   * adds that file to the packer. 
   * @return the TempFile that contains the temporary file name 
   * so that the file can be deleted when no longer needed (after
   * the pakager's execute() call).
   */
  private TempFile addInstfile(Packer p) throws java.io.IOException {
    Packfile orig=dlg.getInstfile();
    TempFile tmp_xml=TempFile.createTempFile("sxjw",".xml");
    localSXO.write(tmp_xml.getFile());
    // Packed under the original instance file's name, so the archive holds the rewritten SXO under
    // the expected name.
    p.add(tmp_xml.getAbsolutePath(),orig.getFile().getName());
    
    return tmp_xml;
  }
  
  private TempFile createTempDir(String suffix) throws java.io.IOException {
    TempFile tmp_dir=TempFile.createTempFile(suffix,"");
    tmp_dir.delete();
    if (tmp_dir.mkdirs())
      return tmp_dir;
    else
      throw new IOException("Cannot create dir "+tmp_dir.getAbsolutePath());
  }
}
