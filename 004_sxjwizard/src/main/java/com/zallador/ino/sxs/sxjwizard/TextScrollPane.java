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
	public void setVisible_placeholder_unused() {
	}
}
