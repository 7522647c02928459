/*
 * Shows contacts as list rows with a name, presence bar, unread badge and call and message
 * buttons, and narrows them by a name search. The adapter draws from mList, the caller's list, and
 * keeps arraylist as a copy taken at construction. filter rebuilds mList from that copy and calls
 * notifyDataSetChanged so the list redraws. Each getView call inflates a new row. Message opens
 * ChatWindow for the contact's JID, and call dials the stored mobile number or shows a toast when
 * there is none.
 */
package org.talrara.ccd.androidclient.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrara.ccd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.talrara.ccd.androidclient.data.ChatProvider;
import org.talrara.ccd.androidclient.util.ScalingUtilities;
import org.talrara.ccd.androidclient.util.StatusMode;
import org.talrara.ccd.androidclient.util.Utils;

public class ContactListAdapter extends BaseAdapter {
	FragmentActivity activity;
	/**
	 * The caller's list, kept by reference: filter clears and refills it, so the caller sees the
	 * filtered contents too.
	 */
	private List<ContactItem> mList = null;
	LayoutInflater inflater;
	private ArrayList<ContactItem> arraylist;

	public ContactListAdapter(FragmentActivity activity, List<ContactItem> mList) {
		this.activity = activity;
		this.mList = mList;
		inflater = LayoutInflater.from(activity);
		this.arraylist = new ArrayList<ContactItem>();
		// Snapshot taken at construction; contacts added to mList later are not in it and drop out
		// on the next filter call.
		this.arraylist.addAll(mList);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ContactItem getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Declare Variables

		View rowView = inflater.inflate(R.layout.contactview_row, parent, false);

		ImageView contactImg = (ImageView) rowView.findViewById(R.id.contact_img);
		final TextView text_heading = (TextView) rowView.findViewById(R.id.txt_rosterName);
		TextView txt_rosterId = (TextView) rowView.findViewById(R.id.txt_rosterId);
		ImageView presenceimg = (ImageView) rowView.findViewById(R.id.contact_presenceimg);
		Button btn_call = (Button) rowView.findViewById(R.id.btn_call);
		Button btn_msg = (Button) rowView.findViewById(R.id.btn_msg);

		Button badge_chatunreadcount = (Button) rowView.findViewById(R.id.badge_chatunreadcount);
		// Unread counts are keyed by the name that Utils.getnameFromJid takes from the JID; the
		// badge shows only when a count exists for that key.
		if (ChatProvider.ChatConstants.unreadChatCount.containsKey(Utils.getnameFromJid(mList.get(position).getJid()))) {
			badge_chatunreadcount.setVisibility(View.VISIBLE);
			badge_chatunreadcount.setText(String.valueOf(ChatProvider.ChatConstants.unreadChatCount.get(Utils.getnameFromJid(mList
					.get(position).getJid()))));

		}

		String name = mList.get(position).getName();

		text_heading.setText(Utils.formatString_toCapital(name));
		text_heading.setTag(mList.get(position).getJid());

		// A null Is_Typing throws here; only exactly "1" shows the typing text, and in that case
		// the presence bar is left unset.
		if (mList.get(position).getIs_Typing().equals("1")) {
			txt_rosterId.setText("Typing...");
		} else {

			// Non-numeric text throws NumberFormatException. The value is also used as an index
			// into StatusMode.values(), so it must lie between 0 and the number of constants minus
			// one. Only available shows the online bar.
			int status_mode = Integer.parseInt(mList.get(position).getStatus_Mode());
			if (status_mode == StatusMode.available.ordinal()) {
				presenceimg.setBackgroundResource(R.drawable.onlinebar);

			} else {
				presenceimg.setBackgroundResource(R.drawable.offlinebar);
			}

			txt_rosterId.setText(StatusMode.values()[status_mode].getTextId());
			// The status text is set but hidden, so the row shows only the bar.
			txt_rosterId.setVisibility(View.INVISIBLE);

		}

		btn_call.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				String number = mList.get(position).getMobile();

				// Null and empty numbers both lead to the toast.
				if (number != null && !number.equals("")) {
					Utils.PlaceCall(number, activity);
				} else {
					Toast.makeText(activity, "Contact number not found.", Toast.LENGTH_LONG).show();
				}
			}
		});

		btn_msg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The message is null, so no INTENT_EXTRA_MESSAGE extra is added.
				startChatActivity(mList.get(position).getJid(), mList.get(position).getName(), null);
			}
		});

		return rowView;

	}

	private void startChatActivity(String userID, String userName, String message) {
		Intent chatIntent = new Intent(activity, ChatWindow.class);
		// The JID goes in as the intent's data URI, with the display name as an extra.
		Uri userNameUri = Uri.parse(userID);
		chatIntent.setData(userNameUri);
		chatIntent.putExtra(ChatWindow.INTENT_EXTRA_USERNAME, userName);
		if (message != null)
			chatIntent.putExtra(ChatWindow.INTENT_EXTRA_MESSAGE, message);
		activity.startActivity(chatIntent);
	}

	// Filter the list by contact name
	public void filter(String charText) {
		// Matching ignores case under the default locale: for example "AN" becomes "an", which
		// keeps "Dana" and drops "Bob".
		charText = charText.toLowerCase(Locale.getDefault());
		mList.clear();
		// An empty query restores every contact from the snapshot.
		if (charText.length() == 0) {
			mList.addAll(arraylist);
		} else {
			for (ContactItem contactitem : arraylist) {
				if (contactitem.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
					mList.add(contactitem);
				}
			}
		}
		notifyDataSetChanged();
	}

	private Bitmap loadProfilePic(final byte[] bitmapdata) {

		// Profile images are cropped to a 69 by 69 bitmap.
		return scaleImage(69, 69, bitmapdata);
	}

	public Bitmap scaleImage(int widht, int hight, byte[] arrey) {

		// Decoding and scaling both use CROP logic with the same target size.
		Bitmap unscaledBitmap = ScalingUtilities.decodeByte(arrey, 0, widht, hight, ScalingUtilities.ScalingLogic.CROP);
		Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, widht, hight,
				ScalingUtilities.ScalingLogic.CROP);
		// unscaledBitmap is recycled here, so only scaledBitmap may be used afterwards.
		unscaledBitmap.recycle();
		return scaledBitmap;

	}

}
