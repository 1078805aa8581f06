/*
 * A GridView measured with a practically unlimited AT_MOST height, so every row is laid out at
 * once and scrolling is left to the enclosing ScrollView.
 */
package hq88.learn.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView：按全部内容的高度测量，不再自己滚动
 */
public class MyCollegeGridView extends GridView {

	public MyCollegeGridView(Context context) {
		super(context);
	}

	public MyCollegeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCollegeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent's height spec is ignored, while the width spec is passed on unchanged, so
		// columns are still fitted to the available width.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
