/*
 * Lets the player propose an answer in one of two ways, chosen by the "from" extra. One way is
 * free text, with suggestions of character names drawn from the database. The other,
 * "jokerLettre", is a letter grid of up to three lines in which the player fills empty cells with
 * key presses. Both ways start Reponse with the typed answer in the "reponse" extra. The
 * contentView field decides which branch initUI and onKeyDown follow. In grid mode,
 * currentFocusedLetter and currentFocusedLetterPosition track the cell being edited and move
 * through focusableLettersArrayList. onDestroy clears click listeners and releases the suggestion
 * cursor and database.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.lanrevio.AkinatorAcademy.international.DataTypes.Lettre;
import net.lanrevio.AkinatorAcademy.international.Helpers.CallbackCleaner;
import net.lanrevio.AkinatorAcademyDB.Tables;

public class Proposition extends AkinatorAcademyActivity {

	/**
	 * Layout id set once in onCreate; initUI and onKeyDown compare it with the two layout ids to
	 * choose their branch.
	 */
	private int contentView;
	private Bundle extras;
	private AutoCompleteTextView propositionEditText;
	private Button annulerBtn;
	private Button proposerBtn;
	private ArrayList<Lettre> lettresArrayList;
	/**
	 * Every view that gets a click listener is added here, so onDestroy can clear all the
	 * listeners in one call.
	 */
	private ArrayList<View> clickableViews;
	private SharedPreferences prefs;
	private GameApp ga;
	private Typeface tf;
	/**
	 * Cell that the next letter key or DEL writes to: a LinearLayout whose first child is the
	 * TextView. It is set only in grid mode, by the first empty cell, a cell click or a key press.
	 */
	private LinearLayout currentFocusedLetter;
	/**
	 * In grid mode, a Lettre's line picks firstLine, secondLine or thirdLine, and its pos is used
	 * as the child index in that line when onKeyDown moves focus.
	 */
	private ArrayList<Lettre> focusableLettersArrayList;
	private int focusableLettersArrayListSize;
	/**
	 * Index into focusableLettersArrayList of the focused cell, kept between 0 and
	 * focusableLettersArrayListSize - 1 by onKeyDown.
	 */
	private int currentFocusedLetterPosition;
	private LinearLayout indiceLettreLinearLayout;
	private LinearLayout firstLine;
	private LinearLayout secondLine;
	private LinearLayout thirdLine;
	private AutoCompleteCursorAdapter ca;
	private Tables tables;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "Proposition");

		// The activity must be started with extras that contain "from"; without them, the calls
		// below throw a NullPointerException.
		extras = getIntent().getExtras();
		String from = extras.getString("from");

		ga = GameApp.getInstance(); // récupération de l'instance de GameApp
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		clickableViews = new ArrayList<View>(); // initialisation d'un tableau
												// contenant des views
												// clickables

		if (from.equals("jokerLettre")) {
			// Only the exact value "jokerLettre" selects the grid layout; any other value gets the
			// free-text layout.
			setContentView(R.layout.proposition_joker_lettre);
			contentView = R.layout.proposition_joker_lettre;
		} else {
			setContentView(R.layout.proposition);
			contentView = R.layout.proposition;
		}

		// Loaded before initUI because both branches apply it to their buttons.
		tf = Typeface.createFromAsset(getAssets(), "fonts/foo.ttf");

		// Read before initUI, because the grid branch builds its cells from these board letters.
		lettresArrayList = ga.getLettresArrayList();

		initUI(contentView);
	}

	private void initUI(int contentView) {
		if (contentView == R.layout.proposition) {

			ImageView persoImageView = (ImageView) findViewById(R.id.persoImageView);
			annulerBtn = (Button) findViewById(R.id.annulerBtn);
			proposerBtn = (Button) findViewById(R.id.proposerBtn);
			propositionEditText = (AutoCompleteTextView) findViewById(R.id.propositionEditText);

			// Suggestions start at three characters, the same length at which the TextWatcher
			// below enables the submit button.
			propositionEditText.setThreshold(3);
			propositionEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// For example, "Ab" disables the button and "Abc" enables it. Spaces count
					// here, so three spaces also enable it.
					if (s.length() >= 3) {
						enableProposerBtn();
					} else {
						disableProposerBtn();
					}
				}

				public void afterTextChanged(Editable s) {}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			});

			annulerBtn.setTypeface(tf);
			proposerBtn.setTypeface(tf);

			clickableViews.add(annulerBtn);
			clickableViews.add(proposerBtn);

			annulerBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(annulerBtn.getWindowToken(), 0);
					finish();
				}
			});
			proposerBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Closes the suggestion cursor and the database before leaving, because the
					// typed text is read directly from the field.
					ca.closeCursor();
					ca.closeDatabase();

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(propositionEditText.getWindowToken(), 0);

					// Worked example: "  jean   paul " trims to "jean   paul", splits on runs of
					// spaces into ["jean", "paul"], becomes "Jean Paul " and trims to "Jean Paul".
					// Only the first character of each word changes, so "dUPONT" becomes "DUPONT".
					String reponse = propositionEditText.getText().toString().trim();

					if (!reponse.equals("")) {
						// transformation de la chaine de caractère afin que
						// chaque mot commence par une majuscule et soit
						// séparé par un seul espace
						String[] words = reponse.split("( )+");
						reponse = "";
						for (int i = 0; i < words.length; i++) {
							char firstChar = words[i].charAt(0);
							reponse += String.valueOf(firstChar).toUpperCase() + words[i].substring(1, words[i].length()) + " ";
						}
						reponse = reponse.trim();
					}

					// If the field held only spaces, reponse stays "" and is still sent.
					Intent reponseActivity = new Intent(Proposition.this, Reponse.class);
					reponseActivity.putExtra("reponse", reponse);
					startActivity(reponseActivity);

					propositionEditText.setOnKeyListener(null);
				}
			});

			// setOnClickListener makes a view clickable, so the disable must come after the
			// listener is set. The field is empty at this point.
			disableProposerBtn();

			initCharacter(persoImageView);

			tables = new Tables(this);

			// Initial cursor given to the adapter; later suggestions come from
			// runQueryOnBackgroundThread, which passes the typed text to the same query.
			Cursor c = tables.selectFromAllCharactersTable("%");

			ca = new AutoCompleteCursorAdapter(this, c);
			c.close();
			tables.close();

			propositionEditText.setAdapter(ca);

			// Enter hides the keyboard and returns true, so the key is consumed and never reaches
			// the field; other keys pass through.
			propositionEditText.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(propositionEditText.getWindowToken(), 0);
						return true;
					}
					return false;
				}
			});

			toggleSoftKeyboard();
		} else if (contentView == R.layout.proposition_joker_lettre) {
			// These are local buttons, so the annulerBtn field stays unset in grid mode.
			Button validerBtn = (Button) findViewById(R.id.validerBtn);
			Button annulerBtn = (Button) findViewById(R.id.annulerBtn);

			validerBtn.setTypeface(tf);
			annulerBtn.setTypeface(tf);

			clickableViews.add(validerBtn);
			clickableViews.add(annulerBtn);

			validerBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					String reponse = getTypedWord();

					Intent reponseActivity = new Intent(Proposition.this, Reponse.class);
					reponseActivity.putExtra("reponse", reponse);
					startActivity(reponseActivity);
				}
			});
			annulerBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					finish();
				}
			});

			// Size is cached as the upper bound used when onKeyDown advances the focus.
			focusableLettersArrayList = ga.getFocusableLettersArrayList();
			focusableLettersArrayListSize = focusableLettersArrayList.size();
			currentFocusedLetterPosition = 0;

			indiceLettreLinearLayout = (LinearLayout) findViewById(R.id.indiceLettreLinearLayout);
			// The three line containers are expected as the first three children of
			// indiceLettreLinearLayout.
			firstLine = (LinearLayout) indiceLettreLinearLayout.getChildAt(0);
			secondLine = (LinearLayout) indiceLettreLinearLayout.getChildAt(1);
			thirdLine = (LinearLayout) indiceLettreLinearLayout.getChildAt(2);

			// Makes sure that only the first empty cell found gets the initial focus and
			// highlight.
			boolean isFocusAlreadyGiven = false;
			LayoutInflater inflater = LayoutInflater.from(this);

			for (int i = 0; i < lettresArrayList.size(); i++) {

				final Lettre lettre = lettresArrayList.get(i);
				// Tags decide each board letter's fate: "espaceFake" produces no cell, "lettre"
				// copies its text, and "espace" becomes an invisible, non-clickable cell.
				if (!lettre.getTv().getTag().equals("espaceFake")) {
					// Cells are added in list order, so a cell's child index in its line is what a
					// Lettre's pos must match for getChildAt(pos) in onKeyDown. A line value
					// outside 0 to 2 leaves the cell unattached.
					final LinearLayout lettreLinearLayout = (LinearLayout) inflater.inflate(R.layout.lettre_zoom, null);
					final TextView lettreTextView = (TextView) lettreLinearLayout.getChildAt(0);

					if (lettre.getLine() == 0) {
						firstLine.addView(lettreLinearLayout);
					} else if (lettre.getLine() == 1) {
						secondLine.addView(lettreLinearLayout);
					} else if (lettre.getLine() == 2) {
						thirdLine.addView(lettreLinearLayout);
					}

					if (lettre.getTv().getTag().equals("lettre")) {
						String lettreString = lettre.getTv().getText().toString(); // stockage
																							// dans
																							// une
																							// chaine
																							// de
																							// caractère
																							// du
																							// contenu
																							// de
																							// la
																							// lettre
																							// du
																							// plateau
																							// en
																							// cours
																							// de
																							// traitement
																							// dans
																							// la
																							// boucle
						lettreTextView.setText(lettreString);
						lettreTextView.setTag("lettre");

						// Only empty letters are editable; letters already revealed on the board
						// are made non-clickable below.
						if (lettreString.equals("")) { // la lettre est vide

							if (!isFocusAlreadyGiven) {
								lettreLinearLayout.requestFocus();
								lettreTextView.setBackgroundResource(R.drawable.indicelettre2);
								currentFocusedLetter = lettreLinearLayout;
								isFocusAlreadyGiven = true;
							}

							clickableViews.add(lettreLinearLayout);

							// A click highlights the cell and makes it current. It then finds the
							// cell's index by matching line and pos in the focusable list; if
							// there are several matches the last one wins, and with none the
							// position is unchanged. Finally updateFocusUI removes the highlight
							// from all other cells.
							lettreLinearLayout.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									toggleSoftKeyboard();

									LinearLayout clickedCell = (LinearLayout) v;
									TextView clickedLetter = (TextView) clickedCell.getChildAt(0);
									clickedLetter.setBackgroundResource(R.drawable.indicelettre2);
									currentFocusedLetter = clickedCell;

									for (int pos = 0; pos < focusableLettersArrayListSize; pos++) {
										if (lettre.getLine() == focusableLettersArrayList.get(pos).getLine() && (lettre.getPos() == focusableLettersArrayList.get(pos).getPos())) {
											currentFocusedLetterPosition = pos;
										}
									}

									updateFocusUI(v);
								}
							});
						} else {
							lettreTextView.setClickable(false);
						}
					} else if (lettre.getTv().getTag().equals("espace")) { // espace
																					// réelle
						Drawable d = lettreTextView.getBackground();
						d.mutate().setAlpha(0);
						lettreTextView.setTag("espace");
						lettreTextView.setBackgroundDrawable(d);
						lettreTextView.setClickable(false);
					}
				}
			}

			toggleSoftKeyboard();
		}
	}

	/**
	 * Together with disableProposerBtn, the background swap shows the button's state and
	 * setClickable controls whether taps are accepted.
	 */
	private void enableProposerBtn() {
		proposerBtn.setBackgroundResource(R.drawable.boutoncarre);
		proposerBtn.setClickable(true);
	}

	private void disableProposerBtn() {
		proposerBtn.setBackgroundResource(R.drawable.boutoncarre2);
		proposerBtn.setClickable(false);
	}

	/**
	 * Maps key codes A to Z and 0 to 9 to the uppercase character and DEL to an empty text; any
	 * other code leaves the text as it is.
	 */
	private void updateText(TextView tv, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_A) {
			tv.setText("A");
		} else if (keyCode == KeyEvent.KEYCODE_B) {
			tv.setText("B");
		} else if (keyCode == KeyEvent.KEYCODE_C) {
			tv.setText("C");
		} else if (keyCode == KeyEvent.KEYCODE_D) {
			tv.setText("D");
		} else if (keyCode == KeyEvent.KEYCODE_E) {
			tv.setText("E");
		} else if (keyCode == KeyEvent.KEYCODE_F) {
			tv.setText("F");
		} else if (keyCode == KeyEvent.KEYCODE_G) {
			tv.setText("G");
		} else if (keyCode == KeyEvent.KEYCODE_H) {
			tv.setText("H");
		} else if (keyCode == KeyEvent.KEYCODE_I) {
			tv.setText("I");
		} else if (keyCode == KeyEvent.KEYCODE_J) {
			tv.setText("J");
		} else if (keyCode == KeyEvent.KEYCODE_K) {
			tv.setText("K");
		} else if (keyCode == KeyEvent.KEYCODE_L) {
			tv.setText("L");
		} else if (keyCode == KeyEvent.KEYCODE_M) {
			tv.setText("M");
		} else if (keyCode == KeyEvent.KEYCODE_N) {
			tv.setText("N");
		} else if (keyCode == KeyEvent.KEYCODE_O) {
			tv.setText("O");
		} else if (keyCode == KeyEvent.KEYCODE_P) {
			tv.setText("P");
		} else if (keyCode == KeyEvent.KEYCODE_Q) {
			tv.setText("Q");
		} else if (keyCode == KeyEvent.KEYCODE_R) {
			tv.setText("R");
		} else if (keyCode == KeyEvent.KEYCODE_S) {
			tv.setText("S");
		} else if (keyCode == KeyEvent.KEYCODE_T) {
			tv.setText("T");
		} else if (keyCode == KeyEvent.KEYCODE_U) {
			tv.setText("U");
		} else if (keyCode == KeyEvent.KEYCODE_V) {
			tv.setText("V");
		} else if (keyCode == KeyEvent.KEYCODE_W) {
			tv.setText("W");
		} else if (keyCode == KeyEvent.KEYCODE_X) {
			tv.setText("X");
		} else if (keyCode == KeyEvent.KEYCODE_Y) {
			tv.setText("Y");
		} else if (keyCode == KeyEvent.KEYCODE_Z) {
			tv.setText("Z");
		} else if (keyCode == KeyEvent.KEYCODE_0) {
			tv.setText("0");
		} else if (keyCode == KeyEvent.KEYCODE_1) {
			tv.setText("1");
		} else if (keyCode == KeyEvent.KEYCODE_2) {
			tv.setText("2");
		} else if (keyCode == KeyEvent.KEYCODE_3) {
			tv.setText("3");
		} else if (keyCode == KeyEvent.KEYCODE_4) {
			tv.setText("4");
		} else if (keyCode == KeyEvent.KEYCODE_5) {
			tv.setText("5");
		} else if (keyCode == KeyEvent.KEYCODE_6) {
			tv.setText("6");
		} else if (keyCode == KeyEvent.KEYCODE_7) {
			tv.setText("7");
		} else if (keyCode == KeyEvent.KEYCODE_8) {
			tv.setText("8");
		} else if (keyCode == KeyEvent.KEYCODE_9) {
			tv.setText("9");
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			tv.setText("");
		}
	}

	/**
	 * Resets every "lettre" cell except v to the normal background; "espace" cells keep their
	 * transparent one. Callers highlight v themselves before calling.
	 */
	private void updateFocusUI(View v) {
		for (int i = 0; i < firstLine.getChildCount(); i++) {
			LinearLayout child = (LinearLayout) firstLine.getChildAt(i);
			TextView childTextView = (TextView) child.getChildAt(0);
			if (child != v && childTextView.getTag().equals("lettre")) {
				childTextView.setBackgroundResource(R.drawable.indicelettre640);
			}
		}

		for (int i = 0; i < secondLine.getChildCount(); i++) {
			LinearLayout child = (LinearLayout) secondLine.getChildAt(i);
			TextView childTextView = (TextView) child.getChildAt(0);
			if (child != v && childTextView.getTag().equals("lettre")) {
				childTextView.setBackgroundResource(R.drawable.indicelettre640);
			}
		}

		for (int i = 0; i < thirdLine.getChildCount(); i++) {
			LinearLayout child = (LinearLayout) thirdLine.getChildAt(i);
			TextView childTextView = (TextView) child.getChildAt(0);
			if (child != v && childTextView.getTag().equals("lettre")) {
				childTextView.setBackgroundResource(R.drawable.indicelettre640);
			}
		}
	}

	/**
	 * Reads the grid line by line; an empty cell adds a space, and one space separates lines when
	 * the next line has cells. For example, the cells J, empty, N and then B, O give "J N BO". The
	 * result is not trimmed.
	 */
	private String getTypedWord() {
		String word = "";
		for (int i = 0; i < firstLine.getChildCount(); i++) {
			LinearLayout child = (LinearLayout) firstLine.getChildAt(i);
			TextView childTextView = (TextView) child.getChildAt(0);
			String lettreString = childTextView.getText().toString();

			if (lettreString.equals("")) {
				word += " ";
			} else {
				word += lettreString;
			}
		}

		if (secondLine.getChildCount() > 0) {
			word += " ";
		}

		for (int i = 0; i < secondLine.getChildCount(); i++) {
			LinearLayout child = (LinearLayout) secondLine.getChildAt(i);
			TextView childTextView = (TextView) child.getChildAt(0);
			String lettreString = childTextView.getText().toString();

			if (lettreString.equals("")) {
				word += " ";
			} else {
				word += lettreString;
			}
		}

		if (thirdLine.getChildCount() > 0) {
			word += " ";
		}

		for (int i = 0; i < thirdLine.getChildCount(); i++) {
			LinearLayout child = (LinearLayout) thirdLine.getChildAt(i);
			TextView childTextView = (TextView) child.getChildAt(0);
			String lettreString = childTextView.getText().toString();

			if (lettreString.equals("")) {
				word += " ";
			} else {
				word += lettreString;
			}
		}

		return word;
	}

	/**
	 * Each call flips the keyboard's visibility, so clicking a cell while the keyboard is shown
	 * can hide it.
	 */
	private void toggleSoftKeyboard() {
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * The mode chooses where the level comes from: arcade uses the stored preference (default
	 * LEVEL_BEBE), duel uses the duel level and any other mode uses the training level.
	 */
	private void initCharacter(ImageView iv) {
		// détermination du type de manches courantes et du bon tableau d'images
		// à afficher
		int currentLevel;
		if (ga.getCurrentMode() == GameApp.MODE_ARCADE) {
			currentLevel = prefs.getInt("currentLevel", GameApp.LEVEL_BEBE);
		} else if (ga.getCurrentMode() == GameApp.MODE_DUEL) {
			currentLevel = ga.getCurrentDuelLevel();
		} else {
			currentLevel = ga.getCurrentTrainingLevel();
		}

		int[] attitudes;

		// Any level other than the three named ones falls through to the adult images.
		if (currentLevel == GameApp.LEVEL_BEBE) {
			attitudes = GameApp.attitudes_bebe;
		} else if (currentLevel == GameApp.LEVEL_ENFANT) {
			attitudes = GameApp.attitudes_enfant;
		} else if (currentLevel == GameApp.LEVEL_ADO) {
			attitudes = GameApp.attitudes_ado;
		} else {
			attitudes = GameApp.attitudes_adulte;
		}

		// Tries 0, 1 and 2 all show the first image; any other value leaves the image from the
		// layout.
		if (ga.getCurrentTry() == 0) {
			iv.setImageResource(attitudes[0]);
		} else if (ga.getCurrentTry() == 1) {
			iv.setImageResource(attitudes[0]);
		} else if (ga.getCurrentTry() == 2) {
			iv.setImageResource(attitudes[0]);
		}
	}

	/**
	 * Acts only in grid mode. A letter key writes into the focused cell and moves on to the next
	 * focusable letter. At the last position there is no move, so the next key overwrites that
	 * cell; for example, with size 4 and position 3 the key writes and the position stays 3.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (contentView == R.layout.proposition_joker_lettre) {
			if (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z) {
				TextView currentLetterTextView = (TextView) currentFocusedLetter.getChildAt(0);
				updateText(currentLetterTextView, keyCode);
				// The new focus is found from the Lettre's line and pos; with a line outside 0 to
				// 2, currentFocusedLetter keeps its old cell but is still highlighted.
				if (currentFocusedLetterPosition < focusableLettersArrayListSize - 1) {
					currentFocusedLetterPosition += 1;
					Lettre focusableLetter = focusableLettersArrayList.get(currentFocusedLetterPosition);
					if (focusableLetter != null) {
						int line = focusableLetter.getLine();
						int pos = focusableLetter.getPos();
						if (line == 0) {
							currentFocusedLetter = (LinearLayout) firstLine.getChildAt(pos);
						} else if (line == 1) {
							currentFocusedLetter = (LinearLayout) secondLine.getChildAt(pos);
						} else if (line == 2) {
							currentFocusedLetter = (LinearLayout) thirdLine.getChildAt(pos);
						}
						TextView childTextView = (TextView) currentFocusedLetter.getChildAt(0);
						childTextView.setBackgroundResource(R.drawable.indicelettre2);

						updateFocusUI(currentFocusedLetter);
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_SPACE) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(currentFocusedLetter.getWindowToken(), 0);
				return true;
			} else if (keyCode == KeyEvent.KEYCODE_DEL) {
				TextView textView = (TextView) currentFocusedLetter.getChildAt(0);
				updateText(textView, keyCode);
				if (currentFocusedLetterPosition > 0) {
					currentFocusedLetterPosition -= 1;
					Lettre focusableLetter = focusableLettersArrayList.get(currentFocusedLetterPosition);
					if (focusableLetter != null) {
						int line = focusableLetter.getLine();
						int pos = focusableLetter.getPos();
						if (line == 0) {
							currentFocusedLetter = (LinearLayout) firstLine.getChildAt(pos);
						} else if (line == 1) {
							currentFocusedLetter = (LinearLayout) secondLine.getChildAt(pos);
						} else if (line == 2) {
							currentFocusedLetter = (LinearLayout) thirdLine.getChildAt(pos);
						}
						TextView childTextView = (TextView) currentFocusedLetter.getChildAt(0);
						childTextView.setBackgroundResource(R.drawable.indicelettre2);

						updateFocusUI(currentFocusedLetter);
					}
				}
			}
		}

		// Letter keys, DEL and all keys outside grid mode also reach the superclass.
		return super.onKeyDown(keyCode, event);
	}

	public void onDestroy() {
		super.onDestroy();

		// suppression des listeners de clic
		CallbackCleaner.clearClickListeners(clickableViews);
		// Releases what the suggestions opened when the screen is left without a submit.
		if (ca != null) {
			// changeCursor closes the adapter's current cursor; closeDatabase then closes the
			// Tables that the adapter opens during filtering.
			ca.changeCursor(null);
			ca.closeDatabase();
		}
	}

	/**
	 * Suggestion adapter over the "nom_perso" column. Its own Tables is opened on the first filter
	 * query and reused for later ones.
	 */
	private class AutoCompleteCursorAdapter extends CursorAdapter {

		/**
		 * Holds the TextView from the most recent newView call; bindView uses its own local
		 * instead.
		 */
		private TextView nomPersoTextView;
		private Tables tables;

		public AutoCompleteCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}
		
		/**
		 * Gives the text that is put into the field when a suggestion is chosen.
		 */
		public String convertToString(Cursor cursor) {
			final int persoColumn = cursor.getColumnIndex("nom_perso");
			return cursor.getString(persoColumn);
		}

		public void bindView(View view, Context context, Cursor cursor) {
			final int persoColumn = cursor.getColumnIndex("nom_perso");
			String nom_perso = cursor.getString(persoColumn);
			// Relies on newView having placed the name TextView as the row's first child.
			TextView nomPersoTextView = (TextView) ((LinearLayout) view).getChildAt(0);
			nomPersoTextView.setText(nom_perso);
		}

		public void closeCursor() {
			super.getCursor().close();
		}

		public void closeDatabase() {
			if (tables != null) {
				tables.close();
			}
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Builds a vertical row that wraps one single-line dropdown TextView. The name is set
			// here and again in bindView when the row is reused.
			LinearLayout listeLinearLayout = new LinearLayout(context); // initialisation
																		// d'un
																		// LinearLayout
																		// qui
																		// contiendra
																		// le
																		// nom
																		// du
																		// personnage
			nomPersoTextView = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
			nomPersoTextView.setPadding(0, 10, 0, 10);
			listeLinearLayout.setOrientation(LinearLayout.VERTICAL);

			final int persoColumn = cursor.getColumnIndex("nom_perso");
			String nom_perso = cursor.getString(persoColumn);
			nomPersoTextView.setText(nom_perso);
			nomPersoTextView.setTextSize(16);
			// Fully opaque black, given as ARGB.
			nomPersoTextView.setTextColor(0xFF000000);

			// Ajout des views au LinearLayout
			listeLinearLayout.addView(nomPersoTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			return listeLinearLayout;
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			Cursor cursor;
			if (constraint != null) {
				if (tables == null) {
					tables = new Tables(Proposition.this);
				}
				cursor = tables.selectFromAllCharactersTable(constraint.toString());
			} else {
				cursor = null;
			}
			return cursor;
		}
	}
}
