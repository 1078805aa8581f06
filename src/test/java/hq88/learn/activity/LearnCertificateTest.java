/*
 * Drives the certificate screens through Robolectric against the test server's store. The
 * certificates tab on the main activity lists certificates with their type label and their needed
 * and earned credits. ActivityPlanDetails, built directly or reached from a tapped row, shows one
 * certificate's credits, its courses and a state button. Each test seeds the store (courses,
 * certificates, study) before logging in, so the first load sees that data. It then waits on view
 * state and reads the server's certificateRegistrations rows back to check what a button press
 * stored.
 */
package hq88.learn.activity;

import static hq88.learn.activity.LearnSteps.addCourse;
import static hq88.learn.activity.LearnSteps.follow;
import static hq88.learn.activity.LearnSteps.home;
import static hq88.learn.activity.LearnSteps.pullUp;
import static hq88.learn.activity.LearnSteps.started;
import static hq88.learn.activity.LearnSteps.studyAll;
import static hq88.learn.activity.LearnSteps.tap;
import static hq88.learn.activity.LearnSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.huanxin.charui.activity.AlertDialog;
import hq88.learn.model.ZhengShuItem;
import hq88.server.Store.Rec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The certificates tab: the list by type, a certificate's credits and courses, register and graduate. */
public class LearnCertificateTest extends AppTestBase {

	/**
	 * Builds ActivityPlanDetails the way a tapped certificate would, with pageType zhengShu plus
	 * the certificate uuid and type, and runs it through setup so it is created, started and
	 * resumed before the test looks at it.
	 */
	private ActivityPlanDetails certificate(String uuid, String type) {
		Intent intent = new Intent(AppLearn.getInstance(), ActivityPlanDetails.class).putExtra("pageType", "zhengShu")
				.putExtra("certificateUuid", uuid).putExtra("type", type);
		return Robolectric.buildActivity(ActivityPlanDetails.class, intent).setup().get();
	}

	/**
	 * Scans the certificate's registration rows for the user's row and returns it, or null when
	 * there is none; the tests use null to prove that a press stored nothing.
	 */
	private Rec registration(String userUuid, String certUuid) {
		for (Rec r : server.store().where("certificateRegistrations", "certificateUuid", certUuid)) {
			if (r.str("userUuid").equals(userUuid)) {
				return r;
			}
		}
		return null;
	}

	/** A certificate of twelve courses pages in its list view too. */
	@Test
	public void certificateCoursesPageInListView() throws Exception {
		// Twelve courses of one credit each: the grid's first page holds ten, so the last two only
		// arrive through a pull-up in the list view.
		List<Rec> courses = new ArrayList<Rec>();
		for (int i = 0; i < 12; i++) {
			addCourse(server, "zc" + i, 0);
			courses.add(new Rec().with("courseUuid", "zc" + i).with("credit", 1));
		}
		server.store().add("certificates", new Rec().with("uuid", "cert9").with("name", "十二门课证书").with("type", "1").with("courses", courses));
		loginAs("lisi");
		ActivityPlanDetails cert = certificate("cert9", "1");
		GridView grid = (GridView) cert.findViewById(R.id.gv_plan_page_data);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
		// Switches to the list view; the pull must reach the list's own pull view, not the grid's,
		// for page two to load there.
		cert.findViewById(R.id.iv_suoLie).performClick();
		ListView rows = (ListView) cert.findViewById(R.id.lv__plan_page_data);
		pullUp(cert.findViewById(R.id.lv_c_main_pull_refresh_view), rows);
		waitFor(() -> rows.getCount() == 12);
		// Row 11 is zc11, the last course, which only page two can supply.
		tap(rows, 11);
		assertEquals("zc11", started(cert, ActivityCourseApply.class).getStringExtra("courseUuid"));
	}

	@Test
	public void certificateWithoutTypeIsListedAsQualification() throws Exception {
		// This certificate has no type field at all, yet the tab must still list it and label it
		// as a qualification certificate.
		server.store().add("certificates", new Rec().with("uuid", "cert4").with("name", "珠宝营业员证书"));
		loginAs("lisi");
		ActivityMain main = home(null).get();
		main.findViewById(R.id.tv_learn_zhengshu).performClick();
		ListView list = (ListView) main.findViewById(R.id.lv_zhengshu_list);
		// Three seeded certificates plus this one make four, and this one comes last, at index 3.
		waitFor(() -> list.getAdapter().getCount() == 4);
		View last = list.getAdapter().getView(3, null, list);
		assertEquals("珠宝营业员证书", ((TextView) last.findViewById(R.id.tv_zheng_shu_name)).getText().toString());
		assertEquals("资质证书", ((TextView) last.findViewById(R.id.tv_zheng_shu_item_type_name)).getText().toString());
	}

	@Test
	public void listByTypeAndCertificateShowsCreditsAndCourses() throws Exception {
		// Studying course2 as user2 earns the four credits that show as the true score against the
		// eight needed.
		studyAll(server, "user2", "course2", 600);
		loginAs("lisi");
		ActivityMain main = home(null).get();
		main.findViewById(R.id.tv_learn_zhengshu).performClick();
		ListView list = (ListView) main.findViewById(R.id.lv_zhengshu_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("导购员岗位证书", ((ZhengShuItem) list.getAdapter().getItem(0)).getName());
		assertEquals("店长岗位证书", ((ZhengShuItem) list.getAdapter().getItem(1)).getName());
		assertEquals("钻石鉴定师资质证书", ((ZhengShuItem) list.getAdapter().getItem(2)).getName());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("岗位证书", ((TextView) first.findViewById(R.id.tv_zheng_shu_item_type_name)).getText().toString());
		assertEquals("8", ((TextView) first.findViewById(R.id.tv_zheng_shu_need_score)).getText().toString());
		assertEquals("4", ((TextView) first.findViewById(R.id.tv_zheng_shu_true_score)).getText().toString());
		View third = list.getAdapter().getView(2, null, list);
		assertEquals("资质证书", ((TextView) third.findViewById(R.id.tv_zheng_shu_item_type_name)).getText().toString());

		tap(list, 0);
		ActivityPlanDetails cert = follow(main, ActivityPlanDetails.class);
		GridView courses = (GridView) cert.findViewById(R.id.gv_plan_page_data);
		waitFor(() -> courses.getAdapter() != null);
		assertEquals("导购员岗位证书", text(cert, R.id.zhengshu_name));
		assertEquals("8", text(cert, R.id.need_score));
		assertEquals("4", text(cert, R.id.true_score));
		assertEquals("申请结业", text(cert, R.id.zhengshu_state));
		assertEquals(2, courses.getAdapter().getCount());
		// Index 1 of the certificate's two courses is course1, which opens as course detail.
		tap(courses, 1);
		assertEquals("course1", started(cert, ActivityCourseDetail.class).getStringExtra("courseUuid"));
	}

	@Test
	public void registerThenGraduateReachServerAndChangeButton() throws Exception {
		loginAs("lisi");
		ActivityPlanDetails cert = certificate("cert2", "2");
		// lisi starts unregistered for cert2, so the button offers registration; after the press
		// the stored row is registered and the label changes to collecting the certificate.
		waitFor(() -> "报考证书".equals(text(cert, R.id.zhengshu_state)));
		cert.findViewById(R.id.zhengshu_state).performClick();
		waitFor(() -> "领取证书".equals(text(cert, R.id.zhengshu_state)));
		assertEquals("registered", registration("user2", "cert2").str("state"));
		// The register press also starts the AlertDialog activity.
		assertEquals(AlertDialog.class.getName(), shadowOf(cert).getNextStartedActivity().getComponent().getClassName());

		// Studying course1 and course2 brings cert1 to its full eight credits (4 + 4), so the
		// graduation press is accepted and stored as applied.
		studyAll(server, "user2", "course1", 600);
		studyAll(server, "user2", "course2", 600);
		ActivityPlanDetails guide = certificate("cert1", "1");
		waitFor(() -> "申请结业".equals(text(guide, R.id.zhengshu_state)));
		assertEquals("8", text(guide, R.id.true_score));
		guide.findViewById(R.id.zhengshu_state).performClick();
		waitFor(() -> "已申请晋升".equals(text(guide, R.id.zhengshu_state)));
		assertEquals("applied", registration("user2", "cert1").str("state"));
	}

	@Test
	public void graduateRefusedWithoutAllCreditsAndManagersHaveNoButton() throws Exception {
		studyAll(server, "user2", "course2", 600);
		loginAs("lisi");
		ActivityPlanDetails cert = certificate("cert1", "1");
		waitFor(() -> "申请结业".equals(text(cert, R.id.zhengshu_state)));
		cert.findViewById(R.id.zhengshu_state).performClick();
		// With only 4 of 8 credits the press starts a message activity instead, and its message
		// counts the shortfall, 8 - 4 = 4; the label and the stored registered state stay
		// unchanged.
		waitFor(() -> shadowOf(cert).peekNextStartedActivity() != null);
		Intent refused = shadowOf(cert).getNextStartedActivity();
		assertEquals("学分未修满，还差4学分！", refused.getStringExtra("msg"));
		assertEquals("申请结业", text(cert, R.id.zhengshu_state));
		assertEquals("registered", registration("user2", "cert1").str("state"));

		// zhangsan is user1 here; for the managers' certificate cert3 the state button is hidden
		// and that user has no registration row.
		loginAs("zhangsan");
		ActivityPlanDetails managers = certificate("cert3", "1");
		waitFor(() -> "店长岗位证书".equals(text(managers, R.id.zhengshu_name)));
		assertEquals(View.GONE, managers.findViewById(R.id.zhengshu_state).getVisibility());
		assertNull(registration("user1", "cert3"));
	}
}
