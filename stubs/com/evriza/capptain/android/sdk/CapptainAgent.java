// Stand-in for the Capptain analytics SDK's agent (the rest of that SDK is not served by any
// registry): it binds to the app's CapptainService and hands what the app sends to the app's
// ServiceBinder, keeping it until the service is bound; nothing reaches Capptain's servers. When
// created, it has the C2DM enabler run.
package com.evriza.capptain.android.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.evriza.capptain.ServiceBinder;
import com.evriza.capptain.android.sdk.c2dm.CapptainC2DMEnabler;
import com.evriza.capptain.utils.CapptainUtils;

import java.util.ArrayList;
import java.util.List;

public class CapptainAgent {

	public interface Callback<T> {
		void onResult(T result);
	}

	/** Something the app sent, for the binder. */
	private interface Call {
		void to(ServiceBinder binder);
	}

	private static CapptainAgent instance;

	private final Context context;
	private ServiceBinder binder;
	/** What the app sent before the service was bound, oldest first. */
	private final List<Call> waiting = new ArrayList<Call>();

	private CapptainAgent(Context context) {
		this.context = context;
		Intent service = CapptainUtils.resolveCapptainService(context);
		if (service != null) {
			// The service knows the app by the data host.
			service.setData(Uri.parse("capptain://" + context.getPackageName()));
			context.bindService(service, new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					if (service instanceof ServiceBinder) {
						connected((ServiceBinder) service);
					}
				}

				public void onServiceDisconnected(ComponentName name) {
					synchronized (CapptainAgent.this) {
						binder = null;
					}
				}
			}, Context.BIND_AUTO_CREATE);
		}
		context.sendBroadcast(new Intent(context, CapptainC2DMEnabler.class));
	}

	public static synchronized CapptainAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new CapptainAgent(context.getApplicationContext());
		}
		return instance;
	}

	/** Answers the service's device id once the service is bound. */
	public void getDeviceId(final Callback<String> callback) {
		call(new Call() {
			public void to(ServiceBinder binder) {
				callback.onResult(binder.getDeviceId());
			}
		});
	}

	public void startActivity(Activity activity, final String activityName, final Bundle extra) {
		call(new Call() {
			public void to(ServiceBinder binder) {
				binder.startActivity(activityName, extra);
			}
		});
	}

	public void endActivity() {
		call(new Call() {
			public void to(ServiceBinder binder) {
				binder.endActivity();
			}
		});
	}

	public void sendSessionEvent(final String eventName, final Bundle extra) {
		call(new Call() {
			public void to(ServiceBinder binder) {
				binder.sendSessionEvent(eventName, extra);
			}
		});
	}

	public void sendAppInfo(final Bundle appInfo) {
		call(new Call() {
			public void to(ServiceBinder binder) {
				binder.sendAppInfo(appInfo);
			}
		});
	}

	public void sendReachFeedback(final String kind, final String contentId, final String event, final Bundle data) {
		call(new Call() {
			public void to(ServiceBinder binder) {
				binder.sendReachFeedback(kind, contentId, event, data);
			}
		});
	}

	private void call(Call call) {
		ServiceBinder bound;
		synchronized (this) {
			bound = binder;
			if (bound == null) {
				waiting.add(call);
				return;
			}
		}
		call.to(bound);
	}

	private void connected(ServiceBinder bound) {
		List<Call> calls;
		synchronized (this) {
			binder = bound;
			calls = new ArrayList<Call>(waiting);
			waiting.clear();
		}
		for (Call call : calls) {
			call.to(bound);
		}
	}
}
