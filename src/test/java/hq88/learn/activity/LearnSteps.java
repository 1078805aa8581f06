package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.fragment.ActivityMain;
import hq88.server.Store.Rec;
import hq88.server.StandInServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Steps the learning page's tests share. */
final class LearnSteps {

	/**
	 * Tab views in pager order; an index into this array equals the ViewPager page index the tests
	 * assert.
	 */
	static final int[] TABS = { R.id.tv_learn_zhidu, R.id.tv_learn_jihua, R.id.tv_learn_kecheng, R.id.tv_learn_zhengshu, R.id.tv_learn_baobao };

	private LearnSteps() {
	}

	/**
	 * The home (ActivityMain as login opens it, or with the menu key given), its update prompt
	 * answered already (LearnCourseTest tests the prompt).
	 */
	static ActivityController<ActivityMain> home(String key) {
		AppLearn.getInstance().setIsHintUpdate(false);
		Intent intent = new Intent(AppLearn.getInstance(), ActivityMain.class);
		// A null key leaves out the "activity" extra, which is how login opens the home; "excel"
		// makes it open on the report page.
		if (key != null) {
			intent.putExtra("activity", key);
		}
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class, intent).setup();
		// Running the posted main-thread work settles the tabs and the pager before the caller's
		// first assertion.
		idle();
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The activity the screen started last, by class, built as the app starts it. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	static Intent started(Activity from, Class<?> type) {
		// The queue is consumed. A second call for the same launch gets the next intent or null,
		// and a null intent makes getComponent throw.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Taps the row of an adapter view. */
	static void tap(AdapterView<?> list, int position) {
		// The row view is built fresh from the adapter, so rows that are not laid out can be
		// tapped too; the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Scrolls the list to its end and pulls the pull-to-refresh view up past it. */
	static void pullUp(View pull, AbsListView list) {
		list.setSelection(list.getCount() - 1);
		idle();
		// The drag starts at y=400 and moves up in 20-pixel steps from 380 to 100, which is 15
		// move events, all stamped with the same time t.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int y = 380; y >= 100; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	/** A course of the catalogue with chapters, for tests that need more courses. */
	static void addCourse(StandInServer server, String uuid, int isCompany) {
		// The course has an empty imagePath and isPlayLimit 1, with isCompany taken from the
		// caller. Its single chapter is uuid + "_1".
		server.store().add("courses", new Rec().with("courseUuid", uuid).with("courseName", "课程" + uuid).with("teacherName", "王老师")
				.with("imagePath", "").with("playCount", "1").with("score", 3.0).with("isExam", 0).with("isStudyFinished", 0)
				.with("isCompany", isCompany).with("isPlayLimit", 1));
		server.store().add("chapters", new Rec().with("chapterUuid", uuid + "_1").with("courseUuid", uuid).with("chapterTitle", "第一章"));
	}

	/** A study record of the user for every chapter of the course (the course is then finished). */
	static void studyAll(StandInServer server, String userUuid, String courseUuid, int seconds) {
		// Adds one record per chapter found, so a course with no chapters gets no records.
		for (Rec c : server.store().where("chapters", "courseUuid", courseUuid)) {
			server.store().add("studyRecords", new Rec().with("userUuid", userUuid).with("courseUuid", courseUuid)
					.with("chapterUuid", c.str("chapterUuid")).with("studyTime", seconds));
		}
	}

	/** The index of the one highlighted tab (accent colour, larger text). */
	static int highlighted(ActivityMain main) {
		int found = -1;
		for (int i = 0; i < TABS.length; i++) {
			TextView tab = (TextView) main.findViewById(TABS[i]);
			// A tab counts as highlighted when its text colour equals this exact colour. A second
			// match fails the check on found, and the matching tab's size must be 16 scaled
			// pixels, within 0.01.
			if (tab.getCurrentTextColor() == Color.rgb(99, 35, 107)) {
				assertEquals(-1, found);
				assertEquals(16f, tab.getTextSize() / tab.getResources().getDisplayMetrics().scaledDensity, 0.01);
				found = i;
			}
		}
		// Returns -1 when no tab matches.
		return found;
	}

	/** A drag of most of the page's width: -1 to the next page, 1 to the previous. */
	static void swipe(ViewPager pager, int direction) {
		pager.beginFakeDrag();
		for (int i = 0; i < 10; i++) {
			// Ten steps of width/15 drag two-thirds of the width. For a 480-pixel pager that is
			// ten 32-pixel steps, 320 pixels in all; a negative direction drags toward the next
			// page.
			pager.fakeDragBy(direction * pager.getWidth() / 15f);
		}
		pager.endFakeDrag();
		idle();
	}

	/** The page a web view was given, as the server serves it. */
	static String fetch(String url) throws Exception {
		// Reads the whole response body as UTF-8, and try-with-resources closes the stream.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
