/*
 * Declares the roster table and its content URI for TableProvider; jid is UNIQUE, so inserting a
 * second row for the same contact fails.
 */
package org.talrara.ccd.androidclient.data;

import android.net.Uri;

/** The contacts of the account's roster with their presence. */
public class RosterProvider extends TableProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.talrara.ccd.provider.Roster/roster");

	public RosterProvider() {
		super("roster", "jid TEXT UNIQUE, alias TEXT, status_mode INTEGER DEFAULT 0, "
				+ "status_message TEXT, mobile TEXT, profile_pic BLOB, istyping INTEGER DEFAULT 0",
				CONTENT_URI);
	}
}
