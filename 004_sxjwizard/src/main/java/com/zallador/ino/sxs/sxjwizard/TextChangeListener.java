/*
 * A callback that receives a field's new text; the step panels register one per input field.
 */
package com.zallador.ino.sxs.sxjwizard;

public interface TextChangeListener {
  public void textChanged(String newData);
}
