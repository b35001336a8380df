/*
 * Checks buying joker packs from the arcade Game screen: how the joker buttons and the pack dialog
 * follow the stored credits, how choosing a pack sends a billing request, and how a reported
 * purchase credits the database. Credits are set and read through Tables directly, and billing
 * answers are injected through ResponseHandler's static methods. Each answer is processed by
 * idling the main looper. Outcomes are checked in the "Game" log tag, the recorded Flurry events,
 * default shared preferences and the resource ids that view backgrounds were created from.
 */
package net.lanrevio.AkinatorAcademy.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

import net.lanrevio.AkinatorAcademyDB.Tables;
import net.lanrevio.inApp.Consts;
import net.lanrevio.inApp.ResponseHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Pack layouts and product ids share one index: 0 small, 1 medium, 2 large.
	 */
	private static final int[] PACKS = { R.id.smallPackRelativeLayout, R.id.mediumPackRelativeLayout, R.id.largePackRelativeLayout };
	private static final String[] PRODUCTS = { GameApp.JOKERS_SMALL_PACK_IDENTIFIER, GameApp.JOKERS_MEDIUM_PACK_IDENTIFIER,
			GameApp.JOKERS_LARGE_PACK_IDENTIFIER };
	@Rule
	public final Phone.Downloaded content = new Phone.Downloaded();

	private static void credits(int lettre, int carre) {
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		// The first count is written to both of the first two columns; credits() reads the three
		// columns back in this order.
		tables.updateJokerCredits(lettre, lettre, carre);
		tables.close();
	}

	private static int[] credits() {
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		Cursor c = tables.getJokerCredits();
		// Assumes the credits row exists; an empty cursor would fail on getInt.
		c.moveToFirst();
		int[] credits = { c.getInt(0), c.getInt(1), c.getInt(2) };
		c.close();
		tables.close();
		return credits;
	}

	/** Chooses a pack in the pack dialog shown last, and lets the billing answers come. */
	private static void choose(int pack) {
		Dialog packs = ShadowDialog.getLatestDialog();
		RelativeLayout chosen = (RelativeLayout) packs.findViewById(PACKS[pack]);
		chosen.performClick();
		// The chosen pack switches to the champaide2 background, and the dialog has closed before
		// idling lets the billing answers run.
		assertEquals(R.drawable.champaide2, shadowOf(chosen.getBackground()).getCreatedFromResId());
		assertFalse(packs.isShowing());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int background(Game game, int id) {
		// Resource id of the drawable the view's background was created from, so asserts can tell
		// the buy image from the joker image.
		return shadowOf(game.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void aChosenPackIsRequestedAndAnsweredUnpaid() throws Exception {
		credits(0, 0);
		Game game = Phone.arcade(1);
		choose(0);
		assertEquals(1, GameApp.getInstance().getPurchaseNature());
		// The small pack's request is answered as cancelled, so no credits are added.
		assertTrue(ShadowLog.getLogsForTag("Game").toString().contains(GameApp.JOKERS_SMALL_PACK_IDENTIFIER + ": RESULT_USER_CANCELED"));
		assertEquals(0, credits()[1]);
		assertTrue(FlurryAgent.events.contains("Jokers purchase screen displayed"));

		// A billing-not-supported answer shows an alert titled with the matching string.
		ResponseHandler.checkBillingSupportedResponse(false);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog notSupported = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(game.getString(R.string.billing_not_supported_title), shadowOf(notSupported).getTitle().toString());
	}

	@Test
	public void aReportedPurchaseCreditsTheChosenPack() throws Exception {
		int[] amounts = { 3, 10, 50 };
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		for (int pack = 0; pack < 3; pack++) {
			// Each round resets credits and unlocks every enigma before opening a new game.
			credits(0, 0);
			Tables tables = new Tables(RuntimeEnvironment.getApplication());
			tables.unlockAllEnigmas();
			tables.close();
			Game game = Phone.arcade(1);
			// Tapping the square joker with no credits opens the pack dialog.
			game.findViewById(R.id.jokerCarreBtn).performClick();
			choose(pack);
			assertTrue(ShadowLog.getLogsForTag("Game").toString().contains(PRODUCTS[pack] + ": RESULT_USER_CANCELED"));

			// A PURCHASED report for the chosen product credits 3, 10 or 50 to the second and
			// third columns for small, medium and large.
			ResponseHandler.purchaseResponse(Consts.PurchaseState.PURCHASED, PRODUCTS[pack], 1, 0L, null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(amounts[pack], credits()[1]);
			assertEquals(amounts[pack], credits()[2]);
			// After the purchase the letter joker shows and the square joker has its joker image
			// again.
			assertEquals(View.VISIBLE, game.findViewById(R.id.jokerLettreBtn).getVisibility());
			assertEquals(R.drawable.jokercarre, background(game, R.id.jokerCarreBtn));
			assertFalse(prefs.getBoolean("hasPurchaseJokersDialogBeenDisplayed", true));
		}
		// Only round 1 bought the medium pack, so its counter is 1.
		assertEquals(1, prefs.getInt("NumberOfMediumPacksPurchased", 0));
		assertTrue(FlurryAgent.events.contains("New purchase done{categorieID=" + GameApp.JOKERS_LARGE_PACK_IDENTIFIER + "}"));
	}

	@Test
	public void theJokerButtonsShowWhatCanBeBought() throws Exception {
		credits(0, 0);
		Game game = Phone.arcade(1);
		// With no credits the square joker shows the buy image and the letter joker is hidden.
		assertEquals(R.drawable.joker_achat, background(game, R.id.jokerCarreBtn));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.jokerLettreBtn).getVisibility());
		ShadowDialog.getLatestDialog().dismiss();
		// The dialog opened at start is dismissed and cleared, so later checks see only new
		// dialogs.
		ShadowDialog.reset();

		// No letter credits, two square: the letter joker offers purchase, the square keeps its
		// joker image, and the latest dialog has no pack layout.
		credits(0, 2);
		game = Phone.arcade(1);
		assertEquals(R.drawable.joker_achat, background(game, R.id.jokerLettreBtn));
		assertEquals(R.drawable.jokercarre, background(game, R.id.jokerCarreBtn));
		assertEquals(null, ShadowDialog.getLatestDialog().findViewById(R.id.smallPackRelativeLayout));

		// Two letter credits, no square: the square shows the buy image, its counter hides, and
		// the letter button is aligned to the parent's right edge.
		credits(2, 0);
		game = Phone.arcade(1);
		assertEquals(R.drawable.joker_achat, background(game, R.id.jokerCarreBtn));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.compteurJokerCarre).getVisibility());
		RelativeLayout.LayoutParams moved = (RelativeLayout.LayoutParams) game.findViewById(R.id.jokerLettreBtn).getLayoutParams();
		assertEquals(RelativeLayout.TRUE, moved.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		// Tapping the square joker now opens the pack dialog.
		game.findViewById(R.id.jokerCarreBtn).performClick();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.smallPackRelativeLayout) != null);
	}

	@Test
	public void noFreeEnigmaLeftEndsTheGame() throws Exception {
		Tables tables = new Tables(RuntimeEnvironment.getApplication());
		for (int id = 1; id <= 3; id++) {
			tables.updateDejaJoue(id, 1);
		}
		tables.close();
		Game game = Phone.arcade(1);
		Dialog end = ShadowDialog.getLatestDialog();
		assertTrue(end.findViewById(R.id.titreFinModeGratuitTextView) != null);
		// Declining in the end-of-free-mode dialog finishes the game and leaves activity state 2.
		end.findViewById(R.id.nonBtn).performClick();
		assertTrue(game.isFinishing());
		assertEquals(2, GameApp.getInstance().getGameActivityState());
	}
}
