package com.talrara.ccd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrara.ccd.ui.HomeActivity;
import com.talrara.ccd.ui.Login;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.talrara.ccd.androidclient.chat.ChatWindow;
import org.talrara.ccd.androidclient.chat.GroupChatWindow;
import org.robolectric.shadows.ShadowToast;
import org.talrara.ccd.androidclient.data.ChatProvider;
import org.talrara.ccd.androidclient.data.RoomProvider;
import org.talrara.ccd.androidclient.service.IXMPPRosterService;
import org.talrara.ccd.androidclient.util.ConnectionState;

/** The app's XMPPService against the chat server (stubs/servers.sh), with second clients. */
@RunWith(RobolectricTestRunner.class)
public class XmppTest {

	/**
	 * Set only by tests that keep a second client open, so that teardown can disconnect it; it
	 * stays null otherwise.
	 */
	private XMPPTCPConnection client;

	/**
	 * Both checks are needed because not every test opens a client, and the service is only
	 * created once login or aliceOnline runs.
	 */
	@After
	public void disconnect() {
		if (client != null) {
			client.disconnect();
		}
		if (Host.service != null) {
			Host.service.onDestroy();
		}
	}

	/** A second client of the account, password "<user>pw", that hands its messages to received. */
	static XMPPTCPConnection client(String user, boolean available,
			final BlockingQueue<Message> received) throws Exception {
		// Security is disabled, so the connection runs without TLS. With available false, the
		// login sends no presence.
		XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration
				.builder().setXmppDomain("chat.example").setHost("127.0.0.1").setPort(5222)
				.setUsernameAndPassword(user, user + "pw").setResource("test")
				.setSecurityMode(SecurityMode.disabled).setSendPresence(available).build());
		// The listener is added before connect() so that messages arriving right after login still
		// reach the queue. The filter lets through only messages with a body, which keeps the cast
		// to Message valid.
		if (received != null) {
			connection.addAsyncStanzaListener(stanza -> received.add((Message) stanza),
					MessageWithBodiesFilter.INSTANCE);
		}
		// Smack's connect() returns the connection, so login() is chained onto it; either call
		// throws if the server refuses.
		connection.connect().login();
		return connection;
	}

	/** Logs alice in: Login's settings, then the service started as Login starts it. */
	static void aliceOnline() throws Exception {
		// commit() writes synchronously, so the service sees these keys when it starts on the next
		// line.
		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putString("account_jabberID", "alice@chat.example")
				.putString("account_jabberPW", "alicepw").putBoolean("is_logged_in", true).commit();
		Host.createService();
		// Flags 0 and start id 1 mirror a first plain start. Binding then yields the AIDL roster
		// interface, which reports the state as an int.
		Host.service.onStartCommand(new Intent(), 0, 1);
		IXMPPRosterService roster = IXMPPRosterService.Stub.asInterface(
				Host.service.onBind(new Intent()));
		// ONLINE is compared by ordinal because getConnectionState returns the enum's position
		// rather than the enum.
		Host.waitFor(() -> roster.getConnectionState() == ConnectionState.ONLINE.ordinal());
	}

	/**
	 * Counts the ChatProvider rows that match selection. A null selection counts every row, as the
	 * chat window test uses to check that nothing was stored.
	 */
	static int rows(String selection, String... args) {
		Cursor cursor = Host.app().getContentResolver().query(ChatProvider.CONTENT_URI, null,
				selection, args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * Reads the service-call count before the click and passes it to Host.startService, so only
	 * the start that follows the click is considered.
	 */
	private Login login(String user, String password) throws Exception {
		Host.createService();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		int calls = Host.serviceCalls();
		login.findViewById(R.id.btn_login).performClick();
		Host.startService(calls);
		return login;
	}

	/**
	 * Returns null while no room with that group_jid is stored, which lets callers wait on it as a
	 * condition.
	 */
	private static String groupName(String groupJid) {
		Cursor cursor = Host.app().getContentResolver().query(RoomProvider.CONTENT_URI,
				new String[] { "group_name" }, "group_jid = ?", new String[] { groupJid }, null);
		String name = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return name;
	}

	@Test
	public void loginFetchesGroupsReachesOnlineAndFinishes() throws Exception {
		// The user name is typed as "Alice", but the assert below expects the stored JID in lower
		// case.
		Login login = login("Alice", "alicepw");
		Host.waitFor(login::isFinishing);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("is_logged_in", false));
		assertEquals("alice@chat.example", PreferenceManager.getDefaultSharedPreferences(login)
				.getString("account_jabberID", ""));
		// Waits for the ops room and then checks both names, relying on the team room already
		// being present by then.
		Host.waitFor(() -> groupName("ops_1700000100") != null);
		assertEquals("Team", groupName("team_1700000000"));
		assertEquals("ops", groupName("ops_1700000100"));
	}

	@Test
	public void unknownUserGetsTheRefusal() throws Exception {
		Host.createService();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText("mallory");
		((EditText) login.findViewById(R.id.password)).setText("pw");
		int calls = Host.serviceCalls();
		login.findViewById(R.id.btn_login).performClick();
		// The server's refusal arrives as a toast rather than the credentials dialog that a wrong
		// password gets.
		Host.waitFor(() -> "Invalid User ID".equals(ShadowToast.getTextOfLatestToast()));
		// A name with a space goes into the request's query encoded, and is refused the same way.
		((EditText) login.findViewById(R.id.userName)).setText("mal lory");
		login.findViewById(R.id.btn_login).performClick();
		// A second toast with the same text is counted instead, because the latest toast text
		// alone cannot tell the two refusals apart.
		Host.waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("Invalid User ID", ShadowToast.getTextOfLatestToast());
		// An unchanged call count shows that neither refusal started the service.
		assertEquals(calls, Host.serviceCalls());
	}

	@Test
	public void passwordIsUsedWithItsCase() throws Exception {
		// Login succeeds only if "DavePw" reaches the server with its mixed case kept.
		Login login = login("dave", "DavePw");
		Host.waitFor(login::isFinishing);
	}

	@Test
	public void wrongPasswordShowsInvalidCredentials() throws Exception {
		Login login = login("alice", "wrong");
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Invalid Credentials"
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// After a wrong password the activity stays open, so the user can retry.
		assertTrue(!login.isFinishing());
	}

	/** Puts bob on alice's roster on the server, through a second client of alice. */
	private static void bobOnAlicesRoster() throws Exception {
		XMPPTCPConnection alice = client("alice", false, null);
		Roster.getInstanceFor(alice).createItem(JidCreate.bareFrom("bob@chat.example"), "bob", null);
		alice.disconnect();
	}

	/** Switches to the contacts and returns the first row once the roster is listed. */
	private static View firstContact(HomeActivity home) throws Exception {
		home.findViewById(R.id.tab_contacts).performClick();
		// Idling the main looper runs the work the tab switch posted before the list is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) home.findViewById(R.id.listView);
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Passing a null convertView makes the adapter build a fresh row view.
		return list.getAdapter().getView(0, null, list);
	}

	@Test
	public void contactsListTheServersRoster() throws Exception {
		bobOnAlicesRoster();
		aliceOnline();
		TextView name = (TextView) firstContact(Host.home()).findViewById(R.id.txt_rosterName);
		assertEquals("Bob", name.getText().toString());
	}

	@Test
	public void incomingMessageIsUnreadInRecentsAndContacts() throws Exception {
		bobOnAlicesRoster();
		aliceOnline();
		client = client("bob", true, null);
		// The message is addressed to the full JID with resource "ccd", the resource the app's
		// session is expected to use.
		client.sendStanza(StanzaBuilder.buildMessage().to(JidCreate.from("alice@chat.example/ccd"))
				.ofType(Message.Type.chat).setBody("hi alice").build());
		Host.waitFor(() -> rows("message = ? AND read = 0", "hi alice") == 1);
		NotificationManager notifications = (NotificationManager) Host.app()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The unread message also raises exactly one notification.
		Host.waitFor(() -> shadowOf(notifications).size() == 1);

		HomeActivity home = Host.home();
		// Opening HomeActivity clears that notification.
		assertEquals(0, shadowOf(notifications).size());
		ListView recents = (ListView) home.findViewById(R.id.listview);
		// Entry 1 of the recents adapter is the section header, whose title carries the unread
		// count.
		assertEquals("1 unread messages", ((org.talrara.ccd.androidclient.chat.SectionItem) recents
				.getAdapter().getItem(1)).getTitle());
		TextView badge = (TextView) firstContact(home).findViewById(R.id.badge_chatunreadcount);
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void chatWindowSendsThroughTheServiceAndStoresTheMessage() throws Exception {
		BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		client = client("bob", true, received);
		aliceOnline();
		// Host.serve is given the service action and bob's JID before the chat window binds.
		Host.serve("org.chatex.androidclient.XMPPSERVICE", "bob@chat.example");
		Intent intent = new Intent(Host.app(), ChatWindow.class)
				.setData(android.net.Uri.parse("bob@chat.example"))
				.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, "bob");
		ChatWindow chat = Robolectric.buildActivity(ChatWindow.class, intent).setup().get();
		assertEquals("bob", chat.getTitle().toString());
		chat.findViewById(R.id.chat_send).performClick();
		// A send with empty input stores no row at all.
		assertEquals(0, rows(null));
		((EditText) chat.findViewById(R.id.chat_input)).setText("hello bob");
		chat.findViewById(R.id.chat_send).performClick();

		Message message = received.poll(10, TimeUnit.SECONDS);
		assertNotNull(message);
		assertEquals("hello bob", message.getBody());
		// The subject "0" goes with chat_type 0 in the stored row. The pid matching the received
		// stanza id ties the stored row to the stanza that was sent.
		assertEquals("0", message.getSubject());
		assertEquals(1, rows("self_jid = 'alice' AND jid = 'bob@chat.example' AND from_me = 1"
				+ " AND pid = ? AND chat_type = 0 AND group_jid = '#default#'", message.getStanzaId()));
	}

	/** Forwards message p1 through a picker and opens the chat window it leads to. */
	private ChatWindow forward(int menuEntry, Class<? extends ChatWindow> window) throws Exception {
		// Seeds bob as a contact, the Team room and message p1, so that the picker has both kinds
		// of target. The menu entry chooses the picker, and the picked intent's data string is
		// served before the window class is built from that intent.
		ContactsTest.contact("bob@chat.example", "bob", null);
		ContentValues group = new ContentValues();
		group.put("group_jid", "team_1700000000");
		group.put("group_name", "Team");
		Host.app().getContentResolver().insert(RoomProvider.CONTENT_URI, group);
		RecentsTest.insert(RecentsTest.message("p1", "pass it on", System.currentTimeMillis(), 1));
		Intent intent = PickersTest.pick(Host.home(), menuEntry);
		Host.serve("org.chatex.androidclient.XMPPSERVICE", intent.getDataString());
		ChatWindow chat = Robolectric.buildActivity(window, intent).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return chat;
	}

	@Test
	public void forwardSendsTheMessageToThePickedContact() throws Exception {
		BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
		client = client("bob", true, received);
		aliceOnline();
		// Menu entry 3 leads to a contact picker, so the forward reaches bob's client.
		forward(3, ChatWindow.class);
		Message message = received.poll(10, TimeUnit.SECONDS);
		assertEquals("pass it on", message.getBody());
		assertEquals(1, rows("jid = 'bob@chat.example' AND from_me = 1 AND message = ? AND pid = ?",
				"pass it on", message.getStanzaId()));
	}

	@Test
	public void forwardToGroupSendsAndStoresAGroupMessage() throws Exception {
		aliceOnline();
		// Entry 4 picks the group. No second client listens here, so only the stored group row is
		// checked: chat_type 1, subject '6', with a stanza id set.
		forward(4, GroupChatWindow.class);
		assertEquals(1, rows("jid = 'team_1700000000' AND group_jid = 'team_1700000000'"
				+ " AND chat_type = 1 AND from_me = 1 AND subject = '6' AND pid IS NOT NULL"));
	}
}
