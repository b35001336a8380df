/*
 * Opens screens from the main menu under Robolectric. It checks the contact mail on the info
 * screen, the rules screen, a full reset from the settings screen, and the OpenFeint setup dialog.
 * The helpers click a menu button and build the started activity through Phone.next. Preferences,
 * the database and the GameApp singleton are shared by these screens, so tests seed them before
 * acting and read them afterwards.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.openfeint.api.OpenFeint;

import contentserver.ContentServer;

import net.lanrevio.AkinatorAcademyDB.Tables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

	/**
	 * Clicks a menu button and returns the screen it started, failing if a different screen was
	 * started.
	 */
	private static <T extends android.app.Activity> T open(MainMenu menu, int button, Class<T> screen) {
		menu.findViewById(button).performClick();
		return Phone.next(menu, screen);
	}

	/**
	 * Clicks contact, unwraps the chooser and returns the mail's recipients, checking the subject
	 * along the way.
	 */
	private static String[] mailRecipient(Infos infos) {
		infos.findViewById(R.id.contactBtn).performClick();
		Intent chooser = shadowOf(infos).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("About the Academy", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		return mail.getStringArrayExtra(Intent.EXTRA_EMAIL);
	}

	@Test
	public void theContactMailGoesToTheLanguagesAddress() {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		Infos infos = open(menu, R.id.infosBtn, Infos.class);
		// The same Infos screen gives a different recipient once the index changes, so the
		// language is read at click time. Index 2 gives the us address and 8 the de one, matching
		// the prefixes CountryCodeHelper returns.
		GameApp.getInstance().setLanguageIndex(2);
		assertArrayEquals(new String[] { "us-support@academy.example" }, mailRecipient(infos));
		GameApp.getInstance().setLanguageIndex(8);
		assertArrayEquals(new String[] { "de-support@academy.example" }, mailRecipient(infos));
	}

	@Test
	public void theRulesScreenOpens() {
		Regles regles = open(Robolectric.setupActivity(MainMenu.class), R.id.reglesBtn, Regles.class);
		assertEquals("Rules", ((TextView) regles.findViewById(R.id.titreReglesTextView)).getText().toString());
	}

	@Test
	public void aResetStartsTheGameAgainAndKeepsCreditsAboveFive() throws Exception {
		// The reset needs downloaded enigmas to check against. The server is stopped as soon as
		// they are stored.
		ContentServer server = Phone.startServer(ContentServer.DEFAULT_FILES);
		Phone.download(RuntimeEnvironment.getApplication(), 2);
		server.stop();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// Seeds the progress the reset must clear: level 3, 500 points, 40 pixels and the adult
		// level completed.
		prefs.edit().putInt("currentLevel", 3).putInt("currentPointsInLevel", 500).putInt("oldPixels", 40).putBoolean("levelAdulteCompleted", true).commit();
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		tables.updateDejaJoue(1, 1);
		tables.updateEntryDuelTable(1, 90, -1, -1, -1);
		// Credits are 2, 7 and 0 before the reset and 5, 7 and 5 after it, so each credit below 5
		// is raised to 5 and the one above 5 is kept.
		tables.updateJokerCredits(2, 7, 0);
		tables.close();

		Reglages reglages = open(Robolectric.setupActivity(MainMenu.class), R.id.reglagesBtn, Reglages.class);
		reglages.findViewById(R.id.resetBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ouiBtn).performClick();

		assertEquals(1, prefs.getInt("currentLevel", 0));
		assertEquals(0, prefs.getInt("currentPointsInLevel", -1));
		assertEquals(0, prefs.getInt("oldPixels", -1));
		assertFalse(prefs.getBoolean("levelAdulteCompleted", true));
		// The reset also sets the game activity state to 2, the same value Progression leaves
		// after continue.
		assertEquals(2, GameApp.getInstance().getGameActivityState());
		tables = new Tables(reglages);
		Cursor c = tables.selectFromEnigmasTableArcade(1);
		// After the reset the level 1 arcade selection holds 3 enigmas, and the duel table is
		// empty.
		assertEquals(3, c.getCount());
		c.close();
		c = tables.selectDuelEntries();
		assertEquals(0, c.getCount());
		c.close();
		c = tables.getJokerCredits();
		c.moveToFirst();
		assertArrayEquals(new int[] { 5, 7, 5 }, new int[] { c.getInt(0), c.getInt(1), c.getInt(2) });
		c.close();
		tables.close();
		assertEquals("The game has been reset.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void openFeintIsOfferedUntilItIsInitialised() {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(R.id.openfeintBtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Declining closes the dialog and leaves the initialised flag false.
		dialog.findViewById(R.id.nonBtn).performClick();
		assertFalse(dialog.isShowing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu);
		assertFalse(prefs.getBoolean("openfeintInitialized", false));

		menu.findViewById(R.id.openfeintBtn).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		// Accepting initialises OpenFeint with the app id and with GameApp's delegate for this
		// menu, and stores the flag.
		again.findViewById(R.id.ouiBtn).performClick();
		assertTrue(prefs.getBoolean("openfeintInitialized", false));
		assertEquals("YOUR_OPENFEINT_APP_ID", OpenFeint.settings.id);
		assertSame(GameApp.getInstance().getOpenfeintDelegate(menu), OpenFeint.delegate);

		menu.findViewById(R.id.openfeintBtn).performClick();
		// Once OpenFeint is initialised, the button opens no new dialog, only a toast whose text
		// is the first child of its layout.
		assertSame(again, ShadowDialog.getLatestDialog());
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("OpenFeint is already set up.", ((TextView) ((LinearLayout) toast.getView()).getChildAt(0)).getText().toString());
	}
}
