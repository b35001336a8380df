/*
 * Mutable holder for an int or and two strings, qu and ac. CustomDialog's indices list shows qu
 * followed by ac, after passing ac through CountryCodeHelper.
 */
package net.lanrevio.AkinatorAcademy.international.DataTypes;

public class Indice {
	
	private int or;
	private String qu;
	private String ac;
	
	public Indice(int or, String qu, String ac) {
		this.or = or;
		this.qu = qu;
		this.ac = ac;
	}
	
	public int getOr() {
		return or;
	}
	public void setOr(int or) {
		this.or = or;
	}
	public String getQu() {
		return qu;
	}
	public void setQu(String qu) {
		this.qu = qu;
	}
	public String getAc() {
		return ac;
	}
	public void setAc(String ac) {
		this.ac = ac;
	}
}
