/*
 * Opens the notes, records and shares screens from the reports home and checks their paging
 * against the test server. It covers first pages of ten, a counted total, and pull-ups and scrolls
 * that fetch the next page. It also covers loads that have no network or get no answer. Offline is
 * simulated by pointing the api head at a closed port for one step and restoring it once the
 * failure shows, so the same request then repeats online and must return the page that failed.
 * Rows that open a course are checked by the extras of the started intent.
 */
package hq88.learn.activity;

import static hq88.learn.activity.CollegeCourseListTest.bar;
import static hq88.learn.activity.LearnSteps.addCourse;
import static hq88.learn.activity.LearnSteps.follow;
import static hq88.learn.activity.LearnSteps.home;
import static hq88.learn.activity.LearnSteps.idle;
import static hq88.learn.activity.LearnSteps.pullUp;
import static hq88.learn.activity.LearnSteps.started;
import static hq88.learn.activity.LearnSteps.studyAll;
import static hq88.learn.activity.LearnSteps.tap;
import static hq88.learn.activity.LearnSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.model.LearnNoteListModel;
import hq88.learn.model.ModelShareInfo;
import hq88.learn.model.NoteDetailListModel;
import hq88.server.Store.Rec;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Notes, records and shares as the reports' 笔记, 记录 and 分享 entries open them: paged lists; a
 * course's notes in detail, paged; a record or share opens its course.
 */
public class LearnListsTest extends AppTestBase {

	/**
	 * Opens the home screen in its excel mode, clicks a report entry and builds the activity of
	 * the given type from the intent that click started, so the screen gets exactly the extras the
	 * entry sends.
	 */
	private <T extends Activity> T fromReports(int entry, Class<T> type) throws Exception {
		Activity main = home("excel").get();
		main.findViewById(entry).performClick();
		return Robolectric.buildActivity(type, started(main, type)).setup().get();
	}

	/** Runs the step with the api head at a closed port (every call fails as offline) until its failure shows. */
	private void offline(Runnable step, Callable<Boolean> failed) throws Exception {
		// The head is saved first and put back only after the failure condition holds, so the next
		// step reaches the server again.
		String head = AppLearn.getInstance().getApiHead();
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		step.run();
		waitFor(failed);
		AppLearn.getInstance().setApiHead(head);
	}

	/** A pull whose load fails offline: the footer closes again. */
	private void pullUpOffline(View pull, AbsListView list) throws Exception {
		offline(() -> pullUp(pull, list), () -> "上拉加载更多".equals(bar(pull, true)));
	}

	/**
	 * Calls the list's scroll listener as if a scroll had just stopped; the list itself does not
	 * move, so callers first put the last row in view.
	 */
	private static void scrolledToEnd(ListView rows) {
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void coursesWithNotesPagedAndCourseNotesInDetail() throws Exception {
		// Eleven courses with one note each; together with the seeded course that has notes the
		// list counts twelve, and nc1 ends up last.
		for (int i = 1; i <= 11; i++) {
			server.store().add("notes", new Rec().with("userUuid", "user2").with("courseUuid", "nc" + i).with("courseName", "课程" + i)
					.with("note", "笔记" + i).with("createTime", String.format("2025-01-%02d 08:00", i)));
		}
		loginAs("lisi");
		LearnNotesActivity notes = fromReports(R.id.ll_item_bj, LearnNotesActivity.class);
		ListView list = (ListView) notes.findViewById(R.id.lv_learn_note_data);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("共12条笔记", text(notes, R.id.tv_learn_note_count));
		assertEquals(10, list.getAdapter().getCount());
		LearnNoteListModel first = (LearnNoteListModel) list.getAdapter().getItem(0);
		assertEquals("钻石鉴定入门", first.getCourseName());
		assertEquals("第11条笔记：净度分级要在10倍放大镜下看。", first.getLastNote());
		tap(list, 0);
		NoteDetailsActivity detail = follow(notes, NoteDetailsActivity.class);
		assertEquals("course1", detail.getIntent().getStringExtra("courseUuid"));
		ListView rows = (ListView) detail.findViewById(R.id.lv_note_detail_data);
		waitFor(() -> rows.getAdapter() != null);
		assertEquals("钻石鉴定入门", text(detail, R.id.tv_note_detai_name));
		assertEquals("共11条笔记", text(detail, R.id.tv_note_detail_count));
		assertEquals(10, rows.getAdapter().getCount());
		assertEquals("第11条笔记：净度分级要在10倍放大镜下看。", ((NoteDetailListModel) rows.getAdapter().getItem(0)).getNote());
		// Row 9 is the last of the first page; selecting it puts that row in view for the
		// idle-scroll calls below.
		rows.setSelection(9);
		idle();
		// Without a network, then without an answer, a scroll gives its page back: the next one asks for it.
		ConnectivityManager cm = (ConnectivityManager) detail.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		scrolledToEnd(rows);
		shadowOf(cm).setActiveNetworkInfo(net);
		// The toast count taken before the offline scroll lets the wait spot the new error toast.
		int toasts = ShadowToast.shownToastCount();
		offline(() -> scrolledToEnd(rows), () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// The third scroll, online, must ask for page two again and add its one note, the
		// eleventh.
		scrolledToEnd(rows);
		waitFor(() -> rows.getAdapter().getCount() == 11);
		assertEquals("2025-03-01 20:01", ((NoteDetailListModel) rows.getAdapter().getItem(10)).getCreateTime());

		// A pull that fails offline closes the footer and gives its page back.
		pullUpOffline(notes.findViewById(R.id.learn_note_pull_refresh_view), list);
		pullUp(notes.findViewById(R.id.learn_note_pull_refresh_view), list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("课程1", ((LearnNoteListModel) list.getAdapter().getItem(11)).getCourseName());
		pullUp(notes.findViewById(R.id.learn_note_pull_refresh_view), list);
		assertEquals("没有更多课程了", ShadowToast.getTextOfLatestToast());
		// After paging the courses a course's notes still start at their first page.
		tap(list, 11);
		assertEquals("1", shadowOf(notes).getNextStartedActivity().getStringExtra("pageNo"));
	}

	@Test
	public void recordsPagedAndRowOpensCourseAtRecord() throws Exception {
		// Eleven studied courses, each record given its own increasing time, a time point of 30
		// and a chapter name, so the newest, rc10, comes first.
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
		// The row opens the course at its record: rc10's chapter rc10_1 with flag recode.
		assertEquals("rc10", course.getStringExtra("courseUuid"));
		assertEquals("rc10_1", course.getStringExtra("chapterUuid"));
		assertEquals("recode", course.getStringExtra("flag"));
		pullUpOffline(records.findViewById(R.id.learn_recoud_pull_refresh_view), list);
		// A stale ticket: the silent re-login asks for the page again.
		server.expireTickets();
		// After the offline pull and the expired tickets, this pull must still bring the eleventh
		// record.
		pullUp(records.findViewById(R.id.learn_recoud_pull_refresh_view), list);
		waitFor(() -> list.getAdapter().getCount() == 11);
		pullUp(records.findViewById(R.id.learn_recoud_pull_refresh_view), list);
		assertEquals("没有更多课程了", ShadowToast.getTextOfLatestToast());
	}

	/** The shares list pages by the server's total (the count it never kept before). */
	@Test
	public void sharesPagedAndRowOpensCourse() throws Exception {
		// Eleven shares of course2 plus one seeded share make twelve, and the last one added,
		// 分享10, is first.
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
		pullUpOffline(shares.findViewById(R.id.learn_share_pull_refresh_view), list);
		pullUp(shares.findViewById(R.id.learn_share_pull_refresh_view), list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// The twelfth row is the seeded share, which belongs to course3 and opens it with flag
		// share.
		assertEquals("种水好的翡翠透光均匀。", ((ModelShareInfo) list.getAdapter().getItem(11)).getContent());
		pullUp(shares.findViewById(R.id.learn_share_pull_refresh_view), list);
		assertEquals("没有更多课程了", ShadowToast.getTextOfLatestToast());
		tap(list, 11);
		Intent course = shadowOf(shares).getNextStartedActivity();
		assertEquals("course3", course.getStringExtra("courseUuid"));
		assertEquals("share", course.getStringExtra("flag"));
	}

	/**
	 * A course without notes shows 0 and closes the loading dialog; offline, the first load closes it
	 * with the error, and a scroll or pull on an empty screen fetches nothing.
	 */
	@Test
	public void emptyOrFailedFirstLoad() throws Exception {
		loginAs("lisi");
		Intent intent = new Intent(AppLearn.getInstance(), NoteDetailsActivity.class).putExtra("courseUuid", "course2").putExtra("pageNo", "1");
		NoteDetailsActivity detail = Robolectric.buildActivity(NoteDetailsActivity.class, intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("共0条笔记", text(detail, R.id.tv_note_detail_count));
		// The head is not restored, so the failed detail load and every pullEmpty screen below run
		// offline.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		detail = Robolectric.buildActivity(NoteDetailsActivity.class, intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// The idle-scroll callback is fired on the detail list while it has no rows loaded.
		scrolledToEnd((ListView) detail.findViewById(R.id.lv_note_detail_data));
		pullEmpty(LearnNotesActivity.class, R.id.learn_note_pull_refresh_view, R.id.lv_learn_note_data);
		pullEmpty(LearnRecordActivity.class, R.id.learn_recoud_pull_refresh_view, R.id.lv_learn_history_data);
		pullEmpty(LearnShareActivity.class, R.id.learn_share_pull_refresh_view, R.id.lv_learn_share_data);
	}

	/**
	 * Builds a report list screen with no extras, lets its first load settle, then pulls up; with
	 * nothing loaded, the pull must answer with the no-more toast.
	 */
	private void pullEmpty(Class<? extends Activity> type, int pull, int list) throws Exception {
		Activity a = Robolectric.buildActivity(type).setup().get();
		settle();
		pullUp(a.findViewById(pull), (AbsListView) a.findViewById(list));
		assertEquals("没有更多课程了", ShadowToast.getTextOfLatestToast());
	}
}
