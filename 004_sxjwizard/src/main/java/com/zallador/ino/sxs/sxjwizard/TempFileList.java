/*
 * A synchronized list of files: remove drops only the first entry equal to the given file, and
 * cleanup deletes the existing ones and then empties the list.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.File;
import java.util.ArrayList;

class TempFileList extends ArrayList {

  public synchronized boolean add(File file) {
    return super.add(file);
  }
  
  public synchronized void remove(File file) {
    int pos = super.indexOf(file);
    if (pos >= 0) super.remove(pos);
  }
  
  public synchronized void cleanup() {
    for(int i=0; i<size(); i++) {
      File file = (File)get(i);
      if (file.exists()) file.delete();
    }
    // The list is cleared even if some deletions failed.
    clear();
  }
}
