// Stand-in for the Capptain SDK's client, the connection to Capptain's servers (no registry serves
// that SDK and the servers are not rebuilt): it keeps what it would send and the network state it
// is given, and tells its listener when it connects (started, on a network) or disconnects.
package com.evriza.capptain;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class CapptainClient {

	/** What it would send, oldest first, as "binderId what", with its extras. */
	public final List<String> sent = new ArrayList<String>();
	public final List<Bundle> extras = new ArrayList<Bundle>();
	/** The network state it was given last. */
	public boolean networkUp;
	public Bundle networkInfo;

	private final ConnectionListener listener;
	private boolean started;
	private boolean connected;

	/** The device id and info and the service instance are what the real client logs in with. */
	public CapptainClient(String deviceId, int instance, Bundle deviceInfo, ConnectionListener listener) {
		this.listener = listener;
	}

	public synchronized void send(String binderId, String what, Bundle extra) {
		sent.add(binderId + " " + what);
		extras.add(extra);
	}

	public void setNetworkState(boolean up, Bundle info) {
		networkUp = up;
		networkInfo = info;
		update();
	}

	public void start() {
		started = true;
		update();
	}

	public void stop() {
		started = false;
		update();
	}

	public void close() {
		stop();
	}

	private void update() {
		boolean now = started && networkUp;
		if (now != connected) {
			connected = now;
			if (connected) {
				listener.onConnected();
			} else {
				listener.onDisconnected();
			}
		}
	}
}
