/*
 * Same pull behaviour as PullToRefreshView, but its listener interfaces take a
 * PullToRefreshViewOther. Because they are distinct types, one class can implement both families
 * of listeners without a clash. Setting a listener enables that pull direction, and the header
 * still needs setIsUpdataUp(true).
 */
package hq88.learn.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新、上拉加载更多：布局里直接包住一个ListView、GridView或ScrollView
 */
public class PullToRefreshViewOther extends PullRefreshLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshViewOther view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshViewOther view);
	}

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshViewOther(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	@Override
	boolean hasHeaderListener() {
		return mOnHeaderRefreshListener != null;
	}

	@Override
	boolean hasFooterListener() {
		return mOnFooterRefreshListener != null;
	}

	@Override
	void notifyHeaderRefresh() {
		// The base class calls this only for a pull that began while a header listener was set.
		mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	@Override
	void notifyFooterRefresh() {
		// Called only for a pull that began while a footer listener was set.
		mOnFooterRefreshListener.onFooterRefresh(this);
	}
}
