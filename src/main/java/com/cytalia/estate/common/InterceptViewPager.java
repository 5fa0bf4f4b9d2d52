/*
 * Records where each touch starts and, once a move goes further sideways than up or down, asks its
 * parent to stop intercepting, then lets the normal pager handling run.
 */
package com.cytalia.estate.common;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for the top-news header of the news list. While the user drags it sideways the
 * list may not take the touch away.
 */
public class InterceptViewPager extends ViewPager {

	private float downX;
	private float downY;

	public InterceptViewPager(Context context) {
		super(context);
	}

	public InterceptViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move of 30 px across and 10 px down counts as sideways, a tie does not; once
			// asked, the parent stays off for the rest of that gesture.
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
