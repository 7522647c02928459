/*
 * Wraps the roster binder so that callers never see a RemoteException. Each call forwards to the
 * stub, logs a failure under TAG, and returns a fallback of OFFLINE, null or nothing.
 * isAuthenticated builds on getConnectionState, so a failed call reads as not authenticated.
 */
package org.talrara.ccd.androidclient;

import android.os.RemoteException;
import android.util.Log;

import org.talrara.ccd.androidclient.service.IXMPPRosterService;
import org.talrara.ccd.androidclient.util.ConnectionState;

/** Calls the roster side of XMPPService; a RemoteException is logged. */
public class XMPPRosterServiceAdapter {

	private static final String TAG = "talrara.ccd.XMPPRosterAdapter";
	private final IXMPPRosterService xmppServiceStub;

	public XMPPRosterServiceAdapter(IXMPPRosterService xmppServiceStub) {
		this.xmppServiceStub = xmppServiceStub;
	}

	public void registerUICallback(IXMPPRosterCallback uiCallback) {
		try {
			xmppServiceStub.registerRosterCallback(uiCallback);
		} catch (RemoteException e) {
			Log.e(TAG, "registerUICallback", e);
		}
	}

	public void unregisterUICallback(IXMPPRosterCallback uiCallback) {
		try {
			xmppServiceStub.unregisterRosterCallback(uiCallback);
		} catch (RemoteException e) {
			Log.e(TAG, "unregisterUICallback", e);
		}
	}

	public ConnectionState getConnectionState() {
		try {
			// The service sends an ordinal, so both processes must keep ConnectionState's
			// constants in the same order; an ordinal of 0 maps to the first constant.
			return ConnectionState.values()[xmppServiceStub.getConnectionState()];
		} catch (RemoteException e) {
			Log.e(TAG, "getConnectionState", e);
		}
		// Reached only after a RemoteException.
		return ConnectionState.OFFLINE;
	}

	public String getConnectionStateString() {
		try {
			return xmppServiceStub.getConnectionStateString();
		} catch (RemoteException e) {
			Log.e(TAG, "getConnectionStateString", e);
		}
		// Here null means the remote call failed.
		return null;
	}

	public boolean isAuthenticated() {
		// Only ONLINE counts; any other state, and a failed call, give false.
		return getConnectionState() == ConnectionState.ONLINE;
	}

	public void connect() {
		try {
			xmppServiceStub.connect();
		} catch (RemoteException e) {
			Log.e(TAG, "connect", e);
		}
	}

	public void disconnect() {
		try {
			xmppServiceStub.disconnect();
		} catch (RemoteException e) {
			Log.e(TAG, "disconnect", e);
		}
	}

	public void setStatusFromConfig() {
		try {
			xmppServiceStub.setStatusFromConfig();
		} catch (RemoteException e) {
			Log.e(TAG, "setStatusFromConfig", e);
		}
	}

	public void removeRosterItem(String jid) {
		try {
			xmppServiceStub.removeRosterItem(jid);
		} catch (RemoteException e) {
			Log.e(TAG, "removeRosterItem", e);
		}
	}
}
