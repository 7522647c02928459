/*
 * Exercises the News tab and group creation against an HTTP service whose state lives in the JSON
 * file at DATA, read with data and changed with write. The News case appends an item to the file
 * and pulls the list to refresh it. The group cases tick contacts in CreateGroupActivity and check
 * the members the service stored and the row written to RoomProvider. Cases that change the file
 * restore it in a finally block, so later cases see the same contents.
 */
package com.talrara.ccd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrara.ccd.ui.CreateGroupActivity;
import com.talrara.ccd.ui.HomeActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.talrara.ccd.androidclient.chat.GroupChatWindow;
import org.talrara.ccd.androidclient.data.RoomProvider;

/** News and Create group against the web API stand-in (stubs/servers.sh). */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {

	/** The stand-in's working data file. */
	static final Path DATA = Paths.get(System.getenv().getOrDefault("CCD_STUBS", "/tmp/ccd-stubs"),
			"webapi.json");

	@Before
	public void loggedIn() {
		Host.loggedIn("alice@chat.example");
	}

	/**
	 * Reads the whole file as UTF-8 on each call, so it reflects the service's latest writes.
	 */
	static JSONObject data() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
	}

	static void write(JSONObject data) throws Exception {
		Files.write(DATA, data.toString().getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void newsListsItemsOpensUrlsAndRefreshesOnPull() throws Exception {
		HomeActivity home = Host.home();
		home.findViewById(R.id.tab_news).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) home.findViewById(R.id.pull_to_refresh_listview);
		// The items arrive asynchronously, so the test polls until the adapter holds the two items
		// in the file.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("The office moves to the new building on Monday.",
				((TextView) row.findViewById(R.id.text)).getText().toString());
		ImageView image = (ImageView) row.findViewById(R.id.imageView1);
		// The row's image loads separately, so the test waits until its drawable is set.
		Host.waitFor(() -> image.getDrawable() != null);

		list.performItemClick(row, 0, 0);
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://messenger.example/news/office-move", view.getDataString());

		JSONObject data = data();
		JSONArray news = data.getJSONObject("news").getJSONArray("bangalore");
		// Copies the second item with a new description and appends it as the third; news belongs
		// to data, so write saves the change and remove(2) in finally undoes it.
		news.put(new JSONObject(news.getJSONObject(1).toString()).put("description", "Tea & cake."));
		write(data);
		try {
			long time = SystemClock.uptimeMillis();
			// A touch going down at y 10 and up at y 300, 300 ms later, is the pull that makes the
			// list reload from the file.
			list.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
			list.onTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 10, 300, 0));
			Host.waitFor(() -> list.getAdapter().getCount() == 3);
			assertEquals("Tea & cake.", ((TextView) list.getAdapter().getView(2, null, list)
					.findViewById(R.id.text)).getText().toString());
		} finally {
			news.remove(2);
			write(data);
		}
	}

	private static void contact(String jid) {
		ContactsTest.contact(jid, jid.substring(0, jid.indexOf('@')), null);
	}

	/** Creates a group with the contacts listed for the search and returns the alert that answers. */
	private static AlertDialog createGroup(ActivityController<CreateGroupActivity> controller,
			String search) throws Exception {
		contact("bob@chat.example");
		contact("carol@chat.example");
		CreateGroupActivity activity = controller.setup().get();
		activity.findViewById(R.id.create_group).performClick();
		// Clicking create before any tick must give the select-members alert, so the flow starts
		// with nothing selected.
		assertEquals("Please select Group Members.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		if (!search.isEmpty()) {
			((EditText) activity.findViewById(R.id.searchcontact)).setText(search);
		}
		ListView list = (ListView) activity.findViewById(R.id.ContactList);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			list.getAdapter().getView(i, null, list).findViewById(R.id.Tick_image).performClick();
		}
		// The current alert is kept so the wait below can tell a newer one from it.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(R.id.create_group).performClick();
		// ProgressDialog extends AlertDialog, so the progress shown during the request has to be
		// skipped; the wait ends at the first newer alert that is not one, the answer to create.
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != asked
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static ActivityController<CreateGroupActivity> createGroupActivity(String name) {
		// Returned before setup so callers set it up later and keep it to read the activity's
		// started intents.
		return Robolectric.buildActivity(CreateGroupActivity.class,
				new Intent(Host.app(), CreateGroupActivity.class).putExtra("GROUPNAME", name));
	}

	@Test
	public void createGroupAddsMembersAndOpensTheGroupChat() throws Exception {
		ActivityController<CreateGroupActivity> controller = createGroupActivity("crew");
		AlertDialog alert = createGroup(controller, "");
		assertEquals(Host.app().getString(R.string.groupcreated), shadowOf(alert).getMessage());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent chat = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(GroupChatWindow.class.getName(), chat.getComponent().getClassName());
		String groupJid = chat.getDataString();
		// The group jid begins with the group name and an underscore, so its prefix before _ must
		// be crew.
		assertEquals("crew", groupJid.substring(0, groupJid.indexOf('_')));
		// The service stores members by local part: the two ticked contacts, then the creating
		// account.
		assertEquals("[\"bob\",\"carol\",\"alice\"]",
				data().getJSONObject("groups").getJSONObject(groupJid).getJSONArray("members").toString());
		Cursor cursor = Host.app().getContentResolver().query(RoomProvider.CONTENT_URI,
				new String[] { "admin_jid", "members", "group_name" }, "group_jid = ?",
				new String[] { groupJid }, null);
		cursor.moveToFirst();
		assertEquals("alice@chat.example", cursor.getString(0));
		// The local room row keeps the creator's jid in both admin_jid and members.
		assertEquals("alice@chat.example", cursor.getString(1));
		assertEquals("crew", cursor.getString(2));
		cursor.close();
	}

	@Test
	public void contactTickedAfterASearchIsTheMemberAdded() throws Exception {
		ActivityController<CreateGroupActivity> controller = createGroupActivity("pair");
		createGroup(controller, "ca").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String groupJid = shadowOf(controller.get()).getNextStartedActivity().getDataString();
		// The search ca leaves only the second contact listed, and its ticked row is the member
		// added, not the contact that held that position before the search.
		assertEquals("[\"carol\",\"alice\"]",
				data().getJSONObject("groups").getJSONObject(groupJid).getJSONArray("members").toString());
	}

	@Test
	public void tickShowsAgainWhenTheRowIsRedrawnAndUntickDeselects() throws Exception {
		contact("bob@chat.example");
		CreateGroupActivity activity = createGroupActivity("crew").setup().get();
		ListView list = (ListView) activity.findViewById(R.id.ContactList);
		CheckBox tick = (CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.Tick_image);
		tick.performClick();
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.Tick_image))
				.isChecked());
		tick.performClick();
		// The second click unticked the row, so create finds no members and alerts again.
		activity.findViewById(R.id.create_group).performClick();
		assertEquals("Please select Group Members.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void refusedUpdateShowsTheFailureAlert() throws Exception {
		JSONObject data = data();
		// The copy changes the secret field in the file while data keeps the original contents for
		// the restore in finally.
		write(new JSONObject(data.toString()).put("secret", "another secret"));
		try {
			AlertDialog alert = createGroup(createGroupActivity("crew"), "");
			assertEquals(Host.app().getString(R.string.groupcreatedfail), shadowOf(alert).getMessage());
		} finally {
			write(data);
		}
		// A name with a space can't be sent in the request's URL, so no reply comes back.
		AlertDialog alert = createGroup(createGroupActivity("my crew"), "");
		assertEquals(Host.app().getString(R.string.groupcreatedfail), shadowOf(alert).getMessage());
	}
}
