package com.zalrotro.korea.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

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
		BillingClient.completeLaunchedPurchase(); // no flow of an earlier test stays open
		GamePrefs.setBuyCoin(false);
		AppPrefs.setRelayPoint(20);
		PrefStore.getInstance().put(App.TTS_INSTALL_REQUESTED, false);
	}

	private static FreeCoin_Activity offers() {
		FreeCoin_Activity a = Robolectric.buildActivity(FreeCoin_Activity.class).setup().get();
		a.findViewById(R.id.ib_ok).performClick();
		return a;
	}

	private static void install(String pkg) {
		ShadowPackageManager pm = shadowOf(App.getContext().getPackageManager());
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	@Test
	public void watchedAdAdds50Points() {
		FreeCoin_Activity a = offers();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_freepoint).getVisibility());
		a.findViewById(R.id.file0).performClick();
		assertEquals(70, AppPrefs.getRelayPoint());
		assertTrue(new File(App.getContext().getFilesDir(), "Zalrotro/total/.security.dt").exists());
		assertTrue(a.isFinishing());
	}

	@Test
	public void offeredAppFoundInstalledOnReturnAdds20() {
		FreeCoin_Activity a = offers();
		a.findViewById(R.id.file1).performClick();
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals("market://details?id=com.zalrotro.korea.phone.relayi", store.getDataString());
		install("com.zalrotro.korea.phone.relayi");
		shadowOf(a).receiveResult(store, Activity.RESULT_CANCELED, null);
		assertEquals(40, AppPrefs.getRelayPoint());
		assertEquals("1100001", GamePrefs.getInstallApp());
		assertTrue(a.isFinishing());
	}

	@Test
	public void offeredAppNotInstalledOnReturnAddsNothing() {
		FreeCoin_Activity a = offers();
		a.findViewById(R.id.file2).performClick();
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
		int[] shown = { View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE };
		for (int i = 0; i < ids.length; i++)
			assertEquals("file" + (i + 1), shown[i], a.findViewById(ids[i]).getVisibility());
		a.findViewById(R.id.fileinapp).performClick();
		assertEquals(BuyCoin_Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unpaidPurchaseAddsNothingAndPaidOneAddsItsPointsOnce() {
		BuyCoin_Activity a = Robolectric.buildActivity(BuyCoin_Activity.class).setup().get();
		a.findViewById(R.id.btn_point_300).performClick();
		assertEquals(1, GamePrefs.getBuyCode());
		assertEquals(20, AppPrefs.getRelayPoint());
		assertFalse(GamePrefs.getBuyCoin());

		assertTrue(BillingClient.completeLaunchedPurchase()); // the test's own payment
		assertEquals(520, AppPrefs.getRelayPoint());
		assertTrue(GamePrefs.getBuyCoin());

		a.findViewById(R.id.btn_point_100).performClick(); // buy_coin still set: not rewarded again
		BillingClient.completeLaunchedPurchase();
		assertEquals(520, AppPrefs.getRelayPoint());
		a.findViewById(R.id.ib_close).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void speechPromptOkRecordsTheRequestAndOpensTheStorePage() {
		TTSInstall_Activity cancel = Robolectric.buildActivity(TTSInstall_Activity.class).setup().get();
		cancel.findViewById(R.id.ib_cancel).performClick();
		assertTrue(cancel.isFinishing());
		assertFalse(App.isTtsInstallRequested());

		TTSInstall_Activity a = Robolectric.buildActivity(TTSInstall_Activity.class).setup().get();
		a.findViewById(R.id.ib_ok).performClick();
		assertTrue(App.isTtsInstallRequested());
		assertEquals("market://details?id=com.google.android.tts", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(a.isFinishing());
	}
}
