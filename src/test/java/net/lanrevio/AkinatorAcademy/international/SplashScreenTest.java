/*
 * Follows SplashScreen's first and later starts: the language dialog, downloading that language's
 * content from the content server started before each test, storing it, and moving on to
 * EcranAccueil or MainMenu. chooseLanguage presses OK while the start-up thread is held back, then
 * settles so the download can end. The fallback tests pick languages whose files are missing and
 * check which language index and characters were stored instead. The error test picks a language
 * whose download fails.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.evriza.capptain.android.sdk.CapptainAgent;

import contentserver.ContentServer;

import java.time.Duration;

import net.lanrevio.AkinatorAcademyDB.Tables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
	private ContentServer server;

	@Before
	public void startServer() throws Exception {
		// Stopped in stopServer after every test, whether it passed or failed.
		server = Phone.startServer(ContentServer.DEFAULT_FILES);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Starts SplashScreen, picks a language (position in R.array.languages) and presses OK before
	 * the start-up thread has prepared the database: that thread waits for the agent's lock.
	 */
	private SplashScreen chooseLanguage(int position) throws Exception {
		SplashScreen splash;
		synchronized (CapptainAgent.class) {
			splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			Dialog languageDialog = ShadowDialog.getLatestDialog();
			// A negative position keeps the spinner's default, the locale's language.
			if (position >= 0) {
				((Spinner) languageDialog.findViewById(R.id.languageSpinner)).setSelection(position);
				// Idling lets the spinner deliver its selection before OK is pressed.
				shadowOf(Looper.getMainLooper()).idle();
			}
			languageDialog.findViewById(R.id.okBtn).performClick();
			Thread.sleep(500);
		}
		// Settling runs only after the lock is released, so the start-up thread can go on.
		Phone.settle(SplashScreen.class);
		return splash;
	}

	/** The stored name of a character, or null. */
	private String characterName(int idPerso) {
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		Cursor c = tables.selectFromCharactersTable("id_perso", String.valueOf(idPerso));
		// moveToFirst is false when no row matches, which gives null.
		String name = c.moveToFirst() ? c.getString(c.getColumnIndex("nom_perso")) : null;
		c.close();
		tables.close();
		return name;
	}

	@Test
	public void firstRunDownloadsTheLocaleLanguageAndShowsTheWelcomeScreen() throws Exception {
		SplashScreen splash = chooseLanguage(-1);
		// With no choice made, the language index is 2.
		assertEquals(2, GameApp.getInstance().getLanguageIndex());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		EcranAccueil welcome = Phone.next(splash, EcranAccueil.class);
		// Only the welcome screen was started.
		assertNull(shadowOf(splash).getNextStartedActivity());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(welcome);
		assertTrue(prefs.getBoolean("languageChoosedWithSuccess", false));
		assertTrue(prefs.getBoolean("ecranAccueil", false));
		Tables tables = new Tables(welcome);
		Cursor c = tables.selectFromEnigmasTableArcade(1);
		// The download filled level 1 with 3 enigmas, the clue questions with their answers, and
		// the characters.
		assertEquals(3, c.getCount());
		c.close();
		c = tables.selectFromIndicesTable(9);
		c.moveToFirst();
		assertEquals("Is your character a man?", c.getString(c.getColumnIndex("qu1")));
		assertEquals("1", c.getString(c.getColumnIndex("ac1")));
		c.close();
		tables.close();
		assertEquals("Wolfgang Amadeus Mozart", characterName(109));

		welcome.findViewById(R.id.jouer_Btn).performClick();
		Phone.next(welcome, MainMenu.class);
	}

	@Test
	public void laterRunGoesStraightToTheMenu() throws Exception {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		editor.putBoolean("languageChoosedWithSuccess", true).putBoolean("ecranAccueil", true).commit();
		// Clears the recorded dialogs, so the null check below proves that SplashScreen opened no
		// language dialog.
		ShadowDialog.reset();

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		Phone.settle(SplashScreen.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		Phone.next(splash, MainMenu.class);
	}

	@Test
	public void missingUkFileFallsBackToUs() throws Exception {
		chooseLanguage(13);
		// Position 13's file is missing, so the stored index becomes 2 and character 108 comes
		// from that language's file.
		assertEquals(2, GameApp.getInstance().getLanguageIndex());
		assertEquals("Joan of Arc", characterName(108));
	}

	@Test
	public void missingMexicanFileFallsBackToSpain() throws Exception {
		chooseLanguage(8);
		// Position 8 falls back to index 4. Its file has no character 108 but does have 112.
		assertEquals(4, GameApp.getInstance().getLanguageIndex());
		assertNull(characterName(108));
		assertEquals("Hipatia", characterName(112));
	}

	@Test
	public void downloadErrorShowsItsDialogAndCloses() throws Exception {
		SplashScreen splash = chooseLanguage(2);
		Dialog errorDialog = ShadowDialog.getLatestDialog();
		assertTrue(errorDialog.isShowing());
		// Phone.texts collects the texts shown in the dialog's views, and the connection-problem
		// text must be among them.
		assertTrue(Phone.texts(errorDialog.getWindow().getDecorView()).contains(splash.getString(R.string.texte_probleme_connexion)));
		// A failed download leaves languageChoosedWithSuccess unset.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(splash).getBoolean("languageChoosedWithSuccess", false));

		errorDialog.findViewById(R.id.okBtn).performClick();
		assertTrue(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Closing after the error starts no next screen, even after the two-second delay.
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
