/*
 * Vertical LinearLayout that puts a text header above its content and a text footer below it, and
 * moves both by changing the header's top margin. A margin of -headerHeight hides the header, 0
 * shows it, and more negative values slide everything up to reveal the footer. Touch interception
 * decides on the first real move whether the gesture pulls the header (content at its top) or the
 * footer (content at its bottom). onTouchEvent drags the margin, and on release either starts a
 * refresh through the abstract notify methods or snaps back. Subclasses' listeners must then call
 * onHeaderRefreshComplete or onFooterRefreshComplete, since while a part is REFRESHING no new pull
 * can start.
 */
package hq88.learn.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新、上拉加载的容器：包住一个列表、网格或ScrollView，上面加头部，下面加尾部。
 * 头部只在setIsUpdataUp(true)后可拉；尾部在有监听时可拉。PullToRefreshView和
 * PullToRefreshViewOther只是监听的类型不同。
 */
abstract class PullRefreshLayout extends LinearLayout {

	/**
	 * Each part has its own state: PULL_TO_REFRESH while not dragged far enough,
	 * RELEASE_TO_REFRESH once letting go would trigger, and REFRESHING until its completion method
	 * is called.
	 */
	private static final int PULL_TO_REFRESH = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	/** 手指移动距离与头部移动距离之比 */
	private static final float RESISTANCE = 0.4f;

	private TextView mHeaderView;
	private TextView mFooterView;
	private int mHeaderHeight;
	private int mFooterHeight;
	private View mContent;
	/**
	 * Raw screen Y of the previous event; every move measures its delta from it and then updates
	 * it.
	 */
	private int mLastY;
	/** 1: 正在下拉头部，-1: 正在上拉尾部，0: 无 */
	private int mPulling;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	private boolean mIsUpdataUp;
	private String mLastUpdate;

	PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 12 dp of padding converted to pixels.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		mHeaderView = bar(context, pad);
		mFooterView = bar(context, pad);
		// Heights are measured once, on two-line text, so the bars already leave room for the
		// "last update" line that the header shows later.
		mHeaderHeight = measureHeight(mHeaderView);
		mFooterHeight = measureHeight(mFooterView);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin equal to the header's height hides the header above the layout.
		lp.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, lp);
	}

	private static TextView bar(Context context, int pad) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextColor(Color.GRAY);
		return tv;
	}

	private static int measureHeight(TextView v) {
		v.setText("下拉刷新\n ");
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return Math.max(v.getMeasuredHeight(), 1);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The footer is added after inflation so it comes after the inflated children; the header
		// was inserted at index 0 in the constructor.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The last AdapterView or ScrollView child becomes the content tested for top and
			// bottom. Without one, pullDirection always returns 0 and no pull ever starts.
			if (child instanceof AdapterView<?> || child instanceof ScrollView) {
				mContent = child;
			}
		}
		resetTexts();
	}

	/** 头部是否可下拉刷新（并显示上次更新时间） */
	public void setIsUpdataUp(boolean isUpdataUp) {
		mIsUpdataUp = isUpdataUp;
	}

	/** 头部和尾部换成浅色底 */
	public void setUpdataBackground() {
		mHeaderView.setBackgroundColor(0xFFF2F2F2);
		mFooterView.setBackgroundColor(0xFFF2F2F2);
	}

	/** 下拉刷新结束，头部收起并记下更新时间 */
	public void onHeaderRefreshComplete() {
		// The update time is recorded only when a header refresh completes, and resetTexts shows
		// it under the header text.
		mLastUpdate = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
		mHeaderState = PULL_TO_REFRESH;
		setHeaderTopMargin(-mHeaderHeight);
		resetTexts();
	}

	/** 上拉加载结束，尾部收起 */
	public void onFooterRefreshComplete() {
		mFooterState = PULL_TO_REFRESH;
		// The footer is revealed by moving the header margin, so collapsing the footer means
		// putting the header margin back to hidden.
		setHeaderTopMargin(-mHeaderHeight);
		resetTexts();
	}

	abstract boolean hasHeaderListener();

	abstract boolean hasFooterListener();

	abstract void notifyHeaderRefresh();

	abstract void notifyFooterRefresh();

	private void resetTexts() {
		mHeaderView.setText(mLastUpdate == null ? "下拉刷新" : "下拉刷新\n最近更新：" + mLastUpdate);
		mFooterView.setText("上拉加载更多");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = y;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// Down events are never intercepted, so the content still gets taps and its own
			// scrolling. Once a move qualifies as a pull, the rest of the gesture comes to
			// onTouchEvent with mPulling already set.
			mPulling = pullDirection(y - mLastY);
			return mPulling != 0;
		}
		return false;
	}

	/** 内容已到顶再下拉为1，已到底再上拉为-1 */
	private int pullDirection(int deltaY) {
		// Moves under 5 px are ignored as jitter, and no pull starts while either part is
		// refreshing.
		if (mContent == null || Math.abs(deltaY) < 5 || mHeaderState == REFRESHING || mFooterState == REFRESHING) {
			return 0;
		}
		// A header pull needs a downward move, setIsUpdataUp(true), a header listener and content
		// scrolled to its top.
		if (deltaY > 0 && mIsUpdataUp && hasHeaderListener() && atTop()) {
			return 1;
		}
		if (deltaY < 0 && hasFooterListener() && atBottom()) {
			return -1;
		}
		return 0;
	}

	private boolean atTop() {
		if (mContent instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) mContent;
			View first = list.getChildAt(0);
			// The top is reached when item 0 is visible and not above the top padding. An empty
			// list counts as being at both its top and its bottom.
			return first == null || list.getFirstVisiblePosition() == 0 && first.getTop() >= list.getPaddingTop();
		}
		return mContent.getScrollY() == 0;
	}

	private boolean atBottom() {
		if (mContent instanceof AdapterView<?>) {
			AdapterView<?> list = (AdapterView<?>) mContent;
			View last = list.getChildAt(list.getChildCount() - 1);
			// The bottom is reached when the adapter's last item is visible and its bottom is
			// within the list's height.
			return last == null || list.getLastVisiblePosition() == list.getCount() - 1 && last.getBottom() <= list.getHeight();
		}
		View inner = ((ViewGroup) mContent).getChildAt(0);
		// For a ScrollView, the bottom is reached when scrollY plus its height covers the height
		// of its inner child.
		return inner == null || mContent.getScrollY() + mContent.getHeight() >= inner.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPulling == 0) {
				mPulling = pullDirection(y - mLastY);
			}
			if (mPulling == 1) {
				// The margin moves by 0.4 of the finger's movement. With a 60-px header it starts
				// at -60, so 150 px of downward drag brings it to 0, where release would refresh.
				int top = setHeaderTopMargin(getHeaderTopMargin() + (int) ((y - mLastY) * RESISTANCE));
				mHeaderState = top >= 0 ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				mHeaderView.setText(top >= 0 ? "松开后刷新" : "下拉刷新");
			} else if (mPulling == -1) {
				// A footer pull pushes the same margin more negative, and it is ready once
				// |margin| ≥ header + footer height. With 60 and 60 that is -120: 60 px of margin,
				// or 150 px of upward drag.
				int top = setHeaderTopMargin(getHeaderTopMargin() + (int) ((y - mLastY) * RESISTANCE));
				boolean enough = Math.abs(top) >= mHeaderHeight + mFooterHeight;
				mFooterState = enough ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
				mFooterView.setText(enough ? "松开后加载" : "上拉加载更多");
			}
			mLastY = y;
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A ready header is held at margin 0 and its listener notified. A ready footer is held
			// at -(header + footer) so it stays in view. Anything else snaps back to hidden unless
			// a refresh is still running.
			if (mPulling == 1 && mHeaderState == RELEASE_TO_REFRESH) {
				mHeaderState = REFRESHING;
				setHeaderTopMargin(0);
				mHeaderView.setText("正在刷新...");
				notifyHeaderRefresh();
			} else if (mPulling == -1 && mFooterState == RELEASE_TO_REFRESH) {
				mFooterState = REFRESHING;
				setHeaderTopMargin(-(mHeaderHeight + mFooterHeight));
				mFooterView.setText("正在加载...");
				notifyFooterRefresh();
			} else if (mHeaderState != REFRESHING && mFooterState != REFRESHING) {
				setHeaderTopMargin(-mHeaderHeight);
			}
			// Cleared so the next gesture picks its direction afresh.
			mPulling = 0;
			return true;
		default:
			// Other actions, such as a second pointer, are left to LinearLayout.
			return super.onTouchEvent(e);
		}
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/** 改头部的上边距（整体上下移动），下拉时不超过一个头部高，上拉时不超过尾部高 */
	private int setHeaderTopMargin(int top) {
		// With a 60-px header and a 60-px footer the allowed margin is -240 to 60. The clamped
		// value is returned so callers set their state from the real position.
		top = Math.min(top, mHeaderHeight);
		top = Math.max(top, -(mHeaderHeight + mFooterHeight) * 2);
		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = top;
		mHeaderView.setLayoutParams(lp);
		invalidate();
		return top;
	}
}
