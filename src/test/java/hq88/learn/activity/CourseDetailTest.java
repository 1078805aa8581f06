package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.view.VideoView;
import hq88.server.Store;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class CourseDetailTest extends AppTestBase {

	private ActivityController<ActivityCourseDetail> detail;

	/** The course screen as the course lists open it, with the chapters' videos known to the player. */
	private ActivityCourseDetail open(String courseUuid) throws Exception {
		loginAs("lisi");
		for (Store.Rec c : server.store().table("chapters")) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AppLearn.getInstance(), Uri.parse(video(c.str("chapterUuid")))),
					new ShadowMediaPlayer.MediaInfo(120000, 0));
		}
		Store.Rec c = server.store().find("courses", "courseUuid", courseUuid);
		Intent intent = new Intent(AppLearn.getInstance(), ActivityCourseDetail.class).putExtra("courseUuid", courseUuid)
				.putExtra("isExam", c.num("isExam")).putExtra("courseName", c.str("courseName"))
				.putExtra("isCompany", c.num("isCompany") + "").putExtra("score", Float.parseFloat(c.str("score"))).putExtra("flag", "course");
		detail = Robolectric.buildActivity(ActivityCourseDetail.class, intent).setup();
		String first = server.store().where("chapters", "courseUuid", courseUuid).get(0).str("chapterTitle");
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
		assertEquals(4, ((GridView) detail.get().findViewById(R.id.gv_chapter_item)).getAdapter().getCount());
		detail.get().findViewById(R.id.iv_prepare_paly).performClick();
		assertTrue(player().isPlaying());

		GridView chapters = (GridView) detail.get().findViewById(R.id.gv_chapter_item);
		chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 1);
		deliverChapterChange("钻石的切工");

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
		deliverChapterChange("钻石证书解读");

		detail.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.get().isFinishing());
	}
}
