/*
 * Plays arcade games on the Game screen under Robolectric against downloaded enigmas. It covers
 * clue navigation and its point cost, the barrier that limits going back, the letter and square
 * jokers with their stored credits, help, abandon and the back key. Each test gets a game from
 * Phone.arcade at a saved level and reads expected values from the Tables database. It then clicks
 * views and reads texts, dialogs and started intents. The GameApp singleton and the database are
 * shared state, so assertions check both the screen and ga.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lanrevio.AkinatorAcademy.international.DataTypes.Lettre;
import net.lanrevio.AkinatorAcademyDB.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/**
	 * Before each test this rule starts the content server and downloads the language 2 enigmas,
	 * and it stops the server afterwards.
	 */
	@Rule
	public final Phone.Downloaded content = new Phone.Downloaded();
	/**
	 * The singleton holding the current enigma, character, answer and points, from which expected
	 * values are derived.
	 */
	private final GameApp ga = GameApp.getInstance();

	private static String text(Game game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private static void click(Game game, int id) {
		game.findViewById(id).performClick();
	}

	/**
	 * Confirms the latest dialog through its ouiBtn, which is how jokers and abandon ask for
	 * confirmation.
	 */
	private static void yes() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ouiBtn).performClick();
	}

	/**
	 * Returns the stored letter and square joker credits, in that order, from a Tables connection
	 * that is closed before returning.
	 */
	private int[] credits() {
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		Cursor c = tables.getJokerCredits();
		c.moveToFirst();
		int[] credits = { c.getInt(c.getColumnIndex("credit_joker_lettre")), c.getInt(c.getColumnIndex("credit_joker_carre")) };
		c.close();
		tables.close();
		return credits;
	}

	@Test
	public void arcadeGamePlaysCluesJokersHelpAndAbandon() throws Exception {
		Game game = Phone.arcade(1);
		Tables tables = new Tables(game);
		Cursor c = tables.selectFromIndicesTable(ga.getIdEnigme());
		c.moveToFirst();
		// Expected first clue: question qu1, two newlines, then Yes when ac1 is 1 and No
		// otherwise.
		String firstClue = c.getString(c.getColumnIndex("qu1")) + "\n\n" + (c.getString(c.getColumnIndex("ac1")).equals("1") ? "Yes" : "No");
		c.close();
		c = tables.selectFromCharactersTable("id_perso", String.valueOf(ga.getIdPerso()));
		c.moveToFirst();
		// Expected starting points are twice the character's difficulty plus 16 + 40 + 30, so a
		// difficulty of 3 gives 92.
		int points = 2 * c.getInt(c.getColumnIndex("niveau_difficulte_perso")) + 16 + 40 + 30;
		c.close();
		c = tables.selectFromEnigmasTableArcade(1);
		// Once the game is open, the level 1 arcade selection has 2 rows, as the message says: the
		// enigma counts as played.
		assertEquals("the enigma is played", 2, c.getCount());
		c.close();
		tables.close();

		assertEquals("Clue 1", text(game, R.id.titreIndiceTextView));
		assertEquals(firstClue, text(game, R.id.indiceTextView));
		assertEquals(points + " Gz", text(game, R.id.proposerBtn));
		assertEquals("5", text(game, R.id.compteurJokerLettre));
		click(game, R.id.flecheDBtn);
		assertEquals("Clue 2", text(game, R.id.titreIndiceTextView));
		// Moving on to clue 2 at level 1 costs 2 points. At level 3 it costs 8, as the next test
		// shows.
		assertEquals((points - 2) + " Gz", text(game, R.id.proposerBtn));

		click(game, R.id.aideBtn);
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals("Help", ((TextView) help.findViewById(R.id.aideTextView)).getText().toString());
		help.findViewById(R.id.reprendreBtn).performClick();
		assertFalse(help.isShowing());

		click(game, R.id.jokerLettreBtn);
		yes();
		// One letter joker credit is taken from the 5 shown before.
		assertEquals(4, credits()[0]);
		assertEquals("4", text(game, R.id.compteurJokerLettre));
		LinearLayout tiles = (LinearLayout) game.findViewById(R.id.indiceLettreLinearLayout);
		assertEquals(View.VISIBLE, tiles.getVisibility());
		LinearLayout firstTile = (LinearLayout) ((LinearLayout) tiles.getChildAt(0)).getChildAt(0);
		// The first tile shows the answer's first letter as written.
		assertEquals(ga.getResponse().substring(0, 1), ((TextView) firstTile.getChildAt(0)).getText().toString());
		ImageView cloud = (ImageView) game.findViewById(R.id.nuageLettreImageView);
		assertTrue(((AnimationDrawable) cloud.getDrawable()).isRunning());
		// Moving the main looper 450 ms ahead lets the cloud animation end, after which the cloud
		// is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
		assertEquals(View.GONE, cloud.getVisibility());
		// Tapping the tiles starts another screen, with from set to jokerLettre.
		tiles.performClick();
		assertEquals("jokerLettre", shadowOf(game).getNextStartedActivity().getStringExtra("from"));

		click(game, R.id.jokerCarreBtn);
		yes();
		RelativeLayout squares = (RelativeLayout) game.findViewById(R.id.indiceCarreRelativeLayout);
		List<String> names = new ArrayList<String>();
		View good = null;
		// The square joker shows four buttons. The loop keeps the button whose text equals the
		// answer.
		for (int i = 0; i < 4; i++) {
			Button square = (Button) squares.getChildAt(i);
			names.add(square.getText().toString());
			if (square.getText().toString().equals(ga.getResponse())) {
				good = square;
			}
		}
		tables = new Tables(game);
		c = tables.selectFromSecondaryTable(ga.getIdEnigme());
		c.moveToFirst();
		// The four names are the answer plus the enigma's three secondary names, in any order.
		assertTrue(names.containsAll(Arrays.asList(ga.getResponse(), c.getString(1), c.getString(2), c.getString(3))));
		c.close();
		tables.close();
		good.performClick();
		Intent judged = shadowOf(game).getNextStartedActivity();
		assertEquals(Reponse.class.getName(), judged.getComponent().getClassName());
		assertEquals("goodResponse", judged.getStringExtra("reponse"));

		// Closing the joker view returns to the clue being read, still clue 2.
		click(game, R.id.quitBtn);
		assertEquals("Clue 2", text(game, R.id.titreIndiceTextView));
		click(game, R.id.abandonnerBtn);
		yes();
		Intent lost = shadowOf(game).getNextStartedActivity();
		assertEquals(Reponse.class.getName(), lost.getComponent().getClassName());
		// An abandon opens Reponse with no reponse extra, unlike the good answer above.
		assertFalse(lost.hasExtra("reponse"));

		game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}

	@Test
	public void aNewClueCostsTwiceTheLevelWeightOnceAndGoingBackIsFree() throws Exception {
		Game game = Phone.arcade(3);
		int points = ga.getCurrentPoints();
		click(game, R.id.flecheDBtn);
		// At level 3 each new clue costs 8 points.
		assertEquals(points - 8, ga.getCurrentPoints());
		click(game, R.id.flecheGBtn);
		// After going back, the right arrow's layout moves forward to a clue already seen at no
		// cost. Only the next unseen clue costs again.
		click(game, R.id.flecheDLinearLayout);
		assertEquals("Clue 2", text(game, R.id.titreIndiceTextView));
		assertEquals(points - 8, ga.getCurrentPoints());
		click(game, R.id.flecheDLinearLayout);
		assertEquals(points - 16, ga.getCurrentPoints());
	}

	/** Goes forward to a clue, then back as far as the game lets; returns the clue reached. */
	private int forwardThenBack(Game game, int forwardTo) {
		for (int i = 1; i < forwardTo; i++) {
			click(game, R.id.flecheDBtn);
		}
		// Clearing the recorded dialogs means the first dialog shown while going back, the
		// barrier, stops the loop. The 20 presses only bound the loop.
		ShadowDialog.reset();
		for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) {
			click(game, R.id.flecheGBtn);
		}
		return ga.getCurrentIndice();
	}

	@Test
	public void theBarrierStopsTheWayBackAtEachLevel() throws Exception {
		// Level 1 has no barrier: from clue 6 the player gets back to clue 1 and no dialog shows.
		assertEquals(1, forwardThenBack(Phone.arcade(1), 6));
		assertNull(ShadowDialog.getLatestDialog());

		// Level 2 goes back 5 clues from the furthest, level 3 goes back 3, level 4 not at all
		int[] forward = { 0, 0, 7, 5, 6 };
		// Indexes 0 and 1 are unused, so the three arrays can be read by level number.
		int[] reached = { 0, 0, 2, 2, 6 };
		int[] texts = { 0, 0, R.string.texte_indice_barrier_enfant, R.string.texte_indice_barrier_ado, R.string.texte_indice_barrier_adulte };
		for (int level = 2; level <= 4; level++) {
			Game game = Phone.arcade(level);
			assertEquals(reached[level], forwardThenBack(game, forward[level]));
			Dialog barrier = ShadowDialog.getLatestDialog();
			assertEquals(game.getString(texts[level]), ((TextView) barrier.findViewById(R.id.indiceBarrierTextView)).getText().toString());
			// At the barrier the left arrow can no longer be clicked.
			assertFalse(game.findViewById(R.id.flecheGBtn).isClickable());
		}
		// Hitting the level 3 barrier is remembered in preferences under this key.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("indiceBarrierAdoAlreadyHit", false));
	}

	@Test
	public void jokerCreditsAreTakenOncePerGameAndBothJokersTakeAllThePoints() throws Exception {
		Game game = Phone.arcade(1);
		click(game, R.id.jokerLettreBtn);
		yes();
		Dialog letterDialog = ShadowDialog.getLatestDialog();
		click(game, R.id.quitBtn);
		click(game, R.id.jokerLettreBtn);
		// A second letter joker in the same game shows the same dialog again, without asking for
		// confirmation or taking another credit.
		assertSame(letterDialog, ShadowDialog.getLatestDialog());
		assertTrue(ga.getCurrentPoints() > 0);

		click(game, R.id.jokerCarreBtn);
		// The square joker asks for its own confirmation.
		assertNotSame(letterDialog, ShadowDialog.getLatestDialog());
		yes();
		// Using both jokers brings the points to 0.
		assertEquals(0, ga.getCurrentPoints());
		assertEquals("0 Gz", text(game, R.id.proposerBtn));
		// Each joker took one credit from 5, and only once.
		assertTrue(Arrays.equals(new int[] { 4, 4 }, credits()));
	}

	@Test
	public void letterTilesFillUpToThreeRowsAndShowTheStartingLetters() throws Exception {
		String[] answers = { "Zeus", "Hypatia", "Albert Einstein", "Maria Salomea Sklodowska Curie" };
		// Tiles per row, taken from the assertions: the 30-character answer fills three rows of
		// 13, 10 and 5, and the 15-character one two rows of 6 and 8.
		int[][] rows = { { 4 }, { 7 }, { 6, 8 }, { 13, 10, 5 } };
		// Letters revealed at the start, counted as non-empty tiles: 1, 3, 5 and 9 for answers of
		// 4, 7, 15 and 30 characters.
		int[] shown = { 1, 3, 5, 9 };
		for (int a = 0; a < answers.length; a++) {
			Tables tables = new Tables(RuntimeEnvironment.getApplication());
			tables.unlockAllEnigmas();
			tables.close();
			Game game = Phone.arcade(1);
			// The answer is replaced after the game starts and before the joker is used, so the
			// tiles are built from it.
			ga.setResponse(answers[a]);
			click(game, R.id.jokerLettreBtn);
			yes();

			LinearLayout tiles = (LinearLayout) game.findViewById(R.id.indiceLettreLinearLayout);
			for (int r = 0; r < 3; r++) {
				int expected = r < rows[a].length ? rows[a][r] : 0;
				assertEquals(answers[a] + " row " + r, expected, ((LinearLayout) tiles.getChildAt(r)).getChildCount());
			}
			ArrayList<Lettre> letters = ga.getLettresArrayList();
			// There is one Lettre per character of the answer, spaces included.
			assertEquals(answers[a].length(), letters.size());
			int count = 0;
			for (int i = 0; i < letters.size(); i++) {
				String letter = letters.get(i).getTv().getText().toString();
				if (letter.length() > 0) {
					// A revealed letter is upper case and sits at its own position in the answer.
					assertEquals(answers[a].substring(i, i + 1).toUpperCase(), letter);
					count++;
				}
			}
			assertEquals(answers[a], shown[a], count);
			assertEquals(answers[a].substring(0, 1), letters.get(0).getTv().getText().toString());
		}
	}
}
