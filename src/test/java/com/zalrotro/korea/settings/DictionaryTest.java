/*
 * Robolectric tests of the dictionary screens: buying a dictionary with points, turning owned ones
 * on and off, and picking the current one from settings or from the premium list. Each test starts
 * from the sample data that TestData.install() writes, with help marked shown, ads on, category 1
 * and dictionary 1 current. The tests then check the saved state (points in AppPrefs, flag arrays
 * from WordUtils.readDicFlags, the word level in GamePrefs) and what the screens show. For the
 * shown state, the checks read the point label, the rows and the custom toast.
 */
package com.zalrotro.korea.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrotro.korea.TestData;
import com.zalrotro.korea.activity.BuyCoin_Activity;
import com.zalrotro.korea.activity.DictionaryListPremium_Activity;
import com.zalrotro.korea.activity.DictionaryList_Activity;
import com.zalrotro.korea.activity.Exit_Activity;
import com.zalrotro.korea.activity.Select_Dictionary_Activity;
import com.zalrotro.korea.activity.Settings_Activity;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	// category 1 of the sample list holds dictionaries 1, 2, 5, 6, 9, ...; 0..7 are owned, 1 and 6 turned on
	private static final int ALL_WORDS_ROW = 4, ALL_WORDS = 9;

	@Before
	public void setUp() {
		// The sample data goes in first and the prefs are set after it, so every test sees the
		// same points-free starting values apart from what it sets itself.
		TestData.install();
		GamePrefs.setAllHelpShown(true);
		GamePrefs.setDisplayAd(true);
		GamePrefs.setDictionaryCategory(1);
		GamePrefs.setWordLevel(1);
	}

	/**
	 * Builds a fresh row view from the adapter only to pass it as the clicked view;
	 * performItemClick then runs the list's item listener with the position used as both position
	 * and id.
	 */
	private static void tapRow(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/**
	 * Reads the text of the latest toast's custom layout; if no toast was shown, getLatestToast()
	 * is null and this throws.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast)).getText().toString();
	}

	/**
	 * Price worked from the numbers: 250 points before and 50 after means dictionary 9 costs 200,
	 * which matches the 180 shortfall shown for 20 points in the next test.
	 */
	@Test
	public void dictionaryIsBoughtWithPoints() {
		AppPrefs.setRelayPoint(250);
		DictionaryList_Activity a = Robolectric.buildActivity(DictionaryList_Activity.class).setup().get();
		assertEquals("250", ((TextView) a.findViewById(R.id.tv_point)).getText().toString());
		tapRow(a, R.id.lv_dic, ALL_WORDS_ROW);

		Intent confirm = shadowOf(a).getNextStartedActivity();
		assertEquals(Exit_Activity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(7, confirm.getIntExtra("extras_dialog_type", 0));
		assertEquals("전체 단어 모음", confirm.getStringExtra("dic_name"));
		// Feeding RESULT_OK back for the Exit_Activity intent stands for the user confirming the
		// type-7 purchase dialog.
		shadowOf(a).receiveResult(confirm, Activity.RESULT_OK, null);
		// Runs main-looper work posted with delays of up to three seconds, so whatever the result
		// handler queues has finished before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		assertEquals(50, AppPrefs.getRelayPoint());
		assertEquals("50", ((TextView) a.findViewById(R.id.tv_point)).getText().toString());
		// Before the purchase readDicFlags(2) holds 0 for this dictionary (see the next test), and
		// readDicFlags(1) is the flag the on/off test toggles, so one purchase sets both and also
		// makes it current.
		assertEquals(1, WordUtils.readDicFlags(2)[ALL_WORDS]);
		assertEquals(1, WordUtils.readDicFlags(1)[ALL_WORDS]);
		assertEquals(ALL_WORDS, GamePrefs.getWordLevel());
		assertEquals("설치되었습니다.\n남은 포인트가 50입니다.", toast());
		ListView list = a.findViewById(R.id.lv_dic);
		View row = list.getAdapter().getView(ALL_WORDS_ROW, null, list);
		assertEquals("학습용", ((TextView) row.findViewById(R.id.word)).getText().toString());
		assertTrue(((CheckBox) row.findViewById(R.id.word_check)).isChecked());
	}

	/**
	 * With 20 of the 200 points, tapping the row shows the 180-point shortfall and opens no
	 * confirmation, and the flag stays 0; the buy button then opens the point shop for a result.
	 */
	@Test
	public void tooFewPointsGiveTheToastAndThePointShopIsOpen() {
		AppPrefs.setRelayPoint(20);
		DictionaryList_Activity a = Robolectric.buildActivity(DictionaryList_Activity.class).setup().get();
		tapRow(a, R.id.lv_dic, ALL_WORDS_ROW);
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("180 포인트가  부족합니다!", toast());
		assertEquals(0, WordUtils.readDicFlags(2)[ALL_WORDS]);

		a.findViewById(R.id.btn_dic_buy).performClick();
		assertEquals(BuyCoin_Activity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	/**
	 * Owned rows toggle at once: row 0 (on) goes to 0, row 1 (off) goes to 1 and becomes the
	 * current level 2, and no dialog is started for either.
	 */
	@Test
	public void ownedDictionaryTurnsOffAndOn() {
		DictionaryList_Activity a = Robolectric.buildActivity(DictionaryList_Activity.class).setup().get();
		tapRow(a, R.id.lv_dic, 0); // dictionary 1, on
		assertEquals(0, WordUtils.readDicFlags(1)[1]);
		tapRow(a, R.id.lv_dic, 1); // dictionary 2, owned and off
		assertEquals(1, WordUtils.readDicFlags(1)[2]);
		assertEquals(2, GamePrefs.getWordLevel());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * The settings label first names dictionary 1; in the picker, which lists the eight owned
	 * dictionaries 0..7, row 6 is dictionary 6, and OK finishes with RESULT_OK.
	 */
	@Test
	public void currentDictionaryIsChangedFromSettings() {
		ActivityController<Settings_Activity> settings = Robolectric.buildActivity(Settings_Activity.class).setup();
		TextView label = settings.get().findViewById(R.id.iv_settings_main_word_level);
		assertEquals("중학 필수", label.getText().toString());

		Select_Dictionary_Activity d = Robolectric.buildActivity(Select_Dictionary_Activity.class).setup().get();
		ListView list = d.findViewById(R.id.lv_dicionary);
		assertEquals(8, list.getAdapter().getCount()); // the owned ones
		tapRow(d, R.id.lv_dicionary, 6);
		assertEquals(6, GamePrefs.getWordLevel());
		d.findViewById(R.id.ib_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertTrue(d.isFinishing());

		// The test relies on the pause and resume of the settings screen to bring the new
		// dictionary's name into the label.
		settings.pause().resume();
		assertEquals("생활 영어", label.getText().toString());
	}

	/**
	 * With ads off the premium list is used: tapping row 4 makes dictionary 9 current at once,
	 * with no price or dialog, and its name appears in the help line.
	 */
	@Test
	public void premiumPickerMakesTheTappedDictionaryCurrent() {
		GamePrefs.setDisplayAd(false);
		DictionaryListPremium_Activity a = Robolectric.buildActivity(DictionaryListPremium_Activity.class).setup().get();
		tapRow(a, R.id.lv_dic, ALL_WORDS_ROW);
		assertEquals(ALL_WORDS, GamePrefs.getWordLevel());
		assertEquals("전체 단어 모음", ((TextView) a.findViewById(R.id.dic_help)).getText().toString());
	}
}
