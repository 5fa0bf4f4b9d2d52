/*
 * Compound view holding a text field with icons on its right. The text starts read-only, tapping
 * the edit icon makes it editable, and a call icon appears when the showCall attribute is true.
 * Every constructor passes to init, which inflates the layout into this view and reads leftText
 * and showCall from XML when attributes exist. It then runs initView to bind the children and
 * apply those values.
 */
package com.cytalia.estate.housegrounp.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytalia.estate.R;

/**
 * 编辑框右侧有图片的编辑框
 */
public class EditTextRightIconView extends LinearLayout {

	private LayoutInflater inflater;
	private Context mContext;
	private EditText etLeftContent;
	private ImageView ivRightCallPhone;
	private ImageView ivRightModetify;
	private View view;
	private String leftText;
	private boolean isShowCall;

	public EditTextRightIconView(Context context) {
		super(context);
		init(context, null, 0, 0);
	}

	public EditTextRightIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0, 0);
	}

	public EditTextRightIconView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr, 0);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EditTextRightIconView(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs, defStyleAttr, defStyleRes);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Because this view is the root, the layout is attached here as its children and the
		// returned view is this layout itself, so later lookups search these children.
		view = inflater.inflate(R.layout.activity_edittest_right, this);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.EditTextRightIconView);
			// A missing text gives null; a missing flag gives false.
			leftText = a.getString(R.styleable.EditTextRightIconView_leftText);
			isShowCall = a.getBoolean(R.styleable.EditTextRightIconView_showCall, false);
			// Recycling releases the styled attributes once both values have been copied into
			// fields.
			a.recycle();
		}

		initView();
	}

	private void initView() {
		etLeftContent = (EditText) view.findViewById(R.id.et_left_content);
		cantModefiyEt();
		ivRightCallPhone = (ImageView) view.findViewById(R.id.call_phone);
		ivRightModetify = (ImageView) view.findViewById(R.id.edit_phone);
		etLeftContent.setText(leftText);
		// When the flag is false, the call icon keeps whatever visibility the layout gives it.
		if (isShowCall) {
			ivRightCallPhone.setVisibility(View.VISIBLE);
		}
		ivRightModetify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				canModefiyEt();
			}
		});
	}

	/**
	 * Clearing focusable, enabled and focusable-in-touch-mode together keeps the field from taking
	 * focus. canModefiyEt sets all three back to true.
	 */
	private void cantModefiyEt() {
		etLeftContent.setFocusable(false);
		etLeftContent.setEnabled(false);
		etLeftContent.setFocusableInTouchMode(false);
	}

	private void canModefiyEt() {
		etLeftContent.setFocusable(true);
		etLeftContent.setEnabled(true);
		etLeftContent.setFocusableInTouchMode(true);
	}
}
