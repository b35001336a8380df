/*
 * Folds a word for comparison: hyphens become spaces and the listed lowercase accented Latin
 * letters become their base letters. Uppercase accented letters and anything not listed pass
 * through unchanged, e.g. "crème-brûlée" becomes "creme brulee". A null word throws
 * NullPointerException.
 */
package net.lanrevio.AkinatorAcademy.international.Helpers;

public class DiacriticNormalizer {

	public String normalize(String word) {

		String temp = word;

		// replaceAll treats its first argument as a regex, but none of these single characters is
		// special, so each one matches literally.
		temp = temp.replaceAll("-", " ");

		temp = temp.replaceAll("é", "e");
		temp = temp.replaceAll("è", "e");
		temp = temp.replaceAll("ë", "e");
		temp = temp.replaceAll("ê", "e");

		temp = temp.replaceAll("å", "a");
		temp = temp.replaceAll("á", "a");
		temp = temp.replaceAll("à", "a");
		temp = temp.replaceAll("â", "a");
		temp = temp.replaceAll("ã", "a");
		temp = temp.replaceAll("ä", "a");

		temp = temp.replaceAll("ô", "o");
		temp = temp.replaceAll("ó", "o");
		temp = temp.replaceAll("ö", "o");
		temp = temp.replaceAll("ò", "o");
		temp = temp.replaceAll("ø", "o");
		temp = temp.replaceAll("õ", "o");

		temp = temp.replaceAll("ü", "u");
		temp = temp.replaceAll("û", "u");
		temp = temp.replaceAll("ú", "u");
		temp = temp.replaceAll("ù", "u");

		temp = temp.replaceAll("î", "i");
		temp = temp.replaceAll("ï", "i");
		temp = temp.replaceAll("í", "i");
		temp = temp.replaceAll("ì", "i");

		temp = temp.replaceAll("ý", "y");
		temp = temp.replaceAll("ÿ", "y");

		temp = temp.replaceAll("ç", "c");

		temp = temp.replaceAll("ñ", "n");

		return temp;

	}
}
