/*
 * List view with a hidden pull-down header and a fixed footer. Dragging down from the top reveals
 * the header, and releasing past its full height calls onRefresh; bringing the last row into view
 * calls onLoadMore. Touches drive a state machine of done, pull, release and refreshing, and the
 * header is shown by changing its top padding. The listener must call onRefreshComplete or
 * onLoadMoreComplete after each callback, because until then further refreshes or loads are
 * blocked.
 */
package com.mivabex.carstudent.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的列表
 */
public class DragListView extends ListView {

	public interface OnRefreshLoadingMoreListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final int STATE_DONE = 0;	// 头部收起
	private static final int STATE_PULL = 1;	// 下拉刷新
	private static final int STATE_RELEASE = 2;	// 松开刷新
	private static final int STATE_REFRESHING = 3;	// 正在刷新

	private static final int HEADER_HEIGHT_DP = 60;
	private static final int FOOTER_HEIGHT_DP = 48;
	/**
	 * The header moves at half the finger's speed: on a density-2 screen the header is 120 px, so
	 * a full refresh pull needs 240 px of finger travel.
	 */
	private static final float PULL_RATIO = 2f;

	private OnRefreshLoadingMoreListener mListener;
	private LinearLayout mHeaderLayout;	// 头部容器，靠负的顶部内边距隐藏
	private TextView mHeaderView;
	private TextView mFooterView;
	private int mHeaderHeight;

	private int mState = STATE_DONE;
	private boolean mRecording;	// 是否在顶部开始记录下拉
	private float mStartY;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private boolean mLoadingMore;
	private boolean mAllLoaded;

	public DragListView(Context context) {
		super(context);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Converts dp to px with rounding: 60 dp at density 1.5 gives 90 + 0.5 = 90.5, which the
		// cast makes 90 px.
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * density + 0.5f);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(Color.GRAY);
		mHeaderView.setText("下拉刷新");
		mHeaderLayout = new LinearLayout(context);
		mHeaderLayout.addView(mHeaderView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, mHeaderHeight));
		mHeaderLayout.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// A negative top padding equal to the header height moves the text fully above the list,
		// so the header takes no visible space until it is pulled.
		mHeaderLayout.setPadding(0, -mHeaderHeight, 0, 0);
		addHeaderView(mHeaderLayout, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setTextColor(Color.GRAY);
		mFooterView.setText("上拉加载更多");
		mFooterView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, (int) (FOOTER_HEIGHT_DP * density + 0.5f)));
		addFooterView(mFooterView, null, false);

		// A load-more check runs on each scroll-state change and on each scroll event while the
		// list is moving, so a list that is merely laid out at rest does not trigger a load. A
		// later setOnScrollListener call would replace this listener.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				checkLoadMore();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (mScrollState != SCROLL_STATE_IDLE) {
					checkLoadMore();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		mListener = listener;
	}

	/**
	 * 下拉刷新结束
	 */
	public void onRefreshComplete() {
		// Also clears the all-loaded flag, so load-more works again after a refresh;
		// updateHeader(0) collapses the header.
		mState = STATE_DONE;
		mAllLoaded = false;
		mFooterView.setText("上拉加载更多");
		updateHeader(0);
	}

	/**
	 * 加载更多结束
	 * @param allLoaded 是否已全部加载（为true时不再触发加载更多，直到下次刷新）
	 */
	public void onLoadMoreComplete(boolean allLoaded) {
		mLoadingMore = false;
		mAllLoaded = allLoaded;
		mFooterView.setText(allLoaded ? "已全部加载" : "上拉加载更多");
	}

	private void checkLoadMore() {
		if (mListener == null || mLoadingMore || mAllLoaded || mState == STATE_REFRESHING) {
			return;
		}
		// Counts only adapter rows: with one header, one footer and getCount 2, dataCount is 0, so
		// an empty list never asks for more.
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (dataCount <= 0) {
			return;
		}
		// The last position is the footer, so this fires once the footer is visible; for example,
		// with 10 data rows getCount is 12 and the footer is position 11.
		if (getLastVisiblePosition() >= getCount() - 1) {
			mLoadingMore = true;
			mFooterView.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	/**
	 * 设置头部露出的高度
	 */
	private void updateHeader(int height) {
		// A height of 0 gives padding -mHeaderHeight (hidden), and mHeaderHeight gives 0 (fully
		// shown); larger heights add space above the header text.
		mHeaderLayout.setPadding(0, height - mHeaderHeight, 0, 0);
	}

	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) {
			return false;
		}
		View first = getChildAt(0);
		return first == null || first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING || mListener == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mRecording = isAtTop();
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Recording can begin mid-gesture once the list reaches the top, and resetting the
			// start point makes the pull begin from zero.
			if (!mRecording && isAtTop()) {
				mRecording = true;
				mStartY = ev.getY();
			}
			if (mRecording) {
				int offset = (int) ((ev.getY() - mStartY) / PULL_RATIO);
				if (offset > 0) {
					if (mState == STATE_DONE) {
						// 开始下拉，取消列表自身的按下/滚动状态
						MotionEvent cancel = MotionEvent.obtain(ev);
						cancel.setAction(MotionEvent.ACTION_CANCEL);
						super.onTouchEvent(cancel);
						cancel.recycle();
					}
					updateHeader(offset);
					if (offset >= mHeaderHeight) {
						mState = STATE_RELEASE;
						mHeaderView.setText("松开刷新");
					} else {
						mState = STATE_PULL;
						mHeaderView.setText("下拉刷新");
					}
					return true;
				} else if (mState != STATE_DONE) {
					mState = STATE_DONE;
					updateHeader(0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mRecording = false;
			// Only a real finger lift past full height starts a refresh, and the header then stays
			// fully open until onRefreshComplete; a cancel, or a lift in pull state, collapses the
			// header.
			if (mState == STATE_RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				mState = STATE_REFRESHING;
				mHeaderView.setText("正在刷新...");
				updateHeader(mHeaderHeight);
				mListener.onRefresh();
				return true;
			} else if (mState != STATE_DONE) {
				mState = STATE_DONE;
				mHeaderView.setText("下拉刷新");
				updateHeader(0);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
