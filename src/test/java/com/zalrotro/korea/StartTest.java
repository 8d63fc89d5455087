/*
 * Drives the launcher and the home menu through StartBase's steps and checks what a start leaves
 * behind. It covers the installed data folders and stored version, the dictionary flags, the home
 * buttons and points, and the level chooser on the first start only. It also covers the
 * speech-engine prompt until an install is asked, and data updates that end late, meet a shorter
 * version file or fail. The last checks are the screens the mode buttons open and the sound switch
 * kept in preferences.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zalrotro.korea.activity.Main_Activity;
import com.zalrotro.korea.activity.Main_Setting_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class StartTest extends StartBase {

	static final String START = "com.zalrotro.korea.activity.Start_Activity";
	static final String TTS = "com.zalrotro.korea.activity.TTSInstall_Activity";

	@Test
	public void launchInstallsDataAndOpensHomeMenu() throws Exception {
		ActivityController<Main_Activity> main = Robolectric.buildActivity(Main_Activity.class);
		assertTrue(launch(main).contains(START));
		// The splash finishes itself once it has handed over to the home menu.
		assertTrue(main.get().isFinishing());
		for (String dir : new String[] { "wordDir", "wordIdx", "sound", "wordImg" })
			assertTrue(dir, data(dir).isDirectory());
		assertTrue(data("wordDir/voca.dat").isFile());
		assertEquals(assetVersion(), GamePrefs.getDataVersion());
		byte[] dics = WordUtils.readDicFlags(1);
		assertEquals(1, dics[1]);
		assertEquals(1, dics[6]);

		View home = home().getWindow().getDecorView();
		for (int id : new int[] { R.id.ib_main_study, R.id.ib_main_quiz, R.id.ib_main_wordlist,
				R.id.ib_main_relay, R.id.ib_main_puzzle, R.id.ib_main_baduk, R.id.iv_main_zalrotro_text }) {
			assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
			assertTrue(home.findViewById(id).isEnabled());
		}
		Button points = home.findViewById(R.id.tv_point);
		assertEquals(View.VISIBLE, points.getVisibility());
		// This is the same 20 that resetState stores with setRelayPoint.
		assertEquals("20", points.getText().toString());
		// With no version answer, the update banner stays invisible.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.version_content).getVisibility());
	}

	@Test
	public void firstStartOpensTheLevelChooserAndTheNextStartDoesNot() throws Exception {
		// Both runs share the preferences, so what the first start stores keeps the second from
		// opening the chooser.
		for (int run = 0; run < 2; run++) {
			Main_Activity main = Robolectric.buildActivity(Main_Activity.class).setup().get();
			idle(2600);
			Intent home;
			while (!(home = shadowOf(main).getNextStartedActivity()).getComponent().getClassName().equals(START));
			Start_Activity start = Robolectric.buildActivity(Start_Activity.class, home).setup().get();
			idle(5000);
			assertEquals(run == 0, opened(start).contains(Main_Setting_Activity.class.getName()));
		}
	}

	@Test
	public void dataUpdateEndingAfterTheSplashClosedOpensHomeOnce() throws Exception {
		installed();
		// A stored version one below the asset version makes the launcher copy the data again.
		GamePrefs.setDataVersion(assetVersion() - 1);
		// hold keeps the copy task queued so it can be run after the splash is gone.
		hold = true;
		ActivityController<Main_Activity> main = Robolectric.buildActivity(Main_Activity.class).setup();
		idle(2600);
		// The splash is destroyed first, then the held tasks run and the looper drains, so the
		// copy ends late. Start_Activity must still open exactly once.
		main.pause().stop().destroy();
		held.forEach(Runnable::run);
		idle(0);

		assertEquals(assetVersion(), GamePrefs.getDataVersion());
		assertEquals(1, Collections.frequency(opened(main.get()), START));
	}

	@Test
	public void dataUpdateIsFoundWhenTheInstalledVersionIsShorter() throws Exception {
		installed();
		// Both the installed version.dat and the stored version read 99, which is shorter text
		// than the asset's version. The launch must still end with the asset version stored.
		Files.write(data("version.dat").toPath(), "99".getBytes());
		GamePrefs.setDataVersion(99);
		launch(Robolectric.buildActivity(Main_Activity.class));
		assertEquals(assetVersion(), GamePrefs.getDataVersion());
	}

	@Test
	public void dataUpdateThatFailsIsNotRecordedSoTheNextStartCopiesAgain() throws Exception {
		installed();
		GamePrefs.setDataVersion(assetVersion() - 1);
		File picture = data("wordImg/" + App.getContext().getAssets().list("Zalrotro/wordImg")[0]);
		// The first picture file is replaced by a folder of the same name, so writing it fails
		// during the copy.
		assertTrue(picture.delete() && picture.mkdir()); // the copy cannot write this file
		// Here the home menu itself starts the update copy and shows a dialog while it runs.
		home();
		Dialog copying = ShadowDialog.getLatestDialog();
		// Up to 500 rounds of 20 ms of real sleep and 10 ms of looper time let the background copy
		// fail and close the dialog.
		for (int i = 0; i < 500 && copying.isShowing(); i++) {
			Thread.sleep(20);
			idle(10);
		}
		assertFalse(copying.isShowing());
		// The older version stays stored, so the next start copies again.
		assertEquals(assetVersion() - 1, GamePrefs.getDataVersion());
	}

	@Test
	public void ttsPromptOpensAboveHomeMenuUntilTheInstallIsAsked() throws Exception {
		installed();
		// Without an install request, the prompt opens above the home menu and is listed first as
		// the topmost.
		assertEquals(Arrays.asList(TTS, START), launch(Robolectric.buildActivity(Main_Activity.class)));

		App.getContext().onTtsInstallRequested();
		// Once the request is stored, FeatureCheck makes the launcher skip the prompt.
		assertEquals(Arrays.asList(START), launch(Robolectric.buildActivity(Main_Activity.class)));
	}

	@Test
	public void modeButtonsOpenTheirScreenAndTheLogoReopensTheLastOne() throws Exception {
		installed();
		Start_Activity start = home();
		View home = start.getWindow().getDecorView();
		home.findViewById(R.id.ib_main_quiz).performClick();
		idle(1200);
		home.findViewById(R.id.iv_main_zalrotro).performClick();
		idle(1200);
		// Word level 0 sends the puzzle button to PuzzleChild_Activity. The level is set back to 1
		// afterwards because preferences outlive the test.
		GamePrefs.setPuzzleWordLevel(0);
		home.findViewById(R.id.ib_main_puzzle).performClick();
		idle(1200);
		GamePrefs.setPuzzleWordLevel(1);

		// opened() lists the newest first: puzzle, then the logo's repeat of the last mode (quiz),
		// then quiz.
		List<String> opened = opened(start);
		assertEquals(Arrays.asList("com.zalrotro.korea.activity.PuzzleChild_Activity",
				"com.zalrotro.korea.activity.Quiz_Activity", "com.zalrotro.korea.activity.Quiz_Activity"), opened);
	}

	@Test
	public void soundSwitchIsKeptForTheNextStart() throws Exception {
		installed();
		home().findViewById(R.id.g_dic_sound).performClick();
		assertFalse(GamePrefs.getSoundOn());

		// Each home() builds a new Start_Activity, so this one draws the off icon from the saved
		// preference.
		View sound = home().findViewById(R.id.g_dic_sound);
		assertEquals(R.drawable.n_sound_main_off, shadowOf(sound.getBackground()).getCreatedFromResId());
	}
}
