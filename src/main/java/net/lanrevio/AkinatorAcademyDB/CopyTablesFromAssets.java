package net.lanrevio.AkinatorAcademyDB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.lanrevio.AkinatorAcademy.international.R;

/**
 * Creates the game's database on the first start from the schema shipped as
 * R.raw.akinator_database.
 */
public class CopyTablesFromAssets {
	public static final String DB_NAME = "academy.db";

	private Context context;

	public CopyTablesFromAssets(Context context) {
		this.context = context;
	}

	/**
	 * Returns true when the database exists or has just been created; false when it could not be
	 * created, in which case no half-made file is left behind.
	 */
	public boolean createDataBase() {
		File dbFile = context.getDatabasePath(DB_NAME);
		// An existing file is taken as complete; the schema is never run on it again.
		if (dbFile.exists()) {
			return true;
		}
		SQLiteDatabase db = null;
		try {
			String schema = readSchema();
			// The databases directory may not exist yet on a first start.
			dbFile.getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
			// One transaction, so a failing statement leaves no table behind.
			db.beginTransaction();
			try {
				// The text is split at every ';', so the schema must have no ';' inside a string
				// literal or a trigger body.
				for (String statement : schema.split(";")) {
					if (statement.trim().length() > 0) {
						db.execSQL(statement);
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			db.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null) {
				db.close();
			}
			// Removes the file openOrCreateDatabase left, so the next start tries again instead of
			// finding it there.
			SQLiteDatabase.deleteDatabase(dbFile);
			return false;
		}
	}

	/** The schema without its comment lines. */
	private String readSchema() throws IOException {
		InputStream in = context.getResources().openRawResource(R.raw.akinator_database);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		// (?m) makes ^ and $ match at each line, so every line that starts with -- is blanked. A
		// -- after code on the same line stays.
		return out.toString("UTF-8").replaceAll("(?m)^--.*$", "");
	}
}
