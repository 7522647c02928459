/*
 * Checks that Login refuses to start a login, with an alert, both when the fields are empty and
 * when they are filled but no network is active.
 */
package com.talrara.ccd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.talrara.ccd.ui.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Clicks the login button and returns the message of the newest alert, which is the refusal
	 * under test.
	 */
	private static String loginAlert(Login login) {
		login.findViewById(R.id.btn_login).performClick();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void emptyFieldsAndNoNetworkAreRefusedBeforeAnyRequest() {
		Host.createService();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		int calls = Host.serviceCalls();
		assertEquals("Please enter login details", loginAlert(login));

		((EditText) login.findViewById(R.id.userName)).setText("alice");
		((EditText) login.findViewById(R.id.password)).setText("alicepw");
		shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals("Check Your Internet Connectivity", loginAlert(login));
		// An unchanged count shows neither refusal made a bindService or startService call.
		assertEquals(calls, Host.serviceCalls());
	}
}
