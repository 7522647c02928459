/*
 * Fills RosterProvider with three available contacts, opens the contacts tab of HomeActivity, and
 * checks the list's filtering, its call buttons and the activities its rows start. Each test runs
 * on the fresh list set up by showContacts.
 */
package com.talrara.ccd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrara.ccd.ui.ContactDetailActivity;
import com.talrara.ccd.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.talrara.ccd.androidclient.chat.ChatWindow;
import org.talrara.ccd.androidclient.data.RosterProvider;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private HomeActivity home;
	private ListView list;

	@Before
	public void showContacts() {
		Host.loggedIn("alice@chat.example");
		contact("bob@chat.example", "bob", "5550101");
		contact("carol@chat.example", "carol", null);
		// Its domain differs from the other contacts, and this contact is expected to be left out
		// of the list.
		contact("admin@chatserver.example", "admin", null);
		home = Host.home();
		home.findViewById(R.id.tab_contacts).performClick();
		// Runs pending main-thread work so the list holds the rows before any test reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list = (ListView) home.findViewById(R.id.listView);
	}

	static void contact(String jid, String alias, String mobile) {
		ContentValues values = new ContentValues();
		values.put("jid", jid);
		values.put("alias", alias);
		values.put("mobile", mobile);
		// 4 is StatusMode.available.
		values.put("status_mode", 4);
		Host.app().getContentResolver().insert(RosterProvider.CONTENT_URI, values);
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void listsRosterWithoutAdminAndFiltersBySearch() {
		// Only bob and carol are listed; admin is left out.
		assertEquals(2, list.getAdapter().getCount());
		((EditText) home.findViewById(R.id.ed_search)).setText("CAR");
		assertEquals(1, list.getAdapter().getCount());
		// The name view's tag carries the contact's JID.
		assertEquals("carol@chat.example", row(0).findViewById(R.id.txt_rosterName).getTag());
	}

	@Test
	public void callDialsTheMobileOrSaysItIsMissing() {
		// Row 0 is bob, who has a mobile number; row 1 is carol, who has none.
		row(0).findViewById(R.id.btn_call).performClick();
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5550101", call.getDataString());

		row(1).findViewById(R.id.btn_call).performClick();
		// Without a number no activity starts and a toast is shown instead.
		assertNull(shadowOf(home).getNextStartedActivity());
		assertEquals("Contact number not found.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowTapOpensDetailsAndMessageButtonOpensChat() {
		// Tapping the row opens the details screen, while the message button opens the chat; both
		// pass the JID as the intent data.
		list.performItemClick(row(1), 1, 1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("carol@chat.example", detail.getDataString());

		row(0).findViewById(R.id.btn_msg).performClick();
		Intent chat = shadowOf(home).getNextStartedActivity();
		assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
		assertEquals("bob@chat.example", chat.getDataString());
	}
}
