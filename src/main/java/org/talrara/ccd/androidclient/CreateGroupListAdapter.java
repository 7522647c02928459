/*
 * Builds one row per String[] contact entry, choosing the layout and the click behaviour by
 * comparing ActivityName against fixed strings. Entry index 0 fills the number/email view and
 * index 1 fills the name. The "CreateGroupMember" mode also keeps a "1" or "0" selection flag at
 * index 2, which its checkbox rewrites in place. Each constructor sets only one of the two
 * activity fields, so the two create-group modes need the CreateGroupActivity constructor and
 * "Selectactivity" needs the AddContactToGroupActivity one. Every call inflates a new row, and
 * convertView is never reused.
 */
package org.talrara.ccd.androidclient;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrara.ccd.R;
import com.talrara.ccd.ui.AddContactToGroupActivity;
import com.talrara.ccd.ui.CreateGroupActivity;

import java.util.List;

import org.talrara.ccd.androidclient.util.Utils;

public class CreateGroupListAdapter extends BaseAdapter {

	public LayoutInflater inflater = null;
	/**
	 * Kept by reference, not copied, so the checkbox writes below land in the caller's own
	 * entries.
	 */
	public List<String[]> ContactList = null;
	public String ActivityName;
	public CreateGroupActivity CreateGroupcontext;
	public AddContactToGroupActivity addcontacttogroupactivity;
	public String NUMBER;
	public String NAME;
	String Check;
	String Contactnumber;
	String ContactEmail;

	// for the add-contact-to-group (select) screen.
	public CreateGroupListAdapter(AddContactToGroupActivity addcontacttogroupactivity,
			List<String[]> ContactList, String ActivityName) {
		this.ContactList = ContactList;
		this.addcontacttogroupactivity = addcontacttogroupactivity;
		this.ActivityName = ActivityName;
	}

	// for Create a group activity name.
		public CreateGroupListAdapter(CreateGroupActivity CreateGroupcontext,
				List<String[]> ContactList, String ActivityName) {
			this.ContactList = ContactList;
			this.CreateGroupcontext = CreateGroupcontext;
			this.ActivityName = ActivityName;
		}
	
	@Override
	public int getCount() {
		return ContactList.size();
	}

	@Override
	public Object getItem(int position) {
		return ContactList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		
		View vi = null;

		// "Contact" skips the create-group branches; a name matching neither inner test falls
		// through to the chain below with vi still null.
		if (!ActivityName.equals("Contact")){

			if (ActivityName.equals("CreateGroup")){
				
				inflater = (LayoutInflater) CreateGroupcontext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.add_member_row, parent, false);
				final TextView Name = (TextView) vi
						.findViewById(R.id.contact_name);

				final TextView Number = (TextView) vi
						.findViewById(R.id.contact_Email);
				final CheckBox box = (CheckBox) vi
						.findViewById(R.id.Tick_image);

				// Each entry needs at least two elements; calling toString on a String returns the
				// same text.
				Number.setText(ContactList.get(position)[0].toString());
				String ContactName = ContactList.get(position)[1].toString();
				Name.setText(Utils.formatString_toCapital(ContactName));

				
			}
			
			else if (ActivityName.equals("CreateGroupMember")){

				inflater = (LayoutInflater) CreateGroupcontext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.add_member_row, parent, false);
				final TextView Name = (TextView) vi
						.findViewById(R.id.contact_name);

				final TextView Number = (TextView) vi
						.findViewById(R.id.contact_Email);
				final CheckBox TickImage = (CheckBox) vi
						.findViewById(R.id.Tick_image);
				// The tag is the entry array itself, so the click handler can find and change that
				// entry without knowing the row position.
				TickImage.setTag(ContactList.get(position));
				// A row drawn again, as when the list scrolls, shows its contact's selection.
				TickImage.setChecked(ContactList.get(position)[2].equals("1"));

				Number.setText(ContactList.get(position)[0].toString());
				// The number is still set but hidden in this mode, leaving only the name in view.
				Number.setVisibility(View.INVISIBLE);
				String ContactName = ContactList.get(position)[1].toString();
				Name.setText(Utils.formatString_toCapital(ContactName));

				TickImage.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										CheckBox cb = (CheckBox) v;
										String[] Group_data = (String[]) cb
												.getTag();

										// mark the contact as selected, or no longer
										if (cb.isChecked()) {
											// This writes to the ticked row's own array, which
											// the list the create button reads also holds, with
											// or without a search. The array needs at least 3
											// entries.
											Group_data[2] = "1";
										} else {
											Group_data[2] = "0";
										}
									}
								});
				
			}
		}

	
		// Only "Selectactivity" inflates a row here; the create-group modes match none of these
		// names and keep the row built above.
		if (ActivityName.equals("AddFriendFragement")) {

		}

		else if (ActivityName.equals("InviteFriendFragement")) {
		}

		else if (ActivityName.equals("GroupInvite")) {

		}

		else if (ActivityName.equals("Selectactivity")){
			inflater = (LayoutInflater) addcontacttogroupactivity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.invite_row, parent, false);
			RelativeLayout relative = (RelativeLayout) vi
					.findViewById(R.id.relative);
			TextView Name = (TextView) vi.findViewById(R.id.contact_name);
			TextView Number = (TextView) vi.findViewById(R.id.contact_Email);
			Number.setText(ContactList.get(position)[0]);
			String name = ContactList.get(position)[1];
			
				Number.setText(ContactList.get(position)[0]);

			String ContactName = ContactList.get(position)[1];
			Name.setText(ContactName);

			relative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// finish() only asks for the screen to close and does not stop this method, so
					// the broadcast below still goes out through the same activity.
					addcontacttogroupactivity.finish();

					Intent intent = new Intent("com.dekhdekh.select");
					// The position is sent as decimal text under "position", so a receiver has to
					// parse it back into an int.
					intent.putExtra("position", String.valueOf(position));
					addcontacttogroupactivity.sendBroadcast(intent);

				}
			});

		}

		return vi;
	}
}
