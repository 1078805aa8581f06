/*
 * Wraps a FragmentActivity's content in a SlidingMenu. onCreate builds the container, and
 * setBehindContentView places the menu view in it. onPostCreate then moves everything
 * setContentView put under android.R.id.content into a FrameLayout, which becomes the sliding
 * content, and adds the SlidingMenu there instead. Subclasses therefore set content and menu in
 * onCreate after super.onCreate, before onPostCreate runs. showSecondaryMenu opens the same left
 * menu, and the action bar setting is only stored.
 */
package hq88.learn.controls.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import hq88.learn.controls.SlidingMenu;

/**
 * 带左侧滑菜单的 FragmentActivity：onPostCreate 时把 setContentView 放入的内容和菜单一起装进 SlidingMenu
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {
	private SlidingMenu mSlidingMenu;
	private boolean mSlidingActionBarEnabled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// super.findViewById keeps this lookup from falling back into the menu.
		ViewGroup _Parent = (ViewGroup) super.findViewById(android.R.id.content);
		FrameLayout _Above = new FrameLayout(this);
		// Always taking index 0 moves every child across in their original order until the parent
		// is empty.
		while (_Parent.getChildCount() > 0) {
			View _Child = _Parent.getChildAt(0);
			_Parent.removeViewAt(0);
			_Above.addView(_Child);
		}
		mSlidingMenu.setContent(_Above);
		_Parent.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 菜单装进窗口之前也能找到菜单里的视图（如菜单 Fragment 的容器）
	 */
	@Override
	public <T extends View> T findViewById(int id) {
		T _View = super.findViewById(id);
		// Before onCreate the menu does not exist, and only the window is searched.
		if (_View == null && mSlidingMenu != null) {
			_View = mSlidingMenu.findViewById(id);
		}
		return _View;
	}

	@Override
	public void setBehindContentView(int layoutResID) {
		// The view is inflated without a parent, so the XML root's layout params are dropped, and
		// MATCH_PARENT is applied by the next overload.
		setBehindContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		// setMenu replaces any earlier menu view and matches its visibility to the current state.
		mSlidingMenu.setMenu(view);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	/**
	 * 只有左菜单，打开它
	 */
	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	/**
	 * 只记下设置：滑动的总是内容区（不含标题栏）
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
		mSlidingActionBarEnabled = b;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}
}
