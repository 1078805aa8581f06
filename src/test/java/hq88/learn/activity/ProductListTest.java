/*
 * Runs the product list screen for a logged-in user against the test server. One test taps a
 * product, follows the started intent into the detail screen and checks the labels it fills in.
 * The other expires the saved ticket before the list loads, then checks that the list still fills
 * and that the stored ticket is replaced by the one the server now holds.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductListTest extends AppTestBase {

	@Test
	public void productTapShowsDetail() throws Exception {
		loginAs("wangwu");
		ActivityProductList list = Robolectric.buildActivity(ActivityProductList.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_product);
		// The list loads asynchronously, and both tests expect exactly two products for this user,
		// so the wait ends once the adapter holds both.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		int background = ((ColorDrawable) ((View) lv.getParent()).getBackground()).getColor();
		// The first row's text color must differ from the color of the list's container, or the
		// row text would not be visible against it.
		assertNotEquals(background, ((TextView) lv.getAdapter().getView(0, null, lv)).getCurrentTextColor());
		// Position 1 is the second row, so the started intent must carry the uuid "product2".
		shadowOf(lv).performItemClick(1);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("product2", detail.getStringExtra("productUuid"));

		final ActivityVIPDetail vip = Robolectric.buildActivity(ActivityVIPDetail.class, detail).setup().get();
		final TextView name = (TextView) vip.findViewById(R.id.tv_name);
		// The detail screen fetches its data after setup, so the name label is empty until the
		// answer arrives.
		waitFor(() -> name.getText().length() > 0);
		assertEquals("产品名称：个人VIP三年", name.getText().toString());
		assertEquals("使用期限：3年", ((TextView) vip.findViewById(R.id.tv_age_limit)).getText().toString());
		assertEquals("价格：998元/年", ((TextView) vip.findViewById(R.id.tv_price)).getText().toString());
		assertEquals("产品介绍：三年内可学习全部课程，并可参加证书考试。", ((TextView) vip.findViewById(R.id.tv_describe)).getText().toString());
	}

	@Test
	public void staleTicketLogsInAgainAndRepeats() throws Exception {
		loginAs("wangwu");
		final String old = pref.getString("ticket", "");
		server.expireTickets();
		ActivityProductList list = Robolectric.buildActivity(ActivityProductList.class).setup().get();
		final ListView lv = (ListView) list.findViewById(R.id.lv_product);
		waitFor(() -> lv.getAdapter().getCount() == 2);
		// The list can only have loaded after a fresh login, so the saved ticket must differ from
		// the expired one and equal the server's current ticket for "user3", the key this login
		// maps to.
		assertNotEquals(old, pref.getString("ticket", ""));
		assertEquals(server.store().tickets.get("user3"), pref.getString("ticket", ""));
	}
}
