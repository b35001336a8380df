/*
 * Clears the click listener of every view in the list.
 */
package net.lanrevio.AkinatorAcademy.international.Helpers;

import android.view.View;

import java.util.ArrayList;

public class CallbackCleaner {
	public static void clearClickListeners(ArrayList<View> clickableViews) {
		for (View view : clickableViews) {
			view.setOnClickListener(null);
		}
	}

}
