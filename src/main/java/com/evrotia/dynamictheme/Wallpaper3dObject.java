/*
 * Holds the placement of one drawable in a GL-drawn scene: its translation, scale, alpha, rotation
 * about its own centre and rotation about an anchor point. It animates that placement through
 * Action subclasses, each wrapping one ValueAnimator. On every frame an action writes interpolated
 * values into the shared outer fields (mTranslation, mSelfRotation, mRotation, mAlpha) and
 * invalidates mBaseView so the view redraws. Animators started through the tagged methods are kept
 * one per tag in mAnimatorMap, so onPause, onResume, stopAction and clearAllActions can reach
 * them. Actions with zero duration skip the animator and apply their final value at once.
 */
package com.evrotia.dynamictheme;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

import com.go.gl.graphics.BitmapGLDrawable;
import com.go.gl.graphics.GLDrawable;
import com.go.gl.math3d.Point;
import com.go.gl.view.GLContentView;
import com.go.gl.view.GLView;
import com.go.model.ModelItem;
import com.evrotia.dynamictheme.utils.Machine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class Wallpaper3dObject {

	// 平移
	private Translation mTranslation;
	/**
	 * Created lazily by saveAction, so it stays null until the first tagged start; every reader
	 * checks for null first.
	 */
	private HashMap<String, Animator> mAnimatorMap;
	/**
	 * Set by onPause and cleared by onResume; any action or set started while it is true is paused
	 * right after starting.
	 */
	private boolean mIsPaused;
	/**
	 * Current position offset. The outer field stays null until it is set or until the first move
	 * update creates it, and readers treat null as the origin.
	 */
	public static class Translation {
		public float mXOffset;
		public float mYOffset;
		public float mZOffset;
	}
	
	// 缩放
	private float mScale = 1f;
	
	// 透明
	private int mAlpha = 255;
	// 自身旋转
	private SelfRotation mSelfRotation;
	/**
	 * Angles about the object's own centre, plus tilt values copied unchanged from a
	 * RotateAction's tilt.
	 */
	public static class SelfRotation {
		public float mXRotate;
		public float mYRotate;
		public float mZRotate;
		public float mTiltX;
		public float mTiltY;
		public float mTiltZ;
	}
	// 绕点旋转
	private Rotation mRotation;
	/**
	 * Angles applied around a pivot; RotateAction stores the pivot relative to the current
	 * translation.
	 */
	public static class Rotation extends SelfRotation {
		public float mPx = -1f;
		public float mPy = -1f;
		public float mPz = -1f;
	}
	
	// 图片
	private GLDrawable mDrawable;
	// 是否为背景
	private boolean mIsBackground;
	
	private String mId;
	private ModelItem mModelItem;
	
	public static class DrawStyle{
		public int mWidth;
		public int mHeight;
		public int mStyle;
	}
	// 设置设备适配风格
	private DrawStyle mDrawStyle;

	private GLView mBaseView;

	private boolean mIsVisible = true;
	
	public Wallpaper3dObject(String id, GLView baseView) {
		mId = id;
		mBaseView = baseView;
	}

	public String getId() {
		return mId;
	}

	public void setTranslation(Translation translation) {
		mTranslation = translation;
	}
	
	public Translation getTranslation() {
		return mTranslation;
	}
	
	public GLDrawable getDrawable() {
		return mDrawable;
	}
	
	public void setScale(float scale) {
		mScale = scale;
	}
	
	public float getScale() {
		return mScale;
	}
	
	public void setAlpha(int alpha) {
		mAlpha = alpha;
	}
	
	public int getAlpha() {
		return mAlpha;
	}
	
	public void setSelfRotate(SelfRotation rotation) {
		mSelfRotation = rotation;
	}
	
	public SelfRotation getSelfRotation() {
		return mSelfRotation;
	}
	
	public void setRotate(Rotation rotation) {
		mRotation = rotation;
	}
	
	public Rotation getRotation() {
		return mRotation;
	}
	
	public void setDrawable(Drawable drawable) {
		mDrawable = GLDrawable.getDrawable(drawable);
	}
	
	public boolean isBackground() {
		return mIsBackground;
	}
	
	public void setBackground(boolean background) {
		mIsBackground = background;
	}
	
	public void setModelItem(ModelItem modelItem) {
		mModelItem = modelItem;
	}
	
	public ModelItem getModelItem() {
		return mModelItem;
	}
	
	/**
	 * The bitmap is recycled before clear() for BitmapGLDrawable. clearAllActions only posts the
	 * cancellation, so animators may still tick briefly; nulling mBaseView makes those late
	 * updates skip invalidate.
	 */
	public void cleanUp() {
		if (mDrawable != null) {
			if (mDrawable instanceof BitmapGLDrawable) {
				mDrawable.getBitmap().recycle();
			}
			mDrawable.clear();
		}
		if (mModelItem != null) {
			mModelItem.cleanup();
		}
		
		clearAllActions();
		
		mBaseView = null;
	}

	public boolean isVisible() {
		return mIsVisible;
	}
	
	public void setVisible(boolean visible) {
		mIsVisible = visible;
	}
	
	// 平移
	public void move(Point offsetXYZ) {
		MoveAction action = new MoveAction(offsetXYZ, 0, null);
		// The chosen constructor treats the point as a target, but setting mOffset makes
		// refreshProperties, run by the zero-duration start, recompute the target from the current
		// position. For example, translation (10,0,0) with offset (5,5,0) ends at (15,5,0).
		action.mOffset = offsetXYZ;
		action.start();
	}
	
	/**
	 * Starts from a snapshot of the current translation, or from the origin when none is set yet.
	 */
	public void moveTo(Point point) {
		Point offsetXYZ;
		if (mTranslation == null) {
			offsetXYZ = new Point();
		} else {
			offsetXYZ = new Point(mTranslation.mXOffset, mTranslation.mYOffset, mTranslation.mZOffset);
		}
		moveTo(offsetXYZ, point);
	}
	
	public void moveTo(Point from, Point to) {
		MoveAction action = new MoveAction(from, to, 0, null);
		action.start();
	}
	
	// 旋转
	public void rotate(Degree offset) {
		RotateAction action = new RotateAction(offset, null, 0, null);
		action.start();
	}
	
	public void rotate(Degree offset, Point anchor) {
		RotateAction action = new RotateAction(offset, anchor, 0, null);
		action.start();
	}
	
	/**
	 * Keeps at most one animator per tag. A started animator under the same tag, even one still in
	 * its start delay, is cancelled before it is replaced.
	 */
	private void saveAction(String tag, Animator animator) {
		if (mAnimatorMap == null) {
			mAnimatorMap = new HashMap<String, Animator>();
		}
		Animator a = mAnimatorMap.get(tag);
		if (a != null) {
			if (a.isStarted()) {
				a.cancel();
			}
		}
		mAnimatorMap.put(tag, animator);
	}
	
	/**
	 * The animator is registered before starting, so an earlier animator under the same tag is
	 * cancelled before this one runs. A zero-duration action still gets stored, though its
	 * animator never starts.
	 */
	public void startAction(String tag, Action action) {
		saveAction(tag, action.mAnimator);
		action.start();
	}
	
	/**
	 * Only each action's animator is played, and Action.start is not called, so the zero-duration
	 * shortcut does not apply. An offset MoveAction resolves its start position at its own first
	 * update, which comes after the earlier moves in the sequence.
	 */
	public void startActionsSequentially(String tag, Action ... actions) {
		AnimatorSet set = new AnimatorSet();
		ArrayList<Animator> animators = new ArrayList<Animator>(actions.length);
		for (int i = 0; i < actions.length; i++) {
			animators.add(actions[i].mAnimator);
		}
		saveAction(tag, set);
		set.playSequentially(animators);
		set.start();
		// Animator.pause exists only from API 19, so on older devices a set started while paused
		// keeps running.
		if (mIsPaused && Machine.IS_SDK_ABOVE_KITKAT) {
			set.pause();
		}
	}
	
	/**
	 * Same as the sequential version, except all animators start together.
	 */
	public void startActionsTogether(String tag, Action ... actions) {
		AnimatorSet set = new AnimatorSet();
		ArrayList<Animator> animators = new ArrayList<Animator>(actions.length);
		for (int i = 0; i < actions.length; i++) {
			animators.add(actions[i].mAnimator);
		}
		saveAction(tag, set);
		set.playTogether(animators);
		set.start();
		if (mIsPaused && Machine.IS_SDK_ABOVE_KITKAT) {
			set.pause();
		}
	}
	
	/**
	 * Does nothing on older API levels or for an unknown tag.
	 */
	public void pauseAction(String tag) {
		if (Machine.IS_SDK_ABOVE_KITKAT && mAnimatorMap != null) {
			Animator animator = mAnimatorMap.get(tag);
			if (animator != null) {
				animator.pause();
			}
		}
	}
	
	public void resumeAction(String tag) {
		if (Machine.IS_SDK_ABOVE_KITKAT && mAnimatorMap != null) {
			Animator animator = mAnimatorMap.get(tag);
			if (animator != null) {
				animator.resume();
			}
		}
	}
	
	/**
	 * Walks every stored animator, including ones that have already ended.
	 */
	public void onPause() {
		mIsPaused = true;
		if (Machine.IS_SDK_ABOVE_KITKAT && mAnimatorMap != null) {
			Set<String> set = mAnimatorMap.keySet();
			for (String tag : set) {
				Animator a = mAnimatorMap.get(tag);
				a.pause();
			}
		}
	}
	
	public void onResume() {
		mIsPaused = false;
		if (Machine.IS_SDK_ABOVE_KITKAT && mAnimatorMap != null) {
			Set<String> set = mAnimatorMap.keySet();
			for (String tag : set) {
				Animator a = mAnimatorMap.get(tag);
				a.resume();
			}
		}
	}
	
	/**
	 * Removing the animator before cancelling it also keeps later onPause and onResume calls from
	 * touching it.
	 */
	public void stopAction(String tag) {
		if (mAnimatorMap != null) {
			Animator a = mAnimatorMap.remove(tag);
			if (a != null) {
				a.cancel();
			}
		}
	}
	
	/**
	 * The cancellation runs later on the GL thread through GLContentView.postStatic. The runnable
	 * reads the map when it runs, so animators saved between posting and running are cancelled
	 * too.
	 */
	public void clearAllActions() {
		if (mAnimatorMap != null) {
			GLContentView.postStatic(new Runnable() {
				@Override
				public void run() {
					Set<String> set = mAnimatorMap.keySet();
					for (String tag : set) {
						Animator a = mAnimatorMap.get(tag);
						a.cancel();
					}
					mAnimatorMap.clear();
				}
			});
		}
	}
	
	public DrawStyle getDrawStyle() {
		return mDrawStyle;
	}
	
	public void setDrawStyle(DrawStyle drawStyle) {
		mDrawStyle = drawStyle;
	}
	
	/**
	 * Base of every animation. A subclass constructor sets the animator's values, duration and
	 * interpolator, and fills mValues so that its last element is the final value.
	 */
	public abstract class Action {

		ValueAnimator mAnimator;
		String mTag;
		Object[] mValues;
		
		public abstract void refreshProperties();
		public abstract void onAnimationUpdate(Object animatedValue);
		
		public Action() {
			mAnimator = new ValueAnimator();
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Action.this.onAnimationUpdate(animation.getAnimatedValue());
				}
			});
		}
		
		public void setFloatValue(float ...values) {
			mAnimator.setFloatValues(values);
		}
		
		public void setStartDelay(long startDelay) {
			mAnimator.setStartDelay(startDelay);
		}
		
		/**
		 * The zero-duration path calls refreshProperties and applies the last value: 1f for the
		 * float actions, or the final sampled point for a bezier move. The animated path instead
		 * relies on onAnimationUpdate resolving null endpoints on its first frame.
		 */
		void start() {
			if (mAnimator.getDuration() <= 0) {
				refreshProperties();
				onAnimationUpdate(mValues[mValues.length - 1]);
			} else {
				mAnimator.start();
				if (mIsPaused && Machine.IS_SDK_ABOVE_KITKAT) {
					mAnimator.pause();
				}
			}
		}
		
		void stop() {
			mAnimator.cancel();
		}
		
		public void addAnimatorListener(Animator.AnimatorListener listener) {
			mAnimator.addListener(listener);
		}
		
		/**
		 * Passes straight through to ValueAnimator's repeat mode and repeat count.
		 */
		public void setRepeat(int mode, int count) {
			mAnimator.setRepeatMode(mode);
			mAnimator.setRepeatCount(count);
		}
	}
	
	/**
	 * Moves in one of three ways. With an offset, the endpoints are resolved at the first update.
	 * With a target only, the start is snapshotted at construction. With both points given, they
	 * are used as passed.
	 */
	public class MoveAction extends Action {

		Point mOffset;
		Point mFrom;
		Point mTo;

		public MoveAction(float xOffset, float yOffset, float zOffset, long duration, Interpolator timeInterpolator) {
			mValues = new Float[]{0f, 1f};
			mAnimator.setFloatValues(0f, 1f);
			mOffset = new Point(xOffset, yOffset, zOffset);
			mAnimator.setDuration(duration);
			mAnimator.setInterpolator(timeInterpolator);
		}
		
		/**
		 * The start position is read when the action is built, not when it starts, so a delayed
		 * action begins from where the object was at construction.
		 */
		public MoveAction(Point to, long duration, Interpolator timeInterpolator) {
			mValues = new Float[]{0f, 1f};
			mAnimator.setFloatValues(0f, 1f);
			Point from;
			if (mTranslation == null) {
				from = new Point();
			} else {
				from = new Point(mTranslation.mXOffset, mTranslation.mYOffset, mTranslation.mZOffset);
			}
			mFrom = from;
			mTo = to;
			mAnimator.setDuration(duration);
			mAnimator.setInterpolator(timeInterpolator);
		}

		public MoveAction(Point from, Point to, long duration, Interpolator timeInterpolator) {
			mValues = new Float[]{0f, 1f};
			mAnimator.setFloatValues(0f, 1f);
			mFrom = from;
			mTo = to;
			mAnimator.setDuration(duration);
			mAnimator.setInterpolator(timeInterpolator);
		}

		@Override
		public void refreshProperties() {
			if (mOffset != null) {
				if (mTranslation == null) {
					mFrom = new Point();
				} else {
					mFrom = new Point(mTranslation.mXOffset, mTranslation.mYOffset, mTranslation.mZOffset);
				}
				mTo = new Point(mFrom.x + mOffset.x, mFrom.y + mOffset.y, mFrom.z + mOffset.z);
			}
		}

		@Override
		public void onAnimationUpdate(Object animatedValue) {
			// Linear blend per axis. For example, from (0,0,0) to (100,50,0) at per 0.25 gives
			// (25,12.5,0).
			Float per = (Float) animatedValue;
			if (mFrom == null || mTo == null) {
				refreshProperties();
			}
			if (mTranslation == null) {
				mTranslation = new Translation();
			}
			mTranslation.mXOffset = mFrom.x + (mTo.x - mFrom.x) * per;
			mTranslation.mYOffset = mFrom.y + (mTo.y - mFrom.y) * per;
			mTranslation.mZOffset = mFrom.z + (mTo.z - mFrom.z) * per;
			if (mBaseView != null) {
				mBaseView.invalidate();
			}
		}
		
	}
	
	/**
	 * Precomputes a sampled smooth path. The animator then steps linearly between neighbouring
	 * samples, so the smoothness of the motion depends on stepsPerSegment.
	 */
	public class BezierMoveAction extends Action {

		public BezierMoveAction(long duration, Interpolator timeInterpolator, int stepsPerSegment, Point ...points) {
			ArrayList<Point> bezierPoints = generateBezierPoints(stepsPerSegment, points);
			mValues = bezierPoints.toArray();
			mAnimator.setObjectValues(mValues);
			mAnimator.setEvaluator(new TypeEvaluator<Point>() {
				
				// A single Point is reused for every evaluation; onAnimationUpdate copies its
				// coordinates at once, so nothing holds on to the shared instance.
				Point mPoint = new Point();
				@Override
				public Point evaluate(float fraction, Point startValue,
						Point endValue) {
					float xOffset = startValue.x + (endValue.x - startValue.x) * fraction;
					float yOffset = startValue.y + (endValue.y - startValue.y) * fraction;
					float zOffset = startValue.z + (endValue.z - startValue.z) * fraction;
					mPoint.set(xOffset, yOffset, zOffset);
					return mPoint;
				}
			});
			mAnimator.setDuration(duration);
			mAnimator.setInterpolator(timeInterpolator);
		}

		// Samples a smooth path through the given points, joining neighbours with cubic bezier segments
		private ArrayList<Point> generateBezierPoints(int stepsPerSegment, Point[] originPoint) {
			ArrayList<Point> bezierPoints = new ArrayList<Point>();
			
			int originCount = originPoint.length;
			
			// Midpoints wrap around, so the last one lies between the last and first points. For
			// A(0,0), B(10,0) and C(10,10) the midpoints are (5,0), (10,5) and (5,5).
			Point[] midPoints = new Point[originCount];
			for (int i = 0; i < originCount; i++) {
				int nextI = (i + 1) % originCount;
				midPoints[i] = new Point();
				midPoints[i].x = (originPoint[i].x + originPoint[nextI].x) / 2;
				midPoints[i].y = (originPoint[i].y + originPoint[nextI].y) / 2;
				midPoints[i].z = (originPoint[i].z + originPoint[nextI].z) / 2;
			}
			
			// Two handles per point: index 2i is the incoming handle of point i and 2i+1 its
			// outgoing handle.
			Point[] extraPoints = new Point[originCount * 2];
			for (int i = 0; i < extraPoints.length; i++) {
				extraPoints[i] = new Point();
			}
			final float SCALE = 0.6f;
			// Each handle pair is the two neighbouring midpoints, shifted so their average lands
			// on the point and then pulled 60% of the way back toward it. For B above, the shift
			// is (2.5,-2.5), the incoming handle is (8.5,-1.5) and the outgoing handle is
			// (11.5,1.5).
			for (int i = 0; i < originCount; i++) {
				int backI = (i + originCount - 1) % originCount;
				Point midInMid = new Point();
				midInMid.x = (midPoints[i].x + midPoints[backI].x) / 2;
				midInMid.y = (midPoints[i].y + midPoints[backI].y) / 2;
				midInMid.z = (midPoints[i].z + midPoints[backI].z) / 2;
				float dx = originPoint[i].x - midInMid.x;
				float dy = originPoint[i].y - midInMid.y;
				float dz = originPoint[i].z - midInMid.z;
				int handleI = i * 2;
				
				extraPoints[handleI].x = midPoints[backI].x + dx;
				extraPoints[handleI].y = midPoints[backI].y + dy;
				extraPoints[handleI].z = midPoints[backI].z + dz;
				float ddx = (extraPoints[handleI].x - originPoint[i].x) * SCALE;
				float ddy = (extraPoints[handleI].y - originPoint[i].y) * SCALE;
				float ddz = (extraPoints[handleI].z - originPoint[i].z) * SCALE;
				extraPoints[handleI].x = originPoint[i].x + ddx;
				extraPoints[handleI].y = originPoint[i].y + ddy;
				extraPoints[handleI].z = originPoint[i].z + ddz;

				handleI = (handleI + 1) % (originCount * 2);
				extraPoints[handleI].x = midPoints[i].x + dx;
				extraPoints[handleI].y = midPoints[i].y + dy;
				extraPoints[handleI].z = midPoints[i].z + dz;
				ddx = (extraPoints[handleI].x - originPoint[i].x) * SCALE;
				ddy = (extraPoints[handleI].y - originPoint[i].y) * SCALE;
				ddz = (extraPoints[handleI].z - originPoint[i].z) * SCALE;
				extraPoints[handleI].x = originPoint[i].x + ddx;
				extraPoints[handleI].y = originPoint[i].y + ddy;
				extraPoints[handleI].z = originPoint[i].z + ddz;
			}
			
			Point[] controlPoint = new Point[4];
			
			// Segments join only consecutive points and never close back to the first, so n points
			// give n-1 segments and (n-1)*(stepsPerSegment+1) samples.
			for (int i = 0; i < originCount - 1; i++) {
				controlPoint[0] = originPoint[i];
				int handleI = i * 2;
				// The segment runs from point i through its outgoing handle and the next point's
				// incoming handle (index 2i+2) to point i+1.
				controlPoint[1] = extraPoints[handleI + 1];
				handleI = (handleI + 2) % (originCount * 2);
				controlPoint[2] = extraPoints[handleI];
				int j = (i + 1) % originCount;
				controlPoint[3] = originPoint[j];
				
				// Each segment is sampled from u = 1 (point i) down to u = 0 (point i+1). For
				// example, stepsPerSegment 4 gives u = 1, .75, .5, .25, 0, which is five samples. The
				// shared endpoint is added again by the next segment.
				for (int k = stepsPerSegment; k >= 0; k--) {
					float u = (float) k / stepsPerSegment;
					float px = bezierX(u, controlPoint);
					float py = bezierY(u, controlPoint);
					float pz = bezierZ(u, controlPoint);
					bezierPoints.add(new Point(px, py, pz));
				}
						
			}
			return bezierPoints;
		}
		
		/**
		 * Cubic Bernstein form with u weighting controlP[0]: u=1 returns controlP[0], u=0 returns
		 * controlP[3], and u=0.5 weights the four points 1/8, 3/8, 3/8 and 1/8.
		 */
		float bezierX(float uu, Point[] controlP) {
	        float part0 = controlP[0].x * uu * uu * uu;
	        float part1 = controlP[1].x * 3 * uu * uu * (1 - uu);
	        float part2 = controlP[2].x * 3 * uu * (1 - uu) * (1 - uu);
	        float part3 = controlP[3].x * (1 - uu) * (1 - uu) * (1 - uu);
	        return part0 + part1 + part2 + part3;
	    }

	    float bezierY(float uu, Point[] controlP) {
	        float part0 = controlP[0].y * uu * uu * uu;
	        float part1 = controlP[1].y * 3 * uu * uu * (1 - uu);
	        float part2 = controlP[2].y * 3 * uu * (1 - uu) * (1 - uu);
	        float part3 = controlP[3].y * (1 - uu) * (1 - uu) * (1 - uu);
	        return part0 + part1 + part2 + part3;
	    }
	    
	    float bezierZ(float uu, Point[] controlP) {
	        float part0 = controlP[0].z * uu * uu * uu;
	        float part1 = controlP[1].z * 3 * uu * uu * (1 - uu);
	        float part2 = controlP[2].z * 3 * uu * (1 - uu) * (1 - uu);
	        float part3 = controlP[3].z * (1 - uu) * (1 - uu) * (1 - uu);
	        return part0 + part1 + part2 + part3;
	    }

		/**
		 * The path is fixed at construction, so there is nothing to resolve.
		 */
		@Override
		public void refreshProperties() {
			
		}

		@Override
		public void onAnimationUpdate(Object animatedValue) {
			Point point = (Point) animatedValue;
			if (mTranslation == null) {
				mTranslation = new Translation();
			}
			mTranslation.mXOffset = point.x;
			mTranslation.mYOffset = point.y;
			mTranslation.mZOffset = point.z;
			if (mBaseView != null) {
				mBaseView.invalidate();
			}
		}
		
	}
	
	/**
	 * Rotation amounts per axis, used as offsets and as the from and to angles.
	 */
	public static class Degree {
		public float x;
		public float y;
		public float z;
		
		public Degree() {
			
		}
		
		public Degree(float x, float y, float z) {
			set(x, y, z);
		}
		
		public Degree set(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
			return this;
		}
		
		public Degree set(Point point) {
			x = point.x;
			y = point.y;
			z = point.z;
			return this;
		}
	}
	
	/**
	 * Rotates by a relative offset. With no anchor it drives mSelfRotation, and with an anchor it
	 * drives mRotation around that pivot. A tilt, when given, is copied unchanged on every frame.
	 */
	public class RotateAction extends Action {

		Degree mOffset;
		Degree mFrom;
		Degree mTo;
		Point mAnchor;
		Degree mTilt;
		
		public RotateAction(Degree offset, long duration, Interpolator timeInterpolator) {
			this(offset, null, duration, timeInterpolator);
		}

		public RotateAction(Degree offset, Point anchor, long duration, Interpolator timeInterpolator) {
			this(offset, anchor, null, duration, timeInterpolator);
		}
		
		public RotateAction(Degree offset, Point anchor, Degree tilt, long duration, Interpolator timeInterpolator) {
			mValues = new Float[]{0f, 1f};
			mAnimator.setFloatValues(0f, 1f);
			mOffset = offset;
			mAnchor = anchor;
			mTilt = tilt;
			mAnimator.setDuration(duration);
			mAnimator.setInterpolator(timeInterpolator);
		}
		
		@Override
		public void refreshProperties() {
			if (mOffset != null) {
				if (mAnchor == null) {
					if (mSelfRotation == null) {
						mFrom = new Degree();
					} else {
						mFrom = new Degree(mSelfRotation.mXRotate, mSelfRotation.mYRotate, mSelfRotation.mZRotate);
					}
					mTo = new Degree(mFrom.x + mOffset.x, mFrom.y + mOffset.y, mFrom.z + mOffset.z);
				} else {
					if (mRotation == null) {
						mFrom = new Degree();
					} else {
						mFrom = new Degree(mRotation.mXRotate, mRotation.mYRotate, mRotation.mZRotate);
					}
					mTo = new Degree(mFrom.x + mOffset.x, mFrom.y + mOffset.y, mFrom.z + mOffset.z);
				}
			}
		}
		
		@Override
		public void onAnimationUpdate(Object animatedValue) {
			Float per = (Float) animatedValue;
			if (mFrom == null || mTo == null) {
				refreshProperties();
			}
			if (mAnchor == null) {
				if (mSelfRotation == null) {
					mSelfRotation = new SelfRotation();
				}
				if (mTilt != null) {
					mSelfRotation.mTiltX = mTilt.x;
					mSelfRotation.mTiltY = mTilt.y;
					mSelfRotation.mTiltZ = mTilt.z;
				}
				mSelfRotation.mXRotate = mFrom.x + (mTo.x - mFrom.x) * per;
				mSelfRotation.mYRotate = mFrom.y + (mTo.y - mFrom.y) * per;
				mSelfRotation.mZRotate = mFrom.z + (mTo.z - mFrom.z) * per;
			} else {
				if (mRotation == null) {
					mRotation = new Rotation();
				}
				// The pivot is recomputed on every frame against the current translation. For
				// example, anchor (100,0,0) with translation (30,0,0) gives mPx 70.
				if (mTranslation != null) {
					mRotation.mPx = mAnchor.x - mTranslation.mXOffset;
					mRotation.mPy = mAnchor.y - mTranslation.mYOffset;
					mRotation.mPz = mAnchor.z - mTranslation.mZOffset;
				} else {
					mRotation.mPx = mAnchor.x;
					mRotation.mPy = mAnchor.y;
					mRotation.mPz = mAnchor.z;
				}
				if (mTilt != null) {
					mRotation.mTiltX = mTilt.x;
					mRotation.mTiltY = mTilt.y;
					mRotation.mTiltZ = mTilt.z;
				}
				mRotation.mXRotate = mFrom.x + (mTo.x - mFrom.x) * per;
				mRotation.mYRotate = mFrom.y + (mTo.y - mFrom.y) * per;
				mRotation.mZRotate = mFrom.z + (mTo.z - mFrom.z) * per;
			}
			if (mBaseView != null) {
				mBaseView.invalidate();
			}
		}
		
	}
	
	/**
	 * from and to are fractions of full opacity; they are scaled by 255 on each update.
	 */
	public class AlphaAction extends Action {

		float mFrom;
		float mTo;

		public AlphaAction(float from, float to, long duration, Interpolator timeInterpolator) {
			mValues = new Float[]{0f, 1f};
			mAnimator.setFloatValues(0f, 1f);
			mFrom = from;
			mTo = to;
			mAnimator.setDuration(duration);
			mAnimator.setInterpolator(timeInterpolator);
		}
		
		/**
		 * The start alpha is read from mAlpha at construction. For example, 51 becomes 0.2.
		 */
		public AlphaAction(float to, long duration, Interpolator timeInterpolator) {
			mValues = new Float[]{0f, 1f};
			mAnimator.setFloatValues(0f, 1f);
			mFrom = mAlpha / 255f;
			mTo = to;
			mAnimator.setDuration(duration);
			mAnimator.setInterpolator(timeInterpolator);
		}

		@Override
		public void refreshProperties() {
			
		}

		@Override
		public void onAnimationUpdate(Object animatedValue) {
			Float per = (Float) animatedValue;
			// For example, from 0.2 to 1 at per 0.5 gives round(153.0) = 153. Only the upper bound
			// is clamped, so interpolators that overshoot cannot push the value past 255.
			mAlpha = Math.min(255, Math.round(255 * (mFrom + (mTo - mFrom) * per)));
			if (mBaseView != null) {
				mBaseView.invalidate();
			}
		}
		
	}
	
}
