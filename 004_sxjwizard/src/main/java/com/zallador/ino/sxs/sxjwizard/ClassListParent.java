/*
 * Callbacks a file list uses to report selection changes and removals.
 */
package com.zallador.ino.sxs.sxjwizard;

public interface ClassListParent
{
	public void onSelectionChanged(FileListItem sel);
    public boolean onRemove(FileListItem [] item);
}
