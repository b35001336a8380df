package com.evriza.capptain.android.service;

import java.util.Iterator;
import java.util.List;

final class ResultNotifier implements Runnable {
	private String fullJid;
	private ResolveTask task;
	ResultNotifier(ResolveTask task, final String fullJid) {
		this.task = task;
		this.fullJid = fullJid;
	}
	public final void run() {
		// Runs on the main handler, so it sees the same maps that resolve uses.
		if (JidResolver.cache == null)
			// Shutdown was called
			return;
		JidResolver.cache.put(task.jid, fullJid);
		// Keeps at most 10 entries; the first key in access order is the least recently used.
		if (JidResolver.cache.size() > 10) {
			// Forgets least recently used
			Iterator keys = JidResolver.cache.keySet().iterator();
			keys.next();
			keys.remove();
		}
		List list = (List) JidResolver.pending.remove(task.jid);
		// A shutdown and a new resolve since this task was queued leave no waiters for it.
		if (list != null)
			for (Iterator i = list.iterator(); i.hasNext();)
				((JidResolver.JidCallback) i.next()).onResolved(fullJid);
	}
}
