/*
 * Keeps every link a page follows inside the same WebView. While a page loads it shows the given
 * progress view, from start to finish; a null view turns that off.
 */
package hq88.learn.web;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 页面内的链接在同一WebView中打开；加载期间显示给定的进度视图（可为null）
 */
public class MyWebViewClient extends WebViewClient {

	private View mProgressView;

	public MyWebViewClient(View pProgressView) {
		mProgressView = pProgressView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loading the URL here and returning true tells WebView the client has handled the
		// navigation, so it stays in this view.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		if (mProgressView != null) {
			mProgressView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		if (mProgressView != null) {
			mProgressView.setVisibility(View.GONE);
		}
	}
}
