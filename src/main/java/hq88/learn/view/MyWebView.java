/*
 * WebView subclass that adds nothing but the constructor used when it is inflated from XML.
 */
package hq88.learn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 报表页面的网页视图，布局里按类名使用
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
