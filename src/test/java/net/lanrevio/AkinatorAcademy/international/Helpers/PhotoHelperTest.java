/*
 * Checks how the answer screen of a lost game shows a character's photo. A picture the server has
 * becomes a bitmap that opens a zoom dialog with the name as its title. A missing picture keeps
 * the placeholder and has no click listener. The rule downloads content first, setUp selects mode
 * 1, and photo() builds Reponse and then waits for PhotoHelper's threads.
 */
package net.lanrevio.AkinatorAcademy.international.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.lanrevio.AkinatorAcademy.international.GameApp;
import net.lanrevio.AkinatorAcademy.international.Phone;
import net.lanrevio.AkinatorAcademy.international.R;
import net.lanrevio.AkinatorAcademy.international.Reponse;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoHelperTest {
	@Rule
	public final Phone.Downloaded content = new Phone.Downloaded();
	private final GameApp ga = GameApp.getInstance();

	@Before
	public void setUp() {
		ga.setCurrentMode(1);
	}

	/** The answer screen of a lost game on this character, its photo fetched. */
	private ImageView photo(int idPerso, String name) throws Exception {
		ga.setIdPerso(idPerso);
		ga.setResponse(name);
		Reponse lost = Robolectric.buildActivity(Reponse.class).setup().get();
		// Waits for PhotoHelper's threads to end and runs what they post to the main thread, so
		// the image is set before it is read.
		Phone.settle(PhotoHelper.class);
		return (ImageView) lost.findViewById(R.id.reponseImageView);
	}

	@Test
	public void aServedPictureIsShownAndZoomedAMissingOneLeavesThePlaceholder() throws Exception {
		ImageView served = photo(101, "Albert Einstein");
		assertTrue(served.getDrawable() instanceof BitmapDrawable);
		// ga records whether the photo was fetched.
		assertTrue(ga.isPhotoAvailable());
		served.performClick();
		Dialog zoom = ShadowDialog.getLatestDialog();
		assertTrue(((ImageView) zoom.findViewById(R.id.zoomImageImageView)).getDrawable() instanceof BitmapDrawable);
		TextView title = (TextView) zoom.findViewById(R.id.titreZoomImageTextView);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals("Albert Einstein", title.getText().toString());
		zoom.findViewById(R.id.fermerBtn).performClick();
		assertFalse(zoom.isShowing());

		ImageView missing = photo(112, "Hypatia");
		// Character 112 has no picture, so the placeholder resource stays, the flag is false and
		// no zoom listener is set.
		assertEquals(R.drawable.personage_placeholder, shadowOf(missing.getDrawable()).getCreatedFromResId());
		assertFalse(ga.isPhotoAvailable());
		assertFalse(missing.hasOnClickListeners());
	}
}
