/*
 * Holds the files chosen for packaging: one jar on its own, or loose class files that should
 * include requiredClsFile. add asks before clearing the list whenever jars and other files would
 * mix. Once initialized is set, it also warns after an add if the required class is still missing.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.io.File;

public class ClassFileList extends FileList
{
    JavaClassfile requiredClsFile = null;
    boolean initialized = false;

    public ClassFileList()
    {
        this(null);
    }

    public ClassFileList(ClassListParent parent)
    {
        super(parent);
    }

    public void setRequiredClassfile(JavaClassfile requiredClassFile)
    {
        this.requiredClsFile = requiredClassFile;
    }

    void setInitialized(boolean isInit)
    {
        initialized = isInit;
    }

    public void add(File file)
    {
        // A file already listed, compared by its absolute form, is ignored without any message.
        if(data.contains(file.getAbsoluteFile()))
        {
            return;
        }
        if(mustClearOthers(file))
        {
            SXJWarning warning = new SXJWarning(SXJWarning.IDWNG_WILL_REMOVE_SELECTED);
            if(warning.reportConfirm(this))
            {
                // If the user declines, the list stays unchanged and the new file is not added.
                data.clear();
            }
            else return;
        }
        super.add(file);
        // No warning is given until setInitialized(true), so the initial filling stays silent.
        if(initialized && !containsClassfile())
        {
            SXJException.newException(SXJException.IDWNG_MAIN_CLASS_MISSING).reportError(this);
        }
    }

    public boolean containsClassfile()
    {
        if(data.isEmpty())
        {
            return false;
        }

        FileListItem item = (FileListItem)data.get(0);
        // Only the first entry needs checking, because a jar never shares the list with other
        // files.
        if(item.getName().endsWith(".jar"))
        {
            return true;
        }

        return data.contains(requiredClsFile);
    }

    // A jar must stand alone in the list
    private boolean mustClearOthers(File fAdd)
    {
        if(fAdd.getName().endsWith(".jar"))
        {
            return true;
        }
        if(data.isEmpty())
        {
            return false;
        }

        FileListItem item = (FileListItem)data.get(0);
        return item.getName().endsWith(".jar");
    }
}
