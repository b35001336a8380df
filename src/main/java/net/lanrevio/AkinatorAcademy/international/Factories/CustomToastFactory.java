/*
 * Builds long-duration toasts from the openfeint_toast layout, showing the message in a custom
 * asset font at the requested gravity.
 */
package net.lanrevio.AkinatorAcademy.international.Factories;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.lanrevio.AkinatorAcademy.international.R;

public class CustomToastFactory {

	private Context context;

	public CustomToastFactory(Context context) {
		this.context = context;
	}

	public Toast generateToast(String message, int gravity) {
		LinearLayout toastLayout = (LinearLayout) LayoutInflater
				.from(context).inflate(R.layout.openfeint_toast, null);
		Toast toast = new Toast(context);
		// Assumes the layout's first child is the TextView; any other first view throws
		// ClassCastException.
		TextView toastMessageTextView = (TextView) toastLayout.getChildAt(0);
		// The font is loaded from assets again on each call.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				"fonts/foo.ttf");
		toastMessageTextView.setTypeface(tf);
		toastMessageTextView.setText(message);
		toast.setGravity(gravity, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastLayout);
		return toast;
	}
}
