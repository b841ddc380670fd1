/*
 * Bridges the dialog to native code in the sxsdk library, which is loaded when this class is
 * initialised. The constructor registers itself with the box and then stores the handle that
 * nativeInit returns.
 */
package com.zallador.ino.sxs.sxjwizard;

public class AddParamBoxHandler
{
  long nativeHandle = 0;

  public AddParamBoxHandler(AddParamBox box)
  {
    // Registered before nativeInit, so the box already has this handler when native code runs.
    box.setHandler(this);
    nativeHandle = nativeInit(box);
  }

  public void setNativeHandler(long value)
  {
    nativeHandle = value;
  }

  // connection to native handler functions
  static
  {
    System.loadLibrary("sxsdk");
  }

  public native long nativeInit(AddParamBox i); //Handle
  public native void onInit(AddParamBox i);
  public native void onChangeParamname(AddParamBox i);
  public native void onChangeXmltype(AddParamBox i);
  public native void onChangeAttribute(AddParamBox i);
  public native void onOK(AddParamBox i);
}
