package org.talrara.ccd.androidclient.data;

import android.net.Uri;

import java.util.HashMap;

/** The messages of every chat, of every account that logged in on this device (self_jid). */
public class ChatProvider extends TableProvider {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.talrara.ccd.provider.Chats/chats");

	public static final class ChatConstants {
		/** Unread incoming messages, keyed by the name part of the sender's JID. */
		public static HashMap<String, Integer> unreadChatCount = new HashMap<String, Integer>();
		public static int totalUnreadChatCount = 0;
	}

	public ChatProvider() {
		super("chats", "date INTEGER, from_me INTEGER, jid TEXT, message TEXT, out TEXT, "
				+ "local_file_path TEXT, server_file_path TEXT, thumb TEXT, status TEXT, "
				+ "read INTEGER DEFAULT 0, pid TEXT, subject TEXT, is_evap INTEGER DEFAULT 0, "
				+ "evap_duration INTEGER DEFAULT 0, evap_time INTEGER DEFAULT -1, "
				+ "chat_type INTEGER DEFAULT 0, group_jid TEXT, msg_priority TEXT, self_jid TEXT",
				CONTENT_URI);
	}
}
