package com.zallador.tamino.api.dom;

// ----- private helper classes for modelling enumbration datatypes

class LockwaitMode {
	String description; // for printing only
	
	/**
	 * Only toString uses the description, and subclasses cannot override toString.
	 */
	protected LockwaitMode(String description) {
		this.description = description;
	}
	
	public final String toString() {
		return description;
	}
}
