package com.cytalia.estate;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;

public class MainActivityTest extends AppTest {

	@Test
	public void bottomButtonsSwitchTabAndTitle() {
		MainActivity main = start(MainActivity.class, new Intent());
		TextView title = (TextView) main.findViewById(R.id.title_txt);

		main.findViewById(R.id.groupbuy_button).performClick();
		assertEquals("团购", MainActivity.tabHost.getCurrentTabTag());
		assertEquals("团购", title.getText().toString());

		main.findViewById(R.id.news_button).performClick();
		assertEquals("资讯", MainActivity.tabHost.getCurrentTabTag());

		main.findViewById(R.id.personal_button).performClick();
		assertEquals("个人", MainActivity.tabHost.getCurrentTabTag());
		assertEquals("个人中心", title.getText().toString());

		main.findViewById(R.id.all_button).performClick();
		assertEquals("全部楼盘", MainActivity.tabHost.getCurrentTabTag());
	}
}
