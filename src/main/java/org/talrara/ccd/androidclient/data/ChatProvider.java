package org.talrara.ccd.androidclient.data;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

import org.talrara.ccd.androidclient.util.PreferenceConstants;
import org.talrara.ccd.androidclient.util.Utils;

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

	/**
	 * Stores a text message of the logged-in user's chat with jid. A sent message is stored read;
	 * a received one unread. Either is complete as it is stored, so it can be forwarded at once.
	 */
	public static void insertTextMessage(Context context, String jid, String message,
			String subject, String pid, boolean fromMe, int chatType, String groupJid) {
		ContentValues values = new ContentValues();
		values.put("self_jid", Utils.getLoggedIn_Username(context));
		values.put("jid", jid);
		values.put("message", message);
		values.put("out", "text");
		values.put("subject", subject);
		values.put("date", System.currentTimeMillis());
		values.put("from_me", fromMe ? 1 : 0);
		values.put("read", fromMe ? 1 : 0);
		values.put("pid", pid);
		values.put("chat_type", chatType);
		values.put("group_jid", groupJid);
		values.put("msg_priority", PreferenceConstants.NORMAL);
		values.put("status", fromMe ? PreferenceConstants.FILE_UPLOADED : PreferenceConstants.DOWNLOADED);
		context.getContentResolver().insert(CONTENT_URI, values);
	}
}
