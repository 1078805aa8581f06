/*
 * Tests the college page hosted in ActivityMain, opened with the course extra. The page loads its
 * category lists from StandInServer into four grids: posts, abilities, zhubao and enterprise. Each
 * grid shows at most six cells while folded, and unfolding one section folds the others. A tapped
 * category starts the course list screen with extras that depend on its grid. The page also keeps
 * its last answer in prefs and shows it before the server replies.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.model.CollegeCourseTypeItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The college page (menu 课程): four category grids, folded to six, each category opening its list. */
public class CollegePageTest extends AppTestBase {

	private ActivityMain open() throws Exception {
		Intent intent = new Intent(AppLearn.getInstance(), ActivityMain.class).putExtra("activity", "course");
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		// The category scroll view turns visible only after the categories are shown, so open
		// returns a filled page.
		waitFor(() -> main.findViewById(R.id.scrollv_college_course_type).getVisibility() == View.VISIBLE);
		return main;
	}

	private static GridView grid(ActivityMain main, int id) {
		return (GridView) main.findViewById(id);
	}

	private static String name(GridView gv, int position) {
		return ((CollegeCourseTypeItem) gv.getAdapter().getItem(position)).getTypeName();
	}

	private static void tap(GridView gv, int position) {
		// The click passes a freshly built cell view and uses the position as the id.
		gv.performItemClick(gv.getAdapter().getView(position, null, gv), position, position);
	}

	@Test
	public void gridsFoldToSixExpandOneAtATimeAndOpenCategoryList() throws Exception {
		loginAs("lisi");
		ActivityMain main = open();
		GridView gangwei = grid(main, R.id.gv_college_courerItem_gangwei);
		GridView zhubao = grid(main, R.id.gv_college_courerItem_zhubao);
		// Folded, three grids show six cells each. The enterprise grid has only three entries and
		// is not padded up to six.
		assertEquals(6, gangwei.getCount());
		assertEquals(6, grid(main, R.id.gv_college_courerItem_nengli).getCount());
		assertEquals(6, zhubao.getCount());
		assertEquals(3, grid(main, R.id.gv_college_courerItem_qiye).getCount());
		// Four system posts, two blanks to finish the row, then the custom posts.
		assertEquals("采购", name(gangwei, 3));
		assertTrue(((CollegeCourseTypeItem) gangwei.getAdapter().getItem(4)).isEmpty());
		// A blank cell renders with an empty name.
		assertEquals("", ((TextView) gangwei.getAdapter().getView(4, null, gangwei).findViewById(R.id.tv_college_type_name)).getText().toString());

		main.findViewById(R.id.rl_extensible_gangwei).performClick();
		// Unfolded, the post grid shows nine cells: four system posts, two blanks, and three
		// custom posts from position 6.
		assertEquals(9, gangwei.getCount());
		assertEquals("新员工", name(gangwei, 6));
		assertEquals("收起", ((TextView) main.findViewById(R.id.tv_extensible_gangwei)).getText().toString());
		// Opening another section folds the first.
		main.findViewById(R.id.rl_extensible_zhubao).performClick();
		// The zhubao grid unfolds to its eight categories while the post grid folds back to six
		// and its label turns back to 展开.
		assertEquals(8, zhubao.getCount());
		assertEquals(6, gangwei.getCount());
		assertEquals("展开", ((TextView) main.findViewById(R.id.tv_extensible_gangwei)).getText().toString());

		// A blank opens nothing; a category opens its course list.
		tap(gangwei, 4);
		// A blank cell starts nothing, so no intent is recorded.
		assertNull(shadowOf(main).getNextStartedActivity());
		// Position 7 exists only because zhubao is unfolded; folded, the grid would hold six
		// cells.
		tap(zhubao, 7);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityCollegeCourseDirectory.class.getName(), next.getComponent().getClassName());
		assertEquals("和田玉", next.getStringExtra("ItemName"));
		assertEquals("zb8", next.getStringExtra("ItemUuid"));
		// The zhubao grid's categories open with type 9 and flag other, the extras
		// CollegeCourseListTest passes for such a list.
		assertEquals("9", next.getStringExtra("type"));
		assertEquals("other", next.getStringExtra("flag"));

		// The enterprise grid starts with all company courses.
		tap(grid(main, R.id.gv_college_courerItem_qiye), 0);
		next = shadowOf(main).getNextStartedActivity();
		assertEquals("企业课程", next.getStringExtra("ItemName"));
		assertEquals("0", next.getStringExtra("ItemUuid"));
		assertEquals("qiye", next.getStringExtra("flag"));
	}

	@Test
	public void searchBoxOpensResultsAndAvatarOpensMyPage() throws Exception {
		loginAs("lisi");
		ActivityMain main = open();
		EditText box = (EditText) main.findViewById(R.id.et_college_search);
		box.setText("钻石");
		main.findViewById(R.id.iv_college_search_icon).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityCourseSearchResult.class.getName(), next.getComponent().getClassName());
		assertEquals("钻石", next.getStringExtra("keyWord"));
		assertEquals("0", next.getStringExtra("type"));
		assertEquals("", next.getStringExtra("typeUuid"));
		// Starting the search clears the box.
		assertEquals("", box.getText().toString());

		// The avatar in the title opens My page.
		main.findViewById(R.id.iv_mainFragment_title_icon).performClick();
		assertEquals(ActivityMyPage.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** The page keeps the last answer and shows it at once the next time, before the server answers. */
	@Test
	public void lastAnswerShowsBeforeServerAnswers() throws Exception {
		loginAs("lisi");
		open();
		// The page kept its last answer under data_college_page, which holds the zhubao
		// categories.
		assertTrue(pref.getString("data_college_page", "").contains("和田玉"));
		// With the server stopped, the next page can only be filled from the kept answer. No wait
		// is needed, since the answer is shown during setup.
		server.stop();
		Intent intent = new Intent(AppLearn.getInstance(), ActivityMain.class).putExtra("activity", "course");
		ActivityMain again = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		assertEquals(6, grid(again, R.id.gv_college_courerItem_zhubao).getCount());

		// A kept answer without enterprise categories shows, the fixed 企业课程 entry alone in its grid.
		pref.edit().putString("data_college_page", "{\"code\":1000,\"zbCourseTypeList\":[{\"typeUuid\":\"zb1\",\"typeName\":\"钻石\"}]}").commit();
		ActivityMain third = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		assertEquals(1, grid(third, R.id.gv_college_courerItem_zhubao).getCount());
		assertEquals("企业课程", name(grid(third, R.id.gv_college_courerItem_qiye), 0));
	}
}
