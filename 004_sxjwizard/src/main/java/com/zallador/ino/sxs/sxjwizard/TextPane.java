package com.zallador.ino.sxs.sxjwizard;

public interface TextPane {

  // caret position is above char: at 0 caret would be in front of the 1st. .
  public int    getCaretPosition();  
  
  public String getText();

  // selects the subtext from start to end; the caret stays at the start.
  public void   select(  int offs, int len );

  // replace selected subtext by given string
  public void   replaceSelection( String text );

}
