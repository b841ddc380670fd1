package com.zallador.ino.sxs.sxjwizard;

import java.io.IOException;
import java.io.Writer;

/**
 * NullWriter writes... nothing to NULL.
 */
public class NullWriter extends Writer {
  /**
   * Writes nothing.
   */
  public void write(String s) throws IOException { }

  /**
   * does nothing.
   */
  public void close() throws IOException { }

  /**
   * does nothing.
   */
  public void flush() throws IOException { }

  /**
   * writes nothing.
   */
  public void write(char cbuf[], int off, int len) throws IOException { }
}
