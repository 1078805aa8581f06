/*
 * Builds the course search result screen from intents carrying type, typeUuid, ItemName and
 * keyWord. It checks paging of the result grid, recovery after failed loads, searches started from
 * a category screen's box, and the empty view. Pulls, bar text, grid items and the network state
 * come from the static helpers drag, bar, item and network of CollegeCourseListTest. A failing
 * server is simulated by pointing the API head at port 1 on the loopback address, where nothing is
 * expected to answer. Every test logs in first, and the head is always restored before the part
 * that needs real answers.
 */
package hq88.learn.activity;

import static hq88.learn.activity.CollegeCourseListTest.bar;
import static hq88.learn.activity.CollegeCourseListTest.drag;
import static hq88.learn.activity.CollegeCourseListTest.item;
import static hq88.learn.activity.CollegeCourseListTest.network;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Search by course name (ActivityCourseSearchResult), from the college page's box and from a category's. */
public class CollegeSearchTest extends AppTestBase {

	/**
	 * Runs the activity through setup (create, start, resume), so its first search request goes
	 * out just as it would when a caller launches the screen.
	 */
	private ActivityCourseSearchResult results(Intent fromCaller) {
		return Robolectric.buildActivity(ActivityCourseSearchResult.class, fromCaller).setup().get();
	}

	@Test
	public void searchAllCoursesPagesResults() throws Exception {
		loginAs("lisi");
		// Type "0" with an empty typeUuid searches every course by the keyword alone.
		Intent intent = new Intent(AppLearn.getInstance(), ActivityCourseSearchResult.class).putExtra("type", "0")
				.putExtra("typeUuid", "").putExtra("ItemName", "").putExtra("keyWord", "钻石");
		final ActivityCourseSearchResult a = results(intent);
		final GridView grid = (GridView) a.findViewById(R.id.gv_course);
		// Ten items is the first page; the drag of -300 pulls the grid up to ask for the next one,
		// and 13 means the second page added three more.
		waitFor(() -> grid.getCount() == 10);
		drag(a.findViewById(R.id.main_pull_refresh_view_gv), grid, -300);
		waitFor(() -> grid.getCount() == 13);
		assertEquals("钻石鉴定入门", item(grid, 12).getCourseName());
		// The clicked item's courseUuid must travel to the course detail screen; position 12 is
		// the last loaded item.
		grid.performItemClick(null, 12, 12);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityCourseDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("course1", next.getStringExtra("courseUuid"));
	}

	/** A search with no answer closes its dialog; a failed pull (offline, no answer) ends and the next asks the same page. */
	@Test
	public void failedSearchOrPullCanBeRepeated() throws Exception {
		loginAs("lisi");
		String head = AppLearn.getInstance().getApiHead();
		// With this head the first search request fails, and the loading dialog it showed must be
		// dismissed rather than left on screen.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		Intent intent = new Intent(AppLearn.getInstance(), ActivityCourseSearchResult.class).putExtra("type", "0")
				.putExtra("typeUuid", "").putExtra("ItemName", "").putExtra("keyWord", "钻石");
		results(intent);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// The real head is restored before the second screen so its first page of ten loads
		// normally.
		AppLearn.getInstance().setApiHead(head);
		final ActivityCourseSearchResult a = results(intent);
		final GridView grid = (GridView) a.findViewById(R.id.gv_course);
		View pull = a.findViewById(R.id.main_pull_refresh_view_gv);
		waitFor(() -> grid.getCount() == 10);
		// network(null) takes the device offline and returns the previous info for restoring
		// later; a pull while offline must leave the bar at its idle "pull up to load more" text.
		NetworkInfo online = network(null);
		drag(pull, grid, -300);
		assertEquals("上拉加载更多", bar(pull, true));
		network(online);
		// Online again but with a dead server: this pull fails too, and the bar must return to its
		// idle text rather than stay in a loading state.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		drag(pull, grid, -300);
		waitFor(() -> "上拉加载更多".equals(bar(pull, true)));
		AppLearn.getInstance().setApiHead(head);
		// With the server answering, the same pull must bring the grid from 10 to 13, so neither
		// failed pull moved the screen past page one.
		drag(pull, grid, -300);
		waitFor(() -> grid.getCount() == 13);
	}

	/** From a category's box (the keyboard's search key): only that category's courses. */
	@Test
	public void searchInCategory() throws Exception {
		loginAs("lisi");
		// The category directory is opened through CollegeCourseListTest's helper; its type "9"
		// and typeUuid "zb1" are expected to be copied into the search intent.
		ActivityCollegeCourseDirectory dir = CollegeCourseListTest.open("钻石", "zb1", "9", "other");
		EditText box = (EditText) dir.findViewById(R.id.et_search);
		box.setText("分级");
		// The keyboard's search action, not a button, starts the search here.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent next = shadowOf(dir).getNextStartedActivity();
		assertEquals("9", next.getStringExtra("type"));
		assertEquals("zb1", next.getStringExtra("typeUuid"));
		final ActivityCourseSearchResult a = results(next);
		final GridView grid = (GridView) a.findViewById(R.id.gv_course);
		// Three matches inside category zb1, checked in the order the server returns them.
		waitFor(() -> grid.getCount() == 3);
		assertEquals("钻石颜色分级", item(grid, 0).getCourseName());
		assertEquals("钻石净度分级", item(grid, 1).getCourseName());
		assertEquals("钻石分级师进阶", item(grid, 2).getCourseName());

		// An enterprise category's box searches that category too; 企业课程 ("0") every company course.
		for (String[] category : new String[][] { { "规章制度", "qy2" }, { "企业课程", "0" } }) {
			// Each directory is opened with type "qy". The same keyword must yield exactly one
			// course both for the single category qy2 and for "0", which stands for all company
			// courses.
			ActivityCollegeCourseDirectory qy = CollegeCourseListTest.open(category[0], category[1], "qy", "qiye");
			EditText qyBox = (EditText) qy.findViewById(R.id.et_search);
			qyBox.setText("文化");
			qyBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			// The intent the directory started is turned straight into the result screen, so the
			// extras come from the directory itself.
			final GridView qyGrid = (GridView) results(shadowOf(qy).getNextStartedActivity()).findViewById(R.id.gv_course);
			waitFor(() -> qyGrid.getCount() == 1);
			assertEquals("企业文化与制度", item(qyGrid, 0).getCourseName());
		}
	}

	@Test
	public void noResultShowsEmptyView() throws Exception {
		loginAs("lisi");
		Intent intent = new Intent(AppLearn.getInstance(), ActivityCourseSearchResult.class).putExtra("type", "0")
				.putExtra("typeUuid", "").putExtra("ItemName", "").putExtra("keyWord", "蓝宝石");
		final ActivityCourseSearchResult a = results(intent);
		// A keyword with no matching course must make ll_course_search_null visible and hide
		// vf_course.
		waitFor(() -> a.findViewById(R.id.ll_course_search_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.vf_course).getVisibility());
	}
}
