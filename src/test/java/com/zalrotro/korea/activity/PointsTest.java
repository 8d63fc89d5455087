/*
 * Robolectric tests for earning and buying points: the rewarded ad and app offers on the
 * free-point screen, purchases on the buy screen and the speech engine install prompt. Several
 * tests go from the home menu to a screen by way of tap, then hand the result back with backHome,
 * so the point label the home menu shows after the return can be checked against the saved points.
 * The state shared across tests lives in preferences (points, the buy flag and product code, the
 * installed-app string, the speech request) and in the billing flow of BillingClient, all of which
 * @Before resets.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.zalrotro.korea.App;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.prefs.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

/** Free points (rewarded ad, app offers), buying points, and the speech engine prompt. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {

	@Before
	public void prefs() {
		AppPrefs.setRelayPoint(20);
		GamePrefs.setBuyCoin(false);
		GamePrefs.setBuyCode(10);
		GamePrefs.setInstallApp("0000000");
		// Finishing a purchase flow left open by an earlier test can change the buy flag and the
		// points, so both are set again after this call.
		BillingClient.completeLaunchedPurchase(); // no flow of an earlier test stays open
		GamePrefs.setBuyCoin(false);
		AppPrefs.setRelayPoint(20);
		PrefStore.getInstance().put(App.TTS_INSTALL_REQUESTED, false);
	}

	/**
	 * Opens the free-point screen and taps OK, which reveals the offer buttons the tests click.
	 */
	private static FreeCoin_Activity offers() {
		FreeCoin_Activity a = Robolectric.buildActivity(FreeCoin_Activity.class).setup().get();
		a.findViewById(R.id.ib_ok).performClick();
		return a;
	}

	/**
	 * Registers a launcher activity for the package, so the package manager reports that app as
	 * installed.
	 */
	private static void install(String pkg) {
		ShadowPackageManager pm = shadowOf(App.getContext().getPackageManager());
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/** Taps a home menu button and opens the screen it starts for request 2345. */
	private static <T extends Activity> T tap(Start_Activity home, int button, Class<T> cls) {
		home.findViewById(button).performClick();
		// peekNextStartedActivity leaves the intent queued; backHome later takes it with
		// getNextStartedActivity and uses it to deliver the result.
		Intent next = shadowOf(home).peekNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The screen closed: the home menu gets its result and shows the points. */
	private static String backHome(Start_Activity home) {
		// receiveResult matches the intent with the request the home menu made, so
		// onActivityResult runs and the point label is refreshed.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		return ((TextView) home.findViewById(R.id.tv_point)).getText().toString();
	}

	@Test
	public void watchedAdAdds50PointsAndTheHomeMenuShowsThem() {
		Start_Activity home = Robolectric.buildActivity(Start_Activity.class).setup().get();
		FreeCoin_Activity a = tap(home, R.id.freecoin, FreeCoin_Activity.class);
		a.findViewById(R.id.ib_ok).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_freepoint).getVisibility());
		// The ad-reward button adds 50 to the 20 starting points, which gives 70. It also writes
		// the .security.dt file and closes the screen.
		a.findViewById(R.id.file0).performClick();
		assertTrue(a.isFinishing());
		assertEquals(70, AppPrefs.getRelayPoint());
		assertTrue(new File(App.getContext().getFilesDir(), "Zalrotro/total/.security.dt").exists());
		assertEquals("70", backHome(home));
	}

	@Test
	public void offeredAppFoundInstalledOnReturnAdds20() {
		FreeCoin_Activity a = offers();
		a.findViewById(R.id.file1).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		// Tapping the first offer opens the store page of that app and waits for the user to come
		// back.
		assertEquals("market://details?id=com.zalrotro.korea.phone.relayi", store.getDataString());
		install("com.zalrotro.korea.phone.relayi");
		// Coming back from the store triggers the install check; because the package is now
		// installed, the points go from 20 to 40 and the installed-app string is saved as
		// "1100001".
		shadowOf(a).receiveResult(store, Activity.RESULT_CANCELED, null);
		assertEquals(40, AppPrefs.getRelayPoint());
		assertEquals("1100001", GamePrefs.getInstallApp());
		assertTrue(a.isFinishing());
	}

	@Test
	public void offeredAppNotInstalledOnReturnAddsNothing() {
		FreeCoin_Activity a = offers();
		a.findViewById(R.id.file2).performClick();
		// The second offer's package was never registered, so the points and the installed-app
		// string stay as they were.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(20, AppPrefs.getRelayPoint());
		assertEquals("0000000", GamePrefs.getInstallApp());
	}

	@Test
	public void onlyTheFirstTwoAppsNotYetInstalledAreOffered() {
		GamePrefs.setInstallApp("1100001"); // app 1 rewarded before
		install("com.zalrotro.korea.phone.zigzagia"); // app 2 installed now
		FreeCoin_Activity a = offers();
		int[] ids = { R.id.file1, R.id.file2, R.id.file3, R.id.file4, R.id.file5 };
		// Of the five offer slots, the test expects only slots 3 and 4 to show after the rules are
		// applied.
		int[] shown = { View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE };
		for (int i = 0; i < ids.length; i++)
			assertEquals("file" + (i + 1), shown[i], a.findViewById(ids[i]).getVisibility());
		a.findViewById(R.id.fileinapp).performClick();
		assertEquals(BuyCoin_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidPurchaseAddsNothingAndPaidOneAddsItsPointsOnce() {
		Start_Activity home = Robolectric.buildActivity(Start_Activity.class).setup().get();
		BuyCoin_Activity a = tap(home, R.id.tv_point, BuyCoin_Activity.class);
		// The 300 button saves product code 1 and launches a purchase flow that is not completed.
		a.findViewById(R.id.btn_point_300).performClick();
		assertEquals(1, GamePrefs.getBuyCode());
		a.findViewById(R.id.ib_close).performClick();
		assertTrue(a.isFinishing());
		assertEquals("20", backHome(home)); // the stand-in answers unpaid

		a = tap(home, R.id.tv_point, BuyCoin_Activity.class);
		a.findViewById(R.id.btn_point_300).performClick();
		assertTrue(BillingClient.completeLaunchedPurchase()); // the test's own payment
		// The starting 20 points become 520 once the first purchase completes.
		assertEquals(520, AppPrefs.getRelayPoint());
		a.findViewById(R.id.btn_point_100).performClick(); // buy_coin still set: not rewarded again
		BillingClient.completeLaunchedPurchase();
		assertEquals("520", backHome(home));
		// The buy flag stays set until the home menu handles the result and clears it.
		assertFalse(GamePrefs.getBuyCoin()); // the home menu cleared it
	}

	@Test
	public void purchaseWithoutAProductCodeAddsNoPoints() {
		BuyCoin_Activity a = Robolectric.buildActivity(BuyCoin_Activity.class).setup().get();
		a.findViewById(R.id.btn_point_100).performClick();
		// Product code 10 is set again before the flow completes, so the purchase sets the buy
		// flag but adds nothing to the 20 points.
		GamePrefs.setBuyCode(10); // the default code, as if no product was chosen
		BillingClient.completeLaunchedPurchase();
		assertTrue(GamePrefs.getBuyCoin());
		assertEquals(20, AppPrefs.getRelayPoint());
	}

	@Test
	public void speechPromptOkRecordsTheRequestAndOpensTheStorePage() {
		TTSInstall_Activity cancel = Robolectric.buildActivity(TTSInstall_Activity.class).setup().get();
		cancel.findViewById(R.id.ib_cancel).performClick();
		assertTrue(cancel.isFinishing());
		// Cancel closes the prompt without recording an install request.
		assertFalse(App.isTtsInstallRequested());

		TTSInstall_Activity a = Robolectric.buildActivity(TTSInstall_Activity.class).setup().get();
		a.findViewById(R.id.ib_ok).performClick();
		assertTrue(App.isTtsInstallRequested());
		// OK opens the store page for the com.google.android.tts package.
		assertEquals("market://details?id=com.google.android.tts", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(a.isFinishing());

		// With no store app, OK still closes the prompt.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		TTSInstall_Activity none = Robolectric.buildActivity(TTSInstall_Activity.class).setup().get();
		none.findViewById(R.id.ib_ok).performClick();
		assertTrue(none.isFinishing());
	}
}
