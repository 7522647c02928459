/*
 * Static key strings: a contact-id key, a one-element group-name key array and a two-element
 * child-row key array.
 */
package org.talrara.ccd.androidclient.util;

public class AdapterConstants {


	public static final String CONTACT_ID = "contactId";
	public static final String GROUP_NAME[] = { "groupName" };
	public static final String CHILD_DATA_KEYS[] = { "screenName", "statusMode" };

	
	
}
