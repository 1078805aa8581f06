/*
 * Gesture listener that calls the activity's onBackPressed on a quick, mostly horizontal
 * left-to-right fling. It returns true only when it handles the fling.
 */
package hq88.learn.activity.base;

import android.app.Activity;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

/**
 * 返回手势：从左向右快速滑动时关闭当前页面
 */
public class BackGestureListener extends SimpleOnGestureListener
{
	private static final int MIN_DISTANCE = 100;
	private static final int MIN_VELOCITY = 200;

	private Activity mActivity;

	public BackGestureListener(Activity pActivity)
	{
		this.mActivity = pActivity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// Either event can be null when the gesture detector did not see the down event, so no
		// distance can be measured.
		if (e1 == null || e2 == null)
		{
			return false;
		}
		float _DistanceX = e2.getX() - e1.getX();
		float _DistanceY = Math.abs(e2.getY() - e1.getY());
		// _DistanceX is signed, so only rightward flings count. Example: 150 px right and 60 px
		// vertical at 500 px/s passes, because 150 > 100, 150 > 120 and 500 > 200. The same move
		// with 80 px vertical fails, because 150 is not more than 160.
		if (_DistanceX > MIN_DISTANCE && _DistanceX > _DistanceY * 2 && Math.abs(velocityX) > MIN_VELOCITY)
		{
			mActivity.onBackPressed();
			return true;
		}
		return false;
	}
}
