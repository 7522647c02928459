/*
 * Binds to XMPPService for the JID in the intent's data. Once the binding is up, it sends typed
 * text through XMPPChatServiceAdapter and stores each sent text in ChatProvider. Sending and
 * forwarding both go through send, which takes the recipient, subject, chat type and group JID
 * from overridable hooks, so a subclass can send to another address while the message is still
 * stored under mWithJabberID. A forwarded message is looked up by packet id and sent as soon as
 * the service connects.
 */
package org.talrara.ccd.androidclient.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;

import com.talrara.ccd.R;

import org.talrara.ccd.androidclient.data.ChatProvider;
import org.talrara.ccd.androidclient.service.IXMPPChatService;
import org.talrara.ccd.androidclient.service.XMPPService;
import org.talrara.ccd.androidclient.util.PreferenceConstants;

/**
 * The chat with one contact, whose JID is the intent's data. A packet id in INTENT_EXTRA_MESSAGE
 * is a stored message to forward to this chat. Each sent message is stored in ChatProvider.
 */
public class ChatWindow extends Activity {

	public static final String INTENT_EXTRA_USERNAME = ChatWindow.class.getName() + ".username";
	public static final String INTENT_EXTRA_MESSAGE = ChatWindow.class.getName() + ".message";

	/**
	 * Set in onCreate from the intent's data before the service is bound, so onServiceConnected
	 * can pass it to the adapter.
	 */
	protected String mWithJabberID;
	private XMPPChatServiceAdapter mServiceAdapter;
	private Intent mServiceIntent;
	private EditText mInput;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mServiceAdapter = new XMPPChatServiceAdapter(
					IXMPPChatService.Stub.asInterface(service), mWithJabberID);
			String packetID = getIntent().getStringExtra(INTENT_EXTRA_MESSAGE);
			// Forwarding waits for the connection because send needs mServiceAdapter; an empty id
			// is ignored.
			if (packetID != null && packetID.length() > 0) {
				forward(packetID);
				// sent once, not again after a rebind
				getIntent().removeExtra(INTENT_EXTRA_MESSAGE);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mServiceAdapter = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_window);
		mWithJabberID = getIntent().getDataString();
		setTitle(getIntent().getStringExtra(INTENT_EXTRA_USERNAME));
		mInput = (EditText) findViewById(R.id.chat_input);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String text = mInput.getText().toString();
				// Before the service connects, or after it disconnects, the click does nothing and
				// the text stays in the field.
				if (text.length() > 0 && mServiceAdapter != null) {
					send(text);
					mInput.setText("");
				}
			}
		});
		mServiceIntent = new Intent(this, XMPPService.class);
		mServiceIntent.setData(Uri.parse(mWithJabberID));
		mServiceIntent.setAction("org.chatex.androidclient.XMPPSERVICE");
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs the bindService call in onCreate.
		unbindService(mServiceConnection);
	}

	private void forward(String packetID) {
		Cursor cursor = getContentResolver().query(ChatProvider.CONTENT_URI,
				new String[] { "message" }, "pid = ?", new String[] { packetID }, null);
		// Only the first row with that pid is forwarded; with none, nothing is sent.
		if (cursor.moveToFirst()) {
			send(cursor.getString(0));
		}
		cursor.close();
	}

	private void send(String text) {
		// When the remote call fails, the adapter returns null and the text is still stored, with
		// a null pid.
		String packetID = mServiceAdapter.sendPacket(getRecipient(), text, getSubject());
		ChatProvider.insertTextMessage(this, mWithJabberID, text, getSubject(), packetID, true,
				getChatType(), getGroupJid());
	}

	protected String getRecipient() {
		return mWithJabberID;
	}

	protected String getSubject() {
		return PreferenceConstants.SUBJECT_TEXT;
	}

	protected int getChatType() {
		return PreferenceConstants.SINGLEUSER_CHAT;
	}

	protected String getGroupJid() {
		return PreferenceConstants.DEFAULT_GROUPNAME;
	}
}
