package com.zallador.ino.sxs.sxjwizard;

/**
 * Class: Functype
 *
 * Stores the type of java function. On this enum, that means the
 * INO method type in Java.
 */
public class Functype extends EnumType {
    /** Method type definitions. **/
    final static public int  FUNC_OTHER              = 0;
    final static public int  FUNC_EVENT              = 1;
    final static public int  FUNC_MAPIN              = 2;
    final static public int  FUNC_MAPIN_NODEINFO     = 3;
    final static public int  FUNC_MAPOUT             = 4;
    final static public int  FUNC_MAPOUT_NODEINFO    = 5;
    final static public int  FUNC_DELETE             = 6;
    final static public int  FUNC_DELETE_NODEINFO    = 7;
    final static public int  FUNC_QUERY              = 8;
    /**
     * FUNC_LAST must equal the highest type value above. check() compares these constants against
     * the native definitions.
     */
    final static public int  FUNC_LAST               = 8; //Don't forget to set this!

    /** Create a functype of 0-value (which you can interpret if you wish) */
    public Functype() {}
    /** Create a function type with a definite value */
    public Functype(int n) {
        // Valid values run from FUNC_OTHER (0) to FUNC_LAST (8).
        setType(n);
    }
    /** 
     * Give the string representation of the type.
     * @return The name of the type.
     */
    public native String toString();
    /** Checks sanity between Java and native definitions */
    public static native void check();
}
