/*
 * Starts the wizard: it shows a startup screen, switches Swing to the system look and feel, then
 * builds the AppMain and its MainFrame and displays the frame. An optional first argument names a
 * project that is handed to the frame.
 */
package com.zallador.ino.sxs.sxjwizard;

import javax.swing.UIManager;

public class Sxjwizard {
  public static final String LIB_SDK  = "sxsdk";
  public static final String LIB_PACK = "sxpack";

  /**
   * Stays false, so the frame is validated at its preset size instead of packed.
   */
  boolean packFrame = false;

  static StartupScreen startup;
  String project = "";
  String opt = ""; 
  
  //Construct the application
  public Sxjwizard() {
    this("");
  }
  
  public Sxjwizard(String project) {
    this.project = project;
    Tracer.check();

    AppMain app = new AppMain();

    MainFrame frame = new MainFrame(app);
    // Receives "" when the wizard is started without a project argument.
    app.setMainFrame(frame,this.project);
    //Validate frames that have preset sizes
    //Pack frames that have useful preferred size info, e.g. from their layout
    if (packFrame) { frame.pack(); }
    else           { frame.validate(); }
    frame.display();
  }
  
  //Main method
  public static void main(String[] args) {
    try {
      startup = new MainStartupScreen();
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch(Exception e) {
      SXException.reportError(e);
    }
    
    try {
      // With two or more arguments no case matches and no window is created.
      switch (args.length) {
        case 0: new Sxjwizard();
                break;
        case 1: new Sxjwizard(args[0]);
                break;
      }
    }
    catch (Throwable t) {
      SXException.reportError(t);
    }
  }
}
