/*
 * Feeds a pager with fragments taken in order from the list given at construction. That list alone
 * decides which pages exist and their order, and a null list gives zero pages. getItem returns the
 * stored instances, and FragmentPagerAdapter asks for one only when its page has no fragment yet.
 */
package hq88.learn.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 学习页面的子页面适配器：按顺序显示制度、计划、课程、证书、报表五个子页面
 */
public class SubFragmentLearnAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> mList;

	public SubFragmentLearnAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}
}
