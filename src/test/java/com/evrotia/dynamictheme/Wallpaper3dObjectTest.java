/*
 * Checks the wallpaper object's instant moves and turns and its timed actions under Robolectric,
 * with the choreographer paused so that frames come only when a test moves the main looper's
 * clock. Every test starts from a fresh object whose view counts redraw requests in
 * mInvalidations. A test starts actions under a tag, moves the clock by a set number of
 * milliseconds, then reads the state back through getTranslation, getSelfRotation, getRotation and
 * getAlpha.
 */
package com.evrotia.dynamictheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.evrotia.dynamictheme.Wallpaper3dObject.Degree;
import com.go.gl.math3d.Point;
import com.go.gl.view.GLView;
import com.go.model.ModelItem;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class Wallpaper3dObjectTest {

	/**
	 * Tolerance for exact checks; checks taken mid-animation pass a wider delta because frame
	 * times do not land exactly on the midpoint.
	 */
	private static final float EPS = 0.01f;

	/**
	 * Raised by the view's invalidate, so a test can see that frames ask for redraws and that a
	 * cleaned-up object stops asking.
	 */
	private int mInvalidations;
	private Wallpaper3dObject mObject;

	@Before
	public void setUp() {
		// frames come only as the clock is moved on, so a test can stop between them
		ShadowChoreographer.setPaused(true);
		mObject = new Wallpaper3dObject("object", new GLView() {
			@Override
			public void invalidate() {
				mInvalidations++;
			}
		});
	}

	// one frame each 10 ms, the first of which starts the animators
	private static void advance(long millis) {
		// Each pass moves the clock 10 ms and runs what came due, so advance(500) gives 50 frames;
		// a count that is not a multiple of 10 rounds up, e.g. advance(15) gives two.
		for (long t = 0; t < millis; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	private float x() {
		return mObject.getTranslation().mXOffset;
	}

	/**
	 * An offset move along x only; the inner class needs an enclosing instance, hence mObject.new.
	 */
	private Wallpaper3dObject.MoveAction moveBy(float x, long duration) {
		return mObject.new MoveAction(x, 0, 0, duration, null);
	}

	private static void assertPoint(float x, float y, float z, float[] actual) {
		assertEquals(x, actual[0], EPS);
		assertEquals(y, actual[1], EPS);
		assertEquals(z, actual[2], EPS);
	}

	private float[] translation() {
		Wallpaper3dObject.Translation t = mObject.getTranslation();
		return new float[] {t.mXOffset, t.mYOffset, t.mZOffset};
	}

	/**
	 * Expects the bitmap, drawable and model to be freed by cleanUp itself, while the cancel of a
	 * running action comes only on a later looper pass.
	 */
	@Test
	public void cleanUpRecyclesClearsAndCancelsOnceThePostedClearRuns() {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		mObject.setDrawable(new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap));
		assertSame(bitmap, mObject.getDrawable().getBitmap());
		final boolean[] cleaned = new boolean[1];
		mObject.setModelItem(new ModelItem() {
			@Override
			public void cleanup() {
				cleaned[0] = true;
			}
		});
		final boolean[] cancelled = new boolean[1];
		Wallpaper3dObject.MoveAction move = moveBy(100, 1000);
		move.addAnimatorListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled[0] = true;
			}
		});
		mObject.startAction("move", move);
		// Ten frames, so the move is still running when cleanUp is called.
		advance(100);

		mObject.cleanUp();
		assertTrue(bitmap.isRecycled());
		assertNull(mObject.getDrawable().getBitmap());
		assertTrue(cleaned[0]);
		assertFalse(cancelled[0]);
		int invalidations = mInvalidations;
		advance(200);
		assertTrue(cancelled[0]);
		// Once the action is cancelled, no frame asks for another redraw.
		assertEquals(invalidations, mInvalidations);
	}

	@Test
	public void instantMovesAddToOrSetTheTranslation() {
		// move adds offsets: (5, 5, 0) + (10, 0, 1) = (15, 5, 1); moveTo replaces them, and the
		// two-point form is expected to end on its second point.
		mObject.move(new Point(5, 5, 0));
		mObject.move(new Point(10, 0, 1));
		assertPoint(15, 5, 1, translation());
		mObject.moveTo(new Point(1, 2, 3));
		assertPoint(1, 2, 3, translation());
		mObject.moveTo(new Point(0, 0, 0), new Point(-4, 0, 2));
		assertPoint(-4, 0, 2, translation());
	}

	@Test
	public void instantRotationsAddToSelfOrAroundPointRotation() {
		mObject.rotate(new Degree(10, 0, 5));
		mObject.rotate(new Degree(20, 0, 0));
		assertEquals(30, mObject.getSelfRotation().mXRotate, EPS);
		assertEquals(5, mObject.getSelfRotation().mZRotate, EPS);

		mObject.moveTo(new Point(30, 10, 0));
		// The pivot is expected relative to the object: (100, 50) minus the translation (30, 10)
		// gives (70, 40). The self rotation stays at the earlier 30.
		mObject.rotate(new Degree(0, 45, 0), new Point(100, 50, 0));
		Wallpaper3dObject.Rotation rotation = mObject.getRotation();
		assertEquals(45, rotation.mYRotate, EPS);
		assertEquals(70, rotation.mPx, EPS);
		assertEquals(40, rotation.mPy, EPS);
		assertEquals(30, mObject.getSelfRotation().mXRotate, EPS);
	}

	@Test
	public void timedMoveByOffsetStartsFromThePositionOnItsFirstFrame() {
		mObject.moveTo(new Point(10, 0, 0));
		mObject.startAction("move", moveBy(100, 1000));
		int invalidations = mInvalidations;
		advance(500);
		// From x = 10 with an offset of 100 over 1000 ms, the midpoint gives 10 + 50 = 60. Fifty
		// frames must give more than ten redraws.
		assertEquals(60, x(), 2);
		assertTrue(mInvalidations > invalidations + 10);
		// 1100 ms in all goes past the end, so x sits exactly on 10 + 100.
		advance(600);
		assertEquals(110, x(), EPS);
	}

	@Test
	public void timedMoveToStartsFromThePositionAtConstruction() {
		mObject.moveTo(new Point(10, 0, 0));
		// the start point of a move to a point is the one at construction
		Wallpaper3dObject.MoveAction moveTo = mObject.new MoveAction(new Point(20, 0, 0), 1000, null);
		mObject.moveTo(new Point(0, 0, 0));
		mObject.startAction("move", moveTo);
		// The start point was read at construction, so starting the action puts x back to 10
		// before any frame.
		assertEquals(10, x(), EPS);
		advance(1100);
		assertEquals(20, x(), EPS);
	}

	@Test
	public void rotateActionWithTiltTurnsAndTilts() {
		mObject.startAction("spin", mObject.new RotateAction(new Degree(0, 0, 90), null, new Degree(1, 2, 3), 1000, null));
		advance(500);
		Wallpaper3dObject.SelfRotation self = mObject.getSelfRotation();
		// Halfway through a 90 degree turn gives 45; the tilt's y is expected at 2 already by
		// then.
		assertEquals(45, self.mZRotate, 2);
		assertEquals(2, self.mTiltY, EPS);
		advance(600);
		assertEquals(90, self.mZRotate, EPS);
	}

	@Test
	public void alphaActionsFadeFromCurrentOrGivenAlpha() {
		// 51 is 0.2 of 255; fading to 1 gives 51 + (255 - 51) / 2 = 153 at the midpoint.
		mObject.setAlpha(51);
		mObject.startAction("fade", mObject.new AlphaAction(1f, 1000, null));
		advance(500);
		assertEquals(153, mObject.getAlpha(), 5);
		advance(600);
		assertEquals(255, mObject.getAlpha());

		// With a start and an end alpha and zero duration, the end value applies without a frame.
		mObject.startAction("fade", mObject.new AlphaAction(1f, 0f, 0, null));
		assertEquals(0, mObject.getAlpha());
		// only the upper bound is clamped
		mObject.startAction("fade", mObject.new AlphaAction(1f, 2f, 0, null));
		assertEquals(255, mObject.getAlpha());
	}

	@Test
	public void bezierMoveRunsThroughThePointsAndEndsOnTheLast() {
		// z equals x at each point, so any point on the path keeps them equal. Before any frame
		// the object sits on the first point.
		Point[] points = {new Point(0, 0, 0), new Point(10, 5, 10), new Point(20, -5, 20), new Point(30, 0, 30)};
		mObject.startAction("path", mObject.new BezierMoveAction(1000, null, 3, points));
		assertPoint(0, 0, 0, translation());
		advance(500);
		// z is given as x, so the path keeps them equal
		assertEquals(x(), mObject.getTranslation().mZOffset, EPS);
		assertTrue(x() > 0 && x() < 30);
		advance(600);
		assertPoint(30, 0, 30, translation());
	}

	@Test
	public void startDelayRepeatAndListenersReachTheAnimator() {
		final int[] repeats = new int[1];
		// 200 ms delay, 100 ms out and one reversed repeat 100 ms back. At 150 ms nothing has run,
		// so the translation is still null; by 250 ms it has moved, and by 550 ms it is back at 0
		// after one repeat callback.
		Wallpaper3dObject.MoveAction move = moveBy(10, 100);
		move.setStartDelay(200);
		move.setRepeat(ValueAnimator.REVERSE, 1);
		move.addAnimatorListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				repeats[0]++;
			}
		});
		mObject.startAction("move", move);
		advance(150);
		assertNull(mObject.getTranslation());
		advance(100);
		assertTrue(x() > 0);
		advance(300);
		assertEquals(1, repeats[0]);
		assertEquals(0, x(), EPS);
	}

	@Test
	public void groupsRunSequentiallyOrTogether() {
		// In sequence the fade waits for the move: at 500 ms x is near 50 and alpha is still 255;
		// at 1500 ms the move is done and the fade is half way, near 128.
		mObject.startActionsSequentially("seq", moveBy(100, 1000), mObject.new AlphaAction(0f, 1000, null));
		advance(500);
		assertEquals(50, x(), 5);
		assertEquals(255, mObject.getAlpha());
		advance(1000);
		assertEquals(100, x(), EPS);
		assertEquals(128, mObject.getAlpha(), 15);

		// Together, the new offset move starts from the 100 reached before, so x is near 150 at
		// 500 ms while alpha goes from 1 to 0.
		mObject.startActionsTogether("all", moveBy(100, 1000), mObject.new AlphaAction(1f, 0f, 1000, null));
		advance(500);
		assertEquals(150, x(), 5);
		assertEquals(128, mObject.getAlpha(), 15);
	}

	@Test
	public void aTagKeepsOneActionAndStopActionCancelsIt() {
		// Counts cancels on the actions it is added to: replacing a tagged action cancels it (1),
		// and stopAction cancels the current one (2) and leaves x frozen.
		final int[] cancels = new int[1];
		AnimatorListenerAdapter counter = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationCancel(Animator animation) {
				cancels[0]++;
			}
		};
		Wallpaper3dObject.MoveAction first = moveBy(100, 1000);
		first.addAnimatorListener(counter);
		mObject.startAction("move", first);
		advance(100);
		Wallpaper3dObject.MoveAction second = moveBy(-100, 1000);
		second.addAnimatorListener(counter);
		mObject.startAction("move", second);
		assertEquals(1, cancels[0]);

		advance(100);
		mObject.stopAction("move");
		assertEquals(2, cancels[0]);
		float x = x();
		advance(500);
		assertEquals(x, x(), EPS);

		// one still in its start delay is cancelled too, and never moves the object later
		Wallpaper3dObject.MoveAction delayed = moveBy(100, 100);
		delayed.setStartDelay(300);
		delayed.addAnimatorListener(counter);
		mObject.startAction("move", delayed);
		// A zero offset, so x can only change if the replaced delayed move still runs.
		mObject.startAction("move", moveBy(0, 100));
		assertEquals(3, cancels[0]);
		advance(600);
		assertEquals(x, x(), EPS);
	}

	@Test
	public void pauseFreezesEveryActionAndThoseStartedWhilePaused() {
		// Actions started while paused, alone or in a group, must not advance either. The self
		// rotation may still be null because no rotation has applied yet.
		mObject.startAction("move", moveBy(100, 1000));
		advance(200);
		mObject.onPause();
		mObject.startAction("fade", mObject.new AlphaAction(0f, 1000, null));
		mObject.startActionsTogether("spin", mObject.new RotateAction(new Degree(90, 0, 0), 1000, null));
		float x = x();
		int alpha = mObject.getAlpha();
		advance(500);
		assertEquals(x, x(), EPS);
		assertEquals(alpha, mObject.getAlpha());
		assertTrue(mObject.getSelfRotation() == null || mObject.getSelfRotation().mXRotate == 0);

		mObject.onResume();
		advance(200);
		assertTrue(x() > x);
		assertTrue(mObject.getAlpha() < alpha);
		assertTrue(mObject.getSelfRotation().mXRotate > 0);
	}

	@Test
	public void resumeActionResumesOnlyTheTaggedAction() {
		mObject.startAction("move", moveBy(100, 1000));
		mObject.startAction("fade", mObject.new AlphaAction(0f, 1000, null));
		advance(200);
		// Both tags are paused; only move is resumed, so alpha must stay where it was.
		mObject.pauseAction("move");
		mObject.pauseAction("fade");
		float x = x();
		int alpha = mObject.getAlpha();
		advance(200);
		assertEquals(x, x(), EPS);

		mObject.resumeAction("move");
		advance(200);
		assertTrue(x() > x);
		assertEquals(alpha, mObject.getAlpha());
	}
}
