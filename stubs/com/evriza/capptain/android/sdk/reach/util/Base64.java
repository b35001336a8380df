// Stand-in for the Capptain SDK's Base64 decoder (no registry serves that SDK), on the platform's.
package com.evriza.capptain.android.sdk.reach.util;

public class Base64 {

	/** Null when the text is not Base64. */
	public static byte[] decode(String text) {
		try {
			return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
