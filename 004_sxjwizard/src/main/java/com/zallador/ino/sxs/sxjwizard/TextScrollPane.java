package com.zallador.ino.sxs.sxjwizard;

/**
 * <p>
 * Title: TextScrollPane Class
 * </p>
 * <p>
 * Description: This class wraps a <code>WizEditorPane</code> in a scroll pane
 * and forwards the text operations to it.
 * <p>
 * 
 */
public class TextScrollPane extends javax.swing.JScrollPane {
	WizEditorPane content;

	public TextScrollPane() {
		this(new WizEditorPane());
	}

	/**
	 * 
	 * @param content
	 *            -- the text pane to encapsulate
	 */
	public TextScrollPane(WizEditorPane content) {
		super(content);
		this.content = content;
		// Runs after the field is set, since it uses content.
		jbInit();
	}

	private void jbInit() {
		content.setCaretColor(java.awt.Color.black);
		// SystemColor picks the overload below, so this colours the viewport and the editor rather
		// than only the scroll pane.
		setBackground(java.awt.SystemColor.window);
	}

	/**
	 * Sets the default focus to the given <code>Component c</code>
	 * 
	 */
	public void setDefaultFocus(java.awt.Component c) {
		content.setDefaultFocus(c);
	}

	/**
	 * Sets the <code>Background</code> color of the pane
	 * <code>b java.awt.SystemColor</code>
	 */
	public void setBackground(java.awt.SystemColor b) {
		// The viewport shows wherever the editor does not fill it.
		getViewport().setBackground(b);
		if (content != null)
			content.setBackground(b);
	}

	/**
	 * Sets the <code>Background</code> color of the pane
	 * <code>b java.awt.Color</code>
	 */
	public void setBackground(java.awt.Color b) {
		super.setBackground(b);
		// JScrollPane's constructor sets a background before content is set.
		if (content != null) {
			getViewport().setBackground(b);
			content.setBackground(b);
		}
	}

	/** The encapsulated editor. */
	public WizEditorPane getContent() {
		return content;
	}

	public void setText(String text) {
		content.setText(text);
	}

	public String getText() {
		return content.getText();
	}

	public boolean isDirty() {
		return content.isDirty();
	}

	public void setDirty(boolean dirty) {
		content.setDirty(dirty);
	}

	/** The offset of the first occurrence of s in the text, or -1. */
	public int indexOf(String s) {
		return getText().indexOf(s);
	}

	/**
	 * Selects from first to last, given as line and column counted from 1, last exclusive; a
	 * position past the end of its line or of the text is taken as that end.
	 */
	public void select(SourcePos first, SourcePos last) {
		select(offset(first), offset(last));
	}

	private int offset(SourcePos pos) {
		javax.swing.text.Element root = content.getDocument().getDefaultRootElement();
		int line = Math.max(0, Math.min(pos.line - 1, root.getElementCount() - 1));
		javax.swing.text.Element row = root.getElement(line);
		return Math.min(row.getStartOffset() + Math.max(0, pos.col - 1), row.getEndOffset() - 1);
	}

	public int getCaretPosition() {
		return content.getCaretPosition();
	}

	/** Selects from start to end, leaving the caret at the start, where searches go on from. */
	public void select(int start, int end) {
		content.setCaretPosition(end);
		content.moveCaretPosition(start);
	}

	public void replaceSelection(String text) {
		content.replaceSelection(text);
	}
}
