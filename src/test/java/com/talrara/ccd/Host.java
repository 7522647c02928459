package com.talrara.ccd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.talrara.ccd.ui.HomeActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.talrara.ccd.androidclient.service.XMPPService;

/**
 * The host's part that Robolectric leaves out: one XMPPService of the app, whose onBind answers
 * the app's bindService calls and whose onStartCommand runs for its startService calls.
 */
public final class Host {

	/** The action RecentsFragment binds the service with. */
	public static final String RECENTS_ACTION = "org.talrara.ccd.androidclient.XMPPSERVICE";

	public static XMPPService service;

	/** Creates the service; bindService calls without data get its roster binder. */
	public static XMPPService createService() {
		service = Robolectric.buildService(XMPPService.class).create().get();
		ShadowApplication app = shadowOf(app());
		app.setComponentNameAndServiceForBindService(component(), service.onBind(new Intent()));
		return service;
	}

	/** Hands the binder that onBind gives for this intent to the bindService calls with it. */
	public static void serve(String action, String data) {
		Intent intent = new Intent(app(), XMPPService.class).setAction(action).setData(Uri.parse(data));
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, component(),
				service.onBind(intent));
	}

	/** The app's bindService and startService calls so far (Robolectric counts both). */
	public static int serviceCalls() {
		return shadowOf(app()).getAllStartedServices().size();
	}

	/** Runs onStartCommand for the startService call that followed the given count. */
	public static void startService(int callsBefore) throws Exception {
		waitFor(() -> serviceCalls() > callsBefore);
		service.onStartCommand(shadowOf(app()).getAllStartedServices().get(callsBefore), 0, 1);
	}

	/** Saves the account as Login does after a successful login. */
	public static void loggedIn(String jid) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString("account_jabberID", jid).putBoolean("is_logged_in", true).commit();
	}

	/** Builds HomeActivity with the service in place, as Splash opens it. */
	public static HomeActivity home() {
		if (service == null || service.getApplication() != app()) {
			createService();
		}
		serve(RECENTS_ACTION, "");
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, for at most 20 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		if (!condition.call()) {
			throw new AssertionError("timed out");
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static ComponentName component() {
		return new ComponentName(app(), XMPPService.class);
	}
}
