/*
 * Offers training on every enigma or on one category taken from the downloaded enigmas, then swaps
 * the same screen to a four-level picker. The chosen mode, category and level are left on GameApp
 * before Game starts.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.lanrevio.AkinatorAcademyDB.Tables;

/**
 * Training: all categories or one downloaded category, then a level, then a new game.
 */
public class Entrainement extends AkinatorAcademyActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Entrainement");
		setContentView(R.layout.categories);
		// All categories: the category handed on is null.
		findViewById(R.id.randomEnigmaBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				chooseLevel(GameApp.MODE_TRAINING_ALL_CATEGORIES, null);
			}
		});

		LinearLayout categories = (LinearLayout) findViewById(R.id.categories_LinearLayout);
		Tables tables = new Tables(this);
		// One button for each distinct category found in the stored enigmas; with none, only the
		// random button is left.
		Cursor c = tables.selectCategories();
		while (c.moveToNext()) {
			final String idCategorie = c.getString(0);
			Button category = (Button) getLayoutInflater().inflate(R.layout.categories_elt, categories, false);
			category.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					chooseLevel(GameApp.MODE_TRAINING_BY_CATEGORY, idCategorie);
				}
			});
			categories.addView(category);
		}
		c.close();
		tables.close();
	}

	/**
	 * Replaces the category layout on this same activity, so the category buttons are gone once a
	 * level is offered.
	 */
	private void chooseLevel(final int mode, final String idCategorie) {
		setContentView(R.layout.niveaux);
		// Button order gives the level: a1Btn is level 1 and a4Btn is level 4, since level is the
		// index plus one.
		int[] levelButtons = { R.id.a1Btn, R.id.a2Btn, R.id.a3Btn, R.id.a4Btn };
		for (int i = 0; i < levelButtons.length; i++) {
			final int level = i + 1;
			findViewById(levelButtons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					GameApp ga = GameApp.getInstance();
					ga.setCurrentMode(mode);
					ga.setIdCategorie(idCategorie);
					ga.setCurrentTrainingLevel(level);
					// Every setting is in place on GameApp before Game is started.
					ga.setGameActivityState(GameApp.NEWGAME);
					startActivity(new Intent(Entrainement.this, Game.class));
				}
			});
		}
	}
}
