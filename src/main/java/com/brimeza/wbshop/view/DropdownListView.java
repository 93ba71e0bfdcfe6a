/*
 * ListView that fires a pull-to-refresh callback when a finger lifts more than 50 pixels below
 * where it went down, with the list scrolled to its very top. Only one refresh runs at a time:
 * refreshing stays set until the owner calls onRefreshCompleteHeader.
 */
package com.brimeza.wbshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DropdownListView extends ListView {

	public interface OnRefreshListenerHeader {
		void onRefresh();
	}

	private OnRefreshListenerHeader listener;
	private boolean refreshing;
	private float downY;

	public DropdownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListenerHead(OnRefreshListenerHeader listener) {
		this.listener = listener;
	}

	public void onRefreshCompleteHeader() {
		refreshing = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && ev.getY() - downY > 50 && !refreshing
				&& getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= 0)) {
			refreshing = true;
			// setOnRefreshListenerHead must have been called before such a pull.
			listener.onRefresh();
		}
		// The event is still passed on, so normal scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}
}
