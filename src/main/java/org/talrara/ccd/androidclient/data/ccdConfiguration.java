/*
 * Mirrors the account and status preferences into public fields. The constructor registers itself
 * as a listener and loads every field, and each later change reloads all of them before deciding
 * which flag the changed key raises. Numbers stored as strings are parsed with a fallback, so a
 * bad entry never throws.
 */
package org.talrara.ccd.androidclient.data;

import android.content.SharedPreferences;

import org.talrara.ccd.androidclient.util.PreferenceConstants;

/**
 * The account and status settings, read under PreferenceConstants' keys and kept current. A
 * change of the account settings sets reconnect_required, a change of the status settings sets
 * presence_required; XMPPService clears them once it has acted on them.
 */
public class ccdConfiguration implements SharedPreferences.OnSharedPreferenceChangeListener {

	public String jabberID;
	public String password;
	public String ressource;
	public String customServer;
	public int port;
	public boolean require_ssl;
	public String statusMode;
	public String statusMessage;
	public int priority;

	public boolean reconnect_required = false;
	public boolean presence_required = false;

	private final SharedPreferences prefs;

	public ccdConfiguration(SharedPreferences prefs) {
		this.prefs = prefs;
		// SharedPreferences holds its listeners weakly, so this object must stay referenced
		// elsewhere to keep receiving changes.
		prefs.registerOnSharedPreferenceChangeListener(this);
		loadPrefs();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		loadPrefs();
		// Keys outside both groups only reload the fields and raise no flag; a flag already set
		// stays set.
		if (PreferenceConstants.JID.equals(key) || PreferenceConstants.PASSWORD.equals(key)
				|| PreferenceConstants.RESSOURCE.equals(key)
				|| PreferenceConstants.CUSTOM_SERVER.equals(key)
				|| PreferenceConstants.PORT.equals(key)
				|| PreferenceConstants.REQUIRE_SSL.equals(key)) {
			reconnect_required = true;
		} else if (PreferenceConstants.STATUS_MODE.equals(key)
				|| PreferenceConstants.STATUS_MESSAGE.equals(key)
				|| PreferenceConstants.PRIORITY.equals(key)) {
			presence_required = true;
		}
	}

	private void loadPrefs() {
		jabberID = prefs.getString(PreferenceConstants.JID, "");
		password = prefs.getString(PreferenceConstants.PASSWORD, "");
		ressource = prefs.getString(PreferenceConstants.RESSOURCE, "ccd");
		customServer = prefs.getString(PreferenceConstants.CUSTOM_SERVER, "");
		// A port entry that is not a whole number, such as "abc" or "", falls back to
		// DEFAULT_PORT_INT.
		port = parseInt(prefs.getString(PreferenceConstants.PORT, PreferenceConstants.DEFAULT_PORT),
				PreferenceConstants.DEFAULT_PORT_INT);
		require_ssl = prefs.getBoolean(PreferenceConstants.REQUIRE_SSL, false);
		statusMode = prefs.getString(PreferenceConstants.STATUS_MODE, "available");
		statusMessage = prefs.getString(PreferenceConstants.STATUS_MESSAGE, "");
		// A priority of "5" gives 5, while an empty or non-numeric entry gives 0.
		priority = parseInt(prefs.getString(PreferenceConstants.PRIORITY, "0"), 0);
	}

	private static int parseInt(String value, int defaultValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
