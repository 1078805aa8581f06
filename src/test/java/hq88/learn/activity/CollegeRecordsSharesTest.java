/*
 * Tests the menu's study records and shares lists in ActivityMain, opened either through a menu
 * click or with an activity extra. Records and shares are seeded straight into the StandInServer
 * store before login. Rows are read through the adapter, and clicks are checked by the extras of
 * the intent the screen starts. Paging is driven by stopAtEnd, which lays the list out and fires
 * the idle scroll callback. offline switches the API head between no server and the real port, so
 * a page that fails once is asked for again.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.model.ModelRecodeInfo;
import hq88.learn.view.VideoView;
import hq88.server.Store.Rec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The menu's 记录 (study records) and 分享 (the user's shares). */
public class CollegeRecordsSharesTest extends AppTestBase {

	/** Opens the main screen on the menu entry, as the menu does. */
	private ActivityMain fromMenu(int entry) {
		// Robolectric records the started intent instead of launching it, so a second main screen
		// is built from that intent.
		ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
		home.findViewById(entry).performClick();
		return Robolectric.buildActivity(ActivityMain.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Stops the list scrolling with its last row in view. */
	private static void stopAtEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		// Measuring and laying out at 480 by 800 gives the list real visible rows. The list's own
		// scroll listener is read from ListView's field and told that scrolling stopped, as a
		// fling ending at the last row would.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The api head pointing at no server (true) or at the stand-in again (false). */
	private void offline(boolean off) {
		AppLearn.getInstance().setApiHead(off ? "http://127.0.0.1:1/api" : "http://127.0.0.1:" + server.port() + "/api");
	}

	/** A study record as the course screen stores it. */
	private void record(String user, String course, String chapter, int point, String time) {
		// The chapter name comes from the chapters table. A chapter not found, such as the empty
		// uuid recordsPageAtTheEnd passes, gets 第一节.
		Rec c = server.store().find("chapters", "chapterUuid", chapter);
		server.store().add("studyRecords", new Rec().with("userUuid", user).with("courseUuid", course).with("chapterUuid", chapter)
				.with("chapterName", c == null ? "第一节" : c.str("chapterTitle")).with("studyTime", 120)
				.with("studyTimePoint", point).with("createTime", time));
	}

	@Test
	public void recordsListNewestFirstAndReopenAtRecordedPoint() throws Exception {
		// Three records on two courses. The list shows one row per course, newest first, so
		// course1 leads with its latest record at 95 s in c1_2.
		record("user1", "course2", "c2_1", 240, "2025-03-10 09:00");
		record("user1", "course1", "c1_1", 300, "2025-03-11 20:00");
		record("user1", "course1", "c1_2", 95, "2025-03-12 20:30");
		loginAs("zhangsan");
		ActivityMain main = fromMenu(R.id.ll_recode);
		final ListView lv = (ListView) main.findViewById(R.id.lv_data);
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == 2);
		assertEquals("共2条记录", text(main.getWindow().getDecorView(), R.id.tv_recode_count));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("钻石鉴定入门", text(row, R.id.tv_recode_name));
		// The recorded point of 95 seconds shows as 01:35.
		assertEquals("上次学到：钻石的切工 01:35", text(row, R.id.tv_recode_chapter));
		assertEquals("门店销售沟通技巧", ((ModelRecodeInfo) lv.getItemAtPosition(1)).getCourseName());

		lv.performItemClick(row, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityCourseDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("recode", next.getStringExtra("flag"));
		assertEquals("course1", next.getStringExtra("courseUuid"));
		assertEquals("c1_2", next.getStringExtra("chapterUuid"));
		assertEquals("钻石的切工", next.getStringExtra("chapterName"));
		// playTime carries the recorded point in seconds, as a string.
		assertEquals("95", next.getStringExtra("playTime"));
		assertEquals("0", next.getStringExtra("isCompany"));
		assertEquals(1, next.getIntExtra("isExam", 0));
		assertEquals(4.5, next.getDoubleExtra("score", 0), 0.001);

		// The course screen opens on that chapter and plays from the recorded second.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppLearn.getInstance(),
				Uri.parse("http://127.0.0.1:" + server.port() + "/files/video/c1_2.mp4")), new ShadowMediaPlayer.MediaInfo(120000, 0));
		final ActivityCourseDetail detail = Robolectric.buildActivity(ActivityCourseDetail.class, next).setup().get();
		waitFor(() -> "钻石的切工".equals(text(detail.getWindow().getDecorView(), R.id.tv_video_title)));
		detail.findViewById(R.id.iv_prepare_paly).performClick();
		VideoView player = (VideoView) detail.findViewById(R.id.sv_Video);
		waitFor(() -> player.isPlaying());
		int at = player.getCurrentPosition();
		// The player must have sought to the recorded 95 s. The 100000 ms bound allows for
		// playback having moved on by the time it is read.
		assertTrue("at " + at, at >= 95000 && at < 100000);
	}

	/** More than a page of records: scrolling to the end loads the next page; a new record comes first. */
	@Test
	public void recordsPageAtTheEnd() throws Exception {
		for (int i = 1; i <= 12; i++) {
			// Twelve records, one per course and day, with points of 10·i seconds; the newest,
			// cc12, lists first and cc01 twelfth.
			record("user2", String.format("cc%02d", i), "", 10 * i, String.format("2025-04-%02d 10:00", i));
		}
		loginAs("lisi");
		Intent intent = new Intent(AppLearn.getInstance(), ActivityMain.class).putExtra("activity", "recode");
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		final ListView lv = (ListView) main.findViewById(R.id.lv_data);
		// The first page holds ten records.
		waitFor(() -> lv.getAdapter() != null && lv.getCount() == 10);
		assertEquals("钻石销售话术", ((ModelRecodeInfo) lv.getItemAtPosition(0)).getCourseName());
		// A page the server can't be reached for is asked for again at the next stop.
		offline(true);
		stopAtEnd(lv);
		waitFor(() -> "链接服务器失败！".equals(ShadowToast.getTextOfLatestToast()));
		offline(false);
		// Stopping at the end again asks for the same page, which brings the remaining two: 10 + 2
		// = 12.
		stopAtEnd(lv);
		waitFor(() -> lv.getCount() == 12);
		assertEquals("钻石的历史与产地", ((ModelRecodeInfo) lv.getItemAtPosition(11)).getCourseName());
	}

	@Test
	public void sharesPageAtTheEndAndAFailedPageIsAskedAgain() throws Exception {
		for (int i = 1; i <= 11; i++) {
			// Eleven shares on top of the one the store already holds for user2 (see
			// sharesListAndOpenCourse), which makes twelve.
			server.store().add("shares", new Rec().with("shareUuid", "s" + i).with("courseUuid", "course1").with("shareUserUuid", "user2")
					.with("content", "心得" + i).with("shareTime", String.format("2025-04-%02d 10:00", i)));
		}
		loginAs("lisi");
		Intent intent = new Intent(AppLearn.getInstance(), ActivityMain.class).putExtra("activity", "share");
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		final ListView lv = (ListView) main.findViewById(R.id.lv_data);
		waitFor(() -> lv.getCount() == 10);
		offline(true);
		stopAtEnd(lv);
		// No toast is awaited here; settle lets the failed request end before the head is
		// restored.
		settle();
		offline(false);
		stopAtEnd(lv);
		waitFor(() -> lv.getCount() == 12);
	}

	@Test
	public void sharesListAndOpenCourse() throws Exception {
		loginAs("lisi");
		ActivityMain main = fromMenu(R.id.ll_share);
		final ListView lv = (ListView) main.findViewById(R.id.lv_data);
		waitFor(() -> lv.getCount() == 1);
		assertEquals("共1条分享", text(main.getWindow().getDecorView(), R.id.tv_share_count));
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("翡翠基础知识", text(row, R.id.tv_share_title));
		assertEquals("种水好的翡翠透光均匀。", text(row, R.id.tv_share_content));
		assertEquals("2025-03-06 08:20", text(row, R.id.tv_share_time));

		lv.performItemClick(row, 0, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityCourseDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("share", next.getStringExtra("flag"));
		// The user's one stored share is on course3, so the click opens that course with the share
		// flag.
		assertEquals("course3", next.getStringExtra("courseUuid"));
		assertEquals("翡翠基础知识", next.getStringExtra("courseName"));
		assertEquals("0", next.getStringExtra("isCompany"));
		assertEquals(1, next.getIntExtra("isExam", 0));
	}
}
