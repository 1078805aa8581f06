package hq88.learn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;

import com.hq88.learn.app.AppLearn;

import hq88.server.StandInServer;
import hq88.server.Store;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in server for each test and points the app at it, as the login screen's
 * server field does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StandInServer server;
	protected SharedPreferences pref;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(0);
		pref = AppLearn.getInstance().getSharedPreferences("learn", Context.MODE_PRIVATE);
		AppLearn.getInstance().setApiHead("http://127.0.0.1:" + server.port() + "/api");
	}

	@After
	public void stopServer() throws Exception {
		// The test's AsyncTasks end here: left running, they post to the next test's main looper.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		for (long end = System.currentTimeMillis() + 5000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		server.stop();
	}

	/** The prefs a logged-in user has after the login screen. */
	protected void loginAs(String username) {
		Store.Rec user = server.store().user(username);
		pref.edit().putString("uuid", user.str("uuid")).putString("ticket", server.store().newTicket(user.str("uuid")))
				.putString("username", username).putString("truename", user.str("truename"))
				.putString("imagepath", "http://127.0.0.1:" + server.port() + user.str("imagePath")).putInt("isManage", user.num("isManage"))
				.putInt("userType", user.num("userType")).putBoolean("isLogin", true)
				.putString("mloginname", username).putString("muserpass", user.str("password")).putString("mtype", "android")
				.putString("serverMessage", "127.0.0.1").putString("portMessage", "" + server.port()).commit();
	}

	/** Runs the main looper until the condition holds: AsyncTasks work on background threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
