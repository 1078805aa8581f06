/*
 * Sets up and tears down each Robolectric test against StandInServer. Before a test it starts the
 * server, starts recording every activity the app creates, and points the app's API head at the
 * server. After the test it closes the recorded screens newest first, destroys the services built
 * through startService, drains AsyncTasks and the main looper, and stops the server. Subclasses
 * call loginAs to seed the login prefs before opening a screen. They call waitFor or settle to let
 * background work and posted UI updates finish, because AsyncTasks run on real pool threads while
 * the main looper only moves when idled.
 */
package hq88.learn;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import com.hq88.learn.app.AppLearn;

import hq88.server.StandInServer;
import hq88.server.Store;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the stand-in server for each test and points the app at it, as the login screen's
 * server field does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected StandInServer server;
	protected SharedPreferences pref;
	/** The screens and services the test opened and has not closed, the latest last. */
	private final List<Activity> screens = new ArrayList<>();
	/**
	 * Controllers built by startService, destroyed in stopServer in the order they were added.
	 */
	private final List<ServiceController<?>> services = new ArrayList<>();

	@Before
	public void startServer() throws Exception {
		// These callbacks keep screens in step with the app: each created activity is added and
		// each destroyed one removed, so stopServer meets only screens still open.
		AppLearn.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) { screens.add(a); }
			public void onActivityDestroyed(Activity a) { screens.remove(a); }
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
		});
		server = StandInServer.start(0);
		pref = AppLearn.getInstance().getSharedPreferences("learn", Context.MODE_PRIVATE);
		// Every request the app makes is built from this head, so it must be set from the port the
		// started server reports before any screen is opened.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:" + server.port() + "/api");
	}

	/** Creates the service as the system does when it is started; it is destroyed when the test ends. */
	protected <T extends Service> ServiceController<T> startService(Class<T> type, Intent intent) {
		ServiceController<T> c = Robolectric.buildService(type, intent).create();
		services.add(c);
		return c;
	}

	/**
	 * Ends what the test started as a user leaving and the system do: each open screen is paused, stopped
	 * and destroyed, each service destroyed, then the AsyncTasks are let end. Left running, their threads
	 * and timers post to the next test's main looper.
	 */
	@After
	public void stopServer() throws Exception {
		// Settling first lets requests still in flight finish posting to their screens before
		// those screens are closed.
		settle();
		// A copy, since closing a screen removes it from screens through the destroy callback
		// while this loop walks the list.
		List<Activity> open = new ArrayList<>(screens);
		// Walking backwards closes the latest screen first, as a user backing out would.
		for (int i = open.size() - 1; i >= 0; i--) {
			if (screens.contains(open.get(i))) { // through the controller Robolectric attached to the screen
				ReflectionHelpers.<ActivityController<?>>getField(shadowOf(open.get(i)), "controller").close();
			}
		}
		// Only services created through startService are destroyed here; others are left alone.
		for (ServiceController<?> c : services) {
			c.destroy();
		}
		// A second settle lets work started by the pause, stop and destroy calls end before the
		// server goes away.
		settle();
		server.stop();
	}

	/** Runs the main looper and lets every AsyncTask end, queued or running, until both are quiet (at most 5 s). */
	protected void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// One five-second budget covers both loops; when it runs out, settle returns without
		// failing the test.
		long end = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20); // a task just handed to the pool is counted only once its thread has taken it
			// Waits until no pool thread is busy and nothing is queued, so finished tasks have
			// posted their results to the looper.
			while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
		} while (!shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The prefs a logged-in user has after the login screen. */
	protected void loginAs(String username) {
		Store.Rec user = server.store().user(username);
		// Writes the same keys the login screen writes, with a fresh ticket the server store
		// issues for the user's uuid. The avatar path is prefixed with the server's address.
		// commit writes at once, so the screen opened next reads these values.
		pref.edit().putString("uuid", user.str("uuid")).putString("ticket", server.store().newTicket(user.str("uuid")))
				.putString("username", username).putString("truename", user.str("truename"))
				.putString("imagepath", "http://127.0.0.1:" + server.port() + user.str("imagePath")).putInt("isManage", user.num("isManage"))
				.putInt("userType", user.num("userType")).putBoolean("isLogin", true)
				.putString("mloginname", username).putString("muserpass", user.str("password")).putString("mtype", "android")
				.putString("serverMessage", "127.0.0.1").putString("portMessage", "" + server.port()).commit();
	}

	/** AsyncTasks run as usual, but a login that secondaryLogin starts finds no server (its retry finds it). */
	protected void failFirstRelogin() {
		final String head = AppLearn.getInstance().getApiHead();
		// Every AsyncTask is handed to this executor, which looks at the calling stack to spot a
		// task started from secondaryLogin.
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			boolean first = false;
			for (StackTraceElement f : new Throwable().getStackTrace()) {
				// first becomes true if secondaryLogin appears anywhere on the stack, not only in
				// the top frame.
				first |= f.getMethodName().equals("secondaryLogin");
			}
			// Such a task sees an API head with no server behind it. Any task started elsewhere
			// gets the saved head back, so later requests reach the server again.
			AppLearn.getInstance().setApiHead(first ? "http://127.0.0.1:1/api" : head);
			AsyncTask.THREAD_POOL_EXECUTOR.execute(r);
		});
	}

	/** Runs the main looper until the condition holds: AsyncTasks work on background threads. */
	protected void waitFor(Callable<Boolean> condition) throws Exception {
		// Thirty-second limit; fail throws an AssertionError, which ends the loop.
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
