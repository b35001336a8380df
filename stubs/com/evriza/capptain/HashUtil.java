// Stand-in for the Capptain SDK's hash helper (no registry serves that SDK): the SHA-1 of a text,
// in hexadecimal.
package com.evriza.capptain;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has SHA-1.
			throw new IllegalStateException(e);
		}
	}
}
