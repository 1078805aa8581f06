package hq88.learn.activity;

import static hq88.learn.activity.LearnSteps.follow;
import static hq88.learn.activity.LearnSteps.idle;
import static hq88.learn.activity.LearnSteps.pullUp;
import static hq88.learn.activity.LearnSteps.tap;
import static hq88.learn.activity.LearnSteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;

import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.model.LearnNoteListModel;
import hq88.learn.model.NoteDetailListModel;
import hq88.server.Store.Rec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Notes (from the reports' 笔记 entry): the courses with notes, paged; a course's notes, paged. */
public class LearnNotesTest extends AppTestBase {

	@Test
	public void coursesWithNotesPagedAndCourseNotesInDetail() throws Exception {
		for (int i = 1; i <= 11; i++) {
			server.store().add("notes", new Rec().with("userUuid", "user2").with("courseUuid", "nc" + i).with("courseName", "课程" + i)
					.with("note", "笔记" + i).with("createTime", String.format("2025-01-%02d 08:00", i)));
		}
		loginAs("lisi");
		LearnNotesActivity notes = Robolectric.buildActivity(LearnNotesActivity.class).setup().get();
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
		rows.setSelection(9);
		idle();
		shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows.getAdapter().getCount() == 11);
		assertEquals("2025-03-01 20:01", ((NoteDetailListModel) rows.getAdapter().getItem(10)).getCreateTime());

		pullUp(notes.findViewById(R.id.learn_note_pull_refresh_view), list);
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("课程1", ((LearnNoteListModel) list.getAdapter().getItem(11)).getCourseName());
		pullUp(notes.findViewById(R.id.learn_note_pull_refresh_view), list);
		assertEquals("没有更多课程了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onlyOwnNotesNewestCourseFirst() throws Exception {
		loginAs("zhangsan");
		server.store().add("notes", new Rec().with("userUuid", "user1").with("courseUuid", "course3").with("courseName", "翡翠基础知识")
				.with("note", "种水看透光。").with("createTime", "2025-04-01 10:00"));
		LearnNotesActivity notes = Robolectric.buildActivity(LearnNotesActivity.class).setup().get();
		ListView list = (ListView) notes.findViewById(R.id.lv_learn_note_data);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("种水看透光。", ((LearnNoteListModel) list.getAdapter().getItem(0)).getLastNote());
		assertEquals("张三的笔记：颜色从D到Z。", ((LearnNoteListModel) list.getAdapter().getItem(1)).getLastNote());
	}
}
