package hq88.learn.activity;

import static hq88.learn.activity.CollegeCourseListTest.bar;
import static hq88.learn.activity.LearnPageTest.clickMenu;
import static hq88.learn.activity.LearnPageTest.openMenu;
import static hq88.learn.activity.LearnSteps.addCourse;
import static hq88.learn.activity.LearnSteps.follow;
import static hq88.learn.activity.LearnSteps.home;
import static hq88.learn.activity.LearnSteps.pullUp;
import static hq88.learn.activity.LearnSteps.started;
import static hq88.learn.activity.LearnSteps.tap;
import static hq88.learn.activity.LearnSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.huanxin.charui.activity.AlertDialog;
import hq88.learn.model.ModelJiHuaList;
import hq88.server.Store.Rec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The plans tab: assigned and own plans, paging, a plan's details and courses. */
public class LearnPlanTest extends AppTestBase {

	@Test
	public void assignedAndOwnPlansListedAndPaged() throws Exception {
		loginAs("lisi");
		ActivityController<ActivityMain> home = home(null);
		ActivityMain main = home.get();
		main.findViewById(R.id.tv_learn_jihua).performClick();
		ListView list = (ListView) main.findViewById(R.id.iv_jihua_list);
		// The assigned list is shown first and holds this user's two seeded plans.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("指派计划", text(main, R.id.tv_jihua_title));
		assertEquals("新员工入职培训", ((ModelJiHuaList) list.getAdapter().getItem(0)).getName());

		clickMenu(openMenu(main), "我的计划");
		// The pause and resume lets the home pick up the menu choice; the title is polled because
		// the list reloads asynchronously.
		home.pause().resume();
		waitFor(() -> "我的计划".equals(text(main, R.id.tv_jihua_title)));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("翡翠自学计划", ((ModelJiHuaList) list.getAdapter().getItem(0)).getName());

		// Adds twelve planType "2" plans, p10 to p21, with start days 10 to 21. They count toward
		// the assigned list: 2 seeded + 12 = 14, of which the first page shows 10.
		for (int i = 10; i < 22; i++) {
			server.store().add("plans", new Rec().with("uuid", "p" + i).with("name", "计划" + i).with("planType", "2").with("userUuid", "user2")
					.with("startTime", "2024-01-" + i).with("endTime", "2030-01-01").with("courseUuids", Arrays.asList("course1")));
		}
		clickMenu(openMenu(main), "指派计划");
		home.pause().resume();
		waitFor(() -> "指派计划".equals(text(main, R.id.tv_jihua_title)) && list.getAdapter().getCount() == 10);
		// A pull while the server can't be reached fails; the next pull asks for the same page.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		pullUp(main.findViewById(R.id.main_pull_refresh_view), list);
		waitFor(() -> "链接服务器失败！".equals(ShadowToast.getTextOfLatestToast()));
		AppLearn.getInstance().setApiHead("http://127.0.0.1:" + server.port() + "/api");
		pullUp(main.findViewById(R.id.main_pull_refresh_view), list);
		// The pull after the failure brings the remaining 4 (10 + 4 = 14). Row 13 is the added
		// plan with the earliest start day.
		waitFor(() -> list.getAdapter().getCount() == 14);
		assertEquals("计划10", ((ModelJiHuaList) list.getAdapter().getItem(13)).getName());
		// With all 14 loaded, a third pull shows the no-more toast at once, so there is no wait.
		pullUp(main.findViewById(R.id.main_pull_refresh_view), list);
		assertEquals("没有更多计划了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void planShowsDatesDescriptionCoursesAndOpensCourse() throws Exception {
		loginAs("lisi");
		ActivityMain main = home(null).get();
		main.findViewById(R.id.tv_learn_jihua).performClick();
		ListView list = (ListView) main.findViewById(R.id.iv_jihua_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		settle();
		tap(list, 0);
		// follow builds the details screen from the intent that the tap on row 0 started.
		ActivityPlanDetails plan = follow(main, ActivityPlanDetails.class);
		GridView grid = (GridView) plan.findViewById(R.id.gv_plan_page_data);
		// The course grid's adapter is set only after the plan's load returns.
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("新员工入职培训", text(plan, R.id.tv_plan_pagee_name));
		assertEquals("计划开始：2025-01-01", text(plan, R.id.tv_plan_page_start_time));
		assertEquals("计划结束：2030-12-31", text(plan, R.id.tv_plan_page_end_time));
		assertEquals("说明：入职三个月内学完销售与钻石基础课程。", text(plan, R.id.tv_plan_page_explain));
		assertEquals(2, grid.getAdapter().getCount());
		// Grid row 1 is course1; its detail intent carries both the uuid and the name extras.
		tap(grid, 1);
		Intent detail = started(plan, ActivityCourseDetail.class);
		assertEquals("course1", detail.getStringExtra("courseUuid"));
		assertEquals("钻石鉴定入门", detail.getStringExtra("courseName"));

		// iv_suoLie switches to the list layout, whose row 0 opens course2.
		plan.findViewById(R.id.iv_suoLie).performClick();
		ListView rows = (ListView) plan.findViewById(R.id.lv__plan_page_data);
		tap(rows, 0);
		assertEquals("course2", started(plan, ActivityCourseDetail.class).getStringExtra("courseUuid"));
	}

	/** A plan of twelve courses: no answer closes the dialog; a stale ticket logs in again; the list view pages, after a failed pull too. */
	@Test
	public void planLogsInAgainAndListPagesAfterFailedPull() throws Exception {
		// Adds twelve courses, pc0 to pc11, each with one chapter, and puts them all in a single
		// planType "1" plan, so the details page has more than one page of ten.
		List<String> uuids = new ArrayList<String>();
		for (int i = 0; i < 12; i++) {
			addCourse(server, "pc" + i, 0);
			uuids.add("pc" + i);
		}
		server.store().add("plans", new Rec().with("uuid", "p9").with("name", "十二门课").with("planType", "1").with("userUuid", "user2")
				.with("startTime", "2024-01-01").with("endTime", "2030-01-01").with("courseUuids", uuids));
		loginAs("lisi");
		String head = AppLearn.getInstance().getApiHead();
		Intent intent = new Intent(AppLearn.getInstance(), ActivityPlanDetails.class).putExtra("planType", "1").putExtra("planUuid", "p9");
		// The first build runs with no reachable server; the test only waits for the latest dialog
		// to be dismissed before restoring the head.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		Robolectric.buildActivity(ActivityPlanDetails.class, intent).setup();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		AppLearn.getInstance().setApiHead(head);

		// With a stale ticket in prefs, the second build must still reach 10 courses, which
		// requires logging in again.
		pref.edit().putString("ticket", "stale").commit();
		ActivityPlanDetails plan = Robolectric.buildActivity(ActivityPlanDetails.class, intent).setup().get();
		GridView grid = (GridView) plan.findViewById(R.id.gv_plan_page_data);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		plan.findViewById(R.id.iv_suoLie).performClick();
		ListView rows = (ListView) plan.findViewById(R.id.lv__plan_page_data);
		View pull = plan.findViewById(R.id.lv_c_main_pull_refresh_view);
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		// A failed pull must reset the footer to its pull-up label, read through
		// CollegeCourseListTest.bar; with the server back, the next pull loads all 12.
		pullUp(pull, rows);
		waitFor(() -> "上拉加载更多".equals(bar(pull, true)));
		AppLearn.getInstance().setApiHead(head);
		pullUp(pull, rows);
		waitFor(() -> rows.getCount() == 12);
		// Row 11 opens pc11, so paging appends the courses in the order the plan lists them.
		tap(rows, 11);
		assertEquals("pc11", started(plan, ActivityCourseDetail.class).getStringExtra("courseUuid"));
	}

	@Test
	public void expiredAssignedPlanRefusesToPlay() throws Exception {
		loginAs("lisi");
		ActivityMain main = home(null).get();
		main.findViewById(R.id.tv_learn_jihua).performClick();
		ListView list = (ListView) main.findViewById(R.id.iv_jihua_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		settle();
		// Row 1 is an expired assigned plan. Tapping its course starts AlertDialog with a refusal
		// "msg" extra instead of ActivityCourseDetail.
		tap(list, 1);
		ActivityPlanDetails plan = follow(main, ActivityPlanDetails.class);
		GridView grid = (GridView) plan.findViewById(R.id.gv_plan_page_data);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals("春季销售冲刺", text(plan, R.id.tv_plan_pagee_name));
		tap(grid, 0);
		Intent refused = shadowOf(plan).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), refused.getComponent().getClassName());
		assertEquals("已过期计划，不能观看！", refused.getStringExtra("msg"));
	}
}
