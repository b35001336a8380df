/*
 * Walks the app's first start with real drawing: SplashScreen and its language dialog, the default
 * language's download, then EcranAccueil and MainMenu, each reached through Phone.next. show
 * prints each screen's texts as it is reached. The main menu's window is drawn into a bitmap and
 * written as a PNG.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import contentserver.ContentServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start run, not a test: starts the stand-in content server, then the app from
 * SplashScreen as a phone would, printing each screen reached with its texts, and saves a
 * screenshot of the main menu as target/main_menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		ContentServer server = Phone.startServer(ContentServer.DEFAULT_FILES);
		System.out.println("Content server: " + server.getUrl());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		show("SplashScreen", splash.getWindow().getDecorView());
		Dialog languageDialog = ShadowDialog.getLatestDialog();
		show("Language dialog", languageDialog.getWindow().getDecorView());
		// The start-up work is settled once before OK is pressed and again after it, so the screen
		// printed next shows the state after the download.
		Phone.settle(SplashScreen.class);
		// The locale's default language stays selected
		languageDialog.findViewById(R.id.okBtn).performClick();
		Phone.settle(SplashScreen.class);
		show("SplashScreen after the download", splash.getWindow().getDecorView());
		// The two-second idle lets SplashScreen's timed move to EcranAccueil happen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

		EcranAccueil welcome = Phone.next(splash, EcranAccueil.class);
		show("EcranAccueil", welcome.getWindow().getDecorView());
		welcome.findViewById(R.id.jouer_Btn).performClick();

		MainMenu menu = Phone.next(welcome, MainMenu.class);
		View decor = menu.getWindow().getDecorView();
		show("MainMenu", decor);
		// The class's NATIVE graphics mode makes draw produce real pixels. The decor must already
		// have a size, because createBitmap rejects a zero width or height.
		Bitmap screenshot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(screenshot));
		FileOutputStream out = new FileOutputStream("target/main_menu.png");
		// PNG is lossless, so the quality argument of 100 has no effect.
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot of the main menu: target/main_menu.png");
		server.stop();
	}

	/**
	 * Prints a header line, then each text of the view tree indented by three spaces.
	 */
	private static void show(String screen, View root) {
		System.out.println("== " + screen);
		for (String text : Phone.texts(root)) {
			System.out.println("   " + text);
		}
	}
}
