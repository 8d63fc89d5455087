package com.zalrotro.korea;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrotro.korea.activity.Main_Activity;
import com.zalrotro.korea.activity.Start_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (not a test): runs the launcher as a device would, follows the activity it opens,
 * saves target/start.png and prints the texts on screen.
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Paused frames advance only when run() moves the looper clock, so animations follow
		// simulated time.
		ShadowChoreographer.setPaused(true);
		Activity screen = Robolectric.buildActivity(Main_Activity.class).setup().get();
		run(8000);
		// Drains every recorded start. Only a Start_Activity is built and followed; other screens
		// are printed and left alone.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			System.out.println("opened: " + next.getComponent().getShortClassName());
			if (next.getComponent().getClassName().endsWith(".Start_Activity"))
				screen = Robolectric.buildActivity(Start_Activity.class, next).setup().get();
		}
		// Gives the home menu's intro time to finish before the capture.
		run(6000);

		View root = screen.getWindow().getDecorView();
		// the frame is drawn at the clock's time, as the device's renderer would (animations end where they stop)
		ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		// The decor view must be laid out by now; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + screen.getLocalClassName() + ", saved target/start.png");
		printTexts(root);
	}

	/** Frames and the looper run with the clock, so background work (data copy, version fetch) keeps pace. */
	static void run(long ms) throws InterruptedException {
		// Each step is 16 ms of looper time plus 16 ms of real sleep, about one 60 fps frame; 8000
		// ms is 500 steps.
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(16);
		}
	}

	static void printTexts(View view) {
		// A hidden view and everything under it print nothing.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
