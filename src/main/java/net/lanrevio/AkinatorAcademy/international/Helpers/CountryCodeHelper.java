/*
 * Maps between the app's integer language indices, device locale strings, country-code path
 * segments and localized answer labels. getLanguageIndexFromDefaultLocale turns
 * GameApp.DEFAULT_LOCALE into an index, the two country-code methods turn an index into a path
 * code for mail or for category downloads, and getAnswerInRightLanguage picks a string resource
 * for an answer code in that language. The mappings overlap but are not identical, so an index
 * added or changed in one method has to be checked against the others.
 */
package net.lanrevio.AkinatorAcademy.international.Helpers;

import android.content.Context;

import net.lanrevio.AkinatorAcademy.international.GameApp;
import net.lanrevio.AkinatorAcademy.international.R;

public class CountryCodeHelper {

	/**
	 * Any index not listed, including 12, 14 and 15, falls back to "en". Unlike the category
	 * mapping, 9 gives "es" here.
	 */
	public static String getCountryCodeForMail(int languageIndex) {
		String countryCode;
		if (languageIndex == 3 || languageIndex == 7 || languageIndex == 8) {
			countryCode = "de";
		} else if (languageIndex == 1) {
			countryCode = "ja";
		} else if (languageIndex == 4 || languageIndex == 9) {
			countryCode = "es";
		} else if (languageIndex == 5 || languageIndex == 10) {
			countryCode = "pt";
		} else if (languageIndex == 2 || languageIndex == 6) {
			countryCode = "us";
		} else {
			countryCode = "en";
		}
		return countryCode;
	}

	/**
	 * Differs from the mail mapping: 14 gives "uk", 9 gives "mx" and 12 gives "sw"; anything else
	 * unlisted gives "en".
	 */
	public static String getCountryCodeForCategory(int languageIndex) {
		String countryCode;
		if (languageIndex == 3 || languageIndex == 7 || languageIndex == 8) {
			countryCode = "de";
		} else if (languageIndex == 1) {
			countryCode = "ja";
		} else if (languageIndex == 14) {
			countryCode = "uk";
		} else if (languageIndex == 4) {
			countryCode = "es";
		} else if (languageIndex == 9) {
			countryCode = "mx";
		} else if (languageIndex == 5 || languageIndex == 10) {
			countryCode = "pt";
		} else if (languageIndex == 2 || languageIndex == 6) {
			countryCode = "us";
		} else if (languageIndex == 12) {
			countryCode = "sw";
		} else {
			countryCode = "en";
		}
		return countryCode;
	}

	/**
	 * Reads the first two characters as the language and characters 3 to 4 as the region, as in
	 * "es_MX". Examples: "es_MX" gives 9, "es_ES" gives 4, "en_AU" gives 2, "en_GB" gives 15,
	 * "fr_FR" gives 15. A null DEFAULT_LOCALE throws NullPointerException.
	 */
	public static int getLanguageIndexFromDefaultLocale() {
		String deviceLocale = GameApp.DEFAULT_LOCALE;
		int languageIndex;
		// Locales shorter than two characters fall to 15.
		if (deviceLocale.length() >= 2) {
			String shortCode = deviceLocale.substring(0, 2);
			if (shortCode.equals("de")) {
				languageIndex = 3;
			} else if (shortCode.equals("ja")) {
				languageIndex = 1;
			} else if (shortCode.equals("es")) {
				if (deviceLocale.length() >= 5) {
					// The separator at position 2 is not checked; any locale of five or more
					// characters is read this way. Shorter Spanish locales such as "es" get 4.
					if (deviceLocale.substring(3, 5).equals("MX")) {
						languageIndex = 9;
					} else {
						languageIndex = 4;
					}
				} else {
					languageIndex = 4;
				}
			} else if (shortCode.equals("pt")) {
				languageIndex = 5;
			} else if (shortCode.equals("sv")) {
				languageIndex = 12;
			} else if (shortCode.equals("en")) {
				if (deviceLocale.length() >= 5) {
					String countryCode = deviceLocale.substring(3, 5);
					if (countryCode.equals("US")) {
						languageIndex = 2;
					} else if (countryCode.equals("AU")) {
						languageIndex = 2;
					} else {
						languageIndex = 15;
					}
				} else {
					languageIndex = 15;
				}
			} else {
				languageIndex = 15;
			}
		} else {
			languageIndex = 15;
		}
		return languageIndex;
	}

	/**
	 * Codes "1" to "4" mean yes, no, probably and probably not; any other code, including "0" or
	 * "5", means don't know, and a null code throws NullPointerException. Indices 2 and 15 get
	 * English, 4, 1, 5 and 3 get Spanish, Japanese, Portuguese and German, and every other index,
	 * such as 9 or 12, falls back to English. Example: ("3", 9) returns ac_likely_en.
	 */
	public String getAnswerInRightLanguage(Context context,
			String answerCallCode, int languageIndex) {
		// The "-" default is never returned, because every branch below assigns a resource string.
		String answer = "-";
		if (answerCallCode.equals("1")) {
			// yes
			if (languageIndex == 2 || languageIndex == 15) {
				answer = context.getString(R.string.ac_yes_en);
			} else {
				if (languageIndex == 4) {
					answer = context.getString(R.string.ac_yes_es);
				} else if (languageIndex == 1) {
					answer = context.getString(R.string.ac_yes_ja);
				} else if (languageIndex == 5) {
					answer = context.getString(R.string.ac_yes_pt);
				} else if (languageIndex == 3) {
					answer = context.getString(R.string.ac_yes_de);

				} else {
					answer = context.getString(R.string.ac_yes_en);
				}
			}
		} else if (answerCallCode.equals("2")) {
			// no
			if (languageIndex == 2 || languageIndex == 15) {
				answer = context.getString(R.string.ac_no_en);
			} else {
				if (languageIndex == 4) {
					answer = context.getString(R.string.ac_no_es);
				} else if (languageIndex == 1) {
					answer = context.getString(R.string.ac_no_ja);
				} else if (languageIndex == 5) {
					answer = context.getString(R.string.ac_no_pt);
				} else if (languageIndex == 3) {
					answer = context.getString(R.string.ac_no_de);

				} else {
					answer = context.getString(R.string.ac_no_en);
				}
			}
		} else if (answerCallCode.equals("3")) {
			// probably
			if (languageIndex == 2 || languageIndex == 15) {
				answer = context.getString(R.string.ac_likely_en);
			} else {
				if (languageIndex == 4) {
					answer = context.getString(R.string.ac_likely_es);
				} else if (languageIndex == 1) {
					answer = context.getString(R.string.ac_likely_ja);
				} else if (languageIndex == 5) {
					answer = context.getString(R.string.ac_likely_pt);
				} else if (languageIndex == 3) {
					answer = context.getString(R.string.ac_likely_de);

				} else {
					answer = context.getString(R.string.ac_likely_en);
				}
			}
		} else if (answerCallCode.equals("4")) {
			// probably not
			if (languageIndex == 2 || languageIndex == 15) {
				answer = context.getString(R.string.ac_unlikely_en);
			} else {
				if (languageIndex == 4) {
					answer = context.getString(R.string.ac_unlikely_es);
				} else if (languageIndex == 1) {
					answer = context.getString(R.string.ac_unlikely_ja);
				} else if (languageIndex == 5) {
					answer = context.getString(R.string.ac_unlikely_pt);
				} else if (languageIndex == 3) {
					answer = context.getString(R.string.ac_unlikely_de);

				} else {
					answer = context.getString(R.string.ac_unlikely_en);
				}
			}
		} else {
			// do not know
			if (languageIndex == 2 || languageIndex == 15) {
				answer = context.getString(R.string.ac_dont_know_en);
			} else {
				if (languageIndex == 4) {
					answer = context.getString(R.string.ac_dont_know_es);
				} else if (languageIndex == 1) {
					answer = context.getString(R.string.ac_dont_know_ja);
				} else if (languageIndex == 5) {
					answer = context.getString(R.string.ac_dont_know_pt);
				} else if (languageIndex == 3) {
					answer = context.getString(R.string.ac_dont_know_de);

				} else {
					answer = context.getString(R.string.ac_dont_know_en);
				}
			}
		}

		return answer;
	}
}
