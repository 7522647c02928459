/*
 * Covers the way into group creation: NewGroupActivity's Next button with and without a name, and
 * HomeActivity's refresh button opening NewGroupActivity.
 */
package com.talrara.ccd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.talrara.ccd.ui.CreateGroupActivity;
import com.talrara.ccd.ui.NewGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {

	@Test
	public void emptyNameAlertsAndNameOpensCreateGroup() {
		NewGroupActivity activity = Robolectric.buildActivity(NewGroupActivity.class).setup().get();
		activity.findViewById(R.id.NextBtn).performClick();
		assertEquals(activity.getString(R.string.please_enter_groupname),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// With the name empty the alert is the only result and no activity is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		((EditText) activity.findViewById(R.id.GroupnameTxt)).setText("team");
		activity.findViewById(R.id.NextBtn).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CreateGroupActivity.class.getName(), next.getComponent().getClassName());
		// The typed name reaches CreateGroupActivity in the GROUPNAME extra.
		assertEquals("team", next.getStringExtra("GROUPNAME"));
	}

	@Test
	public void homeRefreshButtonOpensNewGroup() {
		Host.loggedIn("alice@chat.example");
		// The account is saved before Host.home() so HomeActivity is built as for a logged-in
		// user; SplashTest shows it starts Login otherwise.
		com.talrara.ccd.ui.HomeActivity home = Host.home();
		home.findViewById(R.id.refresh).performClick();
		assertEquals(NewGroupActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
