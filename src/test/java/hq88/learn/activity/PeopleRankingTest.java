/*
 * Robolectric tests of the ranking screen, which has three tabs (study hours, credits and points),
 * each with its own ListView filled by its own request. waitForTab polls until the first row shows
 * the expected name, so it only returns once that tab's answer has been bound. The tests check
 * order, units, the top-three markers, the failure toast, rows that open a user's page and the
 * explanation dialog.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ranking (ActivityStudyKing): hours, credits and points, highest first. */
public class PeopleRankingTest extends AppTestBase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * A null convertView makes the adapter inflate and bind a fresh row, so its texts can be read
	 * without a layout pass.
	 */
	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private ListView waitForTab(ActivityStudyKing king, int listId, String firstName) throws Exception {
		final ListView lv = (ListView) king.findViewById(listId);
		// The first row's name is the sign that this tab's own answer is shown, not an empty or
		// earlier list.
		waitFor(() -> lv.getAdapter() != null && firstName.equals(text(row(lv, 0), R.id.tv_true_name)));
		return lv;
	}

	@Test
	public void threeTabsTopThreeMarked() throws Exception {
		loginAs("lisi");
		ActivityStudyKing king = Robolectric.buildActivity(ActivityStudyKing.class).setup().get();
		ListView hours = waitForTab(king, R.id.lv_study_king_learn_time, "王五");
		// The hours tab ranks every user in the store, not only lisi's company.
		assertEquals(server.store().table("users").size(), hours.getAdapter().getCount());
		assertEquals("150", text(row(hours, 0), R.id.tv_time_show));
		assertEquals("小时", text(row(hours, 0), R.id.tv_learn_unit));
		assertEquals("张三", text(row(hours, 1), R.id.tv_true_name));
		assertEquals("金源珠宝有限公司", text(row(hours, 1), R.id.tv_learn_company));
		// The first three rows show a crown and a rating image. The fourth shows its rank as the
		// number 4 and no crown.
		for (int i = 0; i < 3; i++) {
			assertEquals(View.VISIBLE, row(hours, i).findViewById(R.id.iv_head_crown).getVisibility());
			assertEquals(View.VISIBLE, row(hours, i).findViewById(R.id.iv_rating_show_image).getVisibility());
		}
		assertEquals(View.INVISIBLE, row(hours, 3).findViewById(R.id.iv_head_crown).getVisibility());
		assertEquals("4", text(row(hours, 3), R.id.tv_ratings_number));

		// Clicking a tab header starts that tab's load; the credits and points tabs are waited for
		// separately.
		king.findViewById(R.id.head_learn_score).performClick();
		ListView credits = waitForTab(king, R.id.lv_study_king_learn_score, "赵六");
		assertEquals("55", text(row(credits, 0), R.id.tv_time_show));
		assertEquals("学分 ", text(row(credits, 0), R.id.tv_learn_name_type));

		king.findViewById(R.id.head_learn_integral).performClick();
		ListView points = waitForTab(king, R.id.lv_study_king_learn_integral, "李四");
		assertEquals("1200", text(row(points, 0), R.id.tv_time_show));
		assertEquals("积分 ", text(row(points, 0), R.id.tv_learn_name_type));
	}

	@Test
	public void failedFirstLoadClosesTheDialogAndSaysSo() throws Exception {
		loginAs("lisi");
		// With the API unreachable, the first load fails, the dialog must close and the
		// net_access_error string is toasted.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		ActivityStudyKing king = Robolectric.buildActivity(ActivityStudyKing.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(king.getString(R.string.net_access_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowOpensUsersPageAndIconOpensExplanation() throws Exception {
		loginAs("lisi");
		ActivityStudyKing king = Robolectric.buildActivity(ActivityStudyKing.class).setup().get();
		ListView hours = waitForTab(king, R.id.lv_study_king_learn_time, "王五");
		// Row 1 is 张三, whose uuid user1 is passed as objectiveUuid to the user page.
		shadowOf(hours).performItemClick(1);
		Intent page = shadowOf(king).getNextStartedActivity();
		assertEquals(ActivityDongTai.class.getName(), page.getComponent().getClassName());
		assertEquals("user1", page.getStringExtra("objectiveUuid"));
		// Back on the hours tab, a row tapped before that tab's answer is still that row.
		king.findViewById(R.id.head_learn_score).performClick();
		waitForTab(king, R.id.lv_study_king_learn_score, "赵六");
		king.findViewById(R.id.head_learn_time).performClick();
		// Row 0 on the hours tab is 王五, user3.
		shadowOf(hours).performItemClick(0);
		assertEquals("user3", shadowOf(king).getNextStartedActivity().getStringExtra("objectiveUuid"));

		king.findViewById(R.id.iv_xueba_explain).performClick();
		Intent dialog = shadowOf(king).getNextStartedActivity();
		assertEquals(XueBaAlertDialog.class.getName(), dialog.getComponent().getClassName());
		XueBaAlertDialog shown = Robolectric.buildActivity(XueBaAlertDialog.class, dialog).setup().get();
		// Any touch closes the explanation; passing null shows the handler finishes without
		// reading the event.
		shown.onTouchEvent(null);
		assertEquals(true, shown.isFinishing());
	}
}
