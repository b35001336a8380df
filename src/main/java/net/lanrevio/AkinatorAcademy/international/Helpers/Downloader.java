/*
 * Downloads a category's gzipped JSON file of enigmas and writes its contents into the local
 * database through Tables. The URL comes from UrlFactory with the device query string appended.
 * The decompressed body is read into one string and parsed. Each enigma's character, secondary
 * names and hints are then passed to the Tables update methods between beginTransaction and
 * endTransaction.
 */
package net.lanrevio.AkinatorAcademy.international.Helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import net.lanrevio.AkinatorAcademy.international.GameApp;
import net.lanrevio.AkinatorAcademy.international.DataTypes.Indice;
import net.lanrevio.AkinatorAcademy.international.Factories.UrlFactory;
import net.lanrevio.AkinatorAcademyDB.Tables;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Downloader {

	/**
	 * Returns false only when the "category" field reads as "null"; once a category object is
	 * present it returns true, even if an exception stopped the loop partway. Download and parse
	 * errors before the transaction propagate to the caller.
	 */
	public boolean downloadAndStoreEnigmas(int languageIndex, Tables tables, String categorieId) throws JSONException, IOException {
		UrlFactory urlFact;
		String strLine;
		BufferedReader in;
		URL url;
		String urlString;
		String strEnigmas = "";
		JSONObject jsonCategories;
		JSONObject category;
		JSONArray enigmas;
		JSONObject enigma;
		int id_enigme;
		int niveau_difficulte_enigme;
		JSONObject character;
		int id_perso;
		String nom_perso;
		String description_perso;
		int niveau_difficulte_perso;
		JSONArray sps;
		int spsSize;
		String sp;
		JSONArray indices;
		ArrayList<Indice> indicesArrayList;
		int indicesLength;
		JSONObject indice;
		int order;
		String answer;
		String question;
		String id_categorie;
		ArrayList<String> spArrayList;
		boolean result;
		
					
		urlFact = new UrlFactory();
		urlString = UrlFactory.getCategoryFileGzURL(languageIndex, categorieId);
		urlString = urlFact.refine(urlString);
		Log.d("CHAR3", new StringBuilder("downloading from ").append(urlString).toString());	
		
		url = new URL(urlString);
		in = new BufferedReader( new InputStreamReader(new GZIPInputStream(url.openStream())));
        
        try {
        	// Lines are joined without separators, which keeps the JSON valid because line breaks
        	// are only whitespace in it.
        	while((strLine = in.readLine()) != null) {
        		strEnigmas += strLine;
        	}
        } finally {
        	in.close();
        }
        
		jsonCategories = new JSONObject(strEnigmas);
		
		// org.json's getString gives "null" for a JSON null value; for an object it returns the
		// object's text, which never equals "null".
		if(jsonCategories.getString("category").equals("null")) {
			result = false;
		}
		else {
			category = jsonCategories.getJSONObject("category");
			
			// setTransactionSuccessful is reached only if every enigma was handled without an
			// exception.
			tables.beginTransaction();
			try {
			
				id_categorie = category.getString("id");
				enigmas = category.getJSONArray("en");
				int enigmasLength= enigmas.length();
				for(int i =0; i<enigmasLength ; i++) {
					enigma = enigmas.getJSONObject(i);
					id_enigme = enigma.getInt("id");
					niveau_difficulte_enigme = enigma.getInt("dl");
					Log.d("CHAR3", new StringBuilder("updating ").append(id_enigme).toString());
					character = enigma.getJSONObject("pe");
					id_perso = character.getInt("id");
					nom_perso = character.getString("pe");
					description_perso = character.getString("dc");
					niveau_difficulte_perso = character.getInt("dl");
		
					sps = enigma.getJSONArray("sp");
					spArrayList= new ArrayList<String>(3);
					// Keeps at most the first three secondary names, e.g. five listed yields three
					// stored.
					if(sps.length()<=3){
						spsSize= sps.length();
					}
					else{
						spsSize=3;
					}
					for(int j =0; j<spsSize; j++){
						sp = sps.getString(j);			
						spArrayList.add(sp);
						// Each secondary name is written to the character table as soon as it is
						// read, before the enigma's own rows.
						tables.updateEntryCharacterTableWithSecondary(sp);

					}
					
					indices = enigma.getJSONArray("it");
					indicesArrayList = new ArrayList<Indice>(GameApp.NUMBER_OF_INDICES);
					// Caps the hints read at GameApp.NUMBER_OF_INDICES; hints whose order exceeds
					// MAX_INDICE are then skipped, so the list can hold fewer.
					if(indices.length()<=GameApp.NUMBER_OF_INDICES){
						indicesLength= indices.length();
					}
					else{
						indicesLength=GameApp.NUMBER_OF_INDICES;
					}
					for(int j =0; j<indicesLength; j++){
						indice = indices.getJSONObject(j);
						order = indice.getInt("or");
						if(order<=GameApp.MAX_INDICE){
							answer = indice.getString("ac");
							question = indice.getString("qu");
							indicesArrayList.add(new Indice(order, question, answer));
						}
					}

					// The character row is written before the enigma row that refers to id_perso,
					// and the secondary and hint rows follow, keyed by id_enigme.
					tables.updateEntryCharacterTable(id_perso, nom_perso, description_perso, niveau_difficulte_perso);
					tables.updateEntryEnigmasTable(id_enigme, niveau_difficulte_enigme, id_perso, id_categorie);
					tables.updateEntrySecondaryTable(id_enigme, spArrayList);
					tables.updateEntryIndiceTable(id_enigme, indicesArrayList);
				}
				tables.setTransactionSuccessful();
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			finally {
				tables.endTransaction();
			}
			result = true;
		}
    	return result;
	}
}
