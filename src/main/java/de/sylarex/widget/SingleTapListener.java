/*
 * Reports a gesture only on single tap-up; every other callback keeps the default, which returns
 * false.
 */
package de.sylarex.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SingleTapListener extends GestureDetector.SimpleOnGestureListener
{
	@Override
	public final boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}
}
