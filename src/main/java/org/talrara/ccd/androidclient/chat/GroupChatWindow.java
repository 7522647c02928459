package org.talrara.ccd.androidclient.chat;

import org.talrara.ccd.androidclient.util.PreferenceConstants;

/**
 * The chat of a group, whose JID is the intent's data. Messages go to the group's broadcast
 * address, built as CreateGroupActivity builds it.
 */
public class GroupChatWindow extends ChatWindow {

	@Override
	protected String getRecipient() {
		return mWithJabberID + PreferenceConstants.BROADCAST + "chat-host.example";
	}

	@Override
	protected String getSubject() {
		return PreferenceConstants.SUBJECT_GROUPTEXT;
	}

	@Override
	protected int getChatType() {
		return PreferenceConstants.GROUP_CHAT;
	}

	@Override
	protected String getGroupJid() {
		return mWithJabberID;
	}
}
