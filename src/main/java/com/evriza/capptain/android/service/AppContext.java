/*
 * Holds process-wide static state that init fills: the given context, the calling thread as the
 * main thread, a Handler on that thread's looper, and the app's own version name and code from the
 * package manager. Other classes read these through the getters, so init must run before any of
 * them; until then the getters return null or zero.
 */
package com.evriza.capptain.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

/**
 * Static application context.
 *
 */
public final class AppContext {

	private static Context context;
	private static Thread mainThread;
	private static Handler handler;
	private static String versionName;
	private static int versionCode;

	/**
	 * Initialize application context.
	 *
	 */
	public static void init(Context context) {
		AppContext.context = context;
		mainThread = Thread.currentThread();
		// A no-argument Handler binds to the current thread's Looper, so init has to be called on
		// a thread that has one.
		AppContext.handler = new Handler();
		try {
			PackageInfo packageInfo = context
					.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package is not found, the version fields fall back to fixed defaults
			// instead of being left unset.
			versionName = "";
			versionCode = 0;
		}
	}

	/**
	 * Get application context.
	 *
	 */
	public static Context getContext() {
		return context;
	}


	public static Thread getMainThread(){
		return mainThread;
	}

	public static Handler getHandler(){
		return handler;
	}

	/**
	 * Get application version name.
	 *
	 */
	public static String getVersionName() {
		return versionName;
	}

	/**
	 * Get application version code.
	 *
	 */
	public static int getVersionCode() {
		return versionCode;
	}

	/**
	 * Get signature for arbitrary package.
	 *
	 */
	public static String getSignature(String packageName) throws PackageManager.NameNotFoundException {
		// Only the first signature is returned, in its char-string form; the lookup throws if the
		// package is not installed.
		return context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
	}
}
