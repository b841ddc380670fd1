/*
 * Stand-in for com.docuverse.dom.BasicDocument of the DOM library that can't be had: a Xerces
 * document whose elements and texts are BasicElement and BasicText.
 */
package com.docuverse.dom;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class BasicDocument extends DocumentImpl {

    public BasicDocument() {
    }

    public Element createElement(String tagName) throws DOMException {
        return new BasicElement(this, tagName);
    }

    public Text createTextNode(String data) {
        return new BasicText(this, data);
    }

    /** A node of another document is taken over instead of refused. */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        return super.insertBefore(BasicElement.adopt(this, newChild), refChild);
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        return super.replaceChild(BasicElement.adopt(this, newChild), oldChild);
    }

    public String toString() {
        return DOM.toXml(this);
    }
}
