/*
 * Logs messages with a per-instance prefix under the "capptain-test" tag, but only when the
 * service's manifest meta-data sets "capptain:log:test" to true. The flag is read once, when the
 * class loads, through AppContext, so AppContext.init must have run first.
 */
package com.evriza.capptain.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public final class TestLogger {
	/**
	 * Public and mutable, so callers can switch logging on or off after the class loads.
	 */
	public static boolean enabled = false;
	static {
		final Context context = AppContext.getContext();
		try {
			final ComponentName serviceComponent = new ComponentName(context,
					CapptainService.class);
			final Bundle metaData = context.getPackageManager()
					.getServiceInfo(serviceComponent, PackageManager.GET_META_DATA).metaData;
			if (metaData != null)
				enabled = metaData.getBoolean("capptain:log:test", false);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	private String messagePrefix;

	public TestLogger(String messagePrefix) {
		this.messagePrefix = messagePrefix;
	}

	public final void verbose(String msg) {
		if (enabled)
			Log.v("capptain-test", messagePrefix + msg);
	}

	public final void debug(String msg) {
		if (enabled)
			Log.d("capptain-test", messagePrefix + msg);
	}

	public final void info(String msg) {
		if (enabled)
			Log.i("capptain-test", messagePrefix + msg);
	}

	public final void warn(String msg) {
		if (enabled)
			Log.w("capptain-test", messagePrefix + msg);
	}

	public final void error(String msg) {
		if (enabled)
			Log.e("capptain-test", messagePrefix + msg);
	}
}
