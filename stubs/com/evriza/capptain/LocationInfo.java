// Stand-in for the Capptain SDK's location info (no registry serves that SDK): the place a
// location was reverse-geocoded into.
package com.evriza.capptain;

import android.os.Bundle;

public class LocationInfo {

	private final Bundle fields = new Bundle();

	public void setCountryCode(String countryCode) {
		put("countryCode", countryCode);
	}

	public void setCountryName(String countryName) {
		put("countryName", countryName);
	}

	public void setAdminArea(String adminArea) {
		put("adminArea", adminArea);
	}

	public void setLocality(String locality) {
		put("locality", locality);
	}

	private void put(String key, String value) {
		if (value != null) {
			fields.putString(key, value);
		}
	}

	/** The fields found, as binders hand them on; null when none was found. */
	public Bundle getConfig() {
		return fields.isEmpty() ? null : fields;
	}

	/** The fields on one line: equal places give equal contents. */
	public String getContent() {
		return fields.getString("countryCode") + "|" + fields.getString("countryName") + "|"
				+ fields.getString("adminArea") + "|" + fields.getString("locality");
	}
}
