/*
 * Checked exception carrying either no message or a message chosen by the caller.
 */
package com.talrara.ccd.widget;

public class ContactItemException extends Exception {

	public ContactItemException() {
		super();
	}

	public ContactItemException(String msg) {
		super(msg);
	}

}
