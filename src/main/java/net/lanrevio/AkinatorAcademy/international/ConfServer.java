package net.lanrevio.AkinatorAcademy.international;

/**
 * Base addresses of the content server. The server is a setting, the system property
 * "confserver.url", so that runs and tests point it at a server on this machine.
 */
public class ConfServer {
	public static final String SERVER_PROPERTY = "confserver.url";
	private static final String DEFAULT_SERVER = "http://localhost:8080/";

	private static String getServer() {
		// The property is read on every call, so one set after start-up takes effect on the next
		// URL.
		String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
		return server.endsWith("/") ? server : server + "/";
	}

	/** Lists, categories and character pictures. */
	public static String getNewUrl() {
		return getServer() + "new/";
	}

	/** Splash-screen pictures and category updates. */
	public static String getOldUrl() {
		return getServer() + "old/";
	}

	/** Push campaign statistics and user settings. */
	public static String getCampaignUrl() {
		return getServer() + "campaign/";
	}
}
