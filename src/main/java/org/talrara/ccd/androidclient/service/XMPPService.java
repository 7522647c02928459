/*
 * Runs the XMPP client as an Android service. onStartCommand and the roster binder queue a connect
 * on mWorker, and setState reports each step to the bound roster callbacks. After login, doConnect
 * rebuilds the RosterProvider rows from the server roster, and mRosterListener keeps those rows
 * current. mMessageListener stores each incoming chat message, raises the sender's unread count on
 * the main thread and posts a notification. mConnection is set only by a successful doConnect and
 * cleared by the disconnect task, so sendMessage and sendPresence depend on a completed connect.
 */
package org.talrara.ccd.androidclient.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.talrara.ccd.R;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.talrara.ccd.androidclient.IXMPPRosterCallback;
import org.talrara.ccd.androidclient.ccdApplication;
import org.talrara.ccd.androidclient.chat.ChatWindow;
import org.talrara.ccd.androidclient.data.ChatProvider;
import org.talrara.ccd.androidclient.data.RosterProvider;
import org.talrara.ccd.androidclient.data.ccdConfiguration;
import org.talrara.ccd.androidclient.util.ConnectionState;
import org.talrara.ccd.androidclient.util.PreferenceConstants;
import org.talrara.ccd.androidclient.util.StatusMode;
import org.talrara.ccd.androidclient.util.Utils;

/**
 * Keeps the XMPP connection of the account in ccdConfiguration. The roster binder (an intent
 * without data) reports the connection and manages the roster; the chat binder (an intent with
 * data) sends messages. The roster is mirrored into RosterProvider and incoming chat messages go
 * into ChatProvider. All network work runs on one worker thread, in the order it was asked for.
 */
public class XMPPService extends Service {

	private static final String TAG = "talrara.ccd.XMPPService";
	private static final String NOTIFICATION_CHANNEL = "messages";

	private ccdConfiguration mConfig;
	/**
	 * Volatile because binder and main threads read it while the worker thread writes it.
	 */
	private volatile ConnectionState mState = ConnectionState.OFFLINE;
	/**
	 * Text of the last failed connect. It stays set until the next connect() clears it, so
	 * getConnectionStateString keeps reporting it after the state changes.
	 */
	private String mLastError;
	private XMPPTCPConnection mConnection;
	private Roster mRoster;
	private NotificationManager mNotificationManager;
	private final RemoteCallbackList<IXMPPRosterCallback> mRosterCallbacks = new RemoteCallbackList<IXMPPRosterCallback>();
	/**
	 * A single thread runs connects, disconnects, presence updates and removals one at a time, in
	 * the order they were submitted. A disconnect queued after a connect therefore waits for that
	 * connect to finish.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private final IXMPPRosterService.Stub mRosterBinder = new IXMPPRosterService.Stub() {
		public void registerRosterCallback(IXMPPRosterCallback callback) {
			mRosterCallbacks.register(callback);
		}

		public void unregisterRosterCallback(IXMPPRosterCallback callback) {
			mRosterCallbacks.unregister(callback);
		}

		// Clients receive the ConnectionState ordinal, so reordering that enum changes what they
		// read.
		public int getConnectionState() {
			return mState.ordinal();
		}

		// While connecting, the localized text is shown; otherwise a stored error takes precedence
		// over the state name.
		public String getConnectionStateString() {
			if (mState == ConnectionState.CONNECTING) {
				return getString(R.string.conn_connecting);
			}
			return mLastError != null ? mLastError : mState.toString();
		}

		public void connect() {
			XMPPService.this.connect();
		}

		public void disconnect() {
			XMPPService.this.disconnect();
		}

		public void setStatusFromConfig() {
			mWorker.execute(new Runnable() {
				public void run() {
					sendPresence();
				}
			});
		}

		// This only asks the server to drop the entry; the provider row goes when entriesDeleted
		// reports the change. An unknown jid finds no entry and sends nothing, and a malformed one
		// throws and is logged.
		public void removeRosterItem(final String jid) {
			mWorker.execute(new Runnable() {
				public void run() {
					try {
						RosterEntry entry = mRoster.getEntry(JidCreate.bareFrom(jid));
						if (entry != null) {
							mRoster.removeEntry(entry);
						}
					} catch (Exception e) {
						Log.e(TAG, "removeRosterItem " + jid, e);
					}
				}
			});
		}
	};

	private final IXMPPChatService.Stub mChatBinder = new IXMPPChatService.Stub() {
		// Runs on the caller's binder thread, not the worker. It returns the stanza id on success
		// and null on any failure, including when no connection has been made yet.
		public String sendMessage(String to, String body, String subject) {
			try {
				Message message = mConnection.getStanzaFactory().buildMessageStanza().to(JidCreate.from(to))
						.ofType(Message.Type.chat).setBody(body).setSubject(subject).build();
				mConnection.sendStanza(message);
				return message.getStanzaId();
			} catch (Exception e) {
				Log.e(TAG, "sendMessage to " + to, e);
				return null;
			}
		}

		public void clearNotifications(String jid, String groupJid) {
			// Only one-to-one chats show notifications; "" stands for all of them.
			if (jid.length() == 0) {
				mNotificationManager.cancelAll();
			} else {
				mNotificationManager.cancel(jid.hashCode());
			}
		}
	};

	private final RosterListener mRosterListener = new RosterListener() {
		public void entriesAdded(Collection<Jid> addresses) {
			for (Jid jid : addresses) {
				writeRosterEntry(jid);
			}
		}

		// writeRosterEntry updates or inserts, so an update is handled like an add.
		public void entriesUpdated(Collection<Jid> addresses) {
			entriesAdded(addresses);
		}

		public void entriesDeleted(Collection<Jid> addresses) {
			for (Jid jid : addresses) {
				getContentResolver().delete(RosterProvider.CONTENT_URI, "jid = ?",
						new String[] { jid.toString() });
			}
		}

		// Presence arrives from a full JID with a resource; the bare JID is the key in both the
		// roster and the provider.
		public void presenceChanged(Presence presence) {
			writeRosterEntry(presence.getFrom().asBareJid());
		}
	};

	private final StanzaListener mMessageListener = new StanzaListener() {
		public void processStanza(Stanza packet) {
			// The filter passed to addAsyncStanzaListener only lets message stanzas with a body
			// through.
			Message message = (Message) packet;
			final String from = message.getFrom().asBareJid().toString();
			ChatProvider.insertTextMessage(XMPPService.this, from, message.getBody(),
					message.getSubject(), message.getStanzaId(), false,
					PreferenceConstants.SINGLEUSER_CHAT, PreferenceConstants.DEFAULT_GROUPNAME);
			mMainHandler.post(new Runnable() {
				public void run() {
					String name = Utils.getnameFromJid(from);
					Integer count = ChatProvider.ChatConstants.unreadChatCount.get(name);
					ChatProvider.ChatConstants.unreadChatCount.put(name, count == null ? 1 : count + 1);
				}
			});
			showNotification(from, message.getBody());
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mConfig = ccdApplication.getConfig(this);
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26; showNotification uses the same channel id.
		if (Build.VERSION.SDK_INT >= 26) {
			mNotificationManager.createNotificationChannel(new NotificationChannel(
					NOTIFICATION_CHANNEL, getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Chat clients bind with a data URI; any other intent gets the roster binder.
		return intent.getData() != null ? mChatBinder : mRosterBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// connect() returns early while connecting or online, so repeated starts do not open a
		// second connection. START_STICKY lets the system restart the service with a null intent,
		// which is not read here.
		connect();
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The disconnect task is queued before shutdown; shutdown still runs tasks that are
		// already queued, so the connection is closed.
		disconnect();
		mWorker.shutdown();
	}

	private void setState(ConnectionState state) {
		// RemoteCallbackList allows one broadcast at a time. The lock serializes calls from the
		// main thread (through connect) and from the worker, so callbacks receive states in the
		// order they were set.
		synchronized (mRosterCallbacks) {
			mState = state;
			int count = mRosterCallbacks.beginBroadcast();
			for (int i = 0; i < count; i++) {
				try {
					// A client that has died throws RemoteException, which is logged; the
					// remaining clients are still notified.
					mRosterCallbacks.getBroadcastItem(i).connectionStateChanged(state.ordinal());
				} catch (RemoteException e) {
					Log.e(TAG, "connectionStateChanged", e);
				}
			}
			mRosterCallbacks.finishBroadcast();
		}
	}

	private void connect() {
		// DISCONNECTED (a failed attempt) and OFFLINE both allow a new attempt.
		if (mState == ConnectionState.CONNECTING || mState == ConnectionState.ONLINE) {
			return;
		}
		mLastError = null;
		// Setting the state before queuing means a second connect() that arrives before the worker
		// starts stops at the guard.
		setState(ConnectionState.CONNECTING);
		mWorker.execute(new Runnable() {
			public void run() {
				doConnect();
			}
		});
	}

	private void disconnect() {
		mWorker.execute(new Runnable() {
			public void run() {
				if (mConnection != null) {
					mConnection.disconnect();
					mConnection = null;
				}
				setState(ConnectionState.OFFLINE);
			}
		});
	}

	/** Connects and logs in; the host is the custom server if set, else the JID's domain. */
	private void doConnect() {
		XMPPTCPConnection connection = null;
		try {
			String domain = mConfig.jabberID.substring(mConfig.jabberID.indexOf('@') + 1);
			// An empty customServer falls back to the domain as host, and the login name is
			// "alice". Presence is not sent at login because sendPresence sends the configured
			// mode afterwards.
			XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(domain)
					.setHost(mConfig.customServer.length() > 0 ? mConfig.customServer : domain)
					.setPort(mConfig.port)
					.setUsernameAndPassword(Utils.getnameFromJid(mConfig.jabberID), mConfig.password)
					.setResource(mConfig.ressource)
					.setSecurityMode(mConfig.require_ssl ? SecurityMode.required : SecurityMode.disabled)
					.setSendPresence(false)
					.build();
			connection = new XMPPTCPConnection(config);
			mRoster = Roster.getInstanceFor(connection);
			// Listeners are attached before login so that roster pushes and messages arriving
			// during login are not missed.
			mRoster.addRosterListener(mRosterListener);
			connection.addAsyncStanzaListener(mMessageListener, new AndFilter(
					MessageTypeFilter.NORMAL_OR_CHAT, MessageWithBodiesFilter.INSTANCE));
			connection.connect().login();
			// Assigned only after login succeeds, so sendMessage and sendPresence never use a
			// connection that is not logged in.
			mConnection = connection;
			mConfig.reconnect_required = false;
			// The full roster is loaded before the provider is wiped and refilled, which removes
			// rows for contacts dropped while offline.
			mRoster.reloadAndWait();
			getContentResolver().delete(RosterProvider.CONTENT_URI, null, null);
			for (RosterEntry entry : mRoster.getEntries()) {
				writeRosterEntry(entry.getJid());
			}
			sendPresence();
			setState(ConnectionState.ONLINE);
		} catch (Exception e) {
			Log.e(TAG, "connect", e);
			mLastError = e.getMessage();
			if (connection != null) {
				connection.disconnect();
			}
			// DISCONNECTED, not OFFLINE, marks the failure, and connect() accepts it for a retry.
			setState(ConnectionState.DISCONNECTED);
		}
	}

	/** Sends the presence of the status settings. */
	private void sendPresence() {
		try {
			// statusMode holds a StatusMode name. offline has no Presence.Mode and is sent as
			// available; any other name must match a Presence.Mode constant, otherwise valueOf
			// throws and nothing is sent.
			Presence.Mode mode = mConfig.statusMode.equals(StatusMode.offline.name())
					? Presence.Mode.available : Presence.Mode.valueOf(mConfig.statusMode);
			mConnection.sendStanza(StanzaBuilder.buildPresence()
					.ofType(Presence.Type.available).setMode(mode)
					.setStatus(mConfig.statusMessage).setPriority(mConfig.priority).build());
			// Cleared only after the stanza is sent, so a failure leaves it set.
			mConfig.presence_required = false;
		} catch (Exception e) {
			Log.e(TAG, "sendPresence", e);
		}
	}

	/** Writes a roster entry with its presence into RosterProvider. */
	private void writeRosterEntry(Jid jid) {
		// A JID outside the roster, such as a presence from a stranger, has no entry and nothing
		// is written.
		RosterEntry entry = mRoster.getEntry(jid.asBareJid());
		if (entry == null) {
			return;
		}
		Presence presence = mRoster.getPresence(jid.asBareJid());
		ContentValues values = new ContentValues();
		values.put("jid", jid.asBareJid().toString());
		values.put("alias", entry.getName() == null ? "" : entry.getName());
		// An unavailable contact stores offline (0). Otherwise the mode maps to the StatusMode of
		// the same name, e.g. away gives 3 and available gives 4.
		values.put("status_mode", (presence.isAvailable()
				? StatusMode.valueOf(presence.getMode().name()) : StatusMode.offline).ordinal());
		values.put("status_message", presence.getStatus());
		// Update first and insert only when no row matched, which keeps one row per jid.
		if (getContentResolver().update(RosterProvider.CONTENT_URI, values, "jid = ?",
				new String[] { values.getAsString("jid") }) == 0) {
			getContentResolver().insert(RosterProvider.CONTENT_URI, values);
		}
	}

	private void showNotification(String from, String body) {
		String name = Utils.getnameFromJid(from);
		Intent chatIntent = new Intent(this, ChatWindow.class);
		chatIntent.setData(Uri.parse(from));
		chatIntent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, name);
		Notification.Builder builder = Build.VERSION.SDK_INT >= 26
				? new Notification.Builder(this, NOTIFICATION_CHANNEL)
				: new Notification.Builder(this);
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(name)
				.setContentText(body).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, from.hashCode(), chatIntent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// from.hashCode() is both the notification id and the PendingIntent request code. Each
		// contact therefore has one notification, replaced by newer messages, with its own intent,
		// and clearNotifications cancels it by the same hash.
		mNotificationManager.notify(from.hashCode(), builder.build());
	}
}
