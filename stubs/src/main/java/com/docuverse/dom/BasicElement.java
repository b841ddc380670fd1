/*
 * Stand-in for com.docuverse.dom.BasicElement of the DOM library that can't be had: a Xerces
 * element whose toString is its markup.
 */
package com.docuverse.dom;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public class BasicElement extends ElementImpl {

    public BasicElement(BasicDocument owner, String name) {
        super(owner, name);
    }

    /** A node of another document is taken over instead of refused. */
    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        return super.insertBefore(adopt(getOwnerDocument(), newChild), refChild);
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        return super.replaceChild(adopt(getOwnerDocument(), newChild), oldChild);
    }

    static Node adopt(org.w3c.dom.Document owner, Node node) {
        if (node != null && node.getOwnerDocument() != owner && node.getNodeType() != Node.DOCUMENT_NODE) {
            Node adopted = owner.adoptNode(node);
            if (adopted != null) {
                return adopted;
            }
        }
        return node;
    }

    public String toString() {
        return DOM.toXml(this);
    }
}
