package com.zallador.ino.sxs.sxjwizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class Step2Panel extends StepPanel {
  GridLayout gridLayout1 = new GridLayout();
  JPanel logoPanel = new JPanel();
  JPanel inputPanel = new JPanel();
  ImageIcon jLogo = new ImageIcon(this.getClass().getResource("logo.gif"));
  JLabel lblLogo = new JLabel(jLogo);
  GridLayout inpPanelLayout = new GridLayout();
  JTextPane lblWelcome = new JTextPane();
  JPanel packagePanel = new JPanel();
  JPanel className = new JPanel();
  JPanel pathPanel = new JPanel();
  JLabel lblPackage = new JLabel();
  WizTextField inpPackage = new WizTextField();
  GridLayout gridLayout5 = new GridLayout();
  JLabel lblClass = new JLabel();
  WizTextField inpClass = new WizTextField();
  GridLayout gridLayout4 = new GridLayout();
  JLabel lblPath = new JLabel();
  WizTextField inpPathField = new WizTextField();
  JButton btnBrowse = new JButton();
  GridLayout gridLayout3 = new GridLayout();
  JPanel browsePanel = new JPanel();
  /**
   * Last destination path, set either by a Browse selection or when updateData(true) saves.
   */
  String inpPath; // remember the previous selected one!
  NewSXSDialog parent;
  JCheckBox boxJavadoc = new JCheckBox();
  JPanel javadocPanel = new JPanel();

  public Step2Panel(NewSXSDialog parent) {
    this.parent = parent;
    this.setVisible(false);
    jbInit();
    sxInit();
    // Transfer the 'dictionary' data into the dialog controls
    updateData(false);
  }
  
  /**Component initialization*/
  private void jbInit() { 
    this.setLayout(gridLayout1);
    gridLayout1.setColumns(2);
    gridLayout4.setColumns(1);
    gridLayout4.setRows(2);
    gridLayout5.setColumns(1);
    lblPath.setNextFocusableComponent(inpPathField);
    lblPath.setText("#Directory#");
    // Closes the focus cycle package, class, path, Browse and back to package.
    btnBrowse.setNextFocusableComponent(inpPackage);
    btnBrowse.setText("#Browse#");
    btnBrowse.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        btnBrowse_actionPerformed(e);
      }
    });
    gridLayout3.setColumns(1);
    gridLayout3.setRows(2);
    inpPackage.setNextFocusableComponent(inpClass);
    inpClass.setNextFocusableComponent(inpPathField);
    inpPathField.setNextFocusableComponent(btnBrowse);
    // Leaving the path field runs doubleCheck on its current text; the boolean result is not used
    // here.
    inpPathField.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        inpPathField_focusLost(e);
      }
    });
    boxJavadoc.setText("#JAVADOC#");
    boxJavadoc.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        boxJavadoc_actionPerformed(e);
      }
    });
    this.add(logoPanel, null);
    this.add(inputPanel, null);
    logoPanel.add(lblLogo, null);
    inputPanel.setAlignmentX((float) 3.0);
    inputPanel.setAlignmentY((float) 1.0);
    inputPanel.setLayout(inpPanelLayout);
    inputPanel.add(lblWelcome, null);
    // The checkbox panel is filled here but added to inputPanel last, so it occupies the sixth row
    // after the Browse row.
    javadocPanel.add(boxJavadoc, null);
    inputPanel.add(packagePanel, null);
  packagePanel.add(lblPackage, null);
  packagePanel.add(inpPackage, null);
  inputPanel.add(className, null);
  className.add(lblClass, null);
  className.add(inpClass, null);
    inputPanel.add(pathPanel, null);
    inputPanel.add(browsePanel, null);
  browsePanel.add(btnBrowse, null);
    pathPanel.add(lblPath, null);
    pathPanel.add(inpPathField, null);
    lblLogo.setText("");
    inpPanelLayout.setColumns(1);
    inpPanelLayout.setHgap(5);
    // Six rows match the six children: welcome, package, class, path, browse and Javadoc.
    inpPanelLayout.setRows(6);
    inpPanelLayout.setVgap(10);
    lblWelcome.setBackground(Color.lightGray);
    lblWelcome.setBorder(null);
    lblWelcome.setText("#WELCOME#");
    lblWelcome.setEditable(false);
    packagePanel.setLayout(gridLayout4);
    className.setLayout(gridLayout3);
    pathPanel.setLayout(gridLayout5);
    lblPackage.setNextFocusableComponent(inpPackage);
    lblPackage.setText("#Package#");
    gridLayout5.setRows(2);
    lblClass.setNextFocusableComponent(inpClass);
    lblClass.setText("#Class#");
    inputPanel.add(javadocPanel, null);
    
    // Each field has its own listener, so the parent learns which of the three values changed.
    inpPackage.addTextChangeListener(new TextChangeListener() {
      public void textChanged(String data) {
        inpPackage_textChanged(data);
      }
    });
    
    inpClass.addTextChangeListener(new TextChangeListener() {
      public void textChanged(String data) {
        inpClass_textChanged(data);
      }
    });
    
    inpPathField.addTextChangeListener(new TextChangeListener() {
      public void textChanged(String data) {
        inpPathField_textChanged(data);
      }
    });
  }
  
  private void sxInit() {
    MessageString str = new MessageString(MessageString.IDS_ST2_WELCOME);
    lblWelcome.setText(str.toString()); 
    lblWelcome.setEditable(false);
    lblWelcome.setFont(new Font("Dialog", Font.PLAIN, 12));  
  
    MessageStringArray arr = new MessageStringArray(MessageStringArray.IDS_LBLS_STEP2); 

    arr.getAt(0).toLabel(lblPackage);
    arr.getAt(1).toLabel(lblClass);
    arr.getAt(2).toLabel(lblPath);
    arr.getAt(3).toButton(btnBrowse);
    arr.getAt(4).toButton(boxJavadoc);
    // Starts the checkbox from the parent's stored option, so re-entering the step shows the
    // earlier choice.
    boxJavadoc.setSelected(parent.getJavadocOption());
  }
  
  public void updateData(boolean save) {
    WizardApp app = this.getApp();
    if (save) {
      String classname = getClassname();
      // Only a truly empty class field falls back to the step-one name; a field holding only
      // spaces is kept as typed.
      if(classname.length()==0) { classname = app.dictGetAt("sxsname"); }
      app.dictSetAt("class",     classname);
      inpPath = getDestPath();
      app.dictSetAt("DestPath",  inpPath);
      // ClassFile is derived from the possibly defaulted class, e.g. "Foo" gives "Foo.java".
      app.dictSetAt("ClassFile", classname + ".java");
      // getPackage already turned '/' into '.', so JavaPackage is stored in dotted form.
      String packageName = getPackage();
      app.dictSetAt( "JavaPackage", packageName );
      String fullclass;
      // Example: package "com/acme" and class "Foo" give "com.acme/Foo", which the replace below
      // turns into "com/acme/Foo"; an empty package gives just "Foo".
      if ( packageName.length() == 0 ) fullclass = classname;
      else fullclass = packageName + '/' + classname;
      app.dictSetAt("fullclass", fullclass.replace( '.', '/' ));
    }
    else {
      // Path and package are always reloaded from the dictionary on entry.
      inpPathField.setText( app.dictGetAt("DestPath"));
      // The class is prefilled only when empty, so a class name typed earlier survives re-entering
      // the step.
      if (inpClass.getText().length() == 0) { 
        inpClass.setText( app.dictGetAt("sxsname" ));
      }
      inpPackage.setText( app.dictGetAt( "JavaPackage" ));
    }
  }
  
  void btnBrowse_actionPerformed(ActionEvent e) {
    try {
      // The chooser opens at the directory currently typed in the path field.
      JFileChooser fd = new JFileChooser(inpPathField.getText());
      fd.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      MessageString tx1 = new MessageString(MessageString.IDS_TIT_FILESELECT);
      fd.setDialogTitle(tx1.toString());
      MessageString tx2 = new MessageString(MessageString.IDS_BTN_SELECT);
      fd.setApproveButtonText(tx2.toString());
      if ( fd.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
        // getCanonicalPath resolves "." and ".." segments and may throw the IOException reported
        // below.
        inpPath = fd.getSelectedFile().getCanonicalPath();
        // The field changes only when doubleCheck accepts the path, but inpPath keeps the chosen
        // value either way.
        if (doubleCheck(inpPath)) inpPathField.setText(inpPath);
      }
    }
    catch (IOException ex) {
      SXException.reportError( ex );
    }
  }

  public AppMain getApp() { return parent.getApp(); }
  
  // Here we return the Name of the class as it is put into the class file
  // only!
  public String getClassname() {
    // Returns the raw text; the fallback to "sxsname" is applied only in updateData.
    return inpClass.getText();
  }
  
  public String getDestPath() {
    return inpPathField.getText();
  }

  public String getPackage() {
    // Accepts either separator, e.g. "com/acme" is returned as "com.acme".
    return inpPackage.getText().replace('/', '.');
  }

  void inpPackage_textChanged(String text) {
    enableFinish_pkgGiven(text);
  }
  
  void inpClass_textChanged(String text) {
    enableFinish_classGiven(text);
  }
  
  void inpPathField_textChanged(String text) {
    enableFinish_pathGiven(text);
  }
  
  private void enableFinish_pkgGiven(String packageName) {
    parent.enableFinish_pkgGiven(packageName);
  }
  
  private void enableFinish_classGiven(String className) {
    parent.enableFinish_classGiven(className);
  }
  
  private void enableFinish_pathGiven(String path) {
    parent.enableFinish_pathGiven(path);
  }
    
  void inpPathField_focusLost(FocusEvent e) {
    doubleCheck();
  }
  
  boolean doubleCheck() {
    return doubleCheck(inpPathField.getText());
  }
  
  boolean doubleCheck(String text) {
    return true;
  }
  

  void onHelp() {
    HelpBrowser.show( this.getApp(), this );
  }
  
  void boxJavadoc_actionPerformed(ActionEvent e) {
    // Written on every click rather than in updateData, so the option changes even if the step is
    // never saved.
    parent.setJavadocOption(boxJavadoc.isSelected());
  }
  
  
}
