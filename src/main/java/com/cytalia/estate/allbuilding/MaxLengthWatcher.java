/*
 * Keeps an edit box to at most maxLength characters: after each change any text past the limit is
 * deleted from the end, the cursor moves to the new end and a toast gives the limit.
 */
package com.cytalia.estate.allbuilding;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 限制输入字数：text past maxLength is cut off, with a toast.
 */
public class MaxLengthWatcher implements TextWatcher {

	private Context mContext;
	private int maxLength;
	private EditText editText;

	public MaxLengthWatcher(Context context, int maxLength, EditText editText) {
		this.mContext = context;
		this.maxLength = maxLength;
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only the first maxLength characters survive, even when the extra text was pasted into
		// the middle.
		if (s.length() > maxLength) {
			// The delete calls this watcher again, which then finds the length within the limit.
			s.delete(maxLength, s.length());
			// The cut may leave the cursor past the shortened text; with maxLength 10 and 12
			// characters typed, two are removed and the cursor sits at 10.
			editText.setSelection(s.length());
			Toast.makeText(mContext, "最多输入" + maxLength + "个字", Toast.LENGTH_SHORT).show();
		}
	}
}
