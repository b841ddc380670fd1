/*
 * Wizard step panel where the user chooses a directory for the pack. sxInit labels the panel and
 * seeds the field with the root path JavaCompiler reports for the current SXO. Typing,
 * input-method edits and the directory chooser each make the frame recheck whether Finish may be
 * enabled. getDir returns whatever text the field holds, unvalidated.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PackStep1 extends StepPanel {
    JLabel lblDir = new JLabel();
    JTextField inpDir = new JTextField();
    PackFrame parent;
    JButton btnChDir = new JButton();
    GridBagLayout mainLayout = new GridBagLayout();

    /**
     * Layout first, then labels and seed text, then updateData. There is no try block here, so
     * exceptions from sxInit reach the caller, unlike those from the chooser button.
     */
    public PackStep1(PackFrame parent) {
        this.parent = parent;
        setVisible(false);
        jbInit();
        sxInit();
        updateData(false);
    }

    private void jbInit() {
        this.setLayout(mainLayout);
        inpDir.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void inputMethodTextChanged(InputMethodEvent e) {
                inpDir_inputMethodTextChanged(e);
            }

            public void caretPositionChanged(InputMethodEvent e) {
                inpDir_caretPositionChanged(e);
            }
        });
        btnChDir.setText("#CHDIR#");
        btnChDir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnChDir_actionPerformed(e);
            }
        });
        this.add(lblDir, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
        // Only the directory field stretches horizontally; the button sits centered below it with
        // extra space underneath.
        this.add(inpDir, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 20, 12, 20), 0, 0));
        this.add(btnChDir, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 40, 0), 0, 0));
        lblDir.setNextFocusableComponent(inpDir);
        lblDir.setText("#DIR#");
    }

    public void updateData(boolean active) {
        AppMain application = getApp();
    }

    private void sxInit() {
        MessageString.setLabel(lblDir, MessageString.IDS_PK1_LBL, getApp().getSXO().getName());
        MessageStringArray messages = new MessageStringArray(MessageStringArray.IDS_BTN_PK1);
        messages.getAt(0).toButton(btnChDir);
        JavaTool tool = new JavaCompiler(parent, getApp().getSXO());
        // The document listener is attached after this seed text is set, so seeding does not call
        // checkEnableFinish.
        inpDir.setText(tool.getRootPath());
        // Typing changes the document; every later change rechecks Finish.
        inpDir.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                parent.checkEnableFinish();
            }

            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                parent.checkEnableFinish();
            }

            // Attribute changes leave a plain field's text unchanged, so they are ignored.
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
            }
        });
    }

    void inpDir_inputMethodTextChanged(InputMethodEvent e) {
        parent.checkEnableFinish();
    }

    void inpDir_caretPositionChanged(InputMethodEvent e) {
    }

    public AppMain getApp() {
        return parent.getApp();
    }

    Packfile getInstfile() {
        return parent.getInstfile();
    }

    /**
     * Raw field text; it may be empty or name a directory that does not exist.
     */
    public String getDir() {
        return inpDir.getText();
    }

    /**
     * Any Throwable from the chooser is reported with this panel as owner instead of escaping the
     * event handler.
     */
    void btnChDir_actionPerformed(ActionEvent e) {
        try {
            changeDirectory();
        } catch (Throwable ex) {
            SXException.reportError(this, ex);
        }
    }

    /**
     * The dialog starts at the frame's default directory for the current text and accepts
     * directories only. The choice is stored in canonical form. If resolving it throws
     * IOException, the field keeps its old text and the error is reported. Because setText fires
     * the document listener, the explicit recheck that follows is a second one.
     */
    void changeDirectory() {
        JFileChooser fileDialog = new JFileChooser(
                parent.defaultDir(inpDir.getText()));
        fileDialog.setSelectedFile(new File(inpDir.getText()));
        fileDialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        fileDialog.setDialogTitle("Select " + lblDir.getText());
        fileDialog.setApproveButtonText("Select");
        if (fileDialog.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            try {
                inpDir.setText(fileDialog.getSelectedFile().getCanonicalPath());
                btnChDir.setText("Change directory...");
                parent.checkEnableFinish();
            } catch (IOException ex) {
                SXException.reportError(ex);
            }
        }
    }

    void onHelp() {
        HelpBrowser.show(getApp(), this);
    }
}
