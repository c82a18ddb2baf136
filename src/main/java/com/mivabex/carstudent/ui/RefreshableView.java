/*
 * Adds pull-to-refresh to a vertical LinearLayout: init inserts a header TextView at index 0 and
 * hides it above the content with a negative top margin. onInterceptTouchEvent and onTouchEvent
 * share mDownY and mIsPulling, and a drag starts once the finger moves down past the touch slop
 * while the content is at its top. The header margin then follows the finger, and releasing past
 * the header height enters the refreshing state and calls the listener. Touches are refused until
 * finishRefresh collapses the header.
 */
package com.mivabex.carstudent.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新布局：头部隐藏在内容上方，内容到顶时向下拖动露出头部，超过头部高度松手即刷新
 */
public class RefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh(RefreshableView view);
	}

	/**
	 * While dragging, mState moves between NORMAL and RELEASE. It becomes REFRESHING only on a
	 * qualifying ACTION_UP, and it leaves REFRESHING only through finishRefresh.
	 */
	private static final int STATE_NORMAL = 0;	// 下拉刷新
	private static final int STATE_RELEASE = 1;	// 松开刷新
	private static final int STATE_REFRESHING = 2;	// 正在刷新

	private static final int HEADER_HEIGHT_DP = 60;
	private static final float PULL_RATIO = 2f;	// 手指移动距离与头部露出距离之比

	private RefreshListener mRefreshListener;
	private TextView mHeaderView;
	private int mHeaderHeight;
	private int mTouchSlop;
	private int mState = STATE_NORMAL;

	private float mDownY;
	private boolean mIsPulling;

	public RefreshableView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converts 60dp to pixels, rounding to the nearest pixel; at density 2.0 this gives 120.5,
		// which truncates to 120.
		mHeaderHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setTextColor(Color.GRAY);
		mHeaderView.setText("下拉刷新");
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void finishRefresh() {
		mState = STATE_NORMAL;
		mIsPulling = false;
		mHeaderView.setText("下拉刷新");
		setHeaderTopMargin(-mHeaderHeight);
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		// Skipping an unchanged margin avoids a relayout on each move event once the offset is
		// clamped.
		if (lp.topMargin != margin) {
			lp.topMargin = margin;
			mHeaderView.setLayoutParams(lp);
		}
	}

	/**
	 * 内容是否已在顶部（头部之后的第一个可见子视图不能再向上滚动）
	 */
	private boolean isContentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == mHeaderView || child.getVisibility() == View.GONE) {
				continue;
			}
			// Only the first visible non-header child is checked. With no such child, the content
			// counts as being at the top.
			return !child.canScrollVertically(-1);
		}
		return true;
	}

	/**
	 * 向下拖过触摸阈值且内容已在顶部时开始下拉
	 */
	private void checkPullStart(MotionEvent ev) {
		if (ev.getY() - mDownY > mTouchSlop && isContentAtTop()) {
			mIsPulling = true;
			// Resetting the origin to the current point makes the header start from fully hidden
			// instead of jumping by the slop distance.
			mDownY = ev.getY();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mIsPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			checkPullStart(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsPulling = false;
			break;
		}
		// Returning true takes the rest of the gesture from the child, so the following events go
		// to onTouchEvent.
		return mIsPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isEnabled() || mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子视图接收按下事件时由这里接收，以便继续拿到后续的移动事件
			mDownY = ev.getY();
			mIsPulling = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsPulling) {
				checkPullStart(ev);
				return true;
			}
			// The header shows half the finger distance, clamped at zero. With a 120px header, a
			// 250px drag gives an offset of 125, a margin of +5, and the release text.
			int offset = (int) ((ev.getY() - mDownY) / PULL_RATIO);
			if (offset < 0) {
				offset = 0;
			}
			setHeaderTopMargin(offset - mHeaderHeight);
			if (offset >= mHeaderHeight) {
				if (mState != STATE_RELEASE) {
					mState = STATE_RELEASE;
					mHeaderView.setText("松开刷新");
				}
			} else if (mState != STATE_NORMAL) {
				mState = STATE_NORMAL;
				mHeaderView.setText("下拉刷新");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean wasPulling = mIsPulling;
			mIsPulling = false;
			// ACTION_CANCEL never refreshes, even past the threshold. After onRefresh the header
			// stays at margin 0, because both touch methods return false until finishRefresh runs.
			if (wasPulling && mState == STATE_RELEASE
					&& ev.getActionMasked() == MotionEvent.ACTION_UP) {
				mState = STATE_REFRESHING;
				mHeaderView.setText("正在刷新");
				setHeaderTopMargin(0);
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh(this);
				}
			} else {
				finishRefresh();
			}
			return true;
		}
		return true;
	}
}
