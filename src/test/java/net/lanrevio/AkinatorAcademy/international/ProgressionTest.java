/*
 * Checks the Progression screen shown after an arcade win: the gauge text, the explanatory
 * sentence, the stored level and points, and the move up a level. Each test seeds a level and
 * points in preferences and builds Progression with a newPoints extra. animate() then runs the
 * delayed start and waits for the screen's threads, and results are read from the views and
 * preferences.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressionTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Progression as Reponse starts it after an arcade win. */
	private Progression progression(int level, int pointsInLevel, int newPoints) {
		// The values are committed so that Progression reads them when it is created.
		prefs.edit().putInt("currentLevel", level).putInt("currentPointsInLevel", pointsInLevel).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Progression.class).putExtra("newPoints", newPoints);
		return Robolectric.buildActivity(Progression.class, intent).setup().get();
	}

	/** Runs the gauge's delayed start and lets its animations end. */
	private static void animate() throws Exception {
		// The gauge starts after a delay, so the main looper is moved 700 ms ahead before waiting
		// for threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		Phone.settle(Progression.class);
	}

	private static String text(Progression progression, int id) {
		return ((TextView) progression.findViewById(id)).getText().toString();
	}

	private static int drawable(Progression progression, int id) {
		return shadowOf(((ImageView) progression.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void wonPointsGrowTheGauge() throws Exception {
		Progression progression = progression(1, 100, 86);
		// 100 + 86 = 186 out of the 1000 points of level 1.
		assertEquals("186/1000 Gz", text(progression, R.id.scoreJaugeTextView));
		assertEquals(progression.getString(R.string.texte_bebe_0_20), text(progression, R.id.explicationTextView));
		animate();
		assertEquals(186, prefs.getInt("currentPointsInLevel", 0));
		// oldPixels stores how far the bar has grown.
		int grown = prefs.getInt("oldPixels", 0);
		assertTrue(grown > 0);
		// The bar starts at the 100 points it had and grows by the new ones
		assertTrue(progression.findViewById(R.id.couleurJaugeImageView).getLayoutParams().width >= 8 + 18 + grown);

		progression.findViewById(R.id.continuerBtn).performClick();
		assertEquals(Game.class.getName(), shadowOf(progression).getNextStartedActivity().getComponent().getClassName());
		// Continue starts Game and sets the state to 2.
		assertEquals(2, GameApp.getInstance().getGameActivityState());
	}

	@Test
	public void aFullGaugeGoesUpALevelAndTheNewCharacterAppears() throws Exception {
		Progression progression = progression(1, 950, 86);
		// 950 + 86 passes 1000, so the text is capped at 1000/1000. After the animation, level 2
		// starts at 0 points and 0 pixels.
		assertEquals("1000/1000 Gz", text(progression, R.id.scoreJaugeTextView));
		assertEquals(R.drawable.evolu2b, drawable(progression, R.id.enfantImageView));
		animate();
		assertEquals(2, prefs.getInt("currentLevel", 1));
		assertEquals(0, prefs.getInt("currentPointsInLevel", -1));
		assertEquals(0, prefs.getInt("oldPixels", -1));
		assertEquals(R.drawable.evolu2a, drawable(progression, R.id.enfantImageView));
		// The new character's image ends fully opaque.
		assertEquals(255, ((ImageView) progression.findViewById(R.id.enfantImageView)).getImageAlpha());
	}

	@Test
	public void theAdultLevelCompletedStaysAtTheTop() throws Exception {
		// At level 4, 34900 + 200 completes the adult level. The flag is set as soon as the screen
		// is created, and the level stays 4.
		progression(4, 34900, 200);
		assertTrue(prefs.getBoolean("levelAdulteCompleted", false));
		animate();
		assertEquals(4, prefs.getInt("currentLevel", 1));

		Progression later = progression(4, 0, 500);
		// Once the adult level is completed, points are shown with no total and the sentence is
		// the final one.
		assertEquals("500 Gz", text(later, R.id.scoreJaugeTextView));
		assertEquals(later.getString(R.string.texte_supergenie), text(later, R.id.explicationTextView));
		assertEquals(500, prefs.getInt("currentPointsInLevel", 0));
	}

	@Test
	public void theSentenceFollowsTheGaugeBands() {
		// Each case is a level, the new points added to 0, and the expected sentence. At level 1,
		// 200 is still in the 0 to 20 band and 201 starts the next, so a band is 200 of 1000
		// points. At level 4, 3500 and 3501 split the first band, in line with the 35000 reached
		// above.
		int[][] cases = { { 1, 200, R.string.texte_bebe_0_20 }, { 1, 201, R.string.texte_bebe_20_40 }, { 2, 1500, R.string.texte_enfant_40_60 },
				{ 3, 8001, R.string.texte_ado_80_100 }, { 4, 3500, R.string.texte_adulte_0_10 }, { 4, 3501, R.string.texte_adulte_10_20 },
				{ 4, 40000, R.string.texte_adulte_90_100 } };
		for (int[] c : cases) {
			Progression progression = progression(c[0], 0, c[1]);
			assertEquals(c[1] + " at level " + c[0], progression.getString(c[2]), text(progression, R.id.explicationTextView));
		}
	}
}
