package hq88.learn.activity;

import static hq88.learn.activity.LearnSteps.fetch;
import static hq88.learn.activity.LearnSteps.home;
import static hq88.learn.activity.LearnSteps.started;
import static hq88.learn.activity.LearnSteps.studyAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;

import org.junit.Before;
import org.junit.Test;

/** The reports tab: personal, department, company and points pages; its entries to other screens. */
public class LearnReportTest extends AppTestBase {

	/** The home's update check is answered already (LearnCourseTest tests it). */
	@Before
	public void updateAnswered() {
		AppLearn.getInstance().setIsHintUpdate(false);
	}

	/** Taps the entry and returns the page the report view then loads, as the server serves it. */
	private String open(ActivityMain main, int entry, String path) throws Exception {
		WebView web = (WebView) main.findViewById(R.id.web_baobiao);
		if (entry != 0) {
			main.findViewById(entry).performClick();
			assertTrue(main.findViewById(entry).isSelected());
		}
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains(path));
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains(path + "uuid=" + pref.getString("uuid", "") + "&ticket=" + pref.getString("ticket", "") + "&bigScreen=0"));
		return fetch(url);
	}

	@Test
	public void personalDepartmentCompanyAndPointsPagesLoad() throws Exception {
		studyAll(server, "user2", "course2", 600);
		studyAll(server, "user4", "course1", 120);
		loginAs("lisi");
		ActivityMain main = home("excel").get();
		String personal = open(main, 0, "/excel.do?");
		assertTrue(main.findViewById(R.id.ll_item_grbb).isSelected());
		assertTrue(personal, personal.contains("<h3>个人报表</h3>") && personal.contains("<td>门店销售沟通技巧</td><td>2/2</td><td>20</td><td>已完成</td>"));

		String department = open(main, R.id.ll_item_bmbb, "/excel_bm.do?");
		assertTrue(department, department.contains("<h3>部门报表</h3><p>销售部</p>") && department.contains("<td>李四</td><td>1</td><td>1</td><td>20</td>")
				&& department.contains("<td>陈七</td>") && !department.contains("赵六"));

		String company = open(main, R.id.ll_item_gsbb, "/excel_gs.do?");
		assertTrue(company, company.contains("<p>金源珠宝有限公司</p>") && company.contains("<td>鉴定部</td><td>1</td><td>1</td><td>6</td>"));

		assertTrue(open(main, R.id.ll_item_jf, "/score.do?").contains("<p id=\"score\">总积分：1200</p>"));
		assertTrue(main.findViewById(R.id.ll_item_jf).isSelected());
		assertTrue(open(main, R.id.ll_item_grbb, "/excel.do?").contains("<h3>个人报表</h3>"));
	}

	@Test
	public void managerStartsOnCompanyReport() throws Exception {
		loginAs("zhangsan");
		ActivityMain main = home("excel").get();
		assertTrue(open(main, 0, "/excel_gs.do?").contains("<h3>公司报表</h3>"));
		assertTrue(main.findViewById(R.id.ll_item_gsbb).isSelected());
	}

	@Test
	public void entriesOpenNotesRecordsSharesAndRanking() throws Exception {
		loginAs("lisi");
		ActivityMain main = home("excel").get();
		open(main, 0, "/excel.do?");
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
		assertTrue(open(main, 0, "/excel.do?").contains("暂无学习记录"));
		for (int entry : new int[] { R.id.ll_item_gsbb, R.id.ll_item_bmbb, R.id.ll_item_gspm }) {
			main.findViewById(entry).performClick();
			started(main, ActivityProductList.class);
		}
		assertTrue(main.findViewById(R.id.ll_item_grbb).isSelected());
		main.findViewById(R.id.ll_item_bj).performClick();
		assertEquals(LearnNotesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
