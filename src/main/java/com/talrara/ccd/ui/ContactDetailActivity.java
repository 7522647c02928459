/*
 * Fills the detail layout for one contact. The roster row whose jid equals the intent's data
 * supplies the alias and mobile, and the username extra is shown only when no row matches.
 */
package com.talrara.ccd.ui;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import com.talrara.ccd.R;

import org.talrara.ccd.androidclient.data.RosterProvider;

/** Shows a contact's name, JID and mobile number; the JID is the intent's data. */
public class ContactDetailActivity extends Activity {

	public static final String INTENT_EXTRA_USERNAME = ContactDetailActivity.class.getName() + ".username";
	public static final String INTENT_EXTRA_MESSAGE = ContactDetailActivity.class.getName() + ".message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		String jid = getIntent().getDataString();
		String name = getIntent().getStringExtra(INTENT_EXTRA_USERNAME);
		String mobile = "";
		// The column indices read below follow this projection: 0 is alias, 1 is mobile.
		Cursor cursor = getContentResolver().query(RosterProvider.CONTENT_URI,
				new String[] { "alias", "mobile" }, "jid = ?", new String[] { jid }, null);
		// With no matching row the name stays the extra and the mobile stays empty; only the first
		// row is read.
		if (cursor.moveToFirst()) {
			name = cursor.getString(0);
			mobile = cursor.getString(1);
		}
		cursor.close();
		((TextView) findViewById(R.id.detail_name)).setText(name);
		((TextView) findViewById(R.id.detail_first)).setText(jid);
		((TextView) findViewById(R.id.detail_second)).setText(mobile);
	}
}
