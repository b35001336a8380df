/*
 * Loads the current character's photo on a background thread as soon as it is built. When a
 * picture arrives, it switches back to the UI thread and shows it in the answer image view, where
 * a tap opens a zoom dialog. GameApp's photo flag is set to false at the start and only becomes
 * true once a photo is actually shown.
 */
package net.lanrevio.AkinatorAcademy.international.Helpers;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lanrevio.AkinatorAcademy.international.GameApp;
import net.lanrevio.AkinatorAcademy.international.R;
import net.lanrevio.AkinatorAcademy.international.Dialogs.CustomDialog;
import net.lanrevio.AkinatorAcademy.international.Factories.UrlFactory;

/**
 * The character's photo on the answer screen: fetched off the UI thread and, when one comes,
 * shown in place of the placeholder; a tap zooms it.
 */
public class PhotoHelper {
	private Activity activity;
	private GameApp ga;

	public PhotoHelper(Activity activity) {
		this.activity = activity;
		ga = GameApp.getInstance();
		// The flag stays false if there is no photo, if the fetch fails, or if the view is gone.
		ga.setPhotoAvailable(false);
		// The id is read here, on the calling thread, before the background thread starts.
		final int idPerso = ga.getIdPerso();
		new Thread() {
			public void run() {
				final Bitmap photo = loadPhoto(idPerso);
				// With null the placeholder stays and nothing runs on the UI thread.
				if (photo != null) {
					// Views may only be changed on the UI thread, so showPhoto is posted there.
					PhotoHelper.this.activity.runOnUiThread(new Runnable() {
						public void run() {
							showPhoto(photo);
						}
					});
				}
			}
		}.start();
	}

	/** Null when the server has no picture for the character, or cannot be reached. */
	private Bitmap loadPhoto(int idPerso) {
		try {
			String url = new UrlFactory().refine(UrlFactory.getPersoPictureURL(idPerso));
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts bound a slow server, so the thread ends and returns null instead of
			// waiting.
			connection.setConnectTimeout(GameApp.CONNECT_TIMEOUT);
			connection.setReadTimeout(GameApp.READ_TIMEOUT);
			InputStream in = connection.getInputStream();
			// decodeStream gives null for data that is not an image, which leaves the placeholder
			// in place.
			Bitmap photo = BitmapFactory.decodeStream(in);
			in.close();
			return photo;
		} catch (IOException e) {
			return null;
		}
	}

	private void showPhoto(final Bitmap photo) {
		ImageView reponseImageView = (ImageView) activity.findViewById(R.id.reponseImageView);
		// The layout may no longer hold the view by the time the photo arrives; then nothing is
		// shown and the flag stays false.
		if (reponseImageView == null) {
			return;
		}
		ga.setPhotoAvailable(true);
		reponseImageView.setImageBitmap(photo);
		reponseImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog shows the same bitmap that was fetched; nothing is loaded again.
				CustomDialog zoomDialog = new CustomDialog(activity, GameApp.ZOOM_IMAGE, R.style.Dialog);
				((ImageView) zoomDialog.findViewById(R.id.zoomImageImageView)).setImageBitmap(photo);
				zoomDialog.show();
			}
		});
	}
}
