/*
 * The operations the handler's native code uses on the add-parameter dialog: showing it, filling
 * and reading its fields, enabling buttons, reading and setting attribute checks, and applying
 * texts.
 */
package com.zallador.ino.sxs.sxjwizard;

public interface AddParamBoxInterface
{
  void setHandler(AddParamBoxHandler handler);
  boolean display();
  void setXMLType(String s);
  void setParamname(String s);
  void enableAttButton(int att, boolean b);
  void setTitle(String s);
  void xmlTypeAddString(String s);
  String getParamname();
  String getXMLTypeValue();
  void enableOKWindow(boolean b);
  void setLangType(String s);
  void setAttributeCheck(int type, boolean b);
  boolean getAttributeCheck(int type);
  void delete();

  void setLabels(MessageStringArray m);
  void setButtons(MessageStringArray m);
}
