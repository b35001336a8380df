package net.lanrevio.AkinatorAcademy.international;

import android.os.Bundle;

import com.evriza.capptain.android.sdk.activity.CapptainActivity;

/**
 * Base of every screen. The name given to onCreate is the one the screen is tracked under.
 */
public abstract class AkinatorAcademyActivity extends CapptainActivity {
	private String screenName;

	/**
	 * The name is stored before super.onCreate, so it is already set if the base class asks for it
	 * while creating.
	 */
	protected void onCreate(Bundle savedInstanceState, String screenName) {
		this.screenName = screenName;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getCapptainActivityName() {
		// Screens that call the plain onCreate have no name here and keep the base class's own.
		if (screenName == null) {
			return super.getCapptainActivityName();
		}
		return screenName;
	}
}
