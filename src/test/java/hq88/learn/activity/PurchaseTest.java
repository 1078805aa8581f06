/*
 * Tests buying a product from the list. A long press opens a confirm dialog, and feeding back its
 * OK result makes the screen create an order and show a toast about its state. The main test then
 * marks the order paid on the payment side and resumes the list to trigger a new check. It follows
 * the chain through the company-data form to the home screen, checking server records and
 * preferences along the way. The last test checks that a second purchase keeps the one unpaid
 * order instead of adding another.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.huanxin.charui.activity.AlertDialog;
import hq88.server.PaymentStandIn;
import hq88.server.Store;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTestBase {

	/** Long-presses the product and confirms the purchase; returns the user's orders. */
	private List<Store.Rec> buy(ActivityProductList list, int position) throws Exception {
		final ListView lv = (ListView) list.findViewById(R.id.lv_product);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// The listener is called directly with a null view, and the row id is passed equal to the
		// position.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, position);
		Intent confirm = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityAlertDialog.class.getName(), confirm.getComponent().getClassName());
		assertEquals("确认购买个人VIP一年吗？", confirm.getStringExtra("activity"));
		// Clearing the toasts makes the wait below end only on the toast raised by this purchase,
		// not on one from an earlier buy in the same test.
		ShadowToast.reset();
		// Handing RESULT_OK back to the list stands for the user confirming the dialog.
		shadowOf(list).receiveResult(confirm, Activity.RESULT_OK, null);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// Orders are found by the uuid saved in preferences at login, so only this user's orders
		// are counted.
		return server.store().where("orders", "userUuid", pref.getString("uuid", ""));
	}

	@Test
	public void unpaidOrderOpensNothingPaidOneLeadsToCompanyDataAndHome() throws Exception {
		loginAs("wangwu");
		ActivityController<ActivityProductList> controller = Robolectric.buildActivity(ActivityProductList.class).setup();
		ActivityProductList list = controller.get();
		List<Store.Rec> orders = buy(list, 0);
		// An unpaid order only raises a toast, and no next screen is started.
		assertEquals("订单尚未付款！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(1, orders.size());
		assertEquals(0, orders.get(0).num("payStatus"));

		// Paid at the provider; back from paying, the list asks again.
		PaymentStandIn.of(server).setPaid(orders.get(0).str("orderUuid"));
		// Pausing and resuming acts as the return from paying, and the resume makes the list ask
		// for the order's state again.
		controller.pause().resume();
		waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityUpdateCompanyData.class.getName(), next.getComponent().getClassName());
		assertEquals(1, orders.get(0).num("payStatus"));
		// A paid order also stores isManage = 1 locally.
		assertEquals(1, pref.getInt("isManage", 0));
		// The paid VIP moves the user's expiry so that its first four characters are the current
		// year plus one.
		assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1),
				server.store().user("wangwu").str("userExpiredTime").substring(0, 4));

		final ActivityUpdateCompanyData form = Robolectric.buildActivity(ActivityUpdateCompanyData.class, next).setup().get();
		// The form opens a notice dialog on start, and only after its OK does the title show and
		// the fields get used.
		Intent notice = shadowOf(form).getNextStartedActivity();
		assertEquals(ActivityAlertDialog.class.getName(), notice.getComponent().getClassName());
		shadowOf(form).receiveResult(notice, Activity.RESULT_OK, null);
		final TextView title = (TextView) form.findViewById(R.id.tv_title);
		waitFor(() -> "完善资料".equals(title.getText().toString()));
		((EditText) form.findViewById(R.id.et_company_name)).setText("王五珠宝行");
		((EditText) form.findViewById(R.id.et_company_pic)).setText("王五");
		((EditText) form.findViewById(R.id.et_company_school_name)).setText("王五学院");
		((EditText) form.findViewById(R.id.et_company_dean)).setText("王五");
		form.findViewById(R.id.btn_company_commit).performClick();
		// The commit is sent asynchronously, and the done dialog starts when the server has
		// answered.
		waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent done = shadowOf(form).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), done.getComponent().getClassName());
		Store.Rec company = server.store().find("companyData", "companyUuid", server.store().user("wangwu").str("companyUuid"));
		assertEquals("王五珠宝行", company.str("companyName"));

		shadowOf(form).receiveResult(done, Activity.RESULT_OK, null);
		Intent home = shadowOf(form).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
		// The home screen learns through the "activity" extra that it was reached after a
		// successful payment.
		assertEquals("ActivityPaySuccessResult", home.getStringExtra("activity"));
		// Building the home screen with this intent checks that it starts without throwing.
		Robolectric.buildActivity(ActivityMain.class, home).setup();
	}

	@Test
	public void buyingAgainKeepsTheOneUnpaidOrder() throws Exception {
		loginAs("wangwu");
		ActivityProductList list = Robolectric.buildActivity(ActivityProductList.class).setup().get();
		// The first buy creates the order, so its uuid is kept to compare with the second buy.
		String first = buy(list, 0).get(0).str("orderUuid");
		List<Store.Rec> orders = buy(list, 0);
		assertEquals(1, orders.size());
		assertEquals(first, orders.get(0).str("orderUuid"));
		// The second buy sees the same unpaid order, so again nothing is started.
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
