package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Base for wizard steps: remembers which control gets focus when the step is entered.
 */
public abstract class StepPanel extends JPanel {
  private Component defaultFocus = null;
  
  /**set the control that shall get the default focus when we enter 
     the step for the first time (or -after setDefaultFocusControl()- 
     re-enter)
  */
  public void setDefaultFocusControl(Component defaultFocus) {
    this.defaultFocus = defaultFocus;
  }
  
  /**
  * set focus to the default focus conrol - if available
  */
  public void setDefaultFocus() {
    // Does nothing until setDefaultFocusControl has been given a component.
    if (defaultFocus != null) defaultFocus.requestFocus();
  }

  /**Transfer the 'dictionary' data to the dialog.
      or (if save is true) from the dialog to the 'dictionary'.
      Throw an appropriate Exception if data is in an invalid format 
  */
  public void updateData(boolean save) throws SXException {}

  /**
   * Package-private, so concrete steps must live in this package.
   */
  abstract void onHelp();
  
  
}
