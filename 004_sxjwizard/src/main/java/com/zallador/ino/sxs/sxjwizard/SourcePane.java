package com.zallador.ino.sxs.sxjwizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * This class is a component that displays a text document and
 * allows the user to see or modify the whole document.
 * The document is a java source file with *.java extension.
 *
 */
public class SourcePane extends TextScrollPane implements TextPane {

	private Timer timer;
	private File source;
	private ProjectListener listener = null;
	private MainFrame parent;
	private ReplaceBox replaceBox = null;
	/**
	 * True only during close(true), so isExiting can be checked while conditionalSave runs.
	 */
	private boolean exiting = false;
	/**
	 * File timestamp at the last load or save. The timer reloads when it differs, and it is 0
	 * while the timer is off.
	 */
	private long lastModified;
	
	/**
	 * Construct a source pane (source editor component)
	 * without parent frame.
	 */	  
	public SourcePane() {
		this(null);
	}
	
	public SourcePane(MainFrame parent) {
		this.parent = parent;		
		jbInit();
		setVisible(false);
	}
	
	
	public void open(String source) throws SXJError, IOException {
		open(new File(source));
	}
	
	/**
	 * Opens and reads text content from a specified source file
	 * (.java) into the text component using a panel writer (PanelWriter).
	 * @param source source file to be viewed.
	 */
	public void open(File source) throws SXJError, IOException {
		this.source = source;
		// Disable timer while set text -> see timer_actionPerformed
		if (timer != null)
			timer.stop();
		
		PanelWriter w = new PanelWriter(content); 	
		FileInputStream file;	
		try {
			file = new FileInputStream(source);
		} 
		catch (FileNotFoundException e) {
			// A missing file is reported as SXJError carrying the absolute path.
			throw new SXJError(SXJError.IDERR_FILE_OPEN_ERROR, source.getAbsolutePath());
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(file));
		
		String buf;
		
		// readLine strips line terminators from each line before it reaches the writer.
		try {
			while ((buf = r.readLine()) != null) {
				w.write(buf);
			}
		} finally {
			r.close();
			w.close();
		}
		
		setVisible(true);

		// Enable timer change detection if all done
		setTimer(true);
		
		// Cleared after loading so the load itself does not count as an edit.
		setDirty(false);	// advises TextPane to reset dirty state
		parent.onSourceChanged(source.getName());
		return;
	}
	
	private void jbInit() {
		content.addCaretListener(new javax.swing.event.CaretListener() {
			public void caretUpdate(CaretEvent e) {
				this_caretUpdate(e);
			}
		});			
	}
	
	public boolean close(boolean exiting) {
		this.exiting = exiting;
		// On Cancel or a failed save nothing is closed, and exiting is reset.
		if (!conditionalSave()) {
			this.exiting = false;
			return false;
		}
		setText("");
		setTimer(false);
		setVisible(false);
		parent.onSourceChanged(null);
		setDirty(false);	// advises TextPane to reset dirty state
		this.exiting = false;
		return true;
	}
	
	/**
	 * checks for changes in the open file.
	 * Changes in the file are updated in the 
	 * text window (source pane).
	 */
	void timer_actionPerformed(ActionEvent e) {
		// Runs every 500 ms. Reloading replaces the pane text without asking; errors are ignored
		// and the timer is always re-armed with the new timestamp.
		if (lastModified != source.lastModified()) {
			try {
				setTimer(false);
				open(source);
			}
			catch (Exception ex) {}
			setTimer(true);
		}
	}
	
	
	/**
	 * Writes to a temp file in the same directory, then deletes the source and renames the temp
	 * file to it. Re-arming the timer records the new timestamp so the save causes no reload.
	 */
	public boolean save()  {
		try {
			TempFile f;
			f = TempFile.createTempFile("sxj", null, source.getParentFile());
			FileOutputStream fs = new FileOutputStream(f.getFile());
			// No charset is given, so the platform default encoding is used.
			OutputStreamWriter w = new OutputStreamWriter(fs);
			String s = getText();
			try {
				w.write(s, 0, s.length());
				w.close();
			} catch (IOException e) {
				// A failed write or flush leaves the stream open: close it and drop the temp file.
				fs.close();
				f.delete();
				throw e;
			}
			fs.close();
			source.delete();
			f.renameTo(source);
			setDirty(false);
			setTimer(true);
			if (listener == null)
				return true;
			// If the listener rejects the save, the file is already written but the pane is marked
			// dirty again.
			if (!listener.onProjectFileSaved()) {
				setDirty(true);
				return false;
			}
			return true;		
		}
		catch (IOException e) {
			SXException.reportError(this, e);
			return false;
		}
	}
	
	/**
	 * True when nothing is dirty, the user answers No, or the save succeeds. Cancel and closing
	 * the dialog give false.
	 */
	public boolean conditionalSave() {
		String msg;
		if (!isDirty())
			return true;
		msg = "Save changes in file " + source.getAbsolutePath() + "?";
		switch (JOptionPane.showConfirmDialog(this, msg, getApp().TITLE, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
			case JOptionPane.YES_OPTION:
				return save();
			case JOptionPane.NO_OPTION:
				return true;
			case JOptionPane.CANCEL_OPTION:
			default:
				return false;
		}
	}
	
	void addProjectListener(ProjectListener listener) {
		this.listener = listener;
	}
	
	AppMain getApp() {
		return parent.getApp();
	}
	
	/**
	 * Enabling records the current timestamp before starting, so the next tick sees no change.
	 * Disabling drops the timer and zeroes the timestamp.
	 */
	private void setTimer(boolean enable) {
		if (enable) {
			lastModified = source.lastModified();
			if (timer == null) {
				timer = new Timer(500, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						timer_actionPerformed(e);
					}
				});
			}
			timer.start();
		}
		else {
			if (timer != null)
				timer.stop();
			timer = null;
			lastModified = 0;
		}
	}
	
	public boolean isExiting() {
		return exiting;
	}
	
	public void cut() {
		content.cut();
	}
	
	public void copy() {
		content.copy();
	}
	
	public void paste() {
		content.paste();
	}
	
	public void clear() {
		content.replaceSelection("");	
	}
	
	public void selectAll() {
		content.selectAll();
	}
	
	public void findText() {
		// The box is created once and reused by findText and replace.
		if (replaceBox == null)
			replaceBox = new ReplaceBox(parent, this);
		replaceBox.showFind();
	}
	
	public void findNext() {
		// Does nothing until findText or replace has created the box.
		if (replaceBox != null)
			replaceBox.findText();	
	}
	
	public void replace() {
		if (replaceBox == null)
			replaceBox = new ReplaceBox(parent, this);
		replaceBox.showReplace();	
	}
	
	private void this_caretUpdate(CaretEvent e) {
		// parent is null when built with the no-arg constructor.
		if (parent == null)
			return;
		parent.onCaretUpdate(e);
	}
}
