/*
 * Checks CapptainReachContent through announcements built from inline XML. The announcement helper
 * parses the given child elements inside a namespaced root that has id c1, and png supplies base64
 * image text of a chosen size. The tests cover reading text and flags, when an announcement can be
 * shown, how the notification image is scaled, that feedback is sent once and only for pushed
 * content, and how status keys are replaced in the action URL.
 */
package com.evriza.capptain.android.sdk.reach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import com.evriza.capptain.CapptainClient;
import com.evriza.capptain.android.service.CapptainServiceTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

@RunWith(RobolectricTestRunner.class)
public class CapptainReachContentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** An announcement read from its XML element (the reach namespace is the default one). */
	private static CapptainNotifAnnouncement announcement(String pushId, String xml, Map<String, String> status)
			throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness places the elements in the reach namespace declared on the root.
		factory.setNamespaceAware(true);
		Element element = factory.newDocumentBuilder()
				.parse(new ByteArrayInputStream(("<announcement xmlns='urn:evriza:ermin:reach:0' id='c1'>" + xml
						+ "</announcement>").getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		return new CapptainNotifAnnouncement(pushId, "announcement", element, status);
	}

	/**
	 * Push id p1 and an empty status map, for tests that need neither.
	 */
	private static CapptainNotifAnnouncement announcement(String xml) throws Exception {
		return announcement("p1", xml, Collections.<String, String>emptyMap());
	}

	/**
	 * A blank RGB image of the given size, PNG-encoded and turned into base64 text to go inside an
	 * image element.
	 */
	private static String png(int width, int height) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
	}

	@Test
	public void aContentIsReadFromItsElement() throws Exception {
		CapptainReachContent content = announcement("<title>Win</title><body>A new level</body>"
				+ "<label type='action'>Play</label><label type='exit'>Later</label>"
				+ "<notification closeable='false' sound='true'><title>New</title><message>Look</message></notification>"
				+ "<behavior><activity>Game</activity><activity>MainMenu</activity></behavior>");
		assertEquals("Win", content.getTitle());
		assertEquals("A new level", content.getBody());
		assertEquals("Play", content.getActionLabel());
		assertEquals("Later", content.getExitLabel());
		// A notification element alone makes this a system notification; the bare announcement
		// below has none and gives false.
		assertTrue(content.isSystemNotification());
		assertFalse(content.isNotificationCloseable());
		// No icon attribute is given, yet an icon is expected.
		assertTrue(content.hasNotificationIcon());
		assertTrue(content.isNotificationSound());
		assertFalse(content.isNotificationVibrate());
		assertEquals("New", content.getNotificationTitle());
		assertEquals("Look", content.getNotificationMessage());
		// The behavior's activity list limits where the content can show: MainMenu is listed and
		// Duel is not.
		assertTrue(content.isDisplayable("MainMenu"));
		assertFalse(content.isDisplayable("Duel"));

		CapptainReachContent bare = announcement("");
		// With no title element the title is "announcement", and the body is null.
		assertEquals("announcement", bare.getTitle());
		assertNull(bare.getBody());
		assertFalse(bare.isSystemNotification());
	}

	@Test
	public void eachShowModeHasItsDisplayability() throws Exception {
		// An activity-type notification can show inside an activity but not with a null activity
		// name; a plain notification can show with null.
		CapptainReachContent anytimeInApp = announcement("<notification type='activity'/>");
		assertTrue(anytimeInApp.isDisplayable("Game"));
		assertFalse(anytimeInApp.isDisplayable(null));
		assertTrue(announcement("<notification/>").isDisplayable(null));
		// A session behavior behaves like the in-app case: it shows for Game but not for null.
		CapptainReachContent session = announcement("<notification/><behavior><session/></behavior>");
		assertTrue(session.isDisplayable("Game"));
		assertFalse(session.isDisplayable(null));
	}

	@Test
	public void aSystemNotificationImageIsScaledTo64PixelsHigh() throws Exception {
		// A 200x128 image is scaled to a height of 64, with its width kept in proportion: 200 * 64
		// / 128 = 100.
		Bitmap image = announcement("<notification><image>" + png(200, 128) + "</image></notification>")
				.getNotificationImage();
		assertEquals(100, image.getWidth());
		assertEquals(64, image.getHeight());

		// A picture already under 64 pixels high keeps its height of 32.
		assertEquals(32, announcement("<notification><image>" + png(50, 32) + "</image></notification>")
				.getNotificationImage().getHeight());
		// An activity-type notification keeps its full 128-pixel height.
		assertEquals(128, announcement("<notification type='activity'><image>" + png(200, 128)
				+ "</image></notification>").getNotificationImage().getHeight());
	}

	@Test
	public void feedbackIsSentOnceThroughTheAgent() throws Exception {
		// The client records every message sent through the started and bound service.
		CapptainClient client = CapptainServiceTest.client(CapptainServiceTest.startAndBind());
		CapptainReachContent content = announcement("");
		content.actionContent(app);
		// An exit after the action on the same content adds no second feedback.
		content.exitNotification(app);
		// A null push id: exiting this content sends no feedback, yet it still counts as
		// processed.
		CapptainReachContent unpushed = announcement(null, "", Collections.<String, String>emptyMap());
		unpushed.exitContent(app);
		// The one message is the package name followed by reachFeedback, the kind, the content id
		// c1 and content-actioned.
		assertEquals(Arrays.asList(app.getPackageName() + " reachFeedback:notifAnnouncement:c1:content-actioned"),
				client.sent);
		// Both contents are expected among the agent's processed ones, in the order they were
		// handled.
		assertEquals(Arrays.asList(content, unpushed), CapptainReachAgent.getInstance(app).processed);
	}

	@Test
	public void anAnnouncementActionUrlHasTheStatusKeysReplaced() throws Exception {
		// Each key, braces included, is replaced in the URL by its value.
		Map<String, String> status = new LinkedHashMap<String, String>();
		status.put("{level}", "3");
		status.put("{points}", "120");
		// The XML &amp; becomes a plain &, and {level} and {points} become 3 and 120.
		assertEquals("http://game.example/?l=3&p=120", announcement("p1",
				"<action url='http://game.example/?l={level}&amp;p={points}'/>", status).getActionURL());
		// Without an action element there is no URL.
		assertNull(announcement("").getActionURL());
	}
}
