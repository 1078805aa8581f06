/*
 * Tests the registration screen. It requests a code for a phone number, reads the code the server
 * stored for that number, and submits code and password, after which the screen logs in and opens
 * the product list. The screen's own checks (phone format, code requested, code typed, password
 * length) must answer at once with a toast. A wrong code is instead sent and rejected by the
 * server. The last test checks that the user agreement link loads the agreement page under the
 * app's API head.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends AppTestBase {

	private void type(ActivityRegister register, int id, String text) {
		((EditText) register.findViewById(id)).setText(text);
	}

	@Test
	public void registerLogsInAndOpensProducts() throws Exception {
		final ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		type(register, R.id.et_phonenumber_edit, "13900000009");
		register.findViewById(R.id.ll_get_erification).performClick();
		settle(); // the code reaches the phone only: the user reads it there
		// The code comes from the server's store, keyed by phone number, the same value the user
		// would type from the message.
		type(register, R.id.et_verification_edit, server.store().securityCodes.get("13900000009"));
		type(register, R.id.et_password_edit, "secret88");
		register.findViewById(R.id.bt_register).performClick();
		final long[] gap = { System.currentTimeMillis(), 0 }; // the screen keeps answering while it logs in
		// Each poll records the longest interval between two polls, so a login that held up the
		// waiting shows as a large gap.
		waitFor(() -> {
			// gap[0] holds the time of the previous poll and gap[1] the largest interval seen so
			// far; a gap of 2500 ms or more fails the test.
			gap[1] = Math.max(gap[1], System.currentTimeMillis() - gap[0]);
			gap[0] = System.currentTimeMillis();
			return shadowOf(register).peekNextStartedActivity() != null;
		});
		assertTrue("main thread held " + gap[1] + " ms", gap[1] < 2500);
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(ActivityProductList.class.getName(), next.getComponent().getClassName());
		// The product list is told through the "activity" extra that it was opened from
		// registration.
		assertEquals("ActivityRegister", next.getStringExtra("activity"));
		assertNotNull(server.store().user("13900000009"));
		// The saved ticket must be the one the server issued for the new user's uuid, which shows
		// the screen logged in by itself.
		assertEquals(server.store().tickets.get(server.store().user("13900000009").str("uuid")), pref.getString("ticket", ""));
	}

	@Test
	public void ownChecksShowTheirMessages() throws Exception {
		final ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		// "1390000" has only seven digits, so the format check refuses it, no code is requested,
		// and the next register tap reports that a code must be fetched first.
		type(register, R.id.et_phonenumber_edit, "1390000");
		register.findViewById(R.id.ll_get_erification).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		register.findViewById(R.id.bt_register).performClick();
		assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());

		type(register, R.id.et_phonenumber_edit, "13900000008");
		register.findViewById(R.id.ll_get_erification).performClick();
		settle();
		type(register, R.id.et_password_edit, "secret88");
		register.findViewById(R.id.bt_register).performClick();
		// A code was requested but the code field is empty, so the screen stops before sending
		// anything.
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// This code gets past the screen's own checks and is rejected by the server; afterwards
		// the progress dialog must be closed and no user created.
		type(register, R.id.et_verification_edit, "000000x");
		register.findViewById(R.id.bt_register).performClick();
		waitFor(() -> "验证码错误！".equals(ShadowToast.getTextOfLatestToast())); // the server checks the code
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(server.store().user("13900000008"));
		type(register, R.id.et_verification_edit, server.store().securityCodes.get("13900000008"));
		// "12345" has five characters, below the six-character minimum, so the toast comes at
		// once, before any request.
		type(register, R.id.et_password_edit, "12345");
		register.findViewById(R.id.bt_register).performClick();
		assertEquals("密码长度为6-20位", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userAgreementLoadsItsPage() {
		ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
		register.findViewById(R.id.ll_user_agreement).performClick();
		Intent next = shadowOf(register).getNextStartedActivity();
		ActivityUserProtocol protocol = Robolectric.buildActivity(ActivityUserProtocol.class, next).setup().get();
		WebView web = (WebView) protocol.findViewById(R.id.wv_content);
		// The agreement page's address is built from the API head the app currently uses.
		assertEquals(AppLearn.getInstance().getApiHead() + "/user_agreement.do", shadowOf(web).getLastLoadedUrl());
	}
}
