/*
 * Stand-in for the DOM library com.docuverse.dom, which can't be had: reads and writes documents
 * for the client API with Apache Xerces. Only the members the project calls are here.
 */
package com.docuverse.dom;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOM {

    public DOM() {
    }

    /**
     * Parser settings such as "sax.driver" name parsers that are not here; this DOM always
     * parses with Xerces, so they are ignored.
     */
    public void setProperty(String name, String value) {
    }

    /**
     * Parses without namespace processing into BasicDocument, BasicElement and BasicText;
     * returns null when the text is not well-formed XML.
     */
    public Document readDocument(InputStream in) throws IOException {
        return parse(new InputSource(in));
    }

    public Document readDocument(Reader in) {
        try {
            return parse(new InputSource(in));
        } catch (IOException e) {
            return null;
        }
    }

    private static Document parse(InputSource source) throws IOException {
        try {
            DOMParser parser = new DOMParser();
            parser.setFeature("http://xml.org/sax/features/namespaces", false);
            parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
            parser.setProperty("http://apache.org/xml/properties/dom/document-class-name",
                    BasicDocument.class.getName());
            parser.setErrorHandler(null);
            parser.parse(source);
            return parser.getDocument();
        } catch (SAXException e) {
            return null;
        }
    }

    /** Writes the node's markup, without an XML declaration, with prefixes as written. */
    public void writeNode(Node node, Writer out) throws IOException {
        switch (node.getNodeType()) {
        case Node.DOCUMENT_NODE:
        case Node.DOCUMENT_FRAGMENT_NODE:
            writeChildren(node, out);
            break;
        case Node.ELEMENT_NODE:
            out.write("<" + node.getNodeName());
            NamedNodeMap attrs = node.getAttributes();
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                out.write(" " + attr.getNodeName() + "=\"" + escape(attr.getNodeValue(), true) + "\"");
            }
            if (node.hasChildNodes()) {
                out.write(">");
                writeChildren(node, out);
                out.write("</" + node.getNodeName() + ">");
            } else {
                out.write("/>");
            }
            break;
        case Node.TEXT_NODE:
            out.write(escape(node.getNodeValue(), false));
            break;
        case Node.CDATA_SECTION_NODE:
            out.write("<![CDATA[" + node.getNodeValue() + "]]>");
            break;
        case Node.COMMENT_NODE:
            out.write("<!--" + node.getNodeValue() + "-->");
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            out.write("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
            break;
        case Node.ENTITY_REFERENCE_NODE:
            writeChildren(node, out);
            break;
        default:
            break;
        }
    }

    private void writeChildren(Node node, Writer out) throws IOException {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            writeNode(child, out);
        }
    }

    private static String escape(String text, boolean attribute) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '&': sb.append("&amp;"); break;
            case '"': sb.append(attribute ? "&quot;" : "\""); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** The node's markup as a string, for toString of the Basic classes. */
    static String toXml(Node node) {
        StringWriter out = new StringWriter();
        try {
            new DOM().writeNode(node, out);
        } catch (IOException e) {
            // a StringWriter does not fail
        }
        return out.toString();
    }
}
