/*
 * Declares what an activity hosting a SlidingMenu exposes: setting the view shown behind the
 * content, reaching the menu, and opening, closing or toggling it.
 */
package hq88.learn.controls.app;

import android.view.View;
import android.view.ViewGroup;

import hq88.learn.controls.SlidingMenu;

public interface SlidingActivityBase {

	public void setBehindContentView(int layoutResID);

	public void setBehindContentView(View view);

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public SlidingMenu getSlidingMenu();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	public void setSlidingActionBarEnabled(boolean b);
	
	/**
	 * 切换闭合状态
	 */
	public void toggle();
}
