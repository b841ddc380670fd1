/*
 * Base frame for a multi-step wizard that shows one StepPanel at a time, with Back, Next, Finish,
 * Cancel and Help buttons. A subclass fills stepPanels with one panel per step and calls
 * finishInit, which stacks them in the center panel; the first switchPanel call then shows the
 * current step. Each move saves the visible panel with updateData(true) and loads the target with
 * updateData(false), and if either fails the old panel and step stay. Subclasses supply the
 * cancel, finish and close behaviour through the abstract methods.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Abstrakte Basis-Wizard-Klasse
 * mit Steps (0-N) 
 */
public abstract class WizardFrame extends JFrame {
	//OffenWizard?
	private boolean isOpen = false;

	//Aktueller Step (0-N)
	int step = 0;

	//Panels der Steps
	StepPanel[] stepPanels;
	/**
	 * Null until the first successful switchPanel, and Finish and Help dereference it, so a panel
	 * must be shown before either is used.
	 */
	StepPanel currentPanel;

	JPanel buttonPanel = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	JButton btnBack = new JButton();
	JButton btnNext = new JButton();
	JButton btnFinish = new JButton();
	JButton btnCancel = new JButton();
	JButton btnHelp = new JButton();
	FlowLayout flowLayout1 = new FlowLayout();
	Border border1;
	/**
	 * May be null; getApp and the frame icon both depend on it.
	 */
	MainFrame parent;
	JPanel northPanel = new JPanel();
	JPanel eastPanel = new JPanel();
	JPanel centerPanel = new JPanel();
	OverlayLayout centerPanelLayout = new OverlayLayout();
	int steps;
	String title;

	/**
	 * Konstruktor WizardFrame ohne Parent
	 * @param steps
	 */
	public WizardFrame(int steps) {
		this(null, steps);
	}

	/**
	 * Konstruktor WizardFrame
	 * mit Steps für N-Panels
	 * @param parent
	 * @param steps
	 */
	public WizardFrame(MainFrame parent, int steps) {
		this.parent = parent;
		this.steps = steps;
		// The array starts with every slot null, so the subclass must fill each slot before
		// finishInit or switchPanel reads it.
		this.stepPanels = new StepPanel[steps];

		jbInit();
		btnInit();
	}

	private void jbInit() {
		border1 = BorderFactory.createEmptyBorder(2, 2, 2, 2);
		this.addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				this_windowClosed(e);
			}

			public void windowClosing(WindowEvent e) {
				this_windowClosing(e);
			}
		});
		this.getContentPane().setLayout(borderLayout1);
		setResizable(false);
		this.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				this_keyReleased(e);
			}
		});

		btnBack.setNextFocusableComponent(btnNext);
		btnBack.setText("#Back#");
		btnBack.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnBack_actionPerformed(e);
			}
		});
		btnNext.setNextFocusableComponent(btnFinish);
		btnNext.setText("#Next#");
		btnNext.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnNext_actionPerformed(e);
			}
		});
		btnFinish.setNextFocusableComponent(btnCancel);
		btnFinish.setText("#Finish#");
		btnFinish.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnFinish_actionPerformed(e);
			}
		});
		btnCancel.setNextFocusableComponent(btnHelp);
		btnCancel.setText("#Cancel#");
		btnHelp.setNextFocusableComponent(currentPanel);
		btnHelp.setText("#Help#");
		btnHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnHelp_actionPerformed(e);
			}
		});
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				btnCancel_actionPerformed(e);
			}
		});
		borderLayout1.setHgap(5);
		borderLayout1.setVgap(5);
		buttonPanel.setLayout(flowLayout1);
		centerPanel.setLayout(centerPanelLayout);
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(btnBack, null);
		buttonPanel.add(btnNext, null);
		buttonPanel.add(btnFinish, null);
		buttonPanel.add(btnCancel, null);
		buttonPanel.add(btnHelp, null);
		this.getContentPane().add(northPanel, BorderLayout.NORTH);
		this.getContentPane().add(eastPanel, BorderLayout.EAST);
		this.getContentPane().add(centerPanel, BorderLayout.CENTER);
		if (parent != null)
			this.setIconImage(getApp().getIcon().getImage());
	}

	//Button Initialisieren
	private void btnInit() {
		MessageStringArray btnMsgs = new MessageStringArray(MessageStringArray.IDS_JBTN_WIZARD);
		btnMsgs.getAt(0).toButton(btnBack);
		btnMsgs.getAt(1).toButton(btnNext);
		btnMsgs.getAt(2).toButton(btnFinish);
		btnMsgs.getAt(3).toButton(btnCancel);
		btnMsgs.getAt(4).toButton(btnHelp);
		MessageStringArray btnMsgs2 = new MessageStringArray(MessageStringArray.IDS_TIPS_WIZARD);
		btnBack.setToolTipText(btnMsgs2.getAt(0).toString());
		btnNext.setToolTipText(btnMsgs2.getAt(1).toString());
		btnFinish.setToolTipText(btnMsgs2.getAt(2).toString());
		btnCancel.setToolTipText(btnMsgs2.getAt(3).toString());
		btnHelp.setToolTipText(btnMsgs2.getAt(4).toString());
	}

	/**
	 * Finish Wizard-Frame Initialisierung
	 */
	public void finishInit() {
		//Panels Hinzufügen
		for (int i = 0; i < steps; i++)
			centerPanel.add(stepPanels[i], null);
	}

	/**
	 * Einstellen Titel des Wizard-Frames
	 */
	public void setTitle(String str) {
		// Only the base title is stored; the frame's visible title changes only in switchPanel,
		// which adds the step position to it.
		title = str;
	}

	// Event Dispatch-Methode bei Beenden
	abstract void onClosed();

	/**
	 * Swing can deliver both windowClosing and windowClosed for a single close, so onClosed may
	 * run twice.
	 */
	void this_windowClosed(WindowEvent e) {
		isOpen = false;
		onClosed();
	}

	void this_windowClosing(WindowEvent e) {
		isOpen = false;
		onClosed();
	}

	/**
	 * Wizard Offen?
	 * @return
	 */
	boolean isOpen() {
		return isOpen;
	}

	/*
	 * Update aktueller Step / Panel
	 */
	protected void switchPanel() throws SXException {
		if (currentPanel != null) {
			//Panel vorher ausblenden
			currentPanel.setVisible(false);
			try {
				// Saving the old panel first lets invalid input stop the move: the panel is shown
				// again and the exception goes to the caller, which puts step back.
				currentPanel.updateData(true);
			} catch (SXException ex) {
				// Error message wird im Aufrufer ausgegeben
				currentPanel.setVisible(true);
				throw ex;
			}
		}
		// New panel loads its data before it becomes visible, so it never shows stale values. If
		// that fails the old panel is shown again, as above.
		try {
			stepPanels[step].updateData(false);
		} catch (SXException ex) {
			if (currentPanel != null)
				currentPanel.setVisible(true);
			throw ex;
		}
		currentPanel = stepPanels[step];
		//Panel erst anzeigen
		currentPanel.setVisible(true);
		currentPanel.setDefaultFocus();
		resize();
		btnBack.setEnabled(step > 0);
		// Back is disabled on the first step and Next on the last, which keeps step between 0 and
		// steps-1; the title then gets the 1-based position, so index 1 of 3 passes 2 and 3.
		btnNext.setEnabled(step < steps - 1);
		//SuperFrame Update
		super.setTitle(
			(new MessageString(MessageString.IDS_TIT_WIZARD, title, step + 1, steps)).toString());
	}

	/**
	* Resize Wizard auf die bevorzugte Größe
	*/
	public void resize() {
		// Called after each panel switch so that the frame, which the user cannot resize, fits the
		// newly shown panel.
		setSize(getPreferredSize());
	}

	/**
	 * Zugriff auf App
	 * @return AppMain-Class
	 */
	public AppMain getApp() {
		// Throws NullPointerException if the frame was built without a parent.
		return parent.getApp();
	}

	// Ereigniss Cancel
	void btnCancel_actionPerformed(ActionEvent e) {
		onCancel();
	}

	// Ereigniss Cancel Methode
	abstract void onCancel();

	// Ereigniss Finish Methode
	abstract boolean onFinish();

	// Ereigniss Back
	void btnBack_actionPerformed(ActionEvent e) {
		// The step index is changed before switchPanel because switchPanel reads the new index,
		// and the catch block changes it back.
		--step;
		try {
			switchPanel();
		} catch (SXException ex) {
			ex.reportError(this);
			//Nur wenn durch Error
			step++;
		}
	}

	// Ereigniss Next
	void btnNext_actionPerformed(ActionEvent e) {
		++step;
		try {
			switchPanel();
		} catch (SXException ex) {
			ex.reportError(this);
			//Nur wenn durch Error
			step--;
		}
	}

	// Ereigniss Finish
	void btnFinish_actionPerformed(ActionEvent e) {
		try {
			// The visible panel is saved first, then each other panel is loaded and saved again,
			// so every step writes its values before onFinish runs.
			currentPanel.updateData(true);
			//Alle übrigen Panels werden zum Schluß nochmal aktualisiert
			for (int i = 0; i < steps; i++)
				if (step != i) {
					stepPanels[i].updateData(false);
					stepPanels[i].updateData(true);
				}
			// Frame während Finish deaktivieren
			setEnabled(false);
			// If onFinish returns false the wizard stays open, so the frame is enabled again for
			// further edits.
			if (!onFinish()) {
				setEnabled(true); //Weitermachen
			}
		} catch (Throwable ex) {
			// Throwable is caught so that any failure during saving or finishing is reported
			// instead of leaving the event handler.
			SXException.reportError(ex);
		}
	}

	// Ereigniss Release
	void this_keyReleased(KeyEvent e) {
		// Escape cancels just like the Cancel button; because the listener is on the frame, it
		// fires only while the frame itself has key focus.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			onCancel();
			return;
		}
	}

	abstract void onHelp();

	void btnHelp_actionPerformed(ActionEvent e) {
		// Help is delegated to the visible panel, and the wizard is then brought to the front.
		currentPanel.onHelp();
		this.toFront();
	}
}
