/*
 * Mirrors the SAX 1 parser interface, except that it takes this package's DocumentHandler. Setters
 * register the handlers, and parse reads from an InputSource or from a system identifier string.
 */
package com.zallador.tamino.tool;

import java.io.IOException;
import java.util.Locale;

import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public interface Parser {

    void setLocale(Locale locale) throws SAXException;
    void setEntityResolver(EntityResolver resolver);
    void setDTDHandler(DTDHandler handler);
    void setDocumentHandler(DocumentHandler handler);
    void setErrorHandler(ErrorHandler handler);
    
    void parse(InputSource source) throws SAXException, IOException;
    void parse(String systemId) throws SAXException, IOException;

}
