/*
 * Holds a message string that the native sxsdk library resolves from a numeric id, optionally
 * formatted with arguments. It applies the string's text, mnemonic and keyboard accelerator to
 * Swing buttons, menu items and labels. Each id-based constructor initialises the native side
 * first, then has initAccelerator fill the Accelerator's key and modifier fields. Instances built
 * from an existing handle do not own it; the others release their native data in finalize.
 */
package com.zallador.ino.sxs.sxjwizard;

import java.awt.Component;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

/**
	String from message definition file.
	Note: As Swing has what it calls accelerators but the
		real accelerators, we have to really opt between
		whether we load the VK from DLL or from the message
		string file!
*/
public class MessageString extends NativeClass
{
	/**
	 * These ids are passed unchanged to nativeInit and load to pick the message.
	 */
	public static final int IDS_TIT_SXJWIZARD = 0;
	public static final int IDS_JAVA_EXECUTABLES = 1;
	public static final int IDS_TIT_WIZARD = 2;
	public static final int IDS_SOURCEFILE = 3;
	public static final int IDS_ST1_WELCOME = 4;
	public static final int IDS_INP_DESC = 5;
	public static final int IDS_ST2_WELCOME = 6;
	public static final int IDS_TIT_FILESELECT = 7;
	public static final int IDS_BTN_SELECT = 8;
	public static final int IDS_PK0_FULLPATH = 9;
	public static final int IDS_PK0_RELDIR = 10;
	public static final int IDS_PK1_LBL = 11;
	public static final int IDS_PK2_HELPFILE = 12;
	public static final int IDS_PK_REF = 13;
	public static final int IDS_PK_DIR = 14;
	public static final int IDS_PK3_HELPFILES = 15;
	public static final int IDS_PK3_HELPFILE = 16;
	public static final int IDS_TIT_PACK = 17;
	public static final int IDS_REFLIST_TITLE = 18;
	public static final int IDS_PKC_TITLE = 19;
	public static final int IDS_PKC_ALLHDR = 20;
	public static final int IDS_PKC_JAVAF = 21;
	public static final int IDS_PKC_INSTF = 22;
	public static final int IDS_PKC_SXSHELPF = 23;
	public static final int IDS_PKC_SXFHELPF = 24;
	public static final int IDS_LBL_REFLIST = 25;

	private class Accelerator
	{
		public int vKey = 0;		
		public boolean isAlt = false;
		public boolean isCtrl = false;
		public boolean isShift = false;

		public KeyStroke getAccelerator ()
		{
			int vKey = acc.vKey;
			// A key code of 0 means no accelerator was loaded, so menu items keep none.
			if (vKey == 0)
				return null;

			// map native key codes to VK_xy
			if (vKey == vkDel)
				vKey = KeyEvent.VK_DELETE;
			else if (vKey == vkIns)
				vKey = KeyEvent.VK_INSERT;
			
			// Example: vKey for S with isCtrl and isShift set gives CTRL_MASK|SHIFT_MASK, i.e.
			// Ctrl+Shift+S.
			int modifiers = 0;			
			if (acc.isCtrl)
				modifiers |= KeyEvent.CTRL_MASK;
			if (acc.isShift)
				modifiers |= KeyEvent.SHIFT_MASK;
			if (acc.isAlt)
				modifiers |= KeyEvent.ALT_MASK;

			return KeyStroke.getKeyStroke (vKey, modifiers);
		}
	}
	private Accelerator acc = new Accelerator();
	private static int vkDel = 0;		// values retrieved on staticInit()
	private static int vkIns = 0;

	public MessageString () { }
	public MessageString (int ids)
	{
		nativeInit (ids);
		initAccelerator (acc);
	}
	public MessageString (int ids, String arg)
	{
		nativeInit (ids, arg);
		initAccelerator (acc);
	}
	public MessageString (int ids, String arg0, int iArg1, int iArg2)
	{
		nativeInit (ids, arg0, iArg1, iArg2);
		initAccelerator (acc);
	}
	public MessageString (long nativeHandle)
	{
		super (nativeHandle);
		// The handle is owned by another native object, such as an entry of a MessageStringArray,
		// so finalize must not unload it.
		isOwnHandle = false;
		initAccelerator (acc);
	}
    public void finalize()
    {
        if (isOwnHandle)
            unload();
    }
	/** loads string and sets JLabel */
	public static void setLabel (JLabel label, int ids)
	{
		(new MessageString (ids)).toLabel (label);
	}
	public static void setLabel (JLabel label, int ids, String arg)
	{
		(new MessageString (ids, arg)).toLabel (label);
	}
	/** Sets the button properties */
	public void toButton (AbstractButton button)
	{	button.setText (toString());
		button.setMnemonic (getMnemonic ());
		// Only menu items can show an accelerator; plain buttons get just text and mnemonic.
		if (button instanceof JMenuItem)
		{
			JMenuItem mItem = (JMenuItem)button;
			KeyStroke accel = acc.getAccelerator();
			if (accel != null)
				mItem.setAccelerator (accel);
		}
	}
	/** Sets the JLabel properties */
	public void toLabel (JLabel label)
	{
		label.setText (toString());
		// The mnemonic and focus accelerator are applied only when the label is tied to a next
		// focusable component.
		Component focusedComp = label.getNextFocusableComponent();
		// If not JTextComponent, Lbl def may define accelerator, but
		// JSwing won't keep it, so keep it in Lbl and ignore it here.
		if (focusedComp != null)
		{
			try
			{
				// The cast below throws for a focus target that is not a text component. Catching
				// Throwable keeps the label's mnemonic, already set here, and skips only the focus
				// accelerator.
				label.setDisplayedMnemonic (getMnemonic ());
				((JTextComponent)focusedComp).setFocusAccelerator (getMnemonic ());
			} catch (Throwable te) { }
		}
	}
	public native String toString (); 
	public native char getMnemonic (); 
	// Accelerator load itself;
	private native void nativeInit (int ids);
	private native void nativeInit (int ids, String arg);
	private native void nativeInit (int ids, String arg0, int iArg1, int iArg2);
   private native void unload();
    public static native String load (int ids);
    public static native String load (int ids, String arg);
   private native void initAccelerator (Accelerator accel);
   private static native void staticInit();
	static 
	{	 
		// Runs once when the class loads, before any constructor, so vkDel and vkIns are filled
		// before getAccelerator compares key codes against them.
		staticInit();
	}
}
