/*
 * Image button that darkens its background and image while pressed: touch down applies a
 * translucent black SRC_ATOP color filter to both, and touch up or cancel clears it, then the
 * superclass handles the event as usual.
 */
package com.cytalia.estate.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class EffectImageButton extends ImageButton {

	int textColor;

	public EffectImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch asks the parent not to intercept, so a scrolling parent cannot take over the
		// gesture mid-press and leave the filter on.
		getParent().requestDisallowInterceptTouchEvent(true);

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// state pressed
			Drawable background = getBackground();
			if (background != null) {
				background
						.setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
			}

			Drawable image = getDrawable();
			if (image != null) {
				image.setColorFilter(0x66000000, PorterDuff.Mode.SRC_ATOP);
			}
			invalidate();
			break;
		}
		// Cancel must clear the tint as well, or the button would stay dark after an interrupted
		// press; move events keep it.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// state normal

			Drawable background = getBackground();
			if (background != null) {
				background.clearColorFilter();
			}

			Drawable image = getDrawable();
			if (image != null) {
				image.clearColorFilter();
			}
			invalidate();
			break;
		}

		// The superclass still handles clicks and the pressed state.
		return super.onTouchEvent(event);

	}
}
