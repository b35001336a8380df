/*
 * Makes daemon threads named "Device JID Resolver", so resolver work does not keep the process
 * alive.
 */
package com.evriza.capptain.android.service;

import java.util.concurrent.ThreadFactory;

final class JidThreadFactory implements ThreadFactory {
	public final Thread newThread(Runnable r) {
		Thread t = new Thread(r, "Device JID Resolver");
		t.setDaemon(true);
		return t;
	}
}
