/*
 * Checks the addresses UrlFactory builds and the query strings it appends from GameApp's static
 * device fields. Each expected address is the base set in the system property plus a fixed path,
 * so any change to a path or to the order of parameters fails the matching assertion.
 */
package net.lanrevio.AkinatorAcademy.international.Factories;

import static org.junit.Assert.assertEquals;

import net.lanrevio.AkinatorAcademy.international.ConfServer;
import net.lanrevio.AkinatorAcademy.international.GameApp;

import org.junit.Before;
import org.junit.Test;

public class UrlFactoryTest {
	private static final String SERVER = "http://server.example/";

	@Before
	public void setUp() {
		// Sets the base before each test, so every expected string below starts with it.
		System.setProperty(ConfServer.SERVER_PROPERTY, SERVER);
	}

	@Test
	public void contentAddresses() {
		assertEquals(SERVER + "new/fr/categories/list.json", UrlFactory.getCategoriesURL());
		// The language index picks the path segment: 9 gives mx and 15 gives en, while calls that
		// take no index use fr.
		assertEquals(SERVER + "new/mx/categories/c1/file_qa.gz", UrlFactory.getCategoryFileGzURL(9, "c1"));
		assertEquals(SERVER + "new/en/categories/c1/file_qa.gz", UrlFactory.getCategoryFileGzURL(15, "c1"));
		assertEquals(SERVER + "new/fr/categories/c1/icon.png", UrlFactory.getCategoryIconURL("c1"));
		assertEquals(SERVER + "new/fr/personages/105/picture.jpg", UrlFactory.getPersoPictureURL(105));
		assertEquals(SERVER + "new/fr/splash_screens/list.json", UrlFactory.getSplashscreensURL());
		assertEquals(SERVER + "old/splash_screens/12", UrlFactory.getSplashscreensPicturesURL(12));
		assertEquals(SERVER + "old/categories/c1/updates/3", UrlFactory.getUpdateURL("c1", 3));
	}

	@Test
	public void campaignAddresses() {
		// ACCEPTS_PUSH is a shared static flag: true becomes a trailing 1 and false a trailing 0.
		GameApp.ACCEPTS_PUSH = true;
		assertEquals(SERVER + "campaign/user_info/accepts_push/1", UrlFactory.getPushUserInfoURL());
		GameApp.ACCEPTS_PUSH = false;
		assertEquals(SERVER + "campaign/user_info/accepts_push/0", UrlFactory.getPushUserInfoURL());
		GameApp.UUID = "u 1";
		// A null analytics identifier is written literally as null in this path.
		GameApp.CAPPTAIN_ID = null;
		assertEquals(SERVER + "campaign/push_campaign_statistics/device_unique_identifier/u 1/analytics_identifier/null/campaign_identifier/k",
				UrlFactory.getPushCampaignReceivedURL("k"));
	}

	@Test
	public void queryStrings() {
		GameApp.APP_VERSION = "1.0";
		GameApp.DEVICE_MODEL = "Nexus One";
		GameApp.SYSTEM_VERSION = "8";
		GameApp.SCREEN_WIDTH = 320;
		GameApp.SCREEN_HEIGHT = 480;
		// refine appends its parameters in one fixed order, and system_name comes out as android
		// without any field being set.
		assertEquals("u?app_version=1.0&device_model=Nexus+One&system_name=android&system_version=8&device_screen_width=320&device_screen_height=480",
				new UrlFactory().refine("u"));

		GameApp.UUID = "id 1";
		GameApp.CAPPTAIN_ID = null;
		GameApp.USER_EMAIL = "a@b.example";
		// With CAPPTAIN_ID and DEFAULT_LOCALE null, refineUserInfo writes error in their place,
		// unlike the push path above. The @ of the email is percent-encoded and the space in the
		// model becomes +, but the space in the UUID is left as it is.
		GameApp.DEFAULT_LOCALE = null;
		assertEquals("u?device_unique_identifier=id 1&analytics_identifier=error&email=a%40b.example&device_platform=android"
				+ "&device_model=Nexus+One&device_system_version=8&device_locale=error", new UrlFactory().refineUserInfo("u"));
	}
}
