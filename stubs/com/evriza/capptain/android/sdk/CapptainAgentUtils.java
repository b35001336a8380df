// Stand-in for the Capptain analytics SDK's helpers (not served by any registry).
package com.evriza.capptain.android.sdk;

public class CapptainAgentUtils {

	/** An activity is tracked under its class's simple name. */
	public static String buildCapptainActivityName(Class<?> activityClass) {
		return activityClass.getSimpleName();
	}
}
