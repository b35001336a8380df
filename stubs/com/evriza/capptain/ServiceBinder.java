// Stand-in for the Capptain SDK's service binder (no registry serves that SDK): the IBinder
// CapptainService creates for each bound application. It counts the application's bindings, tells
// the service when the last unbind closes it and when a bind reopens it, and hands the
// application's events to the client.
package com.evriza.capptain;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import com.evriza.capptain.android.service.ServiceController;

public class ServiceBinder extends Binder {

	private final String authority;
	private final String deviceId;
	private final CapptainClient client;
	private final ServiceController.BinderListener listener;
	private int bindings;
	private boolean closed;
	/** The activity the application shows, null between activities. */
	private String activity;

	/** The signature and the device and network info are what the real binder logs the application in with. */
	public ServiceBinder(String authority, String signature, String deviceId, Bundle deviceInfo, Bundle networkInfo,
			CapptainClient client, ServiceController.BinderListener listener) {
		this.authority = authority;
		this.deviceId = deviceId;
		this.client = client;
		this.listener = listener;
	}

	public String getAuthority() {
		return authority;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void bind(Intent intent) {
		bindings++;
		if (closed) {
			closed = false;
			listener.onBinderReopened(this);
		}
	}

	public void unbind(Intent intent) {
		if (--bindings == 0) {
			closed = true;
			activity = null;
			listener.onBinderClosed(this);
		}
	}

	/** Connected while the application is bound. */
	public boolean isConnected() {
		return bindings > 0;
	}

	/** Location is needed while the application shows an activity. */
	public boolean isLocationNeeded() {
		return activity != null;
	}

	public void startActivity(String name, Bundle extra) {
		boolean first = activity == null;
		activity = name;
		send("startActivity:" + name, extra);
		if (first) {
			listener.onLocationNeeded();
		}
	}

	public void endActivity() {
		activity = null;
		send("endActivity", null);
		listener.onLocationNeeded();
	}

	public void sendSessionEvent(String name, Bundle extra) {
		send("sessionEvent:" + name, extra);
	}

	public void sendAppInfo(Bundle appInfo) {
		send("appInfo", appInfo);
	}

	public void sendReachFeedback(String kind, String contentId, String event, Bundle data) {
		send("reachFeedback:" + kind + ":" + contentId + ":" + event, data);
	}

	public void sendCrash(String type, String location, String stackTrace) {
		Bundle crash = new Bundle();
		crash.putString("location", location);
		crash.putString("stackTrace", stackTrace);
		send("crash:" + type, crash);
	}

	public void setLocationInfo(LocationInfo info, String hash) {
		send("location", info.getConfig());
	}

	public void setNetworkInfo(Bundle networkInfo) {
		send("networkInfo", networkInfo);
	}

	/** The device shuts down: the activity shown ends. */
	public void onShutdown() {
		if (activity != null) {
			endActivity();
		}
	}

	/** Asked by Capptain's servers. */
	public void refresh() {
		send("refresh", null);
	}

	/** The service stops. */
	public void destroy() {
		bindings = 0;
		closed = true;
		activity = null;
	}

	private void send(String what, Bundle extra) {
		client.send(authority, what, extra);
	}
}
