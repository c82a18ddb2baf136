/*
 * Horizontal row that creates a child for every adapter item, places them side by side, and
 * scrolls by changing its own scroll x. A data-set observer flags changes, and the next measure or
 * layout rebuilds the children, reusing old children as convertViews. Measuring sums the
 * children's widths into mContentWidth, which bounds every scroll. A gesture detector sees each
 * touch: a mostly horizontal drag starts scrolling, takes the gesture from children and stops
 * parents intercepting; a fling runs through a Scroller and computeScroll; a tap is mapped to a
 * child and reported as an item click.
 */
package com.mivabex.carstudent.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：子项从左到右排成一行，可拖动、滑动，点击子项回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged = true;
	private int mContentWidth;	// 所有子项的总宽度
	private int mPendingSelection = -1;
	private boolean mIsScrolling;

	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// Invalidation drops all children at once, so fillChildren then builds every row
			// without a convertView.
			mDataChanged = true;
			removeAllViewsInLayout();
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Moves the observer from the old adapter to the new one, then clears the children, stops
		// any fling and resets the scroll, so the new data starts at the left edge.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		removeAllViewsInLayout();
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * 滚动使该位置的子项完整可见
	 */
	@Override
	public void setSelection(int position) {
		mPendingSelection = position;
		requestLayout();
		invalidate();
	}

	/**
	 * 按适配器重建子项（已有的子项作为convertView复用）
	 */
	private void fillChildren() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			// Child i is passed to getView as the convertView for position i; if the adapter
			// returns a different view, the old one is swapped out at the same index.
			View old = i < getChildCount() ? getChildAt(i) : null;
			View child = mAdapter.getView(i, old, this);
			if (child != old) {
				if (old != null) {
					removeViewInLayout(old);
				}
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, i, lp, true);
			}
		}
		// Removes trailing children when the adapter has shrunk; for example, 5 children and a
		// count of 3 removes index 4, then index 3.
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		mDataChanged = false;
	}

	/**
	 * 测量所有子项（宽度不限），返回最高子项的高度
	 */
	private int measureRow(int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int available = Math.max(0, MeasureSpec.getSize(heightMeasureSpec)
				- getPaddingTop() - getPaddingBottom());
		int maxHeight = 0;
		mContentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Children are measured with unlimited width unless they ask for a fixed pixel width,
			// so a match_parent width does not get the parent's width here.
			int childWidthSpec = lp.width > 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			if (lp.height > 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT
					&& heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(available, MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			mContentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		return maxHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int vPadding = getPaddingTop() + getPaddingBottom();

		int maxHeight = measureRow(heightMeasureSpec);

		int width;
		if (widthMode == MeasureSpec.EXACTLY) {
			width = widthSize;
		} else {
			// Without an exact width, the view asks for all its content plus padding, trimmed to
			// the limit under AT_MOST: three 100 px children with 8 px side padding ask for 316
			// px.
			width = mContentWidth + getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = maxHeight + vPadding;
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()),
				Math.max(height, getSuggestedMinimumHeight()));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Handles data that changed after the last measure: children are rebuilt and re-measured
		// against the current height, so their widths and mContentWidth are current before
		// placement.
		if (mDataChanged) {
			// 数据在测量之后改变：重新测量
			fillChildren();
			measureRow(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		int x = getPaddingLeft();
		int childTop = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, childTop, x + w, childTop + child.getMeasuredHeight());
			x += w;
		}
		if (mPendingSelection >= 0 && mPendingSelection < getChildCount()) {
			View child = getChildAt(mPendingSelection);
			int visibleLeft = getScrollX() + getPaddingLeft();
			int visibleRight = getScrollX() + getWidth() - getPaddingRight();
			mScroller.forceFinished(true);
			// Scrolls by the smallest amount that shows the whole child, bringing its left edge to
			// the left padding or its right edge to the right padding; a child already fully in
			// view does not move.
			if (child.getLeft() < visibleLeft) {
				scrollTo(child.getLeft() - getPaddingLeft(), 0);
			} else if (child.getRight() > visibleRight) {
				scrollTo(child.getRight() - getWidth() + getPaddingRight(), 0);
			}
		}
		mPendingSelection = -1;
		scrollTo(getScrollX(), 0);
	}

	private int getMaxScrollX() {
		// Content width minus the inner width, never below 0: 500 px of content in a 320 px view
		// with no padding allows scroll x from 0 to 180.
		return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll, including each Scroller step, is clamped to the range 0 to getMaxScrollX,
		// and the vertical offset is always 0.
		super.scrollTo(Math.max(0, Math.min(x, getMaxScrollX())), 0);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手势检测器看到所有事件：拖动时截获事件，点击时回调子项点击
		mGesture.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			boolean handled = super.dispatchTouchEvent(ev);
			mIsScrolling = false;
			return handled;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mIsScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Claims the gesture even when no child took the down event, so the later moves of that
		// gesture still reach this view and its detector.
		return isEnabled();
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			mScroller.forceFinished(true);
			mIsScrolling = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// A gesture that starts mostly vertical is left to the parents; once horizontal
			// scrolling has begun, vertical motion no longer stops it.
			if (!mIsScrolling && Math.abs(distanceX) < Math.abs(distanceY)) {
				return false;
			}
			if (!mIsScrolling) {
				mIsScrolling = true;
				ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			// distanceX is the old x minus the new x, so a finger moving left gives a positive
			// value and increases the scroll x.
			scrollTo(getScrollX() + (int) distanceX, 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (!mIsScrolling) {
				return false;
			}
			// The velocity is negated because a leftward fling has negative velocity but must
			// increase the scroll x; the fling stays within 0 to getMaxScrollX.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
			postInvalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Converts the tap to content coordinates by adding the scroll offset: a tap at x 50
			// with scroll x 120 hits the child that spans x 170.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY() + getScrollY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight()
						&& y >= child.getTop() && y < child.getBottom()) {
					// The child index is reported as the position, and it equals the adapter
					// position because children follow adapter order one to one.
					performItemClick(child, i, mAdapter.getItemId(i));
					return true;
				}
			}
			return false;
		}
	};
}
