/*
 * Robolectric tests of the settings screen. Tapping through the study, quiz, relay, puzzle and
 * baduk panels writes the GamePrefs values each mode reads, and a newly opened screen shows the
 * same choices selected again. Other tests follow the rows, buttons and links to the screens they
 * start, check that invite needs the messenger package, and cap the nickname at twelve characters.
 * open() builds a fresh activity through its whole setup, tap() clicks ids in the order given, and
 * next() takes started intents off the shadow's queue one by one.
 */
package com.zalrotro.korea.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrotro.korea.activity.DictionaryList_Activity;
import com.zalrotro.korea.activity.Guide_Activity;
import com.zalrotro.korea.activity.Select_Dictionary_Activity;
import com.zalrotro.korea.activity.Settings_Activity;
import com.zalrotro.korea.activity.Static_Activity;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	@Before
	public void setUp() {
		// PrefStore keeps one SharedPreferences for the whole run, so each value read here is set first.
		GamePrefs.setAllHelpShown(true);
		GamePrefs.setLastSet(0);
		GamePrefs.setQuizMode(1);
		GamePrefs.setRelayGameLevel(0);
		GamePrefs.setRelayWordLevel(0);
		GamePrefs.setPuzzleWordLevel(1);
		GamePrefs.setBadukLevel(0);
		// Dictionary 1 is set here so the check after the taps can show that the puzzle level row
		// leaves it alone.
		GamePrefs.setWordLevel(1);
		GamePrefs.setNickName("NickName");
	}

	private static Settings_Activity open() {
		return Robolectric.buildActivity(Settings_Activity.class).setup().get();
	}

	private static void tap(Activity a, int... ids) {
		for (int id : ids) a.findViewById(id).performClick();
	}

	/**
	 * Worked from the setUp values: relay game level 0 plus two "next" taps gives 2, relay word
	 * level 0 plus one gives 1, puzzle word level 1 minus one gives 0, baduk level 0 plus one
	 * gives 1, and quiz mode goes from 1 to 0.
	 */
	@Test
	public void eachPanelWritesTheSettingItsModeReadsAndShowsItSelectedAgain() {
		Settings_Activity a = open();
		tap(a, R.id.tb_setting_study_manual, R.id.tb_setting_study_random, R.id.tb_setting_study_gray,
				R.id.tb_settings_study_commentary_type_0);
		tap(a, R.id.tb_quiz, R.id.tb_settings_quiz_type_3, R.id.tb_settings_quiz_mode_0);
		tap(a, R.id.tb_relay, R.id.tb_settings_relay_balloon_2, R.id.tb_settings_relay_time_1,
				R.id.tb_settings_relay_level_next, R.id.tb_settings_relay_level_next, R.id.tb_settings_main_word_level_nextr);
		tap(a, R.id.tb_puzzle, R.id.tb_settings_main_word_level_prevp, R.id.tb_settings_puzzle_size_2,
				R.id.tb_settings_puzzle_commentary_type_1, R.id.tb_settings_puzzle_cell_color_1);
		tap(a, R.id.tb_baduk, R.id.tb_settings_baduk_time_1, R.id.tb_settings_baduk_level_next,
				R.id.tb_settings_baduk_size_2, R.id.tb_settings_baduk_cell_color_2);

		// the getters each mode reads at its start
		assertEquals(2, GamePrefs.getStudyShowTime());
		assertEquals(3, GamePrefs.getStudyStartPoint());
		assertEquals(2, GamePrefs.getStudyPenColor());
		assertEquals(0, GamePrefs.getStudyType());
		assertEquals(3, GamePrefs.getQuizType());
		assertEquals(0, GamePrefs.getQuizMode());
		assertEquals(3, GamePrefs.getQuizStartPoint());
		assertEquals(2, GamePrefs.getRelayBalloon());
		assertEquals(1, GamePrefs.getRelayLimitedTime());
		assertEquals(2, GamePrefs.getRelayGameLevel());
		assertEquals(1, GamePrefs.getRelayWordLevel());
		assertEquals(0, GamePrefs.getPuzzleWordLevel());
		assertEquals(2, GamePrefs.getPuzzleSize());
		assertEquals(1, GamePrefs.getPuzzleCommentTypes());
		assertEquals(1, GamePrefs.getPuzzleCellColor());
		assertEquals(1, GamePrefs.getBadukLimitedTime());
		assertEquals(1, GamePrefs.getBadukLevel());
		assertEquals(2, GamePrefs.getBadukSize());
		assertEquals(2, GamePrefs.getBadukCellColor());
		// the puzzle level row leaves the current dictionary alone
		assertEquals(1, GamePrefs.getWordLevel());

		// A second screen reads everything back from the prefs; setUp stored panel 0, yet baduk,
		// the panel tapped last, comes back selected and shown.
		Settings_Activity b = open();
		assertTrue(b.findViewById(R.id.tb_baduk).isSelected());
		assertTrue(b.findViewById(R.id.rl_settings_baduk_layout).isShown());
		assertEquals("1", ((TextView) b.findViewById(R.id.iv_settings_baduk_level)).getText().toString());
		for (int id : new int[] { R.id.tb_setting_study_manual, R.id.tb_setting_study_random, R.id.tb_settings_quiz_game,
				R.id.tb_settings_relay_time_1, R.id.tb_settings_puzzle_size_2, R.id.tb_settings_baduk_cell_color_2 })
			assertTrue(b.findViewById(id).isSelected());
		// Quiz mode 0 shows the game choice selected and hides the quiz_first button.
		assertFalse(b.findViewById(R.id.tb_settings_quiz_first).isShown());
		// Puzzle word level 0 is shown as the first entry of the word_level array.
		String[] puzzleLevels = b.getResources().getStringArray(R.array.word_level);
		assertEquals(puzzleLevels[0], ((TextView) b.findViewById(R.id.iv_settings_main_word_levelp)).getText().toString());
	}

	@Test
	public void rowsAndLinksOpenTheirScreens() {
		Settings_Activity a = open();
		tap(a, R.id.tb_settings_main_word_level_next);
		assertEquals(Select_Dictionary_Activity.class.getName(), next(a).getComponent().getClassName());
		tap(a, R.id.bt_word);
		assertEquals(DictionaryList_Activity.class.getName(), next(a).getComponent().getClassName());
		tap(a, R.id.g_ib_title_help);
		Intent help = next(a);
		assertEquals(Guide_Activity.class.getName(), help.getComponent().getClassName());
		assertEquals(7, help.getIntExtra("help_num", 0));
		tap(a, R.id.bt_board);
		assertEquals("https://cafe.example/board", next(a).getDataString());

		// Ten taps on the baduk tab start nothing, and the eleventh opens the statistics screen,
		// so the screen counts these taps across one instance.
		for (int i = 0; i < 10; i++) tap(a, R.id.tb_baduk);
		assertNull(next(a));
		tap(a, R.id.tb_baduk);
		assertEquals(Static_Activity.class.getName(), next(a).getComponent().getClassName());
	}

	/**
	 * Without the com.kakao.talk package, invite starts nothing and shows a toast. Once that
	 * package is added to the shadow package manager, the started intent carries an ACTION_SEND
	 * aimed at that package under EXTRA_INTENT, as a chooser intent does.
	 */
	@Test
	public void inviteNeedsTheMessengerApp() {
		Settings_Activity a = open();
		tap(a, R.id.bt_invite);
		assertNull(next(a));
		TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.zalrotro_toast);
		assertEquals("카카오톡이 설치 되어 있지 않습니다.", toast.getText().toString());

		PackageInfo kakao = new PackageInfo();
		kakao.packageName = "com.kakao.talk";
		shadowOf(a.getPackageManager()).installPackage(kakao);
		tap(a, R.id.bt_invite);
		Intent send = next(a).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.kakao.talk", send.getPackage());
	}

	/**
	 * After twelve letters the field takes no more: "m" and "7" are each dropped on append, only
	 * the twelve letters are saved on OK, and a newly opened screen shows them.
	 */
	@Test
	public void nicknameTakesUpToTwelveLettersAndKeepsThem() {
		Settings_Activity a = open();
		EditText nick = a.findViewById(R.id.et_settings_input_nickname);
		nick.setText("");
		nick.append("Abcdefghijkl");
		nick.append("m");
		nick.append("7");
		tap(a, R.id.ib_settings_nickname_ok);
		assertEquals("Abcdefghijkl", GamePrefs.getNickName());

		EditText again = open().findViewById(R.id.et_settings_input_nickname);
		assertEquals("Abcdefghijkl", again.getText().toString());
	}

	/**
	 * Each call removes one intent from the shadow's queue and gives null once nothing more was
	 * started.
	 */
	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}
