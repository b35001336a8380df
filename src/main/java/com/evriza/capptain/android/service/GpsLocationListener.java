/*
 * Reacts to GPS status events by stopping, or stopping and restarting, a LocationPoller on the
 * shared main-thread Handler. Locations reach CapptainService through one reused intent whose
 * action is the package name plus ".ON_LOCATION_CHANGED". When GPS stops, the network provider's
 * last known location is sent instead, but only if coarse location permission is granted and that
 * provider exists. The poller reads and writes lastLocation and the intent, so both are shared
 * with it.
 */
package com.evriza.capptain.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

final class GpsLocationListener implements GpsStatus.Listener {

	final Handler handler = AppContext.getHandler();
	final Runnable pollRunnable = new LocationPoller(this);
	final Context context = AppContext.getContext();
	final LocationManager locationManager = (LocationManager) context
			.getSystemService(Context.LOCATION_SERVICE);
	final Intent intent = new Intent(context,
			CapptainService.class);

	/**
	 * Last location sent; null makes the next GPS fix be sent regardless of distance.
	 */
	Location lastLocation;

	GpsLocationListener() {
		intent.setAction(context.getPackageName()
				+ ".ON_LOCATION_CHANGED");
	}

	final void stop() {
		handler.removeCallbacks(pollRunnable);
		lastLocation = null;
	}

	public final void onGpsStatusChanged(int event) {
		switch (event) {
		case GpsStatus.GPS_EVENT_STARTED:
			// Disable polling
			handler.removeCallbacks(pollRunnable);
			break;
		case GpsStatus.GPS_EVENT_STOPPED:
			// Stop GPS polling
			handler.removeCallbacks(pollRunnable);
			// Clear possibly stale location
			lastLocation = null;
			// Fall back to network location
			if (context.checkCallingOrSelfPermission(
					"android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
					&& locationManager
							.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
				// Retrieve network location
				Location networkLocation = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				// Forward to the service
				intent.putExtra(LocationManager.KEY_LOCATION_CHANGED, networkLocation);
				// The network location can be null and is put into the intent as it is.
				context.startService(intent);
			}
			break;
		case GpsStatus.GPS_EVENT_FIRST_FIX:
			// Restart polling from now
			handler.removeCallbacks(pollRunnable);
			// Running the poller at once sends the first fix now, and the poller then reposts
			// itself every minute.
			pollRunnable.run();
		}
	}
}
