/*
 * Integer enumeration of execution kinds built on EnumType, with constants 0 to 4; toString and
 * check are native methods implemented outside Java.
 */
package com.zallador.ino.sxs.sxjwizard;

public class ExecType extends EnumType
{
  public static final int EXT_UNDEF=0;
  public static final int EXT_COM=1;
  public static final int EXT_JAVA=2;
  public static final int EXT_REPOSITORY=3;
  public static final int EXT_TRACE=4;

  public ExecType()
  {
    super();
  }
  public ExecType(int value)
  {
    super(value);
  }

  @Override
public native String toString();
  public static native void check();
}
