/*
 * Lists every duel stored in the database, one tappable row each, and starts a duel game when a
 * row is tapped. onCreate builds the rows from Tables.selectDuelEntries, and each row's listener
 * captures that row's entry and level. startDuel leaves the duel settings on the shared GameApp
 * instance and passes the two ids to Game as extras. The rows are kept so onDestroy can hand them
 * to CallbackCleaner.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanrevio.AkinatorAcademy.international.DataTypes.DuelEntry;
import net.lanrevio.AkinatorAcademy.international.Helpers.CallbackCleaner;
import net.lanrevio.AkinatorAcademyDB.Tables;

/**
 * Duel screen: the arcade wins, each replayed against the score it was won with.
 */
public class Duel extends AkinatorAcademyActivity {
	/**
	 * Every row that gets a click listener, collected so onDestroy can pass them all to
	 * CallbackCleaner.
	 */
	private ArrayList<View> clickableViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The name must reach the base class before any other setup, since it is stored there
		// before the base onCreate runs.
		super.onCreate(savedInstanceState, "Duel");
		setContentView(R.layout.duel);
		clickableViews = new ArrayList<View>();
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/foo.ttf");
		((TextView) findViewById(R.id.duelTextView)).setTypeface(tf);

		LinearLayout duelLinearLayout = (LinearLayout) findViewById(R.id.duelLinearLayout);
		LayoutInflater inflater = LayoutInflater.from(this);
		Tables tables = new Tables(this);
		Cursor c = tables.selectDuelEntries();
		// With no rows the loop below adds nothing, so this message is all the screen shows under
		// its title.
		if (c.getCount() == 0) {
			findViewById(R.id.emptyDuelTextView).setVisibility(View.VISIBLE);
		}
		while (c.moveToNext()) {
			// The first four columns of selectDuelEntries are used in the order that query selects
			// them; the fifth, the enigma's level, is kept apart for startDuel.
			final DuelEntry entry = new DuelEntry(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3));
			final int level = c.getInt(4);
			LinearLayout row = (LinearLayout) inflater.inflate(R.layout.duel_elt, duelLinearLayout, false);
			((TextView) row.getChildAt(0)).setText(entry.getNomPerso());
			((TextView) row.getChildAt(1)).setText(getString(R.string.texte_score_a_battre) + " " + entry.getScorePerso() + " Gz");
			// Added before its listener is set, so every listener made here is cleared in
			// onDestroy.
			clickableViews.add(row);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startDuel(entry, level);
				}
			});
			duelLinearLayout.addView(row);
		}
		// The cursor is closed before the Tables connection it came from.
		c.close();
		tables.close();
	}

	/** A new game in duel mode on the won enigma, at its level, against its score. */
	private void startDuel(DuelEntry entry, int level) {
		// Mode, state, score and level go onto the shared GameApp instance before Game starts;
		// only the two ids travel inside the intent.
		GameApp ga = GameApp.getInstance();
		ga.setCurrentMode(GameApp.MODE_DUEL);
		ga.setGameActivityState(GameApp.NEWGAME);
		ga.setScorePerso(entry.getScorePerso());
		ga.setCurrentDuelLevel(level);
		Intent gameActivity = new Intent(this, Game.class);
		gameActivity.putExtra("idEnigme", entry.getIdEnigme());
		gameActivity.putExtra("idPerso", entry.getIdPerso());
		startActivity(gameActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Runs after the base onDestroy and clears the listeners of every row added in onCreate.
		CallbackCleaner.clearClickListeners(clickableViews);
	}
}
