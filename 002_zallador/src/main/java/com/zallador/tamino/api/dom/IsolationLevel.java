package com.zallador.tamino.api.dom;

/** isolation level */

class IsolationLevel {
	String description; // for printing only
	
	/**
	 * Only toString uses the description, and subclasses cannot override toString.
	 */
	protected IsolationLevel(String description) {
		this.description = description;
	}
	
	public final String toString() {
		return description;
	}
}
