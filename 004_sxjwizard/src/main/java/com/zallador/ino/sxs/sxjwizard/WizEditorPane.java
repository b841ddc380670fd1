package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The plain-text editor of the wizard. It keeps a dirty flag, set by every change of its
 * document, and hands the focus on to a default component when asked.
 */
public class WizEditorPane extends JEditorPane {
	private boolean dirty = false;
	private Component defaultFocus = null;
	private final DocumentListener changes = new DocumentListener() {
		public void insertUpdate(DocumentEvent e) {
			dirty = true;
		}

		public void removeUpdate(DocumentEvent e) {
			dirty = true;
		}

		public void changedUpdate(DocumentEvent e) {
		}
	};

	public WizEditorPane() {
		setContentType("text/plain");
		getDocument().addDocumentListener(changes);
		addPropertyChangeListener("document", e -> {
			if (e.getOldValue() != null)
				((javax.swing.text.Document) e.getOldValue()).removeDocumentListener(changes);
			getDocument().addDocumentListener(changes);
		});
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** The component that gets the focus when this editor is asked for it by default. */
	public void setDefaultFocus(Component c) {
		defaultFocus = c;
	}

	public void requestFocus() {
		if (defaultFocus != null)
			defaultFocus.requestFocus();
		else
			super.requestFocus();
	}
}
