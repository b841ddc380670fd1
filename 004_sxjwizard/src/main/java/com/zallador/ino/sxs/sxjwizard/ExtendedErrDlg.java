/*
 * Error message box offering an OK button and a stack-backtrace button; getBoolResult tells the
 * caller whether the backtrace button was chosen.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Frame;

public class ExtendedErrDlg extends MessageBox {
   private static final String ok = "OK";
   private static final String backtrace = "Stack Backtrace...";
   public ExtendedErrDlg() { this(""); }
   /**
    * Defaults to no parent frame and the application title.
    */
   public ExtendedErrDlg(String text) { this(null, text, AppMain.TITLE); }
   public ExtendedErrDlg(Frame frame, String text, String title) {
      super(frame, text, title, 0);
      String[] buttons = new String[2];
      buttons[0] = ok;
      buttons[1] = backtrace;
      super.setButtons(buttons);
   }
   public ExtendedErrDlg(Frame frame, String title) { this(frame, "", title); }
   public ExtendedErrDlg(Frame frame) {this(frame, "");}
   public boolean getBoolResult() {
      // Compares by reference against the same constant string that was passed to setButtons.
      return super.getResult() == backtrace;
   }
}
