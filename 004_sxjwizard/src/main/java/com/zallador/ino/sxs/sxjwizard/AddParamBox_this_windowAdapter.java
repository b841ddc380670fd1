/*
 * Forwards the window-closing event to AddParamBox.this_windowClosing, which disposes the dialog
 * without setting its result.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AddParamBox_this_windowAdapter extends WindowAdapter
{
    AddParamBox adaptee;
    AddParamBox_this_windowAdapter(AddParamBox adaptee)
    {
        this.adaptee = adaptee;
    }

    public void windowClosing(WindowEvent e)
    {
        adaptee.this_windowClosing(e);
    }
}
