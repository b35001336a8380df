package net.lanrevio.AkinatorAcademyDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.lanrevio.AkinatorAcademy.international.DataTypes.Indice;

/**
 * One connection to the game's database, made by CopyTablesFromAssets. Each user opens its own
 * and closes it when done.
 */
public class Tables {
	/** Splash-screen dates, as the content server writes them. */
	public static final String DATE_FORMAT = "yyyy-MM-dd";

	private SQLiteDatabase db;

	public Tables(Context context) {
		// Opened without the create flag: the file must already exist from createDataBase, or the
		// open throws.
		db = SQLiteDatabase.openDatabase(context.getDatabasePath(CopyTablesFromAssets.DB_NAME).getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	public void close() {
		db.close();
	}

	/**
	 * These three let a caller group many writes into one transaction on this connection.
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

	/**
	 * Drops the downloaded content and the duels played on it. Joker credits and splash-screen
	 * ads stay.
	 */
	public void clearDatabase() {
		// DUELS rows refer to enigma ids, so they are dropped with the enigmas.
		db.delete("ENIGMES", null, null);
		db.delete("PERSONNAGES", null, null);
		db.delete("INDICES", null, null);
		db.delete("SECONDAIRES", null, null);
		db.delete("DUELS", null, null);
	}

	// ENIGMES

	/** Played enigmas keep their deja_joue flag when they come again. */
	public void updateEntryEnigmasTable(int id_enigme, int niveau_difficulte_enigme, int id_perso, String id_categorie) {
		ContentValues values = new ContentValues();
		values.put("niveau_difficulte_enigme", niveau_difficulte_enigme);
		values.put("id_perso", id_perso);
		values.put("id_categorie", id_categorie);
		// Update first and insert only when no row has the id, so deja_joue and other columns not
		// set here are kept.
		if (db.update("ENIGMES", values, "id_enigme = ?", new String[] { String.valueOf(id_enigme) }) == 0) {
			values.put("id_enigme", id_enigme);
			db.insertOrThrow("ENIGMES", null, values);
		}
	}

	public void updateDejaJoue(int id_enigme, int deja_joue) {
		ContentValues values = new ContentValues();
		values.put("deja_joue", deja_joue);
		db.update("ENIGMES", values, "id_enigme = ?", new String[] { String.valueOf(id_enigme) });
	}

	public void unlockAllEnigmas() {
		ContentValues values = new ContentValues();
		// Every enigma of every level becomes playable again in arcade.
		values.put("deja_joue", 0);
		db.update("ENIGMES", values, null, null);
	}

	/** The enigmas of a level not played yet. */
	public Cursor selectFromEnigmasTableArcade(int level) {
		// Empty once every enigma of the level has been played.
		return db.rawQuery("SELECT id_enigme, id_perso, id_categorie FROM ENIGMES WHERE niveau_difficulte_enigme = ? AND deja_joue = 0",
				new String[] { String.valueOf(level) });
	}

	/**
	 * The enigmas of a level, played or not; with a column, only those whose column holds the
	 * value.
	 */
	public Cursor selectFromEnigmasTableTraining(String column, String value, int level) {
		if (column == null) {
			return db.rawQuery("SELECT id_enigme, id_perso, id_categorie FROM ENIGMES WHERE niveau_difficulte_enigme = ?",
					new String[] { String.valueOf(level) });
		}
		// column goes into the SQL as written and only value is bound, so column must be a column
		// name of ENIGMES.
		return db.rawQuery("SELECT id_enigme, id_perso, id_categorie FROM ENIGMES WHERE " + column + " = ? AND niveau_difficulte_enigme = ?",
				new String[] { value, String.valueOf(level) });
	}

	/** The categories the downloaded enigmas belong to. */
	public Cursor selectCategories() {
		return db.rawQuery("SELECT DISTINCT id_categorie FROM ENIGMES", null);
	}

	// PERSONNAGES

	/** A character replaces the secondary name it may have been stored as. */
	public void updateEntryCharacterTable(int id_perso, String nom_perso, String description_perso, int niveau_difficulte_perso) {
		// Drops the row a secondary name left, with a null id and the same name, so the name is
		// not listed twice after the insert.
		db.delete("PERSONNAGES", "id_perso IS NULL AND nom_perso = ?", new String[] { nom_perso });
		ContentValues values = new ContentValues();
		values.put("id_perso", id_perso);
		values.put("nom_perso", nom_perso);
		values.put("description_perso", description_perso);
		values.put("niveau_difficulte_perso", niveau_difficulte_perso);
		// A row that clashes on a unique column is replaced by this one.
		db.insertWithOnConflict("PERSONNAGES", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** A secondary name is stored once, and only when no character has it already. */
	public void updateEntryCharacterTableWithSecondary(String nom_perso) {
		Cursor c = db.rawQuery("SELECT _id FROM PERSONNAGES WHERE nom_perso = ?", new String[] { nom_perso });
		// Any row with the name counts, whether a character or an earlier secondary name.
		boolean known = c.getCount() > 0;
		c.close();
		if (!known) {
			ContentValues values = new ContentValues();
			values.put("nom_perso", nom_perso);
			db.insertOrThrow("PERSONNAGES", null, values);
		}
	}

	public Cursor selectFromCharactersTable(String column, String value) {
		return db.rawQuery("SELECT * FROM PERSONNAGES WHERE " + column + " = ?", new String[] { value });
	}

	/** Every name, characters and secondary names, that starts with the text, in order. */
	public Cursor selectFromAllCharactersTable(String start) {
		// The text is not escaped, so % or _ in it act as wildcards. SQLite LIKE ignores ASCII
		// case, so "ab" also matches "Abc".
		return db.rawQuery("SELECT _id, nom_perso FROM PERSONNAGES WHERE nom_perso LIKE ? ORDER BY nom_perso",
				new String[] { start + "%" });
	}

	// INDICES and SECONDAIRES

	/** Each clue goes to the columns of its order, qu1/ac1 to qu20/ac20. */
	public void updateEntryIndiceTable(int id_enigme, ArrayList<Indice> indices) {
		ContentValues values = new ContentValues();
		values.put("id_enigme", id_enigme);
		for (Indice indice : indices) {
			// getOr gives the column suffix: a clue with order 3 fills qu3 and ac3. REPLACE
			// rewrites the whole row, so clues missing from the list leave their columns at the
			// default.
			values.put("qu" + indice.getOr(), indice.getQu());
			values.put("ac" + indice.getOr(), indice.getAc());
		}
		db.insertWithOnConflict("INDICES", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor selectFromIndicesTable(int id_enigme) {
		return db.rawQuery("SELECT * FROM INDICES WHERE id_enigme = ?", new String[] { String.valueOf(id_enigme) });
	}

	public void updateEntrySecondaryTable(int id_enigme, ArrayList<String> secondaries) {
		ContentValues values = new ContentValues();
		values.put("id_enigme", id_enigme);
		for (int i = 0; i < secondaries.size(); i++) {
			// Names fill sp1, sp2 and so on in list order. An empty list stores only the id.
			values.put("sp" + (i + 1), secondaries.get(i));
		}
		db.insertWithOnConflict("SECONDAIRES", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor selectFromSecondaryTable(int id_enigme) {
		return db.rawQuery("SELECT * FROM SECONDAIRES WHERE id_enigme = ?", new String[] { String.valueOf(id_enigme) });
	}

	// DUELS

	public void updateEntryDuelTable(int id_enigme, int score_perso, int indice_joker_lettre, int indice_joker_image, int indice_joker_carre) {
		ContentValues values = new ContentValues();
		values.put("id_enigme", id_enigme);
		values.put("score_perso", score_perso);
		values.put("indice_joker_lettre", indice_joker_lettre);
		values.put("indice_joker_image", indice_joker_image);
		values.put("indice_joker_carre", indice_joker_carre);
		// A row that clashes on a unique column is replaced, not added.
		db.insertWithOnConflict("DUELS", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public Cursor selectFromDuelTable(String column, String value) {
		return db.rawQuery("SELECT * FROM DUELS WHERE " + column + " = ?", new String[] { value });
	}

	/**
	 * The arcade wins to replay, with their character and the level of their enigma, by
	 * character name.
	 */
	public Cursor selectDuelEntries() {
		// Inner joins: a duel whose enigma or character row is missing is left out. The shared
		// columns are qualified by table.
		return db.rawQuery("SELECT DUELS.id_enigme, ENIGMES.id_perso, score_perso, nom_perso, niveau_difficulte_enigme FROM DUELS"
				+ " JOIN ENIGMES ON ENIGMES.id_enigme = DUELS.id_enigme JOIN PERSONNAGES ON PERSONNAGES.id_perso = ENIGMES.id_perso"
				+ " ORDER BY nom_perso", null);
	}

	public void deleteAllEntriesFromDuelTable() {
		db.delete("DUELS", null, null);
	}

	// JOKERS

	public Cursor getJokerCredits() {
		return db.rawQuery("SELECT credit_joker_image, credit_joker_lettre, credit_joker_carre FROM JOKERS", null);
	}

	public void updateJokerCredits(int credit_joker_image, int credit_joker_lettre, int credit_joker_carre) {
		ContentValues values = new ContentValues();
		values.put("credit_joker_image", credit_joker_image);
		values.put("credit_joker_lettre", credit_joker_lettre);
		values.put("credit_joker_carre", credit_joker_carre);
		// There is no where clause, so every JOKERS row gets the same credits.
		db.update("JOKERS", values, null, null);
	}

	// SPLASHSCREENS

	/** A new ad is stored without its picture; a known one keeps its picture flag. */
	public void updateEntrySplashscreenTable(int id_splashscreen, String url, String date_debut, String date_fin) {
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("date_debut", date_debut);
		values.put("date_fin", date_fin);
		// Update first, so a known ad keeps its photo flag. Only a new id is inserted, with no
		// photo value.
		if (db.update("SPLASHSCREENS", values, "id_splashscreen = ?", new String[] { String.valueOf(id_splashscreen) }) == 0) {
			values.put("id_splashscreen", id_splashscreen);
			db.insertOrThrow("SPLASHSCREENS", null, values);
		}
	}

	public void updateEntrySplashscreenTable(int id_splashscreen, int photo) {
		ContentValues values = new ContentValues();
		values.put("photo", photo);
		db.update("SPLASHSCREENS", values, "id_splashscreen = ?", new String[] { String.valueOf(id_splashscreen) });
	}

	/**
	 * photo is the picture flag set by the two-argument updateEntrySplashscreenTable.
	 */
	public Cursor selectFromSplashscreenTableWithPhoto(int photo) {
		return db.rawQuery("SELECT * FROM SPLASHSCREENS WHERE photo = ?", new String[] { String.valueOf(photo) });
	}

	/**
	 * Deletes the ads whose end date has passed (an ad ending today stays until tomorrow) and
	 * returns their ids.
	 */
	public ArrayList<Integer> deleteEntryFromSplashscreenTable() {
		// Locale.US keeps the digits ASCII in any device locale, so today compares with the stored
		// text.
		String today = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
		ArrayList<Integer> deleted = new ArrayList<Integer>();
		// Zero-padded year-month-day text sorts in date order, so the string < is a date
		// comparison.
		Cursor c = db.rawQuery("SELECT id_splashscreen FROM SPLASHSCREENS WHERE date_fin < ?", new String[] { today });
		while (c.moveToNext()) {
			deleted.add(c.getInt(0));
		}
		c.close();
		// Same condition and same today as the select, so the returned ids are the rows deleted.
		db.delete("SPLASHSCREENS", "date_fin < ?", new String[] { today });
		return deleted;
	}
}
