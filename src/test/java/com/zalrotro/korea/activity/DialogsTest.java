/*
 * Robolectric tests for the app's small dialog screens: the exit dialog, the ranking dialog, the
 * help pages, the one-shot help, the option popup and the store page the rate button opens. Each
 * test builds a screen from an Intent whose extras choose its variant, taps its views, then checks
 * the text, the visibility, the result code and the saved preferences. Preferences outlive a
 * single test, so the @Before method resets the points, the ad flag, the rating count and the
 * all-help flag that the tests read or change.
 */
package com.zalrotro.korea.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.App;
import com.zalrotro.korea.TestData;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.OptionPopup;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/** Exit, ranking, help pages, one-shot help, option popup and the speech prompt. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Before
	public void prefs() {
		// Points start at 20 and ads are on, so only tests that override these see other values;
		// the rating count of 0 lets the rate button show.
		AppPrefs.setRelayPoint(20);
		GamePrefs.setDisplayAd(true);
		GamePrefs.setRatingNumber(0);
		GamePrefs.setAllHelpShown(false);
	}

	/**
	 * setup() runs the lifecycle through create, start and resume, so the layout is inflated and
	 * the views can be clicked before the activity is returned.
	 */
	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The dialog variant is passed in the "extras_dialog_type" extra; the tests use types 0, 1, 4
	 * and 7.
	 */
	private static Intent exit(int type) {
		return new Intent(App.getContext(), Exit_Activity.class).putExtra("extras_dialog_type", type);
	}

	@Test
	public void exitConfirmedReturnsOkAndCancelledReturnsCanceled() {
		Exit_Activity ok = open(Exit_Activity.class, exit(1));
		// The plain exit message is shown with one leading space in front of the string resource.
		assertEquals(" " + ok.getString(R.string.dialog_exit_msg),
				((TextView) ok.findViewById(R.id.tv_exit_msg)).getText().toString());
		ok.findViewById(R.id.ib_ok).performClick();
		assertTrue(ok.isFinishing());
		// A finishing activity keeps its result in the shadow, so OK is read back as RESULT_OK and
		// cancel as RESULT_CANCELED.
		assertEquals(Activity.RESULT_OK, shadowOf(ok).getResultCode());

		Exit_Activity cancel = open(Exit_Activity.class, exit(1));
		cancel.findViewById(R.id.ib_cancel).performClick();
		assertTrue(cancel.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());

		Exit_Activity back = open(Exit_Activity.class, exit(4));
		// The back key is treated as a cancel, just like the cancel button.
		back.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
	}

	@Test
	public void exitDictionaryShowsNameAndPointsAndAdFreeShowsBlankMessage() {
		AppPrefs.setRelayPoint(37);
		GamePrefs.setDisplayAd(false);
		// Type 7 shows the dictionary name taken from the "dic_name" extra and a line that ends
		// with the remaining points, here the 37 set above.
		Exit_Activity a = open(Exit_Activity.class, exit(7).putExtra("dic_name", "중학 영단어"));
		assertEquals("중학 영단어", ((TextView) a.findViewById(R.id.tv_dic_msg)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.tv_dic_exit_msg)).getText().toString().endsWith("남은 포인트 37"));
		assertEquals(View.GONE, a.findViewById(R.id.tv_exit_msg).getVisibility());
		// With ads off, a blank message takes the ad view's place; the type 0 dialog below, with
		// ads on, shows the reverse.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ad_blank_msg).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.adView).getVisibility());

		GamePrefs.setDisplayAd(true);
		Exit_Activity ad = open(Exit_Activity.class, exit(0));
		assertEquals(View.GONE, ad.findViewById(R.id.ad_blank_msg).getVisibility());
		assertEquals(View.VISIBLE, ad.findViewById(R.id.adView).getVisibility());
	}

	/**
	 * Builds the ranking extras: a game result of 0, the player's score "120" and five rows whose
	 * names and scores are padded with spaces, such as " 선수1 " with "400 ". The scores run 500,
	 * 400, 300, 200, 100.
	 */
	private static Intent ranking(int mode) {
		Intent i = new Intent(App.getContext(), Ranking_Activity.class).putExtra("extras_game_result", 0)
				.putExtra("extras_game_myscore", "120").putExtra("extras_dialog_ranking_mode", mode);
		for (int j = 0; j < 5; j++)
			i.putExtra("rank_" + j + "_name", " 선수" + j + " ").putExtra("rank_" + j + "_score", (500 - j * 100) + " ");
		return i;
	}

	@Test
	public void rankingShowsTheNamesAndScoresItWasGiven() {
		Ranking_Activity a = open(Ranking_Activity.class, ranking(0));
		assertEquals("120", ((TextView) a.findViewById(R.id.tv_game_score)).getText().toString());
		for (int j = 0; j < 5; j++) {
			int name = a.getResources().getIdentifier("tv_ranking_name_" + j, "id", a.getPackageName());
			int score = a.getResources().getIdentifier("tv_ranking_score_" + j, "id", a.getPackageName());
			// The padding sent in the extras is gone on screen, so the activity trims each name
			// and score.
			assertEquals("선수" + j, ((TextView) a.findViewById(name)).getText().toString());
			assertEquals(String.valueOf(500 - j * 100), ((TextView) a.findViewById(score)).getText().toString());
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.merit).getVisibility());
		// Restart closes the dialog with RESULT_OK.
		a.findViewById(R.id.ib_restart).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void rankingModeOneHidesTheTableAndFinishReturnsZero() {
		// The rating count of 1 together with mode 1 gives a dialog with no ranking table and no
		// rate button.
		GamePrefs.setRatingNumber(1);
		Ranking_Activity a = open(Ranking_Activity.class, ranking(1));
		assertEquals(View.GONE, a.findViewById(R.id.ll_ranking_content).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.merit).getVisibility());
		a.findViewById(R.id.ib_finish).performClick();
		ShadowActivity s = shadowOf(a);
		// Finish returns result code 0, which equals RESULT_CANCELED, and puts 0 in the
		// "relay_finish" extra.
		assertEquals(0, s.getResultCode());
		assertEquals(0, s.getResultIntent().getIntExtra("relay_finish", -1));
	}

	@Test
	public void rateButtonOpensTheStorePageOnce() {
		Ranking_Activity a = open(Ranking_Activity.class, ranking(0));
		a.findViewById(R.id.merit).performClick();
		// getNextStartedActivity takes the store intent off the queue; its data is the market
		// details URI for this app's own package.
		assertEquals("market://details?id=" + a.getPackageName(),
				shadowOf(a).getNextStartedActivity().getDataString());
		assertEquals(1, GamePrefs.getRatingNumber());
	}

	@Test
	public void rateButtonWithNoStoreAppKeepsTheRankingAndIsNotShownAgain() {
		// With checkActivities(true), starting an activity that no installed app can handle throws
		// ActivityNotFoundException, as on a device with no store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Ranking_Activity a = open(Ranking_Activity.class, ranking(0));
		a.findViewById(R.id.merit).performClick();
		// The failed store launch does not close the ranking dialog, but the rating count still
		// rises to 1, so the button stays hidden from then on.
		assertFalse(a.isFinishing());
		assertEquals(1, GamePrefs.getRatingNumber());
	}

	private static Intent guide(int num) {
		return new Intent(App.getContext(), Guide_Activity.class).putExtra("help_num", num);
	}

	/**
	 * Sends a down event at fromX and an up event 50 ms later at toX, both at y 100. Idling the
	 * main looper for a second then runs any page change that was posted.
	 */
	private static void swipe(Activity a, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void helpPageShowsTheArchivePicture() {
		TestData.install();
		// extractWordImage returns a file path, or "-1" when it fails; the width of the decoded
		// file shows which picture the screen ought to show.
		String page = WordUtils.extractWordImage("5", 1); // help_num 1 starts at page 5
		assertNotEquals("-1", page);
		int width = android.graphics.BitmapFactory.decodeFile(page).getWidth();
		Guide_Activity a = open(Guide_Activity.class, guide(1));
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) a.findViewById(R.id.select_image)).getDrawable();
		// Widths are compared rather than bitmap objects, because the activity decodes its own
		// copy of the picture.
		assertEquals(width, shown.getBitmap().getWidth());
		a.findViewById(R.id.g_ib_title_exit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void helpSwipesStayInTheirRange() {
		Guide_Activity a = open(Guide_Activity.class, guide(1)); // pages 5..6
		ImageView number = a.findViewById(R.id.g_ib_help_number);
		// The page indicator is checked by the drawable resource it was created from, so a change
		// of page shows up as a change of id.
		int first = shadowOf(number.getDrawable()).getCreatedFromResId();
		swipe(a, 300, 10); // left: next page
		int second = shadowOf(number.getDrawable()).getCreatedFromResId();
		assertNotEquals(first, second);
		swipe(a, 300, 10); // already the last page
		assertEquals(second, shadowOf(number.getDrawable()).getCreatedFromResId());
		swipe(a, 10, 300); // right: back to the first
		assertEquals(first, shadowOf(number.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void oneShotHelpMarkedSeenDoesNotOpenAgain() {
		// Only the sound directory is prepared here; this test does not install the word data.
		new File(App.getContext().getFilesDir(), "Zalrotro/sound").mkdirs();
		Intent intent = new Intent(App.getContext(), ExitHelp_Activity.class).putExtra("select", 1);
		ExitHelp_Activity back = open(ExitHelp_Activity.class, intent);
		back.onBackPressed();
		// helpUsed(0, 1) reads the seen flag of help 1, and it stays 0 because leaving by back
		// does not mark the help as seen.
		assertEquals(0, WordUtils.helpUsed(0, 1)); // back does not mark it

		ExitHelp_Activity a = open(ExitHelp_Activity.class, intent);
		assertEquals(R.drawable.help_study,
				shadowOf(((ImageView) a.findViewById(R.id.select_image)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.select_image).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Tapping the picture marks the help as seen and closes it with RESULT_OK; the all-help
		// flag stays false because only one of the seven helps has been seen.
		assertEquals(1, WordUtils.helpUsed(0, 1)); // the callers' gate: shown once
		assertFalse(GamePrefs.getAllHelpShown());
	}

	@Test
	public void allSevenHelpsSeenTurnTheHelpOff() {
		new File(App.getContext().getFilesDir(), "Zalrotro/sound").mkdirs();
		// Opens helps 0 to 6 one after another and taps each one, so every help gets marked.
		for (int i = 0; i < 7; i++) {
			ExitHelp_Activity a = open(ExitHelp_Activity.class,
					new Intent(App.getContext(), ExitHelp_Activity.class).putExtra("select", i));
			a.findViewById(R.id.select_image).performClick();
		}
		assertTrue(GamePrefs.getAllHelpShown());
	}

	@Test
	public void optionPopupMarksTheChoiceAndHandsBackItsTag() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View[] clicked = new View[1];
		View anchor = new View(a);
		a.setContentView(anchor);
		// The 2 passed to the popup becomes its preselected type button. The listener receives the
		// tapped view, which the array stores so the lambda can write to it.
		new OptionPopup(App.getContext(), a, 1, 2, v -> clicked[0] = v, 300, 400).showAt(anchor);
		// The popup is shown through the application, so its content view is reached through the
		// latest PopupWindow that the application shadow recorded.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(popup.findViewById(R.id.ib_option_test_type_2).isSelected());
		popup.findViewById(R.id.ib_option_test_type_3).performClick();
		assertEquals(3, Integer.parseInt(clicked[0].getTag().toString()));
	}
}
