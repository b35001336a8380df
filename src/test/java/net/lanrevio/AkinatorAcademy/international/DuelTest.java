/*
 * Plays duels stored after an arcade win: the Duel screen lists the stored entry and tapping it
 * starts the Game in duel mode. A good answer on the Reponse screen then yields a verdict against
 * the score to beat. duel() writes the entry through Tables and walks the screens, while verdict()
 * builds Reponse directly and returns the text of its first bubble. Both settle the pending work
 * of the screens they open before anything is read.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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

@RunWith(RobolectricTestRunner.class)
public class DuelTest {
	@Rule
	public final Phone.Downloaded content = new Phone.Downloaded();
	private final GameApp ga = GameApp.getInstance();

	/**
	 * Stores an arcade win on Marie Curie (level 2, fame 4) as Reponse does, and starts its duel
	 * from the Duel screen.
	 */
	private Game duel(int score, int jokerLettre, int jokerCarre) throws Exception {
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		tables.updateEntryDuelTable(4, score, jokerLettre, -1, jokerCarre);
		tables.close();
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(R.id.duelBtn).performClick();
		Duel duel = Phone.next(menu, Duel.class);
		LinearLayout rows = (LinearLayout) duel.findViewById(R.id.duelLinearLayout);
		// Exactly one stored win, shown as a row of name then score to beat.
		assertEquals(1, rows.getChildCount());
		LinearLayout row = (LinearLayout) rows.getChildAt(0);
		assertEquals("Marie Curie", ((TextView) row.getChildAt(0)).getText().toString());
		assertEquals("Score to beat: " + score + " Gz", ((TextView) row.getChildAt(1)).getText().toString());
		row.performClick();
		Game game = Phone.next(duel, Game.class);
		Phone.settle(Game.class);
		return game;
	}

	private static String verdict(int scoreToBeat) throws Exception {
		// The value is stored in GameApp before Reponse is built, so the verdict Reponse shows is
		// computed against it.
		GameApp.getInstance().setScorePerso(scoreToBeat);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Reponse.class).putExtra("reponse", "goodResponse");
		Reponse reponse = Robolectric.buildActivity(Reponse.class, intent).setup().get();
		Phone.settle(Reponse.class);
		Phone.settle(PhotoHelper.class);
		return ((TextView) reponse.findViewById(R.id.bulle1_TextView)).getText().toString();
	}

	@Test
	public void aStoredWinIsPlayedAsADuelToTheVerdict() throws Exception {
		ShadowDialog.reset();
		Game game = duel(150, -1, 3);
		// Duel mode is 4, at the stored level 2, with Marie Curie as the answer.
		assertEquals(4, ga.getCurrentMode());
		assertEquals(2, ga.getCurrentDuelLevel());
		assertEquals("Marie Curie", ga.getResponse());
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first.isShowing());
		// Closing the opening dialog leaves both jokers unclickable on the first clue.
		first.findViewById(R.id.okBtn).performClick();
		assertEquals("Score to beat: 150 Gz", ((TextView) game.findViewById(R.id.scoreDuelTextView)).getText().toString());
		assertFalse(game.findViewById(R.id.jokerLettreBtn).isClickable());
		assertFalse(game.findViewById(R.id.jokerCarreBtn).isClickable());

		// The first arrow tap hides the square clue area; the second shows it and makes the square
		// joker clickable, while the letter joker stays off because its stored count is -1.
		game.findViewById(R.id.flecheDBtn).performClick();
		assertEquals(View.GONE, game.findViewById(R.id.indiceCarreRelativeLayout).getVisibility());
		game.findViewById(R.id.flecheDBtn).performClick();
		assertEquals(View.VISIBLE, game.findViewById(R.id.indiceCarreRelativeLayout).getVisibility());
		assertTrue(game.findViewById(R.id.jokerCarreBtn).isClickable());
		assertFalse(game.findViewById(R.id.jokerLettreBtn).isClickable());

		// fame 4 * 2 * 2 + 32 + (21 - 3) * 2 * 2 + 3 * 10 * 2 = 180
		assertEquals("You won the duel!", verdict(150));
		// No dialog has opened since the first one.
		assertSame(first, ShadowDialog.getLatestDialog());
	}

	@Test
	public void theVerdictComparesTheScoreToBeat() throws Exception {
		// Found at clue 1: 16 + 32 + 20 * 2 * 2 + 3 * 10 * 2 = 188
		duel(188, -1, -1);
		// A score of exactly 188 gives a draw; one point more to beat gives a loss.
		assertEquals("A draw!", verdict(188));
		assertEquals("Duel lost.", verdict(189));
	}

	@Test
	public void theLostDuelDialogShowsOnceAndAJokerWonAtClueOneOpensAtOnce() throws Exception {
		// A letter joker stored as 1 shows the letter clue at once.
		Game game = duel(185, 1, -1);
		assertEquals(View.VISIBLE, game.findViewById(R.id.indiceLettreLinearLayout).getVisibility());
		game.findViewById(R.id.quitBtn).performClick();
		ShadowDialog.reset();
		// After quitting and clearing dialogs, the arrow opens the lost-duel dialog.
		game.findViewById(R.id.flecheDBtn).performClick();
		Dialog lost = ShadowDialog.getLatestDialog();
		assertEquals("Duel lost", ((TextView) lost.findViewById(R.id.titreDuelPerduTextView)).getText().toString());
		lost.findViewById(R.id.okBtn).performClick();
		game.findViewById(R.id.flecheDBtn).performClick();
		// A second arrow tap opens no new dialog.
		assertSame(lost, ShadowDialog.getLatestDialog());
	}

	@Test
	public void noWinShowsTheEmptyText() {
		Duel duel = Robolectric.setupActivity(Duel.class);
		// With no stored win the Duel screen shows its empty text.
		assertEquals(View.VISIBLE, duel.findViewById(R.id.emptyDuelTextView).getVisibility());
	}
}
