/*
 * Wizard step panel where the user assembles the list of class files to pack, starting from the
 * main class. The constructor lays out the widgets first, then sxInit labels them and seeds the
 * list. Only after that can the list be used. The panel implements onSelectionChanged and onRemove
 * of ClassListParent, the interface it hands to its ClassFileList. Those two methods keep the path
 * fields and the Remove button in step with the list, and they guard the main class from removal.
 * getClassfileCount and getClassfile expose the list as Packfile entries, each paired with a
 * pack-relative destination from getDestPath.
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

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class PackStep0 extends StepPanel implements ClassListParent {
    /**
     * Read-only display of the selected entry's absolute path, empty when nothing is selected;
     * btnAdd_actionPerformed also reads it to choose where the chooser starts.
     */
    JTextField fullPath = new JTextField();
    PackFrame parent;
    GridBagLayout mainLayout = new GridBagLayout();
    JLabel lblDest = new JLabel();
    /**
     * Read-only display of where the selected entry goes inside the pack, as computed by
     * getDestPath.
     */
    JTextField destPath = new JTextField();
    /**
     * Built with this panel as its ClassListParent, so the selection and removal hooks below
     * belong to this panel.
     */
    ClassFileList classList = new ClassFileList(this);
    GridBagLayout centerLayout = new GridBagLayout();
    JPanel centerPanel = new JPanel();
    JButton btnAdd = new JButton();
    JLabel lblClassfile = new JLabel();
    JButton btnRemove = new JButton();
    JLabel lblFullPath = new JLabel();

    /**
     * Order matters: widgets exist before sxInit labels and fills them, and updateData runs last.
     * Any Throwable, including SXJError from sxInit, is reported rather than thrown to the caller.
     */
    public PackStep0(PackFrame parent) {
        try {
            this.parent = parent;
            setVisible(false);
            jbInit();
            sxInit();
            updateData(false);
        } catch (Throwable e) {
            SXException.reportError(e);
        }
    }

    private void jbInit() {
        setLayout(mainLayout);
        fullPath.addInputMethodListener(new java.awt.event.InputMethodListener() {
            public void inputMethodTextChanged(InputMethodEvent e) {
                fullPath_inputMethodTextChanged(e);
            }

            public void caretPositionChanged(InputMethodEvent e) {
                fullPath_caretPositionChanged(e);
            }
        });
        lblDest.setText("#DEST#");
        destPath.setBackground(Color.lightGray);
        destPath.setAlignmentX((float) 0.5);
        destPath.setBorder(BorderFactory.createLoweredBevelBorder());
        destPath.setEditable(false);
        classList.setNextFocusableComponent(btnAdd);
        classList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        centerPanel.setLayout(centerLayout);
        btnAdd.setNextFocusableComponent(btnRemove);
        btnAdd.setMnemonic('A');
        btnAdd.setText("#ADD#");
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnAdd_actionPerformed(e);
            }
        });
        lblClassfile.setNextFocusableComponent(classList);
        lblClassfile.setLabelFor(classList);
        lblClassfile.setText("#IDS_JAVA_EXECUTABLES#");
        fullPath.setBackground(Color.lightGray);
        fullPath.setBorder(BorderFactory.createLoweredBevelBorder());
        fullPath.setEditable(false);
        // Remove starts disabled because the list starts with no selection; onSelectionChanged
        // switches it on and off afterwards.
        btnRemove.setEnabled(false);
        btnRemove.setMnemonic('R');
        btnRemove.setText("#REMOVE#");
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                btnRemove_actionPerformed(e);
            }
        });
        lblFullPath.setText("#PATH#");
        // One column of six rows: list label, list with its buttons, path label and field,
        // destination label and field; only the path field takes extra width (weightx 1.0).
        this.add(lblClassfile, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 0, 20), 0, 16));
        this.add(centerPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        this.add(lblFullPath, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 0, 20), 0, 16));
        this.add(fullPath, new GridBagConstraints(0, 3, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 0, 20), 0, 0));
        this.add(lblDest, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 20, 0, 20), 0, 16));
        this.add(destPath, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 20, 20, 20), 0, 0));
        // The list spans rows 1 and 2, so Add, anchored to the top, and Remove, anchored to the
        // bottom, sit beside its upper and lower edges.
        centerPanel.add(classList, new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 150, 60));
        centerPanel.add(btnAdd, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 15, 0));
        centerPanel.add(btnRemove, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.SOUTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        fullPath.setFocusAccelerator('x');
    }

    /**
     * Labels come from message resources, and the list label includes the SXO's name. The main
     * class file reported by JavaCompiler for the current SXO is marked required and passed with
     * the ".class" suffix to addDirectory. Only after that is the list flagged initialized.
     */
    void sxInit() throws SXJError {
        MessageString.setLabel(lblClassfile, MessageString.IDS_JAVA_EXECUTABLES, getSXO().getName());
        MessageString.setLabel(lblFullPath, MessageString.IDS_PK0_FULLPATH);
        MessageString.setLabel(lblDest, MessageString.IDS_PK0_RELDIR);
        MessageStringArray buttons = new MessageStringArray(MessageStringArray.IDS_BTN_PK0);
        buttons.getAt(0).toButton(btnAdd);
        buttons.getAt(1).toButton(btnRemove);

        File mainClassfile = new JavaCompiler(parent, getSXO()).getClassfile();
        JavaClassfile.makeRoot(mainClassfile, getJavaClass());
        classList.setRequiredClassfile(new JavaClassfile(mainClassfile));
        classList.addDirectory(mainClassfile, ".class");
        classList.setInitialized(true);
    }

    JavaClassfile getJavaClass() {
        return new JavaClassfile(parent.getJavaClass());
    }

    SXO getSXO() {
        return getApp().getSXO();
    }

    /**
     * Returns null for an index with no item. Otherwise it returns a Packfile that pairs the
     * file's absolute path with its destination inside the pack.
     */
    public Packfile getClassfile(int index) {
        FileListItem item = classList.getItem(index);
        if (item == null) {
            return null;
        } else {
            return Packfile.newFile(item.getAbsolutePath(), getDestPath(item));
        }
    }

    public int getClassfileCount() {
        return classList.getCount();
    }

    void fullPath_inputMethodTextChanged(InputMethodEvent e) {
        parent.checkEnableFinish();
    }

    void fullPath_caretPositionChanged(InputMethodEvent e) {
    }

    public AppMain getApp() {
        return parent.getApp();
    }

    Packfile getInstfile() {
        return parent.getInstfile();
    }

    /**
     * With no entry selected the path field is empty, so the start directory is derived from the
     * main class's full path instead. On approval the chosen file is appended to the list and
     * Finish is rechecked; cancelling changes nothing.
     */
    void btnAdd_actionPerformed(ActionEvent e) {
        String filename = fullPath.getText();
        if (filename.length() == 0) {
            filename = new JavaClassfile(getJavaClass().getPath()).getFullPath();
        }
        String dirName = parent.defaultDir(filename);
        JFileChooser fileDialog = new JFileChooser(dirName);
        fileDialog.setFileFilter(new ClassFileFilter(dirName, getJavaClass()));
        fileDialog.setDialogTitle(lblClassfile.getText());
        fileDialog.setApproveButtonText("Select");
        fileDialog.setSelectedFile(new File(fullPath.getText()));
        if (fileDialog.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            classList.add(fileDialog.getSelectedFile());
            parent.checkEnableFinish();
        }
    }

    /**
     * A null item means the selection was cleared, so both fields are emptied and Remove is
     * disabled. Otherwise both fields show the item and Remove is enabled.
     */
    public void onSelectionChanged(FileListItem item) {
        if (item == null) {
            fullPath.setText("");
            destPath.setText("");
            btnRemove.setEnabled(false);
        } else {
            fullPath.setText(item.getAbsolutePath());
            destPath.setText(getDestPath(item));
            btnRemove.setEnabled(true);
        }
    }

    /**
     * Example with '/' as the separator: a class whose package name is util gives "./util", and
     * one whose package name is null gives ".".
     */
    public String getDestPath(FileListItem item) {
        JavaClassfile cf = new JavaClassfile(item.getAbsoluteFile());
        // A class of the default package, or a jar, lies in the pack's root.
        return cf.getPackageName() == null ? "." : "." + File.separator + cf.getPackageName();
    }

    /**
     * Refuses with an error report, returning false, if any item is the main class. Otherwise it
     * returns the user's answer to a confirm warning about removing classes.
     */
    public boolean onRemove(FileListItem[] items) {
        if (containsMain(items)) {
            SXJException.newException(SXJException.IDERR_REMOVE_MAIN_CLASS).reportError(this);
            return false;
        } else {
            return new SXJWarning(SXJWarning.IDWNG_CLASS_REMOVED).reportConfirm(this);
        }
    }

    void btnRemove_actionPerformed(ActionEvent e) {
        classList.removeSelected();
    }

    /**
     * Linear scan comparing each item with the main class's full file; an empty array gives false.
     */
    private boolean containsMain(FileListItem[] items) {
        File main = getJavaClass().getFullFile();
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(main)) {
                return true;
            }
        }
        return false;
    }

    public boolean isClassfileSelected() {
        return classList.containsClassfile();
    }

    void onHelp() {
        HelpBrowser.show(getApp(), this);
    }
}
