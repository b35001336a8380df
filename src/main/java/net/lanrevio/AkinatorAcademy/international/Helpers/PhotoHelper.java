package net.lanrevio.AkinatorAcademy.international.Helpers;

import android.app.Activity;

/**
 * The character's photo on the answer screen.
 */
public class PhotoHelper {

	public PhotoHelper(Activity activity) {
	}
}
