/*
 * Opens the contact and group detail screens for rows inserted into the providers, and checks the
 * name and the two lines each screen shows.
 */
package com.talrara.ccd;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.talrara.ccd.ui.ContactDetailActivity;
import com.talrara.ccd.ui.GroupDetailActivity;
import com.talrara.ccd.ui.GroupHistoryFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.talrara.ccd.androidclient.data.RoomProvider;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void infoScreensShowTheirRows() {
		// Uses the same insert helper as ContactsTest, with an alias that differs from the JID's
		// name part.
		ContactsTest.contact("bob@chat.example", "Bobby", "5550101");
		// The bare JID, passed as the intent data, selects the row to show.
		Activity contact = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(Host.app(), ContactDetailActivity.class).setData(Uri.parse("bob@chat.example")))
				.setup().get();
		assertEquals("Bobby", text(contact, R.id.detail_name));
		assertEquals("bob@chat.example", text(contact, R.id.detail_first));
		assertEquals("5550101", text(contact, R.id.detail_second));

		ContentValues values = new ContentValues();
		// A group JID with a numeric suffix, the form that Utils.getGroupNamefromJID strips.
		values.put("group_jid", "team_1700000000");
		values.put("admin_jid", "alice@chat.example");
		values.put("members", "alice@chat.example,bob@chat.example");
		Host.app().getContentResolver().insert(RoomProvider.CONTENT_URI, values);
		Activity group = Robolectric.buildActivity(GroupDetailActivity.class,
				new Intent(Host.app(), GroupDetailActivity.class).setData(Uri.parse("team_1700000000"))
						.putExtra(GroupHistoryFragment.INTENT_EXTRA_GROUPNAME, "Team")).setup().get();
		assertEquals("Team", text(group, R.id.detail_name));
		// For a group, the first line is the admin and the second is the stored member list,
		// unchanged.
		assertEquals("alice@chat.example", text(group, R.id.detail_first));
		assertEquals("alice@chat.example,bob@chat.example", text(group, R.id.detail_second));
	}
}
