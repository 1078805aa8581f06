/*
 * Wraps View.postOnAnimation, which runs the given runnable on the next animation frame and is
 * only available from API level 16.
 */
package hq88.learn.huanxin.charui.widget.photoview;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * SDK16适配
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}	
	
}
