package com.zallador.ino.sxs.sxjwizard;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 *
 * HTMLRefList:
 *
 * This class creates a dialog window to select a reference
 * from an HTML document.
 *
 */
public class HTMLRefList extends WizDialog {

	// Window stuff
	JPanel mainPanel = new JPanel();
	private String htmlFn;

	// Elements
	private SimpleHTMLParser parser;
	protected JPanel btnPanel = new JPanel();
	WizList referenceList = new WizList();
	JLabel lblRef = new JLabel();
	GridBagLayout btnLayout = new GridBagLayout();
	GridBagLayout mainLayout = new GridBagLayout();

	// Special for this dialog
	private String result = null;

	/**
	 * Create HTMLRefList, set up dialog contents
	 */
	public HTMLRefList(Frame parent, String file) {
		// The title is built in a static helper because it must be ready before the super
		// constructor runs.
		super(parent, makeTitle(file));
		htmlFn = file;
		// Any failure while building the dialog is reported here and not thrown, so the
		// constructor always returns.
		try {
			jbInit();
			sxInit();
			pack();
			// The list is filled after pack(), and setSize then takes the preferred size including
			// the loaded references.
			setupList();
			setSize(getPreferredSize());
			setLocation(200, 200);
		} catch (Throwable e) {
			SXException.reportError(e);
		}
	}
	public HTMLRefList() {
		this(null, "");
	}

	/**
	 * Build the title from a message string with the file name as parameter.
	 */
	private static String makeTitle(String file) {
		File tmp = new File(file);
		MessageString ms = new MessageString(MessageString.IDS_REFLIST_TITLE, tmp.getName());
		return ms.toString();
	}

	/**
	 * Draw the GUI
	 */
	void jbInit() throws Exception {
		btnPanel.setLayout(btnLayout);
		mainPanel.setLayout(mainLayout);
		lblRef.setNextFocusableComponent(referenceList);
		lblRef.setHorizontalTextPosition(SwingConstants.CENTER);
		lblRef.setLabelFor(referenceList);
		// Placeholder text. sxInit replaces it with the translated label.
		lblRef.setText("#REFERENCES#");
		mainPanel.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				mainPanel_focusGained(e);
			}
		});

		getContentPane().add(mainPanel);
		mainPanel.add(lblRef,
				new GridBagConstraints(0,
						0,
						1,
						1,
						1.0,
						1.0,
						GridBagConstraints.WEST,
						GridBagConstraints.NONE,
						new Insets(20, 10, 20, 0),
						0,
						0));
		// The label sits in row 0 and the list in row 1. The button panel spans both rows in
		// column 1.
		mainPanel.add(referenceList,
				new GridBagConstraints(0,
						1,
						1,
						1,
						1.0,
						1.0,
						GridBagConstraints.EAST,
						GridBagConstraints.NONE,
						new Insets(20, 10, 20, 0),
						0,
						0));
		mainPanel.add(btnPanel,
				new GridBagConstraints(1,
						0,
						1,
						2,
						1.0,
						1.0,
						GridBagConstraints.NORTH,
						GridBagConstraints.NONE,
						new Insets(20, 0, 20, 0),
						0,
						0));
		// An ipadx of 22 makes the OK button wider.
		btnPanel.add(btnOk,
				new GridBagConstraints(0,
						0,
						1,
						1,
						0.0,
						0.0,
						GridBagConstraints.NORTH,
						GridBagConstraints.NONE,
						new Insets(0, 10, 0, 10),
						22,
						0));
		btnPanel.add(btnCancel,
				new GridBagConstraints(0,
						1,
						1,
						1,
						0.0,
						0.0,
						GridBagConstraints.SOUTH,
						GridBagConstraints.NONE,
						new Insets(2, 10, 0, 10),
						0,
						0));

	}

	/**
	 * Translate everything.
	 */
	private void sxInit() {
		MessageString.setLabel(lblRef, MessageString.IDS_LBL_REFLIST);
		referenceList.setMinDimension(200, 100);
	}

	/**
	 * Set up the list of references on the screen
	 */
	private void setupList() {
		// Initialize parser and list
		parser = new SimpleHTMLParser(htmlFn);
		int sz = parser.getNameCount();

		// Read strings and add them to the list
		if (sz > 0) {
			// Extract strings from parser
			String[] tmp = new String[sz];
			// getNextName is called exactly getNameCount times, keeping the parser's order.
			for (int i = 0; i < sz; i++) {
				tmp[i] = parser.getNextName();
			}
			// With no names the list keeps its empty model.
			referenceList.setListData(tmp);
		}
	}
	/****************************************************
	 *
	 *  Actual dialog-specific methods
	 *
	 ****************************************************/
	/**
	 *  Default action for dialog
	 */
	void btnOk_actionPerformed(ActionEvent e) {
		// With nothing selected the result is null, the same as a cancel.
		result = (String) referenceList.getSelectedValue();
		dispose();
	}
	/**
	 * Default cancel
	 */
	void btnCancel_actionPerformed(ActionEvent e) {
		result = null;
		dispose();
	}
	/**
	 * Give result of dialog: which topic to display. If result = null, the query action
	 * was canceled.
	 *
	 * @return  A string containing the java documentation reference topic.
	 */
	public String getResult() {
		return result;
	}
	/**
	 * Pass the focus on to the reference list.
	 */
	void mainPanel_focusGained(FocusEvent e) {
		referenceList.requestFocus();
	}
}
