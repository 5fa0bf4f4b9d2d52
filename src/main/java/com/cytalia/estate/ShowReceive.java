/*
 * Shows a title and a content text view, filling them from its title and content fields only when
 * both are non-null.
 */
package com.cytalia.estate;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ShowReceive extends Activity {

	TextView tv_title, tv_content;
	String title, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showreceive_activity);
		tv_title = (TextView) findViewById(R.id.title);
		tv_content = (TextView) findViewById(R.id.content);

		// Either field being null leaves both views with their layout text.
		if (title != null && content != null) {
			tv_title.setText(title);
			tv_content.setText(content);
		}
	}
}
