/*
 * Downloads splash-screen images over HTTP and caches them as app-private files named "splash_"
 * plus the splash-screen id, then reads them back as bitmaps. loadAndStoreAdBitmap must have run
 * for an id before getAdBitmap can find anything, and the two methods share nothing but that file
 * name. The image URL comes from UrlFactory's old-server splash path with the device query string
 * from refine appended.
 */
package net.lanrevio.AkinatorAcademy.international.Factories;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdSplashscreenFactory {
	private Context context;
	private static String TAG = "AdSplashscreenFactory";

	public AdSplashscreenFactory(Context c) {
		this.context = c;
	}

	
	/**
	 * Reads the file written by loadAndStoreAdBitmap under the same "splash_" + id name. If it
	 * is missing, the exception is only printed and a null stream is passed on to decodeStream.
	 */
	public Bitmap getAdBitmap(int id_splashscreen) {
		InputStream is = null;
		try {
			is = context.openFileInput("splash_" + String.valueOf(id_splashscreen));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			if (is != null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	
	/**
	 * Decodes the HTTP response straight into a Bitmap and re-encodes it as JPEG at quality 30
	 * into the cache file. Returns true only when decoding produced a bitmap and compress reported
	 * success; URL, network and file errors propagate as IOException.
	 */
	public boolean loadAndStoreAdBitmap(int id_splashscreen) throws IOException {
		URL urlImage;
		String url;
		InputStream inputStream;
		HttpURLConnection connection;
		Bitmap imageBmp;
		OutputStream fOut;
		boolean stored = false;
		
		UrlFactory urlFact = new UrlFactory();
		url = UrlFactory.getSplashscreensPicturesURL(id_splashscreen);
		url = urlFact.refine(url);
		Log.d(TAG, url);
		urlImage = new URL(url);
		
		connection = (HttpURLConnection) urlImage.openConnection();
		try {
			inputStream = connection.getInputStream();
			imageBmp = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} finally {
			// Disconnecting in finally releases the connection even when getInputStream or
			// decoding throws.
			connection.disconnect();
		}
		// A null bitmap means the response was not a decodable image, so no file is created or
		// overwritten.
		if (imageBmp != null) {
			fOut = context.openFileOutput("splash_" + String.valueOf(id_splashscreen), Context.MODE_PRIVATE);
			if (imageBmp.compress(Bitmap.CompressFormat.JPEG, 30, fOut)) {
				fOut.flush();
				fOut.close();
				stored = true;
			} 
			else {
				fOut.flush();
				fOut.close();
			}
		}
		return stored;
	}
	
	

}
