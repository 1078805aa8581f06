package hq88.learn.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AdapterViewPager extends PagerAdapter {
	private Context context;
	private ImageView iv;
	private int[] pics;
	
	public AdapterViewPager(Context context, int[] images) {
		this.context = context;
		this.pics = images;
	}

	@Override
	public int getCount() {
		return pics != null ? pics.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(View view, int position) {
		/* 参数一定要加上，布局设置对于imageview来说就是 创建了一个imageview 并设置参数*/
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT
		);
		iv = new ImageView(context);
		iv.setLayoutParams(mParams);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		iv.setImageResource(pics[position]);
		((ViewPager)view).addView(iv, 0);
		return iv;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
