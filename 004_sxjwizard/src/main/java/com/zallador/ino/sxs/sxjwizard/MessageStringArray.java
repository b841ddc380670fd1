/*
 * Loads a native list of message strings from an id and hands out entries as MessageString
 * objects. Each entry wraps the native handle of that entry without owning it, so only the array
 * frees the native data, in finalize.
 */
package com.zallador.ino.sxs.sxjwizard;

/**
	Array of MessageStrings
*/
public class MessageStringArray extends NativeClass
{
	public static final int IDS_JMNU_FILE = 0;
	public static final int IDS_JMNU_VIEW = 1;
	public static final int IDS_JMNU_SXS = 2;
	public static final int IDS_JMNU_JAVA = 3;
	public static final int IDS_JBTN_WIZARD = 4;
	public static final int IDS_MNU_HELP = 5;
	public static final int IDS_TIPS_WIZARD = 6;
	public static final int IDS_LBLS_STEP1 = 7;
	public static final int IDS_LBLS_STEP2 = 8;
	public static final int IDS_BTN_PK0 = 9;
	public static final int IDS_BTN_PK1 = 10;
	public static final int IDS_BTN_PK2_3 = 11;
	public static final int IDS_JMNU_EDIT = 12;
	public static final int IDS_REPL_TITLE = 13;
	public static final int IDS_REPL_LABELS = 14;
	public static final int IDS_REPL_BTNS1 = 15;
	public static final int IDS_REPL_BTNS2 = 16;
	public static final int IDS_BTN_OKCANCEL = 17;

   /**
    * Wraps a handle owned elsewhere, so finalize leaves it loaded.
    */
   private MessageStringArray (long nativeHandle)
	{	super (nativeHandle);
	  isOwnHandle = false;
   }
	public MessageStringArray () { }
	public MessageStringArray (int ids)
	{	nativeInit (ids);
	}
	public MessageStringArray (int ids, String arg)
	{	nativeInit (ids, arg);
	}
	/**
	 * The returned MessageString is built from a handle it does not own, so collecting it never
	 * unloads this array's entry.
	 */
	public MessageString getAt (int ids)
	{	return new MessageString (getNativeAt(ids));
	}
    public void finalize()
    {	if (isOwnHandle)
         unload();
    }
    private native void nativeInit (int ids);
    private native void nativeInit (int ids, String arg);
    private native long getNativeAt (int ids);
    private native void unload();
}
