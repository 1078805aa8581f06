/*
 * Keeps one process-wide, synchronized list of activities so they can all be finished in a single
 * call. Each activity is registered with addActivity and taken out with removeActivity.
 * finishAllActivity empties the list and then finishes every activity that was still in it.
 */
package hq88.learn.utility;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity，以便一次全部关闭
 */
public class ActivityHolder {

	private static ActivityHolder instance;
	private List<Activity> mActivities = new ArrayList<Activity>();

	private ActivityHolder() {
	}

	public static synchronized ActivityHolder getInstance() {
		if (instance == null) {
			instance = new ActivityHolder();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	public synchronized void finishAllActivity() {
		// The loop works on a snapshot, so the shared list is already empty while the activities
		// are being finished.
		List<Activity> list = new ArrayList<Activity>(mActivities);
		mActivities.clear();
		for (Activity activity : list) {
			// Activities that are already finishing are skipped, so none is finished twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
