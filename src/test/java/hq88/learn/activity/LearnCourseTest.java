/*
 * Exercises the main activity's courses tab and ActivityAllCourse against the test server. It
 * covers the series grid, the universal courses grid with its click-for-more footer, and a series
 * opening its category list and one category's courses. It also covers the update prompt driven by
 * the server's appVersions rows. Finally it checks courses filtered by type, with grid and list
 * views, a type menu, pull paging and failed loads. Each test seeds the store and logs in first,
 * then builds an activity and waits on adapters, labels, toasts or pull-view bars before
 * asserting.
 */
package hq88.learn.activity;

import static hq88.learn.activity.CollegeCourseListTest.bar;
import static hq88.learn.activity.CollegeCourseListTest.drag;
import static hq88.learn.activity.LearnSteps.addCourse;
import static hq88.learn.activity.LearnSteps.follow;
import static hq88.learn.activity.LearnSteps.home;
import static hq88.learn.activity.LearnSteps.idle;
import static hq88.learn.activity.LearnSteps.pullUp;
import static hq88.learn.activity.LearnSteps.started;
import static hq88.learn.activity.LearnSteps.tap;
import static hq88.learn.activity.LearnSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.model.CourseInfo;
import hq88.learn.model.CourseInfoCollege;
import hq88.learn.model.ZhubaoCourseTypeItem;
import hq88.server.StandInServer;
import hq88.server.Store.Rec;

import java.net.BindException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The courses tab (series, universal courses, update prompt) and courses by type (ActivityAllCourse). */
public class LearnCourseTest extends AppTestBase {

	@Test
	public void seriesAndCoursesWithMoreToLastPage() throws Exception {
		// Twelve extra non-company courses push the universal list well past one page, so the
		// footer has pages to fetch.
		for (int i = 0; i < 12; i++) {
			addCourse(server, "extra" + i, 0);
		}
		loginAs("lisi");
		ActivityMain main = home(null).get();
		GridView series = (GridView) main.findViewById(R.id.gv_menu);
		GridView courses = (GridView) main.findViewById(R.id.gv_course_content);
		waitFor(() -> series.getAdapter() != null && courses.getAdapter() != null);
		assertEquals("课程系列", text(main, R.id.tv_list_type));
		assertEquals("珠宝专业", ((ZhubaoCourseTypeItem) series.getAdapter().getItem(0)).getTypeName());
		assertEquals(3, series.getAdapter().getCount());
		assertEquals("通用课程", text(main, R.id.tv_list_type_1));
		assertEquals(10, courses.getAdapter().getCount());
		// Gives every video a 120000 ms duration and no preparation delay, so the course detail
		// screen has media to show once opened.
		ShadowMediaPlayer.setMediaInfoProvider(video -> new ShadowMediaPlayer.MediaInfo(120000, 0));
		tap(courses, 0);
		ActivityCourseDetail first = follow(main, ActivityCourseDetail.class);
		waitFor(() -> "钻石的历史与产地要点".equals(text(first, R.id.tv_video_title)));
		assertEquals("共1节", text(first, R.id.tv_all_count_show));
		assertFalse(first.isFinishing());

		// The footer pages through every isCompany 0 course, ten at a time. With 25 such courses,
		// for example, the loop expects 20 and then 25 and ends. Each click must show the fetching
		// label, and each landed page must bring back the idle label.
		int total = server.store().where("courses", "isCompany", 0).size();
		for (int shown = 10; shown < total; shown += 10) {
			main.findViewById(R.id.tv_get_more).performClick();
			assertEquals("正在获取...", text(main, R.id.tv_get_more));
			int next = Math.min(total, shown + 10);
			waitFor(() -> courses.getAdapter().getCount() == next);
			assertEquals("点击获取更多", text(main, R.id.tv_get_more));
		}
		// One click past the end fetches nothing: the toast and the footer both read no more.
		main.findViewById(R.id.tv_get_more).performClick();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
		assertEquals("没有更多了", text(main, R.id.tv_get_more));

		// The last cell is extra11, the final added course, opened with flag course.
		tap(courses, total - 1);
		Intent detail = started(main, ActivityCourseDetail.class);
		assertEquals("extra11", detail.getStringExtra("courseUuid"));
		assertEquals("course", detail.getStringExtra("flag"));
	}

	@Test
	public void seriesOpensItsCategoryList() throws Exception {
		loginAs("lisi");
		ActivityMain main = home(null).get();
		GridView series = (GridView) main.findViewById(R.id.gv_menu);
		waitFor(() -> series.getAdapter() != null);
		tap(series, 0);
		ActivityCourseSet set = follow(main, ActivityCourseSet.class);
		assertEquals("珠宝专业", text(set, R.id.tv_title_set));
		ListView list = (ListView) set.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter() != null);
		// The category list has one row per collegeTypes row filed under list zb, so the expected
		// count follows the seed.
		assertEquals(server.store().where("collegeTypes", "list", "zb").size(), list.getAdapter().getCount());
		tap(list, 1);
		// Row 1 opens category zb2, whose title and single course the directory then loads.
		ActivityCollegeCourseDirectory category = follow(set, ActivityCollegeCourseDirectory.class);
		assertEquals("zb2", category.getIntent().getStringExtra("ItemUuid"));
		GridView courses = (GridView) category.findViewById(R.id.gv_course);
		waitFor(() -> courses.getAdapter() != null && courses.getCount() == 1);
		assertEquals("翡翠", text(category, R.id.tv_title_back));
		assertEquals("翡翠基础知识", ((CourseInfoCollege) courses.getAdapter().getItem(0)).getCourseName());
	}

	@Test
	public void newerVersionPromptsUpdateOnce() throws Exception {
		// The shared server is stopped and a new one is started on fixed port 8088. A
		// BindException, raised while the old socket is still held, is retried every 300 ms for up
		// to a minute and then rethrown.
		server.stop();
		server = null;
		for (long end = System.currentTimeMillis() + 60000; server == null;) {
			try {
				server = StandInServer.start(8088);
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(300);
			}
		}
		// Points the app at the restarted server, whose store gets the version rows below.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:8088/api");
		// Version 1.1 for client type eben, not forced; the first line of its message becomes the
		// dialog title.
		server.store().add("appVersions", new Rec().with("appVersionId", 2).with("clientType", "eben").with("version", "1.1").with("forced", 0)
				.with("message", "发现新版本v1.1\n修复问题").with("downloadUrl", "/files/update/learn-1.1.apk"));
		loginAs("lisi");
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The update dialog is the next activity the freshly built main activity starts.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		ActivityUpdateDialog dialog = follow(main, ActivityUpdateDialog.class);
		assertEquals("发现新版本v1.1", text(dialog, R.id.tv_update_dialog_title));
		// Declining clears the hint flag, so a second main activity starts nothing even though 1.1
		// is still on offer.
		dialog.findViewById(R.id.tv_negativeButton).performClick();
		assertFalse(AppLearn.getInstance().getIsHintUpdate());

		ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
		GridView courses = (GridView) again.findViewById(R.id.gv_course_content);
		waitFor(() -> courses.getAdapter() != null);
		assertNull(shadowOf(again).getNextStartedActivity());

		// Versions compare part by part: 1.10.0 installed is older than 2.0.0.
		shadowOf(again.getPackageManager()).getInternalMutablePackageInfo(again.getPackageName()).versionName = "1.10.0";
		server.store().add("appVersions", new Rec().with("appVersionId", 3).with("clientType", "eben").with("version", "2.0.0").with("forced", 0)
				.with("message", "发现新版本v2.0.0\n修复问题").with("downloadUrl", "/files/update/learn-2.0.0.apk"));
		// The flag is set again so the third main activity checks once more, now with installed
		// version 1.10.0 against 2.0.0.
		AppLearn.getInstance().setIsHintUpdate(true);
		ActivityMain third = Robolectric.buildActivity(ActivityMain.class).setup().get();
		waitFor(() -> shadowOf(third).peekNextStartedActivity() != null);
		assertEquals("发现新版本v2.0.0", text(follow(third, ActivityUpdateDialog.class), R.id.tv_update_dialog_title));
	}

	@Test
	public void coursesByTypeGridListTypeMenuAndPaging() throws Exception {
		for (int i = 0; i < 12; i++) {
			addCourse(server, "exam" + i, 0);
			// These twelve are marked as exams after creation.
			server.store().find("courses", "courseUuid", "exam" + i).put("isExam", 1);
		}
		loginAs("lisi");
		ActivityAllCourse all = Robolectric.buildActivity(ActivityAllCourse.class,
				new Intent(AppLearn.getInstance(), ActivityAllCourse.class).putExtra("courseType", "31")).setup().get();
		GridView grid = (GridView) all.findViewById(R.id.gv_course_data);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("岗位课程", text(all, R.id.tv_sourse_name));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("钻石鉴定入门", ((CourseInfo) grid.getAdapter().getItem(0)).getCourseName());

		// suoLie switches to the list view and shows the lieBiao icon that switches back; the list
		// then opens course2 from row 1.
		all.findViewById(R.id.iv_sourse_suoLie).performClick();
		ListView list = (ListView) all.findViewById(R.id.lv_course_data);
		assertEquals(View.VISIBLE, all.findViewById(R.id.iv_sourse_lieBiao).getVisibility());
		tap(list, 1);
		assertEquals("course2", started(all, ActivityCourseDetail.class).getStringExtra("courseUuid"));
		all.findViewById(R.id.iv_sourse_lieBiao).performClick();

		all.findViewById(R.id.rl_course_select_btn).performClick();
		assertEquals(View.VISIBLE, all.findViewById(R.id.ll_course_menu).getVisibility());
		// btn_course4 closes the menu and loads the apply type, which has no courses, so the empty
		// layout shows.
		all.findViewById(R.id.btn_course4).performClick();
		assertEquals(View.GONE, all.findViewById(R.id.ll_course_menu).getVisibility());
		waitFor(() -> all.findViewById(R.id.rl_no_sourse_layout).getVisibility() == View.VISIBLE);
		assertEquals("申请课程", text(all, R.id.tv_sourse_name));

		all.findViewById(R.id.rl_course_select_btn).performClick();
		all.findViewById(R.id.btn_course6).performClick();
		// The exam type has 14 courses, the twelve added and two seeded: ten on the first page,
		// four more on the first pull and none on the second.
		waitFor(() -> grid.getAdapter().getCount() == 10 && all.findViewById(R.id.viewFlipper_plan_page).getVisibility() == View.VISIBLE);
		assertEquals("测评课程", text(all, R.id.tv_sourse_name));
		pullUp(all.findViewById(R.id.gv_main_pull_refresh_view), grid);
		waitFor(() -> grid.getAdapter().getCount() == 14);
		pullUp(all.findViewById(R.id.gv_main_pull_refresh_view), grid);
		idle();
		assertEquals("没有更多课程了", ShadowToast.getTextOfLatestToast());
		// Back in the list view, the list holds the same 14 rows the grid paged to, not a fresh
		// first page.
		all.findViewById(R.id.iv_sourse_suoLie).performClick();
		idle();
		assertEquals(14, list.getAdapter().getCount());
		assertEquals(14, list.getCount());
	}

	/** Courses by type with no answer: pulls end their spinners, the same page is asked again, another type replaces the rows. */
	@Test
	public void coursesByTypeFailedPullsAskAgain() throws Exception {
		for (int i = 0; i < 12; i++) {
			addCourse(server, "exam" + i, 0);
			server.store().find("courses", "courseUuid", "exam" + i).put("isExam", 1);
		}
		loginAs("lisi");
		String head = AppLearn.getInstance().getApiHead();
		// Port 1 is closed, so every request from here fails until the head is restored.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		ActivityAllCourse all = Robolectric.buildActivity(ActivityAllCourse.class,
				new Intent(AppLearn.getInstance(), ActivityAllCourse.class).putExtra("courseType", "36")).setup().get();
		GridView grid = (GridView) all.findViewById(R.id.gv_course_data);
		View pull = all.findViewById(R.id.gv_main_pull_refresh_view);
		// The offline first load must close its loading dialog; with no rows, the pull-up then
		// ends at once with the no-more toast.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		pullUp(pull, grid);
		assertEquals("没有更多课程了", ShadowToast.getTextOfLatestToast());
		// A 300 px pull down while offline fails and its header returns to the pull-to-refresh
		// text; online, the same pull brings the first ten rows.
		drag(pull, grid, 300);
		waitFor(() -> bar(pull, false).startsWith("下拉刷新"));
		AppLearn.getInstance().setApiHead(head);
		drag(pull, grid, 300);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);

		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		// An offline pull-up only closes its footer again.
		pullUp(pull, grid);
		waitFor(() -> "上拉加载更多".equals(bar(pull, true)));
		AppLearn.getInstance().setApiHead(head);
		all.findViewById(R.id.rl_course_select_btn).performClick();
		// Switching to the post type replaces the rows with its two, and switching back shows ten
		// again instead of adding to the old rows.
		all.findViewById(R.id.btn_course1).performClick();
		waitFor(() -> "岗位课程".equals(text(all, R.id.tv_sourse_name)) && grid.getAdapter().getCount() == 2);
		all.findViewById(R.id.rl_course_select_btn).performClick();
		all.findViewById(R.id.btn_course6).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 10);
		settle(); // the type's cached first page shows at once, the fresh one comes after it

		// From the list view: a failed pull, then the same page again, shown in the list.
		all.findViewById(R.id.iv_sourse_suoLie).performClick();
		ListView list = (ListView) all.findViewById(R.id.lv_course_data);
		View listPull = all.findViewById(R.id.lv_main_pull_refresh_view);
		// A failed pull in the list view is followed by a good one; the count reaching 14 shows
		// that the failed page was requested again, not skipped.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		pullUp(listPull, list);
		waitFor(() -> "上拉加载更多".equals(bar(listPull, true)));
		AppLearn.getInstance().setApiHead(head);
		pullUp(listPull, list);
		waitFor(() -> list.getCount() == 14);
	}
}
