/*
 * Pairs a native long value with display text. toString returns the text, so lists show it, while
 * getItem yields the value.
 */
package com.zallador.ino.sxs.sxjwizard;

public class ParamListItem {
	private long item = 0;
	private String itemText;

	public ParamListItem() {
		super();
	}
	
	public ParamListItem(long item, String itemText) {
		this.item = item;
		this.itemText = itemText;
	}
	
	public String toString() {
		return itemText;
	}
	
	public long getItem() {
		return item;	
	}
}
