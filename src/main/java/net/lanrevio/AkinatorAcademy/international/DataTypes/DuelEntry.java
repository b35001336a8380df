/*
 * Mutable record of one duel row holding idEnigme, idPerso, scorePerso and nomPerso. The
 * constructor sets all four fields, and each getter/setter pair reads or replaces one field with
 * no checks, so nomPerso may be null.
 */
package net.lanrevio.AkinatorAcademy.international.DataTypes;

public class DuelEntry {

	private int idEnigme;
	private int idPerso;
	private int scorePerso;
	private String nomPerso;
	
	public DuelEntry(int idEnigme, int idPerso, int scorePerso, String nomPerso) {
		this.idEnigme = idEnigme;
		this.idPerso = idPerso;
		this.scorePerso = scorePerso;
		this.nomPerso = nomPerso;
	}
	
	public int getIdEnigme() {
		return idEnigme;
	}
	
	public void setIdEnigme(int idEnigme) {
		this.idEnigme = idEnigme;
	}
	
	public int getIdPerso() {
		return idPerso;
	}
	
	public void setIdPerso(int idPerso) {
		this.idPerso = idPerso;
	}
	
	public int getScorePerso() {
		return scorePerso;
	}
	
	public void setScorePerso(int scorePerso) {
		this.scorePerso = scorePerso;
	}
	
	public String getNomPerso() {
		return nomPerso;
	}
	
	public void setNomPerso(String nomPerso) {
		this.nomPerso = nomPerso;
	}
}
