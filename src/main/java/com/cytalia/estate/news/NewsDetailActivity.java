/*
 * Shows one news article. onCreate requests it by the news_id extra, and OnHttpTaskComplete fills
 * the title, subtitle and top picture from the JSON reply, then hands the article HTML to
 * GetImageAsyncTask. That task turns the HTML into styled text in the background. It downloads
 * each embedded image from the same fixed host used for the top picture and puts the result into
 * the content view on the main thread.
 */
package com.cytalia.estate.news;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.estate.R;
import com.cytalia.estate.common.BaseActivity;
import com.cytalia.estate.common.HttpTaskHandler;
import com.cytalia.estate.common.HttpTaskResult;
import com.cytalia.estate.common.OnHttpTaskExecuteListener;
import com.cytalia.estate.common.UrlGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity implements OnHttpTaskExecuteListener {
	UrlGenerator urlGenerator;
	HttpTaskHandler httpHandler;

	TextView title;
	TextView subTitle;
	TextView content;
	ImageView image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);
		super.setUpActionBar("资讯详情");
		initView();
		// 0 is the default for a missing extra and means no request is made, so the views stay as
		// the layout defines them.
		int newsId = getIntent().getIntExtra("news_id", 0);
		if (newsId != 0) {
			urlGenerator = new UrlGenerator("newsDetail");
			String id = "" + getIntent().getIntExtra("news_id", 0);
			urlGenerator.setParameter("news_id", id);
			httpHandler = new HttpTaskHandler(this);
			httpHandler.execute(urlGenerator);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A stopped screen keeps its request, as nothing starts it again.
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
	}

	private void initView() {
		title = (TextView) findViewById(R.id.news_title);
		subTitle = (TextView) findViewById(R.id.sub_title);
		image = (ImageView) findViewById(R.id.news_pic);
		content = (TextView) findViewById(R.id.news_content);
	}

	@Override
	public void OnHttpTaskComplete(HttpTaskResult httpTaskResult) {

		try {
			JSONObject jsonObject = new JSONObject(httpTaskResult.getHttpResult());

			title.setText(jsonObject.getString("news_title"));
			// The subtitle is the description, followed on a new line by the publish label and
			// add_time.
			subTitle.setText(jsonObject.getString("description") + "\n发布于 " + jsonObject.getString("add_time"));
			// The picture value is appended to a fixed host prefix to form the address to load.
			ImageLoader.getInstance().displayImage("http://www.estate.example" + jsonObject.getString("app_picture_top"), image);
			String html = jsonObject.getString("news_content");
			new GetImageAsyncTask(html).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The HTML comes in through the constructor, so execute takes no arguments and doInBackground
	 * ignores params.
	 */
	public class GetImageAsyncTask extends AsyncTask<String, Integer, Spanned> {
		private String html;

		public GetImageAsyncTask(String html) {
			this.html = html;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Spanned doInBackground(String... params) {
			// This runs off the main thread because the image getter below opens a network stream
			// for every img tag in the HTML.
			return Html.fromHtml(html, new Html.ImageGetter() {
				@Override
				public Drawable getDrawable(String source) {
					Drawable mDrawable = null;
					try {
						mDrawable = Drawable
								.createFromStream(new URL("http://www.estate.example" + source).openStream(), "123");
						// Data that is no image gives null, which Html shows as its placeholder.
						if (mDrawable == null) {
							return null;
						}
						// Bounds must be set or Html draws the image at empty size. Scaling by
						// screen density enlarges the intrinsic size; for example, a 100x50 image
						// at density 2 gets bounds 200x100.
						float scaleSize = getResources().getDisplayMetrics().density;
						int width = (int) (mDrawable.getIntrinsicWidth() * scaleSize);
						int height = (int)(mDrawable.getIntrinsicHeight() * scaleSize);
						mDrawable.setBounds(0, 0, width , height);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}

					return mDrawable;
				}
			}, null);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Spanned result) {
			// onPostExecute runs on the main thread, where the TextView may be updated.
			content.setText(result);
		}
	}
}
