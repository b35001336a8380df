/*
 * Plays training mode from the main menu, for all categories or for the downloaded category, at a
 * chosen level. It checks which enigma the Game picks and what a win leads to. level() looks an
 * enigma up with Tables' training query for levels 1 to 4 of the downloaded category.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;

import net.lanrevio.AkinatorAcademy.international.Helpers.PhotoHelper;
import net.lanrevio.AkinatorAcademyDB.Tables;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EntrainementTest {
	private static final String CATEGORY = "com.lanrevio.akinator.academy.category.us.default";
	@Rule
	public final Phone.Downloaded content = new Phone.Downloaded();
	private final GameApp ga = GameApp.getInstance();

	/** From the main menu: training, a category choice, then a level. */
	private Game train(boolean byCategory, int levelButton) throws Exception {
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(R.id.entrainementBtn).performClick();
		Entrainement training = Phone.next(menu, Entrainement.class);
		// A category choice taps the first category row; otherwise the random button stands for
		// all categories.
		if (byCategory) {
			((LinearLayout) training.findViewById(R.id.categories_LinearLayout)).getChildAt(0).performClick();
		} else {
			training.findViewById(R.id.randomEnigmaBtn).performClick();
		}
		training.findViewById(levelButton).performClick();
		Game game = Phone.next(training, Game.class);
		Phone.settle(Game.class);
		return game;
	}

	/** The level of an enigma, as the training query finds it. */
	private int level(int idEnigme) {
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		int found = 0;
		// Returns the last level whose query lists the id, or 0 if none does.
		for (int level = 1; level <= 4; level++) {
			Cursor c = tables.selectFromEnigmasTableTraining("id_categorie", CATEGORY, level);
			while (c.moveToNext()) {
				if (c.getInt(0) == idEnigme) {
					found = level;
				}
			}
			c.close();
		}
		tables.close();
		return found;
	}

	@Test
	public void allCategoriesAtAChosenLevelPlayWithoutJokers() throws Exception {
		// All categories at level 3: mode 3, no category id, an enigma of level 3 and no letter
		// joker.
		Game game = train(false, R.id.a3Btn);
		assertEquals(3, ga.getCurrentMode());
		assertNull(ga.getIdCategorie());
		assertEquals(3, level(ga.getIdEnigme()));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.jokerLettreBtn).getVisibility());

		Intent won = new Intent(game, Reponse.class).putExtra("reponse", "goodResponse");
		Reponse reponse = Robolectric.buildActivity(Reponse.class, won).setup().get();
		Phone.settle(Reponse.class);
		Phone.settle(PhotoHelper.class);
		// Ending after a win starts the Game again, with activity state 2.
		reponse.findViewById(R.id.terminerBtn).performClick();
		assertEquals(Game.class.getName(), shadowOf(reponse).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, ga.getGameActivityState());
	}

	@Test
	public void theDownloadedCategoryReplaysPlayedEnigmasOfItsLevel() throws Exception {
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		// Marks enigmas 4 to 6 as played; the category's level-2 game must still find an enigma.
		for (int id = 4; id <= 6; id++) {
			tables.updateDejaJoue(id, 1);
		}
		tables.close();
		train(true, R.id.a2Btn);
		// Category training is mode 2 and keeps the chosen category id.
		assertEquals(2, ga.getCurrentMode());
		assertEquals(CATEGORY, ga.getIdCategorie());
		assertEquals(2, level(ga.getIdEnigme()));
	}
}
