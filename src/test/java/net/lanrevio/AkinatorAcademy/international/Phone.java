package net.lanrevio.AkinatorAcademy.international;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lanrevio.AkinatorAcademy.international.Helpers.CountryCodeHelper;
import net.lanrevio.AkinatorAcademy.international.Helpers.Downloader;
import net.lanrevio.AkinatorAcademyDB.CopyTablesFromAssets;
import net.lanrevio.AkinatorAcademyDB.Tables;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: drives the app as the phone would, against the stand-in content server.
 */
public class Phone {

	/** Starts the stand-in server on a free loopback port and points ConfServer at it. */
	public static ContentServer startServer(String files) throws Exception {
		// Port 0 lets the server pick a free port.
		ContentServer server = new ContentServer(new File(files), 0);
		server.start();
		// Must happen before any download, since ConfServer reads the server address from this
		// property.
		System.setProperty(ConfServer.SERVER_PROPERTY, server.getUrl());
		return server;
	}

	/** Test rule: the stand-in content server runs, and its US enigmas are downloaded. */
	public static class Downloaded extends ExternalResource {
		private ContentServer server;

		@Override
		protected void before() throws Exception {
			// The server has to run before the download, and it is stopped after each test.
			server = startServer(ContentServer.DEFAULT_FILES);
			download(RuntimeEnvironment.getApplication(), 2);
		}

		@Override
		protected void after() {
			server.stop();
		}
	}

	/**
	 * Creates the database and downloads a language's enigmas into it, as the first start does.
	 */
	public static void download(Context context, int languageIndex) throws Exception {
		// Set as SplashScreen sets them, because download addresses carry these values in their
		// query string.
		GameApp.APP_VERSION = "1.0";
		GameApp.DEVICE_MODEL = "robolectric";
		GameApp.SYSTEM_VERSION = "35";
		GameApp.getInstance().setLanguageIndex(languageIndex);
		// Unlike in DownloaderTest, the return value is not checked here.
		new CopyTablesFromAssets(context).createDataBase();
		Tables tables = new Tables(context);
		String categoryId = "com.lanrevio.akinator.academy.category." + CountryCodeHelper.getCountryCodeForCategory(languageIndex) + ".default";
		new Downloader().downloadAndStoreEnigmas(languageIndex, tables, categoryId);
		tables.close();
	}

	/** A new arcade game from the main menu's play button, at the given saved level. */
	public static Game arcade(int level) throws Exception {
		// Committed before the menu is created, so the game starts at this level.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("currentLevel", level).commit();
		MainMenu menu = Robolectric.setupActivity(MainMenu.class);
		menu.findViewById(R.id.jouerBtn).performClick();
		Game game = next(menu, Game.class);
		// Waits for the threads Game starts while loading.
		settle(Game.class);
		return game;
	}

	/**
	 * Lets the threads an activity class starts finish, running what they post to the main
	 * thread, until none is left.
	 */
	public static void settle(Class<?> owner) throws InterruptedException {
		// The wait gives up after 30 seconds and polls every 20 ms.
		long end = System.currentTimeMillis() + 30000;
		// Work posted to the main thread can start new threads, so idling repeats until none is
		// running after it.
		do {
			while (running(owner)) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("threads of " + owner.getSimpleName() + " still running");
				}
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
		} while (running(owner));
	}

	private static boolean running(Class<?> owner) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// A thread counts only if its own class is nested in the owner (name owner$...), so a
			// plain Thread running the owner's Runnable is not waited for.
			if (t.isAlive() && t.getClass().getName().startsWith(owner.getName() + "$")) {
				return true;
			}
		}
		return false;
	}

	/** The screen the activity started last, created and resumed. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A null intent fails too, and the message shows what was started instead.
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", started " + intent);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The texts shown, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Views that are not visible are skipped along with all their children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
