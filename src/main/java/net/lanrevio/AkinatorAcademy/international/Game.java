/*
 * Runs one round of the guessing game. The player pages through numbered hints about a hidden
 * character and loses points for each newly reached hint, and can open a letter grid or a
 * four-choice panel as jokers before answering in the Proposition or Reponse activities. State
 * shared with those activities lives in the GameApp singleton: mode, level, hint position, points,
 * joker flags and credits, and letter lists. The Tables helper supplies enigmas, hints, names,
 * wrong choices and joker credits from the database. A new game loads its enigma on a worker
 * thread and builds the screen through initUI, while a resumed game repaints from GameApp through
 * updateUI; joker packs are bought through BillingService, whose answers reach the inner purchase
 * observer and end in creditAccount.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.evriza.capptain.android.sdk.CapptainAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import net.lanrevio.AkinatorAcademy.international.DataTypes.Indice;
import net.lanrevio.AkinatorAcademy.international.DataTypes.Lettre;
import net.lanrevio.AkinatorAcademy.international.Dialogs.CustomDialog;
import net.lanrevio.AkinatorAcademy.international.Factories.CustomToastFactory;
import net.lanrevio.AkinatorAcademy.international.Helpers.CallbackCleaner;
import net.lanrevio.AkinatorAcademy.international.Helpers.CountryCodeHelper;
import net.lanrevio.AkinatorAcademyDB.Tables;
import net.lanrevio.inApp.BillingService;
import net.lanrevio.inApp.Consts;
import net.lanrevio.inApp.PurchaseObserver;
import net.lanrevio.inApp.ResponseHandler;

/**
 * Fields hold views, the level-derived points multiplier and per-activity joker flags; anything
 * that must outlive this activity instance is written to GameApp or to preferences instead.
 */
public class Game extends AkinatorAcademyActivity {
	private static final String TAG = "Game";
	/**
	 * Static, so the last decoded character bitmap outlives this instance; the resumed path in
	 * onCreate and initUI both overwrite it with attitudes_perso[0].
	 */
	private static Bitmap bmp;
	private GameApp ga;
	private LayoutInflater mInflater;
	private Bundle extras;
	/**
	 * constantLevel scales every score and penalty; arcadeJokerLettre and arcadeJokerCarre hold,
	 * in duel mode, the hint numbers at which each joker opens (read in initUI); scorePerso is the
	 * duel score to beat.
	 */
	private int id_perso, id_enigme, constantLevel, niveau_difficulte_perso,
			arcadeJokerLettre, arcadeJokerCarre, currentLevel,
			scorePerso;
	private ImageView persoImageView, nuageLettreImageView, nuageCarreImageView;
	/**
	 * Drawable ids that GameApp returns for the current level; only entry 0 is ever shown here.
	 */
	private int[] attitudes_perso;
	private CustomDialog spinningWheel;
	private TextView titreIndiceTextView, indiceTextView,
			compteurJokerLettre, compteurJokerCarre;
	private Button jokerLettreBtn, jokerCarreBtn, proposerBtn, quitBtn,
			leftArrow, rightArrow, abandonnerBtn;
	private LinearLayout indiceLettreLinearLayout, quitLinearLayout,
			leftArrowLinearLayout, rightArrowLinearLayout;
	private RelativeLayout indiceCarreRelativeLayout;
	/**
	 * Letter cells of the letter joker in response order, with one entry per character including
	 * spaces, so index i matches character i of the response; placeStartingLetters relies on this.
	 */
	private ArrayList<Lettre> lettresArrayList;
	/**
	 * enigmasAvailable is written by the loading thread and read in onFinishCollectingInfos only
	 * after that thread posts back; quitBtnHasBeenClicked is true only during the updateUI call
	 * made by the quit handlers.
	 */
	private boolean enigmasAvailable, quitBtnHasBeenClicked;
	private Tables tables;
	private String idCategorie;
	private SharedPreferences prefs;
	/**
	 * Every view that gets a click listener is added here so onDestroy can clear all listeners in
	 * one pass; a new listener added elsewhere should also add its view.
	 */
	private ArrayList<View> clickableViews;
	private CountryCodeHelper cch;
	private Random randGen;
	private Typeface tf;
	// InApp Related
	private BillingService mBillingService;
	private GamePurchaseObserver gamePurchaseObserver;
	private Handler mHandler;
	/**
	 * Managed dialog ids handled by onCreateDialog and shown by the billing code.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	/**
	 * Preference key set once the transactions have been restored.
	 */
	private static final String DB_INITIALIZED = "db_initialized";

	// Variables related to the indices system
	private boolean indiceBarrierEnfantHit, indiceBarrierAdoHit,
			indiceBarrierAdulteHit, jokerCarreHasBeenUsed,
			jokerLettreHasBeenUsed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Game");
		setContentView(R.layout.game);
		// GET APPGLOBAL VARIABLE HERE
		ga = GameApp.getInstance();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		clickableViews = new ArrayList<View>();
		jokerCarreHasBeenUsed = false;
		jokerLettreHasBeenUsed = false;
		quitBtnHasBeenClicked = false;
		randGen = new Random();
		mInflater = LayoutInflater.from(this);
		cch = new CountryCodeHelper();
		// In app related
		mHandler = new Handler();
		// The observer receives this activity's Handler; it is registered in
		// checkMarketBillingService and unregistered in onDestroy.
		gamePurchaseObserver = new GamePurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);

		// Hit Flags while using indices sytem
		indiceBarrierEnfantHit = false;
		indiceBarrierAdoHit = false;
		indiceBarrierAdulteHit = false;

		// Retrieve the enigma ID and character ID
		extras = getIntent().getExtras();
		// Without extras, or without a given key, the id keeps the field default 0; modes that
		// draw an enigma at random overwrite both ids in getInfoFromDatabase anyway.
		if (extras != null) {
			if (extras.containsKey("idEnigme")) {
				id_enigme = extras.getInt("idEnigme");
				ga.setIdEnigme(id_enigme);
			}
			if (extras.containsKey("idPerso")) {
				id_perso = extras.getInt("idPerso");
				ga.setIdPerso(id_perso);
			}
		}

		// Get the current level
		currentLevel = -1;
		if (ga.getCurrentMode() == GameApp.MODE_DUEL) {
			currentLevel = ga.getCurrentDuelLevel();
		} else if (ga.getCurrentMode() == GameApp.MODE_ARCADE) {
			// The arcade level is read from preferences, defaulting to LEVEL_BEBE, while duel and
			// training levels come from GameApp.
			currentLevel = prefs.getInt("currentLevel", GameApp.LEVEL_BEBE);
		} else if (ga.getCurrentMode() == GameApp.MODE_TRAINING_BY_CATEGORY
				|| ga.getCurrentMode() == GameApp.MODE_TRAINING_ALL_CATEGORIES) {
			currentLevel = ga.getCurrentTrainingLevel();
		}
		// Maps the level to the multiplier used by initScore and by the forward-arrow penalty.
		if (currentLevel == GameApp.LEVEL_BEBE) {
			constantLevel = GameApp.GAMEPLAY_POINTS_LEVEL_EASY_CONSTANT;
		} else if (currentLevel == GameApp.LEVEL_ENFANT) {
			constantLevel = GameApp.GAMEPLAY_POINTS_LEVEL_MEDIUM_CONSTANT;
		} else if (currentLevel == GameApp.LEVEL_ADO) {
			constantLevel = GameApp.GAMEPLAY_POINTS_LEVEL_HARD_CONSTANT;
		} else if (currentLevel == GameApp.LEVEL_ADULTE) {
			constantLevel = GameApp.GAMEPLAY_POINTS_LEVEL_EXPERT_CONSTANT;
		}
		// Get the category ID
		idCategorie = ga.getIdCategorie();

		// UI elements
		titreIndiceTextView = (TextView) findViewById(R.id.titreIndiceTextView);
		indiceTextView = (TextView) findViewById(R.id.indiceTextView);
		Button aideBtn = (Button) findViewById(R.id.aideBtn);
		jokerLettreBtn = (Button) findViewById(R.id.jokerLettreBtn);
		jokerCarreBtn = (Button) findViewById(R.id.jokerCarreBtn);
		quitBtn = (Button) findViewById(R.id.quitBtn);
		quitLinearLayout = (LinearLayout) findViewById(R.id.quitLinearLayout);
		proposerBtn = (Button) findViewById(R.id.proposerBtn);
		abandonnerBtn = (Button) findViewById(R.id.abandonnerBtn);
		leftArrow = (Button) findViewById(R.id.flecheGBtn);
		rightArrow = (Button) findViewById(R.id.flecheDBtn);
		leftArrowLinearLayout = (LinearLayout) findViewById(R.id.flecheGLinearLayout);
		rightArrowLinearLayout = (LinearLayout) findViewById(R.id.flecheDLinearLayout);
		nuageLettreImageView = (ImageView) findViewById(R.id.nuageLettreImageView);
		nuageCarreImageView = (ImageView) findViewById(R.id.nuageCarreImageView);
		persoImageView = (ImageView) findViewById(R.id.persoImageView);
		indiceCarreRelativeLayout = (RelativeLayout) findViewById(R.id.indiceCarreRelativeLayout);
		indiceLettreLinearLayout = (LinearLayout) findViewById(R.id.indiceLettreLinearLayout);
		compteurJokerLettre = (TextView) findViewById(R.id.compteurJokerLettre);
		compteurJokerCarre = (TextView) findViewById(R.id.compteurJokerCarre);
		// Collected for onDestroy's listener cleanup.
		clickableViews.add(aideBtn);
		clickableViews.add(proposerBtn);
		clickableViews.add(abandonnerBtn);
		clickableViews.add(rightArrowLinearLayout);
		clickableViews.add(rightArrow);
		clickableViews.add(leftArrowLinearLayout);
		clickableViews.add(leftArrow);
		clickableViews.add(jokerLettreBtn);
		clickableViews.add(jokerCarreBtn);
		clickableViews.add(quitBtn);
		clickableViews.add(quitLinearLayout);

		aideBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomDialog aideDialog = new CustomDialog(Game.this,
						GameApp.AIDE, R.style.Dialog);
				aideDialog.show();
			}

		});

		// The 'from' extra marks this entry point as 'proposition'; the letter grid opens the same
		// activity with 'jokerLettre'.
		proposerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Open proposition activity
				Intent proposerActivity = new Intent(Game.this,
						Proposition.class);
				proposerActivity.putExtra("from", "proposition");
				startActivity(proposerActivity);
			}

		});

		abandonnerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Show dialog here
				CustomDialog abandonDialog = new CustomDialog(Game.this,
						GameApp.ABANDON, R.style.Dialog);
				abandonDialog.show();
			}
		});

		// Layout and button carry identical forward handlers so a tap on either area works. Moving
		// forward stops at MAX_INDICE. A penalty applies only when stepping past the furthest hint
		// reached: from hint 3 with a maximum of 3 the player lands on 4, loses 2 * constantLevel
		// and the maximum becomes 4; going back to 2 and forward to 3 costs nothing because 2
		// differs from the maximum 4.
		rightArrowLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int currentIndice = ga.getCurrentIndice();
				if (currentIndice < GameApp.MAX_INDICE) {
					ga.setCurrentIndice(currentIndice + 1);
					// Compares the index from before the increment, so this holds only when
					// leaving the furthest hint.
					if (currentIndice == ga.getCurrentMaxIndice()) { // Si nouvel
																		// indice
																		// atteint
						int perte = 2 * constantLevel;
						// decreaseCurrentPoints repaints once with the old index; the updateUI
						// call just below repaints again with the new one.
						decreaseCurrentPoints(perte, false);
						ga.setCurrentMaxIndice(currentIndice + 1);
					}
					updateUI(ga.getCurrentIndice());
				}
			}
		});

		// Same logic as the layout handler above; keep both in step when changing either.
		rightArrow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int currentIndice = ga.getCurrentIndice();
				if (currentIndice < GameApp.MAX_INDICE) {
					ga.setCurrentIndice(currentIndice + 1);
					if (currentIndice == ga.getCurrentMaxIndice()) { // Si nouvel
																		// indice
																		// atteint
						int perte = 2 * constantLevel;
						decreaseCurrentPoints(perte, false);
						ga.setCurrentMaxIndice(currentIndice + 1);
					}
					updateUI(ga.getCurrentIndice());
				}
			}
		});

		// Back navigation first checks the barrier flags armed by updateUI. An armed barrier turns
		// this tap into a one-off explanation: the dialog shows, the flag is cleared, a preference
		// records that the barrier was seen, and the back arrow is dimmed and disabled instead of
		// moving. Only with no barrier armed does the hint go back one step, never below
		// MIN_INDICE.
		leftArrowLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (indiceBarrierEnfantHit) { // Si la barriere de l'indice
												// enfant a ete atteinte pour la
												// 1ere fois
					CustomDialog barrierEnfantDialog = new CustomDialog(
							Game.this,
							GameApp.INDICE_BARRIER,
							R.style.Dialog);
					barrierEnfantDialog.show();
					indiceBarrierEnfantHit = false;
					// Save in shared prefs that the user has hit the barrier
					// for the first time
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("indiceBarrierEnfantAlreadyHit", true);
					editor.commit();
					leftArrow.setClickable(false);
					leftArrowLinearLayout.setClickable(false);
					// mutate gives this button its own drawable state, so the alpha of 100 out of
					// 255 does not dim other views that share the same resource.
					Drawable d = leftArrow.getBackground();
					d.mutate().setAlpha(100);
					leftArrow.setBackgroundDrawable(d);
				} else if (indiceBarrierAdoHit) {
					CustomDialog barrierAdoDialog = new CustomDialog(Game.this,
							GameApp.INDICE_BARRIER,
							R.style.Dialog);
					barrierAdoDialog.show();
					indiceBarrierAdoHit = false;
					// Save in shared prefs that the user has hit the barrier
					// for the first time
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("indiceBarrierAdoAlreadyHit", true);
					editor.commit();
					leftArrow.setClickable(false);
					leftArrowLinearLayout.setClickable(false);
					Drawable d = leftArrow.getBackground();
					d.mutate().setAlpha(100);
					leftArrow.setBackgroundDrawable(d);
				} else if (indiceBarrierAdulteHit) {
					CustomDialog barrierAdulteDialog = new CustomDialog(
							Game.this,
							GameApp.INDICE_BARRIER,
							R.style.Dialog);
					barrierAdulteDialog.show();
					indiceBarrierAdulteHit = false;
					// Save in shared prefs that the user has hit the barrier
					// for the first time
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("indiceBarrierAdulteAlreadyHit", true);
					editor.commit();
					leftArrow.setClickable(false);
					leftArrowLinearLayout.setClickable(false);
					Drawable d = leftArrow.getBackground();
					d.mutate().setAlpha(100);
					leftArrow.setBackgroundDrawable(d);
				} else {
					int currentIndice = ga.getCurrentIndice();
					// At MIN_INDICE the tap does nothing.
					if (currentIndice > GameApp.MIN_INDICE) {
						ga.setCurrentIndice(--currentIndice);
						updateUI(ga.getCurrentIndice());
					}
				}
			}
		});

		// Mirror of the layout handler above for the arrow button itself; keep both in step.
		leftArrow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (indiceBarrierEnfantHit) { // Si la barriere de l'indice
												// enfant a ete atteinte pour la
												// 1ere fois
					CustomDialog barrierEnfantDialog = new CustomDialog(
							Game.this,
							GameApp.INDICE_BARRIER,
							R.style.Dialog);
					barrierEnfantDialog.show();
					indiceBarrierEnfantHit = false;
					// Save in shared prefs that the user has hit the barrier
					// for the first time
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("indiceBarrierEnfantAlreadyHit", true);
					editor.commit();
					// Griser la fleche gauche
					leftArrow.setClickable(false);
					leftArrowLinearLayout.setClickable(false);
					Drawable d = leftArrow.getBackground();
					d.mutate().setAlpha(100);
					leftArrow.setBackgroundDrawable(d);
				} else if (indiceBarrierAdoHit) {
					CustomDialog barrierAdoDialog = new CustomDialog(Game.this,
							GameApp.INDICE_BARRIER,
							R.style.Dialog);
					barrierAdoDialog.show();
					indiceBarrierAdoHit = false;
					// Save in shared prefs that the user has hit the barrier
					// for the first time
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("indiceBarrierAdoAlreadyHit", true);
					editor.commit();
					leftArrow.setClickable(false);
					leftArrowLinearLayout.setClickable(false);
					Drawable d = leftArrow.getBackground();
					d.mutate().setAlpha(100);
					leftArrow.setBackgroundDrawable(d);
				} else if (indiceBarrierAdulteHit) {
					CustomDialog barrierAdulteDialog = new CustomDialog(
							Game.this,
							GameApp.INDICE_BARRIER,
							R.style.Dialog);
					barrierAdulteDialog.show();
					indiceBarrierAdulteHit = false;
					// Save in shared prefs that the user has hit the barrier
					// for the first time
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("indiceBarrierAdulteAlreadyHit", true);
					editor.commit();
					leftArrow.setClickable(false);
					leftArrowLinearLayout.setClickable(false);
					Drawable d = leftArrow.getBackground();
					d.mutate().setAlpha(100);
					leftArrow.setBackgroundDrawable(d);
				} else {
					int currentIndice = ga.getCurrentIndice();
					if (currentIndice > GameApp.MIN_INDICE) {
						ga.setCurrentIndice(--currentIndice);
						updateUI(ga.getCurrentIndice());
					}
				}
			}
		});

		// A joker already unlocked in this game reopens its panel with no credit check. Otherwise
		// a positive credit opens the CustomDialog of type LETTRE, and zero credit opens the
		// purchase dialog.
		jokerLettreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ga.isJokerLettreClickableInCurrentGame()) { // quelque soit
																// le mode
					updateJokerUI(GameApp.LETTRE);
				} else {
					if (ga.getCreditJokerLettre() > 0) {
						// S'il reste des credits, on ouvre la popup
						CustomDialog lettreDialog = new CustomDialog(
								Game.this,
								GameApp.LETTRE,
								R.style.Dialog);
						lettreDialog.show();
					} else {
						CustomDialog achatJokerDialog = new CustomDialog(
								Game.this,
								GameApp.ACHAT_JOKER,
								R.style.Dialog);
						achatJokerDialog.show();
					}
				}
			}
		});

		// Same three cases as the letter joker, using the square joker's unlock flag and credit.
		jokerCarreBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ga.isJokerCarreClickableInCurrentGame()) { // quelque soit
																// le mode
					updateJokerUI(GameApp.CARRE);
				} else {
					if (ga.getCreditJokerCarre() > 0) {
						CustomDialog carreDialog = new CustomDialog(
								Game.this,
								GameApp.CARRE,
								R.style.Dialog);
						carreDialog.show();
					} else {
						CustomDialog achatJokerDialog = new CustomDialog(
								Game.this,
								GameApp.ACHAT_JOKER,
								R.style.Dialog);
						achatJokerDialog.show();
					}
				}
			}
		});

		// Closes the joker panel and returns to the hint text. The flag is raised only around this
		// updateUI call so that its duel loss check is skipped for this refresh; updateUI also
		// re-enables the arrows that updateJokerUI locked.
		quitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quitBtnHasBeenClicked = true;
				quitLinearLayout.setVisibility(View.INVISIBLE);
				indiceCarreRelativeLayout.setVisibility(View.GONE);
				indiceLettreLinearLayout.setVisibility(View.GONE);
				updateUI(ga.getCurrentIndice());
				quitBtnHasBeenClicked = false;
			}
		});

		// Same as quitBtn, for the surrounding layout.
		quitLinearLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				quitBtnHasBeenClicked = true;
				v.setVisibility(View.INVISIBLE);
				indiceCarreRelativeLayout.setVisibility(View.GONE);
				indiceLettreLinearLayout.setVisibility(View.GONE);
				updateUI(ga.getCurrentIndice());
				quitBtnHasBeenClicked = false;
			}
		});

		// Initialize attitude array
		initAttitudePerso(currentLevel);

		// Both branches read attitudes_perso[0], filled by initAttitudePerso just above. NEWGAME
		// resets every per-game flag in GameApp and loads a fresh enigma; RESUMED keeps those
		// flags and repaints from them.
		if (ga.getGameActivityState() == GameApp.NEWGAME) {
			// Tout ce qui suit doit etre remis a zero a chaque nouvelle partie
			ga.setJokerCarreClickableInCurrentGame(false);
			ga.setJokerLettreClickableInCurrentGame(false);
			ga.setJokerImageClickableInCurrentGame(false);
			ga.setJokerLettreHasBeenUsedInPausedGame(false);
			ga.setDuelDialogHasAlreadyBeenDisplayed(false);
			ga.setArcadeJokerCarreHasBeenUpdated(false);
			ga.setArcadeJokerImageHasBeenUpdated(false);
			ga.setArcadeJokerLettreHasBeenUpdated(false);
			// -1 marks that the hint at which each arcade joker was opened has not been recorded
			// yet; updateJokerUI records it once per game.
			ga.setArcadeJokerCarre(-1);
			ga.setArcadeJokerImage(-1);
			ga.setArcadeJokerLettre(-1);
			// Fin de ce qui doit etre remis a zero

			// Afficher la roue quand les donnees se chargent
			spinningWheel = new CustomDialog(this, GameApp.WAITING,
					R.style.Dialog);
			// Non-cancelable so the player cannot use the screen before the enigma data exists;
			// onFinishCollectingInfos dismisses it on both outcomes.
			spinningWheel
					.setMessageForWaitingDialog(getString(R.string.texte_recuperation_infos));
			spinningWheel.show();
			spinningWheel.setCancelable(false);

			// Recuperer les infos depuis la bdd dans un thread independant
			Thread collectInfosThread = new Thread() {
				public void run() {
					enigmasAvailable = getInfoFromDatabase(ga.getCurrentMode());
					runOnUiThread(new Runnable() {
						public void run() {
							onFinishCollectingInfos();
						}
					});
				}
			};

			collectInfosThread.start();
		} else if (ga.getGameActivityState() == GameApp.RESUMED) {
			// A letter list saved by an earlier use of the letter joker is reused so updateJokerUI
			// can rebuild the same grid; otherwise an empty list is set so later list calls have
			// an object to work on.
			if (ga.hasJokerLettreBeenUsedInPausedGame()) {
				lettresArrayList = ga.getLettresArrayList();
			} else {
				lettresArrayList = new ArrayList<Lettre>(); // To avoid
															// NullPointerException
			}
			bmp = BitmapFactory.decodeResource(getResources(),
					attitudes_perso[0]);
			persoImageView.setImageBitmap(bmp);
			updateUI(ga.getCurrentIndice());
		}
		// Duel mode shows the score to beat on every entry; the introduction dialog appears only
		// on the player's first new duel game, tracked by a preference that nothing here resets.
		if (ga.getCurrentMode() == GameApp.MODE_DUEL) {
			// Placer le texte du score a battre, visible
			TextView scoreDuelTextView = (TextView) findViewById(R.id.scoreDuelTextView);

			scorePerso = ga.getScorePerso();
			// Afficher la boite de dialogue avant le duel --> 1e fois
			if (ga.getGameActivityState() == GameApp.NEWGAME
					&& !prefs.getBoolean("duelDialogAlreadyDisplayed", false)) {
				// Si nouvelle partie et qu'on n'a pas deja affiche la popup
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("duelDialogAlreadyDisplayed", true);
				editor.commit();
				// On ne le voit qu'a la premiere partie du joueur d'1 duel
				// (quelque soit le niveau)
				CustomDialog duelDialog = new CustomDialog(this,
						GameApp.DUEL, R.style.Dialog);
				duelDialog.show();
			}
			scoreDuelTextView.setVisibility(View.VISIBLE);
			scoreDuelTextView.setText(getString(R.string.texte_score_a_battre)
					+ " " + scorePerso + " Gz");
		}

		// Changer la police
		tf = Typeface.createFromAsset(getAssets(), "fonts/foo.ttf");
		titreIndiceTextView.setTypeface(tf);
		aideBtn.setTypeface(tf);
		proposerBtn.setTypeface(tf);
	}

	/**
	 * Enable button and set the good image
	 */
	private void enableJokerButton(int joker) {
		if (joker == GameApp.LETTRE) {
			jokerLettreBtn.setClickable(true);
			jokerLettreBtn.setBackgroundResource(R.drawable.jokerlettre);
		} else if (joker == GameApp.CARRE) {
			jokerCarreBtn.setClickable(true);
			jokerCarreBtn.setBackgroundResource(R.drawable.jokercarre);
		}
	}

	/**
	 * Disable button and set the good image
	 */
	private void disableJokerButton(int joker, boolean isPurchasable) {
		if (!isPurchasable) {
			if (joker == GameApp.LETTRE) {
				jokerLettreBtn.setClickable(false);
				jokerLettreBtn.setBackgroundResource(R.drawable.jokerlettre1);
				Drawable d = jokerLettreBtn.getBackground();
				d.mutate().setAlpha(100);
				jokerLettreBtn.setBackgroundDrawable(d);
			} else if (joker == GameApp.CARRE) {
				jokerCarreBtn.setClickable(false);
				jokerCarreBtn.setBackgroundResource(R.drawable.jokercarre1);
				Drawable d = jokerCarreBtn.getBackground();
				d.mutate().setAlpha(100);
				jokerCarreBtn.setBackgroundDrawable(d);
			}
		} else {
			if (joker == GameApp.LETTRE) {
				jokerLettreBtn.setBackgroundResource(R.drawable.joker_achat);
				compteurJokerLettre.setVisibility(View.INVISIBLE);
			} else if (joker == GameApp.CARRE) {
				jokerCarreBtn.setBackgroundResource(R.drawable.joker_achat);
				compteurJokerCarre.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Runs on the loading thread and returns whether a playable enigma was found. For any mode
	 * other than 4 it picks a random row among the enigmas matching mode, level and, for training
	 * by category, the category; in mode 4 the ids taken from the intent are used as they are. It
	 * then loads the hints and the character name into GameApp, and each failure path closes its
	 * cursor and the Tables helper before returning false.
	 */
	private boolean getInfoFromDatabase(int currentMode) {
		tables = new Tables(this);
		// Hors mode duel, on choisit une enigme au hasard. Donc on doit
		// recuperer les identifiants depuis la bdd
		if (currentMode != 4) {
			Cursor c1 = null;
			if (currentMode == GameApp.MODE_TRAINING_BY_CATEGORY) {
				// Recuperer tous les id de la categorie
				c1 = tables.selectFromEnigmasTableTraining(
						"id_categorie", idCategorie, currentLevel);
			} else if (currentMode == GameApp.MODE_ARCADE) {
				c1 = tables.selectFromEnigmasTableArcade(currentLevel);
			} else if (currentMode == GameApp.MODE_TRAINING_ALL_CATEGORIES) {
				// Recuperer tous les id, toutes categories confondues
				c1 = tables.selectFromEnigmasTableTraining(null, null,
						currentLevel);
			}
			// No matching enigma, for example every one at this level already filtered out by the
			// query, ends the load with false.
			int cLength = c1.getCount();
			if (cLength > 0) {
				// Uniform pick: with 5 matching rows nextInt(5) yields a cursor position from 0 to
				// 4.
				int randomNumber = randGen.nextInt(cLength);
				c1.moveToPosition(randomNumber);

				// Recuperer l'id de l'enigme, l'id du perso et l'id de la
				// categorie tires de la table ENIGMES
				id_enigme = c1.getInt(c1.getColumnIndex("id_enigme"));
				id_perso = c1.getInt(c1.getColumnIndex("id_perso"));

				String id_categorie = c1.getString(c1
						.getColumnIndex("id_categorie"));
				ga.setIdEnigme(id_enigme);
				ga.setIdPerso(id_perso);
				ga.setIdCategorieOpenfeint(id_categorie);

				c1.close();
			} else {
				c1.close();
				tables.close();
				return false;
			}
		}

		/*
		 * A ce niveau l'id de l'enigme et du personnage doivent etre definis, ya
		 * plus qu'a aller chercher toutes les infos dans les tables
		 * correspondantes
		 */

		// Recuperer et stocker les infos des indices/reponses de la table
		// INDICES
		Cursor c2 = tables.selectFromIndicesTable(id_enigme);
		if (c2.moveToFirst()) {
			ArrayList<Indice> indices = new ArrayList<Indice>(
					GameApp.NUMBER_OF_INDICES);
			for (int i = 0; i < GameApp.NUMBER_OF_INDICES; i++) {
				String qu = c2.getString(c2.getColumnIndex("qu"
						+ String.valueOf(i + 1)));
				String ac = c2.getString(c2.getColumnIndex("ac"
						+ String.valueOf(i + 1)));
				Indice indice = new Indice(i + 1, qu, ac);
				indices.add(i, indice);
			}
			ga.setIndices(indices);
			c2.close();
		} else {
			c2.close();
			tables.close();
			return false;
		}
		// Recuperer le nom du personnage et le niveau de difficulte (soit la
		// notoriete)
		Cursor c3 = tables.selectFromCharactersTable("id_perso",
				String.valueOf(ga.getIdPerso()));
		// The character's name becomes the expected answer, and its difficulty level feeds the
		// score computed in initScore.
		c3.moveToFirst();
		String nom_perso = c3.getString(c3
				.getColumnIndex("nom_perso"));
		niveau_difficulte_perso = c3.getInt(c3
				.getColumnIndex("niveau_difficulte_perso"));
		ga.setResponse(nom_perso); // le nom du personnage est la reponse
		c3.close();
		tables.close();
		return true;
	}

	/**
	 * Subtracts the penalty only while points are above zero, then repaints so the propose button
	 * shows the new total; with 0 points nothing changes and no repaint happens here.
	 */
	private void decreaseCurrentPoints(int perte, boolean isProposalJoker) {
		if (ga.getCurrentPoints() > 0) {
			ga.setCurrentPoints(ga.getCurrentPoints() - perte);
			updateUI(ga.getCurrentIndice());
		}
	}

	/**
	 * Runs on the UI thread after loading. On success it starts a fresh letter list and try count,
	 * marks the enigma as played in the database outside duel mode and builds the screen. On
	 * failure, mode value 1 without the 'isGameBought' preference shows the non-cancelable
	 * CustomDialog of type 12; every other failure shows a toast and closes the activity.
	 */
	private void onFinishCollectingInfos() {
		if (enigmasAvailable) {
			lettresArrayList = new ArrayList<Lettre>();
			ga.setCurrentTry(0); // mettre l'essai courant du joueur a 0
			// Mettre la colonne deja_joue a true pour cette enigme dans ENIGMES
			// (sauf si Vs)
			if (ga.getCurrentMode() != GameApp.MODE_DUEL) {
				tables = new Tables(this);
				tables.updateDejaJoue(id_enigme, 1);
				tables.close();
			}
			initUI();

		} else {
			// Si le joueur n'a pas achete le jeu et qu'on est en mode arcade
			if (prefs.getBoolean("isGameBought", false) == false
					&& ga.getCurrentMode() == 1) {
				// On affiche la boite de dialogue qui propose d'acheter un
				// package
				CustomDialog inAppDialog = new CustomDialog(this,
						12, R.style.Dialog);
				inAppDialog.setCancelable(false);
				inAppDialog.show();
			} else {
				// Display message and come back to Categories
				CustomToastFactory factory = new CustomToastFactory(this);
				Toast toast = factory.generateToast(
						getString(R.string.texte_enigmas_unavailable),
						Gravity.TOP);
				toast.show();
				finish();

			}
		}
		// Dismissed on both outcomes; in the failure path finish() only requests the close, so
		// this line still runs.
		spinningWheel.dismiss();

	}

	/**
	 * Builds the screen for a newly loaded enigma: score, hint 1 with its translated answer, the
	 * back arrow dimmed at the first hint, and the joker area for the mode. In duel mode the hints
	 * at which each joker unlocks come from the duel table. In arcade mode credits are read from
	 * the database into GameApp and the buttons are arranged by which credits are zero.
	 */
	private void initUI() {
		initScore();
		titreIndiceTextView.setText(getString(R.string.texte_titre_indice)
				+ " 1");
		// Both the current and the furthest hint start at the minimum, so the first forward tap
		// counts as a new hint and costs points.
		ga.setCurrentIndice(GameApp.MIN_INDICE);
		ga.setCurrentMaxIndice(GameApp.MIN_INDICE);
		Drawable d = leftArrow.getBackground();
		d.mutate().setAlpha(100);
		leftArrow.setBackgroundDrawable(d);
		// Attention = grosse source de memoire gaspillee.
		bmp = BitmapFactory.decodeResource(getResources(), attitudes_perso[0]);
		persoImageView.setImageBitmap(bmp);
		Indice indiceObj = ga.getIndices().get(0);
		// The ac column goes through CountryCodeHelper with GameApp's language index before
		// display; updateUI does the same for later hints.
		String answer = cch.getAnswerInRightLanguage(this, indiceObj.getAc(),
				ga.getLanguageIndex());
		indiceTextView.setText(indiceObj.getQu() + "\n\n" + answer);

		// Modes sans jokers
		if (ga.getCurrentMode() == GameApp.MODE_TRAINING_BY_CATEGORY
				|| ga.getCurrentMode() == GameApp.MODE_TRAINING_ALL_CATEGORIES) {
			jokerLettreBtn.setVisibility(View.INVISIBLE);
			jokerCarreBtn.setVisibility(View.INVISIBLE);
			compteurJokerCarre.setVisibility(View.INVISIBLE);
			compteurJokerLettre.setVisibility(View.INVISIBLE);
		} else if (ga.getCurrentMode() == GameApp.MODE_DUEL) {
			// Duel starts with both jokers dimmed and their counters hidden; each opens only at
			// its configured hint.
			disableJokerButton(GameApp.CARRE, false);
			disableJokerButton(GameApp.LETTRE, false);
			jokerLettreBtn.setVisibility(View.VISIBLE);
			jokerCarreBtn.setVisibility(View.VISIBLE);
			compteurJokerCarre.setVisibility(View.INVISIBLE);
			compteurJokerLettre.setVisibility(View.INVISIBLE);
			tables = new Tables(this);
			Cursor c = tables.selectFromDuelTable("id_enigme",
					String.valueOf(id_enigme));
			c.moveToFirst();
			arcadeJokerLettre = c.getInt(c
					.getColumnIndex("indice_joker_lettre"));
			arcadeJokerCarre = c.getInt(c
					.getColumnIndex("indice_joker_carre"));
			c.close();
			tables.close();
			// Hint 1 is already showing, so a joker configured for it is opened here rather than
			// waiting for updateUI to see that hint again.
			if (arcadeJokerLettre == 1) {
				updateJokerUI(GameApp.LETTRE);
			}
			if (arcadeJokerCarre == 1) {
				updateJokerUI(GameApp.CARRE);
			}
		}
		// Pour le mode arcade
		else if (ga.getCurrentMode() == GameApp.MODE_ARCADE) {
			jokerLettreBtn.setVisibility(View.VISIBLE);
			jokerCarreBtn.setVisibility(View.VISIBLE);
			compteurJokerCarre.setVisibility(View.VISIBLE);
			compteurJokerLettre.setVisibility(View.VISIBLE);

			tables = new Tables(this);
			Cursor cCred = tables.getJokerCredits();
			cCred.moveToFirst();
			int credit_joker_lettre = cCred.getInt(cCred
					.getColumnIndex("credit_joker_lettre"));
			int credit_joker_carre = cCred.getInt(cCred
					.getColumnIndex("credit_joker_carre"));
			ga.setCreditJokerLettre(credit_joker_lettre);
			ga.setCreditJokerCarre(credit_joker_carre);
			cCred.close();
			tables.close();
			compteurJokerLettre.setText(String.valueOf(credit_joker_lettre));
			compteurJokerCarre.setText(String.valueOf(credit_joker_carre));

			// Density converts the 50 by 57 dp button size and the margins to pixels; at a density
			// of 2 the buttons become 100 by 114 pixels.
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			float density = displayMetrics.density;
			// Si aucun credit
			if (credit_joker_carre == 0 && credit_joker_lettre == 0) {
				// Only display popup once
				if (prefs.getBoolean(
						"hasPurchaseJokersDialogBeenDisplayed",
						false) == false) {
					// Ouvrir dialog achat jokers
					CustomDialog zeroCreditsDialog = new CustomDialog(this,
							GameApp.ACHAT_JOKER, R.style.Dialog);
					zeroCreditsDialog.show();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(
							"hasPurchaseJokersDialogBeenDisplayed",
							true);
					editor.commit();
				}
				// joker carre is replaced by a purchase joker
				disableJokerButton(GameApp.CARRE, true);
				compteurJokerLettre.setVisibility(View.INVISIBLE);
				// and joker lettre is hidden
				jokerLettreBtn.setVisibility(View.INVISIBLE);
			}
			// Si credit_joker_carre > 0 mais pas de credit_joker_lettre
			else if (credit_joker_carre > 0 && credit_joker_lettre == 0) {
				// joker lettre is replaced by a purchase joker
				disableJokerButton(GameApp.LETTRE, true);
			}
			// Si credit_joker_lettre > 0 mais pas de credit_joker_carre
			else if (credit_joker_lettre > 0 && credit_joker_carre == 0) {
				// on deplace le joker
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						(int) (50 * density), (int) (57 * density));
				// The letter button takes the right-hand slot below the logo and the square
				// button, now a purchase button, sits to its left.
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.BELOW, R.id.logo_akinator);
				lp.setMargins(0, (int) (-10 * density), (int) (10 * density), 0);
				jokerLettreBtn.setLayoutParams(lp);
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						(int) (50 * density), (int) (57 * density));
				lp1.addRule(RelativeLayout.LEFT_OF, R.id.jokerLettreBtn);
				lp1.addRule(RelativeLayout.BELOW, R.id.logo_akinator);
				lp1.setMargins(0, (int) (-10 * density), 0, 0);
				jokerCarreBtn.setLayoutParams(lp1);
				// on remplace le joker carre par un joker_achat
				disableJokerButton(GameApp.CARRE, true);
				compteurJokerCarre.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Repaints everything that depends on the current hint: arrows, joker buttons for the mode,
	 * points, title, hint text, the back barrier and, in duel mode, the loss check and joker
	 * triggers. Both arrows are reset to enabled first and then dimmed or disabled as the rules
	 * below require, so callers need not restore arrow state themselves.
	 */
	private void updateUI(int currentIndice) {
		// On remet les fleches cliquables, elles seront regrisees si besoin
		// plus bas
		leftArrow.setClickable(true);
		rightArrow.setClickable(true);
		leftArrowLinearLayout.setClickable(true);
		rightArrowLinearLayout.setClickable(true);
		leftArrow.setBackgroundResource(R.drawable.fleche_g);
		rightArrow.setBackgroundResource(R.drawable.fleche_d);
		// Training modes never show jokers.
		if (ga.getCurrentMode() == GameApp.MODE_TRAINING_BY_CATEGORY || ga.getCurrentMode() == GameApp.MODE_TRAINING_ALL_CATEGORIES) {
			jokerLettreBtn.setVisibility(View.INVISIBLE);
			jokerCarreBtn.setVisibility(View.INVISIBLE);
			compteurJokerCarre.setVisibility(View.INVISIBLE);
			compteurJokerLettre.setVisibility(View.INVISIBLE);
		} else if (ga.getCurrentMode() == GameApp.MODE_ARCADE) {
			jokerLettreBtn.setVisibility(View.VISIBLE);
			jokerCarreBtn.setVisibility(View.VISIBLE);
			compteurJokerCarre.setVisibility(View.VISIBLE);
			compteurJokerLettre.setVisibility(View.VISIBLE);
			compteurJokerCarre.setText(String.valueOf(ga
					.getCreditJokerCarre()));
			compteurJokerLettre.setText(String.valueOf(ga
					.getCreditJokerLettre()));

			// Arcade: counters show the credits, an empty counter gets the exhausted background,
			// and each credit combination decides which buttons stay, move or become purchase
			// buttons; a joker already unlocked in this game stays usable even at zero credit.
			int credit_joker_carre = ga.getCreditJokerCarre();
			int credit_joker_lettre = ga.getCreditJokerLettre();
			// CHANGEMENT DE L'AFFICHAGE SI 0 CREDITS
			// Compteur carre
			if (credit_joker_carre == 0) {
				compteurJokerCarre
						.setBackgroundResource(R.drawable.compteur_epuise);
			} else {
				compteurJokerCarre.setBackgroundResource(R.drawable.compteur);
			}
			// Compteur lettre
			if (credit_joker_lettre == 0) {
				compteurJokerLettre
						.setBackgroundResource(R.drawable.compteur_epuise);
			} else {
				compteurJokerLettre.setBackgroundResource(R.drawable.compteur);
			}
			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			float density = displayMetrics.density;

			// Si aucun credit
			if (credit_joker_carre == 0 && credit_joker_lettre == 0) {
				// if joker lettre and joker image are already unlocked in
				// this game
				if (ga.isJokerLettreClickableInCurrentGame()
						&& ga.isJokerImageClickableInCurrentGame()) {
					// both are enabled
					jokerCarreBtn.setClickable(true);
					jokerCarreBtn
							.setBackgroundResource(R.drawable.jokercarre3);
					jokerLettreBtn.setClickable(true);
					jokerLettreBtn
							.setBackgroundResource(R.drawable.jokerlettre3);
				}
				// if joker carre is already unlocked but joker lettre is not
				else if (!ga.isJokerLettreClickableInCurrentGame()
						&& ga.isJokerCarreClickableInCurrentGame()) {
					// joker carre is enabled
					jokerCarreBtn.setClickable(true);
					jokerCarreBtn
							.setBackgroundResource(R.drawable.jokercarre3);
					// joker lettre is replaced by a joker_achat
					disableJokerButton(GameApp.LETTRE, true);
				}
				// if joker lettre is already unlocked but joker carre is not
				else if (!ga.isJokerCarreClickableInCurrentGame()
						&& ga.isJokerLettreClickableInCurrentGame()) {
					// on deplace le joker lettre
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							(int) (50 * density), (int) (57 * density));
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lp.addRule(RelativeLayout.BELOW, R.id.logo_akinator);
					lp.setMargins(0, (int) (-10 * density),
							(int) (10 * density), 0);
					jokerLettreBtn.setLayoutParams(lp);
					jokerLettreBtn.setClickable(true);
					jokerLettreBtn
							.setBackgroundResource(R.drawable.jokerlettre3);

					// on deplace le joker carre, remplace par un joker_achat
					RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
							(int) (50 * density), (int) (57 * density));
					lp1.addRule(RelativeLayout.LEFT_OF, R.id.jokerLettreBtn);
					lp1.addRule(RelativeLayout.BELOW, R.id.logo_akinator);
					lp1.setMargins(0, (int) (-10 * density), 0, 0);
					jokerCarreBtn.setLayoutParams(lp1);
					disableJokerButton(GameApp.CARRE, true);
				}
				// if neither is unlocked
				else if (!ga.isJokerLettreClickableInCurrentGame()
						&& !ga.isJokerCarreClickableInCurrentGame()) {
					// joker carre is replaced by a purchase joker
					disableJokerButton(GameApp.CARRE, true);
					// joker lettre is hidden
					jokerLettreBtn.setVisibility(View.INVISIBLE);
					// and its compteur too
					compteurJokerLettre.setVisibility(View.INVISIBLE);
				}
			}
			// Si credit_joker_carre > 0 mais pas de credit_joker_lettre
			else if (credit_joker_carre > 0 && credit_joker_lettre == 0) {
				if (ga.isJokerCarreClickableInCurrentGame()) {
					jokerCarreBtn.setClickable(true);
					jokerCarreBtn
							.setBackgroundResource(R.drawable.jokercarre3);
				}
				if (ga.isJokerLettreClickableInCurrentGame()) {
					jokerLettreBtn.setClickable(true);
					jokerLettreBtn
							.setBackgroundResource(R.drawable.jokerlettre3);
				} else {
					// joker lettre is replaced by a purchase joker
					disableJokerButton(GameApp.LETTRE, true);
				}
			}
			// Si credit_joker_lettre > 0 mais pas de credit_joker_carre
			else if (credit_joker_lettre > 0 && credit_joker_carre == 0) {
				// on deplace le joker
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						(int) (50 * density), (int) (57 * density));
				lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				lp.addRule(RelativeLayout.BELOW, R.id.logo_akinator);
				lp.setMargins(0, (int) (-10 * density), (int) (10 * density), 0);
				jokerLettreBtn.setLayoutParams(lp);

				// on deplace le joker carre
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						(int) (50 * density), (int) (57 * density));
				lp1.addRule(RelativeLayout.LEFT_OF, R.id.jokerLettreBtn);
				lp1.addRule(RelativeLayout.BELOW, R.id.logo_akinator);
				lp1.setMargins(0, (int) (-10 * density), 0, 0);
				jokerCarreBtn.setLayoutParams(lp1);
				// The square button stays clickable even when shown as a purchase button, so a tap
				// still reaches its handler.
				jokerCarreBtn.setClickable(true);

				if (ga.isJokerLettreClickableInCurrentGame()) {
					jokerLettreBtn.setClickable(true);
					jokerLettreBtn
							.setBackgroundResource(R.drawable.jokerlettre3);
				}
				if (ga.isJokerCarreClickableInCurrentGame()) {
					jokerCarreBtn
							.setBackgroundResource(R.drawable.jokercarre3);
				} else {
					disableJokerButton(GameApp.CARRE, true);
				}
			}
			// Si credit_joker_carre > 0 et credit_joker_lettre > 0
			else if (credit_joker_carre > 0 && credit_joker_lettre > 0) {
				if (ga.isJokerCarreClickableInCurrentGame()) {
					jokerCarreBtn.setClickable(true);
					jokerCarreBtn
							.setBackgroundResource(R.drawable.jokercarre3);
				}
				if (ga.isJokerLettreClickableInCurrentGame()) {
					jokerLettreBtn.setClickable(true);
					jokerLettreBtn
							.setBackgroundResource(R.drawable.jokerlettre3);
				}
			}
		} else if (ga.getCurrentMode() == GameApp.MODE_DUEL) {
			// Duel: each joker is usable once unlocked and dimmed otherwise; counters are left as
			// initUI set them.
			jokerLettreBtn.setVisibility(View.VISIBLE);
			jokerCarreBtn.setVisibility(View.VISIBLE);
			// Carre
			if (ga.isJokerCarreClickableInCurrentGame()) {
				jokerCarreBtn.setClickable(true);
				jokerCarreBtn.setBackgroundResource(R.drawable.jokercarre3);
			} else {
				disableJokerButton(GameApp.CARRE, false);
			}
			// Lettre
			if (ga.isJokerLettreClickableInCurrentGame()) {
				jokerLettreBtn.setClickable(true);
				jokerLettreBtn.setBackgroundResource(R.drawable.jokerlettre3);
			} else {
				disableJokerButton(GameApp.LETTRE, false);
			}
		}
		// Dans tous les cas
		int currentPoints = ga.getCurrentPoints();
		proposerBtn.setText(String.valueOf(currentPoints) + " Gz");
		titreIndiceTextView.setText(getString(R.string.texte_titre_indice)
				+ " " + String.valueOf(currentIndice));
		// Si on a atteint le 1er indice
		if (currentIndice == GameApp.MIN_INDICE) {
			// Only one end is dimmed per call; the reset at the top has already restored the other
			// arrow's image.
			Drawable d = leftArrow.getBackground();
			d.mutate().setAlpha(100);
			leftArrow.setBackgroundDrawable(d);
		} else if (currentIndice == GameApp.MAX_INDICE) { // Si on a atteint le
											// dernier indice
			Drawable d = rightArrow.getBackground();
			d.mutate().setAlpha(100);
			rightArrow.setBackgroundDrawable(d);
		}

		// The back barrier limits how far the player may page back from the furthest hint: at
		// LEVEL_ENFANT it sits 5 hints behind, at LEVEL_ADO 3 behind, and at LEVEL_ADULTE it
		// applies on every hint; LEVEL_BEBE has none. For LEVEL_ENFANT with a furthest hint of 7,
		// arriving on hint 2 arms the barrier the first time, so the next back tap shows the
		// explanation; once the preference is set, hint 2 simply disables the back arrow.
		int currentMaxIndice = ga.getCurrentMaxIndice();
		// Gestion de l'indice barriere selon le niveau courant.
		// Des qu'il appuie 1 fois sur le bouton retour, on lui affiche la
		// popup et on memorise que la barriere a ete atteinte
		if (currentLevel == GameApp.LEVEL_ENFANT) {
			if (currentIndice == currentMaxIndice - 5) {
				// Si la barriere n'a jamais ete atteinte, elle le sera au
				// prochain clic
				if (!indiceBarrierEnfantHit
						&& !prefs.getBoolean("indiceBarrierEnfantAlreadyHit",
								false)) {
					indiceBarrierEnfantHit = true;
				}
				// Si la barriere a ete atteinte et vue
				if (prefs.getBoolean("indiceBarrierEnfantAlreadyHit", false)) {
					leftArrow.setClickable(false);
					leftArrowLinearLayout.setClickable(false);
					Drawable d = leftArrow.getBackground();
					d.mutate().setAlpha(100);
					leftArrow.setBackgroundDrawable(d);
				}
			}
		} else if (currentLevel == GameApp.LEVEL_ADO) {
			if (currentIndice == currentMaxIndice - 3) {
				// Si la barriere n'a jamais ete atteinte, elle le sera au
				// prochain clic
				if (!indiceBarrierAdoHit
						&& !prefs.getBoolean("indiceBarrierAdoAlreadyHit",
								false)) {
					indiceBarrierAdoHit = true;
				}
				// Si la barriere a ete atteinte et vue
				if (prefs.getBoolean("indiceBarrierAdoAlreadyHit", false)) {
					leftArrow.setClickable(false);
					leftArrowLinearLayout.setClickable(false);
					Drawable d = leftArrow.getBackground();
					d.mutate().setAlpha(100);
					leftArrow.setBackgroundDrawable(d);
				}
			}
		} else if (currentLevel == GameApp.LEVEL_ADULTE) {
			if (!indiceBarrierAdulteHit
					&& !prefs.getBoolean("indiceBarrierAdulteAlreadyHit",
							false)) {
				indiceBarrierAdulteHit = true;
			}
			// Si la barriere a ete atteinte et vue
			if (prefs.getBoolean("indiceBarrierAdulteAlreadyHit", false)) {
				leftArrow.setClickable(false);
				leftArrowLinearLayout.setClickable(false);
				Drawable d = leftArrow.getBackground();
				d.mutate().setAlpha(100);
				leftArrow.setBackgroundDrawable(d);
			}
		}

		indiceTextView.setVisibility(View.VISIBLE);
		// Hints are numbered from 1 and stored from index 0.
		Indice indiceObj = ga.getIndices().get(currentIndice - 1);

		String ac = indiceObj.getAc();
		// Si c'est une traduction
		String answer = cch.getAnswerInRightLanguage(this, ac,
				ga.getLanguageIndex());
		indiceTextView.setText(indiceObj.getQu() + "\n\n" + answer);
		// En mode Duel, si currentPoints < scorePerso, on cloture la partie
		// (dialog DuelPerduDialog)
		if (ga.getCurrentMode() == GameApp.MODE_DUEL && !quitBtnHasBeenClicked) {
			// Si le score courant est < au score a battre et si on n'a pas deja
			// ouvert la CustomDialog
			if (currentPoints < scorePerso
					&& !ga.hasDuelDialogAlreadyBeenDisplayed()) {
				// Shown once per game, guarded by the GameApp flag that NEWGAME resets; refreshes
				// from the quit handlers skip this check.
				CustomDialog duelPerduDialog = new CustomDialog(this,
						GameApp.DUEL_PERDU, R.style.Dialog); // Partie finie
				duelPerduDialog.show();
				ga.setDuelDialogHasAlreadyBeenDisplayed(true);
			}
			// Si on est arrive a l'indice du joker carre ou lettre du duel
			if (currentIndice == arcadeJokerCarre) {
				updateJokerUI(GameApp.CARRE);
			}
			if (currentIndice == arcadeJokerLettre) {
				updateJokerUI(GameApp.LETTRE);
			}

		}
	}

	/**
	 * Switches the hint area to a joker panel and locks paging until the player quits it. In
	 * arcade mode the hint at which each joker was first opened is recorded once per game. If the
	 * other joker was already used in this activity, points drop to 0, so using both leaves
	 * nothing to win. Panels are built at most once per activity, and the animation and the
	 * GameApp unlock flag fire only on the first unlock in a game.
	 */
	public void updateJokerUI(int joker) {
		// On enregistre quel est l'indice auquel on passe a l'ihm carre ou
		// lettre, on ne le fait qu'en mode arcade
		if (ga.getCurrentMode() == GameApp.MODE_ARCADE) {
			if (joker == GameApp.CARRE
					&& !ga.hasArcadeJokerCarreBeenUpdated()) {
				ga.setArcadeJokerCarre(ga.getCurrentIndice());
				ga.setArcadeJokerCarreHasBeenUpdated(true);
			}
			if (joker == GameApp.LETTRE
					&& !ga.hasArcadeJokerLettreBeenUpdated()) {
				ga.setArcadeJokerLettre(ga.getCurrentIndice());
				ga.setArcadeJokerLettreHasBeenUpdated(true);
			}
		}

		// Commun a tous les modes
		quitLinearLayout.setVisibility(View.VISIBLE);
		// Both arrows are dimmed and disabled while a panel is open; quitting calls updateUI,
		// which re-enables them.
		rightArrowLinearLayout.setClickable(false);
		Drawable d = leftArrow.getBackground();
		d.mutate().setAlpha(100);
		leftArrow.setBackgroundDrawable(d);
		leftArrow.setClickable(false);
		leftArrowLinearLayout.setClickable(false);
		d = rightArrow.getBackground();
		d.mutate().setAlpha(100);
		rightArrow.setBackgroundDrawable(d);
		rightArrow.setClickable(false);
		leftArrowLinearLayout.setClickable(false);

		SharedPreferences.Editor editor = prefs.edit();

		if (joker == GameApp.LETTRE) {
			compteurJokerLettre
					.setText(String.valueOf(ga.getCreditJokerLettre()));

			// Si c'etait le dernier joker lettre
			if (ga.getCreditJokerLettre() == 0) {
				compteurJokerLettre
						.setBackgroundResource(R.drawable.compteur_epuise);
			} else {
				compteurJokerLettre.setBackgroundResource(R.drawable.compteur);
			}

			titreIndiceTextView.setText(getString(R.string.texte_titre_indice)
					+ " " + getString(R.string.texte_lettres));
			indiceTextView.setVisibility(View.GONE);
			indiceLettreLinearLayout.setVisibility(View.VISIBLE);
			indiceCarreRelativeLayout.setVisibility(View.GONE);
			if (jokerCarreHasBeenUsed) {
				ga.setCurrentPoints(0);
				proposerBtn.setText("0 Gz");
			}
			// Three cases: first use in this game builds the grid from the response, reveals the
			// starting letters and records the empty cells; a game resumed after a letter joker
			// rebuilds the saved grid; a second opening in this activity reuses the views already
			// in the layout.
			if (!ga.hasJokerLettreBeenUsedInPausedGame()
					&& !jokerLettreHasBeenUsed) {
				displayLetters();
				placeStartingLetters();
				storeFocusableLetters();
				jokerLettreHasBeenUsed = true;
				ga.setJokerLettreHasBeenUsedInPausedGame(true);
			} else if (ga.hasJokerLettreBeenUsedInPausedGame()
					&& !jokerLettreHasBeenUsed) {
				buildLettersFromArrayList(ga.getLettresArrayList());
				storeFocusableLetters();
				jokerLettreHasBeenUsed = true;
			}

			jokerLettreBtn.setBackgroundResource(R.drawable.jokerlettre3);
			if(!ga.isJokerLettreClickableInCurrentGame()){
				startNuageAnimation(nuageLettreImageView);
				ga.setJokerLettreClickableInCurrentGame(true);
			}									
			// Tapping the grid opens Proposition with 'jokerLettre' as its entry point.
			clickableViews.add(indiceLettreLinearLayout);
			indiceLettreLinearLayout
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Open proposition activity
							Intent propositionActivity = new Intent(Game.this,
									Proposition.class);
							propositionActivity.putExtra("from", "jokerLettre");
							startActivity(propositionActivity);
						}
					});
		} else if (joker == GameApp.CARRE) {

			// The counter shows the current credit; updateJokerCredits is the place where a credit
			// gets spent.
			compteurJokerCarre.setText(String.valueOf(ga.getCreditJokerCarre()));
			if (ga.getCreditJokerCarre() == 0) {
				compteurJokerCarre
						.setBackgroundResource(R.drawable.compteur_epuise);
			} else {
				compteurJokerCarre.setBackgroundResource(R.drawable.compteur);
			}

			titreIndiceTextView.setText(getString(R.string.texte_titre_indice)
					+ " " + getString(R.string.texte_carre));
			indiceTextView.setVisibility(View.GONE);
			indiceLettreLinearLayout.setVisibility(View.GONE);
			
			if (jokerLettreHasBeenUsed) {
				ga.setCurrentPoints(0);
				proposerBtn.setText("0 Gz");
			}

			// Choices are placed once, so reopening the panel shows the same order.
			if (!jokerCarreHasBeenUsed) {
				placeResponses(indiceCarreRelativeLayout);
				jokerCarreHasBeenUsed = true;
			}
			indiceCarreRelativeLayout.setVisibility(View.VISIBLE);
			// Listeners are attached on each opening; each button sends its own tag to Reponse.
			handleClickOnProposition();
			jokerCarreBtn.setBackgroundResource(R.drawable.jokercarre3);
			if(!ga.isJokerCarreClickableInCurrentGame()){
				startNuageAnimation(nuageCarreImageView);
				ga.setJokerCarreClickableInCurrentGame(true);
			}
			
		}

		editor.commit();

	}

	/**
	 * Spends one credit of the given joker: reads all three credits, decrements the chosen one,
	 * mirrors it into GameApp and writes all three back, so a stored 3 becomes 2. A joker value
	 * matching no branch writes the credits back unchanged.
	 */
	public void updateJokerCredits(int joker) {
		tables = new Tables(Game.this);
		Cursor cCred = tables.getJokerCredits();
		cCred.moveToFirst();
		int credit_joker_image = cCred.getInt(cCred
				.getColumnIndex("credit_joker_image"));
		int credit_joker_lettre = cCred.getInt(cCred
				.getColumnIndex("credit_joker_lettre"));
		int credit_joker_carre = cCred.getInt(cCred
				.getColumnIndex("credit_joker_carre"));

		if (joker == GameApp.IMAGE) {
			credit_joker_image--;
			ga.setCreditJokerImage(credit_joker_image);

		} else if (joker == GameApp.CARRE) {
			credit_joker_carre--;
			ga.setCreditJokerCarre(credit_joker_carre);
		} else if (joker == GameApp.LETTRE) {
			credit_joker_lettre--;
			ga.setCreditJokerLettre(credit_joker_lettre);
		}
		cCred.close();
		tables.updateJokerCredits(credit_joker_image, credit_joker_lettre,
				credit_joker_carre);
		tables.close();
	}

	/**
	 * Called only through initUI. Setting -1 first on a new game makes the zero test fail, so the
	 * full score is computed; only a state other than NEWGAME with 0 stored points keeps showing
	 * 0. The total is 2 * constantLevel * (difficulty + 8 + 20 + 15); with a difficulty of 3 and
	 * constantLevel 2 that is 12 + 32 + 80 + 60 = 184.
	 */
	private void initScore() {
		if (ga.getGameActivityState() == GameApp.NEWGAME) {
			ga.setCurrentPoints(-1);
		}
		if (ga.getCurrentPoints() == 0) { // Essai depasse
			proposerBtn.setText("0 Gz");
		} else {
			int notorieteScore = niveau_difficulte_perso * 2 * constantLevel;
			int difficulteScore = 8 * 2 * constantLevel;
			int rapiditeScore = 20 * 2 * constantLevel;
			int efficaciteScore = 15 * 2 * constantLevel;
			int totalScore = notorieteScore + difficulteScore + rapiditeScore
					+ efficaciteScore;
			proposerBtn.setText(String.valueOf(totalScore) + " " + "Gz");
			ga.setCurrentPoints(totalScore);
		}
	}

	/**
	 * Builds the empty letter grid over the three rows of the letter layout, adding one Lettre per
	 * character so list index matches character index. Words come from splitting the response on
	 * single spaces, and the first word always starts row 0.
	 */
	private void displayLetters() {
		String response = ga.getResponse();
		String[] splittedWord = response.split(" ");
		int numberOfWords = splittedWord.length;
		LinearLayout firstLine = (LinearLayout) indiceLettreLinearLayout
				.getChildAt(0);
		LinearLayout secondLine = (LinearLayout) indiceLettreLinearLayout
				.getChildAt(1);
		LinearLayout thirdLine = (LinearLayout) indiceLettreLinearLayout
				.getChildAt(2);
		ArrayList<LinearLayout> linesArrayList = new ArrayList<LinearLayout>(3);
		linesArrayList.add(firstLine);
		linesArrayList.add(secondLine);
		linesArrayList.add(thirdLine);
		int currentLine = 0;
		LinearLayout currentLinearLayout = firstLine;
		boolean isFirstWordOfLine = true;
		for (int i = 0; i < numberOfWords; i++) {
			int wordLength = splittedWord[i].length();
			if (isFirstWordOfLine) { // first word of the first line
				isFirstWordOfLine = false;
			} else {
				// A word stays on the current row if existing cells + word length + 1 is below
				// MAX_LETTERS_BY_LINE, with a space cell in between; with a limit of 12, a row of
				// 5 cells accepts a 5-letter word (5 + 5 + 1 = 11) but not a 6-letter one (12).
				// Otherwise a view-less TextView tagged 'espaceFake' with position -1 fills the
				// space's slot in the list and the word starts the next row.
				if (currentLinearLayout.getChildCount() + wordLength + 1 < GameApp.MAX_LETTERS_BY_LINE) {
					// Ajouter un espace
					LinearLayout espace = (LinearLayout) mInflater.inflate(
							R.layout.lettre, null);
					TextView espaceTextView = (TextView) espace.getChildAt(0);
					espace.setFocusable(false);
					espaceTextView.setFocusable(false);
					espaceTextView.setTag("espace");
					Drawable d = espaceTextView.getBackground();
					// Alpha 0 makes the space cell invisible while it still takes up a slot in the
					// row.
					d.mutate().setAlpha(0);
					espace.setBackgroundDrawable(d);
					currentLinearLayout.addView(espace);
					lettresArrayList
							.add(new Lettre(espaceTextView, currentLine,
									currentLinearLayout.getChildCount() - 1));
				} else {
					// Ajouter un fake TextView sans LinearLayout qui servira
					// juste
					// a etre place dans l'arrayliste
					TextView emptyTv = new TextView(this);
					emptyTv.setTag("espaceFake");
					emptyTv.setText("");
					lettresArrayList.add(new Lettre(emptyTv,
							currentLine + 1, -1));
					// Passer a la ligne
					currentLine++;

				}
			}
			// Parcourir la chaine et ajouter des lettres
			for (int j = 0; j < wordLength; j++) {
				LinearLayout lettre = (LinearLayout) mInflater.inflate(
						R.layout.lettre, null);
				TextView lettreTextView = (TextView) lettre.getChildAt(0);
				lettreTextView.setTag("lettre");
				lettre.setFocusable(false);
				lettreTextView.setFocusable(false);
				// Re-read for each letter so a row change made above takes effect for the new
				// word.
				currentLinearLayout = linesArrayList.get(currentLine);
				currentLinearLayout.addView(lettre);
				lettresArrayList.add(new Lettre(lettreTextView, currentLine,
						currentLinearLayout.getChildCount() - 1));
			}
		}
	}

	/**
	 * Reveals letters in the fresh grid: the first letter, every special character except the
	 * space, then a few random letters spread over the response, and saves the list in GameApp.
	 * Indexes into lettresArrayList follow response positions, which displayLetters guarantees.
	 */
	private void placeStartingLetters() {
		String response = ga.getResponse().toUpperCase();
		int responseLength = response.length();
		// add the starting letter (1st letter)
		lettresArrayList.get(0).getTv()
				.setText(String.valueOf(response.charAt(0)).toUpperCase());
		// Ajouter les lettres speciales
		for (int i = 0; i < responseLength; i++) {
			char lettre = response.charAt(i);
			if (isSpecialChar(lettre)) {
				if (lettre != ' ') {
					TextView tv = lettresArrayList.get(i).getTv();
					tv.setText(String.valueOf(lettre).toUpperCase());
				}
			}
		}
		// Lengths 6 to 12 reveal two letters, one in the middle third and one from the last third
		// on: for length 9 partLength is 3, the first pick falls in 3 to 5 and the second in 6 to
		// 8. A pick landing on a special character is redrawn in the same range.
		if (responseLength > 5 && responseLength <= 12) {
			int partLength = responseLength / 3;
			int randNumber1 = randGen.nextInt(partLength) + partLength;
			int randNumber2 = randGen.nextInt(responseLength - partLength * 2)
					+ partLength * 2;
			// En attendant d'avoir une solution pour les char speciaux !
			while (isSpecialChar(response.charAt(randNumber1))) {
				randNumber1 = randGen.nextInt(partLength) + partLength;
			}
			lettresArrayList.get(randNumber1).getTv()
					.setText(String.valueOf(response.charAt(randNumber1)));
			while (isSpecialChar(response.charAt(randNumber2))) {
				randNumber2 = randGen.nextInt(responseLength - partLength * 2)
						+ partLength * 2;
			}
			lettresArrayList.get(randNumber2).getTv()
					.setText(String.valueOf(response.charAt(randNumber2)));
		} else if (responseLength > 5) {
			// Longer responses split into quarters; each pass reveals one letter per quarter,
			// skipping special characters and cells already filled, and index 0 is left out of the
			// first quarter because it is already shown. Passes run for quota 0, 4, 8 and so on
			// below partLength: length 16 gives partLength 4 and one pass, length 24 gives
			// partLength 6 and two passes, so 8 letters.
			int partLength = responseLength / 4;
			int randNumber1 = randGen.nextInt(partLength - 1) + 1;
			int randNumber2 = randGen.nextInt(partLength) + partLength;
			int randNumber3 = randGen.nextInt(partLength) + partLength * 2;
			int randNumber4 = randGen.nextInt(responseLength - partLength * 3)
					+ partLength * 3;
			for (int quota = 0; quota < partLength; quota += 4) {
				while (isSpecialChar(response.charAt(randNumber1))
						|| !(lettresArrayList.get(randNumber1).getTv().getText()
								.toString().equals(""))) {
					randNumber1 = randGen.nextInt(partLength - 1) + 1;
				}
				lettresArrayList.get(randNumber1).getTv()
						.setText(String.valueOf(response.charAt(randNumber1)));
				while (isSpecialChar(response.charAt(randNumber2))
						|| !(lettresArrayList.get(randNumber2).getTv().getText()
								.toString().equals(""))) {
					randNumber2 = randGen.nextInt(partLength) + partLength;
				}
				lettresArrayList.get(randNumber2).getTv()
						.setText(String.valueOf(response.charAt(randNumber2)));
				while (isSpecialChar(response.charAt(randNumber3))
						|| !(lettresArrayList.get(randNumber3).getTv().getText()
								.toString().equals(""))) {
					randNumber3 = randGen.nextInt(partLength) + partLength * 2;
				}
				lettresArrayList.get(randNumber3).getTv()
						.setText(String.valueOf(response.charAt(randNumber3)));
				while (isSpecialChar(response.charAt(randNumber4))
						|| !(lettresArrayList.get(randNumber4).getTv().getText()
								.toString().equals(""))) {
					randNumber4 = randGen.nextInt(responseLength
							- partLength * 3)
							+ partLength * 3;
				}
				lettresArrayList.get(randNumber4).getTv()
						.setText(String.valueOf(response.charAt(randNumber4)));
			}

		}

		ga.setLettresArrayList(lettresArrayList);
	}

	/**
	 * Collects, row by row and left to right, the letter cells that are still empty, with their
	 * row and position, and stores them in GameApp; space cells are excluded by their tag.
	 */
	private void storeFocusableLetters() {
		ArrayList<Lettre> focusableLettersArrayList = new ArrayList<Lettre>();
		LinearLayout firstLine = (LinearLayout) indiceLettreLinearLayout
				.getChildAt(0);
		LinearLayout secondLine = (LinearLayout) indiceLettreLinearLayout
				.getChildAt(1);
		LinearLayout thirdLine = (LinearLayout) indiceLettreLinearLayout
				.getChildAt(2);
		int pos;
		for (pos = 0; pos < firstLine.getChildCount(); pos++) {
			LinearLayout child = (LinearLayout) firstLine.getChildAt(pos);
			TextView childTextView = (TextView) child.getChildAt(0);
			if (childTextView.getTag().equals("lettre")
					&& childTextView.getText().toString().equals("")) {
				focusableLettersArrayList.add(new Lettre(childTextView,
						0, pos));
			}
		}
		for (pos = 0; pos < secondLine.getChildCount(); pos++) {
			LinearLayout child = (LinearLayout) secondLine.getChildAt(pos);
			TextView childTextView = (TextView) child.getChildAt(0);
			if (childTextView.getTag().equals("lettre")
					&& childTextView.getText().toString().equals("")) {
				focusableLettersArrayList.add(new Lettre(childTextView,
						1, pos));
			}
		}
		for (pos = 0; pos < thirdLine.getChildCount(); pos++) {
			LinearLayout child = (LinearLayout) thirdLine.getChildAt(pos);
			TextView childTextView = (TextView) child.getChildAt(0);
			if (childTextView.getTag().equals("lettre")
					&& childTextView.getText().toString().equals("")) {
				focusableLettersArrayList.add(new Lettre(childTextView,
						2, pos));
			}
		}

		ga.setFocusableLettersArrayList(focusableLettersArrayList);
	}

	/**
	 * Recreates the grid from a saved Lettre list: each entry gets a newly inflated cell with the
	 * saved text, tag and background, appended to its row. Entries with position -1 mark a row
	 * break and add no view. Cells are appended in list order, so saved positions come back
	 * because the list was built left to right.
	 */
	private void buildLettersFromArrayList(ArrayList<Lettre> lettresArrayList) {
		LinearLayout firstLine = (LinearLayout) indiceLettreLinearLayout
				.getChildAt(0);
		LinearLayout secondLine = (LinearLayout) indiceLettreLinearLayout
				.getChildAt(1);
		LinearLayout thirdLine = (LinearLayout) indiceLettreLinearLayout
				.getChildAt(2);
		for (int i = 0; i < lettresArrayList.size(); i++) {
			Lettre lettre = lettresArrayList.get(i);
			int line = lettre.getLine();
			int pos = lettre.getPos();
			TextView lettreTv = lettre.getTv();
			LinearLayout lettreLinearLayout = (LinearLayout) mInflater.inflate(
					R.layout.lettre, null);
			lettreLinearLayout.setFocusable(false);
			TextView newChild = (TextView) lettreLinearLayout.getChildAt(0);
			newChild.setFocusable(false);
			newChild.setBackgroundDrawable(lettreTv.getBackground());
			newChild.setText(lettreTv.getText());
			newChild.setTag(lettreTv.getTag());
			if (pos != -1) { // pas un espace particulier
				if (line == 0) {
					firstLine.addView(lettreLinearLayout);
				} else if (line == 1) {
					secondLine.addView(lettreLinearLayout);
				} else {
					thirdLine.addView(lettreLinearLayout);
				}

			}
		}
	}

	/**
	 * Puts the correct name on a random one of the first four children of the layout and the three
	 * stored wrong names on the others, tagging each as 'goodResponse' or 'wrongResponse'. Wrong
	 * names follow a fixed order per position; for position 2, sp1 goes to child 1, sp2 to child 0
	 * and sp3 to child 3.
	 */
	private void placeResponses(RelativeLayout rl) {
		String goodResponse = ga.getResponse();
		int goodResponsePosition = randGen.nextInt(4);
		Button goodResponseBtn = (Button) rl.getChildAt(goodResponsePosition);
		goodResponseBtn.setText(goodResponse);
		goodResponseBtn.setTag("goodResponse");
		tables = new Tables(this);
		Cursor c = tables.selectFromSecondaryTable(ga.getIdEnigme());
		c.moveToFirst();
		String sp1 = c.getString(c.getColumnIndex("sp1"));
		String sp2 = c.getString(c.getColumnIndex("sp2"));
		String sp3 = c.getString(c.getColumnIndex("sp3"));
		c.close();
		tables.close();
		Button wrongResponse1Btn, wrongResponse2Btn, wrongResponse3Btn;
		if (goodResponsePosition == 0) {
			wrongResponse1Btn = (Button) rl.getChildAt(2);
			wrongResponse2Btn = (Button) rl.getChildAt(1);
			wrongResponse3Btn = (Button) rl.getChildAt(3);
		} else if (goodResponsePosition == 1) {
			wrongResponse1Btn = (Button) rl.getChildAt(2);
			wrongResponse2Btn = (Button) rl.getChildAt(3);
			wrongResponse3Btn = (Button) rl.getChildAt(0);
		} else if (goodResponsePosition == 2) {
			wrongResponse1Btn = (Button) rl.getChildAt(1);
			wrongResponse2Btn = (Button) rl.getChildAt(0);
			wrongResponse3Btn = (Button) rl.getChildAt(3);
		} else {
			wrongResponse1Btn = (Button) rl.getChildAt(1);
			wrongResponse2Btn = (Button) rl.getChildAt(2);
			wrongResponse3Btn = (Button) rl.getChildAt(0);
		}
		wrongResponse1Btn.setText(sp1);
		wrongResponse1Btn.setTag("wrongResponse");
		wrongResponse2Btn.setText(sp2);
		wrongResponse2Btn.setTag("wrongResponse");
		wrongResponse3Btn.setText(sp3);
		wrongResponse3Btn.setTag("wrongResponse");
	}

	/**
	 * One Intent is shared by the four buttons; each tap overwrites its 'reponse' extra with the
	 * tapped button's tag before starting Reponse.
	 */
	private void handleClickOnProposition() {
		Button carre1Btn = (Button) findViewById(R.id.carre1Btn);
		Button carre2Btn = (Button) findViewById(R.id.carre2Btn);
		Button carre3Btn = (Button) findViewById(R.id.carre3Btn);
		Button carre4Btn = (Button) findViewById(R.id.carre4Btn);
		final Intent reponseActivity = new Intent(this, Reponse.class);

		clickableViews.add(carre1Btn);
		carre1Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String reponse = v.getTag().toString();
				// Open reponse activity
				reponseActivity.putExtra("reponse", reponse);
				startActivity(reponseActivity);

			}
		});

		clickableViews.add(carre2Btn);
		carre2Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String reponse = v.getTag().toString();
				// Open reponse activity
				reponseActivity.putExtra("reponse", reponse);
				startActivity(reponseActivity);

			}
		});

		clickableViews.add(carre3Btn);
		carre3Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String reponse = v.getTag().toString();
				// Open reponse activity
				reponseActivity.putExtra("reponse", reponse);
				startActivity(reponseActivity);

			}
		});

		clickableViews.add(carre4Btn);
		carre4Btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String reponse = v.getTag().toString();
				// Open reponse activity
				reponseActivity.putExtra("reponse", reponse);
				startActivity(reponseActivity);

			}
		});
	}

	/**
	 * Plays the AnimationDrawable set from nuage_animation and hides the view 450 ms later; the
	 * Handler is created on the calling UI thread, so the hide runs there too.
	 */
	private void startNuageAnimation(final ImageView iv) {
		iv.setImageResource(R.drawable.nuage_animation);

		// Get the drawable, which has been compiled to an AnimationDrawable
		// object.
		AnimationDrawable frameAnimation = (AnimationDrawable) iv
				.getDrawable();
		frameAnimation.start();
		Handler handler = new Handler();

		Runnable r = new Runnable() {
			public void run() {
				iv.setVisibility(View.GONE);
			}
		};
		handler.postDelayed(r, 450L);
	}

	/**
	 * Loads the level's drawable ids from GameApp.
	 */
	private void initAttitudePerso(int currentLevel) {
		attitudes_perso = ga.getAttitudes(currentLevel);
	}

	/**
	 * Starts a purchase: registers the observer, then asks BillingService whether billing is
	 * supported. A false return shows the cannot-connect dialog; otherwise the answer comes to
	 * onBillingSupported, which sends the purchase request for the pack chosen in GameApp.
	 */
	public void checkMarketBillingService() {
		ResponseHandler.register(gamePurchaseObserver);
		// Check if in-app purchase is supported
		if (!mBillingService.checkBillingSupported()) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
		}
	}

	/**
	 * Call the BillingService associated with this package to send the request
	 * to Android Market.
	 */
	private void purchaseJokersInApp() {
		// Purchase nature 1, 2 and 3 select the small, medium and large pack; any other value
		// requests nothing. A refused request shows the billing-not-supported dialog.
		if (ga.getPurchaseNature() == 1) {
			if (!mBillingService
					.requestPurchase(
							"com.lanrevio.akinator.academy.international.jokers.package.int.small",
							null)) {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		} else if (ga.getPurchaseNature() == 2) {
			if (!mBillingService
					.requestPurchase(
							"com.lanrevio.akinator.academy.international.jokers.package.int.medium",
							null)) {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		} else if (ga.getPurchaseNature() == 3) {
			if (!mBillingService
					.requestPurchase(
							"com.lanrevio.akinator.academy.international.jokers.package.int.large",
							null)) {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}
	}

	/**
	 * Adds the bought pack to all three joker credits at once, by 3, 10 or 50 for purchase nature
	 * 1, 2 or 3 and by 0 otherwise, writes them back and copies them into GameApp. Then both
	 * buttons are enabled, the square button on the right and the letter button to its left, and
	 * updateUI repaints.
	 */
	public void creditAccount() {
		// Create a connection to db to update amount of credits of each joker
		// and update UI accordingly
		tables = new Tables(this);
		Cursor cJoker = tables.getJokerCredits();
		cJoker.moveToFirst();

		int credit_joker_image = cJoker.getInt(cJoker
				.getColumnIndex("credit_joker_image"));
		int credit_joker_lettre = cJoker.getInt(cJoker
				.getColumnIndex("credit_joker_lettre"));
		int credit_joker_carre = cJoker.getInt(cJoker
				.getColumnIndex("credit_joker_carre"));
		cJoker.close(); // Update amount of each joker
		int jokerAmount = 0;
		if (ga.getPurchaseNature() == 1) {
			jokerAmount = 3;
		} else if (ga.getPurchaseNature() == 2) {
			jokerAmount = 10;
		} else if (ga.getPurchaseNature() == 3) {
			jokerAmount = 50;
		}
		credit_joker_image += jokerAmount;
		credit_joker_lettre += jokerAmount;
		credit_joker_carre += jokerAmount;
		tables.updateJokerCredits(credit_joker_image, credit_joker_lettre,
				credit_joker_carre);
		tables.close();
		// Update UI
		ga.setCreditJokerCarre(credit_joker_carre);
		ga.setCreditJokerLettre(credit_joker_lettre);
		ga.setCreditJokerImage(credit_joker_image);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float density = displayMetrics.density;
		// Set the carre joker image to the jokerBtn
		// on deplace le joker
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				(int) (50 * density), (int) (57 * density));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.BELOW, R.id.logo_akinator);
		lp.setMargins(0, (int) (-10 * density), (int) (10 * density), 0);
		jokerCarreBtn.setLayoutParams(lp);

		enableJokerButton(GameApp.CARRE);
		jokerCarreBtn.setVisibility(View.VISIBLE);
		compteurJokerCarre.setVisibility(View.VISIBLE);
		compteurJokerCarre.setBackgroundResource(R.drawable.compteur);

		// on place le joker lettre a gauche du joker carre
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				(int) (50 * density), (int) (57 * density));
		lp1.addRule(RelativeLayout.LEFT_OF, R.id.jokerCarreBtn);
		lp1.addRule(RelativeLayout.BELOW, R.id.logo_akinator);
		lp1.setMargins(0, (int) (-10 * density), 0, 0);
		jokerLettreBtn.setLayoutParams(lp1);

		enableJokerButton(GameApp.LETTRE);
		jokerLettreBtn.setVisibility(View.VISIBLE);
		compteurJokerLettre.setVisibility(View.VISIBLE);
		compteurJokerLettre.setBackgroundResource(R.drawable.compteur);

		// updateUI rewrites the title with the hint number and shows the hint text, so an open
		// joker panel is restored just below.
		updateUI(ga.getCurrentIndice());

		// Si on etait en train de consulter les lettres ou le carre, on garde
		// cet affichage
		if (indiceCarreRelativeLayout.getVisibility() == View.VISIBLE
				|| indiceLettreLinearLayout.getVisibility() == View.VISIBLE) {
			indiceTextView.setVisibility(View.INVISIBLE);
			if (indiceCarreRelativeLayout.getVisibility() == View.VISIBLE) {
				titreIndiceTextView
						.setText(getString(R.string.texte_titre_indice) + " "
								+ getString(R.string.texte_carre));
			} else if (indiceLettreLinearLayout.getVisibility() == View.VISIBLE) {
				titreIndiceTextView
						.setText(getString(R.string.texte_titre_indice) + " "
								+ getString(R.string.texte_lettres));
			}
		}

	}

	/**
	 * Back stores game state 0 in GameApp and closes the activity; any other key returns false
	 * without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			ga.setGameActivityState(0);
			finish();
			handled = true;
		}
		return handled;
	}

	@Override
	public void onDestroy() {
		// Releases billing and the observer registered in checkMarketBillingService, then drops
		// the listeners of every view collected in clickableViews.
		super.onDestroy();
		mBillingService.unbind();
		ResponseHandler.unregister(gamePurchaseObserver);
		CallbackCleaner.clearClickListeners(clickableViews);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Verifier si c'est un caractere special ou non.
	 */
	private boolean isSpecialChar(char c) {
		// These characters are shown from the start by placeStartingLetters, except the space, and
		// are never chosen as random reveals.
		return (c == ' ' || c == '/' || c == '\'' || c == '-' || c == '_'
				|| c == '&' || c == '~' || c == '\u00b0');
	}

	// Utilise pour la transaction In-Apps
	@Override
	protected Dialog onCreateDialog(int id) {
		// Backs showDialog for the two billing dialog ids; any other id yields null.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;

		}
		return dialog;
	}

	/**
	 * Creates a dialog.
	 * 
	 * @param titleId
	 *            the resource id of the string to use for the title
	 * @param messageId
	 *            the resource id of the string to use for the message
	 * @return dialog for the given ids.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		// Non-cancelable, so only the OK button, which has no listener, closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId).setCancelable(false)
				.setPositiveButton(android.R.string.ok, null);

		return builder.create();
	}

	/**
	 * A {@link PurchaseObserver} implementation used for observing in-app
	 * purchases.
	 */
	private class GamePurchaseObserver extends PurchaseObserver {
		/**
		 * Passes the activity and the Handler to PurchaseObserver.
		 */
		public GamePurchaseObserver(Handler handler) {
			super(Game.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			Log.i(TAG, "supported: " + supported);
			if (!supported) {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			} else {
				purchaseJokersInApp();
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			// Only the PURCHASED state acts: the purchase is logged to Flurry, the counter for the
			// bought pack size is incremented in preferences and reported to Capptain, the account
			// is credited and the zero-credit dialog preference is reset. The test item
			// 'android.test.purchased' is counted as a large pack, while creditAccount credits by
			// GameApp's purchase nature, not by the item id.
			Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " "
					+ purchaseState);
			// Transaction finally successful --> credit the jokers
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				// Log the new purchase
				HashMap<String, String> categorieHM = new HashMap<String, String>();
				categorieHM.put("categorieID", itemId);
				FlurryAgent.onEvent("New purchase done", categorieHM);
				// Increment the number of Packs of a certain size that have
				// been bought
				SharedPreferences.Editor editor = prefs.edit();
				// Track what was purchased
				Bundle appInfo = new Bundle();
				if (itemId
						.equals("com.lanrevio.akinator.academy.international.jokers.package.int.small")) {
					// Increment the number of bought small packs by one
					editor.putInt(
							"NumberOfSmallPacksPurchased",
							prefs.getInt(
									"NumberOfSmallPacksPurchased",
									0) + 1);
					appInfo.putInt(
							"jokers.totalNumberOfSmallPacksPurchased",
							prefs.getInt(
									"NumberOfSmallPacksPurchased",
									0));
					// Send to capptain analytics
					getCapptainAgent().sendSessionEvent(
					        "Small pack of jokers purchased", null);
				} else if (itemId
						.equals("com.lanrevio.akinator.academy.international.jokers.package.int.medium")) {
					// Increment the number of bought medium packs by one
					editor.putInt(
							"NumberOfMediumPacksPurchased",
							prefs.getInt(
									"NumberOfMediumPacksPurchased",
									0) + 1);
					appInfo.putInt(
							"jokers.totalNumberOfMediumPacksPurchased",
							prefs.getInt(
									"NumberOfMediumPacksPurchased",
									0));
					// Send to capptain analytics
					getCapptainAgent().sendSessionEvent(
					        "Medium pack of jokers purchased", null);
				} else if (itemId
						.equals("com.lanrevio.akinator.academy.international.jokers.package.int.large")) {
					// Increment the number of bought large packs by one
					editor.putInt(
							"NumberOfLargePacksPurchased",
							prefs.getInt(
									"NumberOfLargePacksPurchased",
									0) + 1);
					appInfo.putInt(
							"jokers.totalNumberOfLargePacksPurchased",
							prefs.getInt(
									"NumberOfLargePacksPurchased",
									0));
					// Send to capptain analytics
					getCapptainAgent().sendSessionEvent(
					        "Large pack of jokers purchased", null);
				} else if (itemId.equals("android.test.purchased")) {
					// Increment the number of bought large packs by one
					editor.putInt(
							"NumberOfLargePacksPurchased",
							prefs.getInt(
									"NumberOfLargePacksPurchased",
									0) + 1);
					appInfo.putInt(
							"jokers.totalNumberOfLargePacksPurchased",
							prefs.getInt(
									"NumberOfLargePacksPurchased",
									0));
					// Send to capptain analytics
					getCapptainAgent().sendSessionEvent(
					        "Large pack of jokers purchased", null);
				}
				// Send the purchase counters
				CapptainAgent.getInstance(Game.this).sendAppInfo(appInfo);
				
				// Credit player's account
				creditAccount();
				// Reset so the zero-credit purchase dialog in initUI can appear again once credits
				// run out.
				editor.putBoolean(
						"hasPurchaseJokersDialogBeenDisplayed",
						false);
				editor.commit();
				Log.i(TAG, "purchase was successfully sent to server");
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// Only logs; crediting happens in onPurchaseStateChange.
			Log.d(TAG, request.mProductId + ": " + responseCode);
			if (responseCode != Consts.ResponseCode.RESULT_OK) {
				if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
					Log.i(TAG, "user canceled purchase");
				} else {
					Log.i(TAG, "purchase failed");
				}
			}
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			// Marks the restore as done in this activity's own getPreferences file, which the
			// local prefs shadows and which differs from the default preferences held in the
			// field.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = Game.this.getPreferences(Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			} else {
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
	}

}
