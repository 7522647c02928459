/*
 * Shows a dialog that lists the roster contacts, lets the user narrow the list by typing, and
 * returns the chosen contact's JID. Contacts are read from RosterProvider, sorted by alias, on the
 * first resume while logged in, and then bound through ContactListAdapter. Each keystroke sends
 * the lower-cased search text to the adapter's filter. A tap dismisses the dialog and passes the
 * JID back to the target fragment through onActivityResult. The fragment that shows this dialog
 * must set itself as the target with setTargetFragment.
 */
package com.talrara.ccd.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.talrara.ccd.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.talrara.ccd.androidclient.chat.ContactItem;
import org.talrara.ccd.androidclient.chat.ContactListAdapter;
import org.talrara.ccd.androidclient.data.RosterProvider;
import org.talrara.ccd.androidclient.util.PreferenceConstants;

public class SelectContactDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

	private ContactListAdapter adapter;
	private EditText ed_search;
	private ListView list;

	private SharedPreferences sharedPreferences;

	/**
	 * arraylist stays filled across resumes, so the roster is queried only while it is empty.
	 */
	private ArrayList<ContactItem> arraylist = new ArrayList<ContactItem>();
	private HashMap<String, byte[]> profilePicList = new HashMap<String, byte[]>();

	
	/**
	 * Create a new instance of DialogFragment
	 */
	public static SelectContactDialogFragment newInstance(int num) {
		SelectContactDialogFragment f = new SelectContactDialogFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		// The number is only stored in the arguments under "num".
		args.putInt("num", num);
		f.setArguments(args);

		return f;
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.contact_view, container, false);
		// No-title must be requested before the dialog window shows its content, which is why it
		// is done while the view is created.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	
		ed_search = (EditText) rootView.findViewById(R.id.ed_search);
		list = (ListView) rootView.findViewById(R.id.listView);
		list.setOnItemClickListener(this);
		ed_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {

				// The text is lower-cased with the default locale, so "ANNA" and "anna" filter the
				// same way.
				String text = ed_search.getText().toString()
						.toLowerCase(Locale.getDefault());

				System.out.println("<<--serach   " + text);

				// The list and its adapter exist only once the roster has been loaded.
				if (adapter != null) {
					adapter.filter(text);
				}
			}
		});
		
		
		return rootView;
	}


	@Override
	public void onPause() {
		super.onPause();
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard that the search box may have opened, so it does not stay up after the
		// dialog pauses.
		imm.hideSoftInputFromWindow(ed_search.getWindowToken(), 0);
	
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Boolean isLoggedin = sharedPreferences.getBoolean("is_logged_in", false);
			if (isLoggedin)

			{
				try {
					// An empty roster leaves the list empty, so the query runs again on every
					// later resume.
					if (arraylist.size() == 0) {
						arraylist = getRosterContacts();
						CreateContactList(arraylist);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

	}
	

	public ArrayList<ContactItem> getRosterContacts() {

		ArrayList<ContactItem> list = new ArrayList<ContactItem>();

		// Rows come sorted by the alias column, and that order is the order of the list shown.
		Cursor cursor = getActivity().getContentResolver().query(
				RosterProvider.CONTENT_URI, PreferenceConstants.ROSTER_QUERY,
				null, null, "alias");
		// On an empty cursor, moveToFirst leaves it after the last row, so the loop never runs.
		cursor.moveToFirst();
		while (cursor.isAfterLast() == false) {
			String jid = cursor.getString(cursor
					.getColumnIndex("jid"));
			String alias = cursor.getString(cursor
					.getColumnIndex("alias"));
			int istyping = cursor.getInt(cursor
					.getColumnIndex("istyping"));
			int status_mode = cursor.getInt(cursor
					.getColumnIndex("status_mode"));
			String mobile = cursor.getString(cursor
					.getColumnIndex("mobile"));

			// A contact with no alias shows its JID instead; for example, alias "" with JID
			// "bob@host" is listed as "bob@host".
			if (alias == null || alias.length() == 0) {
				alias = jid;
			}

			System.out.println("<<-- JID "+jid);
			
			// This one JID is left out of the list.
			if (!jid.equals("admin@chatserver.example")) {
				ContactItem item = new ContactItem(jid, alias,
						String.valueOf(istyping), String.valueOf(status_mode),
						mobile);
				list.add(item);
			}
			cursor.moveToNext();

		}
		cursor.close();

		return list;
	}

	private void CreateContactList(ArrayList<ContactItem> arraylist) {
		try {
			
			adapter = new ContactListAdapter(getActivity(), arraylist);
			list.setAdapter(adapter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		
		dismiss();
		
		// pos indexes arraylist, the list as it was loaded from the roster.
		String JID = arraylist.get(pos).getJid();
		
		
		// The JID is added as an extra on the host activity's own intent, so it stays on that
		// intent afterwards.
		Intent intent = getActivity().getIntent();
		intent.putExtra("SELECTEDCONTACT", JID);
		// This throws if no target fragment was set, so callers must call setTargetFragment before
		// showing the dialog.
		getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

	}



}
