/*
 * Shows a dialog that lists the group chats stored in RoomProvider and returns the chosen group's
 * JID. Each resume reads the rooms into Items again and binds them through CustomListAdapter. A
 * row shows the group name with a capital first letter and the fixed label "Chat Group". Its info
 * icon opens GroupDetailActivity for that group. Tapping the row itself dismisses the dialog and
 * passes the group JID to the target fragment through onActivityResult.
 */
package com.talrara.ccd.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrara.ccd.R;

import java.util.ArrayList;

import org.talrara.ccd.androidclient.chat.GroupChatWindow;
import org.talrara.ccd.androidclient.chat.GroupItem;
import org.talrara.ccd.androidclient.data.RoomProvider;
import org.talrara.ccd.androidclient.util.Utils;

public class SelectGroupDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	/**
	 * The key is the GroupHistoryFragment class name followed by ".groupname".
	 */
	public static String INTENT_EXTRA_GROUPNAME = GroupHistoryFragment.class
			.getName() + ".groupname";
	/**
	 * These are the room columns read for each row, and each one is looked up by name in
	 * CreateGroupList.
	 */
	private static final String[] PROJECTION_FROM = new String[] {
			"_id",
			"group_jid",
			"admin_jid",
			"members",
			"group_name" };

	private ArrayList<GroupItem> Items = new ArrayList<GroupItem>();
	private ListView listView;
	private CustomListAdapter madapter;
	private Button btn_createGroup;
	private LinearLayout recent_header;
	
		/**
	 * Create a new instance of DialogFragment
	 */
	public static SelectGroupDialogFragment newInstance(int num) {
		SelectGroupDialogFragment f = new SelectGroupDialogFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.recent_chat_history, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// The refresh button is looked up in the host activity's layout, not the dialog's, so it
		// is hidden on the screen behind the dialog.
		btn_createGroup = (Button) getActivity().findViewById(R.id.refresh);
		btn_createGroup.setVisibility(View.INVISIBLE);
		recent_header = (LinearLayout)  rootView.findViewById(R.id.recent_header);
		recent_header.setVisibility(View.GONE);
		return rootView;
	}

	
	@Override
	public void onResume() {
		super.onResume();
			
		// The list is rebuilt on every resume, so rooms added while the dialog was paused appear
		// on return.
		CreateGroupList();
	}

	
	/**
	 * Builds an intent that opens a group chat with the group JID as its data URI and the group
	 * name as an extra.
	 */
	private void startGroupChatActivity(String groupJID, String groupName,
			String message) {
		Intent groupchatIntent = new Intent(getActivity(),
				GroupChatWindow.class);
		Uri userNameUri = Uri.parse(groupJID);
		groupchatIntent.setData(userNameUri);

		groupchatIntent.putExtra(GroupChatWindow.INTENT_EXTRA_USERNAME,
				groupName);

		// The message extra is added only when one is given.
		if (message != null) {
			groupchatIntent.putExtra(GroupChatWindow.INTENT_EXTRA_MESSAGE,
					message);
		}

		startActivity(groupchatIntent);
	}

	private void CreateGroupList() {
		try {
			// Clearing first keeps a rebuild from adding each room a second time.
			Items.clear();
			Cursor cursor = getActivity().managedQuery(RoomProvider.CONTENT_URI,
					PROJECTION_FROM, null, null, null);
			// Rows are read by position from 0 to count minus 1, so an empty cursor adds nothing.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);

				String group_jid = cursor.getString(cursor
						.getColumnIndex("group_jid"));
				String group_name = cursor
						.getString(cursor
								.getColumnIndex("group_name"));
				String admin_jid = cursor
						.getString(cursor
								.getColumnIndex("admin_jid"));
				String members = cursor
						.getString(cursor
								.getColumnIndex("members"));

				Items.add(new GroupItem(group_jid, group_name, admin_jid,
						members));
				
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}

		// The adapter is set even after a failed query, showing whatever rooms were read before
		// the failure.
		madapter = new CustomListAdapter(getActivity(), Items);
		listView.setAdapter(madapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		dismiss();
		
		// pos indexes Items, which is in the same order as the rows the adapter shows.
		String GROUPJID = Items.get(pos).getGroup_Jid();
		
		
		Intent intent = getActivity().getIntent();
		intent.putExtra("SELECTEDGROUPJID", GROUPJID);
		// This throws if the fragment showing the dialog did not set itself as the target with
		// setTargetFragment.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
	}

	public class CustomListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		ArrayList<GroupItem> list;

		public CustomListAdapter(Context context, ArrayList<GroupItem> items) {
			inflater = LayoutInflater.from(context);
			list = items;

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Each call inflates a new row and then fills it from the item at position.
			View view = inflater.inflate(R.layout.groupview_row, parent, false);

			TextView groupName = (TextView) view
					.findViewById(R.id.txt_groupname);
			TextView txt_grouplastmsg = (TextView) view
					.findViewById(R.id.txt_grouplastmsg);
			ImageView groupinfo_img = (ImageView) view.findViewById(R.id.groupinfo_img);

			final String groupname = list.get(position).getGroup_Name();
			txt_grouplastmsg.setText("Chat Group");
			groupName.setText(Utils.formatString_toCapital(groupname));
			// The group JID is kept as the tag on the name view.
			groupName.setTag(list.get(position).getGroup_Jid());
			
			groupinfo_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),GroupDetailActivity.class);
					// The listener reads the position and name fixed when this row was built, so
					// the detail screen opens for the group on that row.
					Uri groupJID = Uri.parse(list.get(position).getGroup_Jid());
					intent.putExtra(GroupHistoryFragment.INTENT_EXTRA_GROUPNAME,groupname);
					
					intent.setData(groupJID);
					startActivity(intent);
				}
			});
			
			return view;

		}

	}
	
	
	
}
