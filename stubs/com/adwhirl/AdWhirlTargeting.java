// Stand-in for the AdWhirl ad mediation SDK (no registry serves it): keeps the targeting it is
// given; no ad network reads it.
package com.adwhirl;

import java.util.Set;

public class AdWhirlTargeting {

	public enum Gender {
		MALE
	}

	public static int age;
	public static Gender gender;
	public static Set<String> keywordSet;
	public static String postalCode;
	public static boolean testMode;

	public static void setAge(int value) {
		age = value;
	}

	public static void setGender(Gender value) {
		gender = value;
	}

	public static void setKeywordSet(Set<String> value) {
		keywordSet = value;
	}

	public static void setPostalCode(String value) {
		postalCode = value;
	}

	public static void setTestMode(boolean value) {
		testMode = value;
	}
}
