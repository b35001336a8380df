/*
 * Drives the Proposition screen in two ways: typing a free answer into the suggesting text field,
 * and filling the letter board key by key after the letter joker is bought in Game. Each test
 * reaches Proposition by clicking in a Game started through Phone.arcade. It then checks the
 * Intent sent on to Reponse and its "reponse" extra. The GameApp instance read here holds the
 * answer and the letter tiles the activities set up, so it is read only after Proposition has
 * opened.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanrevio.AkinatorAcademy.international.DataTypes.Lettre;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PropositionTest {
	/**
	 * JUnit applies this rule around every test of the class.
	 */
	@Rule
	public final Phone.Downloaded content = new Phone.Downloaded();
	private final GameApp ga = GameApp.getInstance();

	/**
	 * Calls onKeyDown directly, so the activity's handler runs without going through the view
	 * hierarchy's key dispatch.
	 */
	private static void key(Proposition proposition, int keyCode) {
		proposition.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Test
	public void aTypedNameIsSuggestedCapitalisedAndJudged() throws Exception {
		Game game = Phone.arcade(1);
		game.findViewById(R.id.proposerBtn).performClick();
		Proposition proposition = Phone.next(game, Proposition.class);
		AutoCompleteTextView field = (AutoCompleteTextView) proposition.findViewById(R.id.propositionEditText);

		field.setText("al");
		// Two characters leave the propose button unclickable, and a third makes it clickable.
		assertFalse(proposition.findViewById(R.id.proposerBtn).isClickable());
		field.setText("alb");
		assertTrue(proposition.findViewById(R.id.proposerBtn).isClickable());
		// Suggestions are filtered off the main thread, so this polls up to 100 times, 20 ms apart
		// (about two seconds), idling the main looper so the filter result reaches the adapter.
		for (int i = 0; i < 100 && field.getAdapter().getCount() == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, field.getAdapter().getCount());
		CursorAdapter suggestions = (CursorAdapter) field.getAdapter();
		// convertToString gives the text a chosen suggestion would put in the field.
		assertEquals("Albert Einstein", suggestions.convertToString((Cursor) suggestions.getItem(0)));

		// Leading and repeated spaces and lower case still arrive as "Albert Einstein", so the
		// typed name is trimmed, collapsed and capitalised before Reponse gets it.
		field.setText(" albert   einstein");
		proposition.findViewById(R.id.proposerBtn).performClick();
		Intent judged = shadowOf(proposition).getNextStartedActivity();
		assertEquals(Reponse.class.getName(), judged.getComponent().getClassName());
		assertEquals("Albert Einstein", judged.getStringExtra("reponse"));

		proposition.findViewById(R.id.annulerBtn).performClick();
		assertTrue(proposition.isFinishing());
	}

	@Test
	public void theLetterBoardIsFilledByKeyboardAndSent() throws Exception {
		Game game = Phone.arcade(1);
		game.findViewById(R.id.jokerLettreBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ouiBtn).performClick();
		game.findViewById(R.id.indiceLettreLinearLayout).performClick();
		Proposition proposition = Phone.next(game, Proposition.class);

		String answer = ga.getResponse().toUpperCase();
		ArrayList<Lettre> letters = ga.getLettresArrayList();
		ArrayList<Lettre> empty = ga.getFocusableLettersArrayList();
		LinearLayout board = (LinearLayout) proposition.findViewById(R.id.indiceLettreLinearLayout);
		LinearLayout firstRow = (LinearLayout) board.getChildAt(0);
		// The first empty tile's getPos is used as a child index in the board's first row, so that
		// tile is taken to lie in that row.
		TextView firstEmpty = (TextView) ((LinearLayout) firstRow.getChildAt(empty.get(0).getPos())).getChildAt(0);

		// A wrong letter, then DEL clears it and the focus stays on the first empty tile
		key(proposition, KeyEvent.KEYCODE_Q);
		assertEquals("Q", firstEmpty.getText().toString());
		key(proposition, KeyEvent.KEYCODE_DEL);
		key(proposition, KeyEvent.KEYCODE_DEL);
		assertEquals("", firstEmpty.getText().toString());

		for (Lettre tile : empty) {
			int index = 0;
			// Tiles are matched by TextView identity, and the index found is also used as a
			// position in the answer, so the letters list must follow the answer's characters one
			// to one.
			while (letters.get(index).getTv() != tile.getTv()) {
				index++;
			}
			// Letter key codes are consecutive, so KEYCODE_A plus the letter's distance from 'A'
			// gives its key: 'C' gives KEYCODE_A + 2, which is KEYCODE_C.
			key(proposition, KeyEvent.KEYCODE_A + answer.charAt(index) - 'A');
		}
		proposition.findViewById(R.id.validerBtn).performClick();
		// Only the empty tiles were typed, yet the whole upper-cased answer is sent, so the tiles
		// that were not typed are included.
		assertEquals(answer, shadowOf(proposition).getNextStartedActivity().getStringExtra("reponse"));
	}
}
