package net.lanrevio.AkinatorAcademy.international.DataTypes;

import android.graphics.Bitmap;

/**
 * One stored splash-screen ad: the link it opens and its picture.
 */
public class SplashscreenObj {
	/**
	 * Neither field is checked. Both start null and hold whatever the setters last received.
	 */
	private String url;
	private Bitmap bitmap;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
