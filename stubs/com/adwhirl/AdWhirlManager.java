// Stand-in for the AdWhirl ad mediation SDK (no registry serves it): keeps the configuration
// expiry it is given; there is no configuration server to ask.
package com.adwhirl;

public class AdWhirlManager {

	public static long configExpireTimeout;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}
}
