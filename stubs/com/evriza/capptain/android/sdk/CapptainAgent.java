// Stand-in for the Capptain analytics SDK's agent (the rest of that SDK is not served by any
// registry): it keeps what the app sends it; nothing reaches Capptain's servers.
package com.evriza.capptain.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CapptainAgent {

	public interface Callback<T> {
		void onResult(T result);
	}

	private static CapptainAgent instance;

	private final Context context;
	/** What the app sent, oldest first, as "kind:name" with its extras. */
	public final List<String> sent = new ArrayList<String>();
	public final List<Bundle> extras = new ArrayList<Bundle>();

	private CapptainAgent(Context context) {
		this.context = context;
	}

	public static synchronized CapptainAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new CapptainAgent(context.getApplicationContext());
		}
		return instance;
	}

	/** The id is made once and kept in the agent's preferences. */
	public void getDeviceId(Callback<String> callback) {
		SharedPreferences prefs = context.getSharedPreferences("capptain.agent", Context.MODE_PRIVATE);
		String id = prefs.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("deviceId", id).commit();
		}
		callback.onResult(id);
	}

	public void startActivity(Activity activity, String activityName, Bundle extra) {
		keep("activity:" + activityName, extra);
	}

	public void endActivity() {
		keep("endActivity", null);
	}

	public void sendSessionEvent(String eventName, Bundle extra) {
		keep("sessionEvent:" + eventName, extra);
	}

	public void sendAppInfo(Bundle appInfo) {
		keep("appInfo", appInfo);
	}

	private synchronized void keep(String what, Bundle extra) {
		sent.add(what);
		extras.add(extra);
	}
}
