/*
 * Builds the recents list of HomeActivity from rows inserted into ChatProvider and checks its
 * sections, its long-press menu and the removal of evaporating messages. Each test saves the
 * logged-in account, inserts rows built by message, then calls showRecents and inspects the
 * ListView's adapter, whose items are section headers or message rows. message and insert are also
 * used by the other test classes to put rows in place.
 */
package com.talrara.ccd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;

import com.talrara.ccd.ui.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.talrara.ccd.androidclient.chat.Item;
import org.talrara.ccd.androidclient.chat.SectionItem;
import org.talrara.ccd.androidclient.data.ChatProvider;
import org.talrara.ccd.androidclient.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class RecentsTest {

	/**
	 * One day in milliseconds, 86,400,000, used to date rows a day before now.
	 */
	static final long DAY = 24 * 3600 * 1000L;
	/**
	 * Set when each test's instance is created, so all rows of one test are dated from the same
	 * instant.
	 */
	private final long now = System.currentTimeMillis();
	private HomeActivity home;
	private ListView list;

	@Before
	public void loggedIn() {
		Host.loggedIn("alice@chat.example");
	}

	/** A one-to-one text message to alice's account; returns its values for changes. */
	static ContentValues message(String pid, String text, long date, int read) {
		ContentValues values = new ContentValues();
		// showsDateHeaders shows that a row with another self_jid is left out of the list.
		values.put("self_jid", "alice");
		values.put("jid", "bob@chat.example");
		values.put("message", text);
		values.put("out", "text");
		values.put("date", date);
		values.put("from_me", 0);
		values.put("read", read);
		values.put("pid", pid);
		values.put("chat_type", 0);
		values.put("group_jid", "#default#");
		values.put("status", "downloaded");
		return values;
	}

	static void insert(ContentValues values) {
		Host.app().getContentResolver().insert(ChatProvider.CONTENT_URI, values);
	}

	private void showRecents() {
		home = Host.home();
		list = (ListView) home.findViewById(R.id.listview);
	}

	private List<String> sections() {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Item item = (Item) list.getAdapter().getItem(i);
			if (item.isSection()) {
				titles.add(((SectionItem) item).getTitle());
			}
		}
		return titles;
	}

	private int count(String pid) {
		Cursor cursor = Host.app().getContentResolver().query(ChatProvider.CONTENT_URI, null,
				"pid = ?", new String[] { pid }, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Long-presses the row and picks the menu entry. */
	private void menu(int position, int entry) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsDateHeadersAndUnreadSection() {
		insert(message("p1", "hello", now - DAY, 1));
		insert(message("p2", "news?", now, 0));
		ContentValues other = message("p3", "not mine", now, 0);
		other.put("self_jid", "carol");
		insert(other);
		showRecents();
		assertEquals(List.of(Utils.getDateString(now - DAY), Utils.getDateString(now),
				"1 unread messages"), sections());
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void deleteRemovesTheMessage() {
		insert(message("p1", "hello", now, 1));
		showRecents();
		menu(1, 2);
		assertEquals(0, count("p1"));
		// The date header goes with its only message, leaving the list empty.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void deleteRemovesTheLongPressedMessageAfterTheListChanged() {
		insert(message("p1", "hello", now, 1));
		showRecents();
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		// This row is a day older, so once the looper idles its header and row come first and the
		// pressed message moves from position 1 to 3; entry 2 must still delete the row that was
		// pressed.
		insert(message("p0", "earlier", now - DAY, 1));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(0, count("p1"));
		assertEquals(1, count("p0"));
	}

	@Test
	public void copyCopiesTextOrSaysItCannot() {
		insert(message("p1", "hello#:#extra", now - 1000, 1));
		insert(message("p2", "", now, 1));
		showRecents();
		menu(1, 6);
		// Only the text before #:# is copied, so hello#:#extra puts hello on the clipboard.
		assertEquals("Message Copied", ShadowToast.getTextOfLatestToast());
		assertEquals("hello", ((android.content.ClipboardManager) home.getSystemService(
				android.content.Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		// Position 2 is the empty message under the same date header, and with no text there is
		// nothing to copy.
		menu(2, 6);
		assertEquals("Cannot Copy", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timerDeletesDueEvaporatingMessage() throws Exception {
		ContentValues evaporating = message("p1", "secret", now, 1);
		evaporating.put("is_evap", 1);
		evaporating.put("evap_duration", 3);
		insert(evaporating);
		showRecents();
		assertTrue(count("p1") == 1);
		// waitFor idles the main looper and polls for up to 20 s until the timer has deleted the
		// row.
		Host.waitFor(() -> count("p1") == 0);
	}

	@Test
	public void expiredEvaporatingMessageIsDeletedAndNotCounted() {
		insert(message("p1", "hello", now - 1000, 0));
		ContentValues expired = message("p2", "gone", now, 0);
		expired.put("is_evap", 1);
		// now / 1000 gives seconds, so evap_time lies ten seconds in the past and the row is
		// already expired when the list loads.
		expired.put("evap_time", now / 1000 - 10);
		insert(expired);
		showRecents();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, count("p2"));
		assertEquals(List.of(Utils.getDateString(now), "1 unread messages"), sections());
		// The expired row adds no unread count; only the other unread row remains, under today's
		// header and the unread section, for 3 items.
		assertEquals(3, list.getAdapter().getCount());
	}
}
