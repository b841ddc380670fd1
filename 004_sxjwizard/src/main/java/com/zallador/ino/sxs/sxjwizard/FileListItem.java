package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

/**
 * Class: FileListItem
 *
 * An abstract representation of a file shown in a file list.
 *
 */
class FileListItem extends File {
    /**
     * Create a new FileListItem.
     * @param f A File object. This is actually a simple wrapper
     * round a file object
     */
    public FileListItem(File f) {
        // Stores the absolute path, so the item does not depend on the working directory. toString
        // shows only the base name.
        super(f.getAbsolutePath());
    }
    /**
     * To String only needs to give the file basename.
     */
    public String toString() { return getName(); }
}
