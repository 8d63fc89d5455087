/*
 * Starts a VersionServer on port 80 that answers a given text, then checks the update notice. A
 * newer number shows the home banner: its cancel hides it, and its OK opens the store page and
 * finishes the screen. At launch, a newer number instead shows the splash prompt, whose cancel
 * goes home. The same version, no server or a short text show nothing. Each server is stopped
 * after its test.
 */
package com.zalrotro.korea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.zalrotro.korea.activity.Main_Activity;
import com.zalrotro.korea.activity.Start_Activity;
import com.zalrotro.korea.phone.total.ia.R;
import com.zalrotro.korea.stub.VersionServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The version text comes from the stand-in server; stubs/hosts points the code's hosts at it. */
public class UpdateNoticeTest extends StartBase {

	VersionServer server;

	void serve(String text) throws Exception {
		server = new VersionServer(text, 80);
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	@Test
	public void newerVersionShowsTheBannerOnTheHomeMenu() throws Exception {
		installed();
		// The served body is the word version followed by a number, here one above the asset
		// version.
		serve("version" + (assetVersion() + 1));
		Start_Activity start = home();
		View banner = start.findViewById(R.id.version_content);
		assertEquals(View.VISIBLE, banner.getVisibility());

		start.findViewById(R.id.version_cancel).performClick();
		assertEquals(View.INVISIBLE, banner.getVisibility());
		start.findViewById(R.id.version_ok).performClick();
		assertEquals("market://details?id=" + start.getPackageName(),
				shadowOf(start).getNextStartedActivity().getDataString());
		assertTrue(start.isFinishing());
	}

	@Test
	public void newerVersionShowsThePromptAtLaunchAndCancelGoesHome() throws Exception {
		installed();
		serve("version" + (assetVersion() + 1));
		ActivityController<Main_Activity> main = Robolectric.buildActivity(Main_Activity.class);
		// While the update prompt waits on the splash, the launch opens no activity.
		assertEquals(0, launch(main).size());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_content).getVisibility());

		main.get().findViewById(R.id.ib_cancel).performClick();
		assertTrue(opened(main.get()).contains(StartTest.START));
	}

	@Test
	public void sameVersionShowsNoNotice() throws Exception {
		installed();
		serve("version" + assetVersion());
		assertTrue(launch(Robolectric.buildActivity(Main_Activity.class)).contains(StartTest.START));
		assertEquals(View.INVISIBLE, home().findViewById(R.id.version_content).getVisibility());
	}

	@Test
	public void noAnswerOrShortTextShowsNoNotice() throws Exception {
		installed();
		assertEquals(View.INVISIBLE, home().findViewById(R.id.version_content).getVisibility());
		// A two-character text is too short to carry a version, so the banner stays hidden as with
		// no answer.
		serve("v1");
		assertEquals(View.INVISIBLE, home().findViewById(R.id.version_content).getVisibility());
	}
}
