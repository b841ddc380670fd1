package com.zallador.ino.sxs.sxjwizard;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;

/**
 * Base of the wizard's dialogs: creates the OK and Cancel buttons, labelled from message array
 * 17, and hands their actions to btnOk_actionPerformed and btnCancel_actionPerformed. Subclasses
 * place the buttons themselves.
 */
public abstract class WizDialog extends JDialog {
	JButton btnOk = new JButton();
	JButton btnCancel = new JButton();

	/** A modal dialog. */
	public WizDialog(Frame owner, String title) {
		this(owner, title, true);
	}

	public WizDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		MessageStringArray labels = new MessageStringArray(MessageStringArray.IDS_BTN_OKCANCEL);
		labels.getAt(0).toButton(btnOk);
		labels.getAt(1).toButton(btnCancel);
		btnOk.addActionListener(e -> btnOk_actionPerformed(e));
		btnCancel.addActionListener(e -> btnCancel_actionPerformed(e));
	}

	void btnOk_actionPerformed(ActionEvent e) {
		dispose();
	}

	void btnCancel_actionPerformed(ActionEvent e) {
		dispose();
	}
}
