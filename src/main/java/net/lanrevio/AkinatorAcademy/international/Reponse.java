/*
 * Judges the answer passed in the "reponse" extra against GameApp's expected response, then shows
 * a win, retry or lost layout. onCreate loads the character row inside a Tables transaction,
 * counts the try and, on a win, computes scores; in arcade mode it also records the result in the
 * duel table. displayContentView fills the chosen layout from fields that onCreate set earlier and
 * wires each button to the next screen for the current game mode. updateScoreViews animates the
 * four sub-scores on background threads, and getTotalScore sums them for display, the duel
 * comparison and the Progression extra.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanrevio.AkinatorAcademy.international.Dialogs.CustomDialog;
import net.lanrevio.AkinatorAcademy.international.Helpers.CallbackCleaner;
import net.lanrevio.AkinatorAcademy.international.Helpers.PhotoHelper;
import net.lanrevio.AkinatorAcademyDB.Tables;

public class Reponse extends AkinatorAcademyActivity {
	/**
	 * description_perso and nom_perso come from getInfoFromDatabase. goodResponse is the expected
	 * answer, trimmed so it can be compared with the trimmed input.
	 */
	private String description_perso, goodResponse, nom_perso;
	private Bundle extras;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private Tables tables;
	/**
	 * calculateScores sets the four plain scores. Each Tmp field is a counter that one of
	 * updateScoreViews' threads steps from 0 up to the matching score.
	 */
	private int niveau_difficulte_perso, notorieteScore, difficulteScore, rapiditeScore,
				efficaciteScore, notorieteScoreTmp, difficulteScoreTmp, rapiditeScoreTmp,
				efficaciteScoreTmp, id_perso, id_enigme;
	private Typeface tf;
	/**
	 * Holds drawable ids for the current level, taken from ga.getAttitudes. Only index 0 is read
	 * in this class.
	 */
	private int[] attitudes_perso;
	private GameApp ga;
	/**
	 * Every button given a listener in displayContentView is added here so that onDestroy can
	 * clear it. Switching layouts through abandon adds more buttons.
	 */
	private ArrayList<View> clickableViews;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Reponse");
		extras = getIntent().getExtras();
		String reponse = null;
		if(extras != null) {
			// When the intent has no extras, reponse stays null and onCreate goes straight to the
			// lost layout without counting a try.
			reponse = extras.getString("reponse").trim();	
		}
		ga = GameApp.getInstance();
		clickableViews = new ArrayList<View>();
    	prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	editor = prefs.edit();
    	// The level source depends on the mode: arcade reads it from preferences, duel from ga,
    	// and any other mode uses the training level. The level then chooses the attitude images.
    	int currentLevel = -1;
    	if(ga.getCurrentMode() == GameApp.MODE_ARCADE) {
    		currentLevel = prefs.getInt("currentLevel", GameApp.LEVEL_BEBE);
    	} else if (ga.getCurrentMode() == GameApp.MODE_DUEL) {
    		currentLevel = ga.getCurrentDuelLevel();
    	} else {
    		currentLevel = ga.getCurrentTrainingLevel();
    	}   	
		attitudes_perso = ga.getAttitudes(currentLevel);
		goodResponse = ga.getResponse().trim();
		id_perso = ga.getIdPerso();
		id_enigme = ga.getIdEnigme();
		
		tf = Typeface.createFromAsset(getAssets(), "fonts/foo.ttf");
		tables = new Tables(this);
		// Each branch below marks the transaction successful only after its own work is done. An
		// exception jumps to catch before that mark, and finally still ends the transaction.
		tables.beginTransaction();
    	try {
    		getInfoFromDatabase();
			
    		if(reponse != null) {
    			// The try count goes up before the answer is checked, so the first submission
    			// counts as try 1. Tries 1 and 2 lead to a retry if wrong, and a third wrong
    			// answer loses, because the check below is below 3.
    			ga.setCurrentTry(ga.getCurrentTry() + 1);
    			// Si la réponse est gagnante
    			if(reponse.equals("goodResponse") || reponse.toUpperCase().equals(goodResponse.toUpperCase())) {
    				// On calcule les scores
    				calculateScores();
    				// Must run after calculateScores, since the win layout reads the score fields
    				// to build its texts and totals.
    				displayContentView(R.layout.reponse_correcte);
    				
    				// En mode arcade, on enregistre le resultat dans la table des duels
    				if(ga.getCurrentMode() == GameApp.MODE_ARCADE) {
    					// The arcade result stores the enigma id, the total score and the three
    					// arcade joker values. It is part of the same transaction as the character
    					// read.
    					tables.updateEntryDuelTable(id_enigme, getTotalScore(), ga.getArcadeJokerLettre(), ga.getArcadeJokerImage(), ga.getArcadeJokerCarre());
    				}
    				tables.setTransactionSuccessful();
    			}  else {
    				if (ga.getCurrentTry() < 3) {
    					// L'utilisateur peut retenter sa chance
    					// The deduction of 10 happens only when points are non-zero. It can go
    					// below zero if the current points are not a multiple of 10.
    					if(ga.getCurrentPoints() != 0) {
    						// On retire des points à l'utilisateur
    						ga.setCurrentPoints(ga.getCurrentPoints() - 10);
    					}
    					displayContentView(R.layout.reponse_fausse_retente);
        				tables.setTransactionSuccessful();
    				} else {
    					// Sinon l'utilisateur a perdu
    					displayContentView(R.layout.reponse_fausse_perdu);
    					tables.setTransactionSuccessful();
    				}
    			}
    		} else {
    			// Without an answer no try is counted and no points are removed; the lost layout
    			// is shown at once.
    			displayContentView(R.layout.reponse_fausse_perdu);
    			tables.setTransactionSuccessful();
    		}	
    		
    	} catch (Exception e) {
    		// The exception is only printed. The activity stays open, with whatever layout was set
    		// before the failure.
    		e.printStackTrace();
    	} finally {
    		tables.endTransaction();
    		// On every path, the retry one included, the Tables connection is closed here.
    		tables.close();
    	}					
	}
	
	// Récupère les informations sur le personnage à partir de la base de données
	private void getInfoFromDatabase() {
    	// Selects the character by id_perso and reads its first row. niveau_difficulte_perso feeds
    	// the notoriety score in calculateScores.
    	Cursor c = tables.selectFromCharactersTable("id_perso", String.valueOf(id_perso));
		c.moveToFirst();	
		description_perso = c.getString(c.getColumnIndex("description_perso"));			
		niveau_difficulte_perso = c.getInt(c.getColumnIndex("niveau_difficulte_perso"));
		nom_perso = c.getString(c.getColumnIndex("nom_perso"));
		c.close();
	}
	
	// Affiche le layout correspondant au contexte
	private void displayContentView(int contentView) {
		// The new layout must be set first, because every findViewById below looks up views in it.
		setContentView(contentView);
		if(contentView == R.layout.reponse_correcte) {
			ImageView persoImageView = (ImageView) findViewById(R.id.persoImageView);
			persoImageView.setImageResource(attitudes_perso[0]);
			TextView bulle1TextView = (TextView) findViewById(R.id.bulle1_TextView);
			TextView bulle2TextView = (TextView) findViewById(R.id.bulle2_TextView);
			if(ga.getCurrentMode() == GameApp.MODE_ARCADE) {
				bulle1TextView.setText(getString(R.string.texte_bulle_gagne_arcade1));
				bulle2TextView.setText(getString(R.string.texte_bulle_gagne_arcade2));	
				// In arcade mode a win adds one to both playedGames and wonGames in the
				// preferences.
				int playedGames = prefs.getInt("playedGames", 0);
				int wonGames = prefs.getInt("wonGames", 0);
				editor.putInt("playedGames", playedGames + 1);
				editor.putInt("wonGames", wonGames + 1);
				editor.commit();
			} else if (ga.getCurrentMode() == GameApp.MODE_DUEL && getTotalScore() > ga.getScorePerso()) {
				bulle1TextView.setText(getString(R.string.texte_bulle_gagne_duel1));
				bulle2TextView.setText(getString(R.string.texte_bulle_gagne_duel2));
			} else if (ga.getCurrentMode() == GameApp.MODE_DUEL && getTotalScore() == ga.getScorePerso()) {
				bulle1TextView.setText(getString(R.string.texte_bulle_egalite_duel1));
				bulle2TextView.setText(getString(R.string.texte_bulle_egalite_duel2));	
				persoImageView.setImageResource(attitudes_perso[0]);
			} else if (ga.getCurrentMode() == GameApp.MODE_DUEL && getTotalScore() < ga.getScorePerso()) {
				bulle1TextView.setText(getString(R.string.texte_bulle_perdu_duel1));
				bulle2TextView.setText(getString(R.string.texte_bulle_perdu_duel2));	
				persoImageView.setImageResource(attitudes_perso[0]);
			} else if(ga.getCurrentMode() == GameApp.MODE_TRAINING_BY_CATEGORY || ga.getCurrentMode() == GameApp.MODE_TRAINING_ALL_CATEGORIES) {
				bulle1TextView.setText(getString(R.string.texte_bulle_gagne_entrainement1));
				bulle2TextView.setText(getString(R.string.texte_bulle_gagne_entrainement2));
			}
			
			new PhotoHelper(this);
			final ImageView reponseImageView = (ImageView) findViewById(R.id.reponseImageView);
			reponseImageView.setImageResource(R.drawable.personage_placeholder);
			TextView reponseTextView = (TextView) findViewById(R.id.reponseTextView);
			reponseTextView.setText(nom_perso);
			TextView descriptionPersoTextView = (TextView) findViewById(R.id.descriptionPersoTextView);
			descriptionPersoTextView.setText(description_perso);
			
			final TextView scoreTextView = (TextView) findViewById(R.id.scoreTextView);
			final TextView shadowScoreTextView = (TextView) findViewById(R.id.shadowScoreTextView);
			// Starts the animated sub-scores, which run in the background. The total just below is
			// set at once and does not wait for them.
			updateScoreViews();
			scoreTextView.setTypeface(tf);
			shadowScoreTextView.setTypeface(tf);
			scoreTextView.setText(String.valueOf(getTotalScore()) + " Gz");
			shadowScoreTextView.setText(String.valueOf(getTotalScore()) + " Gz");
			
			Button terminerBtn = (Button) findViewById(R.id.terminerBtn);
			terminerBtn.setTypeface(tf);		
			// In the training modes the finish button shows the new game text, because its click
			// starts a fresh Game.
			if(ga.getCurrentMode() == GameApp.MODE_TRAINING_BY_CATEGORY || ga.getCurrentMode() == GameApp.MODE_TRAINING_ALL_CATEGORIES) {
				terminerBtn.setText(getString(R.string.texte_nouvelle_partie));
			}
			
			clickableViews.add(terminerBtn);
			// Click sur le bouton "terminer"
			terminerBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A click in arcade mode opens Progression with newPoints set to the total.
					// Duel mode returns to Duel with CLEAR_TOP, and the training modes reopen Game
					// as NEWGAME.
					if(ga.getCurrentMode() == GameApp.MODE_ARCADE) {
						Intent progressionActivity = new Intent(Reponse.this, Progression.class);
				    	progressionActivity.putExtra("newPoints", getTotalScore());
				    	startActivity(progressionActivity);
					} else if (ga.getCurrentMode() == GameApp.MODE_DUEL){
						Intent duelActivity = new Intent(Reponse.this, Duel.class);
						duelActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(duelActivity);
					} else if(ga.getCurrentMode() == GameApp.MODE_TRAINING_BY_CATEGORY || ga.getCurrentMode() == GameApp.MODE_TRAINING_ALL_CATEGORIES) {
						Intent gameActivity = new Intent(Reponse.this, Game.class);
				    	gameActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	ga.setGameActivityState(GameApp.NEWGAME);
				    	startActivity(gameActivity);
					}
				}
			});
			
		} else if (contentView == R.layout.reponse_fausse_perdu) {
			ImageView persoImageView = (ImageView) findViewById(R.id.persoImageView);
			persoImageView.setImageResource(attitudes_perso[0]);
			
			new PhotoHelper(this);
			final ImageView reponseImageView = (ImageView) findViewById(R.id.reponseImageView);
			reponseImageView.setImageResource(R.drawable.personage_placeholder);
			
			TextView reponseTextView = (TextView) findViewById(R.id.reponseTextView);
			reponseTextView.setText(nom_perso);
			TextView descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
			descriptionTextView.setText(description_perso);
			
			Button indicesBtn = (Button) findViewById(R.id.indicesBtn);
			Button nouvellePartieBtn = (Button) findViewById(R.id.nouvellePartieBtn);
			indicesBtn.setTypeface(tf);
			nouvellePartieBtn.setTypeface(tf);
			
			clickableViews.add(indicesBtn);
			clickableViews.add(nouvellePartieBtn);
			// Click sur le bouton "indices"
			indicesBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {			
					final CustomDialog indicesDialog = new CustomDialog(Reponse.this, GameApp.INDICES, R.style.Dialog);
					indicesDialog.show();
				}
			});
			
			// Click sur le bouton "nouvelle partie"
			nouvellePartieBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Here a click in arcade mode starts a new Game directly, unlike the win
					// layout, which goes through Progression.
					if(ga.getCurrentMode() == GameApp.MODE_ARCADE){
						Intent gameActivity = new Intent(Reponse.this, Game.class);
				    	ga.setGameActivityState(GameApp.NEWGAME);
				    	gameActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	startActivity(gameActivity);
					} else if (ga.getCurrentMode() == GameApp.MODE_DUEL){
						Intent duelActivity = new Intent(Reponse.this, Duel.class);
						duelActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(duelActivity);
					} else if(ga.getCurrentMode() == GameApp.MODE_TRAINING_BY_CATEGORY || ga.getCurrentMode() == GameApp.MODE_TRAINING_ALL_CATEGORIES) {
						Intent gameActivity = new Intent(Reponse.this, Game.class);
				    	gameActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    	ga.setGameActivityState(GameApp.NEWGAME);
				    	startActivity(gameActivity);
					}
				}
			});
		} else if(contentView == R.layout.reponse_fausse_retente) {
			ImageView persoImageView = (ImageView) findViewById(R.id.persoImageView);
			// The retry image is chosen by try number, and both tries 1 and 2 use attitude index
			// 0.
			if (ga.getCurrentTry() == 1) {
				persoImageView.setImageResource(attitudes_perso[0]);
			} else if(ga.getCurrentTry() == 2){
				persoImageView.setImageResource(attitudes_perso[0]);
			}
			
			Button continuerBtn = (Button) findViewById(R.id.continuerBtn);
			Button reproposerBtn = (Button) findViewById(R.id.reproposerBtn);
			Button abandonnerBtn = (Button) findViewById(R.id.abandonnerBtn);
			continuerBtn.setTypeface(tf);
			reproposerBtn.setTypeface(tf);
			abandonnerBtn.setTypeface(tf);
			
			clickableViews.add(continuerBtn);
			clickableViews.add(reproposerBtn);
			clickableViews.add(abandonnerBtn);
			// Click sur le bouton "continuer"
			continuerBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent gameActivity = new Intent(Reponse.this, Game.class);
					gameActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Reopens Game with the state set to RESUMED rather than NEWGAME.
					ga.setGameActivityState(GameApp.RESUMED);
					startActivity(gameActivity);
				}
			});
			
			// Click sur le bouton "reproposer"
			reproposerBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent propositionActivity = new Intent(Reponse.this, Proposition.class);
					propositionActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The "from" extra is set to "proposition" so that Proposition is reopened
					// with this value.
					propositionActivity.putExtra("from", "proposition");
					startActivity(propositionActivity);
				}
			});
			
			// Click sur le bouton "abandonner"
			abandonnerBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Abandoning swaps to the lost layout in place, without a new activity. The
					// lost layout's buttons are then wired and added to clickableViews as well.
					displayContentView(R.layout.reponse_fausse_perdu);
				}
			});
		}
		
		// Not every layout contains a menu button, so findViewById may return null. The button is
		// only wired when it exists.
		Button menuBtn = (Button) findViewById(R.id.menuBtn);
		if(menuBtn != null) {
			menuBtn.setTypeface(tf);		
			clickableViews.add(menuBtn);
			// Click sur le bouton "menu"
			menuBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent menuActivity = new Intent(Reponse.this, MainMenu.class);
					menuActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(menuActivity);
				}
			});
		}
	}
	
	// Mise a jour animee de l'affichage des differents scores
	private void updateScoreViews(){
		// Each of the four threads counts its Tmp field from 0 up to its score, sleeping between
		// steps, and posts each value to the UI thread. Notoriety steps every 10 ms and the others
		// every 80 ms. For example, a score of 40 takes about 0.4 s at 10 ms but about 3.2 s at 80
		// ms.
		Thread threadNotoriete = new Thread() {
			public void run() {
				final TextView notorieteScoreTextView = (TextView) findViewById(R.id.notorieteScoreTextView);
				notorieteScoreTmp = 0;
				while(notorieteScoreTmp < notorieteScore) {
					notorieteScoreTmp++;
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// The posted Runnable reads the field when it runs, so it shows the
							// counter's value at that moment, not at posting time.
							notorieteScoreTextView.setText(" " + String.valueOf(notorieteScoreTmp));
						}
					});
				}
			}
		};
		
		threadNotoriete.start();
		
		// Follows the same pattern as the notoriety thread, with an 80 ms step.
		Thread threadDifficulte = new Thread() {
			public void run() {
				final TextView difficulteScoreTextView = (TextView) findViewById(R.id.difficulteScoreTextView);
				difficulteScoreTmp = 0;
				while(difficulteScoreTmp < difficulteScore) {
					difficulteScoreTmp++;
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							difficulteScoreTextView.setText(" " + String.valueOf(difficulteScoreTmp));
						}
					});
				}
			}
		};
		threadDifficulte.start();
		
		// Follows the same counting pattern for the speed score.
		Thread threadRapidite = new Thread() {
			public void run() {
				final TextView rapiditeScoreTextView = (TextView) findViewById(R.id.rapiditeScoreTextView);
				rapiditeScoreTmp = 0;
				while(rapiditeScoreTmp < rapiditeScore) {
					rapiditeScoreTmp++;
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							rapiditeScoreTextView.setText(" " + String.valueOf(rapiditeScoreTmp));
						}
					});
				}
			}
		};
		threadRapidite.start();
		
		// Follows the same counting pattern for the efficiency score.
		Thread threadEfficacite = new Thread() {
			public void run() {
				final TextView efficaciteScoreTextView = (TextView) findViewById(R.id.efficaciteScoreTextView);
				efficaciteScoreTmp = 0;
				while(efficaciteScoreTmp < efficaciteScore) {
					efficaciteScoreTmp++;
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							efficaciteScoreTextView.setText(" " + String.valueOf(efficaciteScoreTmp));
						}
					});
				}
			}
		};
		threadEfficacite.start();
	}
	
	// Calcul des points en fonction du niveau de difficulte du personnage, du niveau de jeu, du nombre d'indices et du nombre d'essais
	private void calculateScores() {
		// Scores are earned only while the current points are above zero. At zero or below, all
		// four scores are 0, so getTotalScore returns 0.
		if(ga.getCurrentPoints() > 0) {
			int currentLevel = -1;
			if(ga.getCurrentMode() == GameApp.MODE_DUEL) {
				currentLevel = ga.getCurrentDuelLevel();
			} else if(ga.getCurrentMode() == GameApp.MODE_ARCADE) {
				currentLevel = prefs.getInt("currentLevel", GameApp.LEVEL_BEBE);
			} else if (ga.getCurrentMode() == GameApp.MODE_TRAINING_BY_CATEGORY || ga.getCurrentMode() == GameApp.MODE_TRAINING_ALL_CATEGORIES) {
				currentLevel = ga.getCurrentTrainingLevel();
			}
			// constantLevel stays -1 when the level matches none of the four known levels.
			int constantLevel = -1;
			if (currentLevel == GameApp.LEVEL_BEBE) {
				constantLevel = GameApp.GAMEPLAY_POINTS_LEVEL_EASY_CONSTANT;
			} else if (currentLevel == GameApp.LEVEL_ENFANT) {
				constantLevel = GameApp.GAMEPLAY_POINTS_LEVEL_MEDIUM_CONSTANT;
			} else if (currentLevel == GameApp.LEVEL_ADO) {
				constantLevel = GameApp.GAMEPLAY_POINTS_LEVEL_HARD_CONSTANT;
			} else if (currentLevel == GameApp.LEVEL_ADULTE) {
				constantLevel = GameApp.GAMEPLAY_POINTS_LEVEL_EXPERT_CONSTANT;
			} 
			notorieteScore = niveau_difficulte_perso * GameApp.SCORE_NOTORIETE_CONSTANT * constantLevel;
			difficulteScore = GameApp.SCORE_DIFFICULTE_CONSTANT * constantLevel;
			// Fewer hints give more points. For example, a max hint index of 5 gives a factor of
			// 21 - 5 = 16.
			rapiditeScore = (21 - ga.getCurrentMaxIndice()) * GameApp.SCORE_RAPIDITE_CONSTANT * constantLevel;
			// Fewer tries give more points. Try 1 gives a factor of 3 and try 3 gives a factor of
			// 1.
			efficaciteScore = (4 - ga.getCurrentTry()) * GameApp.SCORE_EFFICACITE_CONSTANT * constantLevel;
		} else {
			notorieteScore = 0;
			difficulteScore = 0;
			rapiditeScore = 0;
			efficaciteScore = 0;
		}
	}
	
	/**
	 * Gives the total shown on screen, compared in duels, stored in the arcade record and sent to
	 * Progression.
	 */
	private int getTotalScore() {
		return notorieteScore + difficulteScore + rapiditeScore + efficaciteScore;
	}

	// Gestion des boutons physiques
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyHaveBeenHandled = false;
		// The back key always opens MainMenu with CLEAR_TOP and reports the key as handled. Any
		// other key returns false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent menuActivity = new Intent(this, MainMenu.class);
			menuActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(menuActivity);
			keyHaveBeenHandled = true;
		}
			
		return keyHaveBeenHandled;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears every listener gathered in clickableViews, across all the layouts this activity
		// has shown.
		CallbackCleaner.clearClickListeners(clickableViews);
	}
}
