/*
 * Extends ViewPager so that a registered listener can stop the pager from intercepting touch
 * events, which leaves those events to its child views.
 */
package com.pelmelio.custom.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerView extends ViewPager {
	private OnInterceptTouchListener onInterceptTouchListener;

	public ViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// If the listener returns true, the pager does not take over the gesture, and the event
		// goes on to its children.
		if (onInterceptTouchListener != null && onInterceptTouchListener.onIntercep(ev)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnInterceptTouchListener(OnInterceptTouchListener onInterceptTouchListener) {
		this.onInterceptTouchListener = onInterceptTouchListener;
	}

	public interface OnInterceptTouchListener {
		boolean onIntercep(MotionEvent ev);
	}

}
