/*
 * Compares each resource id in the aapt-generated R.java with the same field of the compiled R
 * class, and fails on the first field whose hex value differs.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Every id aapt gave the packaged resources (target/generated-r) is the committed R.java's.
 */
public class ResourceIdsTest {

	@Test
	public void aaptIdsAreTheCommittedOnes() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/generated-r/R.java")), "UTF-8");
		// Group 1 catches a nested class header; groups 2 and 3 catch an int field and its
		// lowercase hex value. int[] fields do not match.
		Matcher m = Pattern.compile("public static final class (\\w+)|public static final int (\\w+)=(0x[0-9a-f]+);").matcher(generated);
		String type = null;
		int checked = 0;
		while (m.find()) {
			if (m.group(1) != null) {
				// The latest class header names the R inner class that the fields after it belong
				// to.
				type = m.group(1);
			} else {
				int committed = Class.forName(R.class.getName() + "$" + type).getField(m.group(2)).getInt(null);
				// Integer.toHexString has no 0x prefix, so the matched value drops its first two
				// characters before the comparison.
				assertEquals(type + "." + m.group(2), Integer.toHexString(committed), m.group(3).substring(2));
				checked++;
			}
		}
		// Guards against a file where nothing matched, which would otherwise pass.
		assertTrue(checked > 0);
	}
}
