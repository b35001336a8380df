/*
 * Returns the device's ANDROID_ID; concatenating with "" turns a null result into the string
 * "null".
 */
package net.lanrevio.AkinatorAcademy.international.Factories;

import android.content.Context;
import android.provider.Settings;

public class UuidGenerator {

	public String getUUID(Context context) {
		return "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
