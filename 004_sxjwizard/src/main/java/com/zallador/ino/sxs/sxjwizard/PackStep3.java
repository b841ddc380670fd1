/*
 * Shows one wizard step in which each SXF of the application's SXO gets an optional help file, a
 * destination path inside the pack, and a reference. sxInit builds one SXFListEntry per SXF.
 * Selecting a list entry loads its helpfile into the text fields. Browsing, clearing, choosing a
 * reference or leaving a field writes the fields back as a new HelpPackfile on the selected entry.
 * All reads and writes of the fields go through currentSelected, and public accessors let the
 * frame count the entries, read or replace their helpfiles, and walk them while skipping
 * duplicates.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputMethodEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PackStep3 extends StepPanel {
	
	// Gui Elements
	JLabel lblHelpFiles = new JLabel();
	PackFrame parent;
	JButton btnBrowse = new JButton();
	JButton btnClear = new JButton();
	WizList sxfList = new WizList();
	JTextField selectedHelpfile = new JTextField();

	/**
	 * The entry whose helpfile the text fields show and edit. When it is null, Browse is disabled
	 * and writes to the entry are ignored.
	 */
	SXFListEntry currentSelected = null;
	SXFListEntry entries[];
	JLabel lblHelpFile = new JLabel();
	JLabel lblDest = new JLabel();
	JTextField destPath = new WizTextField();
	JLabel lblRef = new JLabel();
	JTextField inpRef = new WizTextField();

	/**
	 * Created by getUniqueHelpfile at index 0 and reused for later indexes, so duplicate detection
	 * spans one walk over the list.
	 */
	Unificator globalUnificator;

	/** Creates new Form */
	public PackStep3(PackFrame parent) {
		this.parent = parent;
		this.setVisible(false);

		// jbInit must run before sxInit, because sxInit replaces the "#...#" placeholder texts
		// that jbInit sets.
		jbInit();
		sxInit();
		updateData(false);
	}

	// init the GUI Elements
	JButton browseReferences = new JButton();
	private void jbInit() {
	border1 =
			BorderFactory.createBevelBorder(
				BevelBorder.RAISED,
				Color.white,
				Color.white,
				new Color(134, 134, 134),
				new Color(93, 93, 93));
		border2 = BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134));
		setLayout(mainLayout);
		btnBrowse.setEnabled(false);
		btnBrowse.setNextFocusableComponent(inpRef);
		btnBrowse.setText("#BROWSE#");
		btnBrowse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PackStep3.this.btnBrowse_actionPerformed(e);
			}
		});
		btnClear.setEnabled(false);
		btnClear.setText("#CLEAR#");
		btnClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PackStep3.this.btnClear_actionPerformed(e);
			}
		});
		selectedHelpfile.setBorder(BorderFactory.createLoweredBevelBorder());
		selectedHelpfile.setEditable(false);
		// The reference field stays read-only until displayHelpfile finds a helpfile for the
		// selection.
		inpRef.setEditable(false);
		sxfList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				PackStep3.this.sxfList_valueChanged(e);
			}
		});
		sxfList.setMinimumSize(new Dimension(80, 80));
		sxfList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lblHelpFile.setText("#HELPFILE#");
		lblDest.setText("#DEST#");
		destPath.setBackground(Color.lightGray);
		destPath.setBorder(BorderFactory.createLoweredBevelBorder());
		destPath.setEditable(false);
		destPath.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				PackStep3.this.destPath_focusLost(e);
			}
		});
		lblRef.setNextFocusableComponent(inpRef);
		lblRef.setLabelFor(browseReferences);
		lblRef.setText("#REF#");
		inpRef.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				PackStep3.this.inpRef_focusLost(e);
			}
		});
		lblHelpFiles.setNextFocusableComponent(sxfList);
		lblHelpFiles.setLabelFor(sxfList);		
		browseReferences.setText("...");
		browseReferences.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PackStep3.this.browseReferences_actionPerformed(e);
			}
		});
		// Grid rows: label and list on row 0, helpfile label on row 1, helpfile field over rows
		// 2-3 with Browse and Clear beside it in column 2, reference label on row 4, reference
		// field and "..." button on row 5, destination label and field on rows 6-7.
		this.add(
			lblHelpFiles,
			new GridBagConstraints(
				0,
				0,
				1,
				1,
				0.0,
				0.0,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE,
				new Insets(0, 20, 0, 0),
				0,
				0));
		this.add(
			sxfList,
			new GridBagConstraints(
				1,
				0,
				1,
				1,
				2.0,
				2.0,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			lblHelpFile,
			new GridBagConstraints(
				0,
				1,
				1,
				1,
				0.3,
				0.3,
				GridBagConstraints.CENTER,
				GridBagConstraints.BOTH,
				new Insets(0, 20, 0, 0),
				0,
				0));
		this.add(
			selectedHelpfile,
			new GridBagConstraints(
				0,
				2,
				2,
				2,
				0.3,
				0.3,
				GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 20, 0, 0),
				0,
				0));
		this.add(
			btnBrowse,
			new GridBagConstraints(
				2,
				2,
				1,
				1,
				0.01,
				0.01,
				GridBagConstraints.SOUTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			btnClear,
			new GridBagConstraints(
				2,
				3,
				1,
				1,
				0.01,
				0.01,
				GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			lblRef,
			new GridBagConstraints(
				0,
				4,
				1,
				1,
				0.3,
				0.3,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 20, 0, 0),
				0,
				0));
		this.add(
			inpRef,
			new GridBagConstraints(
				0,
				5,
				2,
				1,
				0.3,
				0.3,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 20, 0, 0),
				0,
				0));
		this.add(
			browseReferences,
			new GridBagConstraints(
				2,
				5,
				1,
				1,
				0.3,
				0.3,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0),
				0,
				0));
		this.add(
			lblDest,
			new GridBagConstraints(
				0,
				6,
				1,
				1,
				0.3,
				0.3,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0, 20, 0, 0),
				0,
				0));
		this.add(
			destPath,
			new GridBagConstraints(
				0,
				7,
				2,
				1,
				0.3,
				0.3,
				GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL,
				new Insets(0, 20, 20, 0),
				0,
				0));
		lblHelpFiles.setText("#HELPFILES#");
	}
	
	// init the signed Texts and fill data
	private void sxInit() 
	{
		MessageString.setLabel(lblHelpFiles, MessageString.IDS_PK3_HELPFILES);
		MessageString.setLabel(lblHelpFile, MessageString.IDS_PK3_HELPFILE);
		MessageString.setLabel(lblRef, MessageString.IDS_PK_REF);
		MessageString.setLabel(lblDest, MessageString.IDS_PK_DIR);
		MessageStringArray a = new MessageStringArray(MessageStringArray.IDS_BTN_PK2_3);
			a.getAt(0).toButton(btnBrowse);
			a.getAt(1).toButton(btnClear);

		SXO sxo = parent.getApp().getSXO();
		// The array is sized by getSXFCount while the loop follows the getNext chain, so the two
		// must agree in length. Each entry starts with the SXF's help URL passed through
		// parent.fileCheck and the default destination.
		entries = new SXFListEntry[sxo.getSXFCount()];
		ParserSXF sxf = sxo.firstSXF();
		int n = 0;
		while (sxf != null) {
			entries[n++] = new SXFListEntry(sxf.getName(), parent.fileCheck(sxf.getHelpURL()), defaultDest());
			sxf = sxf.getNext();
		}
		sxfList.setListData(entries);
		checkButtonsEnable();

		setDefaultFocusControl(sxfList);
	}

	/**
	 * Derives the default pack destination from the folder of the frame's Java class. A parent
	 * folder "lib" gives "./lib" with the platform separator; no parent folder gives ".".
	 */
	String defaultDest() 
	{
		if (getJavaClass().getParent() == null)
			return ".";
		return
			"."
				+ File.separator
				+ getJavaClass().getParent();
	}

	File getJavaClass() 
	{
		return parent.getJavaClass();
	}

	public void updateData(boolean fromControls) 
	{
		AppMain app = getApp();
	}
	void inpClass_inputMethodTextChanged(InputMethodEvent e) {
	}

	void inpClass_caretPositionChanged(InputMethodEvent e) {
	}


	// Access to the application.
	public AppMain getApp() 
	{
		return parent.getApp();
	}

	// Set the private members to the current Selection.
	private void sxfList_valueChanged(javax.swing.event.ListSelectionEvent e) 
	{
		try {
			// The reference must be stored before currentSelected changes, because displayHelpfile
			// then overwrites the reference field with the new entry's value.
			SXFListEntry old = currentSelected;
			// The reference typed for the SXF left behind is kept with it.
			enterRef(old);
			currentSelected = (SXFListEntry) sxfList.getSelectedValue();
			displayHelpfile();
			checkButtonsEnable();
		}
		catch (Throwable t) {
			// Any failure is reported through SXException.reportError instead of propagating out
			// of the listener.
			SXException.reportError(t);
		}
	}

	/**
	 * Copies the reference field text into the given entry's helpfile. Does nothing for a null
	 * entry or for one without a helpfile.
	 */
	private	void enterRef(SXFListEntry e) {
		if (e == null)
			return;
		HelpPackfile h = e.getHelpfile();
		if (h != null)
			h.setRef(inpRef.getText());
	}

	/**
	 * Browse needs a selection, and Clear needs a selection and a non-empty helpfile field. The
	 * reference button needs only a non-empty helpfile field.
	 */
	private	void checkButtonsEnable() {
		boolean enabled = currentSelected != null;
		btnBrowse.setEnabled(enabled);
		if (enabled)
			enabled = selectedHelpfile.getText().length() > 0;
		btnClear.setEnabled(enabled);
		String s = selectedHelpfile.getText();
		browseReferences.setEnabled(s.length() > 0);
	}

	// Displays the helpfile of the selected entry in the helpfile field.
	// Displays the entry or the default in the path field.
	private	void displayHelpfile() {
		String hf = currentHelpfile();
		selectedHelpfile.setText(hf);
		destPath.setText(currentPath());
		inpRef.setText(currentRef());
		// This keeps a reference from being typed for an entry that shows no helpfile.
		inpRef.setEditable(hf.length() > 0);
	}

	/**
	 * Returns the absolute path of the selected entry's helpfile. Returns "" when there is no
	 * selection, no helpfile, or the helpfile's File has an empty name.
	 */
	private String currentHelpfile() {
		if (currentSelected == null)
			return "";
		Packfile file = currentSelected.getHelpfile();
		if (file == null)
			return "";
		if (file.getFile().getName().length() == 0)
			return "";
		return file.getFile().getAbsolutePath();
	}

	/**
	 * Falls back to defaultDest in the same three cases where currentHelpfile returns "".
	 * Otherwise returns the helpfile's own storage path.
	 */
	private String currentPath() {
		if (currentSelected == null)
			return defaultDest();
		Packfile file = currentSelected.getHelpfile();
		if (file == null)
			return defaultDest();
		if (file.getFile().getName().length() == 0)
			return defaultDest();
		return file.getPath();
	}

	private String currentRef() {
		if (currentSelected == null)
			return "";
		HelpPackfile p = currentSelected.getHelpfile();
		if (p == null)
			return "";
		return p.getRef();
	}

	/**
	 * Rebuilds the selected entry's helpfile from the three text fields, so whatever the fields
	 * show at that moment replaces the stored value.
	 */
	private void setCurrentHelpfile() {
		setCurrentHelpfile(selectedHelpfile.getText(),
		destPath.getText(), inpRef.getText());
	}

	/**
	 * The shorter overloads pass null for the missing path and reference.
	 */
	private	void setCurrentHelpfile(String currValue) {
		setCurrentHelpfile(currValue, null);
	}

	private	void setCurrentHelpfile(String currValue, String currPath) {
		setCurrentHelpfile(currValue, currPath, null);
	}

	/**
	 * Replaces the selected entry's helpfile, then refreshes fields and buttons; it is ignored
	 * without a selection. Because the refresh reads the new object back, the fields show what
	 * newHelpfile kept rather than what was typed.
	 */
	private	void setCurrentHelpfile(String currValue, String currPath, String ref) {
		if (currentSelected == null)
			return;
		HelpPackfile f = HelpPackfile.newHelpfile(currValue, currPath, ref);
		currentSelected.setHelpfile(f);
		displayHelpfile();
		checkButtonsEnable();
	}

	private void btnBrowse_actionPerformed(ActionEvent e) {
		browseHelpfile();
	}

	private	void browseHelpfile() {
		// The chooser starts in the directory the frame derives from the current helpfile, with
		// that file preselected. On approval, the canonical path is stored with the current
		// destination field and a null reference.
		JFileChooser fileChooser = new JFileChooser(parent.defaultDir(currentHelpfile()));
		fileChooser.setDialogTitle("Select Helpfile");
		fileChooser.setApproveButtonText("Select");
		fileChooser.setSelectedFile(new File(currentHelpfile()));
		if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			try {
				setCurrentHelpfile(fileChooser.getSelectedFile().getCanonicalPath(), destPath.getText());
			}
			catch (IOException e) {
			}
		}
	}

	/**
	 * Counts the list entries that have a helpfile, duplicates included.
	 */
	public int getHelpfileCount() {
		int n = 0;
		ListModel m = sxfList.getModel();
		for (int i = 0; i < m.getSize(); i++) {
			HelpPackfile hf = ((SXFListEntry)m.getElementAt(i)).getHelpfile();
			if (hf != null)
				n++;
		}
		return n;
	}

	/**
	 * Uses its own Unificator seeded with base, so counting does not disturb the globalUnificator
	 * used by getUniqueHelpfile. An entry counts only when is_unique accepts its file.
	 */
	public int getUniqueHelpfileCount(Packfile base) {
		Unificator unificator = new Unificator(base);
		int uniqueHFs = 0;
		ListModel m = sxfList.getModel();
		for (int i = 0; i < m.getSize(); i++) {
			Packfile hf = ((SXFListEntry)m.getElementAt(i)).getHelpfile();
			if (hf != null) {
				if (unificator.is_unique(hf.getFile()))
					uniqueHFs++;
			}
		}
		return uniqueHFs;
	}
	
	public int maxHelpfileCount() {
		return sxfList.getModel().getSize();
	}
	
	public Packfile getHelpfile(int n) {
		SXFListEntry e = ((SXFListEntry)sxfList.getModel().getElementAt(n));
		if (e != null)
			return e.getHelpfile();
		else
			return null;
	}
	
	/**
	 * Intended for a walk with i = 0, 1, 2, ..., and the call with index 0 must come first, since
	 * only it creates globalUnificator. Each call returns the entry's helpfile only if is_unique
	 * accepts its file, otherwise null.
	 */
	public Packfile getUniqueHelpfile(Packfile base, int i) {
		ListModel m = sxfList.getModel();
		// Init unificator
		if (i == 0)
			globalUnificator = new Unificator(base);
		SXFListEntry e = ((SXFListEntry)m.getElementAt(i));
		if (e == null)
			return null;
		Packfile hf = e.getHelpfile();
		if (hf == null)
			return null;
		if (globalUnificator.is_unique(hf.getFile()))
			return hf;
		else
			return null;
	}

	public void setHelpfile(int n, HelpPackfile hf) {
		((SXFListEntry)sxfList.getModel().getElementAt(n)).setHelpfile(hf);
	}
	
	public String getSXFName(int n) {
		return ((SXFListEntry)sxfList.getModel().getElementAt(n)).getName();
	}

	void btnClear_actionPerformed(ActionEvent e) {
		// Passes null for file, path and reference, so the entry's helpfile becomes whatever
		// HelpPackfile.newHelpfile yields for no file name.
		setCurrentHelpfile(null);
	}

	GridBagLayout mainLayout = new GridBagLayout();
	Border border1;
	Border border2;

	/**
	 * Leaving either text field writes all three fields back into the selected entry.
	 */
	void destPath_focusLost(FocusEvent e) {
		setCurrentHelpfile();
	}

	void inpRef_focusLost(FocusEvent e) {
		setCurrentHelpfile();
	}

	void browseReferences_actionPerformed(ActionEvent e) {
		try	{
			// The dialog works on the selected helpfile. A null result leaves the reference
			// unchanged; otherwise the result is shown and stored through setCurrentHelpfile.
			HTMLRefList refDlg = new HTMLRefList(parent, currentHelpfile());
			refDlg.show();
			String result = refDlg.getResult();
			if (result != null) {
				inpRef.setText(result);
				setCurrentHelpfile();
			}
		}
		catch (Throwable t)
		{
			SXException.reportError(t);
		}
	}

	// Opens the help screen.
	void onHelp() {
		HelpBrowser.show(getApp(), this);
	}
}
