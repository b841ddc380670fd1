/*
 * Implements the first wizard step: a logo on the left and, on the right, a welcome text above
 * label and field pairs for name, description and author. The constructor builds the layout in
 * jbInit, then sxInit replaces the '#...#' placeholder texts with localized messages, then
 * updateData(false) fills the fields from the application dictionary. updateData(true) writes the
 * three fields back. Typing a name may propose a description, and it asks the parent dialog to
 * re-evaluate Finish using the parent's package, class and destination path.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class Step1Panel extends StepPanel {
  
  /**
   * Maximum length accepted by the name field, derived from SXO.maxNamelength(); for example, a
   * maximum of 32 would give 32 - 1 - 10 = 21 characters.
   */
  static private final int nameLimit = SXO.maxNamelength()-1-10; 
  
  GridLayout gridLayout1 = new GridLayout();
  JPanel logoPanel = new JPanel();
  JPanel inputPanel = new JPanel();
  /**
   * getResource resolves "logo.gif" relative to this class's package on the classpath.
   */
  ImageIcon jLogo = new ImageIcon(this.getClass().getResource("logo.gif"));
  JLabel lblLogo = new JLabel(jLogo);
  GridLayout gridLayout2 = new GridLayout();
  JTextPane lblWelcome = new JTextPane();
  JPanel namePanel = new JPanel();
  JPanel descriptionPanel = new JPanel();
  JPanel authorPanel = new JPanel();
  GridLayout gridLayout4 = new GridLayout();
  JLabel lblName = new JLabel();
  WizTextField inpName = new WizTextField();
  GridLayout gridLayout3 = new GridLayout();
  GridLayout gridLayout5 = new GridLayout();
  JLabel lblDescription = new JLabel();
  ChTextField inpDescription = new ChTextField();
  JLabel lblAuthor = new JLabel();
  JTextField inpAuthor  = new WizTextField();


  /**
   * Owning dialog; it supplies the application object and the package, class and path values used
   * to decide whether Finish is enabled.
   */
  NewSXSDialog parent;

  public Step1Panel(NewSXSDialog parent) {
    this.parent = parent;
    // The panel starts hidden; the dialog decides when this step is shown.
    this.setVisible(false);
    try {
      jbInit();
      sxInit();
      // Transfer the 'dictionary' data into the dialog controls
      updateData(false);   
    }
    catch(SXException e){

    }
  }
  
  /**Component initialization*/
  private void jbInit() {
    this.setLayout(gridLayout1);
    // GridLayout's default of one row takes precedence, so the column count follows the components
    // added, here the logo panel and the input panel.
    gridLayout1.setColumns(2);
    this.add(logoPanel, null);
    this.add(inputPanel, null);
    logoPanel.add(lblLogo, null);
    inputPanel.setAlignmentX((float) 3.0);
    inputPanel.setAlignmentY((float) 1.0);
    inputPanel.setLayout(gridLayout2);
    inputPanel.add(lblWelcome, null);
    inputPanel.add(namePanel, null);
    inputPanel.add(descriptionPanel, null);
  inputPanel.add(authorPanel, null);
    lblLogo.setText("");
    gridLayout2.setColumns(1);
    gridLayout2.setHgap(5);
    // Five rows hold four children, so the bottom fifth of the column stays empty.
    gridLayout2.setRows(5);
    gridLayout2.setVgap(10);
    lblWelcome.setBackground(Color.lightGray);
    lblWelcome.setBorder(BorderFactory.createLoweredBevelBorder());
    lblWelcome.setText("#WELCOME#");
    lblWelcome.setEditable(false);
    namePanel.setLayout(gridLayout4);
    namePanel.add(lblName, null);
    namePanel.add(inpName, null);
    descriptionPanel.setLayout(gridLayout3);
    authorPanel.setLayout(gridLayout5);
    descriptionPanel.add(lblDescription, null);
    descriptionPanel.add(inpDescription, null);
    authorPanel.add(lblAuthor, null);
    authorPanel.add(inpAuthor, null);
    gridLayout4.setColumns(1);
    gridLayout4.setRows(2);
    lblName.setNextFocusableComponent(inpName);
    lblName.setText("#name#");
    gridLayout3.setColumns(1);
    gridLayout3.setHgap(10);
    gridLayout3.setRows(2);
    gridLayout5.setRows(2);
    lblDescription.setNextFocusableComponent(inpDescription);
    lblDescription.setText("#description:#");
    lblAuthor.setNextFocusableComponent(inpAuthor);
    lblAuthor.setText("#Author:#");
    
    // Enforces the length computed in nameLimit on the name field.
    inpName.setTextLimit(nameLimit);
    
    inpName.addTextChangeListener(new TextChangeListener() {
      public void textChanged(String data) {
        inpNameChanged(data);
      }
    });
  }
  
  private void sxInit() {
    // Runs after jbInit so the localized texts overwrite the placeholders set there.
    MessageString str = new MessageString(MessageString.IDS_ST1_WELCOME);
    lblWelcome.setText(str.toString()); 
    lblWelcome.setFont(new Font("Dialog", Font.PLAIN, 12)); 
  
    // The array entries are applied by position: 0 to the name label, 1 to description, 2 to
    // author.
    MessageStringArray arr = new MessageStringArray(MessageStringArray.IDS_LBLS_STEP1); 

    arr.getAt(0).toLabel(lblName);
    arr.getAt(1).toLabel(lblDescription);
    arr.getAt(2).toLabel(lblAuthor);
  }

  /**Transfer the 'dictionary' data to the dialog.
      or (if save is true) from the dialog to the 'dictionary'.
      Throw an appropriate Exception if data is in an invalid format 
  */
  public void updateData(boolean save) throws SXException {
    // This assignment compiles only because AppMain, which getApp returns, is assignable to
    // WizardApp.
    WizardApp      app  = this.getApp(); 
    if (save) {
      String aDesc   = inpDescription.getText();
      String aAuthor = inpAuthor.getText();
      // Both checks run before any dictSetAt, so if either throws, the method exits and none of
      // the three entries is written.
      SXO.xmlTextCheck( aDesc );
      SXO.xmlTextCheck( aAuthor );
      app.dictSetAt("sxsname",     inpName.getText());
      app.dictSetAt("description", aDesc);
      app.dictSetAt("author",      aAuthor);
    }
    else {
      inpName.setText(        app.dictGetAt("sxsname"));
      inpDescription.setText(  app.dictGetAt("description"));
      inpAuthor.setText(      app.dictGetAt("author"));
    }
  }
  
  
  /**
   * Proposes a description from the trimmed name only while the user has not edited the
   * description; for example, "  Foo " becomes "Foo" inside the IDS_INP_DESC message, and a blank
   * name leaves the field untouched.
   */
  void changeDescription(String newName) {
    String name = newName.trim();
    if (name.length() > 0  &&  !inpDescription.hasChanged()) {
      MessageString str = new MessageString(MessageString.IDS_INP_DESC, name);
      inpDescription.setText(str.toString());
    } 
  }  
  
  /**
   * Called for every name change: first the description proposal, then the Finish re-evaluation.
   */
  public void inpNameChanged(String newName) {
    changeDescription(newName);
    enableFinish_nameGiven(newName);
  }
  
  public AppMain getApp() { return parent.getApp(); }
  
  // Tell parent to enable or disable
  private void enableFinish_nameGiven(String description) {
    // Passes the current name together with the parent's own package, class and destination path,
    // so the parent can judge all four at once.
    parent.enableFinish(description,
                        parent.getPackage(),
                        parent.getClassname(), parent.getDestPath());
  }
  
  /**
   * Returns the raw field text, untrimmed.
   */
  public String getSXSName() {
    return inpName.getText();
  }
  
  void onHelp() {
    HelpBrowser.show( this.getApp(), this );
  }
}
