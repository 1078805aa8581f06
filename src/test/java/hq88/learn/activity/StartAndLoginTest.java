/*
 * Tests start-up and the login screen. The launch intent opens ActivityLogin with the server panel
 * visible on first run. A login typed with the test server's host and port saves the ticket,
 * server and password, then opens ActivityMain. Empty or wrong input yields toasts. Logout from
 * the main screen clears the ticket on the server and in preferences, even when the screen is
 * destroyed before the server answers. typeLogin always builds a fresh login screen, and
 * clickLogin waits out the screen's double-tap guard before clicking.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StartAndLoginTest extends AppTestBase {

	private ActivityLogin typeLogin(String name, String pass) {
		// The server and port fields come first so the login goes to this test's server, whatever
		// port it was given.
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.et_server)).setText("127.0.0.1");
		((EditText) login.findViewById(R.id.et_port)).setText("" + server.port());
		((EditText) login.findViewById(R.id.et_name)).setText(name);
		((EditText) login.findViewById(R.id.et_pass)).setText(pass);
		return login;
	}

	/** The screen ignores a second tap within 500 ms (a static time, kept across tests). */
	private void clickLogin(ActivityLogin login) throws InterruptedException {
		// 600 ms exceeds the 500 ms window with a margin; since the time of the last tap is
		// static, a tap from an earlier test could otherwise make this one be ignored.
		Thread.sleep(600);
		login.findViewById(R.id.bt_login).performClick();
	}

	@Test
	public void startShowsLoginWithServerPanel() {
		Intent launch = AppLearn.getInstance().getPackageManager().getLaunchIntentForPackage("com.hq88.zhubao");
		assertEquals(ActivityLogin.class.getName(), launch.getComponent().getClassName());
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, launch).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.ll_space_setting_server).getVisibility());
	}

	@Test
	public void loginOpensMainAndRemembersPassword() throws Exception {
		final ActivityLogin login = typeLogin("lisi", "123456");
		clickLogin(login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		// The saved ticket is the server's current one for "user2", the key of "lisi".
		assertEquals(server.store().tickets.get("user2"), pref.getString("ticket", ""));
		assertEquals("127.0.0.1", pref.getString("serverMessage", ""));
		assertEquals("lisi", AppLearn.getInstance().getUserName());

		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
		// The main screen shows the display name the server returned for the account.
		assertEquals("李四", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

		// A second login screen reads back the remembered name and password, ticks the remember
		// box, and hides the server panel because a server is now saved.
		ActivityLogin again = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		assertEquals("lisi", ((EditText) again.findViewById(R.id.et_name)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.et_pass)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.cb_pass)).isChecked());
		assertEquals(View.GONE, again.findViewById(R.id.ll_space_setting_server).getVisibility());
	}

	@Test
	public void firstLoginWithEmptyServerFieldSavesNoServer() throws Exception {
		final ActivityLogin login = typeLogin("zhaoliu", "123456");
		((EditText) login.findViewById(R.id.et_server)).setText("");
		clickLogin(login);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("", pref.getString("serverMessage", ""));
	}

	@Test
	public void wrongOrEmptyInputIsRefused() throws Exception {
		ActivityLogin login = typeLogin("lisi", "wrong");
		clickLogin(login);
		// A wrong password is rejected by the server, so the toast arrives asynchronously and no
		// screen starts.
		waitFor(() -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		login = typeLogin("lisi", "");
		clickLogin(login);
		// Empty fields are refused by the screen itself, so the toast is there right after the
		// click, without waiting.
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		login = typeLogin("", "123456");
		clickLogin(login);
		assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void logoutFromMenuClearsAndShowsLogin() throws Exception {
		loginAs("lisi");
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.tv_logout).performClick();
		// Logout waits for the server's answer before starting the login screen.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(ActivityLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, server.store().tickets.get("user2"));
		assertEquals("", pref.getString("ticket", ""));
		assertTrue(main.isFinishing());
	}

	/** The user leaves the screen before the logout is answered: the state is cleared all the same. */
	@Test
	public void logoutAnsweredAfterLeavingStillClears() throws Exception {
		loginAs("lisi");
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		// Settling first lets the main screen's own start-up requests finish, so the logout answer
		// is the one left pending.
		settle();
		c.get().findViewById(R.id.tv_logout).performClick();
		// Polls at most 1500 × 20 ms, about 30 s, until the server has dropped the ticket for
		// "user2".
		for (int i = 0; i < 1500 && server.store().tickets.get("user2") != null; i++) {
			Thread.sleep(20); // the server has logged out; its answer waits for the main looper
		}
		// The screen is destroyed before the main looper has delivered the logout answer.
		c.pause().stop().destroy();
		// Settling runs the pending answer after the destroy, and it must still clear the saved
		// ticket.
		settle();
		assertEquals(null, server.store().tickets.get("user2"));
		assertEquals("", pref.getString("ticket", ""));
	}
}
