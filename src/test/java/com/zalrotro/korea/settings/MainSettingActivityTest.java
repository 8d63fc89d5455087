/*
 * Checks the first-run level picker: its grid offers six choices. Choosing position 3 and pressing
 * OK writes the start settings, which are the dictionary flags, the current dictionary and the
 * puzzle and relay levels. It also clears the first-install mark and finishes the screen with
 * RESULT_OK.
 */
package com.zalrotro.korea.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;

import com.zalrotro.korea.activity.Main_Setting_Activity;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

	@Test
	public void chosenLevelWritesTheStartSettingsAndReturns() {
		Main_Setting_Activity a = Robolectric.buildActivity(Main_Setting_Activity.class).setup().get();
		// No TestData.install() runs in this class; the test makes only the Zalrotro/wordIdx
		// folder under the files dir before the choice is saved.
		new File(a.getFilesDir(), "Zalrotro/wordIdx").mkdirs();
		AppPrefs.setFirstInstall(true);
		GridView grid = a.findViewById(R.id.g_gv_puzzle);
		assertEquals(6, grid.getAdapter().getCount());
		// Position 3 with id 0 is the fourth of the six choices.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
		a.findViewById(R.id.ib_ok).performClick();

		// For that choice, dictionaries 2 and 7 are turned on and 1 is left off, 7 becomes
		// current, the puzzle level is 1 and both relay levels are 2.
		byte[] on = WordUtils.readDicFlags(1);
		assertEquals(1, on[2]);
		assertEquals(1, on[7]);
		assertEquals(0, on[1]);
		assertEquals(7, GamePrefs.getWordLevel());
		assertEquals(1, GamePrefs.getPuzzleWordLevel());
		assertEquals(2, GamePrefs.getRelayGameLevel());
		assertEquals(2, GamePrefs.getRelayWordLevel());
		assertFalse(AppPrefs.getFirstInstall());
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}
}
