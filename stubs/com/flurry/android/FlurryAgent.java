// Stand-in for the Flurry analytics SDK (no registry serves this old agent): keeps the events it
// is given; nothing is sent.
package com.flurry.android;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

	public static final List<String> events = new ArrayList<String>();

	public static void onEvent(String eventId) {
		events.add(eventId);
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		events.add(eventId + parameters);
	}
}
