package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Generic file list.
 * 
 * @see com.zallador.ino.sxs.sxjwizard.FileListItem
 */

public class FileList extends WizList {
    // fields
    protected ArrayList data = new ArrayList();
    /**
     * Notified when the selection changes, and asked before any removal.
     */
    private ClassListParent parent;
    
    public FileList() {
        this(null);
    }
    public FileList(ClassListParent methodParent) {
        this.parent = methodParent;
        jbInit();
    }

    /**
     * Add an array of files to the list.
     * @param f Array of File objects
     */
    public void add(File[] f) {
        for (int i = 0; i < f.length; i++) {
            add(f[i]);
        }
    }
    /**
     * Add one file to the list.
     * @param f A file object.
     */
    public void add(File f) {
        // Duplicates are detected by File equality, that is by absolute path.
        if (data.contains(f.getAbsoluteFile()))
            return;
        data.add(new FileListItem(f));
        // The list model is rebuilt from data after every single add.
        setListData(data.toArray());
    }
    /**
     * Add a complete directory to the list.
     * @param f A directory (class name stripped from the File object) 
     */
    public void addDirectory(File f, final String tok) {
        // accept the files that end with the given extension
        final String ext = tok;
        // tok is matched as a suffix, so ".class" accepts "A.class".
        FilenameFilter filt = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return (name.endsWith(ext));
            }
        };
        // Scans the parent directory of f, not f itself. listFiles returns null if that is not a
        // readable directory.
        File[] tmp = f.getParentFile().listFiles(filt);
        if (tmp != null) {
            for (int i = 0; i < tmp.length; i++)
                add(tmp[i]);
        }
    }
    /** Privates **/
    
    private void jbInit() {
        this.setEnabled(true);
        this.setAutoscrolls(true);
        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                this_valueChanged(e);
            }
        });
    }
    private void this_valueChanged(ListSelectionEvent e) {
        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // The anchor index may be -1 or beyond the end. getItem then returns null, and null is
        // passed on to the parent.
        FileListItem f = getItem(this.getAnchorSelectionIndex());
        if (parent != null)
            parent.onSelectionChanged(f);
    }
    public FileListItem[] getSelectedFiles() {
        Object[] items =getSelectedValues();
        if (items == null) return null;
        FileListItem[] ret = new FileListItem[items.length];
        for (int i = 0; i < items.length; i++) {
            ret[i] = (FileListItem)(items[i]);
        }
        return ret;
    }
    /**
     * Removes selected items from the list.
     */
    public void removeSelected() {
        FileListItem[] files = getSelectedFiles();
        if (files != null) {
            // The parent can veto the removal by returning false, which leaves data unchanged.
            if (parent == null || parent.onRemove(files)) {
                for (int i = 0; i < files.length; i++)
                    data.remove(files[i]);
                setListData(data.toArray());
            }
        }
    }
    public int getCount() {
        return data.size();
    }
    public FileListItem getItem(int i) {
        if (i<0 || i>= data.size()) return null;
        return (FileListItem)(data.get(i));
    }
}
