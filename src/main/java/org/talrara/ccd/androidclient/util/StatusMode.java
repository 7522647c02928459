package org.talrara.ccd.androidclient.util;

import com.talrara.ccd.R;

/**
 * A contact's presence. The ordinal is stored in RosterProvider's status_mode column, so offline
 * stays first and available stays at 4, the value ContactListAdapter shows as online.
 */
public enum StatusMode {
	offline(R.string.status_offline),
	dnd(R.string.status_dnd),
	xa(R.string.status_xa),
	away(R.string.status_away),
	available(R.string.status_available),
	chat(R.string.status_chat);

	private final int textId;

	StatusMode(int textId) {
		this.textId = textId;
	}

	public int getTextId() {
		return textId;
	}
}
