/*
 * Wraps the message in a one-element array so the platform single-line row layout shows it as the
 * only row.
 */
package com.cytalia.estate.personal;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows a single row holding a message, used in place of a list that came back empty.
 */
public class ErrorAdapter extends ArrayAdapter<String> {

	public ErrorAdapter(Context context, String message) {
		super(context, android.R.layout.simple_list_item_1, new String[] { message });
	}

}
