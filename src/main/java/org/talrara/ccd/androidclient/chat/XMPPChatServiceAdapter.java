package org.talrara.ccd.androidclient.chat;

import android.os.RemoteException;
import android.util.Log;

import org.talrara.ccd.androidclient.service.IXMPPChatService;

/** Calls the chat side of XMPPService for the chat with jid; a RemoteException is logged. */
public class XMPPChatServiceAdapter {

	private static final String TAG = "talrara.ccd.XMPPChatAdapter";
	private final IXMPPChatService chatService;
	private final String jabberID;

	public XMPPChatServiceAdapter(IXMPPChatService chatService, String jabberID) {
		this.chatService = chatService;
		this.jabberID = jabberID;
	}

	/** Sends body with the subject to "to"; returns the packet id, or null when it failed. */
	public String sendPacket(String to, String body, String subject) {
		try {
			return chatService.sendMessage(to, body, subject);
		} catch (RemoteException e) {
			Log.e(TAG, "sendPacket to " + to + " for " + jabberID, e);
		}
		return null;
	}

	public void clearNotifications(String jid, String groupJid) {
		try {
			chatService.clearNotifications(jid, groupJid);
		} catch (RemoteException e) {
			Log.e(TAG, "clearNotifications", e);
		}
	}
}
