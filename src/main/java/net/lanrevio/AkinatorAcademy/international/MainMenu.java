/*
 * Builds the main menu: every button gets the asset font and a click listener, and each one is
 * recorded so onDestroy can hand them to CallbackCleaner. Play starts a new arcade game through
 * the GameApp settings. Five buttons open their screen through openOnClick. The OpenFeint button
 * shows either a toast or a sign-in dialog, depending on a stored preference.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import net.lanrevio.AkinatorAcademy.international.Dialogs.CustomDialog;
import net.lanrevio.AkinatorAcademy.international.Factories.CustomToastFactory;
import net.lanrevio.AkinatorAcademy.international.Helpers.CallbackCleaner;

/**
 * Main menu: a new arcade game, training, the duels, the information screens and OpenFeint.
 */
public class MainMenu extends AkinatorAcademyActivity {
	/**
	 * Every button given a listener in onCreate, filled in the order they are set up.
	 */
	private ArrayList<View> clickableViews;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "MainMenu");
		setContentView(R.layout.main_menu);

		clickableViews = new ArrayList<View>();
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/foo.ttf");

		Button jouerBtn = (Button) findViewById(R.id.jouerBtn);
		jouerBtn.setTypeface(tf);
		clickableViews.add(jouerBtn);
		jouerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A new arcade game at the saved level
				GameApp ga = GameApp.getInstance();
				// No level is set here, unlike in training and duel; only the mode and the
				// new-game state are set before Game starts.
				ga.setCurrentMode(GameApp.MODE_ARCADE);
				ga.setGameActivityState(GameApp.NEWGAME);
				startActivity(new Intent(MainMenu.this, Game.class));
			}
		});

		// Each call sets the font, records the button and opens its screen class on a tap.
		openOnClick(R.id.entrainementBtn, Entrainement.class, tf);
		openOnClick(R.id.duelBtn, Duel.class, tf);
		openOnClick(R.id.infosBtn, Infos.class, tf);
		openOnClick(R.id.reglesBtn, Regles.class, tf);
		openOnClick(R.id.reglagesBtn, Reglages.class, tf);

		Button openfeintBtn = (Button) findViewById(R.id.openfeintBtn);
		openfeintBtn.setTypeface(tf);
		clickableViews.add(openfeintBtn);
		openfeintBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The sign-in dialog is offered until OpenFeint has been initialised once
				if (PreferenceManager.getDefaultSharedPreferences(MainMenu.this).getBoolean("openfeintInitialized", false)) {
					CustomToastFactory factory = new CustomToastFactory(MainMenu.this);
					factory.generateToast(getString(R.string.texte_openfeint_initialized), Gravity.TOP).show();
				} else {
					CustomDialog openfeintDialog = new CustomDialog(MainMenu.this, GameApp.OPENFEINT, R.style.Dialog);
					openfeintDialog.show();
				}
			}
		});
	}

	/**
	 * The class is captured by the listener, so one helper serves every plain navigation button.
	 */
	private void openOnClick(int buttonId, final Class<?> screen, Typeface tf) {
		Button button = (Button) findViewById(buttonId);
		button.setTypeface(tf);
		clickableViews.add(button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainMenu.this, screen));
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the listeners of every button recorded in onCreate, after the base onDestroy.
		CallbackCleaner.clearClickListeners(clickableViews);
	}
}
