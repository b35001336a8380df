/*
 * Checks the mail prefix CountryCodeHelper returns for each language index from 0 to 15. Indices 2
 * and 6 both give us, and several indices share de, es, pt or en.
 */
package net.lanrevio.AkinatorAcademy.international.Helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CountryCodeHelperTest {

	@Test
	public void theMailPrefixFollowsTheLanguage() {
		String[] expected = { "en", "ja", "us", "de", "es", "pt", "us", "de", "de", "es", "pt", "en", "en", "en", "en", "en" };
		for (int index = 0; index < expected.length; index++) {
			assertEquals("language " + index, expected[index], CountryCodeHelper.getCountryCodeForMail(index));
		}
	}
}
