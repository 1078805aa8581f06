/*
 * Drives the course detail screen against the seeded store of the test server. It covers playing
 * chapters in order, switching chapters through onNewIntent and storing study records on pause. It
 * also covers rating, paged notes, shares with likes, comments and avatars, recommended courses,
 * the exam cell, ticket renewal and landscape mode. Every test goes through open, which logs in
 * when needed and registers a two-minute media entry for every chapter video. It then builds the
 * screen with the extras the course lists send and waits for the expected chapter title. The
 * controller kept in detail gives helpers the activity and lets tests call pause, newIntent and
 * configurationChange.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.model.CourseNoteItem;
import hq88.learn.model.CourseShare;
import hq88.learn.view.VideoView;
import hq88.server.Store;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class CourseDetailTest extends AppTestBase {

	/**
	 * Set by open; every helper reads the screen through it, so open must run first.
	 */
	private ActivityController<ActivityCourseDetail> detail;

	private ActivityCourseDetail open(String courseUuid) throws Exception {
		return open(courseUuid, null);
	}

	/** The course screen as the course lists open it (the study records at a chapter), with the chapters' videos known to the player. */
	private ActivityCourseDetail open(String courseUuid, String chapterUuid) throws Exception {
		// A test that has already logged in keeps its session, which
		// staleTicketLogsInAgainAndShowsCourse needs so its expired ticket is the one used.
		if (!pref.getBoolean("isLogin", false)) {
			loginAs("lisi");
		}
		// Each chapter URL gets 120000 ms of media, which is why 121-second idles end a chapter.
		for (Store.Rec c : server.store().table("chapters")) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppLearn.getInstance(), Uri.parse(video(c.str("chapterUuid")))),
					new ShadowMediaPlayer.MediaInfo(120000, 0));
		}
		Store.Rec c = server.store().find("courses", "courseUuid", courseUuid);
		// isCompany is passed as a string and score as a float parsed from the stored string; a
		// null chapterUuid means start at the course's first chapter.
		Intent intent = new Intent(AppLearn.getInstance(), ActivityCourseDetail.class).putExtra("courseUuid", courseUuid)
				.putExtra("isExam", c.num("isExam")).putExtra("courseName", c.str("courseName"))
				.putExtra("isCompany", c.num("isCompany") + "").putExtra("score", Float.parseFloat(c.str("score"))).putExtra("flag", "course")
				.putExtra("chapterUuid", chapterUuid);
		detail = Robolectric.buildActivity(ActivityCourseDetail.class, intent).setup();
		// The title to wait for is the first chapter of the course, or the given chapter's title
		// when one was passed.
		String first = (chapterUuid == null ? server.store().where("chapters", "courseUuid", courseUuid).get(0)
				: server.store().find("chapters", "chapterUuid", chapterUuid)).str("chapterTitle");
		waitFor(() -> first.equals(text(R.id.tv_video_title)));
		return detail.get();
	}

	private String video(String chapterUuid) {
		return "http://127.0.0.1:" + server.port() + "/files/video/" + chapterUuid + ".mp4";
	}

	private String text(int id) {
		return ((TextView) detail.get().findViewById(id)).getText().toString();
	}

	private VideoView player() {
		return (VideoView) detail.get().findViewById(R.id.sv_Video);
	}

	/** The chapter change the screen sends itself arrives through onNewIntent (singleTop). */
	private void deliverChapterChange(String title) throws Exception {
		// The screen starts itself with the new chapter; that intent is handed to the same
		// instance, and both the new title and playback are required.
		Intent next = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(ActivityCourseDetail.class.getName(), next.getComponent().getClassName());
		detail.newIntent(next);
		waitFor(() -> title.equals(text(R.id.tv_video_title)) && player().isPlaying());
	}

	@Test
	public void showsCourseAndPlaysChaptersInTurn() throws Exception {
		open("course1");
		assertEquals("钻石鉴定入门", text(R.id.tv_course_name));
		assertEquals("讲师：陈老师", text(R.id.tv_Lecturer));
		assertEquals("326", text(R.id.tv_paly_count));
		assertEquals("4.5", text(R.id.tv_rating));
		assertEquals("共3节", text(R.id.tv_all_count_show));
		// Four cells for three chapters: the extra cell is the exam cell that tapExamCell finds as
		// the last item.
		assertEquals(4, ((GridView) detail.get().findViewById(R.id.gv_chapter_item)).getAdapter().getCount());
		detail.get().findViewById(R.id.iv_prepare_paly).performClick();
		assertTrue(player().isPlaying());

		GridView chapters = (GridView) detail.get().findViewById(R.id.gv_chapter_item);
		// Clicking the second chapter makes the screen send itself the change that
		// deliverChapterChange delivers.
		chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 1);
		deliverChapterChange("钻石的切工");

		// Idling 121 seconds passes the two-minute length, so the chapter ends and the screen
		// moves on to the third chapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		deliverChapterChange("钻石证书解读");

		// In portrait, Back finishes the screen, unlike in landscape where it only rotates.
		detail.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.get().isFinishing());
	}

	/** Opened at a chapter, the screen plays the chapter picked next and then the one after it. */
	@Test
	public void openedAtAChapterPlaysPickedChapters() throws Exception {
		open("course1", "c1_3");
		detail.get().findViewById(R.id.iv_prepare_paly).performClick();
		GridView chapters = (GridView) detail.get().findViewById(R.id.gv_chapter_item);
		// Opened at c1_3, picking index 0 plays the first chapter, and when it ends the second
		// follows, so the order follows the chapter list and not the starting chapter.
		chapters.performItemClick(chapters.getAdapter().getView(0, null, chapters), 0, 0);
		deliverChapterChange("钻石的4C标准");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		deliverChapterChange("钻石的切工");
	}

	/** Plays the first chapter for the seconds of the player's clock; the screen counts a minute of study. */
	private void playAMinute(int seconds) throws Exception {
		detail.get().findViewById(R.id.iv_prepare_paly).performClick();
		// Idling moves the shadow player forward; the stored studyTimePoint is expected to equal
		// these seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// The screen's own thread counts a study second each real second; stand for a minute of it.
		java.lang.reflect.Field studyTime = ActivityCourseDetail.class.getDeclaredField("studyTime");
		studyTime.setAccessible(true);
		// Set to 61 so the stored studyTime is over 60; the field name must match the activity's
		// declaration or the lookup throws.
		studyTime.setInt(detail.get(), 61);
	}

	@Test
	public void leavingAfterAMinuteStoresStudyRecord() throws Exception {
		open("course1");
		playAMinute(30);
		// Pausing sends the study record; one record is expected for user2, chapter c1_1, at
		// position 30.
		detail.pause();
		waitFor(() -> server.store().table("studyRecords").size() == 1);
		Store.Rec record = server.store().table("studyRecords").get(0);
		assertEquals("user2", record.str("userUuid"));
		assertEquals("c1_1", record.str("chapterUuid"));
		assertEquals("钻石鉴定入门", record.str("courseName"));
		assertEquals(30, record.num("studyTimePoint"));
		assertTrue(record.num("studyTime") > 60);
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shortPlayStoresNoRecord() throws Exception {
		open("course1");
		detail.get().findViewById(R.id.iv_prepare_paly).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		detail.pause();
		// There is no condition to wait on when nothing should happen, so the test sleeps briefly
		// and drains the main looper before checking the store.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(server.store().table("studyRecords").isEmpty());
	}

	/** Opens the rating popup, sets the stars and sends them. */
	private void rate(float stars) {
		detail.get().findViewById(R.id.ll_rating).performClick();
		// The latest popup window is the rating popup just opened by the click.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		((RatingBar) pop.getContentView().findViewById(R.id.ratingBar1)).setRating(stars);
		pop.getContentView().findViewById(R.id.bt_rating).performClick();
		assertFalse(pop.isShowing());
	}

	@Test
	public void ratingReachesServerAndNewAverageShows() throws Exception {
		open("course1");
		rate(4);
		// Four stars are stored as 8.0, twice the star count; 5.7 is the average shown over
		// course1's ratings after this one.
		waitFor(() -> "5.7".equals(text(R.id.tv_rating)));
		Store.Rec mine = server.store().where("ratings", "userUuid", "user2").get(0);
		assertEquals(8.0, Double.parseDouble(mine.str("score")), 0);

		// One rating a user: the second is refused and the average stays.
		rate(2);
		waitFor(() -> "您已经评过分了！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5.7", text(R.id.tv_rating));
		// Still three ratings for course1, so the refused second rating was not stored.
		assertEquals(3, server.store().where("ratings", "courseUuid", "course1").size());
	}

	/**
	 * One gesture with a single timestamp: down at y 400, moves upward in 20-pixel steps from 380
	 * to 100, then up at 100, which the pull view treats as pulling up to load more.
	 */
	private void pullUp(View pull) {
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int y = 380; y >= 100; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	@Test
	public void notesArePagedAndAddedNoteIsListed() throws Exception {
		open("course1");
		detail.get().findViewById(R.id.rl_course_note).performClick();
		final ListView notes = (ListView) detail.get().findViewById(R.id.lv_course_note);
		waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == 10);
		// Selecting the last item places the list at its bottom before the pull-up asks for page
		// two.
		notes.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		pullUp(detail.get().findViewById(R.id.main_pull_refresh_view_lv_note));
		// Eleven notes: ten on the first page plus one on the second, whose text is checked at
		// index 10.
		waitFor(() -> notes.getAdapter().getCount() == 11);
		assertEquals("第1条笔记：净度分级要在10倍放大镜下看。", ((CourseNoteItem) notes.getAdapter().getItem(10)).getNote());

		EditText edit = (EditText) detail.get().findViewById(R.id.et_edit_note);
		detail.get().findViewById(R.id.ll_commit_note).performClick();
		// Empty text is refused with a toast, before any request.
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
		edit.setText("克拉是重量单位。");
		detail.get().findViewById(R.id.ll_commit_note).performClick();
		// After an add the list shows its first page again, so the count returns to 10 with the
		// new note first; the store then holds 12 of user2's notes.
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && notes.getAdapter().getCount() == 10);
		assertEquals("克拉是重量单位。", ((CourseNoteItem) notes.getAdapter().getItem(0)).getNote());
		assertEquals(12, server.store().where("notes", "userUuid", "user2").size());
	}

	private ListView shares() {
		return (ListView) detail.get().findViewById(R.id.lv_share_content);
	}

	private CourseShare share(int position) {
		return (CourseShare) shares().getAdapter().getItem(position);
	}

	/** A view of the share row, as the list shows it. */
	private View inRow(int position, int id) {
		return shares().getAdapter().getView(position, null, shares()).findViewById(id);
	}

	@Test
	public void sharesListAddLikeCommentAndAvatars() throws Exception {
		open("course1");
		detail.get().findViewById(R.id.rl_course_share).performClick();
		// Two seeded shares; the one added below goes to the top, which pushes share1 down to row
		// 2.
		waitFor(() -> shares().getAdapter() != null && shares().getAdapter().getCount() == 2);
		assertEquals("共2条", text(R.id.tv_share_show_count));
		assertEquals("证书一定要看清编号，和腰码对得上。", share(0).getContent());

		EditText edit = (EditText) detail.get().findViewById(R.id.et_edit_share);
		edit.setText("看证书也要看实物。");
		detail.get().findViewById(R.id.ll_commit_share).performClick();
		waitFor(() -> shares().getAdapter().getCount() == 3 && "看证书也要看实物。".equals(share(0).getContent()));
		assertEquals("李四", share(0).getUsername());
		assertEquals("3条分享", text(R.id.tv_count_share_show));
		// An author's avatar opens their page, one's own opens My page.
		inRow(1, R.id.iv_share_head).performClick();
		Intent page = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(ActivityDongTai.class.getName(), page.getComponent().getClassName());
		assertEquals("user3", page.getStringExtra("objectiveUuid"));
		inRow(0, R.id.iv_share_head).performClick();
		assertEquals(ActivityMyPage.class.getName(), shadowOf(detail.get()).getNextStartedActivity().getComponent().getClassName());

		// share1 (zhangsan's, row 2) has one like; lisi likes it, then takes the like back.
		inRow(2, R.id.tv_share_zan).performClick();
		// One tap raises share1's like count from 1 to 2 and sets isSupport to "1"; the second tap
		// undoes both.
		waitFor(() -> "2".equals(share(2).getSupportNum()));
		assertEquals("1", share(2).getIsSupport());
		assertEquals(2, server.store().where("shareLikes", "shareUuid", "share1").size());
		inRow(2, R.id.tv_share_zan).performClick();
		waitFor(() -> "1".equals(share(2).getSupportNum()));
		assertEquals("0", share(2).getIsSupport());

		// Tapping comment points the shared box at share1, so the next commit posts a comment
		// instead of a new share.
		inRow(2, R.id.tv_share_comment).performClick();
		edit.setText("同意！");
		detail.get().findViewById(R.id.ll_commit_share).performClick();
		// The new comment comes first in the share's own list but is the last record in the
		// server's comment table.
		waitFor(() -> share(2).getCommendList().size() == 2);
		assertEquals("同意！", share(2).getCommendList().get(0).getContent());
		assertEquals("李四", share(2).getCommendList().get(0).getUsername());
		List<Store.Rec> comments = server.store().where("shareComments", "shareUuid", "share1");
		assertEquals("同意！", comments.get(comments.size() - 1).str("content"));
	}

	@Test
	public void recommendedCourseOpensItsOwnDetail() throws Exception {
		open("course1");
		assertEquals("翡翠基础知识", text(R.id.tv_course_name_like01));
		assertEquals("门店销售沟通技巧", text(R.id.tv_course_name_like02));
		// The first recommended icon starts course3; delivering that intent with newIntent reloads
		// this same instance with course3 and its first chapter.
		detail.get().findViewById(R.id.iv_course_icon_like_01).performClick();
		Intent next = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals("course3", next.getStringExtra("courseUuid"));
		detail.newIntent(next);
		waitFor(() -> "翡翠基础知识".equals(text(R.id.tv_course_name)) && "翡翠的种水".equals(text(R.id.tv_video_title)));
		assertEquals("讲师：周老师", text(R.id.tv_Lecturer));
	}

	private void tapExamCell() {
		GridView chapters = (GridView) detail.get().findViewById(R.id.gv_chapter_item);
		// The exam cell is the last cell; its view is built and clicked directly instead of going
		// through an item click.
		int last = chapters.getAdapter().getCount() - 1;
		chapters.getAdapter().getView(last, null, chapters).performClick();
	}

	@Test
	public void examCellOpensExamPage() throws Exception {
		open("course1");
		tapExamCell();
		Intent exam = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(ActivityExam.class.getName(), exam.getComponent().getClassName());
		ActivityExam screen = Robolectric.buildActivity(ActivityExam.class, exam).setup().get();
		assertEquals("钻石鉴定入门", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		final android.webkit.WebView web = (android.webkit.WebView) screen.findViewById(R.id.web_exam);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		String url = shadowOf(web).getLastLoadedUrl();
		// The exam URL must carry the user, the ticket, course1 and its first chapter; fetching it
		// confirms the server serves that course's question.
		assertTrue(url, url.contains("/course_exam_rul.do?uuid=user2&ticket=") && url.contains("&courseUuid=course1&chapterUuid=c1_1"));
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("钻石的4C不包括下面哪一项？"));
		}
	}

	@Test
	public void courseWithoutExamSaysSo() throws Exception {
		open("course2");
		tapExamCell();
		// course2 has no exam, so only this toast appears and no activity starts.
		assertEquals("课程没有试卷！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(detail.get()).getNextStartedActivity());
	}

	@Test
	public void staleTicketLogsInAgainAndShowsCourse() throws Exception {
		loginAs("lisi");
		String stale = pref.getString("ticket", "");
		// The ticket saved at login is now rejected, so opening the course must log in again and
		// store the server's new ticket for user2.
		server.expireTickets();
		open("course1");
		assertEquals("钻石鉴定入门", text(R.id.tv_course_name));
		assertFalse(stale.equals(pref.getString("ticket", "")));
		assertEquals(server.store().tickets.get("user2"), pref.getString("ticket", ""));
	}

	@Test
	public void turnsToLandscapeItselfAndBackReturnsToPortrait() throws Exception {
		open("course1");
		detail.get().findViewById(R.id.iv_prepare_paly).performClick();
		// The full-screen button only requests landscape; the test applies the matching
		// configuration change itself and then expects the title bar and lock button shown while
		// playback continues.
		detail.get().findViewById(R.id.bt_screen).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, detail.get().getRequestedOrientation());
		Configuration landscape = new Configuration(detail.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		detail.configurationChange(landscape);
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.rl_title).getVisibility());
		assertEquals(View.VISIBLE, detail.get().findViewById(R.id.bt_lock).getVisibility());
		assertTrue(player().isPlaying());

		// In landscape, Back requests portrait again and keeps the screen open.
		detail.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, detail.get().getRequestedOrientation());
		assertFalse(detail.get().isFinishing());
	}
}
