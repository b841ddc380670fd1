package com.zallador.ino.sxs.sxjwizard;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/** Dialog für sxe text suchen & ersetzen
 */
public class ReplaceBox extends JDialog {
	JPanel mainPanel = new JPanel();
	GridBagLayout mainLayout = new GridBagLayout();
	JLabel lblFindtext = new JLabel();
	JTextField inpFindtext = new JTextField();
	JButton btnFind = new JButton();
	JButton btnCancel = new JButton();
	/**
	 * Stays null unless a TextPane constructor sets it, and every search, replace and caret reset
	 * uses it, so a dialog built without a pane must not search.
	 */
	TextPane textPane = null;
	private static final int hmargin = 10;
	private static final int vmargin = 10;
	private static final int hdistance = 10;
	private static final int vdistance = 6;

	JCheckBox btnMatchCase = new JCheckBox();
	JLabel lblReplaceWith = new JLabel();
	JTextField inpReplace = new JTextField();
	JButton btnReplace = new JButton();
	
 	private boolean firstLayout=false;
 	
	JButton btnReplaceAll = new JButton();
	JPanel btnPanel = new JPanel();
	GridBagLayout btnLayout = new GridBagLayout();
	JPanel panelUpDown = new JPanel();
	JRadioButton btnDown = new JRadioButton();
	JRadioButton btnUp = new JRadioButton();
	TitledBorder borderUpDown;
	/**
	 * Entry 0 is the replace title and entry 1 the find title, read by showReplace and showFind;
	 * filled in sxInit.
	 */
	private MessageStringArray titles=null;
	private SXJInfo finishedSearchingInfo=null;
	/** Where the last search selected its match, or -1; a Down search from there goes on after it. */
	private int lastFound = -1;
	/**
	 * Stored in FindOptions.direction: DIR_DOWN searches forward with indexOf, DIR_UP backward
	 * with lastIndexOf.
	 */
	private static final int DIR_DOWN=0;
	private static final int DIR_UP=1;
	
	/**  Konstruktor
	 * @param frame Frame Besitzer
	 * @param title String Titel
	 * @param modal boolean über Dialog - Modus
	 */
	public ReplaceBox(Frame frame, String title, boolean modal) {
		super(frame, title, modal);
		try {
			// sxInit must run after jbInit, because it overwrites the placeholder texts and the
			// border title that jbInit sets; any exception is only printed and the dialog stays
			// partly set up.
			jbInit();
			sxInit();
			pack();
			setLocation(400,400);
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}
	
	public ReplaceBox(Frame frame, String title, TextPane textPane) {
		this(frame, title, true);
		// Assigned only after the full setup in this(...), so nothing during setup may use the
		// pane.
		this.textPane = textPane;
	}
	
	public ReplaceBox(Frame frame, TextPane textPane) {
		this(frame, "", textPane);
	}

	public ReplaceBox() {
		this(null, "", false);
	}
	
	/** Initialisiert alle Komonenten 
	*/
	void jbInit() throws Exception {
		// Must exist before sxInit sets its title from the messages.
		borderUpDown = new TitledBorder("");
		mainPanel.setLayout(mainLayout);
		lblFindtext.setNextFocusableComponent(inpFindtext);
		lblFindtext.setText("#what#");
		inpFindtext.setBorder(BorderFactory.createLoweredBevelBorder());
		// Focus order: find field, replace field, match case, Down, Find; Replace, Replace All,
		// Cancel, then back to the find field.
		inpFindtext.setNextFocusableComponent(inpReplace);
		// Every focusable component gets this listener, so Escape closes the dialog wherever the
		// focus is.
		inpFindtext.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				checkGlobalKey(e);
			}
		});
		// Text changed through an input method resets the caret, so the next search starts at the
		// beginning, or at the end for Up.
		inpFindtext.addInputMethodListener(new java.awt.event.InputMethodListener() {
			public void caretPositionChanged(InputMethodEvent e) {
			}
			public void inputMethodTextChanged(InputMethodEvent e) {
				inpFindtext_inputMethodTextChanged(e);
			}
		});
		btnFind.setText("#find#");
		btnFind.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				checkGlobalKey(e);
			}
		});
		btnFind.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnFind_actionPerformed(e);
			}
		});
		btnCancel.setNextFocusableComponent(inpFindtext);
		btnCancel.setText("#cancel#");
		btnCancel.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				checkGlobalKey(e);
			}
		});
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed(e);
			}
		});
		btnMatchCase.setNextFocusableComponent(btnDown);
		btnMatchCase.setText("#case#");
		btnMatchCase.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				checkGlobalKey(e);
			}
		});
		lblReplaceWith.setNextFocusableComponent(inpReplace);
		lblReplaceWith.setText("#with#");
		// Starts disabled; findText enables it only after a match was selected, so Replace acts on
		// a found selection.
		btnReplace.setEnabled(false);
		btnReplace.setNextFocusableComponent(btnReplaceAll);
		btnReplace.setText("#repl#");
		btnReplace.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				checkGlobalKey(e);
			}
		});
		btnReplace.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnReplace_actionPerformed(e);
			}
		});
		btnReplaceAll.setNextFocusableComponent(btnCancel);
		btnReplaceAll.setText("#replall#");
		btnReplaceAll.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				checkGlobalKey(e);
			}
		});
		btnReplaceAll.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnReplaceAll_actionPerformed(e);
			}
		});
		btnPanel.setLayout(btnLayout);
		panelUpDown.setBorder(borderUpDown);
		// The two direction buttons are in no ButtonGroup, so their action handlers deselect each
		// other, and keep their own button selected, by hand.
		btnDown.setSelected(true);
		btnDown.setNextFocusableComponent(btnFind);
		btnDown.setText("#down#");
		btnDown.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				checkGlobalKey(e);
			}
		});
		btnDown.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnDown_actionPerformed(e);
			}
		});
		btnUp.setNextFocusableComponent(btnDown);
		btnUp.setText("#up#");
		btnUp.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				checkGlobalKey(e);
			}
		});
		btnUp.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnUp_actionPerformed(e);
			}
		});
		borderUpDown.setTitle("#dir#");
		inpReplace.setNextFocusableComponent(btnMatchCase);
		inpReplace.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyTyped(KeyEvent e) {
				checkGlobalKey(e);
			}
		});
		getContentPane().add(mainPanel);
		
		panelUpDown.add(btnUp, null);
		panelUpDown.add(btnDown, null);

		mainPanel.add(lblFindtext,	new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(hmargin, vmargin, 0, 0), 0, 0));
			
		// ipadx 200 widens the field by 200 pixels beyond its preferred width.
		mainPanel.add(inpFindtext, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(hmargin, vmargin, 0, 0), 200, 0));
			
		mainPanel.add(lblReplaceWith, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(vdistance, hmargin, 0, 0), 0, 0));

		mainPanel.add(inpReplace, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(vdistance, hmargin, 0, 0), 200, 0));

		mainPanel.add(btnMatchCase,	new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
			,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(vdistance, hmargin, vmargin, vmargin), 0, 0));

		mainPanel.add(panelUpDown, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(vdistance, 0, vmargin, 0), 0, 0));
			
		// The button column spans all three rows and is anchored to the top.
		mainPanel.add(btnPanel, new GridBagConstraints(2, 0, 1, 3, 0.0, 0.0
			,GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(hmargin, hmargin, vmargin, vmargin), 0, 0));
			
		btnPanel.add(btnFind, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			
		btnPanel.add(btnReplace, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));

		btnPanel.add(btnReplaceAll, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
			
		btnPanel.add(btnCancel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
			,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0));
	}

	/** Holt die Titel und Beschriftungen der Komponenten aus den Message-Arrays.
	 */
	void sxInit() {
		// Entries 0 and 1 are required by showReplace and showFind.
		titles = new MessageStringArray(MessageStringArray.IDS_REPL_TITLE);	// +-> Titles are required!
		finishedSearchingInfo = new SXJInfo(SXJInfo.IDINFO_FINISHED_SEARCHING);
		MessageStringArray msgLabels = new MessageStringArray(MessageStringArray.IDS_REPL_LABELS);// +-> Labels
		msgLabels.getAt(0).toLabel(lblFindtext);
		msgLabels.getAt(1).toLabel(lblReplaceWith);
		MessageStringArray titles = new MessageStringArray(MessageStringArray.IDS_REPL_BTNS1);		// +-> Buttons
		titles.getAt(0).toButton(btnFind);
		titles.getAt(1).toButton(btnReplace);
		titles.getAt(2).toButton(btnReplaceAll);
		titles.getAt(3).toButton(btnCancel);
		titles = new MessageStringArray(MessageStringArray.IDS_REPL_BTNS2);				// +-> Checks
		titles.getAt(0).toButton(btnMatchCase);
		// Entry 1 of the checks group replaces the "#dir#" placeholder of the direction border.
		borderUpDown.setTitle(titles.getAt(1).toString());
		titles.getAt(2).toButton(btnUp);
		titles.getAt(3).toButton(btnDown);
	}
	
	public void showReplace() {
		// Visibility is set before showing, so the size recomputed from the visible components
		// fits the mode.
		setReplaceVisible(true);
		setTitle(titles.getAt(0).toString());
		setVisible(true);
	}

	public void showFind() {
		setReplaceVisible(false);
		setTitle(titles.getAt(1).toString());
		setVisible(true);
	}

	private void setReplaceVisible(boolean visible) {
		lblReplaceWith.setVisible(visible);
		inpReplace.setVisible(visible);
		btnReplace.setVisible(visible);
		btnReplaceAll.setVisible(visible);
		// GridBagLayout skips invisible components, so in find mode the dialog shrinks to the
		// remaining ones.
		setSize(getPreferredSize());
	}
	
	/** Liefert die Preferred size mit einem Hoehenzuschlag von 20,
	 * solange firstLayout nicht gesetzt ist.
	 * @see java.awt.Container#getPreferredSize()
	 */
	public Dimension getPreferredSize() {
		// firstLayout is false after every call, so with the shown code each call adds 20 pixels,
		// e.g. a height of 180 becomes 200.
		Dimension preferredSize = super.getPreferredSize();
		if(!firstLayout) {
			preferredSize.height = preferredSize.height + 20;
		}
		firstLayout = false;
		return preferredSize;
	}

	/** EventListener fuer Button FIND
	 * @param ActionEvent e
	 */
	void btnFind_actionPerformed(ActionEvent e) {
		findText();
	}

	/** EventListener fuer Button Cancel
	 * @param ActionEvent e
	 */
	void btnCancel_actionPerformed(ActionEvent e) {
		closeBox();
	}
	
	/** Schliessen dieses Dialogs
	 */
	private void closeBox() 
	{
		dispose();
	}
	

	/** Sucht den eingegebenen Text vom Caretpunkt
	 * aus im aktuellen Textpane.
	 * @param errorBox, true = Info Box wird angezeigt, wenn nichts gefunden wurde
	 * @return -1 = nichts gefunden; sonst Position des gefundenen Textes
	 */

	public int findText(boolean errorBox) {
		// With Match case unchecked, both the text and the search string are uppercased before
		// comparing.
		boolean ignoreCase = !btnMatchCase.isSelected();
		// The search starts from the current caret position of the pane.
		return findText(inpFindtext.getText(), textPane.getCaretPosition(), new FindOptions(ignoreCase, errorBox, getDirection()));
	}
	
	private int getDirection(){
		int direction;
		if (btnDown.isSelected()){
			direction = DIR_DOWN;
		} else {
			direction = DIR_UP;
		}
		return direction;
	}
	
	/** Text suchen
	 */
	public int findText() {
		return findText(true);
	}
	
	/** Liest den Text aus dem Textpane
	 * Falls globale Caseignorierung dann uebersetzt er den Text gleich
	 * @return String, der Text
	 */
	private String getText(boolean ignoreCase) {
		String text = textPane.getText();
		if(ignoreCase) {
			text = toUpperCase(text);
		}
		return text;
	}

	/** Uppercases char by char, so every position stays that of the pane's text. */
	private static String toUpperCase(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = Character.toUpperCase(chars[i]);
		}
		return new String(chars);
	}
	
	/** Suchalgorithmus Grobeinteilung
	 * Gesucht wird im String mit indexOf bzw. lastIndexOf und den in der Klasse
	 * FindOptions uebergebenen Parametern. 
	 * Sofern:
	 * 		Die Suche beginnt immer von der Caretposition aus.
	 * 		Nach der Suche wird der gefundene Text selektiert.
	 * 		Nach erfolgloser Suche wird der Caret auf den Anfang (fuer Up auf das Ende) des Textes gesetzt.
	 * 		
	 * @param searchText String, der zu suchende String
	 * @param caretPos int, die Caret position, ab der gesucht wird
	 * @param options, FindOptions, zum Suchlaufmodus
	 * @return Position des gefundenen Textes, sonst -1
	 */
	int findText(String searchText, int caretPos, FindOptions options) {
		String text = getText(options.ignoreCase);
		int position;
		
		if(options.ignoreCase) {
			searchText = toUpperCase(searchText);
		}
		
		// Down searches from the caret, or from one after it where the last match starts, Up from
		// one before it; e.g. caret 10 on the last match searches forward from index 11, or
		// backward for a match starting at index 9 or earlier.
		if (options.direction == DIR_DOWN){
			position = text.indexOf(searchText, caretPos == lastFound ? caretPos + 1 : caretPos);
		} else {
			position = text.lastIndexOf(searchText, caretPos - 1);
		}		
		lastFound = position;
		
		// Replace is enabled only while this search has a selected match.
		btnReplace.setEnabled(position>=0);
		
		if(position >= 0) {
			textPane.select(position, position + searchText.length());
		} else {
			if(options.errorBox) {
				finishedSearchingInfo.reportInfo();
			}
			// After no match the caret moves to the start (Down) or end (Up), so the next search
			// wraps around.
			resetPosition();
		}
		return position;
	}

	/** Ersetzt den aktuell selektierten Text und sucht weiter
	 */
	void replaceText() {
		// Replaces what the last search selected, then searches on, showing the info box when
		// nothing more is found.
		textPane.replaceSelection(inpReplace.getText());
		lastFound = -1;
		this.findText();
	}

	/** Wiederholte Textersetzung
	 */
	void replaceAll() {
		// Each pass searches without the info box and replaces the hit; the loop stops as soon as
		// no match is found. An empty find text, which matches everywhere, replaces nothing.
		while (inpFindtext.getText().length() > 0 && findText(false) >= 0) {
			textPane.replaceSelection(inpReplace.getText());
			lastFound = -1;
		}
	}

	/** Zurücksetzen der Carret Position
	 */
	void resetPosition() {
		int position;
		if (getDirection() == DIR_DOWN){
			position = 0;
		}else{
			// For Up the caret goes behind the last character, so lastIndexOf covers the whole
			// text.
			position = textPane.getText().length();
		}		
		textPane.select(position, position);
	}
	

	/** EventListener fuer Feld Findtext
	 * @param InputMethodEvent e
	 */
	void inpFindtext_inputMethodTextChanged(InputMethodEvent e) {
		resetPosition();
	}


	/** EventListener fuer Button Replacement All
	 * @param ActionEvent e
	 */
	void btnReplaceAll_actionPerformed(ActionEvent e) {
		replaceAll();
	}

	/** EventListener fuer Button Replacement
	 * @param ActionEvent e
	 */
	void btnReplace_actionPerformed(ActionEvent e) {
		replaceText();
	}

	/** EventListener fuer Button Up
	 * @param ActionEvent e
	 */
	void btnUp_actionPerformed(ActionEvent e) {
		// Deselecting the other button keeps the choice exclusive, and the reset starts the search
		// at the end that fits the new direction.
		btnDown.setSelected(false);
		btnUp.setSelected(true);
		resetPosition();
	}

	/** EventListener fuer Button Down
	 * @param ActionEvent e
	 */
	void btnDown_actionPerformed(ActionEvent e) {
		btnUp.setSelected(false);
		btnDown.setSelected(true);
		resetPosition();
	}
	
	/**
	 * Search settings for one call; the default constructor means case-sensitive, with info box,
	 * downward.
	 */
	class FindOptions {
		public boolean ignoreCase;
		public boolean errorBox;
		public int direction;
		
		public FindOptions() {
			this(false, true, DIR_DOWN);
		}
		public FindOptions(boolean ignoreCase, boolean errorBox, int direction) {
			this.ignoreCase = ignoreCase;
			this.errorBox = errorBox;
			this.direction  = direction;
		}
	}
	/** Globale Keys selektieren, die im Dialog wirken
	 * @param KeyEvent e
	 */
	void checkGlobalKey(KeyEvent e) {
		// Character 27 is Escape.
		if(e.getKeyChar() == (char) 27) {
			closeBox();
		}
	}
}
