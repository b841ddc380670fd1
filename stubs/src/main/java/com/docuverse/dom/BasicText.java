/*
 * Stand-in for com.docuverse.dom.BasicText of the DOM library that can't be had: a Xerces text
 * node whose toString is its escaped text.
 */
package com.docuverse.dom;

import org.apache.xerces.dom.TextImpl;

public class BasicText extends TextImpl {

    public BasicText(BasicDocument owner, String data) {
        super(owner, data);
    }

    public String toString() {
        return DOM.toXml(this);
    }
}
