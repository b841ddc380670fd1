/*
 * Abstract confirmation dialog: a fixed-size, non-resizable window with a scrolling text pane in
 * the centre and the inherited OK and Cancel buttons below it. Subclasses implement setText, and
 * callers read isOK after the dialog is gone to learn whether OK was pressed.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class ConfirmDlg extends WizDialog {
   BorderLayout borderLayout1 = new BorderLayout();
   JPanel buttonPanel = new JPanel();
   JPanel displayPanel = new JPanel();
   TextScrollPane displayPane = new TextScrollPane();
   GridLayout gridLayout1 = new GridLayout();
   /**
    * Stays false unless btnOk_actionPerformed runs, so Cancel or any other way of closing reports
    * the action as not confirmed.
    */
   boolean result = false;

   public ConfirmDlg(JFrame frame) {
      this(frame, "");
   }

   public ConfirmDlg(JFrame frame, String title) {
      super(frame, title, true);
      try {
         jbInit();
         displayPane.setBackground(Color.lightGray);
         this.setSize(400,500);
         this.setLocation(200,100);
      }
      catch(Exception e) {
         // A failure during setup is reported against this dialog, and the object is still
         // constructed.
         SXException.reportError(this, e);
      }
   }
   private void jbInit() throws Exception {
      this.getContentPane().setLayout(borderLayout1);
      // Keyboard focus moves back and forth between OK and Cancel.
      btnOk.setNextFocusableComponent(btnCancel);
      btnCancel.setNextFocusableComponent(btnOk);
      displayPane.setBackground(Color.lightGray);
      displayPane.setBorder(BorderFactory.createLoweredBevelBorder());
      displayPanel.setLayout(gridLayout1);
      this.setResizable(false);
      this.getContentPane().add(displayPanel, BorderLayout.CENTER);
      displayPanel.add(displayPane, null);
      this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
      buttonPanel.add(btnOk, null);
      buttonPanel.add(btnCancel, null);
   }

   void btnCancel_actionPerformed(ActionEvent e) {
      this.dispose();
   }
   void btnOk_actionPerformed(ActionEvent e) {
      result = true;
      this.dispose();
   }
   public boolean isOK() { return result;}
   public JButton getOkBtn() { return btnOk; }
   public JButton getCancelBtn() { return btnCancel; }
   abstract void setText();
}
