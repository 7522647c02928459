/*
 * Shows the logged-in user's chat messages from ChatProvider as one list, with date header rows
 * and the unread messages gathered under their own header at the end, and lets the user reply,
 * call, forward, copy, delete or open media from each row. setDashBoardChatWindowAdapter is the
 * one place the list is built. It fills the shared Items list, which the inner adapter holds by
 * reference, and UpdateList pushes that list to the ListView. Content observers registered in
 * onAttach rebuild the list when ChatProvider reports a change. A one-second timer started in
 * onResume deletes messages whose expiry second, kept in the shared
 * PreferenceConstants.evoprate_msg_list map, has passed. The fragment binds to XMPPService while
 * attached, and on destroy marks every incoming unread message as read.
 */
package com.talrara.ccd.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talrara.ccd.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.talrara.ccd.androidclient.chat.ChatWindow;
import org.talrara.ccd.androidclient.chat.DashBoardItem;
import org.talrara.ccd.androidclient.chat.GroupChatWindow;
import org.talrara.ccd.androidclient.chat.Item;
import org.talrara.ccd.androidclient.chat.SectionItem;
import org.talrara.ccd.androidclient.chat.XMPPChatServiceAdapter;
import org.talrara.ccd.androidclient.data.ChatProvider;
import org.talrara.ccd.androidclient.data.RoomProvider;
import org.talrara.ccd.androidclient.data.RosterProvider;
import org.talrara.ccd.androidclient.service.IXMPPChatService;
import org.talrara.ccd.androidclient.service.XMPPService;
import org.talrara.ccd.androidclient.util.DownloaderThread;
import org.talrara.ccd.androidclient.util.DownloaderThreadVoice;
import org.talrara.ccd.androidclient.util.PreferenceConstants;
import org.talrara.ccd.androidclient.util.Utils;
import org.talrara.ccd.compressimage.ImageLoadingUtils;

public class RecentsFragment extends Fragment {

	private static final String TAG = "talrara.ccd.DashBoardChatWindow";
	private ListView listview;
	private DashBoardChatWindowAdapter adapter;

	private ChatObserver mChatObserver;
	private XMPPChatServiceAdapter mServiceAdapter;
	private Intent mServiceIntent;
	private ServiceConnection mServiceConnection;
	private ContentObserver mContactObserver;
	private DashBoardItem copiedChatItem;
	private View view;
	private ImageLoadingUtils utils;
	private int width;
	private int height;
	/**
	 * Rows shown by the list: SectionItem headers and DashBoardItem messages. The adapter holds
	 * this same list object, so each rebuild clears and refills it in place instead of replacing
	 * it.
	 */
	private ArrayList<Item> Items;
	/**
	 * Messages whose read column is 0. They are collected during a rebuild and appended to Items
	 * after the read ones, under an unread header.
	 */
	private ArrayList<Item> UnreadChatItems;
	/**
	 * Count shown in the unread header. Only the build started from onCreateView sets it, so later
	 * rebuilds keep the first count even when UnreadChatItems changes size.
	 */
	private int UnreadChatCount = 0;
	/**
	 * Columns read by setDashBoardChatWindowAdapter. Each one is found with getColumnIndex, so
	 * their order here does not matter, but every column the loop reads must be listed.
	 */
	private static final String PROJECTION_FROM[] = { "_id",
			"date", "from_me", "jid",
			"message", "out", "local_file_path",
			"server_file_path", "thumb", "status",
			"read", "pid", "subject",
			"is_evap", "evap_duration", "evap_time",
			"chat_type", "group_jid", "msg_priority" };
	/**
	 * Columns for the RoomProvider lookup in getGroupName.
	 */
	private static final String GROUP_QUERY[] = { "group_jid",
		"group_name" };

	/**
	 * Menu labels for the long-press menu on messages the user sent into a group. Each dialog's
	 * switch acts on the index of the tapped label, so adding, removing or reordering a label here
	 * means renumbering the cases in the matching popup method.
	 */
	final CharSequence[] popupitemsdeletegroup = { "Delete", "Forward",
		"Forward to Group", "Group Info", "Copy" };
	/**
	 * Labels for messages the user sent in a one-to-one chat; index 3 is Copy in
	 * showPopupDialogDelete.
	 */
	final CharSequence[] popupitemsdelete = { "Delete", "Forward",
			"Forward to Group", "Copy" };
	/**
	 * Labels for received group messages; the cases in showPopupDialogGroup run from 0 (Reply to
	 * All) to 7 (Copy) in this order.
	 */
	final CharSequence[] popupitemsgroup = { "Reply to All", "Reply", "Call",
			"Delete", "Forward", "Forward to Group", "Group Info", "Copy" };
	/**
	 * Labels for received one-to-one messages, matched by index to cases 0 to 6 in
	 * showPopupDialog.
	 */
	final CharSequence[] popupitems = { "Reply", "Call", "Delete", "Forward",
			"Forward to Group", "Contact Info", "Copy" };

	/**
	 * The timer and its task are created again on every onResume and cancelled in onPause.
	 */
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Last values picked in showdialog, kept as text. They start as "0", and after the first Done
	 * they hold two-digit strings such as "05", which Integer.parseInt reads back as 5.
	 */
	private String mMinute = "0";
	private String mSec = "0";
	/**
	 * The Handler is made when the fragment is constructed, so Runnables posted from the timer
	 * thread run on the looper of that thread.
	 */
	final Handler handler = new Handler();
	private String mEvoprateTime;
	private TextView txt_time;
	private Button clock;
	/**
	 * Message chosen for forwarding. showDialog sets it and the forward methods read its packet ID
	 * when the picker returns, so they depend on showDialog having run first.
	 */
	private DashBoardItem item_forward;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		registerXMPPService();
		bindXMPPService();

		getActivity().getContentResolver().registerContentObserver(
				RosterProvider.CONTENT_URI, true, mContactObserver);
		getActivity().getContentResolver().registerContentObserver(
				ChatProvider.CONTENT_URI, true, mChatObserver);
	}

	/**
	 * Creates the lists and the observers up front, so onAttach can register the observers. The
	 * two lists stay the same objects for the fragment's whole life.
	 */
	public RecentsFragment() {
		Items = new ArrayList<Item>();
		UnreadChatItems = new ArrayList<Item>();
		mContactObserver = new ContactObserver();
		mChatObserver = new ChatObserver();
	};

	@Override
	public void onDetach() {
		super.onDetach();
		unbindXMPPService();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Global flag that other code can read; onDestroy sets it back to false.
		PreferenceConstants.IS_DASHBOARDOPEN = true;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.homechat, null);
		listview = (ListView) view.findViewById(R.id.listview);
		listview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		// The adapter wraps Items itself, so the rebuild below fills the same list the adapter
		// will show.
		adapter = new DashBoardChatWindowAdapter(getActivity(), Items, "ABC");
		utils = new ImageLoadingUtils(getActivity());
		// true marks the first build, the only one that records UnreadChatCount.
		setDashBoardChatWindowAdapter(true);

		// Picks one of four menus by who sent the message (from_me 0 received, 1 sent) and whether
		// it belongs to a group, with group_jid "#default#" marking a one-to-one chat. A from_me
		// value other than 0 or 1 opens no menu, but returning true still consumes the long press.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long id) {

				DashBoardItem item = (DashBoardItem) Items.get(pos);

				if (item.getFrom_me() == 0 && item.getGroup_jid().equals("#default#")) {
					showPopupDialog(pos);

				} else if (item.getFrom_me() == 0 && !item.getGroup_jid().equals("#default#")) {
					showPopupDialogGroup(pos);
				} else if (item.getFrom_me() == 1 && !item.getGroup_jid().equals("#default#")) {
					showPopupDialogDeleteGroup(pos);
				} else if (item.getFrom_me() == 1 && item.getGroup_jid().equals("#default#")) {
					showPopupDialogDelete(pos);
				}
				return true;
			}

		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,
					long id) {
				// Acts only when the tapped row's view id is one of the two image layouts or the
				// download icon. Media already on the device (downloaded or uploaded) opens in a
				// viewer. Received media is first marked downloading in ChatProvider and then
				// fetched by a DownloaderThread.
				if (view.getId() == R.id.file_send
						|| view.getId() == R.id.file_get) {
					final DashBoardItem ei = (DashBoardItem) Items.get(pos);
					if(ei.getStatus().equals("downloaded") || ei.getStatus().equals("uploaded")){

						String path = ei.getLocal_filePath();
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						if (path.contains(
								"content:")) {
							intent.setDataAndType(
									Uri.parse(ei.getLocal_filePath()),
									"image/*");
						} else {
							intent.setDataAndType(
									Uri.parse("file://" + ei.getLocal_filePath()),
									"image/*");
						}
						startActivity(intent);
					}
					else if(ei.getStatus().equals("received")){
						// The row is marked downloading before the thread starts, so a rebuild
						// draws it in its progress state. The status column is matched by packet
						// ID.
						ContentValues values = new ContentValues();
						values.put("status", "downloading");
						getActivity().getContentResolver().update(ChatProvider.CONTENT_URI, values, "pid = ?",
								new String[] { ei.getPacketID() });

						DownloaderThread downloaderThread = new DownloaderThread(getActivity(),ei.getServer_filePath(), ei.getPacketID() , "Image");
						downloaderThread.start();
						UpdateList();

					}

				} else if (view.getId() == R.id.iv_download) {

					final DashBoardItem ei = (DashBoardItem) Items.get(pos);
					ContentValues values = new ContentValues();
					values.put("status", "downloading");
					getActivity().getContentResolver().update(ChatProvider.CONTENT_URI, values, "pid = ?",
							new String[] { ei.getPacketID() });

					DownloaderThread downloaderThread = new DownloaderThread(getActivity(),ei.getServer_filePath(), ei.getPacketID() , "Image");
					downloaderThread.start();
					UpdateList();
				}
			}
		});

		return view;
	}

	/**
	 * Menu for messages the user sent into a group: delete, forward to a contact or a group, open
	 * group info, or copy the text. Forwarding is refused with a toast while the media status is
	 * downloading or received.
	 */
	private void showPopupDialogDeleteGroup(final int position) {
		final DashBoardItem ei = (DashBoardItem) Items.get(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Select");
		builder.setItems(popupitemsdeletegroup,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						switch (pos) {
						case 0:
							deleteMessage(ei);
							break;
						case 1:
							if (ei.getStatus().equals("downloading")
									|| ei.getStatus().equals("received")) {
								Toast.makeText(getActivity(),
										"Media Not Found", Toast.LENGTH_SHORT)
										.show();
							} else {
								showDialog(SELECT_CONTACT,ei);

							}

							break;
						case 2:
							if (ei.getStatus().equals("downloading")
									|| ei.getStatus().equals("received")) {
								Toast.makeText(getActivity(),
										"Media Not Found", Toast.LENGTH_SHORT)
										.show();
							} else {
								showDialog(SELECT_GROUP,ei);

							}
							break;
						case 3:
							showGroupInfo(ei.getGroup_jid(),ei.getGroup_name());
							break;

						case 4:
							copiedChatItem = ei;

							// Only the text before the first PreferenceConstants.SEPARATOR is
							// copied, so "hello<SEP>rest" yields "hello". An empty first part
							// shows "Cannot Copy" instead of "Message Copied".
							String String_array[] = copiedChatItem.getItem().split(
									PreferenceConstants.SEPARATOR);
							String copiedchat = String_array[0];

							// Before Honeycomb only the text-based android.text.ClipboardManager
							// exists. Later versions use the ClipData API of
							// android.content.ClipboardManager.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

								// old clipboard manager
								ClipboardManager clipboardMgr = (ClipboardManager) getActivity()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								if(copiedchat.equals("")){
									Toast toast = Toast.makeText(getActivity(),
											"Cannot Copy", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									clipboardMgr.setText(copiedchat);
								}
								else{
									Toast toast = Toast.makeText(getActivity(),
											"Message Copied", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									clipboardMgr.setText(copiedchat);
								}

							} else {

								android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getActivity()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								if(copiedchat.equals("")){
									Toast toast = Toast.makeText(getActivity(),
											"Cannot Copy", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									ClipData clip = ClipData.newPlainText(
											"Copied text", copiedchat);
									clipboardMgr.setPrimaryClip(clip);
								}
								else{
									Toast toast = Toast.makeText(getActivity(),
											"Message Copied", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									ClipData clip = ClipData.newPlainText(
											"Copied text", copiedchat);
									clipboardMgr.setPrimaryClip(clip);
								}

							}

							break;

						default:
							break;
						}

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Menu for messages the user sent in a one-to-one chat: delete, forward to a contact or group,
	 * or copy. It has no info entry, so Copy sits at index 3.
	 */
	private void showPopupDialogDelete(final int position) {
		final DashBoardItem ei = (DashBoardItem) Items.get(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Select");
		builder.setItems(popupitemsdelete,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						switch (pos) {
						case 0:
							deleteMessage(ei);
							break;
						case 1:
							if (ei.getStatus().equals("downloading")
									|| ei.getStatus().equals("received")) {
								Toast.makeText(getActivity(),
										"Media Not Found", Toast.LENGTH_SHORT)
										.show();
							} else {
								showDialog(SELECT_CONTACT,ei);


							}

							break;
						case 2:
							if (ei.getStatus().equals("downloading")
									|| ei.getStatus().equals("received")) {
								Toast.makeText(getActivity(),
										"Media Not Found", Toast.LENGTH_SHORT)
										.show();
							} else {
								showDialog(SELECT_GROUP,ei);

							}
							break;

						case 3:
							copiedChatItem = ei;

							// Copies the same way as the group menu: the first SEPARATOR part,
							// through the clipboard API chosen by SDK level.
							String String_array[] = copiedChatItem.getItem().split(
									PreferenceConstants.SEPARATOR);
							String copiedchat = String_array[0];

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
								// old clipboard manager

								ClipboardManager clipboardMgr = (ClipboardManager) getActivity()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								if(copiedchat.equals("")){
									Toast toast = Toast.makeText(getActivity(),
											"Cannot Copy", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									clipboardMgr.setText(copiedchat);
								}
								else{
									Toast toast = Toast.makeText(getActivity(),
											"Message Copied", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									clipboardMgr.setText(copiedchat);
								}
							} else {

								android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getActivity()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								if(copiedchat.equals("")){
									Toast toast = Toast.makeText(getActivity(),
											"Cannot Copy", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									ClipData clip = ClipData.newPlainText(
											"Copied text", copiedchat);
									clipboardMgr.setPrimaryClip(clip);
								}
								else{
									Toast toast = Toast.makeText(getActivity(),
											"Message Copied", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									ClipData clip = ClipData.newPlainText(
											"Copied text", copiedchat);
									clipboardMgr.setPrimaryClip(clip);
								}
							}

							break;

						default:
							break;
						}

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Menu for received one-to-one messages. It adds Reply, Call and Contact Info to the delete,
	 * forward and copy actions.
	 */
	private void showPopupDialog(final int position) {
		final DashBoardItem ei = (DashBoardItem) Items.get(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Select");
		builder.setItems(popupitems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int pos) {
				switch (pos) {
				case 0:
					// Reply opens a one-to-one chat with the sender, titled with the roster alias,
					// which is empty when the contact is not in the roster.
					String name = getRosterName(ei.getJid());
					startChatActivity(ei.getJid(),name,"");
					break;
				case 1:
					// getRosterMobile returns an empty string when no number is stored, and Call
					// then shows a toast instead of dialling.
					Call(getRosterMobile(ei.getJid()));
					break;
				case 2:
					deleteMessage(ei);
					break;

				case 3:

					if (ei.getStatus().equals("downloading")
							|| ei.getStatus().equals("received")) {
						Toast.makeText(getActivity(), "Media Not Found",
								Toast.LENGTH_SHORT).show();
					} else {
						showDialog(SELECT_CONTACT,ei);

					}
					break;
				case 4:
					if (ei.getStatus().equals("downloading")
							|| ei.getStatus().equals("received")) {
						Toast.makeText(getActivity(), "Media Not Found",
								Toast.LENGTH_SHORT).show();
					} else {
						showDialog(SELECT_GROUP,ei);

					}
					break;
				case 5:
					showContactInfo(ei.getJid());
					break;

				case 6:
					copiedChatItem = ei;

					String String_array[] = copiedChatItem.getItem().split(
							PreferenceConstants.SEPARATOR);
					String copiedchat = String_array[0];

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

						// old clipboard manager
						ClipboardManager clipboardMgr = (ClipboardManager) getActivity()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if(copiedchat.equals("")){
							Toast toast = Toast.makeText(getActivity(),
									"Cannot Copy", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							clipboardMgr.setText(copiedchat);
						}
						else{
							Toast toast = Toast.makeText(getActivity(),
									"Message Copied", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							clipboardMgr.setText(copiedchat);
						}

					} else {

						android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getActivity()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if(copiedchat.equals("")){
							Toast toast = Toast.makeText(getActivity(),
									"Cannot Copy", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							ClipData clip = ClipData.newPlainText("Copied text",
									copiedchat);
							clipboardMgr.setPrimaryClip(clip);
						}
						else{
							Toast toast = Toast.makeText(getActivity(),
									"Message Copied", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							ClipData clip = ClipData.newPlainText("Copied text",
									copiedchat);
							clipboardMgr.setPrimaryClip(clip);
						}

					}

					break;

				default:
					break;
				}

			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Menu for received group messages. Reply to All opens the group, Reply opens a private chat
	 * with the sender, and the rest match the other menus.
	 */
	private void showPopupDialogGroup(final int position) {
		final DashBoardItem ei = (DashBoardItem) Items.get(position);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Select");
		builder.setItems(popupitemsgroup,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						switch (pos) {
						case 0:
							// The empty string reaches startGroupChatActivity as a non-null
							// message, so an empty message extra is sent.
							startGroupChatActivity(ei.getGroup_jid(),ei.getGroup_name(),"");
							break;
						case 1:
							String name = getRosterName(ei.getJid());
							startChatActivity(ei.getJid(),name,"");
							break;
						case 2:
							Call(getRosterMobile(ei.getJid()));
							break;
						case 3:
							deleteMessage(ei);
							break;
						case 4:
							if (ei.getStatus().equals("downloading")
									|| ei.getStatus().equals("received")) {
								Toast.makeText(getActivity(),
										"Media Not Found", Toast.LENGTH_SHORT)
										.show();
							} else {
								showDialog(SELECT_CONTACT,ei);

							}
							break;
						case 5:
							if (ei.getStatus().equals("downloading")
									|| ei.getStatus().equals("received")) {
								Toast.makeText(getActivity(),
										"Media Not Found", Toast.LENGTH_SHORT)
										.show();
							} else {
								showDialog(SELECT_GROUP,ei);

							}
							break;
						case 6:
							showGroupInfo(ei.getGroup_jid(),ei.getGroup_name());
							break;

						case 7:
							copiedChatItem = ei;

							String String_array[] = copiedChatItem.getItem()
									.split(PreferenceConstants.SEPARATOR);
							String copiedchat = String_array[0];

							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

								// old clipboard manager
								ClipboardManager clipboardMgr = (ClipboardManager) getActivity()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								if(copiedchat.equals("")){
									Toast toast = Toast.makeText(getActivity(),
											"Cannot Copy", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									clipboardMgr.setText(copiedchat);
								}
								else{
									Toast toast = Toast.makeText(getActivity(),
											"Message Copied", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									clipboardMgr.setText(copiedchat);
								}

							} else {

								android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager) getActivity()
										.getSystemService(
												Context.CLIPBOARD_SERVICE);
								if(copiedchat.equals("")){
									Toast toast = Toast.makeText(getActivity(),
											"Cannot Copy", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									ClipData clip = ClipData.newPlainText(
											"Copied text", copiedchat);
									clipboardMgr.setPrimaryClip(clip);
								}
								else{
									Toast toast = Toast.makeText(getActivity(),
											"Message Copied", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
									ClipData clip = ClipData.newPlainText(
											"Copied text", copiedchat);
									clipboardMgr.setPrimaryClip(clip);
								}

							}

							break;

						default:
							break;
						}

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * The jid becomes the Intent data URI and the roster alias the username extra. The message
	 * extra is left empty.
	 */
	private void showContactInfo(String jid) {
		Intent contactIntent = new Intent(getActivity(),
				ContactDetailActivity.class);
		Uri userNameUri = Uri.parse(jid);
		contactIntent.setData(userNameUri);
		contactIntent.putExtra(ContactDetailActivity.INTENT_EXTRA_USERNAME,
				getRosterName(jid));
		contactIntent.putExtra(ContactDetailActivity.INTENT_EXTRA_MESSAGE, "");
		startActivity(contactIntent);
	}

	/**
	 * The group jid becomes the data URI and the name travels under GroupHistoryFragment's
	 * group-name extra key.
	 */
	private void showGroupInfo(String group_jid,
			String group_name) {
		Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
		Uri groupJID = Uri.parse(group_jid);
		intent.putExtra(GroupHistoryFragment.INTENT_EXTRA_GROUPNAME,
				group_name);
		intent.setData(groupJID);
		startActivity(intent);
	}

	/**
	 * Looks up the roster alias for a jid. Rows are sorted by alias and the loop keeps
	 * overwriting, so with several matches the alias that sorts last wins, and with none the
	 * result is an empty string. It uses getActivity(), so it works only while the fragment is
	 * attached.
	 */
	public String getRosterName(String _jid) {
		String alias = "";
		String selection = "jid" + " = ?";
		Cursor cursor = getActivity().getContentResolver().query(
				RosterProvider.CONTENT_URI, PreferenceConstants.ROSTER_QUERY,
				selection, new String[] { _jid }, "alias");
		int aliasIdx = cursor.getColumnIndex("alias");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			alias = cursor.getString(aliasIdx);
			cursor.moveToNext();
		}
		cursor.close();
		return alias;
	}

	/**
	 * Returns the RoomProvider name for a group jid. The last matching row wins, and an empty
	 * string comes back when the group is unknown.
	 */
	public String getGroupName(String groupjid) {
		String groupname = "";
		String selection = "group_jid" + " = ?";
		Cursor cursor = getActivity().getContentResolver().query(
				RoomProvider.CONTENT_URI, GROUP_QUERY,
				selection, new String[] { groupjid }, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			groupname = cursor
					.getString(cursor.getColumnIndex("group_name"));
			cursor.moveToNext();
		}
		cursor.close();
		return groupname;
	}

	/**
	 * Rebuilds Items from ChatProvider in one pass. Rows arrive oldest first and a date header
	 * goes in whenever the formatted day changes. Read rows go straight into Items, unread rows
	 * wait in UnreadChatItems, and expired evaporating rows are deleted and skipped. Afterwards
	 * the unread rows are appended under a count header and the list is refreshed.
	 */
	private void setDashBoardChatWindowAdapter(Boolean fromOncreate) {
		// Resets a shared count held on ChatProvider.ChatConstants; this method only ever sets it
		// to zero.
		ChatProvider.ChatConstants.totalUnreadChatCount = 0;
		String currentDate = "";

		// Clearing in place keeps the adapter's reference to Items valid.
		Items.clear();
		UnreadChatItems.clear();

		// the unbalanced parentheses let the selection append a GROUP BY clause to the query
		String selection = ("chat_type" + "!='" + PreferenceConstants.BROADCAST_CHAT + "' AND self_jid = ?) GROUP BY (" + "date");

		// Reads only rows of the logged-in user that are not broadcast chats, sorted oldest first.
		// The GROUP BY on date keeps one row for each distinct date value.
		Cursor cursor = getActivity()
				.getContentResolver()
				.query(ChatProvider.CONTENT_URI, PROJECTION_FROM, selection,
						new String[] { Utils.getLoggedIn_Username(getActivity()) }, "date" + " ASC");

		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);

			long dateMilliseconds = cursor.getLong(cursor
					.getColumnIndex("date"));
			String date = Utils.getDateString(dateMilliseconds);

			// A header is added for every new day seen, whether the row then lands in Items, in
			// UnreadChatItems or is deleted. Rows dated Monday, Monday, Tuesday give one Monday
			// header before the first row and one Tuesday header before the third.
			if (!currentDate.equals(date)) {
				currentDate = date;
				Items.add(new SectionItem(currentDate));
			}
			String time = Utils.getTimeString(dateMilliseconds);

			String message = cursor.getString(cursor
					.getColumnIndex("message"));
			int from_me = cursor.getInt(cursor
					.getColumnIndex("from_me"));
			int chattype = cursor.getInt(cursor
					.getColumnIndex("chat_type"));
			String jid =  cursor.getString(cursor
					.getColumnIndex("jid"));
			String group_jid =  cursor.getString(cursor
					.getColumnIndex("group_jid"));
			// Runs one RoomProvider query per row; one-to-one rows pass their group_jid the same
			// way.
			String group_name =  getGroupName(group_jid);

			String outgoing_message = cursor.getString(cursor
					.getColumnIndex("out"));
			String msg_priority = cursor.getString(cursor
					.getColumnIndex("msg_priority"));

			// A missing priority becomes "Normal" because the bubble helpers call equals on it.
			if(msg_priority == null){

				msg_priority = "Normal";
			}

			String local_file_path = cursor.getString(cursor
					.getColumnIndex("local_file_path"));
			String server_file_path = cursor.getString(cursor
					.getColumnIndex("server_file_path"));
			String thumb = cursor.getString(cursor
					.getColumnIndex("thumb"));
			String status = cursor.getString(cursor
					.getColumnIndex("status"));
			String packetID = cursor.getString(cursor
					.getColumnIndex("pid"));
			String subject = cursor.getString(cursor
					.getColumnIndex("subject"));
			int is_evap = cursor.getInt(cursor
					.getColumnIndex("is_evap"));
			int delievery_status = cursor.getInt(cursor
					.getColumnIndex("read"));
			// Both evaporation values are read with getInt and widened to long.
			long evap_duration = cursor.getInt(cursor
					.getColumnIndex("evap_duration"));
			long evap_time = cursor.getInt(cursor
					.getColumnIndex("evap_time"));



			// read is 0 for unread messages. Those go to UnreadChatItems and the rest go to Items.
			if(delievery_status == 0){
				// Expiry is handled only once a message has left the received and sending states.
				// Messages still in those states are listed with no expiry check.
				if (!status.equals("received") && !status.equals("sending")) {
					// Schedules the message for the timer, keyed by its expiry second: now plus
					// evap_duration. A 30-second message first seen at second 1,000,000 gets key
					// 1,000,030. containsValue stops later rebuilds from scheduling the same
					// packet again, and a zero duration is never scheduled.
					if(is_evap == 1 && !PreferenceConstants.evoprate_msg_list
							.containsValue(packetID) && evap_duration != 0){
						long duration = evap_duration + getCurrentTimeInSec();
						PreferenceConstants.evoprate_msg_list.put(duration, packetID);
					}
					// An evap_time at or before now means the message is already due; -1 marks a
					// message with no set expiry time.
					if(is_evap == 1 && evap_time <= getCurrentTimeInSec() && evap_time != -1){

						// The row is deleted and left out here. The ChatObserver rebuilds the list
						// after the delete, so this pass does not rebuild it inside its own loop.
						getActivity().getContentResolver().delete(ChatProvider.CONTENT_URI, "pid"+" = ?", new String[]{packetID});
						continue;

					}
					UnreadChatItems.add(new DashBoardItem(message, from_me,outgoing_message,
							time, local_file_path, server_file_path,thumb, status,
							packetID,is_evap,group_name,
							group_jid,jid,chattype,msg_priority,evap_duration,subject));
				}else {
					UnreadChatItems.add(new DashBoardItem(message, from_me,outgoing_message,
							time, local_file_path, server_file_path,thumb, status,
							packetID,is_evap,group_name,
							group_jid,jid,chattype,msg_priority,evap_duration,subject));
				}

			}else {
				// For read messages the downloading state is also kept out of expiry handling,
				// along with received and sending.
				if(!status.equals("received") && !status.equals("sending") && !status.equals("downloading")){
					if(is_evap == 1 && !PreferenceConstants.evoprate_msg_list
							.containsValue(packetID) && evap_duration != 0){
						long duration = evap_duration + getCurrentTimeInSec();
						PreferenceConstants.evoprate_msg_list.put(duration, packetID);
					}

					if(is_evap == 1 && evap_time <= getCurrentTimeInSec() && evap_time != -1){
						getActivity().getContentResolver().delete(ChatProvider.CONTENT_URI, "pid"+" = ?", new String[]{packetID});
						continue;
					}
					Items.add(new DashBoardItem(message, from_me,outgoing_message,
							time, local_file_path, server_file_path,thumb, status,
							packetID,is_evap,group_name,
							group_jid,jid,chattype,msg_priority,evap_duration,subject));
				}
				else{
					Items.add(new DashBoardItem(message, from_me,outgoing_message,
							time, local_file_path, server_file_path,thumb, status,
							packetID,is_evap,group_name,
							group_jid,jid,chattype,msg_priority,evap_duration,subject));
				}

			}

		}
		cursor.close();
		// Only the first build records the unread count. Rebuilds from observers or deletes keep
		// the earlier number in the header.
		if (fromOncreate) {
			UnreadChatCount = UnreadChatItems.size();
		}
		// adding unreaditem list to item list
		int selectionposition = 0;
		if (UnreadChatItems.size() > 0) {
			// selectionposition is the last read row, just above the unread header. With 5 rows in
			// Items and 2 unread messages it is 4, the header lands at 5 and the unread rows at 6
			// and 7.
			selectionposition = Items.size() - 1;
			Items.add(new SectionItem(UnreadChatCount
					+ " unread messages"));
			Items.addAll(UnreadChatItems);

		}

		UpdateList();
		// UpdateList has already run at this point, so the ListView holds the new rows when it
		// scrolls.
		if (UnreadChatItems.size() > 0) {
			listview.setSelection(selectionposition);
		}

	}

	/**
	 * Opens a group chat, with the group jid as the Intent data URI. A non-null message is passed
	 * as the message extra, and the forward path fills it with a packet ID.
	 */
	private void startGroupChatActivity(String groupJID, String groupName, String message)
	{
		Intent groupchatIntent = new Intent(getActivity(), GroupChatWindow.class);
		Uri userNameUri = Uri.parse(groupJID);
		groupchatIntent.setData(userNameUri);
		groupchatIntent.putExtra(GroupChatWindow.INTENT_EXTRA_USERNAME, groupName);
		if(message != null){
			groupchatIntent.putExtra(GroupChatWindow.INTENT_EXTRA_MESSAGE, message);
		}
		startActivity(groupchatIntent);
	}
	/**
	 * The jid gets its domain from adddomain_username before it becomes the data URI. A non-null
	 * packetID goes in the message extra.
	 */
	private void startChatActivity(String userJID, String userName, String packetID) {
		Intent chatIntent = new Intent(getActivity(), ChatWindow.class);
		Uri userNameUri = Uri.parse(Utils.adddomain_username(userJID));
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME,userName);
		if(packetID != null){
			chatIntent.putExtra(ChatWindow.INTENT_EXTRA_MESSAGE, packetID);
		}
		startActivity(chatIntent);
	}
	@SuppressLint("Recycle")
	void showDialog(int type,DashBoardItem ei) {
		item_forward =  ei;
		FragmentTransaction ft = getActivity().
				getSupportFragmentManager().beginTransaction();
		Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);
		switch (type) {
		case SELECT_CONTACT:

			// Create and show the dialog.
			DialogFragment dialogFrag = SelectContactDialogFragment.newInstance
			(123);
			dialogFrag.setTargetFragment (this, SELECT_CONTACT);
			dialogFrag.show(getFragmentManager().beginTransaction(), "dialog");
			break;

		case SELECT_GROUP:
			// Create and show the dialog.
			DialogFragment dialogFrag2 = SelectGroupDialogFragment.newInstance
			(123);
			dialogFrag2.setTargetFragment(this, SELECT_GROUP);
			dialogFrag2.show(getFragmentManager().beginTransaction(), "dialog");
			break;
		}
	}
	/**
	 * Request codes shared by showDialog and onActivityResult; both switches must use the same
	 * values.
	 */
	public static final int SELECT_CONTACT = 1;
	public static final int SELECT_GROUP = 2;
	public @Override
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_CONTACT:

			String JID = data.getExtras().getString("SELECTEDCONTACT");
			ForwardChatItemToJID(JID);

			break;

		case SELECT_GROUP:

			String GROUPJID = data.getExtras().getString("SELECTEDGROUPJID");
			ForwardChatItemToGroup(GROUPJID);

			break;

		}
	}

	private void ForwardChatItemToJID(String JID) {

		// The roster lookup uses the jid with its domain added, the same form startChatActivity
		// builds for the data URI.
		startChatActivity(JID, getRosterName(Utils.adddomain_username(JID)), item_forward.getPacketID());

	}

	private void ForwardChatItemToGroup(String GROUPJID) {
		// Opens the picked group under its RoomProvider name, passing the remembered message's
		// packet ID as the message extra.
		startGroupChatActivity(GROUPJID, getGroupName(GROUPJID), item_forward.getPacketID());

	}

	/**
	 * Like getRosterName, the last matching row wins. A missing or null number becomes an empty
	 * string, which Call treats as not found.
	 */
	public String getRosterMobile(String _jid) {
		String mobile = "";
		String selection = "jid" + " = ?";
		Cursor cursor = getActivity().getContentResolver().query(
				RosterProvider.CONTENT_URI, PreferenceConstants.ROSTER_QUERY,
				selection, new String[] { _jid }, "alias");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			mobile = cursor.getString(cursor
					.getColumnIndex("mobile"));
			cursor.moveToNext();

		}
		cursor.close();
		if (mobile == null) {
			mobile = "";
		}
		return mobile;
	}

	/**
	 * ACTION_CALL dials the number directly instead of opening the dialer.
	 */
	private void Call(String number) {
		if(number.equals("")){

			Toast.makeText(getActivity(), "Contact number not found.", Toast.LENGTH_LONG).show();

		}else{
			Intent callIntent = new Intent(Intent. ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" +number));
			startActivity(callIntent);
		}
	}

	/**
	 * Delete from a menu takes the same path as expiry: the row is removed by packet ID and the
	 * list is rebuilt.
	 */
	private void deleteMessage(DashBoardItem item) {
		deleteEvoprateMsgInDB(item.getPacketID());

	}

	@Override
	public void onResume() {
		super.onResume();
		updateContactStatus();
		startTimer();


	}

	@Override
	public void onPause() {
		super.onPause();

		stoptimertask();

	}
	/**
	 * The first run comes after one second, then one every second. Each onResume makes a fresh
	 * Timer because a cancelled java.util.Timer cannot be scheduled again.
	 */
	public void startTimer() {
		// set a new Timer
		timer = new Timer();

		// initialize the TimerTask's job
		initializeTimerTask();

		timer.schedule(timerTask, 1000, 1000);
	}

	public void stoptimertask() {
		// Cancelling stops future runs. Setting the field to null makes a later call do nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}



	/**
	 * Timer runs its task on a background thread. The task only posts to handler, so the map walk,
	 * the provider deletes and the list rebuild run on the handler's thread.
	 */
	public void initializeTimerTask() {
		timerTask = new TimerTask() {
			public void run() {

				handler.post(new Runnable() {
					public void run() {
						// Stored in seconds to match the map keys.
						PreferenceConstants.CURRENTTIMESTAMP = (System.currentTimeMillis() / 1000);
						Iterator<Map.Entry<Long, String>> iter = PreferenceConstants.evoprate_msg_list.entrySet().iterator();
						while (iter.hasNext()) {

							Map.Entry<Long, String> mapEntry = iter.next();
							Long keyValue = mapEntry.getKey();

							// Entries whose expiry second has arrived are dropped through the
							// iterator, which allows removal during the walk, and their rows are
							// deleted. At second 1,000,030 the key 1,000,030 is due and 1,000,031
							// waits.
							if (PreferenceConstants.CURRENTTIMESTAMP >= keyValue) {
								iter.remove();
								deleteEvoprateMsgInDB(mapEntry.getValue());

							}
						}
					}
				});
			}
		};
	}
	/**
	 * Deletes every ChatProvider row with this packet ID, then rebuilds the list. The expiry
	 * timer and the Delete menu use this.
	 */
	private void deleteEvoprateMsgInDB(String value) {

		getActivity().getContentResolver().delete(ChatProvider.CONTENT_URI, "pid"+" = ?", new String[]{value});
		setDashBoardChatWindowAdapter(false);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		PreferenceConstants.IS_DASHBOARDOPEN = false;

		// Unbinds here only when the activity window has focus. onDetach unbinds in every case.
		if (getActivity().hasWindowFocus()) {
			unbindXMPPService();
		}
		getActivity().getContentResolver()
				.unregisterContentObserver(mContactObserver);
		getActivity().getContentResolver()
				.unregisterContentObserver(mChatObserver);
		doMarkAllAsRead();

	}

	/**
	 * Only prepares the Intent and the connection; bindXMPPService does the binding. On connection
	 * the binder is wrapped in an XMPPChatServiceAdapter, and notifications are cleared for
	 * "#default#", the value that marks one-to-one chats elsewhere in this class.
	 */
	private void registerXMPPService() {
		Log.i(TAG, "called startXMPPService()");
		mServiceIntent = new Intent(getActivity(), XMPPService.class);
		Uri chatURI = Uri.parse("");
		mServiceIntent.setData(chatURI);
		mServiceIntent.setAction("org.talrara.ccd.androidclient.XMPPSERVICE");

		mServiceConnection = new ServiceConnection() {
			public void onServiceConnected(ComponentName className,
					IBinder service) {
				Log.i(TAG, "called onServiceConnected()");
				mServiceAdapter = new XMPPChatServiceAdapter(
						IXMPPChatService.Stub.asInterface(service),
						"");
				mServiceAdapter.clearNotifications("", "#default#");
				updateContactStatus();
			}

			public void onServiceDisconnected(ComponentName name) {
				Log.i(TAG, "called onServiceDisconnected()");
			}

		};

	}

	/**
	 * unbindService throws IllegalArgumentException when the connection is not bound. The
	 * exception is caught and logged, so the second of the two unbind calls does no harm.
	 */
	private void unbindXMPPService() {
		try {
			getActivity().unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Service wasn't bound!");
		}
	}

	/**
	 * BIND_AUTO_CREATE starts the service if it is not already running.
	 */
	private void bindXMPPService() {
		getActivity().bindService(mServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * Rotates by the angle the EXIF orientation tag names: 90°, 180° or 270°. Other values
	 * copy the bitmap unrotated. Returns null when the EXIF data cannot be read.
	 */
	public Bitmap rotateImageBitmap(Bitmap bitmap, String filePath) {
		Bitmap bitMap = null;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_UNDEFINED);
			Log.d("EXIF", "Exif: " + orientation);
			Matrix matrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				matrix.postRotate(90);
				Log.d("EXIF", "Exif: " + orientation);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				matrix.postRotate(180);
				Log.d("EXIF", "Exif: " + orientation);
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				matrix.postRotate(270);
				Log.d("EXIF", "Exif: " + orientation);
			}
			// The width and height are the source's, so for 90 or 270 degrees the result has them
			// swapped: 400x300 comes back as 300x400.
			bitMap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitMap;
	}


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

	}

	/**
	 * Sets read to 1 on every incoming message (from_me 0) that is still unread. The where clause
	 * does not limit it to one chat or sender.
	 */
	void doMarkAllAsRead() {

		ContentValues values = new ContentValues();
		values.put("read", 1);
		String where = "from_me" + " = 0 AND "
				+ "read" + " = 0";
		getActivity().getContentResolver().update(ChatProvider.CONTENT_URI,
				values, where, null);
	}

	/**
	 * Its Handler is made on construction, so onChange arrives on that thread's looper. It calls
	 * updateContactStatus, which is empty.
	 */
	private class ContactObserver extends ContentObserver {
		public ContactObserver() {
			super(new Handler());
		}

		public void onChange(boolean selfChange) {
			Log.d(TAG, "ContactObserver.onChange: " + selfChange);
			updateContactStatus();
		}
	}

	private void updateContactStatus() {}

	/**
	 * Any change under ChatProvider.CONTENT_URI rebuilds the whole list, including this fragment's
	 * own updates and deletes. fromOncreate is false here, so the unread header count is not
	 * refreshed.
	 */
	private class ChatObserver extends ContentObserver {
		public ChatObserver() {
			super(new Handler());
		}

		public void onChange(boolean selfChange) {
			Log.d(TAG, "ChatObserver.onChange: " + selfChange);
			setDashBoardChatWindowAdapter(false);



		}
	}
	/**
	 * Sizes an ImageView from the width and height fields. A portrait or square bitmap loses a
	 * bottom strip 15% of the height field tall and gets a square view 0.7 of width on a side. A
	 * landscape bitmap gets a view 0.7 of width wide and 0.4 of its own width tall. With width
	 * 1000, height 1600 and a 600x900 bitmap, 240 px are cut, leaving 600x660 in a 700x700 view.
	 */
	public ImageView setImageViewSize(ImageView image_view,Bitmap bitmap){

		if(bitmap.getHeight()>=bitmap.getWidth()){

			int y = (int) (height*0.15);
			int bit_width = bitmap.getWidth();
			int bit_height = bitmap.getHeight()-y;
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bit_width, bit_height);
			image_view.getLayoutParams().width = (int) (width*0.7);
			image_view.getLayoutParams().height = (int) (width*0.7);

		}
		else{

			image_view.getLayoutParams().width = (int) (width*0.7);
			image_view.getLayoutParams().height = (int) (0.4*bitmap.getWidth());

		}
		// A bitmap under 200 px on both sides after any crop always gets the square view. A
		// 150x120 landscape bitmap with width 1000 first gets 700x60, then 700x700.
		if(bitmap.getWidth() < 200 && bitmap.getHeight() <200 ){

			image_view.getLayoutParams().width = (int) (width*0.7);
			image_view.getLayoutParams().height = (int) (width*0.7);

		}

		image_view.setImageBitmap(bitmap);

		return image_view;

	}

	/**
	 * Lets the user pick minutes and seconds, each from 0 to 100, for evaporation. Done formats
	 * both as two digits. A non-zero time is shown in txt_time, saved under EVAPORATE__MSG_TIME,
	 * and stored in seconds in PreferenceConstants.EVAPORATE_TIME, so 2 and 5 give "02:05" and
	 * 125. "00:00" only hides txt_time and stores nothing.
	 */
	protected void showdialog() {
		final Dialog d = new Dialog(getActivity(), R.style.customDialogStyle);
		d.setTitle("Select Evoprating Time");
		d.setContentView(R.layout.number_picker_dialog);
		final NumberPicker minutes = (NumberPicker) d.findViewById(R.id.Minutes_numberPicker);
		final NumberPicker seconds = (NumberPicker) d.findViewById(R.id.second_numberPicker);
		Button mdone = (Button) d.findViewById(R.id.btn_done);
		minutes.setMaxValue(100);
		minutes.setMinValue(0);
		minutes.setValue(Integer.parseInt(mMinute));
		// Without wrapping, the wheel stops at 0 and at 100.
		minutes.setWrapSelectorWheel(false);
		seconds.setMaxValue(100);
		seconds.setMinValue(0);
		seconds.setValue(Integer.parseInt(mSec));
		seconds.setWrapSelectorWheel(false);
		mdone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMinute = new DecimalFormat("00").format(minutes.getValue());
				mSec = new DecimalFormat("00").format(seconds.getValue());
				mEvoprateTime = mMinute + ":" + mSec;
				if (mEvoprateTime.equals("00:00")) {
					txt_time.setVisibility(View.GONE);
				} else {
					txt_time.setVisibility(View.VISIBLE);
					txt_time.setTag("1");
					txt_time.setText(mEvoprateTime);
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString(PreferenceConstants.EVAPORATE__MSG_TIME, mEvoprateTime);
					// commit writes synchronously before the in-memory value is updated.
					editor.commit();
					PreferenceConstants.EVAPORATE_TIME = Long.valueOf(Integer.parseInt(mMinute)
							* 60 + Integer.parseInt(mSec));
					clock.setBackgroundResource(R.drawable.alarmred);
				}
				d.dismiss();
			}
		});
		d.show();
	}

	/**
	 * Binds SectionItem and DashBoardItem rows. It keeps the list it is given, which is the
	 * fragment's Items, so changes to Items show once notifyDataSetChanged runs.
	 */
	public class DashBoardChatWindowAdapter extends BaseAdapter {
		private Context context;
		private SparseBooleanArray mSelectedItemsIds;
		private LayoutInflater inflater;
		private ArrayList<Item> items = new ArrayList<Item>();
		String name;

		public DashBoardChatWindowAdapter(Context context,
				ArrayList<Item> items, String name) {
			super();
			this.context = context;
			this.items = items;
			this.name = name;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// This assigns the enclosing fragment's utils field and replaces the one made in
			// onCreateView, because the inner class has no field of that name.
			utils = new ImageLoadingUtils(context);

		}

		public void updateData(ArrayList<Item> items) {
			// Swaps the backing list; UpdateList passes Items, the list the adapter already holds.
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int position) {
			// Returns the index of the first element equal to the item at this position. For
			// distinct objects that is the position itself.
			return items.indexOf(getItem(position));
		}

		public SparseBooleanArray getSelectedIds() {
			return mSelectedItemsIds;
		}

		private class SectionViewHolder {
			TextView sectionView;
		}


		@Override
		public int getItemViewType(int position) {
			// 0 for headers and 1 for messages. getViewTypeCount must stay 2 so the ListView keeps
			// separate recycled views for the two kinds.
			return ((Item)getItem(position)).isSection() ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			View vi = convertView;
			Item i = items.get(position);

			switch (type) {
			case 0:
				final SectionViewHolder sectionHolder;

				if (vi == null) {
					sectionHolder = new SectionViewHolder();
					vi = inflater.inflate(R.layout.section_header, null);
					// Header rows drop their own click and long-click handling.
					vi.setOnClickListener(null);
					vi.setOnLongClickListener(null);
					vi.setLongClickable(false);
					sectionHolder.sectionView = (TextView)vi.findViewById(R.id.text);
					vi.setTag(sectionHolder);
				} else {
					sectionHolder = (SectionViewHolder) vi.getTag();
				}
				SectionItem si = (SectionItem)i;
				sectionHolder.sectionView.setGravity(Gravity.CENTER_HORIZONTAL);
				sectionHolder.sectionView.setText(si.getTitle());
				break;

			case 1: {

				final DashBoardItem ei = (DashBoardItem) i;

				int direction = ei.getFrom_me();

				String msgType = ei.getOutgoing_msg();
				if (direction == 1) {
					if (msgType.equals("Image")) {
						vi = inflater.inflate(R.layout.file_send, null);

						if(ei.getChat_type() == PreferenceConstants.SINGLEUSER_CHAT){

							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));
							ImageView image_view = (ImageView) vi
									.findViewById(R.id.imageView);
							TextView time = (TextView) vi
									.findViewById(R.id.tv_time);
							time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							ProgressBar progressBar = (ProgressBar) vi
									.findViewById(R.id.progressBar);
							ImageView imageView_status = (ImageView) vi
									.findViewById(R.id.iv_status);
							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.INVISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.INVISIBLE);
							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							tv_nameofchatter.setText(Utils.getnameFromJid(ei.getJid()));
							// The roster alias replaces the jid-derived name set just before it,
							// at the cost of one roster query per row.
							tv_nameofchatter.setText(getRosterName(Utils.adddomain_username(ei.getJid())));
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							String local_file_path = ei.getLocal_filePath();
							// Turns the stored path, which may be a content URI, into a file path
							// before decoding the image and reading its EXIF data.
							String converted_Path = Utils
									.getRealPathFromURI(
											getActivity(),
											local_file_path);
							Bitmap bitmap = utils
									.decodeBitmapFromPath(converted_Path);

							String Status = ei.getStatus();
							// sending shows the progress bar and hides the status icon, uploaded
							// shows the status icon, and any other status only hides the progress
							// bar.
							if (Status.equals("sending")) {
								progressBar.setVisibility(View.VISIBLE);
								imageView_status
								.setVisibility(View.INVISIBLE);
							} else if (Status.equals("uploaded")) {
								progressBar
								.setVisibility(View.GONE);
								imageView_status
								.setVisibility(View.VISIBLE);
							} else {
								progressBar
								.setVisibility(View.GONE);
							}
							// rotateImageBitmap returns null when the EXIF data cannot be read,
							// which leaves the image view empty.
							bitmap = rotateImageBitmap(
									bitmap, converted_Path);
							image_view.setImageBitmap(bitmap);
							time.setText(ei.getTime());

						}
						else if(ei.getChat_type()==PreferenceConstants.GROUP_CHAT){

							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));
							ImageView image_view = (ImageView) vi
									.findViewById(R.id.imageView);
							TextView time = (TextView) vi
									.findViewById(R.id.tv_time);
							time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							ProgressBar progressBar = (ProgressBar) vi
									.findViewById(R.id.progressBar);
							ImageView imageView_status = (ImageView) vi
									.findViewById(R.id.iv_status);

							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.VISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.VISIBLE);
							tv_groupname.setText(ei.getGroup_name());
							tv_groupname.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							// The user's own group rows name the sender "Me", and the group icon
							// and name are shown instead of hidden.
							tv_nameofchatter.setText("Me");
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							String local_file_path = ei.getLocal_filePath();
							String converted_Path = Utils
									.getRealPathFromURI(
											getActivity(),
											local_file_path);
							Bitmap bitmap = utils
									.decodeBitmapFromPath(converted_Path);

							String Status = ei.getStatus();
							if (Status.equals("sending")) {
								progressBar.setVisibility(View.VISIBLE);
								imageView_status
								.setVisibility(View.INVISIBLE);
							} else if (Status.equals("uploaded")) {
								progressBar
								.setVisibility(View.GONE);
								imageView_status
								.setVisibility(View.VISIBLE);
							} else {
								progressBar
								.setVisibility(View.GONE);
							}
							bitmap = rotateImageBitmap(
									bitmap, converted_Path);
							image_view.setImageBitmap(bitmap);
							time.setText(ei.getTime());
						}
					} else if (msgType.equals("audio")) {

						vi = inflater.inflate(R.layout.voice_send, null);
						if(ei.getChat_type() == PreferenceConstants.SINGLEUSER_CHAT){


							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));
							final ImageView iv_play_audio = (ImageView) vi
									.findViewById(R.id.iv_play_audio);

							TextView time = (TextView) vi
									.findViewById(R.id.tv_time);
							time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							ProgressBar progressBar = (ProgressBar) vi
									.findViewById(R.id.progressBar);
							TextView tv_voicemessage = (TextView) vi
									.findViewById(R.id.tv_voicemessage);
							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.INVISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.INVISIBLE);
							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							tv_nameofchatter.setText(Utils.getnameFromJid(ei.getJid()));
							tv_nameofchatter.setText(getRosterName(Utils.adddomain_username(ei.getJid())));
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));

							final String local_file_path = ei
									.getLocal_filePath();
							String Status = ei.getStatus();
							time.setText(ei.getTime());
							// The progress bar starts visible and stays so unless the status is
							// uploaded or failed, which hide it.
							progressBar.setVisibility(View.VISIBLE);
							if (Status.equals("sending")) {
								tv_voicemessage.setVisibility(View.VISIBLE);
								tv_voicemessage.setText(R.string.Uploading);
								progressBar.setVisibility(View.VISIBLE);
							} else if (Status.equals("uploaded")) {
								tv_voicemessage
								.setText(R.string.Uploaded);
								progressBar
								.setVisibility(View.GONE);
							} else if (Status.equals("failed")) {
								tv_voicemessage.setVisibility(View.VISIBLE);
								tv_voicemessage.setText("fail");
								progressBar
								.setVisibility(View.GONE);
							}
							// Play opens the saved file in an audio viewer, or shows a toast when
							// the file no longer exists.
							iv_play_audio
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									File f = new File(local_file_path);

									if (f.exists()) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setDataAndType(
												Uri.parse("file://"
														+ local_file_path),
														"audio/*");
										startActivity(intent);
									} else {
										Toast.makeText(
												getActivity(),
												"File Not Exist",
												Toast.LENGTH_SHORT)
												.show();
									}
								}
							});

						}
						else if(ei.getChat_type() == PreferenceConstants.GROUP_CHAT){


							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));
							final ImageView iv_play_audio = (ImageView) vi
									.findViewById(R.id.iv_play_audio);
							TextView time = (TextView) vi
									.findViewById(R.id.tv_time);
							time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							ProgressBar progressBar = (ProgressBar) vi
									.findViewById(R.id.progressBar);
							TextView tv_voicemessage = (TextView) vi
									.findViewById(R.id.tv_voicemessage);
							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.VISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.VISIBLE);
							tv_groupname.setText(ei.getGroup_name());
							tv_groupname.setTextColor(getBubbleTextColor(ei.getMsg_priority()));


							final String local_file_path = ei
									.getLocal_filePath();
							String Status = ei.getStatus();
							time.setText(ei.getTime());
							progressBar.setVisibility(View.VISIBLE);
							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							tv_nameofchatter.setText("Me");
							if (Status.equals("sending")) {
								tv_voicemessage.setVisibility(View.VISIBLE);
								tv_voicemessage.setText(R.string.Uploading);
								progressBar.setVisibility(View.VISIBLE);
							} else if (Status.equals("uploaded")) {
								tv_voicemessage
								.setText(R.string.Uploaded);
								progressBar
								.setVisibility(View.GONE);
							} else if (Status.equals("failed")) {
								tv_voicemessage.setVisibility(View.VISIBLE);
								tv_voicemessage.setText("fail");
								progressBar
								.setVisibility(View.GONE);
							}
							iv_play_audio
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									File f = new File(local_file_path);

									if (f.exists()) {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setDataAndType(
												Uri.parse("file://"
														+ local_file_path),
														"audio/*");
										startActivity(intent);
									} else {
										Toast.makeText(
												getActivity(),
												"File Not Exist",
												Toast.LENGTH_SHORT)
												.show();
									}
								}
							});

						}
					} else {

						vi = inflater.inflate(R.layout.rightchatwithuserinfo, null);

						if(ei.getChat_type() == PreferenceConstants.SINGLEUSER_CHAT){

							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));
							TextView msgbody = (TextView) vi
									.findViewById(R.id.tv_msg);
							msgbody.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							TextView time = (TextView) vi
									.findViewById(R.id.tv_time);
							time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));

							ImageView evaporatingimage = (ImageView) vi
									.findViewById(R.id.iv_evaporate);
							TextView tv_evaptime = (TextView)vi.findViewById(R.id.tv_evaptime);

							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.INVISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.INVISIBLE);

							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							tv_nameofchatter.setText(Utils.getnameFromJid(ei.getJid()));
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							tv_nameofchatter.setText(getRosterName(Utils.adddomain_username(ei.getJid())));


							// An evaporating message also shows its duration, formatted by
							// splitToComponentTimes. Both branches show only the text before the
							// first SEPARATOR.
							if(ei.getIs_evap() == 1){

								msgbody.setText(ei.getItem().split(PreferenceConstants.SEPARATOR)[0]);
								time.setText(ei.getTime());
								evaporatingimage.setVisibility(View.VISIBLE);
								String evap_time_compo = Utils.splitToComponentTimes(ei.getEvap_duration());
								tv_evaptime.setText(evap_time_compo);
								tv_evaptime.setVisibility(View.VISIBLE);
							}

							else{
								String[] ss = ei.getItem().split(
										PreferenceConstants.SEPARATOR);
								// The try guards only setText; the split before it runs outside
								// the try.
								try{
									msgbody.setText(ss[0]);
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								time.setText(ei.getTime());

							}

						}
						else if(ei.getChat_type()==PreferenceConstants.GROUP_CHAT){
							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							tv_nameofchatter.setText("Me");
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));

							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));

							TextView msgbody = (TextView) vi
									.findViewById(R.id.tv_msg);
							msgbody.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							TextView time = (TextView) vi
									.findViewById(R.id.tv_time);
							time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							ImageView iv_evaporate = (ImageView) vi
									.findViewById(R.id.iv_evaporate);
							TextView tv_evaptime = (TextView)vi.findViewById(R.id.tv_evaptime);

							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.VISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.VISIBLE);
							tv_groupname.setText(ei.getGroup_name());
							tv_groupname.setTextColor(getBubbleTextColor(ei.getMsg_priority()));

							if(ei.getIs_evap() == 1){

								msgbody.setText(ei.getItem().split(PreferenceConstants.SEPARATOR)[0]);
								time.setText(ei.getTime());
								iv_evaporate.setVisibility(View.VISIBLE);
								String evap_time_compo = Utils.splitToComponentTimes(ei.getEvap_duration());
								tv_evaptime.setText(evap_time_compo);
								tv_evaptime.setVisibility(View.VISIBLE);
							}

							else{

								msgbody.setText(ei.getItem().split(PreferenceConstants.SEPARATOR)[0]);
								time.setText(ei.getTime());

							}
						}
					}
				} else {
					if (ei.getOutgoing_msg().equals("Image")) {
						vi = inflater.inflate(R.layout.file_get, null);
						if(ei.getChat_type() == PreferenceConstants.SINGLEUSER_CHAT){

							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));

							final ProgressBar progressbar = (ProgressBar) vi
									.findViewById(R.id.progressbar);
							final ImageView imageview = (ImageView) vi
									.findViewById(R.id.imageview);
							ImageView iv_download = (ImageView) vi
									.findViewById(R.id.iv_download);

							ImageView iv_evaporate = (ImageView) vi
									.findViewById(R.id.iv_evaporate);
							TextView tv_evaptime = (TextView)vi.findViewById(R.id.tv_evaptime);
							TextView tv_time = (TextView) vi
									.findViewById(R.id.tv_time);
							tv_time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));

							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.INVISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.INVISIBLE);

							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							tv_nameofchatter.setText(Utils.getnameFromJid(ei.getJid()));
							tv_nameofchatter.setText(getRosterName(Utils.adddomain_username(ei.getJid())));
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));

							String status = ei.getStatus();

							tv_time.setText(ei.getTime());

							if(ei.getIs_evap() == 1){
								iv_evaporate.setVisibility(View.VISIBLE);
								String evap_time_compo = Utils.splitToComponentTimes(ei.getEvap_duration());
								tv_evaptime.setText(evap_time_compo);
								tv_evaptime.setVisibility(View.VISIBLE);
							}

							try {

								// The thumbnail is decoded from the thumb column, not from the
								// file. Any exception here is swallowed and the row keeps its
								// layout defaults.
								Bitmap bitmap = Utils
										.getBitmapFromDecodedStringThumb(ei
												.getThumb());

								// downloaded shows only the thumbnail, received adds the download
								// icon, and downloading shows the progress bar. Other states set
								// neither icon.
								if (status.equals("downloaded")) {

									progressbar.setVisibility(View.GONE);
									iv_download.setVisibility(View.GONE);
									imageview.setImageBitmap(bitmap);

								} else if (status.equals("received")) {

									iv_download.setVisibility(View.VISIBLE);
									progressbar.setVisibility(View.GONE);
									imageview.setImageBitmap(bitmap);

								} else if (status.equals("downloading")) {

									progressbar.setVisibility(View.VISIBLE);
									iv_download.setVisibility(View.GONE);
									imageview.setImageBitmap(bitmap);
								}

							} catch (Exception e) {

							}

						}
						else if(ei.getChat_type()==PreferenceConstants.GROUP_CHAT){
							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);

							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));
							final ProgressBar progressbar = (ProgressBar) vi
									.findViewById(R.id.progressbar);
							final ImageView imageview = (ImageView) vi
									.findViewById(R.id.imageview);
							ImageView iv_download = (ImageView) vi
									.findViewById(R.id.iv_download);
							ImageView iv_evaporate = (ImageView) vi
									.findViewById(R.id.iv_evaporate);
							TextView tv_evaptime = (TextView)vi.findViewById(R.id.tv_evaptime);
							TextView tv_time = (TextView) vi
									.findViewById(R.id.tv_time);
							tv_time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.VISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setText(ei.getGroup_name());
							tv_groupname.setVisibility(View.VISIBLE);
							tv_groupname.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							tv_nameofchatter.setText(Utils.getnameFromJid(ei.getJid()));
							tv_nameofchatter.setText(getRosterName(Utils.adddomain_username(ei.getJid())));

							String status = ei.getStatus();

							if(ei.getIs_evap() == 1){
								iv_evaporate.setVisibility(View.VISIBLE);
								String evap_time_compo = Utils.splitToComponentTimes(ei.getEvap_duration());
								tv_evaptime.setText(evap_time_compo);
								tv_evaptime.setVisibility(View.VISIBLE);
							}
							tv_time.setText(ei.getTime());

							try {

								Bitmap bitmap = Utils
										.getBitmapFromDecodedStringThumb(ei
												.getThumb());
								if (status.equals("downloaded")) {

									progressbar.setVisibility(View.GONE);
									iv_download.setVisibility(View.GONE);
									imageview.setImageBitmap(bitmap);

								} else if (status.equals("received")) {

									iv_download.setVisibility(View.VISIBLE);
									progressbar.setVisibility(View.GONE);
									imageview.setImageBitmap(bitmap);

								} else if (status.equals("downloading")) {

									progressbar.setVisibility(View.VISIBLE);
									iv_download.setVisibility(View.GONE);
									imageview.setImageBitmap(bitmap);
								}

							} catch (Exception e) {

							}
						}

					} else if (ei.getOutgoing_msg().equals("audio")) {
						vi = inflater.inflate(R.layout.voice_get, null);

						if(ei.getChat_type() == PreferenceConstants.SINGLEUSER_CHAT){

							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));
							final ProgressBar progressbar = (ProgressBar) vi
									.findViewById(R.id.progressbar);
							final ImageView iv_download_audio = (ImageView) vi
									.findViewById(R.id.iv_download_audio);
							final ImageView iv_play_audio = (ImageView) vi
									.findViewById(R.id.iv_play_audio);
							ImageView iv_evaporate = (ImageView) vi
									.findViewById(R.id.iv_evaporate);
							TextView tv_evaptime = (TextView)vi.findViewById(R.id.tv_evaptime);
							TextView tv_time = (TextView) vi
									.findViewById(R.id.tv_time);
							tv_time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.INVISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.INVISIBLE);
							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));

							tv_nameofchatter.setText(Utils.getnameFromJid(ei.getJid()));
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							tv_nameofchatter.setText(getRosterName(Utils.adddomain_username(ei.getJid())));
							String status = ei.getStatus();
							final String local_file_path = ei
									.getLocal_filePath();
							tv_time.setText(ei.getTime());
							if(ei.getIs_evap() == 1){
								iv_evaporate.setVisibility(View.VISIBLE);
								String evap_time_compo = Utils.splitToComponentTimes(ei.getEvap_duration());
								tv_evaptime.setText(evap_time_compo);
								tv_evaptime.setVisibility(View.VISIBLE);
							}

							try {
								// received shows the download icon only. downloaded shows the play
								// icon only if the file still exists.
								if (status.equals("received")) {
									progressbar.setVisibility(View.GONE);
									iv_download_audio
									.setVisibility(View.VISIBLE);
									iv_play_audio.setVisibility(View.GONE);
								} else if (status.equals("downloaded")) {
									File f = new File(local_file_path);
									if(f.exists()){
										progressbar.setVisibility(View.GONE);
										iv_download_audio
										.setVisibility(View.GONE);
										iv_play_audio
										.setVisibility(View.VISIBLE);
									}
									else{
										// A downloaded file that is missing shows this toast each
										// time the row is bound, and the icons keep their layout
										// defaults.
										Toast.makeText(getActivity(),
												"File Not Exist",
												Toast.LENGTH_SHORT).show();
									}
								}

								iv_play_audio
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {

										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri
												.parse("file://" + local_file_path),
												"audio/*");
										startActivity(intent);

									}
								});

								iv_download_audio
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// Starts the voice download and switches the row to its
										// play state at once, before the download finishes.
										DownloaderThreadVoice downloadthreadvoice = new DownloaderThreadVoice(getActivity(),ei.getServer_filePath(), ei.getPacketID() , "audio" ,"ChatWindow");
										downloadthreadvoice.start();

										progressbar.setVisibility(View.VISIBLE);
										iv_download_audio
										.setVisibility(View.GONE);
										iv_play_audio
										.setVisibility(View.VISIBLE);

									}
								});
							} catch (Exception e) {

							}

						}
						else if(ei.getChat_type() == PreferenceConstants.GROUP_CHAT){

							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));
							final ProgressBar progressbar = (ProgressBar) vi
									.findViewById(R.id.progressbar);
							final ImageView iv_download_audio = (ImageView) vi
									.findViewById(R.id.iv_download_audio);
							final ImageView iv_play_audio = (ImageView) vi
									.findViewById(R.id.iv_play_audio);
							ImageView iv_evaporate = (ImageView) vi
									.findViewById(R.id.iv_evaporate);
							TextView tv_evaptime = (TextView)vi.findViewById(R.id.tv_evaptime);
							TextView tv_time = (TextView) vi
									.findViewById(R.id.tv_time);
							tv_time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.VISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.VISIBLE);
							tv_groupname.setText(ei.getGroup_name());
							tv_groupname.setTextColor(getBubbleTextColor(ei.getMsg_priority()));

							String status = ei.getStatus();
							final String local_file_path = ei
									.getLocal_filePath();
							tv_time.setText(ei.getTime());
							if(ei.getIs_evap() == 1){
								iv_evaporate.setVisibility(View.VISIBLE);
								String evap_time_compo = Utils.splitToComponentTimes(ei.getEvap_duration());
								tv_evaptime.setText(evap_time_compo);
								tv_evaptime.setVisibility(View.VISIBLE);
							}

							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							tv_nameofchatter.setText(Utils.getnameFromJid(ei.getJid()));
							tv_nameofchatter.setText(getRosterName(Utils.adddomain_username(ei.getJid())));
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));

							try {
								if (status.equals("received")) {
									progressbar.setVisibility(View.GONE);
									iv_download_audio
									.setVisibility(View.VISIBLE);
									iv_play_audio.setVisibility(View.GONE);
								} else if (status.equals("downloaded")) {
									File f = new File(local_file_path);
									if(f.exists()){
										progressbar.setVisibility(View.GONE);
										iv_download_audio
										.setVisibility(View.GONE);
										iv_play_audio
										.setVisibility(View.VISIBLE);
									}
									else{
										Toast.makeText(getActivity(),
												"File Not Exist",
												Toast.LENGTH_SHORT).show();
									}

								}

								iv_play_audio
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {


										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri
												.parse("file://" + local_file_path),
												"audio/*");
										startActivity(intent);

									}
								});

								iv_download_audio
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										DownloaderThreadVoice downloadthreadvoice = new DownloaderThreadVoice(getActivity(),ei.getServer_filePath(), ei.getPacketID() , "audio" ,"ChatWindow");
										downloadthreadvoice.start();

										progressbar.setVisibility(View.VISIBLE);
										iv_download_audio
										.setVisibility(View.GONE);
										iv_play_audio
										.setVisibility(View.VISIBLE);

									}
								});
							} catch (Exception e) {

							}

						}
					} else {
						vi = inflater.inflate(R.layout.leftchatwithuserinfo, null);

						// Incoming text rows fill the same views as outgoing ones, with the
						// sender's roster alias as the name in both the one-to-one and group
						// cases.
						if(ei.getChat_type() == PreferenceConstants.SINGLEUSER_CHAT){

							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));
							TextView tv_msg = (TextView) vi
									.findViewById(R.id.tv_msg);
							tv_msg.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							TextView tv_time = (TextView) vi
									.findViewById(R.id.tv_time);
							tv_time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.INVISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.INVISIBLE);
							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							TextView tv_evaptime = (TextView)vi.findViewById(R.id.tv_evaptime);
							tv_nameofchatter.setText(Utils.getnameFromJid(ei.getJid()));
							tv_nameofchatter.setText(getRosterName(Utils.adddomain_username(ei.getJid())));
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));

							ImageView evaporatingimage = (ImageView) vi
									.findViewById(R.id.iv_evaporate);

							if(ei.getIs_evap() == 1){
								tv_msg.setText(ei.getItem().split(PreferenceConstants.SEPARATOR)[0]);
								tv_time.setText(ei.getTime());
								evaporatingimage.setVisibility(View.VISIBLE);
								String evap_time_compo = Utils.splitToComponentTimes(ei.getEvap_duration());
								tv_evaptime.setText(evap_time_compo);
								tv_evaptime.setVisibility(View.VISIBLE);
							}

							else{
								tv_msg.setText(ei.getItem().split(PreferenceConstants.SEPARATOR)[0]);
								tv_time.setText(ei.getTime());

							}

						}
						else if(ei.getChat_type()==PreferenceConstants.GROUP_CHAT){

							LinearLayout bubble = (LinearLayout) vi
									.findViewById(R.id.bubble);
							bubble.setBackgroundResource(getBubbleImage(direction,ei.getMsg_priority()));
							TextView tv_nameofchatter = ((TextView) vi.findViewById(R.id.tv_nameofchatter));
							tv_nameofchatter.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							tv_nameofchatter.setText(Utils.getnameFromJid(ei.getJid()));
							tv_nameofchatter.setText(getRosterName(Utils.adddomain_username(ei.getJid())));
							TextView tv_msg = (TextView) vi
									.findViewById(R.id.tv_msg);
							tv_msg.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							TextView tv_time = (TextView) vi
									.findViewById(R.id.tv_time);
							tv_time.setTextColor(getBubbleTextColor(ei.getMsg_priority()));
							ImageView iv_evaporate = (ImageView) vi
									.findViewById(R.id.iv_evaporate);
							TextView tv_evaptime = (TextView)vi.findViewById(R.id.tv_evaptime);

							ImageView iv_groupicon = ((ImageView) vi.findViewById(R.id.iv_groupicon));
							iv_groupicon.setVisibility(View.VISIBLE);
							TextView tv_groupname = ((TextView) vi.findViewById(R.id.tv_groupname));
							tv_groupname.setVisibility(View.VISIBLE);
							tv_groupname.setText(ei.getGroup_name());
							tv_groupname.setTextColor(getBubbleTextColor(ei.getMsg_priority()));

							if(ei.getIs_evap() == 1){

								tv_msg.setText(ei.getItem().split(PreferenceConstants.SEPARATOR)[0]);
								tv_time.setText(ei.getTime());
								iv_evaporate.setVisibility(View.VISIBLE);
								String evap_time_compo = Utils.splitToComponentTimes(ei.getEvap_duration());
								tv_evaptime.setText(evap_time_compo);
								tv_evaptime.setVisibility(View.VISIBLE);
							}

							else{

								tv_msg.setText(ei.getItem().split(PreferenceConstants.SEPARATOR)[0]);
								tv_time.setText(ei.getTime());

							}
						}
					}
				}

			}
			break;
			}
			return vi;
		}
		/**
		 * White text for Emergency and Important, black for every other value. msg_priority must
		 * not be null, which the rebuild ensures.
		 */
		private int getBubbleTextColor(String msg_priority) {

			int retvalue = getResources().getColor(R.color.black);
			if(msg_priority.equals("Emergency") || msg_priority.equals("Important")){

				retvalue = getResources().getColor(R.color.white);
			}

			return retvalue;
		}
		/**
		 * Picks the bubble drawable from direction (1 outgoing, anything else incoming) and
		 * priority. An unknown priority keeps the default outgoing normal drawable even for
		 * incoming rows, so direction 0 with "Low" gets balloon_broadcast_outgoing_normal.
		 */
		private int getBubbleImage(int direction, String msg_priority) {

			int retvalue = R.drawable.balloon_broadcast_outgoing_normal;

			if(direction == 1){

				if(msg_priority.equals("Normal")){
					retvalue = R.drawable.balloon_broadcast_outgoing_normal;

				}
				else if(msg_priority.equals("Important")){

					retvalue = R.drawable.balloon_broadcast_outgoing_important;

				}
				else if(msg_priority.equals("Emergency")){

					retvalue = R.drawable.balloon_broadcast_outgoing_emergency;

				}

			}
			else{

				if(msg_priority.equals("Normal")){

					retvalue = R.drawable.balloon_broadcast_incoming_normal;

				}
				else if(msg_priority.equals("Important")){

					retvalue = R.drawable.balloon_broadcast_incoming_important;

				}
				else if(msg_priority.equals("Emergency")){

					retvalue = R.drawable.balloon_broadcast_incoming_emergency;

				}

			}

			return retvalue;
		}

	}


	/**
	 * Seconds since the epoch, the unit of evap_time and of the timer map keys.
	 */
	private long getCurrentTimeInSec() {
		return System.currentTimeMillis() / 1000L;
	}
	/**
	 * The first call attaches the adapter. Later calls hand it Items again, the list it already
	 * holds, and notifyDataSetChanged makes the ListView redraw.
	 */
	private void UpdateList() {

		if (listview.getAdapter() == null) {
			listview.setAdapter(adapter);
		} else {
			adapter.updateData(Items);
			adapter.notifyDataSetChanged();
		}
	}

}
