/*
 * Checks that DiacriticNormalizer turns hyphens into spaces and accented lowercase letters into
 * plain ones, while an accented capital such as the É in the third case is kept.
 */
package net.lanrevio.AkinatorAcademy.international.Helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DiacriticNormalizerTest {

	@Test
	public void lowercaseAccentsAndHyphensAreFlattenedUppercaseAccentsStay() {
		DiacriticNormalizer normalizer = new DiacriticNormalizer();
		assertEquals("Jean Claude Vandamme", normalizer.normalize("Jean-Claude Vandamme"));
		assertEquals("Francois Begue Muller Nunez", normalizer.normalize("François Bégué Müller Núñez"));
		assertEquals("Élodie", normalizer.normalize("Élodie"));
	}
}
