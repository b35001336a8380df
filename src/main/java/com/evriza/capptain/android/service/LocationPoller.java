/*
 * Reads the GPS last known location and sends it to the service only if it moved at least 10
 * metres from the previous one. It then reposts itself on the listener's handler a minute later.
 */
package com.evriza.capptain.android.service;

import android.location.Location;
import android.location.LocationManager;

final class LocationPoller implements Runnable {
	private GpsLocationListener gpsListener;
	LocationPoller(GpsLocationListener gpsListener) {
		this.gpsListener = gpsListener;
	}
	public final void run() {
		// Poll for GPS last known location
		final Location location = gpsListener.locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null
				// Submit only if significantly changed
				&& (gpsListener.lastLocation == null || location.distanceTo(gpsListener.lastLocation) >= 10)) {
			gpsListener.lastLocation = location;
			gpsListener.intent.putExtra(LocationManager.KEY_LOCATION_CHANGED,
					gpsListener.lastLocation);
			gpsListener.context.startService(gpsListener.intent);
		}
		// Retry every minute
		gpsListener.handler.postDelayed(gpsListener.pollRunnable, 60 * 1000);
	}
}
