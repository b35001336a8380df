/*
 * Shows the settings screen, whose one reset button opens a CustomDialog of kind GameApp.RESET.
 * doReset puts the game back to a fresh state in three steps: it rewrites the progress
 * preferences, updates the enigma and duel tables, and raises low joker credits. Nothing in this
 * class calls doReset, which is public. The reset button is kept in clickableViews so that
 * onDestroy can pass it to CallbackCleaner.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.lanrevio.AkinatorAcademy.international.Dialogs.CustomDialog;
import net.lanrevio.AkinatorAcademy.international.Helpers.CallbackCleaner;
import net.lanrevio.AkinatorAcademyDB.Tables;

public class Reglages extends AkinatorAcademyActivity {
	/**
	 * Holds every view that gets a click listener in onCreate, so that onDestroy can clear those
	 * listeners.
	 */
	private ArrayList<View> clickableViews;
	
	public void onCreate(Bundle savedInstanceState) {				
		super.onCreate(savedInstanceState, "Reglages");
		setContentView(R.layout.reglages);
		
		clickableViews = new ArrayList<View>();
		Button resetBtn = (Button) findViewById(R.id.resetBtn);
		TextView titreReglagesTextView = (TextView) findViewById(R.id.titreReglagesTextView);
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/foo.ttf");
		titreReglagesTextView.setTypeface(tf);
		resetBtn.setTypeface(tf);
		
		clickableViews.add(resetBtn);
		
		// Click sur le bouton reset
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog only receives this activity and the RESET kind. The reset work itself
				// is in doReset, not here.
				final CustomDialog resetDialog = new CustomDialog(Reglages.this, GameApp.RESET, R.style.Dialog);
				resetDialog.show();
			}
		});		
	}
	
	// RAZ base de données
	public void doReset() {
		// Marks the next game screen launch as a new game, so that it does not resume an earlier
		// round.
		GameApp.getInstance().setGameActivityState(GameApp.NEWGAME);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("currentLevel", GameApp.LEVEL_BEBE);
		editor.putInt("currentPointsInLevel", 0);
		editor.putInt("oldPixels", 0);
		editor.putBoolean("levelAdulteCompleted", false);
		// commit writes the preferences synchronously, so progress is already back at the starting
		// level before the database work begins.
		editor.commit();
		
		Tables tables = new Tables(this);
		tables.unlockAllEnigmas();
		tables.deleteAllEntriesFromDuelTable();
		
    	// Reads the first row of the joker credits cursor and takes all three credit columns from
    	// it.
    	Cursor c = tables.getJokerCredits();
		c.moveToFirst();
		int credit_joker_image = c.getInt(c.getColumnIndex("credit_joker_image"));
		int credit_joker_lettre = c.getInt(c.getColumnIndex("credit_joker_lettre"));
		int credit_joker_carre = c.getInt(c.getColumnIndex("credit_joker_carre"));
		c.close();
		// A credit at or below 4 is raised to 5, and a higher one is kept. For example, image 2
		// becomes 5 while letter 7 stays 7, so a reset never lowers a joker balance.
		if(credit_joker_image <= 4) {
			credit_joker_image = 5;
		}
		if(credit_joker_lettre <= 4) {
			credit_joker_lettre = 5;
		}
		if(credit_joker_carre <= 4) {
			credit_joker_carre = 5;
		}
		tables.updateJokerCredits(credit_joker_image, credit_joker_lettre, credit_joker_carre);
		// The Tables connection is closed once the credits are written, before the toast confirms
		// the reset.
		tables.close();
		Toast resetToast = Toast.makeText(this, getString(R.string.texte_reset_ok), Toast.LENGTH_LONG);
		resetToast.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Listeners are cleared after the superclass teardown, using the views gathered in
		// onCreate.
		CallbackCleaner.clearClickListeners(clickableViews);
	}
	
}
