package com.zallador.tamino.tool;

import org.xml.sax.AttributeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Default handler for this package's Parser: every document callback does nothing, warnings and
 * errors are ignored, and a fatal error is thrown on to the caller of parse.
 */
public class HandlerBase implements DocumentHandler, ErrorHandler {

	public void startCdataSection() throws SAXException {
	}

	public void endCdataSection() throws SAXException {
	}

	public void setDocumentLocator(Locator locator) {
	}

	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {
	}

	public void startElement(String name, AttributeList attrs) throws SAXException {
	}

	public void endElement(String name) throws SAXException {
	}

	public void characters(char[] ch, int start, int len) throws SAXException {
	}

	public void ignorableWhitespace(char[] ch, int start, int len) throws SAXException {
	}

	public void processingInstruction(String name, String value) throws SAXException {
	}

	public void warning(SAXParseException e) throws SAXException {
	}

	public void error(SAXParseException e) throws SAXException {
	}

	public void fatalError(SAXParseException e) throws SAXException {
		throw e;
	}
}
