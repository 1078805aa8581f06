/*
 * Robolectric tests of the company address book, run against the test server that AppTestBase
 * provides. Each test logs in as a store user and opens the book, either through the main screen
 * (openTop) or from an intent the book itself started (open). It then waits until the list adapter
 * holds the expected number of rows and checks the rows and the intents the activity starts.
 * Department rows come before people: a department row starts another book for that department,
 * and a person row starts a chat only after a server round trip. Some tests change the server
 * store or the API head to make that round trip fail.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.huanxin.charui.activity.ChatActivity;
import hq88.learn.model.ModelComanyAddressItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The company address book (CompanyAddressBookActivity), from the main screen's 通讯录. */
public class PeopleAddressBookTest extends AppTestBase {

	/**
	 * Setup runs the lifecycle, but rows arrive from a background load. The test therefore blocks
	 * on an adapter with exactly rows entries; with rows 0 it still needs an adapter to be set.
	 */
	private CompanyAddressBookActivity open(Intent intent, int rows) throws Exception {
		CompanyAddressBookActivity book = Robolectric.buildActivity(CompanyAddressBookActivity.class, intent).setup().get();
		final ListView lv = (ListView) book.findViewById(R.id.lv_company_address_book);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return book;
	}

	private CompanyAddressBookActivity openTop(int rows) throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.tv_main_address_book).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The top level of the book is asked for with department "0", which the main screen's 通讯录
		// button puts in the intent.
		assertEquals("0", intent.getStringExtra("departmentUuid"));
		return open(intent, rows);
	}

	private static ListView list(CompanyAddressBookActivity book) {
		return (ListView) book.findViewById(R.id.lv_company_address_book);
	}

	private static String name(CompanyAddressBookActivity book, int position) {
		return ((ModelComanyAddressItem) list(book).getAdapter().getItem(position)).getDUname();
	}

	@Test
	public void departmentsThenPeopleAndAPersonOpensChat() throws Exception {
		loginAs("lisi");
		CompanyAddressBookActivity top = openTop(3);
		assertEquals("金源珠宝有限公司", ((Button) top.findViewById(R.id.bt_company_name)).getText().toString());
		assertEquals(View.GONE, top.findViewById(R.id.bt_company_back).getVisibility());
		assertEquals("销售部", name(top, 0));
		assertEquals("鉴定部", name(top, 1));
		assertEquals("张三", name(top, 2));

		// Row 0 is the department 销售部, whose click starts a new book for dept1 rather than a chat.
		shadowOf(list(top)).performItemClick(0);
		Intent next = shadowOf(top).getNextStartedActivity();
		assertEquals("dept1", next.getStringExtra("departmentUuid"));
		CompanyAddressBookActivity sales = open(next, 2);
		assertEquals("销售部", ((Button) sales.findViewById(R.id.bt_company_name)).getText().toString());
		assertEquals("东莞门店", name(sales, 0));
		assertEquals("李四", name(sales, 1));

		// Row 2 is a person, so the chat starts only after an asynchronous check, and the test
		// polls with peek before taking the intent.
		shadowOf(list(top)).performItemClick(2);
		waitFor(() -> shadowOf(top).peekNextStartedActivity() != null);
		Intent chat = shadowOf(top).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("zhangsan", chat.getStringExtra("userId"));
		assertEquals("张三", chat.getStringExtra("chatName"));
		assertEquals("user1", chat.getStringExtra("reciveuuid"));
	}

	/** A person the server refuses, or no answer: the dialog closes and no chat opens. */
	@Test
	public void failedChatClosesTheDialog() throws Exception {
		loginAs("lisi");
		CompanyAddressBookActivity top = openTop(3);
		// With zhangsan gone from the users table, the server refuses the chat lookup and answers
		// 用户不存在！.
		server.store().table("users").remove(server.store().user("zhangsan"));
		shadowOf(list(top)).performItemClick(2);
		waitFor(() -> "用户不存在！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Moving the API to a loopback port on 1 makes the second request get no answer at all,
		// which is the other failure path.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		shadowOf(list(top)).performItemClick(2);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(top).getNextStartedActivity());
	}

	@Test
	public void cannotChatWithOneself() throws Exception {
		loginAs("zhangsan");
		CompanyAddressBookActivity top = openTop(3);
		// As zhangsan, row 2 is the user himself. The refusal toast is shown right away, so no
		// wait is needed before the assertions.
		shadowOf(list(top)).performItemClick(2);
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(top).getNextStartedActivity());
	}

	@Test
	public void userWithoutCompanyGetsAnEmptyBook() throws Exception {
		loginAs("wangwu");
		// wangwu has no company, so the book settles on an adapter with zero rows while the
		// content root stays visible.
		CompanyAddressBookActivity top = openTop(0);
		assertEquals(View.VISIBLE, top.findViewById(R.id.ll_content_root).getVisibility());
	}
}
