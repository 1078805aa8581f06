/*
 * Lays out a full-size content view with a menu view on top. The menu's width is the container
 * width minus behindOffset, and it slides by translationX between minus that width (closed) and 0
 * (open). showMenu, showContent and toggle animate that translation, and the menu stays INVISIBLE
 * while closed. While the menu is visible, the content beneath is darkened in proportion to how
 * far the menu is open. A rightward swipe opens the menu, either from the left margin or from
 * anywhere depending on the touch mode. A leftward swipe or a tap on the exposed content closes
 * it. setMode and setBehindScrollScale only store their value.
 */
package hq88.learn.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑菜单：内容视图铺满，菜单视图从左侧滑入盖在内容上，内容露出 behindOffset 宽
 */
public class SlidingMenu extends ViewGroup {
	/**
	 * Values for setTouchModeAbove. Margin mode accepts opening swipes that start within the left
	 * 48 dp; full-screen mode accepts them anywhere.
	 */
	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int MARGIN_DP = 48;
	private static final int DURATION = 250;

	private View mContent;
	private View mMenu;
	private int mMode;
	private int mBehindOffset;
	private boolean mFadeEnabled;
	private float mFadeDegree;
	private float mBehindScrollScale;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;

	private final Paint mFadePaint = new Paint();
	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX;
	private float mDownY;
	private boolean mSwiped;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Converted to pixels once: at density 3, 48 dp gives 144 px.
		mMarginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
		mFadePaint.setColor(Color.BLACK);
	}

	/**
	 * 设置内容视图（在下层）
	 */
	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		// Index 0 keeps the content drawn beneath the menu, even when it is replaced after the
		// menu was set.
		addView(view, 0);
	}

	/**
	 * 设置菜单视图（在上层）
	 */
	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		// 菜单空白处的点击不落到下面的内容上
		view.setClickable(true);
		// Visibility follows the current state, so a menu set while closed is not drawn until
		// opened.
		view.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		addView(view);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	/**
	 * 菜单打开时内容露出的宽度
	 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		invalidate();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		setMenuShowing(true);
	}

	public void showContent() {
		setMenuShowing(false);
	}

	public void toggle() {
		setMenuShowing(!mMenuShowing);
	}

	private int getMenuWidth() {
		// This is the same width onMeasure gives the menu. A behind offset larger than the view
		// width gives 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setMenuShowing(boolean showing) {
		// The flag changes first because a running animation's end action reads it. A menu that
		// was asked to close and then reopen is therefore not hidden.
		mMenuShowing = showing;
		if (mMenu == null) {
			return;
		}
		// Cancelling stops a half-run animation, so the new one starts from the menu's current
		// position.
		mMenu.animate().cancel();
		float _Target = showing ? 0 : -getMenuWidth();
		if (showing) {
			mMenu.setVisibility(VISIBLE);
		}
		// With no width yet, the closed target would be 0. So the translation is set directly, and
		// onLayout later moves a closed menu to minus its measured width.
		if (getWidth() == 0) {
			// 尚未布局，直接到位
			mMenu.setTranslationX(_Target);
			if (!showing) {
				mMenu.setVisibility(INVISIBLE);
			}
			return;
		}
		mMenu.animate().translationX(_Target).setDuration(DURATION)
				.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Redrawing each frame makes the content's darkening in drawChild follow
						// the moving menu.
						invalidate();
					}
				}).withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!mMenuShowing) {
							mMenu.setVisibility(INVISIBLE);
						}
						invalidate();
					}
				});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int _Width = getDefaultSize(0, widthMeasureSpec);
		int _Height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(_Width, _Height);
		// Both children get the full height exactly. With width 1080 and offset 200, the content
		// is 1080 wide and the menu 880.
		int _HeightSpec = MeasureSpec.makeMeasureSpec(_Height, MeasureSpec.EXACTLY);
		if (mContent != null) {
			mContent.measure(MeasureSpec.makeMeasureSpec(_Width, MeasureSpec.EXACTLY), _HeightSpec);
		}
		if (mMenu != null) {
			int _MenuWidth = Math.max(0, _Width - mBehindOffset);
			mMenu.measure(MeasureSpec.makeMeasureSpec(_MenuWidth, MeasureSpec.EXACTLY), _HeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int _Height = b - t;
		if (mContent != null) {
			mContent.layout(0, 0, r - l, _Height);
		}
		if (mMenu != null) {
			mMenu.layout(0, 0, mMenu.getMeasuredWidth(), _Height);
			// Reapplied on every layout, so a size change keeps a closed menu fully off screen.
			mMenu.setTranslationX(mMenuShowing ? 0 : -mMenu.getMeasuredWidth());
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean _More = super.drawChild(canvas, child, drawingTime);
		// 菜单拉开时内容渐暗
		if (child == mContent && mFadeEnabled && mMenu != null
				&& mMenu.getVisibility() == VISIBLE && getMenuWidth() > 0) {
			// Openness comes from the translation. With an 880 menu, -880 gives 0, -440 gives 0.5
			// and 0 gives 1. Alpha is 255 × fadeDegree × openness, so degree 0.35 at half open
			// gives 44.
			float _Open = 1 + mMenu.getTranslationX() / getMenuWidth();
			mFadePaint.setAlpha((int) (255 * mFadeDegree * Math.max(0, Math.min(1, _Open))));
			canvas.drawRect(0, 0, getWidth(), getHeight(), mFadePaint);
		}
		return _More;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// The down point is kept here, because a child may take the rest of the gesture and
			// onTouchEvent would then never see it.
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiped = false;
			// 菜单打开时点在露出的内容上：由这里收起菜单
			return mMenuShowing && mDownX >= getMenuWidth();
		// Once swipe detects a horizontal swipe, the gesture is taken away from the child.
		case MotionEvent.ACTION_MOVE:
			return swipe(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiped = false;
			break;
		case MotionEvent.ACTION_MOVE:
			swipe(ev);
			break;
		case MotionEvent.ACTION_UP:
			// A tap with no swipe that started on the exposed content closes the menu on release.
			// With an 880 menu, a down at x 900 qualifies.
			if (!mSwiped && mMenuShowing && mDownX >= getMenuWidth()) {
				showContent();
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming here even when nothing happens.
		return true;
	}

	/**
	 * 横向划动：右划打开菜单，左划收起菜单
	 */
	private boolean swipe(MotionEvent ev) {
		// After one swipe in a gesture, later moves keep reporting true but trigger no second open
		// or close until the next down.
		if (mSwiped || mMenu == null) {
			return mSwiped;
		}
		float _Dx = ev.getX() - mDownX;
		// A swipe needs horizontal travel beyond the touch slop and larger than the vertical
		// travel. With slop 16, dx 30 and dy 10 counts, while dx 30 and dy 40 does not.
		if (Math.abs(_Dx) <= mTouchSlop || Math.abs(_Dx) <= Math.abs(ev.getY() - mDownY)) {
			return false;
		}
		// A left swipe closes an open menu from anywhere. Opening needs a right swipe allowed by
		// the touch mode: with margin mode, a down at x 100 within a 144 px margin opens it.
		if (mMenuShowing && _Dx < 0) {
			mSwiped = true;
			showContent();
		} else if (!mMenuShowing && _Dx > 0 && (mTouchModeAbove == TOUCHMODE_FULLSCREEN
				|| (mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mMarginWidth))) {
			mSwiped = true;
			showMenu();
		}
		return mSwiped;
	}
}
