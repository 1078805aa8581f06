/*
 * Shows a set of images in a swipeable pager, opened at the one that was tapped. The paths come
 * from the "pictureList" string array extra and the start index from "position", 0 if absent. The
 * adapter receives this activity as its single-tap listener, and finishActivity, the listener
 * callback, closes the screen.
 */
package hq88.learn.activity;

import android.app.Activity;
import android.os.Bundle;

import com.hq88.zhubao.R;

import hq88.learn.adapter.AdapterViewPagerMood;
import hq88.learn.picturezoom.HackyViewPager;

/**
 * 图片缩放Activity
 */
public class BitPictureActivity02 extends Activity implements AdapterViewPagerMood.OnMyImageSingleClickListener{
	private AdapterViewPagerMood adapterViewPagerMood;//图片适配器
	private HackyViewPager viewpager_show_image;     //显示图片
	private int clickPosition;//图片点击位置
	float sX = 0;
	float sY = 0;
	float eX = 0;
	float eY = 0;
	float distanceX = 0;
	float distanceY = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bit_picture_activity02);
		viewpager_show_image = (HackyViewPager) findViewById(R.id.viewpager_show_image);
		String[] imagePaths = getIntent().getStringArrayExtra("pictureList");
		clickPosition = getIntent().getIntExtra("position", 0);
		adapterViewPagerMood = new AdapterViewPagerMood(this, imagePaths,this);
		viewpager_show_image.setAdapter(adapterViewPagerMood);
		viewpager_show_image.setCurrentItem(clickPosition);
	}
	@Override
	public void finishActivity() {
		finish();
	}
	
}
