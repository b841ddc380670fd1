/*
 * Stand-in for com.docuverse.dom.AbstractContainerNode of the DOM library that can't be had:
 * the type of the nodes that hold children.
 */
package com.docuverse.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public interface AbstractContainerNode {

    Node appendChild(Node newChild) throws DOMException;
}
