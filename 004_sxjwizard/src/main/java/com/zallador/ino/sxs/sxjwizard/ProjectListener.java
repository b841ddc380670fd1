package com.zallador.ino.sxs.sxjwizard;

/**
 *  Listens to the save-button on SXPBuild project file save events
 */

public interface ProjectListener {
    /**
     * This method is invoked when the user inputs a project file name
     * to save.
     * The callback has the possibility to indicate that the file
     * has to be written (true). If the method returns false, no
     * path to write to has been chosen, so the file is not written.
     * 
     * @return whether the file should be written or not
     */
    public boolean onProjectFileSaved();
}
