/*
 * Steps frames by hand in 10 ms passes, as the paused choreographer leaves the clock to the test,
 * and prints the object's state after each stage. print reads the translation and self rotation
 * without null checks, which holds because the first rotate and move come before the first print.
 */
package com.evrotia.dynamictheme.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.evrotia.dynamictheme.Wallpaper3dObject;
import com.evrotia.dynamictheme.Wallpaper3dObject.Degree;
import com.go.gl.math3d.Point;
import com.go.gl.view.GLView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The host's part, with Robolectric as the Android host: one object with an image, moved and turned
 * at once, then by timed actions stepped frame by frame, paused, resumed and cleaned up.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperExample {

	private Wallpaper3dObject mObject;

	@Test
	public void run() {
		ShadowChoreographer.setPaused(true);
		mObject = new Wallpaper3dObject("planet", new GLView());
		Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		mObject.setDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap));

		mObject.rotate(new Degree(0, 0, 30));
		mObject.move(new Point(10, 20, 0));
		print("rotate by (0, 0, 30), move by (10, 20, 0)");

		// The target lies 100 along x from the (10, 20, 0) set by move, and alpha goes to 0.2 of
		// full over the same second.
		mObject.startAction("move", mObject.new MoveAction(new Point(110, 20, 0), 1000, null));
		mObject.startAction("fade", mObject.new AlphaAction(0.2f, 1000, null));
		frames(250);
		print("timed move to (110, 20, 0) and fade to 0.2, after 250 ms");
		frames(250);
		print("after 500 ms");

		// No frame may change the printed values until onResume.
		mObject.onPause();
		frames(500);
		print("paused for 500 ms");
		mObject.onResume();
		frames(600);
		print("resumed, after 600 ms more");

		mObject.cleanUp();
		// Runs the work cleanUp left queued on the main looper, such as clearing the drawable and
		// cancelling actions.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("cleaned up: bitmap recycled " + bitmap.isRecycled());
	}

	private static void frames(long millis) {
		for (long t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private void print(String step) {
		Wallpaper3dObject.Translation t = mObject.getTranslation();
		System.out.printf("%s: translation (%.1f, %.1f, %.1f), z rotation %.1f, alpha %d%n", step,
				t.mXOffset, t.mYOffset, t.mZOffset, mObject.getSelfRotation().mZRotate, mObject.getAlpha());
	}
}
