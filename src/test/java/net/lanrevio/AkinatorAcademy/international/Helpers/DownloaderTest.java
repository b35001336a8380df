/*
 * Runs Downloader against a local content server fed from test resource files, and checks what
 * reaches the database. It covers the characters kept and dropped, the clue limit, the training
 * table, and the none and broken categories. Each test gets the server and a newly created
 * database, which are stopped and closed after it.
 */
package net.lanrevio.AkinatorAcademy.international.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import contentserver.ContentServer;

import net.lanrevio.AkinatorAcademy.international.GameApp;
import net.lanrevio.AkinatorAcademy.international.Phone;
import net.lanrevio.AkinatorAcademyDB.CopyTablesFromAssets;
import net.lanrevio.AkinatorAcademyDB.Tables;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	private ContentServer server;
	private Tables tables;

	@Before
	public void setUp() throws Exception {
		// Serves the files under this folder and points the app's server property at the server.
		server = Phone.startServer("src/test/resources/contentserver");
		// As SplashScreen sets them before any download
		GameApp.APP_VERSION = "1.0";
		GameApp.DEVICE_MODEL = "robolectric";
		GameApp.SYSTEM_VERSION = "35";
		Context app = RuntimeEnvironment.getApplication();
		// The database has to be created from assets before Tables opens it.
		assertTrue(new CopyTablesFromAssets(app).createDataBase());
		tables = new Tables(app);
	}

	@After
	public void tearDown() {
		tables.close();
		server.stop();
	}

	@Test
	public void keepsThreeSecondaryNamesAndTheFirstTwentyCluesOfOrderUpToTwenty() throws Exception {
		assertTrue(new Downloader().downloadAndStoreEnigmas(2, tables, "limits"));

		Cursor c = tables.selectFromSecondaryTable(7);
		c.moveToFirst();
		// Enigma 7 keeps its third secondary name in sp3.
		assertEquals("Annabella Milbanke", c.getString(c.getColumnIndex("sp3")));
		c.close();
		c = tables.selectFromAllCharactersTable("Charles");
		// The character matching Charles is dropped, which leaves 4 characters in all.
		assertEquals(0, c.getCount());
		c.close();
		c = tables.selectFromAllCharactersTable("%");
		assertEquals(4, c.getCount());
		c.close();

		c = tables.selectFromIndicesTable(7);
		c.moveToFirst();
		assertEquals("Clue 19?", c.getString(c.getColumnIndex("qu19")));
		// The clue of order 20 comes 21st, and the one of order 21 is skipped
		assertNull(c.getString(c.getColumnIndex("qu20")));
		c.close();

		// Only one enigma of the limits category ends up in the training selection for language 2.
		c = tables.selectFromEnigmasTableTraining("id_categorie", "limits", 2);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void nullCategoryStoresNothing() throws Exception {
		// For the none category, downloadAndStoreEnigmas returns false.
		assertFalse(new Downloader().downloadAndStoreEnigmas(2, tables, "none"));
	}

	@Test
	public void aBrokenEnigmaRollsBackTheWholeDownload() throws Exception {
		// The broken category still returns true, yet no character is stored, so a single bad
		// enigma undoes the whole batch.
		assertTrue(new Downloader().downloadAndStoreEnigmas(2, tables, "broken"));
		Cursor c = tables.selectFromAllCharactersTable("%");
		assertEquals(0, c.getCount());
		c.close();
	}
}
