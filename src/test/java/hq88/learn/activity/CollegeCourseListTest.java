/*
 * Exercises the category course list screen against StandInServer. Each test seeds login prefs and
 * opens the screen with the extras a caller passes; the flag and type extras choose which list is
 * requested. It then drives the pull-to-refresh view with synthetic touch drags. The static
 * helpers build the screen, drag the pull view at one end of its grid or list, read the header or
 * footer text, and toggle Robolectric's network state. Assertions read rows through the adapter
 * and the intents the screen starts, waiting on row counts because pages load on AsyncTask
 * threads.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.model.CourseInfoCollege;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A category's course list (ActivityCollegeCourseDirectory), opened as the college page opens it. */
public class CollegeCourseListTest extends AppTestBase {

	static ActivityCollegeCourseDirectory open(String name, String uuid, String type, String flag) {
		Intent intent = new Intent(AppLearn.getInstance(), ActivityCollegeCourseDirectory.class).putExtra("ItemName", name)
				.putExtra("ItemUuid", uuid).putExtra("type", type).putExtra("flag", flag);
		// setup() runs create, start and resume, so the first page request is already under way
		// when the screen is returned.
		return Robolectric.buildActivity(ActivityCollegeCourseDirectory.class, intent).setup().get();
	}

	/** Drags the pull view by dy (up when negative) from the middle of its content. */
	static void drag(View pull, AbsListView content, int dy) {
		// The pull view reacts only when its content sits at the matching end, the last row for an
		// upward drag and the first for a downward one. Idling lets the selection take effect
		// before the touches.
		content.setSelection(dy < 0 ? content.getCount() - 1 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		int y = 400;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		for (int i = 0; i < 15; i++) {
			// Starting at y 400, the drag moves in 15 equal steps; for dy -300, integer division
			// gives steps of -20, ending at y 100.
			y += dy / 15;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y, 0));
	}

	/** The text of the pull view's header (first child) or footer (last child): "正在..." while it waits. */
	static String bar(View pull, boolean footer) {
		ViewGroup g = (ViewGroup) pull;
		// Header and footer must be the pull view's first and last children and be TextViews; the
		// casts fail otherwise.
		return ((TextView) g.getChildAt(footer ? g.getChildCount() - 1 : 0)).getText().toString();
	}

	/** Sets the device offline (null) or back to the network it had. */
	static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) AppLearn.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		// Only Robolectric's shadow connectivity state changes; the caller keeps the returned info
		// to put it back later.
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	static CourseInfoCollege item(AbsListView v, int position) {
		return (CourseInfoCollege) v.getAdapter().getItem(position);
	}

	@Test
	public void gridAndListPageToTheEndAndRefresh() throws Exception {
		loginAs("lisi");
		final ActivityCollegeCourseDirectory a = open("钻石", "zb1", "9", "other");
		final GridView grid = (GridView) a.findViewById(R.id.gv_course);
		final ListView list = (ListView) a.findViewById(R.id.lv_course);
		// The first page holds ten courses, so ten cells mark it as loaded.
		waitFor(() -> grid.getCount() == 10);
		assertEquals("钻石", ((TextView) a.findViewById(R.id.tv_title_back)).getText().toString());
		assertEquals("钻石的历史与产地", item(grid, 0).getCourseName());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("讲师：王老师", ((TextView) cell.findViewById(R.id.tv_lecturer_name)).getText().toString());
		assertEquals("25", ((TextView) cell.findViewById(R.id.tv_course_num)).getText().toString());

		// The list view shows the same courses.
		a.findViewById(R.id.iv_title_suolue).performClick();
		assertEquals(1, ((ViewFlipper) a.findViewById(R.id.vf_course)).getDisplayedChild());
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_title_liebiao).getVisibility());
		assertEquals(10, list.getCount());
		assertEquals("钻石颜色分级", item(list, 1).getCourseName());

		View pullList = a.findViewById(R.id.main_pull_refresh_view_lv);
		// Pulling up at the end asks for the next page; the category has thirteen courses, so the
		// second page adds three.
		drag(pullList, list, -300);
		waitFor(() -> list.getCount() == 13);
		assertEquals("钻石鉴定入门", item(list, 12).getCourseName());
		// A third upward pull finds no more. The toast is checked right after the drag, without
		// waiting, and the count stays at 13.
		drag(pullList, list, -300);
		assertEquals("没有更多了！", ShadowToast.getTextOfLatestToast());
		assertEquals(13, list.getCount());

		// Pulling down starts again from the first page.
		a.findViewById(R.id.iv_title_liebiao).performClick();
		assertEquals(0, ((ViewFlipper) a.findViewById(R.id.vf_course)).getDisplayedChild());
		// Pulling down on the grid replaces the rows with the first page, so the count drops back
		// to ten.
		drag(a.findViewById(R.id.main_pull_refresh_view_gv), grid, 300);
		waitFor(() -> grid.getCount() == 10);
		assertEquals("钻石的历史与产地", item(grid, 0).getCourseName());
	}

	/** Pulls that fail (offline, no answer) end their spinner and the dialog, and the same page comes on the next pull. */
	@Test
	public void failedPullsEndAndAskTheSamePageAgain() throws Exception {
		loginAs("lisi");
		String head = AppLearn.getInstance().getApiHead();
		// With no server behind the API head, the first load fails; the wait ends once the loading
		// dialog is closed.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		final ActivityCollegeCourseDirectory a = open("钻石", "zb1", "9", "other");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		AppLearn.getInstance().setApiHead(head);
		View pull = a.findViewById(R.id.main_pull_refresh_view_gv);
		final GridView grid = (GridView) a.findViewById(R.id.gv_course);
		// With the head restored, a downward pull loads the first page that failed before.
		drag(pull, grid, 300);
		waitFor(() -> grid.getCount() == 10);

		// Offline, the upward pull is answered with a toast, and both header and footer return to
		// their idle text.
		NetworkInfo online = network(null);
		drag(pull, grid, -300);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertEquals("上拉加载更多", bar(pull, true));
		drag(pull, grid, 300);
		assertTrue(bar(pull, false).startsWith("下拉刷新"));
		network(online);
		// Online but with no server, the page request fails and the footer returns to its idle
		// text.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		drag(pull, grid, -300);
		waitFor(() -> "上拉加载更多".equals(bar(pull, true)));
		AppLearn.getInstance().setApiHead(head);
		// The same second page is asked for again and now adds the three courses, 10 + 3 = 13.
		drag(pull, grid, -300);
		waitFor(() -> grid.getCount() == 13);
		assertEquals("钻石鉴定入门", item(grid, 12).getCourseName());

		// The category lost its courses meanwhile: an empty later page keeps the rows shown.
		drag(pull, grid, 300);
		waitFor(() -> grid.getCount() == 10);
		// Deletes every course row of category zb1 from the store, so the next page comes back
		// empty.
		server.store().table("collegeTypeCourses").removeIf(l -> l.str("typeUuid").equals("zb1"));
		drag(pull, grid, -300);
		// After the empty page, the footer is idle again and the flipper still shows the ten rows.
		waitFor(() -> "上拉加载更多".equals(bar(pull, true)));
		assertEquals(View.VISIBLE, a.findViewById(R.id.vf_course).getVisibility());
		assertEquals(10, grid.getCount());
	}

	@Test
	public void courseOpensDetailAndRestrictedCourseOpensApply() throws Exception {
		loginAs("lisi");
		final ActivityCollegeCourseDirectory a = open("钻石", "zb1", "9", "other");
		final GridView grid = (GridView) a.findViewById(R.id.gv_course);
		waitFor(() -> grid.getCount() == 10);
		// The click passes no view; the screen picks the course by position alone.
		grid.performItemClick(null, 1, 1);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityCourseDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("cc02", next.getStringExtra("courseUuid"));
		assertEquals("course", next.getStringExtra("flag"));
		assertEquals("钻石颜色分级", next.getStringExtra("courseName"));
		assertEquals("0", next.getStringExtra("isCompany"));

		// Position 4 carries isPlayLimit "0", and clicking it opens the apply screen instead of
		// the detail screen.
		assertEquals("0", item(grid, 4).getIsPlayLimit());
		grid.performItemClick(null, 4, 4);
		next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityCourseApply.class.getName(), next.getComponent().getClassName());
		assertEquals("cc05", next.getStringExtra("courseUuid"));
		assertEquals("钻石", next.getStringExtra("ItemName"));
	}

	/** A user of type 2 (no company) gets the product list instead of a course. */
	@Test
	public void userTypeTwoGetsProductList() throws Exception {
		loginAs("wangwu");
		final ActivityCollegeCourseDirectory a = open("钻石", "zb1", "9", "other");
		final GridView grid = (GridView) a.findViewById(R.id.gv_course);
		waitFor(() -> grid.getCount() == 10);
		grid.performItemClick(null, 0, 0);
		assertEquals(ActivityProductList.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The enterprise's 企业课程 lists the company courses; a category's finished courses are marked. */
	@Test
	public void companyCoursesAndFinishedMark() throws Exception {
		loginAs("zhangsan");
		// Type qy, flag qiye and uuid 0 are the extras the enterprise grid passes for all company
		// courses.
		final ActivityCollegeCourseDirectory a = open("企业课程", "0", "qy", "qiye");
		final GridView grid = (GridView) a.findViewById(R.id.gv_course);
		waitFor(() -> grid.getCount() == 2);
		assertEquals("新员工入职须知", item(grid, 0).getCourseName());
		assertEquals("企业文化与制度", item(grid, 1).getCourseName());

		// zhangsan has studied both chapters of course2.
		for (String chapter : new String[] { "c2_1", "c2_2" }) {
			// Recording both chapters of course2 for user1 makes that course count as finished in
			// the next list.
			server.store().add("studyRecords", new hq88.server.Store.Rec().with("userUuid", "user1").with("courseUuid", "course2")
					.with("chapterUuid", chapter).with("createTime", "2025-03-13 08:00"));
		}
		final ActivityCollegeCourseDirectory nl = open("沟通能力", "nl1", "8", "other");
		final ListView list = (ListView) nl.findViewById(R.id.lv_course);
		waitFor(() -> list.getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_course_wancheng).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.ll_course_weiwancheng).getVisibility());
		// The screen stores the answer in prefs under the category uuid.
		assertTrue(pref.getString("nl1", "").contains("门店销售沟通技巧"));
	}

	/** The home page's hot list and a course series open the same list screen with their own calls. */
	@Test
	public void hotListAndSeriesList() throws Exception {
		loginAs("lisi");
		// The same screen with flag homepage_hot, then courseSet and an empty type, requests the
		// hot list and a series list instead of a category.
		final ActivityCollegeCourseDirectory hot = open("热门课程", "hot", "", "homepage_hot");
		final GridView grid = (GridView) hot.findViewById(R.id.gv_course);
		waitFor(() -> grid.getCount() == 10);
		assertEquals("门店销售沟通技巧", item(grid, 0).getCourseName());
		assertEquals("钻石鉴定入门", item(grid, 1).getCourseName());

		final ActivityCollegeCourseDirectory series = open("店长", "gw1", "", "courseSet");
		final GridView seriesGrid = (GridView) series.findViewById(R.id.gv_course);
		waitFor(() -> seriesGrid.getCount() == 1);
		assertEquals("门店日常管理", item(seriesGrid, 0).getCourseName());
	}
}
