/*
 * Declares the callbacks a parser makes while reading XML, shaped like the SAX 1 document handler
 * but with start and end events for CDATA sections. The locator passed in also reports a URL and a
 * byte index.
 */
package com.zallador.tamino.tool;

import org.xml.sax.AttributeList;
import org.xml.sax.SAXException;

public interface DocumentHandler {

    void startCdataSection() throws SAXException;
    void endCdataSection() throws SAXException;
    
    void setDocumentLocator(Locator locator);

    void startDocument() throws SAXException;
    void endDocument() throws SAXException;
    
    void startElement(String name, AttributeList attrs) throws SAXException;
    void endElement(String name) throws SAXException;

    /**
     * The text is the len characters of ch starting at index start.
     */
    void characters(char[] ch, int start, int len) throws SAXException;
    void ignorableWhitespace(char[] ch, int start, int len) throws SAXException;

    void processingInstruction(String name, String value) throws SAXException; 


}
