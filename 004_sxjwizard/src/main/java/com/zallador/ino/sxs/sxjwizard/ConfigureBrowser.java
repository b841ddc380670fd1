/*
 * Modal dialog that lets the user choose the help browser and edit the settings of an external
 * browser. A radio click writes the choice straight into HelpBrowser through setBrowserType(int),
 * which then re-reads it to redraw the buttons, so HelpBrowser's current type is the only
 * selection state. The nested ExternPanel fills its text fields from ExternalHelpBrowser's
 * installed configuration. On OK the dialog validates, stores the browser type, then builds a
 * BrowserConfiguration from the fields and writes it when it differs from the installed one or
 * after Reset. BrowserFileChooser and its filter help fill the executable field.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

public class ConfigureBrowser extends JDialog {
   JPanel panelMain = new JPanel();
   JRadioButton btnIE = new JRadioButton();
   /**
    * Built as a field initializer, so it exists before the constructor body calls jbInit and
    * setBrowserType. It receives this dialog only to route its own radio button back to
    * btnExternal_actionPerformed.
    */
   ExternPanel panelExtern = new ExternPanel(this);
   Border border1;
   GridBagLayout mainLayout = new GridBagLayout();
   JPanel okPanel = new JPanel();
   JButton btnCancel = new JButton();
   JButton btnOK = new JButton();
   JRadioButton btnBuiltin = new JRadioButton();
   JButton btnHelp = new JButton();
   /**
    * Owning frame. It stays null when the no-argument constructor is used, and getApp reads it.
    */
   MainFrame parent=null;

   public ConfigureBrowser(MainFrame xparent) {
      super(xparent, "Configure Help Browser", true);
      parent = xparent;
      try {
         // Order matters: jbInit builds and lays out the components, setBrowserType then marks the
         // one matching HelpBrowser's current type, pack sizes the dialog from that layout, and
         // centerFrame needs the packed size. An exception here is only printed, and the dialog is
         // still constructed.
         jbInit();
         setBrowserType();
         pack();
         centerFrame();
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }
   public ConfigureBrowser() {
      this((MainFrame)null);
   }

   void jbInit() throws Exception {
      border1 = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.black,2),BorderFactory.createEmptyBorder(1,0,1,0));
      panelMain.setLayout(mainLayout);
      btnIE.setSelected(true);
      btnIE.setText("Internet Explorer");
      btnIE.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnIE_actionPerformed(e);
         }
      });
      btnBuiltin.setText("Built-in Browser");
      btnBuiltin.setVisible(false);
      btnBuiltin.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnBuiltin_actionPerformed(e);
         }
      });

      btnCancel.setText("Cancel");
      btnCancel.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnCancel_actionPerformed(e);
         }
      });
      btnOK.setText("OK");
      btnOK.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnOK_actionPerformed(e);
         }
      });
      btnHelp.setText("Help");
      btnHelp.setVisible(false);
      btnHelp.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            btnHelp_actionPerformed(e);
         }
      });
      this.getContentPane().add(panelMain);
      // The Internet Explorer button is placed in row 0 only when Sxsdk.getTarget() returns 0.
      // Otherwise it is created and wired but never added, and the grid starts with the external
      // panel in row 1.
      if (Sxsdk.getTarget()==0) {
         panelMain.add(btnIE, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 5, 0), 0, 0));
      }
      // The external panel is the only cell with weights 1.0 and BOTH fill, so it takes any extra
      // space when the dialog grows.
      panelMain.add(panelExtern, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
      panelMain.add(btnBuiltin, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 5, 0), 0, 0));
      panelMain.add(okPanel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      okPanel.add(btnOK, null);
      okPanel.add(btnCancel, null);
      okPanel.add(btnHelp, null);
      // Adds ExternPanel's components to its grid; its constructor only created and configured
      // them.
      panelExtern.initLayout();
   }

   /**
    * Writes the chosen type into HelpBrowser at once, before OK is pressed, and then redraws the
    * buttons from it, so only the clicked option stays selected.
    */
   private void setBrowserType(int type) {
      HelpBrowser.setBrowserType(type);
      setBrowserType();
   }
   /**
    * The radio buttons share no ButtonGroup; exclusivity comes from clearing all three first and
    * then selecting the one that matches HelpBrowser.getBrowserType(). A type outside the three
    * cases leaves everything cleared, and the external fields stay disabled because
    * setSelection(false) disables them too.
    */
   private void setBrowserType() {
      btnIE.setSelected(false);
      btnBuiltin.setSelected(false);
      panelExtern.setSelection(false);
      switch(HelpBrowser.getBrowserType()) {
      case BrowserType.BRW_IE:   // Internet Explorer
         btnIE.setSelected(true);
         break;
      case BrowserType.BRW_BUILTIN:   // built-in browser
         btnBuiltin.setSelected(true);
         break;
      case BrowserType.BRW_EXTERN:   // external browser
         panelExtern.setSelection(true);
         break;
      }
   }
   /**
    * Centres the dialog on the screen. Example: a 1280x1024 screen and a 400x300 dialog give
    * location (440, 362). A dimension larger than the screen is clamped first, so the dialog lands
    * at 0 on that axis rather than at a negative coordinate. Only the size used for the
    * calculation is clamped; setSize is never called.
    */
   private void centerFrame() {
      validate();
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      Dimension size = getSize();
      if (size.height > screenSize.height) {
         size.height = screenSize.height;
      }
      if (size.width > screenSize.width) {
         size.width = screenSize.width;
      }
      this.setLocation((screenSize.width - size.width) / 2, (screenSize.height - size.height) / 2);
   }

   final void btnExternal_actionPerformed(ActionEvent e) {
      setBrowserType(BrowserType.BRW_EXTERN);
   }
   void btnIE_actionPerformed(ActionEvent e) {
      setBrowserType(BrowserType.BRW_IE);
   }
   void btnBuiltin_actionPerformed(ActionEvent e) {
      setBrowserType(BrowserType.BRW_BUILTIN);
   }
   /**
    * OK closes the dialog only when storeSelection finishes. An SXException is reported against
    * this dialog and an IOException through the static reporter, and in both cases the dialog
    * stays open so the user can correct the input.
    */
   void btnOK_actionPerformed(ActionEvent e) {
      try {
         storeSelection();
         this.dispose();
      }
      catch(SXException exc) {
         exc.reportError(this);
      }
      catch(IOException exc) {
         SXException.reportError(exc);
      }
   }
   /**
    * The check runs first, so a missing external executable stops the save before anything is
    * stored. The browser type is stored before the external configuration, so if the second step
    * throws, the type is already saved.
    */
   private void storeSelection() throws SXException, IOException {
      consistencyCheck();
      HelpBrowser.storeBrowserType();
      panelExtern.storeSelection();
   }
   private void btnCancel_actionPerformed(ActionEvent e) {
      ExternalHelpBrowser.reset();
      this.dispose();
   }
   private void consistencyCheck() throws SXJError {
      if (HelpBrowser.getBrowserType() != BrowserType.BRW_EXTERN) return;   // only the external browser needs checking
      panelExtern.consistencyCheck();
   }
   /**
    * Panel for the external browser's executable, startup, show-URL and close commands, plus the
    * remote-control flag. Its constructor creates the components and fills them from the installed
    * configuration. The owning dialog must call initLayout to add them to the grid and
    * setSelection to enable or disable them.
    */
   static class ExternPanel extends JPanel {
      TitledBorder borderExternal;
      JRadioButton btnExternal;
      GridBagLayout externLayout;
      JLabel lblExe;
      WizTextField inpExe;
      JButton btnBrowse;
      JLabel lblStartup;
      WizTextField inpStartup;
      JLabel lbShowURL;
      WizTextField inpShowURL;
      JLabel lblClose;
      WizTextField inpClose;
      JButton btnReset;
      JCheckBox btnRemote;
      /** Set by Reset, whose defaults OK must store although the installed config holds them already. */
      boolean reset;
      /**
       * Owning dialog, used only to forward clicks on btnExternal.
       */
      final ConfigureBrowser owner;
      public ExternPanel(ConfigureBrowser dlg) {
         owner = dlg;
         btnExternal = new JRadioButton();
         externLayout = new GridBagLayout();
         lblExe = new JLabel();
         inpExe = new WizTextField();
         btnBrowse = new JButton();
         lblStartup = new JLabel();
         inpStartup = new WizTextField();
         lbShowURL = new JLabel();
         inpShowURL = new WizTextField();
         lblClose = new JLabel();
         inpClose = new WizTextField();
         btnReset = new JButton("Reset");
         btnRemote = new JCheckBox("Remote Control of Browser");
         jbInit();
         setValues();
      }

      private void jbInit() {
         // Gives the four text fields the same fixed width so their column lines up.
         inpExe.setExactWidth(250);
         inpStartup.setExactWidth(250);
         inpShowURL.setExactWidth(250);
         inpClose.setExactWidth(250);
         borderExternal = new TitledBorder("External Browser:");
         btnExternal.setText("External Browser");
		 btnExternal.setVisible(false);
         btnExternal.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               owner.btnExternal_actionPerformed(e);
            }
         });
         btnBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               btnBrowse_actionPerformed(e);
            }
         });
         btnReset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               btnReset_actionPerformed(e);
            }
         });
         btnRemote.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
               btnRemote_actionPerformed(e);
            }
         });
         setBorder(BorderFactory.createEtchedBorder());
         setLayout(externLayout);
         lblExe.setText("Executable File:");
         btnBrowse.setText("Browse...");
         lblStartup.setText("Startup Command:");
         lbShowURL.setText("Show URL Command:");
         lblClose.setText("Close Command:");
      }
      public void storeSelection() throws SXException, IOException {
         storeSelection(reset);
      }
      /**
       * Builds a configuration from the current field values and the checkbox. It installs that
       * configuration and calls toRegistry when force is set or when BrowserConfiguration.equals
       * finds it differs from the installed one. Because | does not short-circuit, the comparison
       * is evaluated even when force is true.
       */
      public void storeSelection(boolean force) throws SXException, IOException {
         BrowserConfiguration cfg = new BrowserConfiguration(
               btnRemote.isSelected(), inpExe.getText(), inpStartup.getText()
               ,inpShowURL.getText(), inpClose.getText());
         if (force | !cfg.equals(ExternalHelpBrowser.getInstalledConfig())) {
            ExternalHelpBrowser.setInstalledConfig(cfg);
            cfg.toRegistry();
         }
      }
      /**
       * Copies the installed configuration into the fields and the checkbox; setRemoteControl then
       * re-applies the enabled state of the startup and close fields. An IOException is reported,
       * and any fields after the failing call are not filled.
       */
      private void setValues() {
         try {
            BrowserConfiguration installed = ExternalHelpBrowser.getInstalledConfig();
            inpExe.setText(installed.getBrowserPath());
            inpStartup.setText(installed.getStartupCmd());
            inpShowURL.setText(installed.getShowCmd());
            inpClose.setText(installed.getCloseCmd());
            setRemoteControl(installed.isRemoteControl());
         }
         catch(java.io.IOException e) {
             SXException.reportError(e);
         }
      }
      private void setRemoteControl(boolean remote) {
         btnRemote.setSelected(remote);
         enableRemote();
      }
      private void enableRemote() {
         // The startup and close fields are usable only when the remote checkbox is both enabled
         // and checked; a disabled checkbox counts as unchecked even if it is selected. The
         // show-URL field is not touched here, so setSelection alone decides its state.
         boolean isRemote = btnRemote.isEnabled()?btnRemote.isSelected():false;
         lblStartup.setEnabled(isRemote);
         inpStartup.setEnabled(isRemote);
         lblClose.setEnabled(isRemote);
         inpClose.setEnabled(isRemote);
      }
      /**
       * Column 0 holds only the external radio button. The checkbox sits in row 1, and the labels,
       * inputs and the Browse button fill columns 1 to 3 in rows 2 to 5. Reset spans columns 1 and
       * 2 in row 6.
       */
      public void initLayout() {
         this.add(btnExternal, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
         this.add(btnRemote, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
         this.add(lblExe, new GridBagConstraints(1, 2, 1, 1, 0, 0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         this.add(inpExe, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 0), 0, 0));
         this.add(btnBrowse, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0
               ,GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         this.add(lblStartup, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         this.add(inpStartup, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 0), 0, 0));
         this.add(lbShowURL, new GridBagConstraints(1, 4, 1, 1, 0, 0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         this.add(inpShowURL, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 0), 0, 0));
         this.add(lblClose, new GridBagConstraints(1, 5, 1, 1, 0, 0
               ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
         this.add(inpClose, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 5, 0), 0, 0));
         this.add(btnReset, new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0
               ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 5, 0), 0, 0));
      }
      /**
       * Enables or disables every external field together. enableRemote must run last, because the
       * lines above have just set the startup and close fields to the same state as the rest, and
       * enableRemote narrows them back to the remote-control setting.
       */
      public void setSelection(boolean enable) {
         btnExternal.setSelected(enable);
         lblExe.setEnabled(enable);
         inpExe.setEnabled(enable);
         btnBrowse.setEnabled(enable);
         lblStartup.setEnabled(enable);
         inpStartup.setEnabled(enable);
         lbShowURL.setEnabled(enable);
         inpShowURL.setEnabled(enable);
         lblClose.setEnabled(enable);
         inpClose.setEnabled(enable);
         btnReset.setEnabled(enable);
         btnRemote.setEnabled(enable);
         enableRemote();
      }
      final void btnBrowse_actionPerformed(ActionEvent e) {
         browseExecutable();
      }
      /**
       * Restores the defaults on the installed configuration and reloads the fields from it, so
       * the fields now equal the installed configuration. Setting reset makes the next OK write
       * them anyway.
       */
      final void btnReset_actionPerformed(ActionEvent e) {
         ExternalHelpBrowser.getInstalledConfig().setDefaults();
         setValues();
         reset = true;
      }
      /**
       * Toggling remote control changes the flag on the configuration returned by
       * getInstalledConfig right away. It also replaces the show-URL command, whatever the user
       * typed there: the default show command when the box is turned on, the literal "$1" when it
       * is turned off.
       */
      final void btnRemote_actionPerformed(ActionEvent e) {
         BrowserConfiguration cfg = ExternalHelpBrowser.getInstalledConfig();
         boolean remote = btnRemote.isSelected();
         cfg.setRemoteControl(remote);
         if (remote) {
            // set default values for Remote Control
            inpShowURL.setText(BrowserConfiguration.defaultShowCmd);
         }
         else {
            inpShowURL.setText("$1");
         }
         enableRemote();
      }
      /**
       * Opens the chooser preset to the current executable path. On approval the canonical path of
       * the chosen file replaces the field text; cancelling leaves the field unchanged. An
       * IOException from resolving the path is reported.
       */
      private void browseExecutable() {
         try {
            JFileChooser chooser = new BrowserFileChooser(this);
            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
               String path = chooser.getSelectedFile().getCanonicalPath();
               inpExe.setText(path);
            }
         }
         catch (IOException e) {
            SXException.reportError(e);
         }
      }
      /**
       * Throws SXJError carrying the typed path when nothing exists at that path, which blocks OK
       * while the external browser type is selected.
       */
      private void consistencyCheck() throws SXJError {
         String browserPath = inpExe.getText();
         File exeFile = new File(browserPath);
         if (!exeFile.exists())  throw new SXJError(SXJError.IDERR_FILE_OPEN_ERROR, browserPath);
      }
      //
      // ============ BrowserFileChooser ===================
      //
      private static class BrowserFileChooser extends JFileChooser {
         private final ExternPanel externPanel;
         public BrowserFileChooser(ExternPanel external) {
            externPanel = external;
            setDialogTitle("Select Executable File for Help Browser");
            setApproveButtonText("Select");
            setApproveButtonMnemonic('S');
            // Preselects whatever is in the executable field, so the chooser opens at the current
            // browser's location.
            setSelectedFile(new File(externPanel.inpExe.getText()));
            setFileSelectionMode(JFileChooser.FILES_ONLY);
            // On Windows the accept-all filter is removed and the exe filter becomes the only
            // choice, so only directories and files ending in .exe are listed.
            if (Sxsdk.isOSWindows()) {
               removeChoosableFileFilter(getAcceptAllFileFilter());
               setFileFilter(new ExeFileFilter(this));
            }
         }
         /**
          * Perform a consistency check and if it succeeds execute the super method otherwise
          * display an error message and cancel the operation.
          */
         @Override
         public void approveSelection() {
            // Only an existing file reaches super.approveSelection and closes the chooser. A null
            // selection returns silently, and a nonexistent name shows an error instead; in both
            // cases the user stays in the chooser.
            File file = getSelectedFile();
            if (file==null) return;
            if (file.exists()) {
               super.approveSelection();
               return;
            }
            try {
               SXJError e = new SXJError(SXJError.IDERR_FILE_OPEN_ERROR, file.getCanonicalPath());
               e.reportError(this);
            }
            catch(IOException e) {
               SXException.reportError(this, e);
            }
         }
         private static class ExeFileFilter extends FileFilter {
            private final BrowserFileChooser chooser;
            private ExeFileFilter(BrowserFileChooser chooser) {
               this.chooser = chooser;
            }
            @Override
            public boolean accept(File file) {
               // Directories pass so the user can navigate into them. A name with no dot at all is
               // rejected.
               if (file.isDirectory()) return true;
               String name = file.getName();
               // The extension starts after the last dot and is matched case-insensitively.
               // "App.Exe" and "my.app.exe" pass.
               int pos = name.lastIndexOf('.');
               if (pos<0) return false;
               return name.substring(pos+1).toUpperCase().equals("EXE");
            }
            /**
             * Text shown in the chooser's file-type list.
             */
            public String getDescription() {
               return "Executable Files (*.exe)";
            }
         }
      }
   }
   //
   // -- end of ExternPanel ------------------------------------------
   //
   AppMain getApp() {
      // Delegates to the owning frame; the help button uses it to reach the application.
      return parent.getApp();
   }
   void btnHelp_actionPerformed(ActionEvent e) {
      // Shows help in the built-in browser only for this call: setBrowserType returns the previous
      // type, which is restored right after show is called.
      BrowserType orgBrowser = HelpBrowser.setBrowserType(BrowserType.BRW_BUILTIN);
      HelpBrowser.show(this.getApp(), this);
      HelpBrowser.setBrowserType(orgBrowser);
   }
}
