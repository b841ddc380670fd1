/*
 * Wraps a command-line array and answers flag queries by exact string match. Each query rescans
 * the array through locations; get reads the word after a chosen match, and getUntagged picks the
 * first word that is neither a flag nor a flag's value.
 */
package com.zallador.standard.util;

public class Args {
  private String theArgs[];

  public Args(String args[]) {
    theArgs = args;
  }

  /**
   * Counts matches first to size the array, then fills it with indices in ascending order;
   * {"-f","a","-f","b"} with "-f" gives {0,2}.
   */
  private int[] locations(String flag) {

    int j = 0, k;

    for (int i = 0; i < theArgs.length; i++)
      if (theArgs[i].equals(flag)) j++;

    int[] loc = new int[j];

    if (j == 0)
      return loc; // empty

    k = 0;
    for (int i = 0; i < theArgs.length; i++)
      if (theArgs[i].equals(flag)) loc[k++] = i;

    return loc;
  }

  public boolean contains(String flag, int required) {
    // The count must equal required exactly, so contains("-v", 0) is true only when "-v" is
    // absent.
    return locations(flag).length == required ? true : false;
  }

  public String get(String flag, int nth, String dfault) {
    int[] loc = locations(flag);
    // nth counts from 1 and must be at least 1; get("-f", 2, d) on the array above reads index 3,
    // "b", while a flag in last place yields d.
    if (nth > loc.length)
      return dfault;
    int offset = loc[nth-1] + 1;
    return (offset < theArgs.length) ? theArgs[offset] : dfault;
  }

  public String getUntagged(String dfault) {
    // the first entry in the supplied arguments that is not '-'
    // and is not a flag value.
    //
    boolean lastFlag = false;

    // A dash word marks the next plain word as its value, so {"-o","out","in"} returns "in".
    for (int i = 0; i < theArgs.length;)
      if (theArgs[i++].startsWith("-")) lastFlag = true;
      else if (lastFlag) lastFlag = false;
      else return theArgs[i-1];

    return dfault;
  }
}
