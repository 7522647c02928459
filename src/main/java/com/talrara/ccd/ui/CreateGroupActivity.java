/*
 * Shows the user's roster contacts as a searchable, tickable list and turns the ticked contacts
 * into a new group chat room. Each row is {jid, alias, flag}, where flag "1" marks a tick. The
 * create button collects the ticked rows and builds a group id from the group name and the current
 * time. It then posts the id and members through HTTPPOST, and HttpResponse takes the server
 * reply. Confirming the success alert stores the room locally, sends an admin packet through the
 * XMPP service and opens the group chat window. The service is bound only while this window has
 * focus.
 */
package com.talrara.ccd.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrara.ccd.R;

import java.util.ArrayList;
import java.util.List;

import org.talrara.ccd.androidclient.CreateGroupListAdapter;
import org.talrara.ccd.androidclient.ccdApplication;
import org.talrara.ccd.androidclient.chat.GroupChatWindow;
import org.talrara.ccd.androidclient.chat.XMPPChatServiceAdapter;
import org.talrara.ccd.androidclient.data.RoomProvider;
import org.talrara.ccd.androidclient.data.RosterProvider;
import org.talrara.ccd.androidclient.service.IXMPPChatService;
import org.talrara.ccd.androidclient.service.XMPPService;
import org.talrara.ccd.androidclient.util.HTTPPOST;
import org.talrara.ccd.androidclient.util.PreferenceConstants;
import org.talrara.ccd.androidclient.util.Utils;

public class CreateGroupActivity extends Activity {
	private EditText ContactName;
	private ImageView Btn_Back;
	private ImageView CreateNewGroup;
	private ListView ContactList;
	private CreateGroupListAdapter ContactListAdapter;
	/**
	 * Full roster rows. The create button reads tick flags only from this list. searchResult adds
	 * these same array objects rather than copies.
	 */
	private List<String[]> List_ServerContact = new ArrayList<String[]>();
	private List<String[]> List_SelectedContact = new ArrayList<String[]>();
	/**
	 * Cleared and refilled on every text change. It then becomes the list the adapter shows.
	 */
	private List<String[]> searchResult = new ArrayList<String[]>();
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private EditText ed_search;
	private Intent mServiceIntent;
	private XMPPChatServiceAdapter mServiceAdapter;
	private ServiceConnection mServiceConnection;
	private String mWithJabberID;
	/**
	 * Taken from the "GROUPNAME" extra and left null when no extras arrive. It is the prefix of
	 * GroupJid and the stored group_name.
	 */
	private String GroupName;
	private ProgressDialog progressDialog;
	/**
	 * Set on a create click and read later by the success handler, addGroupToDB and
	 * SendBroadcastAdmin. So it must be set before the server reply is handled.
	 */
	private String GroupJid;
	private static final String TAG = null;
	/**
	 * Projection for the room lookup in addGroupToDB. Only "members" is read from it.
	 */
	private String[] PROJECTION_FROM = new String[] {
			"_id",
			"group_jid",
			"admin_jid", "members",
			"group_name" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_member);

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPreferences.edit();
		// Falls back to "default" when no account JID is stored. The result becomes the service
		// Uri, the HTTP admin, the packet sender and the stored admin.
		mWithJabberID = sharedPreferences.getString(
				"account_jabberID", "default");
		mWithJabberID = Utils.getnameFromJid(mWithJabberID);
		
		/* register xmpp service */
		registerXMPPService();

		ed_search = (EditText) findViewById(R.id.searchcontact);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			GroupName = bundle.getString("GROUPNAME");
		}

		// Must run before addAllListener, which attaches listeners to the views found here.
		initAllControl();

		addAllListener();

		// get contacts from the local roster
		List_ServerContact = getRosterContacts();
		ContactListAdapter = new CreateGroupListAdapter(this,
				List_ServerContact, "CreateGroupMember");
		ContactList.setAdapter(ContactListAdapter);
		ContactListAdapter.notifyDataSetChanged();
	}

	/*get roster contacts from the roster provider*/
	public List<String[]> getRosterContacts() {
		List<String[]> servercontacts = new ArrayList<String[]>();
		// Rows come back sorted by the alias column.
		Cursor mContactCursor = getContentResolver().query(
				RosterProvider.CONTENT_URI, PreferenceConstants.ROSTER_QUERY,
				null, null, "alias");
		final int JIDIdx = mContactCursor
				.getColumnIndex("jid");
		final int aliasIdx = mContactCursor
				.getColumnIndex("alias");
		mContactCursor.moveToFirst();

		while (!mContactCursor.isAfterLast()) {
			String JID = mContactCursor.getString(JIDIdx);
			String alias = mContactCursor.getString(aliasIdx);
			// A null or empty alias falls back to the JID, so search then matches on the JID
			// prefix.
			if (null == alias || alias.length() == 0) {
				alias = JID;
			}
			// Every row starts unticked ("0"). Each reload, as in onResume, therefore drops
			// earlier ticks.
			servercontacts.add(new String[] { JID, alias, "0" });
			mContactCursor.moveToNext();
		}
		mContactCursor.close();
		// The same list object is also published on ccdApplication.List_Contact.
		ccdApplication.List_Contact = servercontacts;
		return servercontacts;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// refresh the contact list from the roster
		try {
			// Replaces the list that the search filter and the create button read, and shows it, so
			// that a tick marks a row of that list.
			List_ServerContact = getRosterContacts();
			// onCreate and onResume both run on first start, so the roster is read twice then.
			ContactListAdapter = new CreateGroupListAdapter(this,
					List_ServerContact, "CreateGroupMember");
			ContactList.setAdapter(ContactListAdapter);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}


	@Override
	protected void onPause() {

		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard of the search field when leaving the screen.
		imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
	}

	/*Initialize all views*/
	private void initAllControl() {

		// ContactName and ed_search are found by the same id, so they are the same field.
		ContactName = (EditText) findViewById(R.id.searchcontact);
		Btn_Back = (ImageView) findViewById(R.id.BackBtn);
		CreateNewGroup = (ImageView) findViewById(R.id.create_group);
		ContactList = (ListView) findViewById(R.id.ContactList);

	}

	protected void searchItem(int textLength,
			List<String[]> servercontacts, String searchString) {
		try {

			for (int i = 0; i < servercontacts.size(); i++) {
				String jid = servercontacts.get(i)[0].toString();
				String name = servercontacts.get(i)[1].toString();

				// Case-insensitive prefix match on the alias. "an" keeps "Anna" ("An") but not
				// "Dan" ("Da"), and a name shorter than the text is skipped. Empty text has length
				// 0, and "" equals "", so every row matches.
				if (textLength <= name.length()) {
					if (searchString.equalsIgnoreCase(name.substring(0, textLength))) 
					{
						searchResult.add(servercontacts.get(i));
					}
				}
			}

		} catch (Exception e)
		{
		}

	}

	/*Listeners to all views*/
	private void addAllListener() {
		ed_search.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than the changed span.
				String searchString = ed_search.getText().toString();
				int textLength = searchString.length();

				searchResult.clear();
				searchItem(textLength, List_ServerContact, searchString);
				// A new adapter is set over searchResult on each keystroke. After any edit the
				// list shows the filtered rows, even when the filter has been cleared back to
				// empty.
				ContactListAdapter = new CreateGroupListAdapter(
						CreateGroupActivity.this, searchResult,
						"CreateGroupMember");
				ContactList.setAdapter(ContactListAdapter);

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}

		});

		Btn_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			finish();
			}
		});

		/*Click Listener to Create Group Button*/
		CreateNewGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/*Get Selected members */
				List_SelectedContact.clear();
				// Uses the full list, not searchResult. A row ticked while filtered still counts
				// because both lists hold the same arrays.
				List<String[]> Temp_List = List_ServerContact;

				for (int i = 0; i < Temp_List.size(); i++) {
					if (Temp_List.get(i)[2].equals("1")) {
						List_SelectedContact.add(Temp_List.get(i));
					}
				}

				 if (List_SelectedContact.size() == 0) {
					// With an empty title, OK on this alert only closes it.
					showAlert("", "Please select Group Members.");
				}  else
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(ContactName.getWindowToken(), 0);
					boolean isOnline = Utils
							.checkInternetConn(getApplicationContext());
					if (isOnline) 
					{
						/* Create Unique Group Name using current time and 
						 * send request to server to create group room*/
						String timestamp = Long.toString(System.currentTimeMillis() / 1000);
						GroupJid = GroupName + "_" + timestamp;
						createGroup(GroupJid);
					} else {
						Utils.Dialog(CreateGroupActivity.this,
								getString(R.string.Message),
								getString(R.string.cheknet));
					}
				}
			}
		});

	}

	protected void createGroup(String groupjid) {
		try {
			// Connectivity is checked again here, so a caller other than the button is also
			// covered.
			boolean Connection = Utils.checkInternetConn(this);
			if (Connection) 
			{
				// The progress dialog stays up until HttpResponse or showAlert dismisses it.
				ShowDialog();
				new HTTPPOST(this, groupjid, mWithJabberID, List_SelectedContact)
						.execute(new String[] { "CreateGroupActivity" });

			} else {
				Utils.Dialog(this, getString(R.string.Message), getString(R.string.cheknet));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	protected void ShowDialog() {
		progressDialog = ProgressDialog.show(this, "",
				getString(R.string.waitdialogtxt), true);

	}

	/*Show alert when group is created or failed */
	protected void showAlert(final String title, String message) {
		// Also ends the progress dialog when this alert comes from a path that skipped
		// HttpResponse.
		dismissCurrentProgressDialog();
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getApplicationContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// Only the alert titled with the success string runs these steps. The room
						// is saved first, then the packet is sent, then the chat window opens and
						// this screen closes.
						if (title
								.equals(getApplicationContext().getResources().getString(R.string.success))) {
							try {
								/* Update group info to local DB*/
								addGroupToDB(GroupJid, mWithJabberID);
								/*Send Broadcast to admin*/
								SendBroadcastAdmin();
								ccdApplication.setActiveGroupName(GroupJid);
								startGroupChatActivity(GroupJid,
										GroupName, "");
								finish();
							} catch (Exception e) {

								e.printStackTrace();
							}
						}
					}

				});
		AlertDialog alert = alt_bld.create();
		alert.setTitle(title);
		try {
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addGroupToDB(String groupjid, String adminjid) {
		/* Group Room info Insertion into local DB */
		ContentValues values = new ContentValues();
		values.put("group_jid",
				groupjid);
		values.put("admin_jid",
				Utils.adddomain_username(adminjid));
		// A new room starts with the admin as its only member.
		values.put("members",
				Utils.adddomain_username(adminjid));
		values.put("group_name", GroupName);
		
		/* Room info Insertion into local DB */
		String where = "group_jid = ?";
		Cursor _cursor = getContentResolver().query(RoomProvider.CONTENT_URI,
				PROJECTION_FROM, where, new String[] { groupjid }, null);
		if (_cursor.getCount() != 0) {
			String MemberValues = "";
			// If several rows share the id, only the members value of the last one is kept.
			for (int j = 0; j < _cursor.getCount(); j++) {
				_cursor.moveToPosition(j);
				MemberValues = _cursor.getString(_cursor
						.getColumnIndex("members"));
			}
			// This looks for the admin as a whole entry of the comma-joined list. When it is not
			// there, the admin is put in front, e.g. "b@x,c@x" becomes "a@x,b@x,c@x".
			if (!("," + MemberValues + ",").contains("," + values.get("members")
					.toString() + ",")) {
				MemberValues = values.get("members").toString()
						+ "," + MemberValues;
			}

			values.put("members", MemberValues);
			// The update rewrites group_jid, admin_jid and group_name along with the merged
			// members.
			getContentResolver().update(RoomProvider.CONTENT_URI, values,
					"group_jid = ?",
					new String[] { groupjid });
	
		} else {
			// No room with this id yet, so a fresh row is inserted with the admin as sole member.
			getContentResolver().insert(RoomProvider.CONTENT_URI, values);

		}
		_cursor.close();

	}
	
	/*For sending Group notification to admin through the XMPP service*/
	protected void SendBroadcastAdmin() {
		try {
			 // Address is the group id, then PreferenceConstants.BROADCAST, then a fixed host. The
			 // body is the sender and the group id joined by PreferenceConstants.SEPARATOR.
			 String inviteJID = GroupJid
						+ PreferenceConstants.BROADCAST + "chat-host.example";

					String _body = mWithJabberID
							+ PreferenceConstants.SEPARATOR + GroupJid
							;

					// SUBJECT_GROUPADMIN marks a create/join group packet
					mServiceAdapter.sendPacket(inviteJID, _body, PreferenceConstants.SUBJECT_GROUPADMIN);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*intent for chat window*/
	private void startGroupChatActivity(String groupID, String groupname, String message) {
		
		Intent groupchatIntent = new Intent(this, GroupChatWindow.class);
		// The group id is passed as the intent's data Uri.
		Uri userNameUri = Uri.parse(groupID);
		groupchatIntent.setData(userNameUri);
		groupchatIntent.putExtra(GroupChatWindow.INTENT_EXTRA_USERNAME, groupname);
		// The only caller passes "", so the message extra is still put, with an empty value.
		if (message != null) {
			groupchatIntent.putExtra(GroupChatWindow.INTENT_EXTRA_MESSAGE,message);
		}
		startActivity(groupchatIntent);
	}

	
	public void dismissCurrentProgressDialog() {
		// Resetting to null makes a second call a no-op. The reply path calls this twice, from
		// HttpResponse and then from showAlert.
		if (progressDialog != null) {
			progressDialog.hide();
			progressDialog.dismiss();
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	/*Handle server response of CCD httpPost 
	 *  <result>ok</result> - for success group creation
	 *  
	 */
	public void HttpResponse(String response) {
		try {
			dismissCurrentProgressDialog();
			// Only this exact reply counts as success; any other text, including surrounding
			// whitespace, or no reply at all, shows the failure alert.
			if ("<result>ok</result>".equals(response)) {
				showAlert(getApplicationContext().getResources().getString(R.string.success), 
						getApplicationContext().getResources().getString(R.string.groupcreated));
			} else {
				showAlert("", getApplicationContext().getResources().getString(R.string.groupcreatedfail));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Focus moving to another window, such as a dialog, unbinds the service, and regaining
		// focus binds it again.
		if (hasFocus) {
			bindXMPPService();
		} else {
			unbindXMPPService();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Without focus the service was already unbound at focus loss, so only the focused case
		// unbinds here.
		if (this.hasWindowFocus()) {
			unbindXMPPService();
		}
	}
	private void registerXMPPService() {
		Log.i(TAG, "called startXMPPService()");
		mServiceIntent = new Intent(this, XMPPService.class);
		Uri chatURI = Uri.parse(mWithJabberID);
		mServiceIntent.setData(chatURI);
		mServiceIntent.setAction("org.chatex.androidclient.XMPPSERVICE");

		mServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				Log.i(TAG, "called onServiceConnected()");
				// A new adapter is built on every connect. A disconnect only logs and keeps the
				// old adapter.
				mServiceAdapter = new XMPPChatServiceAdapter(
						IXMPPChatService.Stub.asInterface(service),
						mWithJabberID);
			}

			public void onServiceDisconnected(ComponentName className) {
				Log.i(TAG, "called onServiceDisconnected()");
			}
		};
	}
	private void unbindXMPPService() {
		try {
			// Unbinding a connection that is not bound throws IllegalArgumentException, which is
			// caught and logged.
			unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Service wasn't bound!");
		}
	}

	private void bindXMPPService() {
		bindService(mServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
	}

}
