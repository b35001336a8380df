package com.evriza.capptain.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.evriza.capptain.CapptainClient;
import com.evriza.capptain.PackageNameExtension;
import com.evriza.capptain.PushMessage;
import com.evriza.capptain.XmppExtensionElement;
import com.evriza.capptain.XmppMessage;
import com.evriza.capptain.android.sdk.CapptainAgent;
import com.evriza.capptain.android.sdk.activity.CapptainActivity;
import com.evriza.capptain.android.sdk.activity.CapptainActivityGroup;
import com.evriza.capptain.android.sdk.activity.CapptainLauncherActivity;
import com.evriza.capptain.android.sdk.activity.CapptainListActivity;
import com.evriza.capptain.android.sdk.activity.CapptainPreferenceActivity;
import com.evriza.capptain.android.sdk.activity.CapptainTabActivity;
import com.evriza.capptain.utils.CapptainUtils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * ParisGeocoder is installed as a shadow for every test here, so any reverse geocoding returns its
 * single address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CapptainServiceTest.ParisGeocoder.class)
public class CapptainServiceTest {
	/**
	 * Lowercase hex in 8-4-4-4-12 groups, e.g. "123e4567-e89b-12d3-a456-426614174000"; uppercase
	 * or unhyphenated ids fail to match.
	 */
	static final String UUID_FORMAT = "[a-f0-9]{8}-([a-f0-9]{4}-){3}[a-f0-9]{12}";

	private final Application app = RuntimeEnvironment.getApplication();
	private final String pkg = app.getPackageName();
	/**
	 * Receives callback results in arrival order; JUnit makes a new instance per test, so each
	 * test starts with it empty.
	 */
	private final List<String> told = new ArrayList<String>();

	/** The geocoder finds every location in Paris. */
	@Implements(Geocoder.class)
	public static class ParisGeocoder {
		/**
		 * Ignores the coordinates and maxResults and returns one English address with country FR
		 * and locality Paris.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.ENGLISH);
			address.setCountryCode("FR");
			address.setLocality("Paris");
			return Arrays.asList(address);
		}
	}

	public static class Screen extends CapptainActivity {}
	public static class Group extends CapptainActivityGroup {}
	public static class Launcher extends CapptainLauncherActivity {}
	public static class ListScreen extends CapptainListActivity {}
	public static class Preference extends CapptainPreferenceActivity {}
	public static class Tab extends CapptainTabActivity {}

	@Before
	public void signTheApp() {
		sign();
	}

	/** The app is signed, as every installed app is. */
	private static void sign() {
		Application app = RuntimeEnvironment.getApplication();
		// Writes straight into the shadow package manager's stored PackageInfo for this package,
		// so later lookups of it return the signature.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a1b") };
	}

	private static void idle() {
		// Runs every task already queued on the paused main looper, such as service connection
		// callbacks and broadcasts from sendBroadcast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent the app's agent binds with. */
	private static Intent appIntent() {
		Application app = RuntimeEnvironment.getApplication();
		// The data URI carries the calling package; the friend test shows the service tells
		// bindings apart by it, so a different URI counts as a separate binding.
		return CapptainUtils.resolveCapptainService(app).setData(Uri.parse("capptain://" + app.getPackageName()));
	}

	private static CapptainService create(Intent intent) {
		// Runs only onCreate: no onBind or onStartCommand, so nothing is bound or started yet.
		return Robolectric.buildService(CapptainService.class, intent).create().get();
	}

	/**
	 * Starts the service as the host does when the app's agent binds with the app's intent (and
	 * only that intent) and lets the agent bind.
	 */
	public static CapptainService startAndBind() {
		// Signs again because this static helper can run outside this class's @Before.
		sign();
		Intent intent = appIntent();
		CapptainService service = create(intent);
		// Registers the binder the service returned for this exact intent, so the agent's
		// bindService with it gets that binder back.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
				intent.getComponent(), service.onBind(intent));
		CapptainAgent.getInstance(RuntimeEnvironment.getApplication());
		// Delivers the connection callback, so the agent is bound when this returns.
		idle();
		return service;
	}

	public static CapptainClient client(CapptainService service) {
		// The returned client's sent, extras and networkInfo fields are what the asserts below
		// inspect.
		return ReflectionHelpers.getField(service, "client");
	}

	/** Declares a receiver of the app, in its running process, for these actions. */
	private ComponentName addReceiver(String... actions) {
		ActivityInfo receiver = new ActivityInfo();
		receiver.packageName = pkg;
		receiver.processName = pkg;
		receiver.name = "app.Receiver";
		ComponentName name = new ComponentName(pkg, receiver.name);
		shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
		IntentFilter filter = new IntentFilter();
		// One filter holding every given action is attached, so one call covers several actions,
		// as in the broadcaster test.
		for (String action : actions) {
			filter.addAction(action);
		}
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(name, filter);
		return name;
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws IndexOutOfBoundsException if nothing has been broadcast yet.
		return sent.get(sent.size() - 1);
	}

	/**
	 * Each wrapper is created, started, resumed and then paused; the expected log holds two
	 * entries per wrapper, 12 in all, in launch order, with the activity's simple name after
	 * startActivity:.
	 */
	@Test
	public void aScreenOfEachWrapperReportsItsStartAndEnd() {
		CapptainService service = startAndBind();
		List<String> expected = new ArrayList<String>();
		for (Class<? extends Activity> screen : Arrays.asList(Screen.class, Group.class, Launcher.class, ListScreen.class,
				Preference.class, Tab.class)) {
			Robolectric.buildActivity(screen).setup().pause();
			expected.add(pkg + " startActivity:" + screen.getSimpleName());
			expected.add(pkg + " endActivity");
		}
		assertEquals(expected, client(service).sent);
	}

	@Test
	public void anAppBindsGetsItsBinderAndIsToldWhenConnected() {
		ComponentName receiver = addReceiver("com.evriza.capptain.intent.action.CONNECTED");
		CapptainService service = startAndBind();
		CapptainAgent agent = CapptainAgent.getInstance(app);
		agent.getDeviceId(new CapptainAgent.Callback<String>() {
			public void onResult(String id) {
				told.add(id);
			}
		});
		// told.get(0) is read right after getDeviceId, so the id must reach the callback with no
		// further idle, and it equals the service's own deviceId field.
		assertEquals(ReflectionHelpers.getField(service, "deviceId"), told.get(0));
		agent.sendAppInfo(new Bundle());
		agent.startActivity(null, "Menu", null);
		// Calls from the bound agent reach the client in call order, tagged with the app's
		// package.
		assertEquals(Arrays.asList(pkg + " appInfo", pkg + " startActivity:Menu"), client(service).sent);

		// After those calls, CONNECTED is still the last broadcast; it targets the declared
		// receiver explicitly and names the service's package in an extra.
		Intent connected = lastBroadcast();
		assertEquals("com.evriza.capptain.intent.action.CONNECTED", connected.getAction());
		assertEquals(receiver, connected.getComponent());
		assertEquals(pkg, connected.getStringExtra("com.evriza.capptain.intent.extra.SERVICE_PACKAGE"));
	}

	@Test
	public void theBroadcasterSendsItsListenerEventsToTheApps() {
		ComponentName receiver = addReceiver("com.evriza.capptain.intent.action.DISCONNECTED",
				"com.evriza.capptain.intent.action.MESSAGE", "com.evriza.capptain.intent.action.DEVICE_MESSAGE",
				"com.evriza.capptain.intent.action.XMPP_MESSAGE");
		// A created but unbound service is enough, since each event names the package it is routed
		// to.
		ServiceBroadcaster broadcaster = ReflectionHelpers.getField(create(appIntent()), "broadcaster");

		broadcaster.onDisconnected();
		assertEquals("com.evriza.capptain.intent.action.DISCONNECTED", lastBroadcast().getAction());
		// A push message goes out as a bundle extra whose payload key holds the message body, sent
		// to the named package's receiver.
		broadcaster.onPushMessage(pkg, new PushMessage("p1", "hello", "sig", "me"));
		Bundle message = lastBroadcast().getBundleExtra("com.evriza.capptain.intent.extra.MESSAGE");
		assertEquals("hello", message.getString("payload"));
		assertEquals(receiver, lastBroadcast().getComponent());
		broadcaster.onDeviceMessage(pkg, "friend", "hi", "d1");
		assertEquals("friend", lastBroadcast().getStringExtra("from"));
		// The package is given only through the PackageNameExtension. The broadcast still reaches
		// the app's receiver, each other element's text is put under its name, and the package
		// extension itself is left out of the bundle.
		broadcaster.onXmppMessage(new XmppMessage("bot", "x1", "chat", null, null, "score",
				new ArrayList<XmppExtensionElement>(Arrays.asList(new PackageNameExtension(pkg),
						new XmppExtensionElement("points", "urn:game", "12")))));
		Intent xmpp = lastBroadcast();
		assertEquals(receiver, xmpp.getComponent());
		assertEquals("12", xmpp.getBundleExtra("extensions").getString("points"));
		assertFalse(xmpp.getBundleExtra("extensions").containsKey("packageName"));
	}

	@Test
	public void theLastUnbindClosesTheBinderAndTheIdleServiceStops() {
		// Created, bound, then unbound with no start: the last unbind leaves no binding open and
		// the service stops itself.
		CapptainService service = Robolectric.buildService(CapptainService.class, appIntent()).create().bind().unbind()
				.get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void theServiceStopsOnlyOnceEveryBinderIsClosedAndReopensClosedBinders() {
		PackageInfo friend = new PackageInfo();
		friend.packageName = "org.friend";
		// A second installed package with its own signature binds alongside the app.
		friend.signatures = new Signature[] { new Signature("0c") };
		shadowOf(app.getPackageManager()).installPackage(friend);
		Intent friendIntent = appIntent().setData(Uri.parse("capptain://org.friend"));
		CapptainService service = create(appIntent());
		// Open bindings go {app}, {app, friend}, {friend} after unbind, {app, friend} after
		// rebind, {app} after the friend unbinds: one remains, so no stop until the final unbind
		// leaves none.
		service.onBind(appIntent());
		service.onBind(friendIntent);
		service.onUnbind(appIntent());
		service.onRebind(appIntent());
		service.onUnbind(friendIntent);
		assertFalse(shadowOf(service).isStoppedBySelf());
		service.onUnbind(appIntent());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aCrashIntentReachesTheBinder() {
		// No component is set; the service is started directly with this intent, and the data URI
		// names the crashing package.
		Intent crash = new Intent().setData(Uri.parse("capptain://" + pkg));
		crash.putExtra("com.evriza.capptain.intent.extra.CRASH_TYPE", "NullPointerException");
		crash.putExtra("com.evriza.capptain.intent.extra.CRASH_LOCATION", "main");
		crash.putExtra("com.evriza.capptain.intent.extra.CRASH_STACK_TRACE", "at Game.onCreate");
		// startCommand(0, 1) delivers the intent to onStartCommand with no flags and start id 1.
		CapptainService service = Robolectric.buildService(CapptainService.class, crash).create().startCommand(0, 1).get();
		CapptainClient client = client(service);
		assertEquals(Arrays.asList(pkg + " crash:NullPointerException"), client.sent);
		// The crash type is part of the event name, while the stack trace travels in the event's
		// extras under stackTrace.
		assertEquals("at Game.onCreate", client.extras.get(0).getString("stackTrace"));
	}

	@Test
	public void aConnectivityChangeReachesTheClientAndTheBinders() {
		CapptainService service = startAndBind();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// getTypeName() reads this field, and the service reports its value as networkType.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivers the connectivity broadcast to the service's receiver.
		idle();
		CapptainClient client = client(service);
		// The client keeps the latest network info, and the bound app also gets a networkInfo
		// event carrying the same value.
		assertEquals("WIFI", client.networkInfo.getString("networkType"));
		assertEquals(pkg + " networkInfo", client.sent.get(0));
		assertEquals("WIFI", client.extras.get(0).getString("networkType"));
	}

	@Test
	public void aLocationIsReverseGeocodedForTheBinders() {
		// Makes any AsyncTask the service runs execute inline on this thread, so only its posted
		// result waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		CapptainService service = startAndBind();
		Location paris = new Location(LocationManager.NETWORK_PROVIDER);
		paris.setTime(1000);
		// Location updates arrive as a start intent whose action is the package plus
		// .ON_LOCATION_CHANGED, with the location under LocationManager's standard extra.
		Intent update = new Intent(pkg + ".ON_LOCATION_CHANGED").putExtra(LocationManager.KEY_LOCATION_CHANGED, paris);
		service.onStartCommand(update, 0, 1);
		idle();
		CapptainClient client = client(service);
		assertEquals(Arrays.asList(pkg + " location"), client.sent);
		assertEquals("Paris", client.extras.get(0).getString("locality"));

		// Updates are requested while the app shows a screen, and stopped after its last one ends
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
		CapptainAgent agent = CapptainAgent.getInstance(app);
		agent.startActivity(null, "Menu", null);
		// Exactly one PendingIntent is registered for the network provider while the screen is
		// active.
		assertEquals(1, locations.getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER).size());
		agent.endActivity();
		assertTrue(locations.getLocationUpdatePendingIntents().isEmpty());
	}

	private String deviceId() {
		// Builds a fresh service on every call, so two calls agreeing shows the id outlives one
		// service instance.
		return ReflectionHelpers.getField(create(appIntent()), "deviceId");
	}

	@Test
	public void theDeviceIdIsTheHashedAndroidIdWhereTrustedElseAStoredUuid() {
		// With ANDROID_ID set but com.android.vending absent, the id is a UUID, and a second
		// service reads back the same one.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		String uuid = deviceId();
		assertTrue(uuid.matches(UUID_FORMAT));
		assertEquals(uuid, deviceId());

		PackageInfo vending = new PackageInfo();
		vending.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(vending);
		// Once com.android.vending is installed, the id becomes the hash of brand, model and
		// ANDROID_ID concatenated.
		assertEquals(StringHasher.hash(Build.BRAND + Build.MODEL + "a1b2c3"), deviceId());
		// With this ANDROID_ID value the hash is not used and the UUID stored earlier comes back.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals(uuid, deviceId());
	}

	@Test
	public void aStoredDeviceIdThatIsNoUuidIsReplaced() throws Exception {
		// Pre-stores a 16-character hex id in .genemoid at the external storage root; it is no
		// UUID, so it must not be kept.
		File stored = new File(Environment.getExternalStorageDirectory() + "/.genemoid");
		stored.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(stored);
		writer.write("0123456789abcdef");
		writer.close();
		String id = deviceId();
		assertTrue(id.matches(UUID_FORMAT));
		assertEquals(id, deviceId());
	}

	/**
	 * Appends each resolved JID to told.
	 */
	private final JidResolver.JidCallback record = new JidResolver.JidCallback() {
		public void onResolved(String jid) {
			told.add(jid);
		}
	};

	/** What the resolver's task posts once XmppDisco answered. */
	private static void resolved(String jid) {
		// Registers an empty waiter list as resolve would; the notifier then tells no one but
		// leaves jid@capptain cached, which the cache test counts on.
		JidResolver.pending.put(jid, new LinkedList<JidResolver.JidCallback>());
		new ResultNotifier(new ResolveTask(jid), jid + "@capptain").run();
	}

	/** A new resolver, whose lookup of "lost" failed: XmppDisco's server is under .example. */
	private void resolveLost() throws InterruptedException {
		create(appIntent());
		JidResolver.shutdown();
		JidResolver.resolve("lost", record);
		// Polls up to 1000 rounds of 10 ms, about ten seconds, until the failed lookup drops
		// "lost" from pending, idling so posts to the main thread run.
		for (int i = 0; i < 1000 && JidResolver.pending.containsKey("lost"); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	@Test
	public void jidsAreAnsweredFromTheCacheAtOnceAndWaitersDroppedWhenDiscoFails() throws Exception {
		resolveLost();
		// The failed lookup removed its waiters without calling record, as told ends up holding
		// only the known JID.
		assertFalse(JidResolver.pending.containsKey("lost"));
		resolved("known");
		// A cached JID needs no new lookup; idle() delivers its callback.
		JidResolver.resolve("known", record);
		idle();
		assertEquals(Arrays.asList("known@capptain"), told);
	}

	@Test
	public void lookupsEndingAfterAShutdownTellNoOne() throws Exception {
		resolveLost();
		JidResolver.shutdown();
		// A lookup task that runs after shutdown; its result must reach no one.
		new ResolveTask("late").run();
		idle();
		// The resolver is made anew while the notifier of an earlier lookup is still posted.
		JidResolver.resolve("lost", record);
		// Neither the late task nor its stale notifier finds a waiter for "late" in the new
		// resolver, so record is never called.
		new ResultNotifier(new ResolveTask("late"), "late@capptain").run();
		assertTrue(told.isEmpty());
		// Stops the lookup of "lost" started above.
		JidResolver.shutdown();
	}

	@Test
	public void theCacheKeepsTheTenLastUsedJidsAndCallersOfAJidShareOneWait() throws Exception {
		resolveLost();
		// Holds the resolver's thread until shutdown: the tasks queued behind it wait.
		ReflectionHelpers.<ExecutorService>getStaticField(JidResolver.class, "executor").execute(() -> {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
			}
		});
		// Both resolves of "a" come before any result, so they share one waiter list and one
		// notifier tells both.
		JidResolver.resolve("a", record);
		JidResolver.resolve("a", record);
		new ResultNotifier(new ResolveTask("a"), "a@capptain").run();
		assertEquals(Arrays.asList("a@capptain", "a@capptain"), told);

		// Fills the cache in use order a, j0 … j8: ten entries.
		for (int i = 0; i < 9; i++) {
			resolved("j" + i);
		}
		// Reading "a" from the cache makes it the most recently used, leaving j0 the oldest.
		JidResolver.resolve("a", record);
		// The eleventh entry evicts the least recently used, j0, so the size stays 10 and "a" is
		// kept.
		resolved("j9");
		assertEquals(10, JidResolver.cache.size());
		assertTrue(JidResolver.cache.containsKey("a"));
		assertFalse(JidResolver.cache.containsKey("j0"));
		JidResolver.shutdown();
	}
}
