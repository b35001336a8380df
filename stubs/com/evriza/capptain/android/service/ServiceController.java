// Stand-in for the Capptain SDK's service controller (no registry serves that SDK): it runs the
// client while an application is connected.
package com.evriza.capptain.android.service;

import com.evriza.capptain.CapptainClient;
import com.evriza.capptain.ServiceBinder;
import com.evriza.capptain.ServiceCallbacks;

public final class ServiceController {

	/** What a binder tells the service. */
	public interface BinderListener {

		void onBinderClosed(ServiceBinder binder);

		void onBinderReopened(ServiceBinder binder);

		void onLocationNeeded();
	}

	private final CapptainClient client;

	/** The callbacks answer the refresh requests of Capptain's servers, which are not rebuilt. */
	public ServiceController(CapptainClient client, ServiceCallbacks callbacks) {
		this.client = client;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}

	public void close() {
		client.stop();
	}
}
