// Stand-in for the XListView pull-to-refresh list, written from the app's use of it: a ListView whose
// refresh header (always row 0) and load-more footer (added on the first setAdapter) call the
// listener's onRefresh and onLoadMore.
package me.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** How far, in dp, a downward drag ending at the top of the list must go to count as a pull. */
	private static final int PULL_DISTANCE_DP = 60;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private LinearLayout mFooterView;
	private TextView mFooterHint;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;
	private int mScrollState = SCROLL_STATE_IDLE;
	private float mDownY;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);

		// The header stays in the list as row 0; only its content is hidden when refresh is off.
		mHeaderView = new LinearLayout(context);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = newHint(context, "下拉刷新");
		mHeaderTime = newHint(context, "");
		mHeaderTime.setVisibility(GONE);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// A tap on the header starts a refresh in this stub; in the XListView library, a refresh
		// starts only when the header is dragged open past its full height and released.
		mHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		addHeaderView(mHeaderView, null, false);

		// The footer is hidden until setPullLoadEnable(true).
		mFooterView = new LinearLayout(context);
		mFooterHint = newHint(context, "加载更多");
		mFooterHint.setVisibility(GONE);
		mFooterView.addView(mFooterHint, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private TextView newHint(Context context, String text) {
		TextView hint = new TextView(context);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		hint.setPadding(pad, pad, pad, pad);
		hint.setGravity(Gravity.CENTER);
		hint.setTextColor(Color.GRAY);
		hint.setText(text);
		return hint;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Added once, before the adapter, so it stays the last row for every later adapter.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterHint.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("上次更新：" + time);
		mHeaderTime.setVisibility(VISIBLE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void startRefresh() {
		if (mEnablePullRefresh && !mPullRefreshing && mListener != null) {
			mPullRefreshing = true;
			mHeaderHint.setText("正在刷新...");
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooterHint.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A downward drag that ends with the header row fully shown counts as a pull.
			if (getFirstVisiblePosition() == 0 && mHeaderView.getTop() >= 0
					&& ev.getY() - mDownY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
				startRefresh();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user that reaches the footer loads more, not the first layout.
		if (mScrollState != SCROLL_STATE_IDLE && mFooterAdded
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
