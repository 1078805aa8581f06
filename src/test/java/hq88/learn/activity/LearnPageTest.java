package hq88.learn.activity;

import static hq88.learn.activity.LearnSteps.TABS;
import static hq88.learn.activity.LearnSteps.fetch;
import static hq88.learn.activity.LearnSteps.follow;
import static hq88.learn.activity.LearnSteps.idle;
import static hq88.learn.activity.LearnSteps.highlighted;
import static hq88.learn.activity.LearnSteps.home;
import static hq88.learn.activity.LearnSteps.started;
import static hq88.learn.activity.LearnSteps.studyAll;
import static hq88.learn.activity.LearnSteps.swipe;
import static hq88.learn.activity.LearnSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The learning page: the home after login, its five tabs, the learning menu, the institutions, the reports. */
public class LearnPageTest extends AppTestBase {

	/**
	 * With no menu key the pager opens on index 2, and the strip must show the labels in TABS
	 * order.
	 */
	@Test
	public void homeAfterLoginShowsFiveTabsInStepWithSwipes() throws Exception {
		loginAs("lisi");
		ActivityMain main = home(null).get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_learn_viewpage);
		assertEquals(5, pager.getAdapter().getCount());
		// Joining the five tab texts checks labels and order in one assertion; any reordering of
		// TABS or of the layout changes the string.
		assertEquals("制度计划课程证书报表", text(main, TABS[0]) + text(main, TABS[1]) + text(main, TABS[2]) + text(main, TABS[3]) + text(main, TABS[4]));
		assertEquals(2, pager.getCurrentItem());
		assertEquals(2, highlighted(main));

		// swipe(-1) moves to the next page (2→3); two swipes of +1 then go 3→2→1. highlighted must
		// follow each move, so the tab style tracks page changes and not only taps.
		swipe(pager, -1);
		assertEquals(3, pager.getCurrentItem());
		assertEquals(3, highlighted(main));
		swipe(pager, 1);
		swipe(pager, 1);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, highlighted(main));

		// Tapping the last tab jumps straight from page 1 to page 4.
		main.findViewById(R.id.tv_learn_baobao).performClick();
		assertEquals(4, pager.getCurrentItem());
		assertEquals(4, highlighted(main));
	}

	/**
	 * home("excel") puts "excel" under the "activity" extra, which opens the report page, index 4.
	 */
	@Test
	public void excelKeyShowsReportTab() throws Exception {
		loginAs("lisi");
		ActivityMain main = home("excel").get();
		assertEquals(4, ((ViewPager) main.findViewById(R.id.view_learn_viewpage)).getCurrentItem());
		assertEquals(4, highlighted(main));
	}

	@Test
	public void menuEntriesSwitchTabOrOpenLists() throws Exception {
		loginAs("lisi");
		ActivityMain main = home(null).get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_learn_viewpage);
		ActivityLearnPageList menu = openMenu(main);
		// The menu is started with the current page index in its "index" extra; the home is still
		// on page 2 here.
		assertEquals(2, menu.getIntent().getIntExtra("index", -1));
		clickMenu(menu, "我的计划");
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, highlighted(main));
		// Choosing the plan entry also leaves "21" in the AppLearn singleton's learning-page
		// update value.
		assertEquals("21", AppLearn.getInstance().getLearnPageUpdata());
		clickMenu(openMenu(main), "证书");
		assertEquals(3, highlighted(main));
		clickMenu(openMenu(main), "部门报表");
		assertEquals(4, highlighted(main));

		// Entries that are not tabs start other screens from the menu itself: the qualification
		// entry starts ActivityAllCourse with courseType "35", and the other two start notes and
		// ranking.
		menu = openMenu(main);
		clickMenu(menu, "资质课程");
		assertEquals("35", started(menu, ActivityAllCourse.class).getStringExtra("courseType"));
		menu = openMenu(main);
		clickMenu(menu, "笔记");
		started(menu, LearnNotesActivity.class);
		menu = openMenu(main);
		clickMenu(menu, "公司排名");
		started(menu, ActivityStudyKing.class);
		// Only the last menu is checked for finishing; each earlier entry was clicked on a fresh
		// menu built by openMenu.
		assertTrue(menu.isFinishing());
	}

	/** The institutions tab loads each of the four documents by type, chosen in the learning menu. */
	@Test
	public void institutionsLoadByTypeFromMenu() throws Exception {
		loginAs("lisi");
		ActivityController<ActivityMain> home = home(null);
		ActivityMain main = home.get();
		main.findViewById(R.id.tv_learn_zhidu).performClick();
		WebView web = (WebView) main.findViewById(R.id.wv_zhidu);
		// The WebView loads asynchronously, so the test polls the shadow's last loaded URL rather
		// than asserting right after the click.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		// With no menu choice yet, the served page carries the heading of the table's last entry,
		// whose type is "1".
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("<h3>培训方案</h3>"));

		// Each pair is a menu label and the institutionType the reloaded URL must end with. For
		// example, the first label must produce a URL ending in "&institutionType=4".
		String[][] entries = { { "学院制度", "4" }, { "培训流程", "2" }, { "考核制度", "3" }, { "培训方案", "1" } };
		for (String[] e : entries) {
			clickMenu(openMenu(main), e[0]);
			// The home is paused and resumed after each choice, as it would be on returning from
			// the menu screen; only then is the reload waited for.
			home.pause().resume();
			waitFor(() -> shadowOf(web).getLastLoadedUrl().endsWith("&institutionType=" + e[1]));
			// Whatever institution is chosen, the pager ends on page 0.
			assertEquals(0, ((ViewPager) main.findViewById(R.id.view_learn_viewpage)).getCurrentItem());
			assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("<h3>" + e[0] + "</h3>"));
		}
	}

	/** Taps the entry and returns the page the report view then loads, as the server serves it. */
	private String report(ActivityMain main, int entry, String path) throws Exception {
		WebView web = (WebView) main.findViewById(R.id.web_baobiao);
		// An entry of 0 taps nothing and reads whatever the report view loads on its own, such as
		// the first report when the home opened on the report tab.
		if (entry != 0) {
			main.findViewById(entry).performClick();
			assertTrue(main.findViewById(entry).isSelected());
		}
		// Waiting for a URL containing the path, not just any URL, stops an earlier report's URL
		// from ending the wait.
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains(path));
		String url = shadowOf(web).getLastLoadedUrl();
		// The path must be followed by the stored uuid and ticket in that order and then
		// bigScreen=0; the URL itself is the failure message.
		assertTrue(url, url.contains(path + "uuid=" + pref.getString("uuid", "") + "&ticket=" + pref.getString("ticket", "") + "&bigScreen=0"));
		return fetch(url);
	}

	@Test
	public void personalDepartmentCompanyAndPointsPagesLoad() throws Exception {
		// Seeds finished study: every chapter of course2 for user2 at 600 seconds, and every
		// chapter of course1 for user4 at 120 seconds. The report pages then count these.
		studyAll(server, "user2", "course2", 600);
		studyAll(server, "user4", "course1", 120);
		loginAs("lisi");
		ActivityMain main = home("excel").get();
		String personal = report(main, 0, "/excel.do?");
		// Opening on the report tab selects the personal entry first.
		assertTrue(main.findViewById(R.id.ll_item_grbb).isSelected());
		assertTrue(personal, personal.contains("<h3>个人报表</h3>") && personal.contains("<td>门店销售沟通技巧</td><td>2/2</td><td>20</td><td>已完成</td>"));

		String department = report(main, R.id.ll_item_bmbb, "/excel_bm.do?");
		// The department page must list some colleagues and leave out another, so its rows are
		// limited to the user's own department.
		assertTrue(department, department.contains("<h3>部门报表</h3><p>销售部</p>") && department.contains("<td>李四</td><td>1</td><td>1</td><td>20</td>")
				&& department.contains("<td>陈七</td>") && !department.contains("赵六"));

		String company = report(main, R.id.ll_item_gsbb, "/excel_gs.do?");
		assertTrue(company, company.contains("<p>金源珠宝有限公司</p>") && company.contains("<td>鉴定部</td><td>1</td><td>1</td><td>6</td>"));

		// The points page must show its total-score paragraph, and afterwards the points entry
		// stays selected. Going back to the personal entry loads its page again.
		assertTrue(report(main, R.id.ll_item_jf, "/score.do?").contains("<p id=\"score\">总积分：1200</p>"));
		assertTrue(main.findViewById(R.id.ll_item_jf).isSelected());
		assertTrue(report(main, R.id.ll_item_grbb, "/excel.do?").contains("<h3>个人报表</h3>"));
	}

	@Test
	public void managerStartsOnCompanyReport() throws Exception {
		loginAs("zhangsan");
		ActivityController<ActivityMain> home = home("excel");
		ActivityMain main = home.get();
		// For this user the first report is the company page, not the personal one.
		assertTrue(report(main, 0, "/excel_gs.do?").contains("<h3>公司报表</h3>"));
		assertTrue(main.findViewById(R.id.ll_item_gsbb).isSelected());

		// The screen closed, the report's receiver goes with it.
		home.pause().stop().destroy();
		// After destroy, no registered receiver's class name may contain SubFragmentBaoBiao; the
		// receiver's toString is the failure message.
		for (ShadowApplication.Wrapper w : shadowOf(AppLearn.getInstance()).getRegisteredReceivers()) {
			assertFalse(w.broadcastReceiver.toString(), w.broadcastReceiver.getClass().getName().contains("SubFragmentBaoBiao"));
		}
	}

	@Test
	public void entriesOpenNotesRecordsSharesAndRanking() throws Exception {
		loginAs("lisi");
		ActivityMain main = home("excel").get();
		// The entries are tapped only after the first report page has loaded. Each started() call
		// consumes the next launch in the order the taps made them.
		report(main, 0, "/excel.do?");
		main.findViewById(R.id.ll_item_bj).performClick();
		started(main, LearnNotesActivity.class);
		main.findViewById(R.id.ll_item_jl).performClick();
		started(main, LearnRecordActivity.class);
		main.findViewById(R.id.ll_item_fx).performClick();
		started(main, LearnShareActivity.class);
		main.findViewById(R.id.ll_item_gspm).performClick();
		started(main, ActivityStudyKing.class);
	}

	@Test
	public void personalUsersGetProductListForCompanyEntries() throws Exception {
		loginAs("wangwu");
		ActivityMain main = home("excel").get();
		assertTrue(report(main, 0, "/excel.do?").contains("暂无学习记录"));
		// For this user, the company, department and ranking entries each start
		// ActivityProductList instead of a report.
		for (int entry : new int[] { R.id.ll_item_gsbb, R.id.ll_item_bmbb, R.id.ll_item_gspm }) {
			main.findViewById(entry).performClick();
			started(main, ActivityProductList.class);
		}
		// None of those taps changes the selection: the personal entry stays selected.
		assertTrue(main.findViewById(R.id.ll_item_grbb).isSelected());
		main.findViewById(R.id.ll_item_bj).performClick();
		assertEquals(LearnNotesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The learning menu as the pull-down icon opens it, on the current tab's group. */
	static ActivityLearnPageList openMenu(ActivityMain main) {
		// follow consumes the home's next started intent, so each openMenu needs its own tap and
		// yields a new menu instance.
		main.findViewById(R.id.tv_learn_xiala).performClick();
		return follow(main, ActivityLearnPageList.class);
	}

	/** Taps the menu entry of that label (its group expanded first), then lets broadcasts arrive. */
	static void clickMenu(ActivityLearnPageList menu, String label) {
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.el_learnPage_list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Scans every group's children for one equal to the label; the first match wins, so a
		// label repeated in two groups resolves to the earlier group.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (label.equals(adapter.getChild(g, c))) {
					// Children of a collapsed group are not in the flat list, so the group is
					// expanded before the flat position is computed.
					list.expandGroup(g);
					int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
					// The click passes a null view and the flat position, with the child index as
					// the id.
					list.performItemClick((View) null, flat, c);
					// Draining the main looper lets broadcasts and the resulting tab switch land
					// before the caller asserts.
					idle();
					return;
				}
			}
		}
		// No child matched the label in any group.
		throw new AssertionError("no entry " + label);
	}
}
