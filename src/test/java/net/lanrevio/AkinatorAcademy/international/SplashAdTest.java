/*
 * Exercises the start screen's ad: fetching and storing an ad picture from the content server,
 * showing it, opening its link and the menu on a tap, and timing the move to MainMenu. Every test
 * runs as a later start, with the language and welcome flags already set in the default
 * preferences, so SplashScreen heads for MainMenu. Other tests check the ad table's expiry rule
 * and the banner on Progression. Both features are switched by the "adsEnabled" preference.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;

import contentserver.ContentServer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import net.lanrevio.AkinatorAcademyDB.CopyTablesFromAssets;
import net.lanrevio.AkinatorAcademyDB.Tables;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
	private SharedPreferences prefs;
	private File files;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// A start after the first: the language is chosen and the welcome screen seen
		prefs.edit().putBoolean("languageChoosedWithSuccess", true).putBoolean("ecranAccueil", true).commit();
		files = RuntimeEnvironment.getApplication().getFilesDir();
	}

	/** Starts the app and lets its start-up end: it then shows its ad, if any. */
	private static SplashScreen start() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Phone.settle(SplashScreen.class);
		return splash;
	}

	private static String started(SplashScreen splash) {
		Intent intent = shadowOf(splash).getNextStartedActivity();
		// Gives the short class name for an intent with a component and the data URI for any
		// other, such as the ad link. Returns null when nothing more was started.
		return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString();
	}

	@Test
	public void aStoredAdShowsForTwoSecondsAndATapOpensTheMenuAndItsLink() throws Exception {
		ContentServer server = Phone.startServer(ContentServer.DEFAULT_FILES);
		SplashScreen splash = start();
		server.stop();
		// Only the first ad's picture is saved, as splash_1 in the app's files directory.
		assertTrue(new File(files, "splash_1").exists());
		assertFalse(new File(files, "splash_2").exists());
		Tables tables = new Tables(splash);
		Cursor c = tables.selectFromSplashscreenTableWithPhoto(1);
		// The ad's row is stored with its picture in the splash table.
		assertEquals(1, c.getCount());
		c.close();
		tables.close();

		LinearLayout ad = (LinearLayout) splash.findViewById(R.id.root);
		// The ad is drawn as the root's bitmap background.
		assertTrue(ad.getBackground() instanceof BitmapDrawable);
		ad.performClick();
		// The most recent first: the link opens over the main menu
		assertEquals("https://shop.example/academy", started(splash));
		assertEquals(".international.MainMenu", started(splash));
		// Two seconds later nothing else starts: the tap already opened the menu, and the timed
		// move adds no second screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(started(splash));
	}

	@Test
	public void withAdsDisabledOnlyTheNextScreenComes() throws Exception {
		prefs.edit().putBoolean("adsEnabled", false).commit();
		ContentServer server = Phone.startServer(ContentServer.DEFAULT_FILES);
		SplashScreen splash = start();
		server.stop();
		// Without ads the root is the RelativeLayout rather than the ad's LinearLayout, and
		// nothing starts until the two seconds have passed.
		assertTrue(splash.findViewById(R.id.root) instanceof RelativeLayout);
		assertEquals(null, started(splash));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(".international.MainMenu", started(splash));
	}

	@Test
	public void leavingBeforeTheNextScreenOpensNone() throws Exception {
		prefs.edit().putBoolean("adsEnabled", false).commit();
		ActivityController<SplashScreen> home = Robolectric.buildActivity(SplashScreen.class).setup();
		Phone.settle(SplashScreen.class);
		// Pausing and stopping before the delay ends cancels the move to the next screen.
		home.pause().stop();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(started(home.get()));
	}

	@Test
	public void aPictureIsFetchedOnceAndANetworkFailureKeepsTheStoredAd() throws Exception {
		ContentServer server = Phone.startServer(ContentServer.DEFAULT_FILES);
		start();
		File picture = new File(files, "splash_1");
		// Moves the picture's time back one minute. If the second start wrote the file again, this
		// time would change.
		long stored = picture.lastModified() - 60000;
		picture.setLastModified(stored);
		start();
		assertEquals(stored, picture.lastModified());
		server.stop();

		// With the server stopped, the stored picture still shows.
		SplashScreen offline = start();
		assertTrue(((LinearLayout) offline.findViewById(R.id.root)).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void anAdEndingTodayStaysUntilTomorrow() {
		// Copies the bundled database, so the splash table exists without any download.
		new CopyTablesFromAssets(RuntimeEnvironment.getApplication()).createDataBase();
		SimpleDateFormat format = new SimpleDateFormat(Tables.DATE_FORMAT, Locale.US);
		// One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
		long day = 24L * 3600 * 1000;
		long now = System.currentTimeMillis();
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		// Three ads end yesterday, today and tomorrow. Only the one that ended yesterday is
		// deleted, and the list of deleted ids holds just its id.
		tables.updateEntrySplashscreenTable(1, "a", "2012-01-01", format.format(new Date(now - day)));
		tables.updateEntrySplashscreenTable(2, "b", "2012-01-01", format.format(new Date(now)));
		tables.updateEntrySplashscreenTable(3, "c", "2012-01-01", format.format(new Date(now + day)));
		assertEquals(new ArrayList<Integer>(Arrays.asList(1)), tables.deleteEntryFromSplashscreenTable());
		Cursor c = tables.selectFromSplashscreenTableWithPhoto(0);
		assertEquals(2, c.getCount());
		c.close();
		tables.close();
	}

	@Test
	public void progressionShowsTheBannerAtTheTopWhileAdsAreEnabled() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Progression.class).putExtra("newPoints", 10);
		RelativeLayout root = (RelativeLayout) Robolectric.buildActivity(Progression.class, intent).setup().get().findViewById(R.id.root);
		// The banner is taken to be the last child added to the root.
		AdWhirlLayout banner = (AdWhirlLayout) root.getChildAt(root.getChildCount() - 1);
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		// getRules is indexed by the verb constants, and RelativeLayout.TRUE marks a rule that is
		// set, so the banner sits at the top, centred.
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);

		prefs.edit().putBoolean("adsEnabled", false).commit();
		root = (RelativeLayout) Robolectric.buildActivity(Progression.class, intent).setup().get().findViewById(R.id.root);
		// With ads off, no banner is added as the last child.
		assertFalse(root.getChildAt(root.getChildCount() - 1) instanceof AdWhirlLayout);
	}
}
