/*
 * Checks what Reponse shows and stores after a proposed answer: the score and its four parts for a
 * right answer, the ten points lost per wrong answer and the lost-game screen, and how level and
 * tries change the score. propose starts Reponse with the same "reponse" extra that Proposition
 * sends, then lets its counting finish, so each test reads final texts. GameApp carries the
 * answer, points, tries and game state between Game, Reponse and these checks. Setting its fields
 * before propose changes the score that Reponse computes.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lanrevio.AkinatorAcademy.international.Helpers.PhotoHelper;
import net.lanrevio.AkinatorAcademyDB.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReponseTest {
	@Rule
	public final Phone.Downloaded content = new Phone.Downloaded();
	private final GameApp ga = GameApp.getInstance();

	/** Reponse as Proposition starts it with a proposed answer, its counters run to the end. */
	private Reponse propose(String answer) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Reponse.class).putExtra("reponse", answer);
		Reponse reponse = Robolectric.buildActivity(Reponse.class, intent).setup().get();
		// Both settle calls run before returning, so no test reads a score text that is still
		// counting up.
		Phone.settle(Reponse.class);
		Phone.settle(PhotoHelper.class);
		return reponse;
	}

	private static String text(Reponse reponse, int id) {
		return ((TextView) reponse.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the current character's difficulty column straight from the database, since the
	 * expected scores are built from it.
	 */
	private int notoriety() {
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		Cursor c = tables.selectFromCharactersTable("id_perso", String.valueOf(ga.getIdPerso()));
		c.moveToFirst();
		int notoriety = c.getInt(c.getColumnIndex("niveau_difficulte_perso"));
		c.close();
		tables.close();
		return notoriety;
	}

	@Test
	public void aGoodArcadeAnswerCountsTheScoreStoresTheDuelAndLeadsToProgression() throws Exception {
		Game game = Phone.arcade(2);
		game.findViewById(R.id.flecheDBtn).performClick();
		game.findViewById(R.id.flecheDBtn).performClick();
		// The answer is proposed in lower case and still wins; Reponse shows it in its stored
		// casing.
		Reponse reponse = propose(ga.getResponse().toLowerCase());

		// The expected total is the sum of the four parts checked below: notoriety × 4, 32, (21 −
		// 3) × 2 × 2 = 72 and (4 − 1) × 10 × 2 = 60. With a notoriety of 3 it would be 12 + 32 +
		// 72 + 60 = 176.
		int total = notoriety() * 2 * 2 + 32 + (21 - 3) * 2 * 2 + (4 - 1) * 10 * 2;
		assertEquals(reponse.getString(R.string.texte_bulle_gagne_arcade1), text(reponse, R.id.bulle1_TextView));
		assertEquals(ga.getResponse(), text(reponse, R.id.reponseTextView));
		assertEquals(total + " Gz", text(reponse, R.id.scoreTextView));
		// Each part's text starts with a space, as these asserts expect.
		assertEquals(" " + notoriety() * 4, text(reponse, R.id.notorieteScoreTextView));
		assertEquals(" 32", text(reponse, R.id.difficulteScoreTextView));
		assertEquals(" 72", text(reponse, R.id.rapiditeScoreTextView));
		assertEquals(" 60", text(reponse, R.id.efficaciteScoreTextView));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(reponse);
		// A win raises the "wonGames" count from its default of 0 to 1.
		assertEquals(1, prefs.getInt("wonGames", 0));

		Tables tables = new Tables(reponse);
		Cursor c = tables.selectFromDuelTable("id_enigme", String.valueOf(ga.getIdEnigme()));
		c.moveToFirst();
		// The duel row for this enigma stores the same total, and indice_joker_lettre is -1; this
		// run never bought the letter joker.
		assertEquals(total, c.getInt(c.getColumnIndex("score_perso")));
		assertEquals(-1, c.getInt(c.getColumnIndex("indice_joker_lettre")));
		c.close();
		tables.close();

		reponse.findViewById(R.id.terminerBtn).performClick();
		Intent next = shadowOf(reponse).getNextStartedActivity();
		assertEquals(Progression.class.getName(), next.getComponent().getClassName());
		// Progression receives the total as its "newPoints" extra.
		assertEquals(total, next.getIntExtra("newPoints", 0));
		// The Progression intent was already taken from the queue, so the intent read next is the
		// one BACK starts.
		reponse.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainMenu.class.getName(), shadowOf(reponse).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aWrongAnswerCostsTenPointsTwiceThenTheGameIsLost() throws Exception {
		Phone.arcade(1);
		// Points are read before any answer, so each loss is measured against them.
		int points = ga.getCurrentPoints();
		Reponse retry = propose("Nobody");
		assertNotNull(retry.findViewById(R.id.continuerBtn));
		// Reads Reponse's private tables field and its db by reflection, to check that the
		// database was closed once the answer was handled.
		SQLiteDatabase db = ReflectionHelpers.getField(ReflectionHelpers.getField(retry, "tables"), "db");
		assertFalse(db.isOpen());
		assertEquals(points - 10, ga.getCurrentPoints());
		retry.findViewById(R.id.continuerBtn).performClick();
		assertEquals(Game.class.getName(), shadowOf(retry).getNextStartedActivity().getComponent().getClassName());
		// Continuing sets the game state to 1, while a new game after a loss sets it to 2.
		assertEquals(1, ga.getGameActivityState());
		retry.findViewById(R.id.reproposerBtn).performClick();
		// Proposing again tags its intent with "from" set to "proposition".
		assertEquals("proposition", shadowOf(retry).getNextStartedActivity().getStringExtra("from"));

		// A second wrong answer takes another 10 points. The third wrong one loses the game: there
		// is no continue button, and the answer is revealed.
		propose("wrongResponse");
		assertEquals(points - 20, ga.getCurrentPoints());
		Reponse lost = propose("Nobody");
		assertNull(lost.findViewById(R.id.continuerBtn));
		assertEquals(ga.getResponse(), text(lost, R.id.reponseTextView));

		lost.findViewById(R.id.indicesBtn).performClick();
		Dialog clues = ShadowDialog.getLatestDialog();
		// The clue dialog lists 20 entries.
		assertEquals(20, ((LinearLayout) clues.findViewById(R.id.indicesLinearLayout)).getChildCount());
		clues.findViewById(R.id.fermerBtn).performClick();
		lost.findViewById(R.id.nouvellePartieBtn).performClick();
		assertEquals(Game.class.getName(), shadowOf(lost).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, ga.getGameActivityState());
	}

	@Test
	public void theScoreWeighsLevelNotorietyCluesAndTries() throws Exception {
		Phone.arcade(1);
		// With level 1, a max indice of 20 and try 1, the expected score is notoriety × 2 + 16 + 2
		// + 20. Compared with the level-2 run above, the notoriety factor and the 32 part are
		// halved.
		ga.setCurrentMaxIndice(20);
		ga.setCurrentTry(1);
		Reponse second = propose("goodResponse");
		assertEquals(notoriety() * 2 + 16 + 2 + 20 + " Gz", text(second, R.id.scoreTextView));

		// With points reset to 0 and try 0, a right answer typed in upper case shows 0 Gz.
		ga.setCurrentPoints(0);
		ga.setCurrentTry(0);
		assertEquals("0 Gz", text(propose(ga.getResponse().toUpperCase()), R.id.scoreTextView));
	}
}
