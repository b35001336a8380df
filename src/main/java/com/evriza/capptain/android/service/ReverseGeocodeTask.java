package com.evriza.capptain.android.service;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.evriza.capptain.LocationInfo;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Resolve a longitude and latitude to a geographic position.
 *
 */
public class ReverseGeocodeTask extends AsyncTask<Location, Void, LocationInfo> {
	@Override
	protected LocationInfo doInBackground(Location... params) {
		return reverseGeocode(params);
	}
	/**
	 * Resolve a longitude and latitude to a geographic position.
	 * Do NOT call on main thread.
	 *
	 */
	private static LocationInfo reverseGeocode(Location... params) {
		// Empty or null input yields null rather than an empty LocationInfo.
		if (params.length == 0 || params[0] == null) {
			// No location to resolve
			return null;
		}
		double lat=params[0].getLatitude();
		double lon=params[0].getLongitude();
		LocationInfo li = new LocationInfo();
		// English locale keeps place names in the same language on every device.
		Geocoder geocoder = new Geocoder(AppContext.getContext(), Locale.ENGLISH);
		try {
			// At most one address is requested; if none is found, li keeps its initial values.
			List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
			for (Address address: addresses) {
				li.setCountryCode(address.getCountryCode());
				li.setCountryName(address.getCountryName());
				li.setAdminArea(address.getAdminArea());
				li.setLocality(address.getLocality());
				break;
			}
		} catch (IOException e) {
			// On geocoder I/O failure the LocationInfo is returned in its initial state.
			return li;
		}
		return li;
	}
}
