/*
 * Drives ActivityCourseApply against StandInServer. Each test logs a user in through prefs, builds
 * the screen with the extras the category list and search pass, and waits for the course details.
 * It then taps the apply button and checks both the button text and the application rows in the
 * server store. The later tests repeat the apply flow with the server's tickets expired, and with
 * the first re-login aimed at an address with no server. In both, the screen must log in again
 * before the application goes through.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The apply screen of a restricted course, opened as the category list and the search open it. */
public class CollegeApplyTest extends AppTestBase {

	private ActivityCourseApply open(String courseUuid) {
		Intent intent = new Intent(AppLearn.getInstance(), ActivityCourseApply.class).putExtra("ItemName", "钻石")
				.putExtra("courseUuid", courseUuid).putExtra("isCompany", "0");
		// setup() runs create, start and resume, so the details request is already under way when
		// the screen is returned.
		return Robolectric.buildActivity(ActivityCourseApply.class, intent).setup().get();
	}

	private static String text(ActivityCourseApply a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void applyShowsDetailsAndWaitsForApproval() throws Exception {
		loginAs("lisi");
		final ActivityCourseApply apply = open("cc05");
		// The course name is filled only once the details answer arrives, so a non-empty name
		// marks the load as finished.
		waitFor(() -> text(apply, R.id.tv_course_name).length() > 0);
		assertEquals("钻石", text(apply, R.id.tv_title_back));
		assertEquals("钻石分级师进阶", text(apply, R.id.tv_course_name));
		assertEquals("孙老师", text(apply, R.id.tv_lecturer));
		assertEquals("45", text(apply, R.id.tv_count_play));
		assertEquals("钻石分级师进阶：讲解钻石分级师进阶的要点，配合实物图片与案例。", text(apply, R.id.tv_course_description));
		final Button button = (Button) apply.findViewById(R.id.bt_apply);
		assertEquals("申请学习", button.getText().toString());

		button.performClick();
		waitFor(() -> "等待审核".equals(button.getText().toString()));
		// After applying, the button keeps its waiting text and no longer takes clicks.
		assertFalse(button.isClickable());
		// user2 is the uuid the server store holds for the logged-in user. The stored application
		// has status "0" while the button shows the waiting text.
		assertEquals("0", server.store().find("courseApplies", "userUuid", "user2").str("status"));
		assertEquals("cc05", server.store().find("courseApplies", "userUuid", "user2").str("courseUuid"));

		// Opened again, the course shows the waiting application.
		final ActivityCourseApply again = open("cc05");
		waitFor(() -> text(again, R.id.tv_course_name).length() > 0);
		assertEquals("等待审核", ((Button) again.findViewById(R.id.bt_apply)).getText().toString());
	}

	/** A stale ticket: the screen logs in again and sends the application once more. */
	@Test
	public void staleTicketLogsInAgainAndApplies() throws Exception {
		loginAs("lisi");
		String oldTicket = pref.getString("ticket", "");
		final ActivityCourseApply apply = open("cc05");
		waitFor(() -> text(apply, R.id.tv_course_name).length() > 0);
		// Invalidates the ticket loginAs stored, so the apply request is refused and the screen
		// has to log in again with the saved credentials.
		server.expireTickets();
		final Button button = (Button) apply.findViewById(R.id.bt_apply);
		button.performClick();
		waitFor(() -> "等待审核".equals(button.getText().toString()));
		assertNotEquals(oldTicket, pref.getString("ticket", ""));
		// Exactly one row shows that the application sent again after re-login was stored once,
		// not twice.
		assertEquals(1, server.store().where("courseApplies", "userUuid", "user2").size());
	}

	/** The first of those logins finds no server: its retry logs in and the application is still sent. */
	@Test
	public void failedReloginIsRetriedAndApplies() throws Exception {
		failFirstRelogin();
		// Runs the whole stale-ticket flow with the executor override in place, so the same
		// assertions must hold after one failed login.
		staleTicketLogsInAgainAndApplies();
	}
}
