/*
 * Adapts the JDK's SAX2 parser to this package's older Parser and DocumentHandler interfaces.
 * parse configures a reader from the fields as they stand when it is called, so the setters must
 * run before parse. The inner Adapter is the reader's content handler, lexical handler and, when a
 * resolver is set, its entity resolver. It forwards each event to whichever documentHandler is
 * current at that moment and serves as the Locator that the handler receives. Error and DTD
 * handlers go to the reader directly, and only when they are non-null.
 */
package com.zallador.tamino.tool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.helpers.AttributeListImpl;

/**
 * The loader's parser: hands on to the JDK's SAX parser, namespace-unaware, with a new reader for
 * each parse, and reports to this package's DocumentHandler, CDATA sections included.
 */
public class Driver implements Parser {

	/**
	 * Defaults to HandlerBase, so events have a no-op target when no handler was set.
	 */
	private DocumentHandler documentHandler = new HandlerBase();
	/**
	 * This and the next two stay null until set, and parse installs each one only when it is
	 * non-null.
	 */
	private ErrorHandler errorHandler;
	private EntityResolver entityResolver;
	private DTDHandler dtdHandler;

	/** Messages come from the JDK parser in its own language. */
	public void setLocale(Locale locale) throws SAXException {
	}

	public void setEntityResolver(EntityResolver resolver) {
		entityResolver = resolver;
	}

	public void setDTDHandler(DTDHandler handler) {
		dtdHandler = handler;
	}

	public void setDocumentHandler(DocumentHandler handler) {
		documentHandler = handler;
	}

	public void setErrorHandler(ErrorHandler handler) {
		errorHandler = handler;
	}

	/**
	 * A system id is wrapped in an InputSource, so both entry points share one configuration path.
	 */
	public void parse(String systemId) throws SAXException, IOException {
		parse(new InputSource(systemId));
	}

	/** A SAXException thrown by the handler comes out unchanged. */
	public void parse(InputSource source) throws SAXException, IOException {
		XMLReader reader;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			reader = factory.newSAXParser().getXMLReader();
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			// A configuration failure is wrapped, so callers only ever deal with SAXException or
			// IOException.
			throw new SAXException(e);
		}
		Adapter adapter = new Adapter();
		reader.setContentHandler(adapter);
		// Without this property the reader never calls startCDATA or endCDATA, and CDATA
		// boundaries would not reach the handler.
		reader.setProperty("http://xml.org/sax/properties/lexical-handler", adapter);
		if (errorHandler != null)
			reader.setErrorHandler(errorHandler);
		if (entityResolver != null)
			reader.setEntityResolver(adapter);
		if (dtdHandler != null)
			reader.setDTDHandler(dtdHandler);
		// Exceptions from the handler, the error handler or the resolver propagate out of this
		// call.
		reader.parse(source);
	}

	/** Turns the SAX2 events into this package's DocumentHandler calls. */
	private class Adapter extends DefaultHandler2 implements Locator {

		private org.xml.sax.Locator locator;

		public void setDocumentLocator(org.xml.sax.Locator locator) {
			this.locator = locator;
			// The handler gets the adapter, not the reader's locator, so getURL and getByteIndex
			// are available to it.
			documentHandler.setDocumentLocator(this);
		}

		public void startDocument() throws SAXException {
			documentHandler.startDocument();
		}

		public void endDocument() throws SAXException {
			documentHandler.endDocument();
		}

		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Attributes are copied in order by qualified name, type and value. An element with no
			// attributes gets an empty list.
			AttributeListImpl list = new AttributeListImpl();
			for (int i = 0; i < atts.getLength(); i++)
				list.addAttribute(atts.getQName(i), atts.getType(i), atts.getValue(i));
			documentHandler.startElement(qName, list);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			documentHandler.endElement(qName);
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			documentHandler.characters(ch, start, length);
		}

		public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
			documentHandler.ignorableWhitespace(ch, start, length);
		}

		public void processingInstruction(String target, String data) throws SAXException {
			documentHandler.processingInstruction(target, data);
		}

		/** The resolver gets the system id as the document wrote it, so a bare name stays bare. */
		public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId)
		throws SAXException, IOException {
			// The entity name and baseURI are dropped; only the public id and the system id as
			// written reach the resolver.
			return entityResolver.resolveEntity(publicId, systemId);
		}

		public void startCDATA() throws SAXException {
			documentHandler.startCdataSection();
		}

		public void endCDATA() throws SAXException {
			documentHandler.endCdataSection();
		}

		public String getPublicId() {
			// Each getter asks the reader's locator at call time, so the values track the current
			// parse position.
			return locator.getPublicId();
		}

		public String getSystemId() {
			return locator.getSystemId();
		}

		public int getLineNumber() {
			return locator.getLineNumber();
		}

		public int getColumnNumber() {
			return locator.getColumnNumber();
		}

		public URL getURL() {
			try {
				// A null system id, or one without a scheme such as a bare "sample.xml" that makes
				// new URL throw, yields null.
				return getSystemId() == null ? null : new URL(getSystemId());
			} catch (MalformedURLException e) {
				return null;
			}
		}

		/** The JDK parser gives no byte offsets. */
		public long getByteIndex() {
			return -1;
		}
	}
}
