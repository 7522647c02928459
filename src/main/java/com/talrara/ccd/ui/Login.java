/*
 * Signs a user in to the chat server and then starts the XMPP session and syncs the user's groups
 * into the local room table. A click stores the lowercased username with the server domain added,
 * plus the password, in default shared preferences. It then posts the username and device id over
 * HTTPS in HttpsLogin. An exact "Success" body starts addGroupToDB_Async, which fetches group XML
 * and hands each group to updateDB_Async, and also starts XMPPService. The service is bound in
 * onResume and unbound in onPause, and reports states through rosterCallback: ONLINE finishes the
 * activity, and most other states end the attempt with an alert.
 */
package com.talrara.ccd.ui;

import android.annotation.TargetApi;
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
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.talrara.ccd.R;
import com.talrara.ccd.models.ConnectionDetector;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.talrara.ccd.androidclient.IXMPPRosterCallback;
import org.talrara.ccd.androidclient.XMPPRosterServiceAdapter;
import org.talrara.ccd.androidclient.ccdApplication;
import org.talrara.ccd.androidclient.data.RoomProvider;
import org.talrara.ccd.androidclient.data.ccdConfiguration;
import org.talrara.ccd.androidclient.service.IXMPPRosterService;
import org.talrara.ccd.androidclient.service.XMPPService;
import org.talrara.ccd.androidclient.util.ConnectionState;
import org.talrara.ccd.androidclient.util.Utils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class Login extends Activity {

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private final static String TAG = "talrara.ccd.LoginWindow";
	private ccdConfiguration mConfig;
	private XMPPRosterServiceAdapter serviceAdapter;
	private ProgressDialog progressDialog;
	private Intent xmppServiceIntent;
	private ServiceConnection xmppServiceConnection;
	private EditText username,password;
	private Button login;
	private CheckBox autologinchkbox;
	private String user,pass;
	public ConnectionDetector connectiondetector;
	
	/**
	 * Refreshed on every click from ConnectionDetector, so it reflects connectivity at the moment
	 * of the attempt.
	 */
	private Boolean isInternetPresent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The reconnect_required and presence_required flags read from this config decide what
		// onServiceConnected does once the service binds.
		mConfig = ccdApplication.getConfig(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.loginscreen);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sharedPreferences.edit();
		
		// Only builds the intent and connection; binding waits for onResume, which runs after
		// onCreate, so both objects exist before bindService uses them.
		registerXMPPService();
		// rosterCallback must exist before the service connects, because onServiceConnected
		// registers it; onCreate always precedes onResume, so it is ready.
		createUICallback();
		
		username = (EditText)findViewById(R.id.userName);
		password = (EditText)findViewById(R.id.password);
		login = (Button)findViewById(R.id.btn_login);
		
		connectiondetector = new ConnectionDetector(getApplicationContext());

		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				check=1;
				user = username.getText().toString();
				pass = password.getText().toString();
				
				// Lowercasing first means "Alice" and "alice" are stored as the same jabber ID.
				user = user.toLowerCase();
				// Checking the Internet Connection
				isInternetPresent = connectiondetector.isConnectingToInternet();
				
				if (user.length() != 0 && pass.length() != 0) {
					if (isInternetPresent) {
						check=1;
						editor.putString("account_jabberID", checkUsername(user));
						editor.putString("account_jabberPW", pass);
						editor.commit();
						
						// The commit above has already run, so the values just stored are in
						// preferences before this name is read back and sent to the server.
						String username = Utils.getLoggedIn_Username(getApplicationContext());
						System.out.println("<---Username "+ username);
						// The dialog stays up until HttpsLogin fails, a connection state other
						// than connecting arrives, or ONLINE finishes the activity.
						showLoading();
						
						// Authenticate with the server
						new HttpsLogin().execute(username);
					} else {
						showAlertDialog(Login.this, "No Internet Connection",
								"Check Your Internet Connectivity", false);
					}
				} else {
					showAlertDialog(Login.this, "Message",
							"Please enter login details", false);
				}
			}
		});
	}
	
	/**
	 * Element names in the group list XML, compared case-insensitively in endElement.
	 */
	private String TAG_GROUP_DETAILS = "group_details";
	private String TAG_GROUP_ID = "group_id";
	private String TAG_GROUP_ADMIN = "group_admin";
	private String TAG_GROUP_DISPLAY_NAME = "group_display_name";
	private String TAG_GROUP_MEMBERS = "group_members";
	private String TAG_CREATION_DATE = "creation_date";
	/**
	 * The GROUP_* fields hold the group being parsed, and TagValue collects the text of the
	 * current element.
	 */
	private String GROUP_ID;
	private String GROUP_ADMIN;
	private String GROUP_DISPLAY_NAME;
	private String GROUP_MEMBERS;
	private String CREATION_DATE;
	private String TagValue;
	/**
	 * Shared by both HTTP requests; each one overwrites it with its latest status.
	 */
	int statusCode = 0;
	/**
	 * Created during field initialisation on the UI thread, so the Runnables posted to it run on
	 * the main thread.
	 */
	private Handler mainHandler = new Handler();
	private int check=0;
	
	/** Service binding to the XMPP service **/
	private void registerXMPPService() {
		Log.i(TAG, "called startXMPPService()");
		xmppServiceIntent = new Intent(this, XMPPService.class);
		xmppServiceIntent.setAction("org.chatex.androidclient.XMPPSERVICE");
		xmppServiceConnection = new ServiceConnection() {

			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				Log.i(TAG, "called onServiceConnected()");
				serviceAdapter = new XMPPRosterServiceAdapter(
						IXMPPRosterService.Stub.asInterface(service));

				// Registering here routes the service's state changes into updateConnectionState
				// for as long as this activity is bound.
				serviceAdapter.registerUICallback(rosterCallback);
				Log.i(TAG, "getConnectionState(): "+serviceAdapter.getConnectionState());

				invalidateOptionsMenu();

				ConnectionState cs = serviceAdapter.getConnectionState();

				// If already online but the config asks for a reconnect, the session is cycled;
				// otherwise an authenticated session only gets its status refreshed.
				if (mConfig.reconnect_required && cs == ConnectionState.ONLINE) {
					serviceAdapter.disconnect();
					serviceAdapter.connect();
				}
				else if (mConfig.presence_required && isConnected()) {
					serviceAdapter.setStatusFromConfig();
				}

			}

			public void onServiceDisconnected(ComponentName name) {
				Log.i(TAG, "called onServiceDisconnected()");
			}
		};
	}

	private void unbindXMPPService() {
		try {
			// unbindService throws IllegalArgumentException if the connection is not bound, which
			// is logged rather than allowed to crash onPause.
			unbindService(xmppServiceConnection);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Service wasn't bound!");
		}
	}

	private void bindXMPPService() {
		// BIND_AUTO_CREATE creates the service for the binding, but the connection itself only
		// begins when startConnection calls startService.
		bindService(xmppServiceIntent, xmppServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	private IXMPPRosterCallback.Stub rosterCallback;

	private void createUICallback() {
		rosterCallback = new IXMPPRosterCallback.Stub() {

			
			// Called on a binder thread, so the work is posted to mainHandler because it touches
			// dialogs and finishes the activity.
			public void connectionStateChanged(final int connectionstate)
					throws RemoteException {
				mainHandler.post(new Runnable() {
					
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					public void run() {

						// The int is a ConnectionState ordinal, turned back into the enum by
						// indexing values().
						ConnectionState cs = ConnectionState.values()[connectionstate];
						updateConnectionState(cs);
						invalidateOptionsMenu();
						
					}
				});

			}

		};

	}

	private void updateConnectionState(ConnectionState cs) {
		Log.d(TAG, "updateConnectionState: " + cs);
		switch (cs) {
		case OFFLINE:
		case CONNECTING:
		case DISCONNECTING:
		case DISCONNECTED:
		case RECONNECT_NETWORK:
		case RECONNECT_DELAYED:
			
			// Any exception here, such as a dialog that was never created, is swallowed, so a
			// state update never ends with a crash.
			try {
				// OFFLINE is ignored, and any state whose text still reads as connecting is left
				// alone; every other listed state counts as a failed login.
				if( cs != ConnectionState.OFFLINE){
					String msg = serviceAdapter.getConnectionStateString();
					if (!msg.equals(getString(R.string.conn_connecting))) {
						progressDialog.dismiss();
						serviceAdapter.disconnect();
						stopService(xmppServiceIntent);
						showAlertDialog(Login.this, "Message",
								"Invalid Credentials", false);
					}
				}
			} catch (Exception e) {				
				
			}
			break;
			
		case ONLINE:{
			
			// The login is marked in preferences before finish() closes the screen.
			editor.putBoolean("is_logged_in", true);
			editor.putString("Readcontact", "false");
			editor.commit();
			finish();
			
			break;
		}
		}

	}
	/* checking username */

	private String checkUsername(String login_username) {
		return !login_username.contains("chat.example") ? (login_username + "@" + "chat.example")
				: login_username;
	}

	private boolean isConnected() {
		// False whenever no service is bound yet, because serviceAdapter is only set in
		// onServiceConnected.
		return serviceAdapter != null && serviceAdapter.isAuthenticated();
	}

	private boolean isConnecting() {
		return serviceAdapter != null
				&& serviceAdapter.getConnectionState() == ConnectionState.CONNECTING;
	}

	private void toggleConnection() {
		// If the user is neither connected nor connecting, "connstartup" is written true and the
		// service is started; otherwise it is written false and the session is disconnected and
		// the service stopped.
		final boolean oldState = (isConnected() || isConnecting());
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("connstartup", !oldState).commit();
		if (!oldState) {
			startConnection(false);
		} else {
			serviceAdapter.disconnect();
			stopService(xmppServiceIntent);
		}
	}

	public void startConnection(boolean create_account) {
		// The extra rides on the same intent used for binding, so the service reads it when
		// started.
		xmppServiceIntent.putExtra("create_account", create_account);
		startService(xmppServiceIntent);
	}
	
	private void showLoading(){
		progressDialog = ProgressDialog.show(this, "", "Processing", true);
	    // Back can cancel the dialog, but a touch outside it cannot.
	    progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		bindXMPPService();

	}
	@Override
	protected void onPause() {
		super.onPause();
		unbindXMPPService();
	}
	@Override
	public void onBackPressed() {
		Log.i("HA", "Finishing");      
        // Sends the user to the home screen before the default back handling finishes this
        // activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
		super.onBackPressed();
	}
	
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		// The OK button's listener does nothing, so pressing it only dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
	
	/* Validates the login with the server */
	private class HttpsLogin extends AsyncTask<String, Integer, String> {

		HttpResponse response;

		protected String doInBackground(String... params) {
			return postData(params[0]);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only the exact body "Success" counts. Any other body is shown as a toast and the
			// dialog is dismissed, including an empty one from a non-200 reply or the cheknet text
			// from a failed request.
			if (result.equals("Success")) {
				// Group sync and service start run side by side; the XMPP connection does not wait
				// for the groups to be stored.
				new addGroupToDB_Async().execute();
				toggleConnection();
			} else {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				progressDialog.dismiss();
			}
		}

		public String postData(String username) {

			String responsestring = new String();
			/* The device IMEI is sent along with the username */
			final TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId needs the READ_PHONE_STATE permission.
			String deviceid = mngr.getDeviceId();
			System.out.println("<--- Device Id " + deviceid);
			
			HttpClient client = MySSLSocketFactory.getNewHttpClient();
			// The username is URL-encoded, but the device id is appended as it is.
			String url = "https://chat.example/API/authentication.php?username=" + Uri.encode(username) + "&imei=" + deviceid;
			final HttpPost httppost = new HttpPost(url);
			
			try {
				response = client.execute(httppost);
				/* checking response status */
				StatusLine statusLine = response.getStatusLine();
				statusCode = statusLine.getStatusCode();
				if (statusCode == 200) {
					BufferedReader rd = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent()));
					StringBuffer result = new StringBuffer();
					String line = "";
					// readLine drops line breaks, so a multi-line body is joined without
					// separators before it is compared with "Success".
					while ((line = rd.readLine()) != null) {
						result.append(line);
					}
					rd.close();
					responsestring = result.toString();
					System.out.println("Get Data" + response);
				} else {
					// Failed String
					System.out.println("REsult String Fail");
					Toast.makeText(getApplicationContext(), "Invalid User ID",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On any exception the cheknet string is returned, and onPostExecute shows it as
				// the failure text.
				responsestring = getString(R.string.cheknet);
			}

			return responsestring;
		}
	}
	
	/* Fetches the groups from the server and saves them to the DB */
	public class addGroupToDB_Async extends AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {
			// All rows are deleted before the fetch, so the table ends up holding only the groups
			// in this reply, or none if the fetch fails.
			getContentResolver().delete(RoomProvider.CONTENT_URI, null, null);
			// A non-200 reply returns "Fail" and skips parsing; an exception returns "", which the
			// parser rejects and logs.
			String response = GetHttpResponseGroup();
			if (response != "Fail") {
				ParseXML(response);
			}
			return "";
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}

		private void ParseXML(final String result) {
			try {

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser saxParser = factory.newSAXParser();

				DefaultHandler handler = new DefaultHandler() {

					// External entities are never loaded
					@Override
					public InputSource resolveEntity(String publicId,
							String systemId) {
						// Every external entity resolves to an empty source, so the parser never
						// fetches outside content.
						return new InputSource(new StringReader(""));
					}

					// Enter in Element
					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {
						if (localName.equalsIgnoreCase("success")) {
						}
						// An element's text may come in several characters calls.
						TagValue = "";
					}

					// Exit Element
					@Override
					public void endElement(String uri, String localName,
							String qName) throws SAXException {
						
						// Each matching end tag copies the collected text into its field; for
						// example, <group_id>g1</group_id> sets GROUP_ID to "g1".
						if (localName.equalsIgnoreCase(TAG_GROUP_ID)) {
							GROUP_ID = TagValue;
							TagValue = "";
						}
						if (localName.equalsIgnoreCase(TAG_GROUP_ADMIN)) {
							GROUP_ADMIN = TagValue;
							TagValue = "";
						}
						if (localName.equalsIgnoreCase(TAG_GROUP_DISPLAY_NAME)) {
							GROUP_DISPLAY_NAME = TagValue;
							TagValue = "";
						}
						if (localName.equalsIgnoreCase(TAG_GROUP_MEMBERS)) {
							GROUP_MEMBERS = TagValue;
							TagValue = "";
						}
						if (localName.equalsIgnoreCase(TAG_GROUP_DETAILS)) {
							// Each closing group_details starts its own updateDB_Async with the
							// collected values. The fields are then cleared, so a group that lacks
							// an element gets "" rather than the previous group's value.
							new updateDB_Async(GROUP_ID, GROUP_MEMBERS,
									GROUP_DISPLAY_NAME, GROUP_ADMIN)
									.execute();
							GROUP_ID = "";
							GROUP_MEMBERS = "";
							GROUP_DISPLAY_NAME = "";
							GROUP_ADMIN = "";
						}
					}

					// Assign Value
					@Override
					public void characters(char[] ch, int start, int length)
							throws SAXException {
						TagValue = TagValue + new String(ch, start, length);
					}
				};
				ByteArrayInputStream is = new ByteArrayInputStream(
						result.getBytes());
				saxParser.parse(new InputSource(is), handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private String GetHttpResponseGroup() {
		String responseString = "";

		try {
			HttpClient client = MySSLSocketFactory.getNewHttpClient();
			String url = "https://chat.example/API/group_list.php?username="
					+ Uri.encode(Utils.getLoggedIn_Username(getApplicationContext()));
			final HttpPost httppost = new HttpPost(url);
			HttpResponse response = client.execute(httppost);
			/* checking response status */
			StatusLine statusLine = response.getStatusLine();
			statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				final BufferedReader rd = new BufferedReader(
						new InputStreamReader(response.getEntity()
								.getContent()));
				final StringBuffer result = new StringBuffer();
				String line = "";
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
				rd.close();
				System.out.println("<---Group List " + result.toString());
				responseString = result.toString();
			} else {
				// "Fail" marks a non-200 reply; an exception leaves the string empty.
				responseString = "Fail";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseString;
	}
	
	public class updateDB_Async extends AsyncTask<String, String, String> {

		private String groupJid;
		private String member_jid;
		private String group_name;
		private String group_admin;

		public updateDB_Async(String groupJid, String member_jid,
				final String group_name, final String group_admin) {
			this.groupJid = groupJid;
			this.member_jid = member_jid;
			this.group_name = group_name;
			this.group_admin = group_admin;
		}

		protected String doInBackground(String... params) {
			final ContentValues values = new ContentValues();
			// An empty group name is replaced by one that Utils derives from the group JID.
			if (group_name.equals(""))
				group_name = Utils.getGroupNamefromJID(groupJid);

			// The lowercased JID is both the stored key and the lookup key, so groups differing
			// only in case share one row.
			values.put("group_jid", groupJid.toLowerCase());
			values.put("members", member_jid);
			values.put("admin_jid", group_admin);
			values.put("group_name", group_name);
			updateGroup(values, groupJid.toLowerCase());
			return "";
		}

		private void updateGroup(ContentValues values, String groupjid) {
			try {

				final String[] PROJECTION_FROM = new String[] { "_id",
						"group_jid", "admin_jid", "members",
						"group_name", };
				String selection = "group_jid = ?";
				final Cursor cursor = getContentResolver().query(
						RoomProvider.CONTENT_URI, PROJECTION_FROM, selection,
						new String[] { groupjid }, null);
				String members = "";
				// If rows match, the loop leaves members holding the value from the last matching
				// row.
				if (cursor.getCount() != 0) {
					for (int i = 0; i < cursor.getCount(); i++) {
						cursor.moveToPosition(i);

						members = cursor.getString(cursor
								.getColumnIndex("members"));
					}

					// Wrapping both sides in commas matches whole entries only: with stored
					// "bob,carol", incoming "bo" is not found and the result is "bo,bob,carol",
					// while incoming "bob" leaves it unchanged.
					if (!("," + members + ",").contains("," + values.get("members")
							.toString() + ",")) {
						members = values.get("members").toString()
								+ "," + members;
					}
					// admin_jid is removed on update, so an existing row keeps its admin; only a
					// new insert sets it.
					values.remove("admin_jid");
					values.put("members", members);
					getContentResolver().update(RoomProvider.CONTENT_URI,
							values, "group_jid = ?",
							new String[] { groupjid });
				} else {

					members = values.get("members").toString();
					values.put("members", members);
					getContentResolver().insert(RoomProvider.CONTENT_URI,
							values);
				}
				cursor.close();
				// A broadcast follows every insert or update, so listeners refresh once per group.
				Intent intent = new Intent("com.talrara.ccdgroupinvite");
				sendBroadcast(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
}
