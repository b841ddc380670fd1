/*
 * Wraps JOptionPane so a message can be shown with its own title and parent and optionally wrapped
 * near 80 columns; showBox waits on the modal dialog and then keeps the chosen option as a String.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
	Interface class around displaying SwingBox/ErrorBox/WarningBox dialog boxes.
*/
public class MessageBox extends JOptionPane
{
	static final int linelen = 80;

	private String title;
	private Component parent;
	private String result = null;

	/** use setButtons() and showBox() to display dlg.
	*/
	public MessageBox (Component parent, String message, String title,
						int msgType, boolean breakLines)
	{
		super (breakLines (message, breakLines), msgType);
		this.title = title;
		this.parent = parent;
	}
	public MessageBox (Component parent, String message, String title,
						int msgType)
	{
		this (parent, message, title, msgType, false);
	}
	public MessageBox (Component parent, String message)
	{
		this (parent, message, "Error", JOptionPane.ERROR_MESSAGE);
	}
	public MessageBox ()
	{
		this (null, "");
	}

	public void setButtons (String[] buttons)
	{
		if (buttons != null)
			setOptions (buttons);
	}

	public void showBox ()
	{
		JDialog dialog = createDialog (parent, title);
		dialog.show();
		try
		{
			// A non-String value, such as a default option code, makes the cast fail and leaves
			// result unchanged.
			result = (String)value;
		} catch (Exception e) {}
	}
	public String getResult () { return result; }

	public static String breakLines (String text, boolean doBreakLines)
	{
		if (!doBreakLines)
			return text;

		String out = "";
		String rest = text;
		while (rest.length()>0)
		{	if (out.length()>0)
				out += "\n";

			int brk = getBreakPos (rest);
			if (brk < 0)
			{
				out += rest;
				rest = "";
			} else
			{
				out += rest.substring (0, brk);
				// A space at the break point is dropped so the next line does not begin with it.
				if (rest.charAt (brk)==' ')
					brk++;
				rest = rest.substring (brk);
			}
		}

		return out;
	}
	static int getBreakPos (String toBreak)
	{
		if (toBreak.length() <= linelen)
		{
			return -1;
		}

		int pos = toBreak.indexOf ("INOSX", 1);
		// A marker found before column 80 becomes the break point; the search starts at 1, so a
		// marker at 0 never splits. With no marker, -1 is returned and text of any length stays on
		// one line.
		if (pos < 0 || (pos > 0 && (pos < linelen)))
			return pos;

		int i = linelen;
		// A marker at or past column 80 falls through to here: the break goes at the first
		// whitespace at or after column 80, and none found means no break.
		while (i < toBreak.length() && !Character.isWhitespace (toBreak.charAt(i)))
			i++;
		if (i < toBreak.length())
			return i;
		else
			return -1;
	}
}
