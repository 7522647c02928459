/*
 * Swaps one of three fragments into a single container when a tab is clicked. Whenever the screen
 * comes to the front without the is_logged_in preference set, it sends the user to Login.
 */
package com.talrara.ccd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talrara.ccd.R;

/**
 * The main window: recent chats, contacts and news, one at a time, and the button that starts a
 * new group. It opens Login while nobody is logged in.
 */
public class HomeActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		findViewById(R.id.tab_recents).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(new RecentsFragment());
			}
		});
		findViewById(R.id.tab_contacts).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(new ContactFragment());
			}
		});
		findViewById(R.id.tab_news).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				show(new NewsFragment());
			}
		});
		findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, NewGroupActivity.class));
			}
		});
		// After a recreation the fragment manager restores the shown fragment itself, so the first
		// tab is added only on a fresh start.
		if (savedInstanceState == null) {
			show(new RecentsFragment());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so coming back from Login without the flag set opens Login
		// again.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_logged_in", false)) {
			startActivity(new Intent(this, Login.class));
		}
	}

	/**
	 * replace removes the current fragment, and with no back stack entry, Back leaves the screen
	 * rather than going back to the previous tab.
	 */
	private void show(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment).commit();
	}
}
