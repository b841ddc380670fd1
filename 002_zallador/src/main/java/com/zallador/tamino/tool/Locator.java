package com.zallador.tamino.tool;

import java.net.URL;

/**
 * Taminload own locator interface. Extends the SAX locator.
 */
interface Locator extends org.xml.sax.Locator {

    /**
     * Adds the source URL and the byte offset to the SAX line and column position.
     */
    URL getURL();
    long getByteIndex();
}
