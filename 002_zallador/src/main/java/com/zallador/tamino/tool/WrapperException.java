/*
 * Holds a SAXException inside an IOException; getWrapped returns the held exception.
 */
package com.zallador.tamino.tool;

import java.io.IOException;

import org.xml.sax.SAXException;

class WrapperException extends IOException {
	  SAXException wrapped;

	  WrapperException(SAXException e) {
	    this.wrapped = e;
	  }

	  SAXException getWrapped() {
	    return wrapped;
	  }
	}
