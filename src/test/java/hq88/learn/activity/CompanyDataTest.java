/*
 * Opens the company data screen the way a user reaches it and checks, per test user, which fields
 * are editable and what the commit button does. It also checks what ends up in the server's store.
 * openCompany logs in and clicks My data's company row. It then builds the activity from the
 * intent that click started, so the screen gets exactly the extras My data sends. Tests that
 * change data take the store record before committing and read it again afterwards. This proves an
 * incomplete form never changes it and a complete one does.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CompanyDataTest extends AppTestBase {

	/** Opens company data from My data's row, as the user does, once the company has loaded. */
	private ActivityMyCompany openCompany(String user) throws Exception {
		loginAs(user);
		ActivityMyData myData = Robolectric.buildActivity(ActivityMyData.class).setup().get();
		// The click only records the started intent; the next statement turns that intent into a
		// running activity.
		myData.findViewById(R.id.rl_company_info).performClick();
		final ActivityMyCompany company = Robolectric
				.buildActivity(ActivityMyCompany.class, shadowOf(myData).getNextStartedActivity()).setup().get();
		// The user name field filling in marks the company fetch as finished; reading other fields
		// earlier would see empty text.
		waitFor(() -> field(company, R.id.et_company_usename).getText().length() > 0);
		return company;
	}

	private static EditText field(ActivityMyCompany a, int id) {
		return (EditText) a.findViewById(id);
	}

	@Test
	public void employeeOfManagedCompanySeesItReadOnly() throws Exception {
		ActivityMyCompany company = openCompany("zhangsan");
		assertEquals("华彩珠宝有限公司", field(company, R.id.et_company_name).getText().toString());
		assertEquals("华彩珠宝学院", field(company, R.id.et_company_school_name).getText().toString());
		assertEquals("138****0001", field(company, R.id.et_company_phone).getText().toString());
		// An employee of a managed company must find all four form fields disabled.
		for (int id : new int[] { R.id.et_company_name, R.id.et_company_pic, R.id.et_company_school_name, R.id.et_company_dean }) {
			assertFalse(field(company, id).isEnabled());
		}
		assertEquals(View.GONE, company.findViewById(R.id.btn_company_commit).getVisibility());
		assertEquals(View.GONE, company.findViewById(R.id.ll_company_psd).getVisibility());
	}

	@Test
	public void managerFillsTheFormAndItIsStored() throws Exception {
		final ActivityMyCompany company = openCompany("sunqi");
		assertEquals("公司资料", ((TextView) company.findViewById(R.id.tv_title)).getText().toString());
		assertFalse(field(company, R.id.et_company_name).isEnabled()); // the server has its name
		assertTrue(field(company, R.id.et_company_pic).isEnabled());
		assertEquals(View.VISIBLE, company.findViewById(R.id.btn_company_commit).getVisibility());

		field(company, R.id.et_company_pic).setText("孙七");
		company.findViewById(R.id.btn_company_commit).performClick();
		// Only the principal is filled in, so the screen refuses on its own with this toast and
		// the stored principal stays empty.
		assertEquals("资料不完全", ShadowToast.getTextOfLatestToast());
		Store.Rec data = server.store().find("companyData", "companyUuid", "company2");
		assertEquals("", data.str("principal"));

		field(company, R.id.et_company_school_name).setText("金辉学院");
		// A dean made only of spaces still counts as missing: the wait is for the toast ending in
		// a full-width exclamation mark, and the screen must stay open.
		field(company, R.id.et_company_dean).setText("  ");
		company.findViewById(R.id.btn_company_commit).performClick();
		waitFor(() -> "资料不完全！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(company.isFinishing());
		field(company, R.id.et_company_dean).setText("孙七");
		company.findViewById(R.id.btn_company_commit).performClick();
		// A complete form closes the screen; the record fetched earlier is read again to see the
		// new principal, college name and dean.
		waitFor(() -> company.isFinishing());
		assertEquals("孙七", data.str("principal"));
		assertEquals("金辉学院", data.str("collegeName"));
		assertEquals("孙七", data.str("prexy"));
		// The disabled name field was never edited, so the stored company name is unchanged.
		assertEquals("金辉珠宝", data.str("companyName"));
		// Completing the form also marks the user's infoIsComplete as "1" in the store.
		assertEquals("1", server.store().user("sunqi").str("infoIsComplete"));
	}

	@Test
	public void founderFormOpensWhenItsFetchFails() throws Exception {
		loginAs("sunqi");
		// With the server stopped, the update form's fetch fails, yet the form must open with the
		// commit button shown and the name field editable.
		server.stop();
		ActivityUpdateCompanyData form = Robolectric.buildActivity(ActivityUpdateCompanyData.class).setup().get();
		settle();
		assertEquals(View.VISIBLE, form.findViewById(R.id.btn_company_commit).getVisibility());
		assertTrue(form.findViewById(R.id.et_company_name).isEnabled());
	}

	@Test
	public void userWithoutCompanyIsToldSo() throws Exception {
		loginAs("wangwu");
		final ActivityMyCompany company = Robolectric.buildActivity(ActivityMyCompany.class).setup().get();
		// A user with no company gets this toast, an empty form and no commit button.
		waitFor(() -> "您还没有公司资料！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", field(company, R.id.et_company_name).getText().toString());
		assertEquals(View.GONE, company.findViewById(R.id.btn_company_commit).getVisibility());
	}
}
