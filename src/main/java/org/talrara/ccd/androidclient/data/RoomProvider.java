/*
 * Declares the rooms table, one row per group with its admin, members and name, and its content
 * URI for TableProvider.
 */
package org.talrara.ccd.androidclient.data;

import android.net.Uri;

/** The chat groups the account belongs to. */
public class RoomProvider extends TableProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.talrara.ccd.provider.Rooms/rooms");

	public RoomProvider() {
		super("rooms", "group_jid TEXT, admin_jid TEXT, members TEXT, group_name TEXT",
				CONTENT_URI);
	}
}
