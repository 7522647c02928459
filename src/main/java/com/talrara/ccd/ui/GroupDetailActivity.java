/*
 * Fills the detail layout for one group. The name comes from the intent extra, and the admin and
 * members come from the first rooms row whose group_jid equals the intent's data.
 */
package com.talrara.ccd.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.talrara.ccd.R;

import org.talrara.ccd.androidclient.data.RoomProvider;

/** Shows a group's name, admin and members; the group JID is the intent's data. */
public class GroupDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		((TextView) findViewById(R.id.detail_name)).setText(getIntent().getStringExtra(
				GroupHistoryFragment.INTENT_EXTRA_GROUPNAME));
		Cursor cursor = getContentResolver().query(RoomProvider.CONTENT_URI,
				new String[] { "admin_jid", "members" }, "group_jid = ?",
				new String[] { getIntent().getDataString() }, null);
		// With no row the two lower fields keep what the layout holds; index 0 is admin_jid and 1
		// is members, per the projection.
		if (cursor.moveToFirst()) {
			((TextView) findViewById(R.id.detail_first)).setText(cursor.getString(0));
			((TextView) findViewById(R.id.detail_second)).setText(cursor.getString(1));
		}
		cursor.close();
	}
}
