/*
 * Wizard step panel for an HTML help file bundled into the pack, an anchor inside it, and the
 * fixed pack directory it goes to. sxInit derives starting values from the SXO's help URL and
 * falls back to an .html or .htm file supplied by JavaCompiler. It also computes the destination
 * from the main class's parent directory. Browse, Clear and the reference button edit the two
 * inputs. A text-change listener enables Clear and reference browsing only while a file name is
 * present. getHelpfile packages the three fields into a HelpPackfile.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputMethodEvent;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PackStep2 extends StepPanel {
    JLabel lblHelpFile = new JLabel();
    /**
     * Help file path, editable; its text-change listener drives which buttons are enabled.
     */
    WizTextField inpHelpfile = new WizTextField();
    PackFrame parent;
    JButton btnBrowse = new JButton();
    JButton btnClear = new JButton();
    JLabel lblDest = new JLabel();
    /**
     * Read-only destination directory inside the pack, set once in sxInit.
     */
    JTextField destPath = new WizTextField();
    JLabel lblRef = new JLabel();
    /**
     * Anchor inside the help file, held without the '#'.
     */
    JTextField inpRef = new WizTextField();
    GridBagLayout mainLayout = new GridBagLayout();
    JButton browseReferences = new JButton();

    public PackStep2(PackFrame parent) {
        this.parent = parent;
        setVisible(false);
        jbInit();
        sxInit();
        updateData(false);
    }


    private void jbInit() {
        this.setLayout(mainLayout);
        inpHelpfile.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void inputMethodTextChanged(InputMethodEvent e) {
                inpHelpfile_inputMethodTextChanged(e);
            }

            public void caretPositionChanged(InputMethodEvent e) {
                inpHelpfile_caretPositionChanged(e);
            }
        });
        btnBrowse.setText("#BROWSE#");
        btnBrowse.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnBrowse_actionPerformed(e);
            }
        });
        btnClear.setText("#CLEAR#");
        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnClear_actionPerformed(e);
            }
        });
        destPath.setBackground(Color.lightGray);
        destPath.setAlignmentX((float) 0.5);
        destPath.setBorder(BorderFactory.createLoweredBevelBorder());
        destPath.setEditable(false);
        lblDest.setText("#DEST#");
        lblRef.setNextFocusableComponent(inpRef);
        lblRef.setLabelFor(browseReferences);
        lblRef.setText("#REF#");
        lblHelpFile.setNextFocusableComponent(inpHelpfile);
        browseReferences.setText("...");
        browseReferences.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseReferences_actionPerformed(e);
            }
        });
        this.add(lblHelpFile, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 10), 0, 0));
        // The help field spans rows 2 and 3 so Browse and Clear stack beside it. Rows 4 and 5 hold
        // the reference label, its field and the "..." button, and rows 6 and 7 hold the
        // destination.
        this.add(inpHelpfile, new GridBagConstraints(0, 2, 1, 2, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 320, 0));
        this.add(btnBrowse, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(btnClear, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(lblRef, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 6, 0), 0, 0));
        this.add(inpRef, new GridBagConstraints(0, 5, 1, 1, 1.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 60, 0));
        this.add(browseReferences, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(lblDest, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 20, 6, 0), 0, 0));
        this.add(destPath, new GridBagConstraints(0, 7, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 0), 250, 0));
        lblHelpFile.setText("#HELPFILE#");
    }

    void sxInit() {
        MessageString.setLabel(lblHelpFile, MessageString.IDS_PK2_HELPFILE, getApp().getSXO().getName());
        MessageString.setLabel(lblRef, MessageString.IDS_PK_REF);
        MessageString.setLabel(lblDest, MessageString.IDS_PK_DIR);
        MessageStringArray messages = new MessageStringArray(MessageStringArray.IDS_BTN_PK2_3);
        MessageString btnBrowse = messages.getAt(0);
        btnBrowse.toButton(this.btnBrowse);
        MessageString btnClear = messages.getAt(1);
        btnClear.toButton(this.btnClear);
        inpHelpfile.addTextChangeListener(new TextChangeListener() {
            public void textChanged(String text) {
                inpHelpfile_textChanged(text);
            }
        });

        String filename;
        String refname;
        try {
            // The help URL is read as a file-protocol path: the part before '#' becomes the file
            // name and the part after it the reference. For example, "docs/app.html#start" gives
            // "docs/app.html" and "start"; with no '#', getRef returns null. The file name then
            // goes through the frame's fileCheck.
            URL url = new URL("file", null, getSXO().getHelpURL()); // throws MalformedURLException
            filename = url.getFile();
            refname = url.getRef();
            filename = parent.fileCheck(filename);
        } catch (MalformedURLException e) {
            // A malformed URL leaves both values empty and falls through to the default search
            // below.
            filename = "";
            refname = "";
        }
        // Tries the tool's .html file first, then .htm. If neither exists, the file name stays
        // empty and the buttons that need a file are disabled.
        if (filename.length() == 0) { // no helpfile found
            JavaTool tool = new JavaCompiler(parent, getSXO());
            File defaultHelp = tool.getFile("html");
            if (!defaultHelp.exists()) {
                defaultHelp = tool.getFile("htm");
            }
            if (defaultHelp.exists()) {
                filename = defaultHelp.getAbsolutePath();
            }
        }

        this.inpHelpfile.setText(filename);
        this.inpRef.setText(refname);
        // An empty text fires no change, so the buttons are set for it here.
        inpHelpfile_textChanged(filename);

        // set dest
        File parent = getJavaClass();
        // From here, the local File named parent shadows the frame field. Its parent directory
        // gives the destination: with '/' as separator, a File tools/Main yields "./tools", and
        // one with no directory part yields ".".
        String packageName = parent.getParent() == null ? "." : "." + File.separator + parent.getParent();
        this.destPath.setText(packageName);
    }

    File getJavaClass() {
        return parent.getJavaClass();
    }

    public void updateData(boolean active) {
    }

    private SXO getSXO() {
        return parent.getSXO();
    }

    void inpHelpfile_inputMethodTextChanged(InputMethodEvent e) {
    }

    void inpHelpfile_caretPositionChanged(InputMethodEvent e) {
    }

    public AppMain getApp() {
        return parent.getApp();
    }

    Packfile getInstfile() {
        return parent.getInstfile();
    }

    void btnBrowse_actionPerformed(ActionEvent e) {
        browseHelpfile();
    }

    /**
     * Built fresh from the current field texts on each call; browseHelpfile uses it to find the
     * dialog's start directory and preselected file.
     */
    public HelpPackfile getHelpfile() {
        return HelpPackfile.newHelpfile(inpHelpfile.getText(), destPath.getText(),
                                        inpRef.getText());
    }

    public void setHelpfile(String filename) {
        inpHelpfile.setText(filename);
    }

    /**
     * The dialog opens in the frame's default directory for the current help file and preselects
     * that file. A chosen file is stored in canonical form. If that resolution throws IOException,
     * the field is left unchanged. Cancel changes nothing.
     */
    void browseHelpfile() {
        JFileChooser fileDialog = new JFileChooser(
                parent.defaultDir(Packfile.getFile(getHelpfile())));
        fileDialog.setDialogTitle("Select Helpfile");
        fileDialog.setApproveButtonText("Select");
        fileDialog.setSelectedFile(Packfile.getFile(getHelpfile()));
        if (fileDialog.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            try {
                inpHelpfile.setText(fileDialog.getSelectedFile().getCanonicalPath());
            } catch (IOException ex) {
            }
        }
    }

    void btnClear_actionPerformed(ActionEvent e) {
        // Clears the reference too, so no anchor is left pointing into a file that is no longer
        // set.
        inpHelpfile.setText("");
        inpRef.setText("");
    }

    /**
     * Non-empty text enables Clear and reference browsing, since both act on a current file; an
     * empty name disables them.
     */
    void inpHelpfile_textChanged(String text) {
        boolean state = text.length() > 0;
        btnClear.setEnabled(state);
        browseReferences.setEnabled(state);
    }

    /**
     * Lists anchors of the current help file through HTMLRefList. A null result leaves the
     * reference field unchanged. Any Throwable is reported instead of thrown.
     */
    void browseReferences_actionPerformed(ActionEvent e) {
        try {
            HTMLRefList refList = new HTMLRefList(parent, inpHelpfile.getText());
            refList.show();
            String refName = refList.getResult();
            if (refName != null) {
                inpRef.setText(refName);
            }
        } catch (Throwable ex) {
            SXException.reportError(ex);
        }
    }

    void onHelp() {
        HelpBrowser.show(getApp(), this);
    }

}
