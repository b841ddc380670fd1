/*
 * Forwards both windowClosing and windowClosed to the main frame, where each ends in onClose,
 * which decides whether the application exits.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainFrameWindowListener extends WindowAdapter {
  private final MainFrame me;
  MainFrameWindowListener(MainFrame frame) { me = frame; }
  public void windowClosed(WindowEvent e) { me.this_windowClosed(e); }
  public void windowClosing(WindowEvent e) { me.this_windowClosing(e); }
}
