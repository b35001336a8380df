/*
 * Checks when C2DM registration is requested, under Robolectric. Each test declares a sender in
 * the app's meta-data, seeds the stored sender and registration id, and then looks through the
 * started services for one with the REGISTER action. A shadow of ContextImpl accepts implicit
 * service intents, so those registration requests can be started and inspected.
 */
package com.evriza.capptain.android.sdk.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.evriza.capptain.android.sdk.CapptainAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The shadow is applied to every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CapptainC2DMEnablerTest.ImplicitServiceIntents.class)
public class CapptainC2DMEnablerTest {
	/**
	 * Action of the registration intent that nextRegistration looks for.
	 */
	private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Preferences file that each test seeds and reads back for the stored sender and registration
	 * id.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("capptain.c2dm", Context.MODE_PRIVATE);

	/**
	 * The app targets SDK 8, for which Android starts a service from an implicit intent (Robolectric
	 * refuses it whatever the target).
	 */
	@Implements(className = "android.app.ContextImpl")
	public static class ImplicitServiceIntents extends ShadowContextImpl {
		/**
		 * An empty body accepts any service intent, so starting the implicit registration intent
		 * does not throw.
		 */
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	/** The sender the app's meta-data names. */
	private void declareSender(String sender) {
		// The Bundle replaces the package's meta-data as a whole, so only this key is set on it.
		Bundle metaData = new Bundle();
		metaData.putString("capptain:c2dm:sender", sender);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData =
				metaData;
	}

	/** The next service intent started with the REGISTER action, or null. */
	private Intent nextRegistration() {
		// Takes started services off the queue until a REGISTER one appears; the others are
		// dropped, so a second call only sees later starts.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (REGISTER.equals(started.getAction())) {
				return started;
			}
		}
		return null;
	}

	@Test
	public void atTheAppsStartANewSenderIsRegistered() {
		declareSender("game@lanrevio.example");
		prefs.edit().putString("sender", "old@lanrevio.example").putString("registration_id", "r1").commit();
		CapptainAgent.getInstance(app);
		// Runs the main-looper work posted while the agent was starting, which is where the
		// registration happens.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("game@lanrevio.example", prefs.getString("sender", null));
		// A sender change drops the stored id, since it belonged to the old sender.
		assertFalse(prefs.contains("registration_id"));
		Intent registration = nextRegistration();
		assertEquals("game@lanrevio.example", registration.getStringExtra("sender"));
		// The registration carries a PendingIntent under "app", and it must have been created by
		// this package.
		PendingIntent appIntent = registration.getParcelableExtra("app");
		assertEquals(app.getPackageName(), appIntent.getCreatorPackage());
	}

	@Test
	public void theSameSenderIsRegisteredAgainOnlyWhenNoIdIsStored() {
		CapptainC2DMEnabler enabler = new CapptainC2DMEnabler();
		// With no sender declared, a receive starts no registration.
		enabler.onReceive(app, new Intent());
		assertNull(nextRegistration());

		declareSender("game@lanrevio.example");
		prefs.edit().putString("sender", "game@lanrevio.example").putString("registration_id", "r1").commit();
		// Same sender and an id already stored: nothing is registered.
		enabler.onReceive(app, new Intent());
		assertNull(nextRegistration());
		prefs.edit().remove("registration_id").commit();
		// Same sender with the id removed: registering again is expected.
		enabler.onReceive(app, new Intent());
		assertEquals("game@lanrevio.example", nextRegistration().getStringExtra("sender"));
	}
}
