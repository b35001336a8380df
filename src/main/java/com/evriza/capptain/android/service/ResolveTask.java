package com.evriza.capptain.android.service;

/**
 * Resolves a short JID into a full device JID by querying
 * server-side XMPP Disco API.
 *
 */
final class ResolveTask implements Runnable {
	final String jid;
	ResolveTask(String jid) {
		this.jid = jid;
	}
	public final void run() {
		XmppDisco.DiscoResult discoResult;
		try {
			discoResult = XmppDisco.resolve(jid, null, null);
			if (discoResult.error != null)
				throw discoResult.error;
			final String fullJid = jid + "@" + discoResult.domain + "/"+AppContext.getContext().getPackageName();
			JidResolver.mainHandler.post(new ResultNotifier(this, fullJid));
		} catch (Exception e) {
			// On failure the waiting callbacks are dropped without notice, on the main thread
			// that owns the map, and a later resolve starts a new task.
			JidResolver.mainHandler.post(new Runnable() {
				public void run() {
					// Shutdown nulls the map
					if (JidResolver.pending != null)
						JidResolver.pending.remove(jid);
				}
			});
		}
	}
}
