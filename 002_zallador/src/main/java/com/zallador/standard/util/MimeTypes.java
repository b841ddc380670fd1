/*
 * Maps file extensions to content types through a static table filled once at class load. Each
 * lookup is an exact, case-sensitive key match, and an unknown key gives null.
 */
package com.zallador.standard.util;

import java.util.HashMap;

public class MimeTypes {

  private static HashMap mimetypes = setType();

  /**
   * Assigns the field itself and returns the same map, which the initializer then stores again.
   */
  private static HashMap setType() {
    mimetypes = new HashMap(100);
    mimetypes.put("bmp", "image/bmp");
    mimetypes.put("gif", "image/gif");
    mimetypes.put("jpeg", "image/jpeg");
    mimetypes.put("jpg", "image/jpeg");
    mimetypes.put("html", "text/html");
    mimetypes.put("htm", "text/html");
    mimetypes.put("xml", "text/xml");
    mimetypes.put("xsl", "text/xml");
    mimetypes.put("asc", "text/plain");
    mimetypes.put("txt", "text/plain");
    mimetypes.put("rtf", "text/rtf");
    mimetypes.put("css", "text/css");
    mimetypes.put("wml", "text/vnd.wap.wml");
    mimetypes.put("doc", "application/msword");
    mimetypes.put("pdf", "application/pdf");
    return mimetypes;
  }

  public static boolean containExtension(String Extension) {
    return mimetypes.containsKey(Extension);
  }

  public static String getContenType(String Extension) {
    return (String) mimetypes.get(Extension);
  }

  /**
   * containsValue scans every entry, and several extensions share one type.
   */
  public static boolean containType(String ContenType) {
    return mimetypes.containsValue(ContenType);
  }

  public static String getContenTypeByFilename(String FileName) {
    // Everything after the first dot is taken as the extension, so "a.b.pdf" looks up "b.pdf" and
    // finds nothing; a name with no dot gives -1 + 1 = 0, and the whole name is used as the key.
    int i = FileName.indexOf('.'); // find first '.'
    String Extension = FileName.substring(i + 1);
    return (String) mimetypes.get(Extension);
  }
}
