/*
 * Turns flings on a view into four directional callbacks. Registered as a view's touch listener,
 * it passes every event to its own GestureDetector, which calls onFling. onFling picks the
 * dominant axis and direction and calls the matching swipe method, which a subclass overrides to
 * return true when it handles the swipe.
 */
package de.sylarex.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.sylarex.util.CrashLogger;

public class SwipeListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private static final String TAG = "SwipeListener";

	/**
	 * The detector is built with this object as its listener, so onTouch and onFling form one loop
	 * within the instance.
	 */
	private GestureDetector gestureDetector = new GestureDetector(this);

	private static final int SWIPE_DISTANCE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	public SwipeListener() {
		super();
	}

	public boolean swipeRight() {
		CrashLogger.debug(TAG, "AndLib onSwipeRight()");
		return false;
	}

	public boolean swipeLeft() {
		CrashLogger.debug(TAG, "AndLib onSwipeLeft()");
		return false;
	}

	public boolean swipeTop() {
		CrashLogger.debug(TAG, "AndLib onSwipeTop()");
		return false;
	}

	public boolean swipeBottom() {
		CrashLogger.debug(TAG, "AndLib onSwipeBottom()");
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		CrashLogger.debug(TAG, "AndLib onFling()");
		boolean result = false;
		float diffX = e2.getX() - e1.getX();
		float diffY = e2.getY() - e1.getY();
		float absDistanceX = Math.abs(diffX);
		float absDistanceY = Math.abs(diffY);

		// The larger displacement picks the axis, and equal distances fall to the vertical branch;
		// distance and velocity must both exceed 100. For example, a fling from (10,10) to
		// (200,50) at 500 px/s gives diffX 190 against diffY 40, so it becomes swipeRight.
		if (absDistanceX > absDistanceY) {
			if (absDistanceX > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				if (diffX > 0f) {
					result = swipeRight();
				} else {
					result = swipeLeft();
				}
			}
		} else if (absDistanceY > SWIPE_DISTANCE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
			// Screen y grows downward, so a positive diffY means a swipe toward the bottom.
			if (diffY > 0f) {
				result = swipeBottom();
			} else {
				result = swipeTop();
			}
		}
		// The default hooks return false, so unless a subclass handles the swipe, the superclass
		// result is returned.
		if (result)
			return true;
		else
			return super.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
