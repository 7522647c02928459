/*
 * Drives the two forward actions of the recents menu in HomeActivity through their picker dialogs,
 * one listing contacts and one listing groups. The setup saves a logged-in account, one contact,
 * one group row in RoomProvider and one read message with pid p1, then builds HomeActivity. picker
 * long-presses that message, picks a menu entry and finds the dialog by its fragment tag; pick
 * then clicks the picker's first row and returns the resulting intent, whose data and extras name
 * the target and the forwarded pid.
 */
package com.talrara.ccd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.talrara.ccd.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.talrara.ccd.androidclient.chat.ChatWindow;
import org.talrara.ccd.androidclient.chat.GroupChatWindow;
import org.talrara.ccd.androidclient.data.RoomProvider;

/** Forward and forward to group in Recents' menu pick through the two pickers. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	private HomeActivity home;

	@Before
	public void showRecents() {
		Host.loggedIn("alice@chat.example");
		ContactsTest.contact("carol@chat.example", "carol", null);
		ContentValues group = new ContentValues();
		group.put("group_jid", "team_1700000000");
		group.put("group_name", "Team");
		group.put("admin_jid", "alice@chat.example");
		group.put("members", "alice@chat.example,bob@chat.example");
		Host.app().getContentResolver().insert(RoomProvider.CONTENT_URI, group);
		RecentsTest.insert(RecentsTest.message("p1", "hello", System.currentTimeMillis(), 1));
		home = Host.home();
	}

	/** Picks the menu entry of the message row and returns the picker it opens. */
	private static DialogFragment picker(HomeActivity home, int entry) {
		ListView recents = (ListView) home.findViewById(R.id.listview);
		// Position 1 is the single message row, below its date header at position 0.
		recents.getOnItemLongClickListener().onItemLongClick(recents, null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		// Idling runs the fragment transaction that shows the picker, so the lookup by tag can
		// find it.
		shadowOf(Looper.getMainLooper()).idle();
		return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
	}

	/** Picks the menu entry of the message row and then the first row of the picker. */
	static Intent pick(HomeActivity home, int entry) {
		ListView list = (ListView) picker(home, entry).getView().findViewById(R.id.listView);
		// With one contact and one group set up, the first row built here is the only target in
		// either picker.
		View row = list.getAdapter().getView(0, null, list);
		list.performItemClick(row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void contactPickerForwardsToThePickedContact() {
		Intent chat = pick(home, 3);
		assertEquals(ChatWindow.class.getName(), chat.getComponent().getClassName());
		assertEquals("carol@chat.example", chat.getDataString());
		assertEquals("p1", chat.getStringExtra(ChatWindow.INTENT_EXTRA_MESSAGE));
	}

	@Test
	public void contactPickerSearchesBeforeItsListIsLoaded() {
		// With the login flag off the picker's list has no adapter even after a search is typed;
		// the case passes only if typing into the search field neither throws nor sets an adapter.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putBoolean("is_logged_in", false)
				.commit();
		View picker = picker(home, 3).getView();
		((EditText) picker.findViewById(R.id.ed_search)).setText("car");
		assertNull(((ListView) picker.findViewById(R.id.listView)).getAdapter());
	}

	@Test
	public void groupPickerForwardsToThePickedGroup() {
		Intent chat = pick(home, 4);
		// Forwarding to a group also leaves the home screen's refresh button invisible.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.refresh).getVisibility());
		assertEquals(GroupChatWindow.class.getName(), chat.getComponent().getClassName());
		assertEquals("team_1700000000", chat.getDataString());
		assertEquals("Team", chat.getStringExtra(GroupChatWindow.INTENT_EXTRA_USERNAME));
		assertEquals("p1", chat.getStringExtra(GroupChatWindow.INTENT_EXTRA_MESSAGE));
	}
}
