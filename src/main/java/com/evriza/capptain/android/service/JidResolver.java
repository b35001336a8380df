package com.evriza.capptain.android.service;

import android.os.Handler;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background-threaded JID resolver and cache.
 *
 */
public final class JidResolver {
	public interface JidCallback {
		/**
		 * Called with the full JID once it has been resolved.
		 */
		void onResolved(String jid);
	}

	private static ExecutorService executor = Executors
			.newSingleThreadExecutor(new JidThreadFactory());
	static final Handler mainHandler = AppContext.getHandler();
	/**
	 * Access-order LinkedHashMap, so iteration starts with the least recently used entry.
	 */
	static LinkedHashMap cache = new LinkedHashMap<String, String>(16, 0.75f, true);
	static Map pending = new HashMap<String, List<JidCallback>>();

	/**
	 * Resolves a short JID into a full device JID, resolving in background if
	 * not in cache yet.
	 * <p>
	 * Must be called from main thread!
	 * 
	 */
	public static void resolve(final String jid,
			final JidCallback callback) {
		// After shutdown the executor, cache and pending map are rebuilt on the next resolve.
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
				public final Thread newThread(Runnable r) {
					Thread t = new Thread(r, "Device JID Resolver");
					t.setDaemon(true);
					return t;
				}
			});
			cache = new LinkedHashMap<String, String>(16, 0.75f, true);
			pending = new HashMap<String, List<JidCallback>>();
		}
		// Cache and pending maps are used only from the main thread, which is why callers must be
		// on it.
		String result = (String) cache.get(jid);
		if (result != null) {
			// Already in cache
			callback.onResolved(result);
		} else {
			// Wait for result
			List list = (List) pending.get(jid);
			// Later callers for the same JID join the existing list, so only one task is queued
			// per JID.
			if (list == null) {
				// First subscriber must submit runnable
				list = new LinkedList();
				pending.put(jid, list);
				executor.execute(new ResolveTask(jid));
			}
			list.add(callback);
		}
	}

	/**
	 * Shuts down.
	 *
	 */
	public static void shutdown() {
		if (executor != null) {
			// Nulling the maps lets posted notifiers detect shutdown and skip delivery.
			executor.shutdownNow();
			executor = null;
			cache = null;
			pending = null;
		}
	}

}
