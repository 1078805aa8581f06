package hq88.learn.activity;

import static hq88.learn.activity.LearnSteps.addCourse;
import static hq88.learn.activity.LearnSteps.home;
import static hq88.learn.activity.LearnSteps.pullUp;
import static hq88.learn.activity.LearnSteps.started;
import static hq88.learn.activity.LearnSteps.studyAll;
import static hq88.learn.activity.LearnSteps.tap;
import static hq88.learn.activity.LearnSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.model.ModelShareInfo;
import hq88.server.Store.Rec;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Records and shares, as the reports' 记录 and 分享 entries open them: paged lists that open the course. */
public class LearnRecordShareTest extends AppTestBase {

	/** The home's update check is answered already (LearnCourseTest tests it). */
	@Before
	public void updateAnswered() {
		AppLearn.getInstance().setIsHintUpdate(false);
	}

	private <T extends android.app.Activity> T fromReports(int entry, Class<T> type) throws Exception {
		ActivityMain main = home("excel").get();
		main.findViewById(entry).performClick();
		Intent intent = started(main, type);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void recordsPagedAndRowOpensCourseAtRecord() throws Exception {
		for (int i = 0; i < 11; i++) {
			addCourse(server, "rc" + i, 0);
			studyAll(server, "user2", "rc" + i, 60);
			server.store().where("studyRecords", "courseUuid", "rc" + i).get(0).with("createTime", String.format("2025-01-%02d 08:00", i + 1))
					.with("studyTimePoint", 30).with("chapterName", "第一章");
		}
		loginAs("lisi");
		LearnRecordActivity records = fromReports(R.id.ll_item_jl, LearnRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.lv_learn_history_data);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("共11条记录", text(records, R.id.tv_learn_history_count));
		assertEquals(10, list.getAdapter().getCount());
		tap(list, 0);
		Intent course = started(records, ActivityCourseDetail.class);
		assertEquals("rc10", course.getStringExtra("courseUuid"));
		assertEquals("rc10_1", course.getStringExtra("chapterUuid"));
		assertEquals("recode", course.getStringExtra("flag"));
		pullUp(records.findViewById(R.id.learn_recoud_pull_refresh_view), list);
		waitFor(() -> list.getAdapter().getCount() == 11);
		pullUp(records.findViewById(R.id.learn_recoud_pull_refresh_view), list);
		assertEquals("没有更多课程了", ShadowToast.getTextOfLatestToast());
	}

	/** The shares list pages by the server's total (the count it never kept before). */
	@Test
	public void sharesPagedAndRowOpensCourse() throws Exception {
		for (int i = 0; i < 11; i++) {
			server.store().add("shares", new Rec().with("shareUuid", "s" + i).with("courseUuid", "course2").with("shareUserUuid", "user2")
					.with("content", "分享" + i).with("shareTime", "2025-04-01 10:00"));
		}
		loginAs("lisi");
		LearnShareActivity shares = fromReports(R.id.ll_item_fx, LearnShareActivity.class);
		ListView list = (ListView) shares.findViewById(R.id.lv_learn_share_data);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("共12条分享", text(shares, R.id.tv_learn_share_count));
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("分享10", ((ModelShareInfo) list.getAdapter().getItem(0)).getContent());
		pullUp(shares.findViewById(R.id.learn_share_pull_refresh_view), list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("种水好的翡翠透光均匀。", ((ModelShareInfo) list.getAdapter().getItem(11)).getContent());
		pullUp(shares.findViewById(R.id.learn_share_pull_refresh_view), list);
		assertEquals("没有更多课程了", ShadowToast.getTextOfLatestToast());
		tap(list, 11);
		Intent course = shadowOf(shares).getNextStartedActivity();
		assertEquals("course3", course.getStringExtra("courseUuid"));
		assertEquals("share", course.getStringExtra("flag"));
	}
}
