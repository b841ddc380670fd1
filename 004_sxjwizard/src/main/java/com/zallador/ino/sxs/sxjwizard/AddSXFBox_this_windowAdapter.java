/*
 * Window listener that passes only the window-closing event on to its AddSXFBox's
 * this_windowClosing method.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AddSXFBox_this_windowAdapter extends WindowAdapter {
  AddSXFBox adaptee;

  AddSXFBox_this_windowAdapter(AddSXFBox adaptee) {
    this.adaptee = adaptee;
  }
  public void windowClosing(WindowEvent e) {
    adaptee.this_windowClosing(e);
  }
}
