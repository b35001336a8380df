package com.evriza.capptain.android.service;

import android.location.Location;
import android.location.LocationManager;

final class LocationPoller implements Runnable {
	private GpsLocationListener hub;
	LocationPoller(GpsLocationListener hub) {
		this.hub = hub;
	}
	public final void run() {
		// Poll for GPS last known location
		final Location l = hub.locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (l != null
				// Submit only if significantly changed
				&& (hub.lastLocation == null || l.distanceTo(hub.lastLocation) >= 10)) {
			hub.lastLocation = l;
			hub.intent.putExtra(LocationManager.KEY_LOCATION_CHANGED,
					hub.lastLocation);
			hub.context.startService(hub.intent);
		}
		// Retry every minute
		hub.handler.postDelayed(hub.pollRunnable, 60 * 1000);
	}
}
