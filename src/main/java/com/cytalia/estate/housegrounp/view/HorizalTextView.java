/*
 * LinearLayout subclass that adds no behavior of its own; each of its four constructors only
 * passes its arguments to the matching LinearLayout constructor.
 */
package com.cytalia.estate.housegrounp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HorizalTextView extends LinearLayout {

	public HorizalTextView(Context context) {
		super(context);
	}

	public HorizalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizalTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The four-argument LinearLayout constructor exists only from API 21, which this annotation
	 * marks.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public HorizalTextView(Context context, AttributeSet attrs, int defStyleAttr,
						   int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}



}
