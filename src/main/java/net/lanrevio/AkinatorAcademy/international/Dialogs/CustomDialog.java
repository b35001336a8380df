/*
 * Shows one of many layouts, chosen by the GameApp key given to the constructor, and answers
 * clicks according to that layout. The constructor sets the layout, records its id in currentView,
 * loads the typeface, then calls initUI, which finds only that layout's widgets and registers this
 * dialog as their click listener. onClick branches on currentView, then on the clicked widget, and
 * dismisses; for some answers it calls the owning activity by casting context to Game,
 * SplashScreen or Reglages, so each key must come from the matching activity. Other state goes
 * through the GameApp singleton and the default SharedPreferences.
 */
package net.lanrevio.AkinatorAcademy.international.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintSettings;
import com.evriza.capptain.android.sdk.CapptainAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.lanrevio.AkinatorAcademy.international.DataTypes.Indice;
import net.lanrevio.AkinatorAcademy.international.Game;
import net.lanrevio.AkinatorAcademy.international.GameApp;
import net.lanrevio.AkinatorAcademy.international.Helpers.CountryCodeHelper;
import net.lanrevio.AkinatorAcademy.international.R;
import net.lanrevio.AkinatorAcademy.international.Reglages;
import net.lanrevio.AkinatorAcademy.international.Reponse;
import net.lanrevio.AkinatorAcademy.international.SplashScreen;

public class CustomDialog extends Dialog implements View.OnClickListener {


	/**
	 * Owning context, which the action helpers also cast to Game, SplashScreen or Reglages, so its
	 * runtime class must match the branch of the layout shown.
	 */
	private Context context;
	/**
	 * Inflates one indices_elt row per Indice when the indices layout is built.
	 */
	private LayoutInflater mInflater;
	/**
	 * Default preferences: currentLevel is read here for the indice barrier layout, and
	 * openfeintInitialized is written here after OpenFeint starts.
	 */
	private SharedPreferences prefs;
	// Generic buttons for dialogs
	private Button okBtn;
	/**
	 * Shared by the yes/no layouts; initUI assigns ouiBtn and nonBtn only for layouts that contain
	 * them, so in other layouts they stay null.
	 */
	private Button ouiBtn;
	private Button nonBtn;
	// indice activity
	private Button fermerBtn;
	// aide activity
	private Button reprendreBtn;
	// Joker pack purchase dialog
	private int jokersPackSelected = -1;
	/**
	 * The three pack tiles act as buttons; jokersPackSelected stays -1 until a tile is tapped,
	 * then holds 1, 2 or 3 for small, medium or large.
	 */
	private RelativeLayout smallPackRelativeLayout;
	private RelativeLayout mediumPackRelativeLayout;
	private RelativeLayout largePackRelativeLayout;
	// Common
	private Typeface tf;
	/**
	 * Layout resource id chosen in the constructor and the only key for initUI and onClick; if the
	 * key matches no branch it stays 0, no layout is set and no click branch matches.
	 */
	private int currentView;
	/**
	 * GameApp singleton supplying the indices, language index, purchase nature and game activity
	 * state used here.
	 */
	private GameApp ga;
	
	
	/**
	 * Clicks arrive only from widgets initUI registered, so each branch tests just those; the
	 * download error layout reacts to any click, and the joker pack layout treats every registered
	 * tile as a purchase choice.
	 */
	@Override
    public void onClick(View v) {
		if(currentView == R.layout.abandon_dialog) {
			if(v == ouiBtn) {
				dismiss();
				// Starts the Reponse activity; setting currentView afterwards changes no widget
				// and only affects how further clicks on this instance are matched.
				onUpdateContentView(R.layout.reponse_fausse_perdu);
				setCurrentView(R.layout.reponse_fausse_perdu);
			} else if(v == nonBtn) {
				dismiss();
			}
		} else if(currentView == R.layout.joker_carre_dialog) {
			if(v == ouiBtn) {
				dismiss();
				// Asks the Game activity to update the credits for this joker type first, then its
				// joker display.
				onUpdateJokerCredits(GameApp.CARRE);
				onUpdateJokerUI(GameApp.CARRE);
			} else if(v == nonBtn) {
				dismiss();
			}
		} else if(currentView == R.layout.joker_lettre_dialog) {
			if(v == ouiBtn) {
				dismiss();
				onUpdateJokerCredits(GameApp.LETTRE);
				onUpdateJokerUI(GameApp.LETTRE);
			} else if(v == nonBtn) {
				dismiss();
			}
		}  else if(currentView == R.layout.joker_image_dialog) {
			if(v == ouiBtn) {
				dismiss();
				onUpdateJokerCredits(GameApp.IMAGE);
				onUpdateJokerUI(GameApp.IMAGE);
			} else if(v == nonBtn) {
				dismiss();
			}
		} else if(currentView == R.layout.aide_dialog) {
			if(v == reprendreBtn) {
				dismiss();
			} 
		} else if(currentView == R.layout.duel_dialog || currentView == R.layout.duel_perdu_dialog || currentView == R.layout.indice_barrier_dialog) {
			if(v == okBtn) {
				dismiss();
			}
		} else if(currentView == R.layout.download_error_dialog) {
			// Any click on this view, not just okBtn, closes the dialog and the SplashScreen.
			dismiss();
			// Requires the dialog to have been built with a SplashScreen context; after
			// dismissing, that activity is finished.
			SplashScreen act = (SplashScreen) context;
			act.finish();
		} else if(currentView == R.layout.indices_dialog) {
			if(v == fermerBtn) {
				dismiss();
			} 
		} else if(currentView == R.layout.openfeint_dialog) {
			if(v == ouiBtn) {

				// Options
				Map<String, Object> options = new HashMap<String, Object>();
				options.put("SettingCloudStorageCompressionStrategy", "CloudStorageCompressionStrategyDefault");

				// Settings
				OpenFeintSettings settings = new OpenFeintSettings("Akinator Academy", "YOUR_OPENFEINT_PRODUCT_KEY", "YOUR_OPENFEINT_PRODUCT_SECRET", "YOUR_OPENFEINT_APP_ID", options);
				// Starts OpenFeint with fixed settings and the delegate GameApp builds from the
				// application context, then records the openfeintInitialized flag.
				OpenFeint.initialize(context, settings, ga.getOpenfeintDelegate(context.getApplicationContext()));
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("openfeintInitialized", true);
				// commit writes synchronously, so the flag is stored before the dialog closes.
				editor.commit();
				dismiss();
			} else if(v == nonBtn) {
				dismiss();
			}
		} else if(currentView == R.layout.zoom_image_dialog) {
			if(v == fermerBtn) {
				dismiss();
			}
		} else if(currentView == R.layout.inapp_dialog) {
			// Yes and no take the same path: close the dialog, finish the Game activity and set
			// GameApp's game activity state to 2.
			if(v == ouiBtn) {
				dismiss();
				Game g = (Game) context;
				g.finish();
				ga.setGameActivityState(2);
			} else if(v == nonBtn) {
				dismiss();
				Game g = (Game) context;
				g.finish();
				ga.setGameActivityState(2);
			}
		} else if(currentView == R.layout.achat_joker_pack_dialog) {
			// Highlights the tapped tile with champaide2 and resets the other two to champaide1;
			// for example, tapping the medium tile sets jokersPackSelected to 2.
			if(v == smallPackRelativeLayout) {
				jokersPackSelected = 1;
				smallPackRelativeLayout.setBackgroundResource(R.drawable.champaide2);
				mediumPackRelativeLayout.setBackgroundResource(R.drawable.champaide1);
				largePackRelativeLayout.setBackgroundResource(R.drawable.champaide1);
			} else if(v == mediumPackRelativeLayout) {
				jokersPackSelected = 2;
				mediumPackRelativeLayout.setBackgroundResource(R.drawable.champaide2);
				smallPackRelativeLayout.setBackgroundResource(R.drawable.champaide1);
				largePackRelativeLayout.setBackgroundResource(R.drawable.champaide1);
			} else if(v == largePackRelativeLayout) {
				jokersPackSelected = 3;
				largePackRelativeLayout.setBackgroundResource(R.drawable.champaide2);
				mediumPackRelativeLayout.setBackgroundResource(R.drawable.champaide1);
				smallPackRelativeLayout.setBackgroundResource(R.drawable.champaide1);
			}
			// Runs for any tile tap, so one tap both chooses and starts the purchase: for medium,
			// setPurchaseNature(2) is stored, the dialog closes and Game.checkMarketBillingService
			// is called.
			ga.setPurchaseNature(jokersPackSelected);
			// Send informations to activity to purchase jokers
			dismiss();
			onPurchaseJokersInApp();
		} else if(currentView == R.layout.reset_dialog) {
			if(v == ouiBtn) {
				dismiss();
				// Requires a Reglages context; the reset runs only after the dialog is dismissed.
				onReset();
			} else if(v == nonBtn) {
				dismiss();
			}
		} else if (currentView == R.layout.language_dialog) {
			if(v == okBtn) {
				dismiss();
				// The spinner listener has already stored the chosen language index in GameApp
				// before OK is pressed.
				onDownloadEnigmasForSelectedCountry();
			}
		}	
	}
	
	/**
	 * key is one of the GameApp dialog constants and picks the layout; theme is passed straight to
	 * Dialog.
	 */
	public CustomDialog(Context context, int key, int theme) {
		super(context, theme);
		this.context = context;
		// Must run before setContentView below, because Android rejects window feature requests
		// once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        ga = GameApp.getInstance();
		mInflater = LayoutInflater.from(context);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Each branch sets the layout and currentView to the same id, keeping the two in step for
		// initUI and onClick.
		if(key == GameApp.LETTRE) {
			setContentView(R.layout.joker_lettre_dialog);
			setCurrentView(R.layout.joker_lettre_dialog);
		} else if(key == GameApp.CARRE) {
			setContentView(R.layout.joker_carre_dialog);
			setCurrentView(R.layout.joker_carre_dialog);
		} else if(key == GameApp.IMAGE) {
			setContentView(R.layout.joker_image_dialog);
			setCurrentView(R.layout.joker_image_dialog);
		} else if(key == GameApp.ABANDON) {
			setContentView(R.layout.abandon_dialog);
			setCurrentView(R.layout.abandon_dialog);
		} else if(key == GameApp.AIDE) {
			setContentView(R.layout.aide_dialog);
			setCurrentView(R.layout.aide_dialog);
		} else if(key == GameApp.DUEL) {
			setContentView(R.layout.duel_dialog);
			setCurrentView(R.layout.duel_dialog);
		} else if(key == GameApp.DUEL_PERDU) {
			setContentView(R.layout.duel_perdu_dialog);
			setCurrentView(R.layout.duel_perdu_dialog);
		} else if(key == GameApp.INDICES) {
			setContentView(R.layout.indices_dialog);
			setCurrentView(R.layout.indices_dialog);
		} else if(key == GameApp.OPENFEINT) {
			setContentView(R.layout.openfeint_dialog);
			setCurrentView(R.layout.openfeint_dialog);
		} else if(key == GameApp.ZOOM_IMAGE) {
			setContentView(R.layout.zoom_image_dialog);
			setCurrentView(R.layout.zoom_image_dialog);
		} else if(key == GameApp.INAPP) {
			setContentView(R.layout.inapp_dialog);
			setCurrentView(R.layout.inapp_dialog);
		} else if(key == GameApp.ACHAT_JOKER) {
			// Each construction with ACHAT_JOKER logs a session event to Capptain and an event to
			// Flurry before the layout is set.
			CapptainAgent.getInstance(context).sendSessionEvent("Jokers purchase screen displayed", null);
			FlurryAgent.onEvent("Jokers purchase screen displayed");
			setContentView(R.layout.achat_joker_pack_dialog);
			setCurrentView(R.layout.achat_joker_pack_dialog);
		} else if(key == GameApp.RESET) {
			setContentView(R.layout.reset_dialog);
			setCurrentView(R.layout.reset_dialog);
		} else if(key == GameApp.WAITING) {
			setContentView(R.layout.waiting_dialog);
			setCurrentView(R.layout.waiting_dialog);
		} else if(key == GameApp.INDICE_BARRIER) { 
			setContentView(R.layout.indice_barrier_dialog);
			setCurrentView(R.layout.indice_barrier_dialog);
		} else if(key == GameApp.DOWNLOAD_ERROR) {
			setContentView(R.layout.download_error_dialog);
			setCurrentView(R.layout.download_error_dialog);
		} else if(key == GameApp.LANGUAGE_SELECTION) {
			setContentView(R.layout.language_dialog);
			setCurrentView(R.layout.language_dialog);
		}
		// Loaded after the layout and before initUI, which applies it to the layout's text
		// widgets.
		tf = Typeface.createFromAsset(context.getAssets(), "fonts/foo.ttf");
		initUI(currentView);
	}
	
	private void setCurrentView(int currentView) {
		this.currentView = currentView;
	}
	
	/**
	 * The first branches test the view argument and the later ones test currentView; they agree
	 * because the constructor passes currentView.
	 */
	private void initUI(int view) {
		// These four layouts share the ouiBtn and nonBtn ids, so one branch wires them all.
		if(view == R.layout.joker_lettre_dialog || view == R.layout.joker_carre_dialog || view == R.layout.joker_image_dialog || view == R.layout.abandon_dialog) {
			ouiBtn = (Button) findViewById(R.id.ouiBtn);
			ouiBtn.setTypeface(tf);
			ouiBtn.setOnClickListener(this);
			nonBtn = (Button) findViewById(R.id.nonBtn);
			nonBtn.setTypeface(tf);
			nonBtn.setOnClickListener(this);
		} else if(view == R.layout.aide_dialog) {
			TextView aideTextView = (TextView) findViewById(R.id.aideTextView);
			reprendreBtn = (Button) findViewById(R.id.reprendreBtn);
			aideTextView.setTypeface(tf);
			reprendreBtn.setTypeface(tf);
			reprendreBtn.setOnClickListener(this);
		} else if(view == R.layout.duel_dialog) {
			TextView titreDuelTextView = (TextView) findViewById(R.id.titreDuelTextView);
			okBtn = (Button) findViewById(R.id.okBtn);
			titreDuelTextView.setTypeface(tf);
			okBtn.setTypeface(tf);
			okBtn.setOnClickListener(this);
		} else if(view == R.layout.duel_perdu_dialog) {
			TextView titreDuelPerduTextView = (TextView) findViewById(R.id.titreDuelPerduTextView);
			okBtn = (Button) findViewById(R.id.okBtn);
			titreDuelPerduTextView.setTypeface(tf);
			okBtn.setTypeface(tf);
			okBtn.setOnClickListener(this);
		} else if(view == R.layout.indices_dialog) {
			TextView indicesTextView = (TextView) findViewById(R.id.indicesTextView);
			fermerBtn = (Button) findViewById(R.id.fermerBtn);
			indicesTextView.setTypeface(tf);
			fermerBtn.setTypeface(tf);
			fermerBtn.setOnClickListener(this);
			// Adds one row per Indice in list order; an empty list leaves indicesLinearLayout
			// without rows.
			ArrayList<Indice> indices = ga.getIndices();
			// Add indices themselves
			LinearLayout indicesLinearLayout = (LinearLayout) findViewById(R.id.indicesLinearLayout);		
			CountryCodeHelper cch = new CountryCodeHelper();
			for(int i=0;i<indices.size();i++) {
				// Inflated with a null parent, so layout params are set by hand: full width,
				// wrapped height and a 10 pixel top margin.
				RelativeLayout child = (RelativeLayout) mInflater.inflate(R.layout.indices_elt, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.setMargins(0, 10, 0, 0);
				child.setLayoutParams(lp);
				// The row's first child must be a TextView; its text is qu, two spaces, then ac
				// translated by CountryCodeHelper for GameApp's current language index.
				TextView indiceTextView = (TextView) child.getChildAt(0);
				indiceTextView.setText(indices.get(i).getQu() + "  " + cch.getAnswerInRightLanguage(context, indices.get(i).getAc(), ga.getLanguageIndex()));
				indicesLinearLayout.addView(child);
			}
		} else if(view == R.layout.openfeint_dialog) {
			TextView titre_openfeint = (TextView) findViewById(R.id.titre_openfeint);
			titre_openfeint.setTypeface(tf);
			ouiBtn = (Button) findViewById(R.id.ouiBtn);
			ouiBtn.setTypeface(tf);
			ouiBtn.setOnClickListener(this);
			nonBtn = (Button) findViewById(R.id.nonBtn);
			nonBtn.setTypeface(tf);
			nonBtn.setOnClickListener(this);
		} else if(view == R.layout.zoom_image_dialog) {
			TextView titreZoomImageTextView = (TextView) findViewById(R.id.titreZoomImageTextView);
			titreZoomImageTextView.setTypeface(tf);
			// Title text comes from GameApp's response and is hidden with GONE, taking no space,
			// when showZoomDialogTitle returns false.
			titreZoomImageTextView.setText(ga.getResponse());
			titreZoomImageTextView.setVisibility(ga.showZoomDialogTitle() ? View.VISIBLE : View.GONE);
			fermerBtn = (Button) findViewById(R.id.fermerBtn);
			fermerBtn.setTypeface(tf);
			fermerBtn.setOnClickListener(this);
		} else if(currentView == R.layout.download_error_dialog) {
			// Only okBtn gets the listener, but onClick closes on any click in this layout.
			okBtn = (Button) findViewById(R.id.okBtn);
			okBtn.setOnClickListener(this);
			okBtn.setTypeface(tf);
		} else if(currentView == R.layout.inapp_dialog) { 
			TextView titreFinModeGratuitTextView = (TextView) findViewById(R.id.titreFinModeGratuitTextView);
			titreFinModeGratuitTextView.setTypeface(tf);
			ouiBtn = (Button) findViewById(R.id.ouiBtn);
			nonBtn = (Button) findViewById(R.id.nonBtn);			
			ouiBtn.setTypeface(tf);
			nonBtn.setTypeface(tf);
			ouiBtn.setOnClickListener(this);
			nonBtn.setOnClickListener(this);
		} else if(currentView == R.layout.achat_joker_pack_dialog) {
			TextView titreAchatJokerPackTextView = (TextView) findViewById(R.id.titreAchatJokerPackTextView);
			titreAchatJokerPackTextView.setTypeface(tf);
			// The tiles get the listener but no typeface; their highlight is handled in onClick.
			smallPackRelativeLayout = (RelativeLayout) findViewById(R.id.smallPackRelativeLayout);
			mediumPackRelativeLayout = (RelativeLayout) findViewById(R.id.mediumPackRelativeLayout);
			largePackRelativeLayout = (RelativeLayout) findViewById(R.id.largePackRelativeLayout);
			smallPackRelativeLayout.setOnClickListener(this);
			mediumPackRelativeLayout.setOnClickListener(this);
			largePackRelativeLayout.setOnClickListener(this);
		} else if(currentView == R.layout.reset_dialog) {
			TextView titreResetTextView = (TextView) findViewById(R.id.titreResetTextView);
			titreResetTextView.setTypeface(tf);
			ouiBtn = (Button) findViewById(R.id.ouiBtn);
			nonBtn = (Button) findViewById(R.id.nonBtn);
			ouiBtn.setTypeface(tf);
			nonBtn.setTypeface(tf);
			ouiBtn.setOnClickListener(this);
			nonBtn.setOnClickListener(this);
		} else if(currentView == R.layout.waiting_dialog) {
			// No listener is registered here, so onClick has no branch for this layout;
			// setMessageForWaitingDialog fills in its text.
			ProgressBar spinningWheel = (ProgressBar) findViewById(R.id.progress_bar);
			spinningWheel.setVisibility(View.VISIBLE);
			// Change progress wheel drawable
			if(Build.VERSION.SDK_INT >= 9) {
				spinningWheel.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.progress_loader));	
			}
		} else if(currentView == R.layout.indice_barrier_dialog) {
			TextView titreIndiceBarrierTextView = (TextView) findViewById(R.id.titreIndiceBarrierTextView);
			titreIndiceBarrierTextView.setTypeface(tf);
			TextView indiceBarrierTextView = (TextView) findViewById(R.id.indiceBarrierTextView);
			// currentLevel defaults to LEVEL_BEBE, and only ENFANT, ADO and ADULTE pick a text;
			// for example, ADO shows texte_indice_barrier_ado, while any other level keeps the
			// layout's own text.
			if(prefs.getInt("currentLevel", GameApp.LEVEL_BEBE) == GameApp.LEVEL_ENFANT) {
				indiceBarrierTextView.setText(context.getString(R.string.texte_indice_barrier_enfant));
			} else if(prefs.getInt("currentLevel", GameApp.LEVEL_BEBE) == GameApp.LEVEL_ADO) {
				indiceBarrierTextView.setText(context.getString(R.string.texte_indice_barrier_ado));
			} else if(prefs.getInt("currentLevel", GameApp.LEVEL_BEBE) == GameApp.LEVEL_ADULTE) {
				indiceBarrierTextView.setText(context.getString(R.string.texte_indice_barrier_adulte));
			}
			okBtn = (Button) findViewById(R.id.okBtn);
			okBtn.setTypeface(tf);
			okBtn.setOnClickListener(this);
		} else if(currentView == R.layout.language_dialog) {
			TextView languageTitleTextView = (TextView) findViewById(R.id.languageTitleTextView);
			Spinner languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
			okBtn = (Button) findViewById(R.id.okBtn);
			// Create an ArrayAdapter using the string array and a default spinner layout
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.languages, android.R.layout.simple_spinner_item);
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			languageSpinner.setAdapter(adapter);
			// Update default index depending on current phone locale
			languageSpinner.setSelection(CountryCodeHelper.getLanguageIndexFromDefaultLocale() - 1);
			languageTitleTextView.setTypeface(tf);
			okBtn.setTypeface(tf);
			okBtn.setOnClickListener(this);
			// Spinner positions are 0-based while the language index is 1-based: the selection
			// above subtracts 1 and this listener adds it back, so position 0 stores index 1.
			languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					ga.setLanguageIndex(position+1);
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
	
	/**
	 * Has effect only while the waiting layout is shown; for any other layout the message is
	 * ignored.
	 */
	public void setMessageForWaitingDialog(String message) {
		if(currentView ==  R.layout.waiting_dialog) {
			TextView messageTextView = (TextView) findViewById(R.id.messageTextView);
			messageTextView.setText(message);
		}
	}
	
	/**
	 * Only reponse_fausse_perdu starts an activity; any other id does nothing.
	 */
	private void onUpdateContentView(int view) {
		if(view == R.layout.reponse_fausse_perdu) {
			Intent reponseActivity = new Intent(context, Reponse.class);
			context.startActivity(reponseActivity);
		}
	}
	
	/**
	 * These helpers cast context to Game, so the joker, in-app and pack dialogs must be built from
	 * a Game activity.
	 */
	private void onUpdateJokerUI(int joker) {
		Game g = (Game) context;
		g.updateJokerUI(joker);
	}
	
	private void onUpdateJokerCredits(int joker) {
		Game g = (Game) context;
		g.updateJokerCredits(joker);
	}
	
	private void onPurchaseJokersInApp() {
		Game g = (Game) context;
		g.checkMarketBillingService();
	}
	
	/**
	 * Needs a Reglages context, as used for the reset dialog.
	 */
	private void onReset() {
		Reglages r = (Reglages) context;
		r.doReset();
	}
	
	/**
	 * Needs a SplashScreen context, as used for the language dialog.
	 */
	private void onDownloadEnigmasForSelectedCountry() {
		SplashScreen act = (SplashScreen) context;
		act.downloadEnigmasForSelectedCountry();
	}
}
