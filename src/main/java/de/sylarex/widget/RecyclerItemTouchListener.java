/*
 * Turns single taps on RecyclerView rows into index callbacks. Events go through a GestureDetector
 * whose listener reports only tap-up, so the check at the if passes on that event alone. The row
 * under the touch is then looked up; if its element is selectable, the callback receives the
 * adapter position and row view, and the event is consumed.
 */
package de.sylarex.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import de.sylarex.callback.Callbacks;

public class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener
{
	private GestureDetector gestureDetector;
	private Callbacks.IndexedCallback<View> clickListener;

	public RecyclerItemTouchListener(Context context, Callbacks.IndexedCallback<View> clickListener)
	{
		this.clickListener = clickListener;

		gestureDetector = new GestureDetector(context, new SingleTapListener());
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
	{
		View childView = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

		if(childView != null && clickListener != null && gestureDetector.onTouchEvent(motionEvent))
		{
			int adapterPosition = recyclerView.getChildAdapterPosition(childView);
			// The RecyclerView's adapter must be a SimpleViewElementAdapter; any other adapter
			// makes this cast throw ClassCastException.
			SimpleViewElementAdapter adapter = (SimpleViewElementAdapter)recyclerView.getAdapter();
			// A row whose removal is pending layout has no adapter position and is not reported.
			ViewElement element = adapterPosition != RecyclerView.NO_POSITION ? adapter.getElement(adapterPosition) : null;
			if(element != null && element.isSelectable())
			{
				clickListener.accept(adapterPosition, childView);
				return true;
			}
		}

		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent)
	{
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean b)
	{
	}
}
