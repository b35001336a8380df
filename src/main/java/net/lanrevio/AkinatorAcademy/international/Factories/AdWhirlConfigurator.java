/*
 * Sets AdWhirl's static ad-targeting options and builds AdWhirl banner layouts sized for a 320 by
 * 52 density-independent slot. The constructor converts that slot to pixels once from the
 * activity's display density. Every layout this class returns uses those pixel sizes and registers
 * this object as its AdWhirl interface. Targeting set by configurate lives in AdWhirlTargeting's
 * static state, not in this object.
 */
package net.lanrevio.AkinatorAcademy.international.Factories;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;

import java.util.Arrays;
import java.util.HashSet;

public class AdWhirlConfigurator implements AdWhirlLayout.AdWhirlInterface {

	private static String ADWHIRL_KEY = "YOUR_ADWHIRL_KEY";
	private Activity act;
	private int width;
	private int height;
	private static String TAG = "AdWhirlConfigurator";

	public AdWhirlConfigurator(Activity act) {
		this.act = act;

		this.width = 320;
		this.height = 52;

		DisplayMetrics displayMetrics = act.getResources().getDisplayMetrics();
		float density = displayMetrics.density;

		// Scales the dp size to pixels and truncates, e.g. density 1.5 gives 480 by 78 pixels.
		this.width = (int) (width * density);
		this.height = (int) (height * density);
	}

	public void configurate(int age, AdWhirlTargeting.Gender gender, String[] keywords,
			String postalCode, boolean testMode) {
		// -1 for age and null for gender, keywords or postal code leave that targeting option as
		// it was; test mode and the five-minute config timeout are always set.
		if (age != -1) {
			AdWhirlTargeting.setAge(age);
		}

		if (gender != null) {
			AdWhirlTargeting.setGender(gender);
		}

		if (keywords != null) {
			// Duplicate keywords collapse into one entry in the set.
			AdWhirlTargeting.setKeywordSet(new HashSet<String>(Arrays
					.asList(keywords)));
		}

		if (postalCode != null) {
			AdWhirlTargeting.setPostalCode(postalCode);
		}

		AdWhirlTargeting.setTestMode(testMode);
		AdWhirlManager.setConfigExpireTimeout(1000L * 60 * 5); // in milliseconds
																// - 5 min here
	}

	/**
	 * pos1 and pos2 are RelativeLayout rule verbs added without an anchor, such as alignment to a
	 * parent edge, so the layout must be placed in a RelativeLayout.
	 */
	public AdWhirlLayout getAdWhirlLayout(int pos1, int pos2) {
		AdWhirlLayout adWhirlLayout = new AdWhirlLayout(act, ADWHIRL_KEY);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				height);
		lp.addRule(pos1);
		lp.addRule(pos2);

		adWhirlLayout.setLayoutParams(lp);
		adWhirlLayout.setAdWhirlInterface(this);
		adWhirlLayout.setMaxWidth(width);
		adWhirlLayout.setMaxHeight(height);

		return adWhirlLayout;
	}

	/* AdWhirlInterface */
	@Override
	public void adWhirlGeneric() {

	}

}
