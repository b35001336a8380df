/*
 * Holds the game's shared constants plus one lazily created instance whose fields carry state from
 * one screen to the next. Static final ints act as codes for levels, scoring weights, purchase
 * packs, achievements, countries, screens and modes. A few static fields such as the timeouts,
 * device strings and screen size are not final and have no setters. One screen stores a value
 * through a setter on getInstance() and a later one reads it back with the getter. No setter
 * validates or copies its argument, so lists and stacks are shared by reference. getAttitudes maps
 * a level code to a drawable array, and getOpenfeintDelegate builds one delegate on demand until
 * clearOpenfeintDelegate drops it.
 */
package net.lanrevio.AkinatorAcademy.international;

import android.content.Context;

import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.resource.CurrentUser;

import java.util.ArrayList;
import java.util.Stack;

import net.lanrevio.AkinatorAcademy.international.DataTypes.Indice;
import net.lanrevio.AkinatorAcademy.international.DataTypes.Lettre;

/**
 * Singleton class containing common constants, utility methods and shared data between activities
 * 
 */
public class GameApp {
	//////////// Game constants
	public static final int NUMBER_OF_INDICES = 20;
	
	/**
	 * Difficulty levels
	 */
	public static final int LEVEL_BEBE = 1;
	/**
	 * Level codes run 1 to 4. The LEVEL_TRAINING_* and LEVEL_DUEL_* sets below repeat the same
	 * four values, so a training or duel level can be passed straight to getAttitudes.
	 */
	public static final int LEVEL_ENFANT = 2;
	public static final int LEVEL_ADO = 3;
	public static final int LEVEL_ADULTE = 4;
	
	/**
	 * Each weight doubles the previous one (1, 2, 4, 8), so the expert weight is eight times the
	 * easy one.
	 */
	public static final int GAMEPLAY_POINTS_LEVEL_EASY_CONSTANT = 1;
	public static final int GAMEPLAY_POINTS_LEVEL_MEDIUM_CONSTANT = 2;
	public static final int GAMEPLAY_POINTS_LEVEL_HARD_CONSTANT = 4;
	public static final int GAMEPLAY_POINTS_LEVEL_EXPERT_CONSTANT = 8;
	
	public static final int POINTS_LEVEL_BEBE = 1000;
	public static final int POINTS_LEVEL_ENFANT = 3000;
	public static final int POINTS_LEVEL_ADO = 10000;
	public static final int POINTS_LEVEL_ADULTE = 35000;
	
	public static final int SCORE_EFFICACITE_CONSTANT = 10;
	public static final int SCORE_RAPIDITE_CONSTANT = 2;
	public static final int SCORE_NOTORIETE_CONSTANT = 2;
	public static final int SCORE_DIFFICULTE_CONSTANT = 16;
	public static final int MAX_SCORE_RAPIDITE = 320;
	public static final int MAX_SCORE_EFFICACITE = 240;
	
	private static final int GAMEPLAY_POINTS_OVERALL_CONSTANT = 1;
	
	public static final int ACHIEVEMENT_BRONZE_ENIGMAS = 10;
	public static final int ACHIEVEMENT_ARGENT_ENIGMAS = 20;
	public static final int ACHIEVEMENT_OR_ENIGMAS = 50;
	
	/**
	 * ABANDON shares the value 4 with MODE_DUEL and ONE_CATEGORY, so it can only be told apart
	 * from them by the context that checks it.
	 */
	public static final int ABANDON = 4;
	
	public static final int ZOOM_IMAGE = 10;
	public static final int PHOTO_UNAVAILABLE = 11;
	
	/**
	 * These codes collide with others in the class: BR and ZOOM_IMAGE are both 10, NW and
	 * PHOTO_UNAVAILABLE are both 11, and SW and INAPP are both 12. A value is only meaningful
	 * against the group the receiving code expects.
	 */
	public static final int BR = 10;
	public static final int NW = 11;
	public static final int SW = 12;
	public static final int LETTRE = 1;
	public static final int INDICES = 8;
	public static final int OPENFEINT = 9;
	public static final int IMAGE = 3;
	
	/**
	 * Purchase types
	 */
	public static final int INAPP = 12;
	/**
	 * ACHAT_JOKER is 13, the same as the country code IT. The pack codes 1 to 3 pair with the
	 * identifier and amount constants that follow.
	 */
	public static final int ACHAT_JOKER = 13;
	public static final int JOKERS_SMALL_PACK = 1;
	public static final int JOKERS_MEDIUM_PACK = 2;
	public static final int JOKERS_LARGE_PACK = 3;
	
	/**
	 * Each pack is described by three parallel constants: a type code, a store identifier string
	 * and a joker amount. Adding or changing a pack means keeping all three in step.
	 */
	public static final String JOKERS_SMALL_PACK_IDENTIFIER = "com.lanrevio.akinator.academy.international.jokers.package.int.small";
	public static final String JOKERS_MEDIUM_PACK_IDENTIFIER = "com.lanrevio.akinator.academy.international.jokers.package.int.medium";
	public static final String JOKERS_LARGE_PACK_IDENTIFIER = "com.lanrevio.akinator.academy.international.jokers.package.int.large";
	
	/**
	 * Jokers granted per pack: small gives 3, medium gives 10, large gives 50.
	 */
	public static final int JOKERS_SMALL_PACK_AMOUNT = 3;
	public static final int JOKERS_MEDIUM_PACK_AMOUNT = 10;
	public static final int JOKERS_LARGE_PACK_AMOUNT = 50;
	public static final int FREE_BONUS_ENIGMAS_AMOUNT = 10;
	
	/**
	 * Achievement tiers 1 to 3 line up with the enigma counts 10, 20 and 50 declared in the
	 * ACHIEVEMENT_*_ENIGMAS constants.
	 */
	public static final int ACHIEVEMENT_BRONZE = 1;
	public static final int ACHIEVEMENT_ARGENT = 2;
	public static final int ACHIEVEMENT_OR = 3;
	
	/**
	 * Countries
	 */
	public static final int JA = 1;
	/**
	 * Country codes are not contiguous: they jump from MX = 9 to IT = 13. An array indexed by
	 * these codes would need slots 10 to 12 even though no country uses them.
	 */
	public static final int US = 2;
	public static final int DE = 3;
	public static final int ES = 4;
	public static final int PT = 5;
	public static final int AUSTRALIA = 6;
	public static final int AUSTRIA = 7;
	public static final int CH = 8;
	public static final int MX = 9;
	public static final int IT = 13;
	public static final int UK = 14;
	
	/**
	 * CARRE and RIGHT_ARROW are both 2, and LEFT_ARROW matches LETTRE at 1.
	 */
	public static final int CARRE = 2;
	public static final int RIGHT_ARROW = 2;
	public static final int LEFT_ARROW = 1;
	public static final int NUMBER_OF_PROPOSALS = 3;
	public static final int MODE_TRAINING_BY_CATEGORY = 2;
	public static final int MODE_TRAINING_ALL_CATEGORIES = 3;
	public static final int ONE_CATEGORY = 4;

	public static final int SCREEN_DUEL = 1;
	public static final int SCREEN_TRAINING = 2;
	public static final int MODE_DUEL = 4;
	/**
	 * Game outcome codes start at 0, unlike most groups here, which start at 1.
	 */
	public static final int GAME_WON = 0;
	public static final int GAME_LOST = 1;
	public static final int NEWGAME = 2;
	public static final int RESET = 14;
	public static final int OPENFEINT_BADNESS_CONSTANT = 1;
	public static final int OPENFEINT_NORMALIZATION_SCORE = 1000;
	public static final int INDICE_BARRIER = 16;
	/**
	 * OTHER and WAITING are both 15, so a check against one also matches the other.
	 */
	public static final int OTHER = 15;
	public static final int WAITING = 15;
	public static final int MODE_ARCADE = 1;
	public static final int AIDE = 5;

	/**
	 * Indice numbers are bounded 1..20 inclusive. MAX_INDICE equals NUMBER_OF_INDICES, so changing
	 * one without the other makes them disagree.
	 */
	public static final int MAX_INDICE = 20;
	public static final int MIN_INDICE = 1;

	public static final int LEVEL_TRAINING_BEBE = 1;
	public static final int LEVEL_TRAINING_ENFANT = 2;
	public static final int LEVEL_TRAINING_ADO = 3;
	public static final int LEVEL_TRAINING_ADULTE = 4;
	
	public static final int LEVEL_DUEL_BEBE = 1;
	public static final int LEVEL_DUEL_ENFANT = 2;
	public static final int LEVEL_DUEL_ADO = 3;
	public static final int LEVEL_DUEL_ADULTE = 4;
	
	/**
	 * HTTP constants
	 */
	public static int CONNECT_TIMEOUT = 3000;
	/**
	 * Unlike most constants here these are not final, so they can be reassigned at runtime. Both
	 * start at 3000.
	 */
	public static int READ_TIMEOUT = 3000;
	
	/**
	 * Mutable flag that starts false and is not changed anywhere in this class.
	 */
	public static boolean ACCEPTS_PUSH = false;
	
	public static final String SYSTEM_NAME = "android";
	
	public static final int DUEL_PERDU = 7;
	public static final int DUEL = 6;
	public static final int DOWNLOAD_ERROR = 17;
	public static final int LANGUAGE_SELECTION = 18;
	
	/**
	 * Misc data
	 */
	public static int MAX_LETTERS_BY_LINE = 15;
	/**
	 * Nothing in this class assigns these strings, so they stay null until another class sets
	 * them. Reading them earlier yields null.
	 */
	public static String UUID;
	public static String APP_VERSION;
	public static String SYSTEM_VERSION;
	public static String CAPPTAIN_ID;
	public static String USER_EMAIL;
	public static String DEVICE_MODEL;
	public static String DEFAULT_LOCALE;
	
	/**
	 * Screen dimensions default to 0 until assigned, so any division by them before then fails.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;
	
	/**
	 * Picks the drawable array by comparing against the four level codes in turn. Any other value,
	 * including 0 or a mode code, returns null, so callers must check before indexing. Training
	 * and duel levels share the values 1 to 4 and map the same way.
	 */
	public int[] getAttitudes(int currentLevel){
		if(currentLevel == LEVEL_BEBE)
			return attitudes_bebe;
		else if(currentLevel == LEVEL_ENFANT)
			return attitudes_enfant;
		else if(currentLevel == LEVEL_ADO)
			return attitudes_ado;
		else if(currentLevel == LEVEL_ADULTE)
			return attitudes_adulte;
		else
			return null;
	}
	
	/**
	 * Each array holds a single drawable id. The field is final but its elements are not, and
	 * getAttitudes returns the array itself, so writing into a returned array changes it for every
	 * later caller.
	 */
	public static final int[] attitudes_bebe = {R.drawable.a00};
	public static final int[] attitudes_enfant = {R.drawable.b00};
	public static final int[] attitudes_ado = {R.drawable.c00};
	public static final int[] attitudes_adulte = {R.drawable.d00};
	
	/**
	 * Flurry key
	 */
	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
	
	/**
	 * Misc
	 */
	private static GameApp instance;
	private int currentMode;
	/**
	 * Null until setProductIdsToRestore is called, since no initializer creates a stack.
	 */
	private Stack<String> productIdsToRestore;
	private OpenFeintDelegate openfeintDelegate;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * all state below lives as long as this static reference. The class keeps the default public
	 * constructor, so new GameApp() would get separate fields that no other screen sees.
	 */
	public static GameApp getInstance(){
		if(instance == null){
			instance = new GameApp();
		}
		
		return instance;
	}
	
	/**
	 * Starts at -1 rather than 0; getCurrentPoints returns -1 until setCurrentPoints has been
	 * called.
	 */
	private int currentPoints = -1;
	/**
	 * RESUMED is declared further down, but as a compile-time constant it can be used here. A
	 * fresh instance therefore starts in the resumed state (1), not paused (0).
	 */
	private int gameActivityState = RESUMED;
	private ArrayList<Indice> indices;
	private ArrayList<String> indicesArrayList;
	private ArrayList<Lettre> focusableLettersArrayList;
	private String idCategorieOpenfeint;
	private String idCategorie;
	private int idPerso;
	private int scorePerso;
	private int currentIndice;
	private int languageIndex;
	private int currentTrainingLevel;
	private int currentDuelLevel;
	private int currentMaxIndice;
	private String response;
	private int currentTry;
	private int idEnigme;
	private ArrayList<Lettre> lettresArrayList;

	/**
	 * Joker counters start at -1 until a setter stores a real count, distinct from the credit
	 * fields below, which start at 0.
	 */
	private int arcadeJokerLettre = -1;
	private int arcadeJokerImage = -1;
	private int arcadeJokerCarre = -1;
	/**
	 * Per-game clickability flags default to false, so jokers stay disabled until a setter enables
	 * them for the current game.
	 */
	private boolean isJokerLettreClickableInCurrentGame = false;
	private boolean isJokerCarreClickableInCurrentGame = false;
	private boolean isJokerImageClickableInCurrentGame = false;
	
	private boolean isOpenfeintInitialized;
	private boolean isGameInitialized = false;
	private boolean photoAvailable;
	private boolean inApp;
	
	private boolean jokerLettreHasBeenUsedInPausedGame = false;
	private boolean duelDialogHasAlreadyBeenDisplayed = false;
	private boolean showZoomDialogTitle = true;
	
	private boolean arcadeJokerCarreHasBeenUpdated = false;
	private boolean arcadeJokerLettreHasBeenUpdated = false;
	private boolean arcadeJokerImageHasBeenUpdated = false;
	
	private String purchasedProductId;
	private int purchaseNature;
	private int inAppMode;
	
	/**
	 * Joker credits have no initializer and start at 0.
	 */
	private int creditJokerLettre;
	private int creditJokerImage;
	private int creditJokerCarre;
	
	private int previousScreen;
	private boolean resume;
	
	/**
	 * Values stored in gameActivityState through setGameActivityState.
	 */
	public static final int PAUSED = 0;
	public static final int RESUMED = 1;
	
	public boolean isResume() {
		return resume;
	}

	public void setResume(boolean resume) {
		this.resume = resume;
	}

	public int getPreviousScreen() {
		return previousScreen;
	}

	public void setPreviousScreen(int previousScreen) {
		this.previousScreen = previousScreen;
	}

	public boolean isInApp() {
		return inApp;
	}

	public void setInApp(boolean inApp) {
		this.inApp = inApp;
	}

	public int getPurchaseNature() {
		return purchaseNature;
	}

	public void setPurchaseNature(int purchaseNature) {
		this.purchaseNature = purchaseNature;
	}

	public int getCreditJokerCarre() {
		return creditJokerCarre;
	}

	public void setCreditJokerCarre(int creditJokerCarre) {
		this.creditJokerCarre = creditJokerCarre;
	}

	public int getCreditJokerLettre() {
		return creditJokerLettre;
	}

	public void setCreditJokerLettre(int creditJokerLettre) {
		this.creditJokerLettre = creditJokerLettre;
	}

	public int getCreditJokerImage() {
		return creditJokerImage;
	}

	public void setCreditJokerImage(int creditJokerImage) {
		this.creditJokerImage = creditJokerImage;
	}

	/**
	 * Returns the stored Stack itself, so pushes and pops by the caller change the shared copy
	 * seen by every other screen.
	 */
	public Stack<String> getProductIdsToRestore() {
		return productIdsToRestore;
	}

	public void setProductIdsToRestore(Stack<String> productIdsToRestore) {
		this.productIdsToRestore = productIdsToRestore;
	}

	public String getPurchasedProductId() {
		return purchasedProductId;
	}

	public void setPurchasedProductId(String purchasedProductId) {
		this.purchasedProductId = purchasedProductId;
	}

	public int getInAppMode() {
		return inAppMode;
	}

	public void setInAppMode(int inAppMode) {
		this.inAppMode = inAppMode;
	}

	public boolean isPhotoAvailable() {
		return photoAvailable;
	}

	public void setPhotoAvailable(boolean photoAvailable) {
		this.photoAvailable = photoAvailable;
	}

	public boolean showZoomDialogTitle(){
		return showZoomDialogTitle;
	}
	
	public void setShowZoomDialogTitle(boolean state){
		showZoomDialogTitle = state;
	}
	
	public boolean hasDuelDialogAlreadyBeenDisplayed(){
		return duelDialogHasAlreadyBeenDisplayed;
	}
	
	public void setDuelDialogHasAlreadyBeenDisplayed(boolean state){
		duelDialogHasAlreadyBeenDisplayed = state;
	}

	public boolean isGameInitialized() {
		return isGameInitialized;
	}

	public void setGameInitialized(boolean isGameInitialized) {
		this.isGameInitialized = isGameInitialized;
	}

	public boolean isOpenfeintInitialized() {
		return isOpenfeintInitialized;
	}

	public void setOpenfeintInitialized(boolean isOpenfeintInitialized) {
		this.isOpenfeintInitialized = isOpenfeintInitialized;
	}

	public ArrayList<Lettre> getFocusableLettersArrayList() {
		return focusableLettersArrayList;
	}

	public void setFocusableLettersArrayList(
			ArrayList<Lettre> focusableLettersArrayList) {
		this.focusableLettersArrayList = focusableLettersArrayList;
	}

	public ArrayList<String> getIndicesArrayList() {
		return indicesArrayList;
	}

	public void setIndicesArrayList(ArrayList<String> indicesArrayList) {
		this.indicesArrayList = indicesArrayList;
	}

	public boolean hasJokerLettreBeenUsedInPausedGame(){
		return jokerLettreHasBeenUsedInPausedGame;
	}
	
	public void setJokerLettreHasBeenUsedInPausedGame(boolean value){
		jokerLettreHasBeenUsedInPausedGame = value;
	}
	
	public boolean hasArcadeJokerCarreBeenUpdated() {
		return arcadeJokerCarreHasBeenUpdated;
	}

	public void setArcadeJokerCarreHasBeenUpdated(
			boolean arcadeJokerCarreHasBeenUpdated) {
		this.arcadeJokerCarreHasBeenUpdated = arcadeJokerCarreHasBeenUpdated;
	}

	public boolean hasArcadeJokerLettreBeenUpdated() {
		return arcadeJokerLettreHasBeenUpdated;
	}

	public void setArcadeJokerLettreHasBeenUpdated(
			boolean arcadeJokerLettreHasBeenUpdated) {
		this.arcadeJokerLettreHasBeenUpdated = arcadeJokerLettreHasBeenUpdated;
	}

	public boolean hasArcadeJokerImageBeenUpdated() {
		return arcadeJokerImageHasBeenUpdated;
	}

	public void setArcadeJokerImageHasBeenUpdated(
			boolean arcadeJokerImageHasBeenUpdated) {
		this.arcadeJokerImageHasBeenUpdated = arcadeJokerImageHasBeenUpdated;
	}
	
	public boolean isJokerCarreClickableInCurrentGame(){
		return isJokerCarreClickableInCurrentGame;
	}
	
	public boolean isJokerLettreClickableInCurrentGame(){
		return isJokerLettreClickableInCurrentGame;
	}
	
	public boolean isJokerImageClickableInCurrentGame(){
		return isJokerImageClickableInCurrentGame;
	}
	
	public void setJokerCarreClickableInCurrentGame(boolean state){
		isJokerCarreClickableInCurrentGame = state;
	}
	
	public void setJokerLettreClickableInCurrentGame(boolean state){
		isJokerLettreClickableInCurrentGame = state;
	}
	
	public void setJokerImageClickableInCurrentGame(boolean state){
		isJokerImageClickableInCurrentGame = state;
	}
	
	public int getArcadeJokerLettre() {
		return arcadeJokerLettre;
	}

	public void setArcadeJokerLettre(int arcadeJokerLettre) {
		this.arcadeJokerLettre = arcadeJokerLettre;
	}

	public int getArcadeJokerImage() {
		return arcadeJokerImage;
	}

	public void setArcadeJokerImage(int arcadeJokerImage) {
		this.arcadeJokerImage = arcadeJokerImage;
	}

	public int getArcadeJokerCarre() {
		return arcadeJokerCarre;
	}

	public void setArcadeJokerCarre(int arcadeJokerCarre) {
		this.arcadeJokerCarre = arcadeJokerCarre;
	}

	public ArrayList<Lettre> getLettresArrayList() {
		return lettresArrayList;
	}

	public void setLettresArrayList(ArrayList<Lettre> lettresArrayList) {
		this.lettresArrayList = lettresArrayList;
	}

	
	public int getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(int currentMode) {
		this.currentMode = currentMode;
	}

	public int getIdPerso() {
		return idPerso;
	}

	public void setIdPerso(int idPerso) {
		this.idPerso = idPerso;
	}

	public int getIdEnigme() {
		return idEnigme;
	}

	public void setIdEnigme(int idEnigme) {
		this.idEnigme = idEnigme;
	}

	public int getScorePerso() {
		return scorePerso;
	}

	public void setScorePerso(int scorePerso) {
		this.scorePerso = scorePerso;
	}
	
	public String getIdCategorie() {
		return idCategorie;
	}

	public void setIdCategorie(String idCategorie) {
		this.idCategorie = idCategorie;
	}
	
	public String getIdCategorieOpenfeint() {
		return idCategorieOpenfeint;
	}

	public void setIdCategorieOpenfeint(String idCategorieOpenfeint) {
		this.idCategorieOpenfeint = idCategorieOpenfeint;
	}

	public int getCurrentTry() {
		return currentTry;
	}

	public void setCurrentTry(int currentTry) {
		this.currentTry = currentTry;
	}

	public int getCurrentMaxIndice() {
		return currentMaxIndice;
	}

	public void setCurrentMaxIndice(int currentMaxIndice) {
		this.currentMaxIndice = currentMaxIndice;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public int getCurrentDuelLevel() {
		return currentDuelLevel;
	}

	public void setCurrentDuelLevel(int currentDuelLevel) {
		this.currentDuelLevel = currentDuelLevel;
	}

	public int getCurrentTrainingLevel() {
		return currentTrainingLevel;
	}

	public void setCurrentTrainingLevel(int currentTrainingLevel) {
		this.currentTrainingLevel = currentTrainingLevel;
	}

	public int getLanguageIndex() {
		return languageIndex;
	}

	public void setLanguageIndex(int languageIndex) {
		this.languageIndex = languageIndex;
	}

	public int getCurrentIndice() {
		return currentIndice;
	}

	public void setCurrentIndice(int currentIndice) {
		this.currentIndice = currentIndice;
	}
	
	/**
	 * Returns the list that was passed to setIndices, not a copy. It is null until that setter
	 * runs.
	 */
	public ArrayList<Indice> getIndices() {
		return indices;
	}

	public void setIndices(ArrayList<Indice> indices) {
		this.indices = indices;
	}

	public int getCurrentPoints() {
		return currentPoints;
	}

	public void setCurrentPoints(int currentPoints) {
		this.currentPoints = currentPoints;
	}

	public int getGameActivityState() {
		return gameActivityState;
	}

	public void setGameActivityState(int gameActivityState) {
		this.gameActivityState = gameActivityState;
	}
	
	/**
	 * Builds the delegate on the first call and reuses it afterwards, whatever context is passed
	 * later. Its userLoggedIn override has an empty body, so a login event triggers nothing here.
	 */
	public OpenFeintDelegate getOpenfeintDelegate(final Context context){
		if(openfeintDelegate == null){
			openfeintDelegate = new OpenFeintDelegate() {
				@Override
				public void userLoggedIn(CurrentUser user) {
				}
			};
		}
		return openfeintDelegate;
	}
	
	/**
	 * Dropping the reference makes the next getOpenfeintDelegate call build a new delegate.
	 */
	public void clearOpenfeintDelegate(){
		openfeintDelegate = null;
	}
}
