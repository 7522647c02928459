/*
 * Seven connection states, with separate states for network-triggered and delayed reconnects.
 */
package org.talrara.ccd.androidclient.util;

public enum ConnectionState {

	OFFLINE, CONNECTING, ONLINE, DISCONNECTING, DISCONNECTED, RECONNECT_NETWORK, RECONNECT_DELAYED
}
