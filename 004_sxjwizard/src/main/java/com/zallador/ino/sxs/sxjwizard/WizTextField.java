/*
 * A JTextField that refuses any insert that would push its text past a character limit, and whose
 * reported sizes are held within pixel width bounds. The field uses a WizDocument as its model.
 * After each accepted insert or removal, the document calls back into the field, which passes the
 * full new text to the single registered TextChangeListener. The width bounds are applied each
 * time Swing asks for a minimum, maximum or preferred size, so new bounds take effect at the next
 * layout.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text-feld mit beliebigen Länge-Begrenzungen
 */
public class WizTextField extends JTextField {

	TextChangeListener listener = null;

	/**
	 * Zero means no limit; any positive value is the most characters the document will hold.
	 */
	private int textLimit = 0;
	private int minWidth = 0;
	/**
	 * A maxWidth of zero leaves widths unbounded, and minWidth can only ever widen a size.
	 */
	private int maxWidth = 0;

	public WizTextField() {
		super();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Einstellen der Feld-Länge im Zeichen
	 */
	public void setTextLimit(int textLimit) {
		this.textLimit = textLimit;
	}

	/**
	 * Einstellen der Feld-Minimal-Breite in Pixel
	 */
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	/**
	 * Einstellen der Feld-Maximal-Breite in Pixel
	 */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	/**
	 * Einstellen der Feld-Breite
	 * in Pixel
	 */
	public void setExactWidth(int width) {
		setMinWidth(width);
		setMaxWidth(width);
	}

	protected Document createDefaultModel() {
		return new WizDocument(this);
	}

	/**
	 * Einstellen Event Listens
	 * @param listener
	 */
	public void addTextChangeListener(TextChangeListener listener) {
		// Only one listener is kept, so a second call replaces the first, and passing null stops
		// notifications.
		this.listener = listener;
	}

	void textChanged() {
		String txt = this.getText();
		if (listener != null)
			listener.textChanged(txt);
	}

	//Überschreibe Default Methode wegen der Größe
	public Dimension getMinimumSize() {
		Dimension minSize = super.getMinimumSize();
		checkMinWidth(minSize);

		return minSize;
	}

	//Überschreibe Default Methode wegen der Größe
	public Dimension getMaximumSize() {
		Dimension maxSize = super.getMaximumSize();
		checkMaxWidth(maxSize);

		return maxSize;
	}

	//Überschreibe Default Methode wegen der Größe
	public Dimension getPreferredSize() {
		Dimension defSize = super.getPreferredSize();
		checkMinWidth(defSize);
		checkMaxWidth(defSize);
		// The minimum is applied before the maximum, so if they conflict the maximum wins: with
		// preferred width 50, min 80 and max 60, the result is 60.
		return defSize;
	}

	//Minimalbreite
	private void checkMinWidth(Dimension d) {
		if (d.width < minWidth)
			d.width = minWidth;
	}

	//Maximalbreite
	private void checkMaxWidth(Dimension d) {
		if (maxWidth > 0 && d.width > maxWidth)
			d.width = maxWidth;
	}

	static class WizDocument extends PlainDocument {
		private final WizTextField textField;

		WizDocument(WizTextField textField) {
			super();
			this.textField = textField;
		}

		public void insertString(int offs, String str, AttributeSet a)
			throws BadLocationException {
			// An insert that is too long is rejected whole, not cut short: with a limit of 5 and 3
			// characters present, pasting 3 more only beeps and adds nothing.
			if (textField.textLimit > 0
				&& str != null
				&& getLength() + str.length() > textField.textLimit) {
				Toolkit.getDefaultToolkit().beep();
				return; //Tastenanschlag ignorieren
			}
			super.insertString(offs, str, a);
			textField.textChanged();
		}

		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs, len);
			textField.textChanged();
		}
	};

	private void jbInit() throws Exception {
		this.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {
			}

			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
			}
		});
	}

}
