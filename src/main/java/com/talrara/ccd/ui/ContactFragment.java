/*
 * Shows the locally stored roster as a searchable contact list and keeps it tied to the background
 * XMPP service. onCreate registers a content observer on the roster provider and prepares the
 * service intent, the connection and the remote callback. onResume binds to the service only when
 * the stored is_logged_in flag is true, and it loads the roster the first time. onPause
 * unregisters the callback and unbinds. Each roster change makes the observer re-read every row on
 * the main thread, replace the shared list and rebuild the adapter, keeping the search text and
 * scroll position; tapping a row opens the contact's detail screen.
 */
package com.talrara.ccd.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.talrara.ccd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.talrara.ccd.androidclient.IXMPPRosterCallback;
import org.talrara.ccd.androidclient.XMPPRosterServiceAdapter;
import org.talrara.ccd.androidclient.ccdApplication;
import org.talrara.ccd.androidclient.chat.ChatWindow;
import org.talrara.ccd.androidclient.chat.ContactItem;
import org.talrara.ccd.androidclient.chat.ContactListAdapter;
import org.talrara.ccd.androidclient.data.ChatProvider;
import org.talrara.ccd.androidclient.data.RosterProvider;
import org.talrara.ccd.androidclient.data.ccdConfiguration;
import org.talrara.ccd.androidclient.service.IXMPPRosterService;
import org.talrara.ccd.androidclient.service.XMPPService;
import org.talrara.ccd.androidclient.util.ConnectionState;
import org.talrara.ccd.androidclient.util.PreferenceConstants;
import org.talrara.ccd.androidclient.util.StatusMode;

/**
 * Displays the locally stored roster and allows additional actions
 * 
 */
public class ContactFragment extends Fragment {
	private static final String TAG = "talrara.ccd.MainWindow";
	/**
	 * SQL condition that drops rows whose status_mode holds the ordinal of StatusMode.offline; it
	 * depends on status modes being stored as enum ordinals, so reordering StatusMode changes what
	 * it matches.
	 */
	private static final String OFFLINE_EXCLUSION = "status_mode"
			+ " != " + StatusMode.offline.ordinal();
	/**
	 * Correlated subquery that counts the non-offline roster rows in the same roster_group as the
	 * outer row; the outer query must alias its table as main_result for the reference to resolve.
	 */
	private static final String countAvailableMembers = "SELECT COUNT() FROM "
			+ "roster"
			+ " inner_query WHERE inner_query."
			+ "roster_group"
			+ " = main_result."
			+ "roster_group"
			+ " AND inner_query."
			+ OFFLINE_EXCLUSION;
	private ccdConfiguration mConfig;
	/**
	 * Created while the fragment is built on the main thread, so posted runnables and
	 * RosterObserver callbacks run where views may be changed.
	 */
	private Handler mainHandler = new Handler();
	private ContentObserver mRosterObserver = new RosterObserver();
	private ServiceConnection xmppServiceConnection;
	private XMPPRosterServiceAdapter serviceAdapter;
	private IXMPPRosterCallback.Stub rosterCallback;
	private Intent xmppServiceIntent;
	private SharedPreferences sharedPreferences;
	private ListView list;
	private ContactListAdapter adapter;
	/**
	 * Contacts currently shown. It is replaced as a whole by onResume and by the observer, and the
	 * click listener indexes into it by row position.
	 */
	private ArrayList<ContactItem> arraylist = new ArrayList<ContactItem>();
	private HashMap<String, byte[]> profilePicList = new HashMap<String, byte[]>();
	private EditText ed_search;
	/**
	 * Registered in onStart for a custom broadcast action and unregistered in onDestroy; its
	 * onReceive does nothing.
	 */
	private BroadcastReceiver AddnewContact = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, getString(R.string.build_version));
		// Read before anything binds, because onServiceConnected later checks reconnect_required
		// and presence_required on it.
		mConfig = ccdApplication.getConfig(getActivity());
		super.onCreate(savedInstanceState);
		// Passing true means that changes to any URI below the roster content URI, not only the
		// base URI, trigger RosterObserver.
		getActivity().getContentResolver().registerContentObserver(
				RosterProvider.CONTENT_URI, true, mRosterObserver);
		// Both calls must run before onResume binds: binding uses the intent and connection
		// created here, and onServiceConnected registers the rosterCallback that createUICallback
		// sets.
		registerXMPPService();
		createUICallback();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().getContentResolver().unregisterContentObserver(
				mRosterObserver);
		getActivity().unregisterReceiver(AddnewContact);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.contact_view, container,
				false);
		list = (ListView) rootView.findViewById(R.id.listView);
		ed_search = (EditText) rootView.findViewById(R.id.ed_search);

		// The adapter wraps the list object that exists now, so whenever arraylist is reassigned,
		// a new adapter must be set for the view to show it.
		adapter = new ContactListAdapter(getActivity(), arraylist);

		// Binds the Adapter to the ListView
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int pos, long id) {
				// Passes the JID and display name of the tapped row, taken from arraylist at the
				// clicked position.
				showContactInfo(arraylist.get(pos).getJid(), arraylist.get(pos)
						.getName());
			}
		});

		ed_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The search text is lower-cased in the device locale before filtering, so "Ann"
				// becomes "ann"; the observer does the same when it reapplies the filter after a
				// roster change.
				String text = ed_search.getText().toString()
						.toLowerCase(Locale.getDefault());
				System.out.println("<<--serach   " + text);
				adapter.filter(text);

			}

		});

		return rootView;

	}

	@Override
	public void onPause() {
		super.onPause();
		// serviceAdapter is set only in onServiceConnected, so it is still null if the user is not
		// logged in or the binding has not completed.
		if (serviceAdapter != null) {
			serviceAdapter.unregisterUICallback(rosterCallback);
		}
		// Unbinding a connection that was never bound throws IllegalArgumentException, which
		// unbindXMPPService catches, so this call is safe to make even when onResume skipped
		// binding.
		unbindXMPPService();
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard opened by the search box when the fragment leaves the foreground.
		imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		// Defaults to false, so without the preference the service is not bound and the list is
		// not loaded.
		Boolean isLoggedin = sharedPreferences.getBoolean(
				"is_logged_in", false);
		if (isLoggedin) {
			bindXMPPService();
			mainHandler.post(new Runnable() {
				@Override
				public void run() {

				}
			});
			// The roster is read synchronously only while the list is empty, and later updates
			// come through RosterObserver. An empty roster leaves the list empty, so it is queried
			// again on every resume.
			if (arraylist.size() == 0) {
				arraylist = getRosterContacts();
				// CreateContactList builds its adapter from the arraylist field, which is why the
				// field is assigned first.
				CreateContactList(arraylist);
			}

		}

	}

	@Override
	public void onStart() {
		super.onStart();
		IntentFilter intentfilterAddnewcontact = new IntentFilter(
				"com.talrara.ccdAddnewconatct");
		getActivity().registerReceiver(AddnewContact,
				new IntentFilter(intentfilterAddnewcontact));

	}

	/**
	 * Meant to be called by the host. When the activity was started with ACTION_SEND, it asks the
	 * user to choose a contact through a toast and the title. An intent without an action returns
	 * early, so equals is never called on null.
	 */
	public void handleSendIntent() {
		Intent intent = getActivity().getIntent();
		String action = intent.getAction();
		if (action == null) {
			return;
		}

		if (action.equals(Intent.ACTION_SEND)) {

			showToastNotification(R.string.chooseContact);
			getActivity().setTitle(R.string.chooseContact);

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "onConfigurationChanged");

	}

	private boolean isConnected() {
		// True only when the service is bound and reports an authenticated session.
		return serviceAdapter != null && serviceAdapter.isAuthenticated();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * Marks as read each incoming (from_me = 0) unread message of the given JID; outgoing and
	 * already-read rows are left alone.
	 */
	void doMarkAllAsRead(String JID) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		getActivity().getContentResolver().update(ChatProvider.CONTENT_URI,
				values,
				"jid" + " = ? AND " + "from_me"
						+ " = 0 AND " + "read" + " = 0",
				new String[] { JID });
	}

	/**
	 * Deletes every stored message of the JID in both directions without asking;
	 * removeChatHistoryDialog adds the confirmation.
	 */
	void removeChatHistory(String JID) {
		getActivity().getContentResolver().delete(ChatProvider.CONTENT_URI,
				"jid" + " = ?", new String[] { JID });
	}

	/**
	 * Shows the user name and JID, and calls removeChatHistory only on the positive button; the
	 * negative button just closes the dialog.
	 */
	void removeChatHistoryDialog(final String JID, String userName) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.deleteChatHistory_title)
				.setMessage(
						getString(R.string.deleteChatHistory_text, userName,
								JID))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ContactFragment.this.removeChatHistory(JID);
							}
						}).setNegativeButton(android.R.string.no, null)
				.create().show();
	}

	/**
	 * The removal goes through the bound service, not the content provider, so serviceAdapter must
	 * be set when the user confirms.
	 */
	void removeRosterItemDialog(final String JID, String userName) {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.deleteRosterItem_title)
				.setMessage(
						getString(R.string.deleteRosterItem_text, userName,
								JID))
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ContactFragment.this.serviceAdapter
										.removeRosterItem(JID);
							}
						}).setNegativeButton(android.R.string.no, null)
				.create().show();

	}

	/**
	 * The JID becomes the intent's data URI, and the message extra is attached only when it is
	 * non-null.
	 */
	private void startChatActivity(String userID, String userName,
			String message) {
		Intent chatIntent = new Intent(getActivity(), ChatWindow.class);
		Uri userNameUri = Uri.parse(userID);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, userName);
		if (message != null) // Put extra message
			chatIntent.putExtra(ChatWindow.INTENT_EXTRA_MESSAGE, message);
		startActivity(chatIntent);
	}

	/**
	 * Only logs the new state, since every case branch is empty.
	 */
	private void updateConnectionState(ConnectionState cs) {
		Log.d(TAG, "updateConnectionState: " + cs);
		switch (cs) {
		case ONLINE:

			break;
		case CONNECTING:

			break;
		case OFFLINE:

			break;
		}
	}

	/**
	 * xmppServiceIntent is created in onCreate, so this must run after it. Starting the service,
	 * unlike binding, keeps it running after the fragment unbinds.
	 */
	public void startConnection(boolean create_account) {
		xmppServiceIntent.putExtra("create_account", create_account);
		getActivity().startService(xmppServiceIntent);
	}

	private void registerXMPPService() {
		Log.i(TAG, "called startXMPPService()");
		xmppServiceIntent = new Intent(getActivity(), XMPPService.class);
		xmppServiceIntent.setAction("org.chatex.androidclient.XMPPSERVICE");
		xmppServiceConnection = new ServiceConnection() {
			@Override
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onServiceConnected(ComponentName name, IBinder service) {
				Log.i(TAG, "called onServiceConnected()");
				// Wraps the remote binder and registers the UI callback straight away, so later
				// connection state changes reach this fragment.
				serviceAdapter = new XMPPRosterServiceAdapter(
						IXMPPRosterService.Stub.asInterface(service));
				serviceAdapter.registerUICallback(rosterCallback);
				Log.i(TAG,
						"getConnectionState(): "
								+ serviceAdapter.getConnectionState());
				ConnectionState cs = serviceAdapter.getConnectionState();
				updateConnectionState(cs);

				// With reconnect_required and an ONLINE service, the connection is cycled by
				// disconnect then connect. Otherwise the configured status is pushed if
				// presence_required is set and the session is authenticated. For example,
				// reconnect_required with state CONNECTING falls to the presence branch.
				if (mConfig.reconnect_required
						&& (cs == ConnectionState.ONLINE)) {
					serviceAdapter.disconnect();
					serviceAdapter.connect();
				} else {

					if (mConfig.presence_required && isConnected()) {
						serviceAdapter.setStatusFromConfig();
					}

				}

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.i(TAG, "called onServiceDisconnected()");
			}

		};
	}

	private void unbindXMPPService() {
		try {
			getActivity().unbindService(xmppServiceConnection);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Service wasn't bound!");
		}
	}

	private void bindXMPPService() {
		// BIND_AUTO_CREATE creates the service if it is not running, and onServiceConnected
		// follows asynchronously.
		getActivity().bindService(xmppServiceIntent, xmppServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void createUICallback() {
		rosterCallback = new IXMPPRosterCallback.Stub() {

			@Override
			public void connectionStateChanged(final int connectionstate)
					throws RemoteException {
				// The callback arrives on a binder thread, so the work is posted to mainHandler.
				// The int is a ConnectionState ordinal, and a value outside the enum throws
				// ArrayIndexOutOfBoundsException when the runnable runs.
				mainHandler.post(new Runnable() {
					@Override
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					public void run() {
						ConnectionState cs = ConnectionState.values()[connectionstate];
						updateConnectionState(cs);
					}
				});
			}
		};
	}

	protected void showToastNotification(int message) {
		Toast.makeText(getActivity(), message,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads all roster rows sorted by alias and turns each into a ContactItem. The JID is used as
	 * the name when alias is null or empty, and a fixed administrator JID is skipped. The typing
	 * flag and status mode are passed as decimal strings, so status_mode 2 becomes "2".
	 */
	public ArrayList<ContactItem> getRosterContacts() {
		ArrayList<ContactItem> list = new ArrayList<ContactItem>();
		Cursor cursor = getActivity().getContentResolver().query(
				RosterProvider.CONTENT_URI, PreferenceConstants.ROSTER_QUERY,
				null, null, "alias");
		// On an empty cursor isAfterLast is true at once, so the loop body never runs and an empty
		// list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String jid = cursor.getString(cursor
					.getColumnIndex("jid"));
			String alias = cursor.getString(cursor
					.getColumnIndex("alias"));

			int istyping = cursor.getInt(cursor
					.getColumnIndex("istyping"));

			int status_mode = cursor.getInt(cursor
					.getColumnIndex("status_mode"));
			String mobile = cursor.getString(cursor
					.getColumnIndex("mobile"));

			if (alias == null || alias.length() == 0)
				alias = jid;
			// the admin account is not listed as a contact
			if (!(jid.equals("admin@chatserver.example"))) {

				ContactItem item = new ContactItem(jid, alias,
						String.valueOf(istyping), String.valueOf(status_mode),
						mobile);
				list.add(item);
			}

			cursor.moveToNext();
		}

		cursor.close();
		return list;
	}

	/**
	 * Builds a fresh adapter over the arraylist field and attaches it, so callers assign that
	 * field first. Any exception is printed and swallowed.
	 */
	private void CreateContactList(ArrayList<ContactItem> contacts) {
		try {
			adapter = new ContactListAdapter(getActivity(),
					arraylist);

			// Binds the Adapter to the ListView
			list.setAdapter(adapter);
		} catch (Exception e) {
			  e.printStackTrace();
		}
	}

	/**
	 * Constructed with mainHandler, so onChange runs on the main thread, where the ListView may be
	 * replaced.
	 */
	private class RosterObserver extends ContentObserver {
		public RosterObserver() {
			super(mainHandler);
		}

		@Override
		public void onChange(boolean selfChange) {

			Log.d(TAG, "RosterObserver.onChange: " + selfChange);
			// If the roster is changed, the Observer will be trigger.
			// Update view with arraylist of contacts from database.

			ArrayList<ContactItem> contactlist = new ArrayList<ContactItem>();
			// Same query and row mapping as getRosterContacts, including the alias fallback and
			// the excluded administrator JID.
			Cursor cursor = getActivity().getContentResolver().query(
					RosterProvider.CONTENT_URI,
					PreferenceConstants.ROSTER_QUERY, null, null,
					"alias");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String jid = cursor.getString(cursor
						.getColumnIndex("jid"));
				String alias = cursor
						.getString(cursor
								.getColumnIndex("alias"));

				int status_mode = cursor
						.getInt(cursor
								.getColumnIndex("status_mode"));

				int istyping = cursor
						.getInt(cursor
								.getColumnIndex("istyping"));

				String mobile = cursor.getString(cursor
						.getColumnIndex("mobile"));

				if (alias == null || alias.length() == 0) {
					alias = jid;
				}


				if (!(jid.equals("admin@chatserver.example"))) {
					ContactItem item = new ContactItem(jid, alias,
							String.valueOf(istyping),
							String.valueOf(status_mode), mobile);
					contactlist.add(item);
				}

				cursor.moveToNext();
			}

			cursor.close();

			try {
				// The field is replaced so that click positions index the new data.
				arraylist = contactlist;

				// Saved before setAdapter resets scrolling, then restored with setSelection, so
				// the user stays near the same row.
				int firstposition = list.getFirstVisiblePosition();
				adapter = new ContactListAdapter(getActivity(), arraylist);

				list.setAdapter(adapter);
				String text = ed_search.getText().toString()
						.toLowerCase(Locale.getDefault());
				 
				// Reapplied only for non-empty text, so a search typed before the roster change
				// stays in effect on the new adapter.
				if (text.length() > 0) {
					adapter.filter(text);
				}
				list.setSelection(firstposition);
			} catch (Exception e) {
				 e.printStackTrace();
			}

		}
	}

	/**
	 * Opens the detail screen of the given contact
	 */

	private void showContactInfo(String JID, String userName) {
		// Puts the JID in the data URI and passes the display name with an empty message extra.
		Intent contactIntent = new Intent(getActivity(),
				ContactDetailActivity.class);
		Uri userNameUri = Uri.parse(JID);
		contactIntent.setData(userNameUri);
		contactIntent.putExtra(ContactDetailActivity.INTENT_EXTRA_USERNAME,
				userName);
		contactIntent.putExtra(ContactDetailActivity.INTENT_EXTRA_MESSAGE, "");
		startActivity(contactIntent);

	}

}
