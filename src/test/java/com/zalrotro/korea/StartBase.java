package com.zalrotro.korea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalrotro.korea.activity.Main_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.prefs.PrefStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared steps for the start tests; AsyncTasks (data copy, version fetch) run in the step that starts them. */
@RunWith(RobolectricTestRunner.class)
public abstract class StartBase {

	/** While true, AsyncTasks wait in this list; else they run at once, in the step that starts them. */
	boolean hold;
	final List<Runnable> held = new ArrayList<>();

	@Before
	public void resetState() {
		// Every AsyncTask passes through this executor. The hold flag decides whether the task
		// runs now or waits in held.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			if (hold) held.add(task);
			else task.run();
		});
		// PrefStore keeps the first test's preferences, so the values this path reads start over here.
		GamePrefs.setDataVersion(0);
		GamePrefs.setSoundOn(true);
		GamePrefs.setLastRun(0);
		// The home menu shows this as its points; StartTest expects "20".
		AppPrefs.setRelayPoint(20);
		// Cleared so the TTS prompt appears again unless a test asks for the install.
		PrefStore.getInstance().put(App.TTS_INSTALL_REQUESTED, false);
	}

	/**
	 * Moves the main looper clock ahead by ms and runs what falls due; idle(0) runs only what is
	 * due now.
	 */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The activities opened so far (the data for a view intent), last (topmost) first. */
	static List<String> opened(Activity activity) {
		List<String> names = new ArrayList<>();
		// Each call consumes the queue, so a second call lists only later starts. An intent with
		// no component is listed by its data.
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;)
			names.add(i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName());
		return names;
	}

	/** The launcher: splash, version fetch, data check; returns the activities it opened. */
	List<String> launch(ActivityController<Main_Activity> main) throws Exception {
		main.setup();
		// 2600 ms covers the splash. With hold false, the data tasks have already run.
		idle(2600);
		return opened(main.get());
	}

	/** The home menu after its intro (logo drop, buttons, title fade). */
	Start_Activity home() throws Exception {
		Start_Activity start = Robolectric.buildActivity(Start_Activity.class).setup().get();
		// 5000 ms lets the logo drop, buttons and title fade finish.
		idle(5000);
		return start;
	}

	static File data(String path) {
		// The layout TestData.install writes: files/Zalrotro/<path>.
		return new File(App.getContext().getFilesDir(), "Zalrotro/" + path);
	}

	static int assetVersion() throws Exception {
		try (InputStream is = App.getContext().getAssets().open("Zalrotro/version.dat")) {
			// The file holds a decimal number; whitespace around it is trimmed, and anything else
			// makes parseInt throw.
			return Integer.parseInt(new String(is.readAllBytes()).trim());
		}
	}

	/** Data installed and its version stored, as after an earlier start. */
	static void installed() throws Exception {
		TestData.install();
		// Storing the assets' version makes the launch treat the data as current.
		GamePrefs.setDataVersion(assetVersion());
	}
}
