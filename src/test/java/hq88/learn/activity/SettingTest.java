/*
 * Tests the settings screen and the screens it leads to: version label and update badge, the
 * update offer and its forced form, the download service and its notification, cache clearing,
 * feedback, about and rating, and logout. Confirm prompts are ActivityAlertDialog activities:
 * answer builds one from the started intent, clicks one of its buttons and returns its result code
 * to the asking screen. Tests that check for updates first move the server to port 8088 and seed
 * releases with addRelease. The installed version is 1.0 unless a test changes the package's
 * versionName.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.model.CourseInfo;
import hq88.learn.service.UpdateService;
import hq88.server.StandInServer;
import hq88.server.Store.Rec;

import java.io.File;
import java.net.BindException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingTest extends AppTestBase {

	/** The update check posts to the fixed update_url (127.0.0.1:8088): serve this test there. */
	private void serveOnUpdatePort() throws Exception {
		// The running server is stopped first so it no longer holds a port; 8088 can stay busy
		// briefly after an earlier test, so binding is retried every 300 ms and the BindException
		// is rethrown only after 60 s.
		server.stop();
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try {
				server = StandInServer.start(8088);
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(300);
			}
		}
		// The API head is pointed at the new port so the other requests of the test also reach
		// this server.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:8088/api");
	}

	/**
	 * Each release is for client type "eben". Its message's first line is the title the update
	 * dialog shows, and the download path is built from the version, so "1.1" gives
	 * "/files/update/learn-1.1.apk".
	 */
	private void addRelease(int id, String version, int forced) {
		server.store().add("appVersions", new Rec().with("appVersionId", id).with("clientType", "eben").with("version", version)
				.with("forced", forced).with("message", "发现新版本v" + version + "\n修复问题").with("downloadUrl", "/files/update/learn-" + version + ".apk"));
	}

	private ActivitySetting openSetting() {
		return Robolectric.buildActivity(ActivitySetting.class).setup().get();
	}

	private static Intent peek(Activity a) {
		return shadowOf(a).peekNextStartedActivity();
	}

	/**
	 * A missing class is turned into a test failure, so callers can compare Class objects
	 * directly.
	 */
	private static Class<?> classOf(Intent i) {
		try {
			return Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Answers the confirm dialog the screen opened (yes or no), as the dialog's result comes back. */
	private void answer(Activity from, String question, boolean yes) {
		// The question travels in the "activity" extra, and the result code the dialog set on its
		// button click is passed back unchanged, so cancel and OK reach the screen as a real
		// return would.
		Intent ask = shadowOf(from).getNextStartedActivity();
		assertEquals(question, ask.getStringExtra("activity"));
		ActivityAlertDialog dialog = Robolectric.buildActivity(ActivityAlertDialog.class, ask).setup().get();
		dialog.findViewById(yes ? R.id.btn_ok : R.id.btn_cancel).performClick();
		shadowOf(from).receiveResult(ask, shadowOf(dialog).getResultCode(), null);
	}

	@Test
	public void opensFromLeftMenuAndOptionsMenuWithVersion() throws Exception {
		loginAs("lisi");
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// The left menu entry does not open settings directly: it starts ActivityMain again with
		// "setting" in the extra, and that instance starts ActivitySetting.
		main.findViewById(R.id.ll_setting).performClick();
		Intent toMain = shadowOf(main).getNextStartedActivity();
		assertEquals("setting", toMain.getStringExtra("activity"));
		ActivityMain again = Robolectric.buildActivity(ActivityMain.class, toMain).setup().get();
		assertEquals(ActivitySetting.class, classOf(shadowOf(again).getNextStartedActivity()));

		ActivitySetting setting = openSetting();
		// The label is built from the installed versionName, 1.0 by default.
		assertEquals("(当前版本v1.0)", ((TextView) setting.findViewById(R.id.tv_version_name)).getText().toString());
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class).setup().get();
		// The About screen's options menu routes the same way, through ActivityMain with the
		// "setting" extra.
		shadowOf(about).clickMenuItem(R.id.menu_setting);
		assertEquals("setting", shadowOf(about).getNextStartedActivity().getStringExtra("activity"));
	}

	@Test
	public void badgeOnlyWhenServerHasNewerVersion() throws Exception {
		serveOnUpdatePort();
		loginAs("lisi");
		ActivitySetting current = openSetting();
		settle();
		// With no release stored, nothing is newer and the badge image stays unset.
		assertNull(((ImageView) current.findViewById(R.id.iv_update_version)).getDrawable());

		addRelease(2, "1.1", 0);
		// A fresh settings screen repeats the check, now that release 1.1 is stored.
		final ImageView badge = (ImageView) openSetting().findViewById(R.id.iv_update_version);
		waitFor(() -> badge.getDrawable() != null);
		assertEquals(R.drawable.have_update_version, shadowOf(badge.getDrawable()).getCreatedFromResId());

		// An installed 1.0.1 is older than 1.1 too: badge and offer.
		shadowOf(AppLearn.getInstance().getPackageManager()).getInternalMutablePackageInfo("com.hq88.zhubao").versionName = "1.0.1";
		// Compared part by part, the second parts are 0 and 1, so 1.0.1 counts as older even
		// though it has more parts.
		final ActivitySetting older = openSetting();
		final ImageView olderBadge = (ImageView) older.findViewById(R.id.iv_update_version);
		waitFor(() -> olderBadge.getDrawable() != null);
		older.findViewById(R.id.tv_update).performClick();
		answer(older, "确定要更新应用吗？", true);
		// The confirmed update asks the server again, and the offer dialog starts when the answer
		// arrives.
		waitFor(() -> peek(older) != null);
		assertEquals(ActivityUpdateDialog.class, classOf(peek(older)));
	}

	@Test
	public void updateDownloadsPackageAndOffersInstall() throws Exception {
		serveOnUpdatePort();
		loginAs("lisi");
		addRelease(2, "1.1", 0);
		final ActivitySetting setting = openSetting();
		setting.findViewById(R.id.tv_update).performClick();
		answer(setting, "确定要更新应用吗？", true);
		waitFor(() -> peek(setting) != null);
		Intent offer = shadowOf(setting).getNextStartedActivity();
		assertEquals(ActivityUpdateDialog.class, classOf(offer));

		ActivityUpdateDialog dialog = Robolectric.buildActivity(ActivityUpdateDialog.class, offer).setup().get();
		assertEquals("发现新版本v1.1", ((TextView) dialog.findViewById(R.id.tv_update_dialog_title)).getText().toString());
		// The positive button starts UpdateService through the application and turns the update
		// hint off.
		dialog.findViewById(R.id.tv_positiveButton).performClick();
		Application app = AppLearn.getInstance();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class, classOf(start));
		assertFalse(AppLearn.getInstance().getIsHintUpdate());

		final File apk = new File(Environment.getExternalStorageDirectory(), "learn.apk");
		// Removing any earlier file makes the size check below measure only this download.
		apk.delete();
		startService(UpdateService.class, start);
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// 20 * 1024 = 20480 bytes is the size served for this release, which matches the
		// "20KB/20KB" shown in the notification.
		assertEquals(20 * 1024, apk.length());

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Progress notifications are posted under id 0 while downloading, and the wait takes
		// FLAG_AUTO_CANCEL as the sign that the finished one is posted.
		waitFor(() -> shadowOf(nm).getNotification(0) != null
				&& (shadowOf(nm).getNotification(0).flags & Notification.FLAG_AUTO_CANCEL) != 0);
		// The remote view is inflated into a throwaway parent so its labels and progress bar can
		// be read.
		View shown = shadowOf(nm).getNotification(0).contentView.apply(app, new FrameLayout(app));
		assertEquals("下载完成", ((TextView) shown.findViewById(R.id.tv_show)).getText().toString());
		assertEquals("20KB/20KB", ((TextView) shown.findViewById(R.id.tv_shou_count)).getText().toString());
		assertEquals(100, ((ProgressBar) shown.findViewById(R.id.pb_progressbar)).getProgress());
		// The download is reported to the server with the release id, 2, in its own thread, so the
		// test waits for the record.
		waitFor(() -> server.store().table("updateRecodes").size() == 1);
		assertEquals(2, server.store().table("updateRecodes").get(0).num("appVersionId"));
	}

	@Test
	public void belowLowVersionForcesUpdateAndUpToDateSaysSo() throws Exception {
		serveOnUpdatePort();
		loginAs("lisi");
		final ActivitySetting setting = openSetting();
		setting.findViewById(R.id.tv_update).performClick();
		answer(setting, "确定要更新应用吗？", true);
		// With no release stored, the check ends in the up-to-date toast and starts no dialog.
		waitFor(() -> "当前为最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(peek(setting));

		// forced = 1 marks the release as required, so the next check opens
		// ActivityUpdateDialogForce instead of the normal offer.
		addRelease(2, "1.1", 1);
		setting.findViewById(R.id.tv_update).performClick();
		answer(setting, "确定要更新应用吗？", true);
		waitFor(() -> peek(setting) != null);
		Intent forced = shadowOf(setting).getNextStartedActivity();
		assertEquals(ActivityUpdateDialogForce.class, classOf(forced));
		ActivityUpdateDialogForce dialog = Robolectric.buildActivity(ActivityUpdateDialogForce.class, forced).setup().get();
		// The forced dialog hides its later button, and the back key is consumed without finishing
		// it.
		assertEquals(View.GONE, dialog.findViewById(R.id.tv_negativeButton).getVisibility());
		assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(dialog.isFinishing());
		// Touches outside the dialog stay with it: they neither reach the screen behind nor close it.
		assertEquals(0, dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// A down and up at (-50, -50) lie outside the dialog's window and must not finish it.
		long t = SystemClock.uptimeMillis();
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, -50, -50, 0));
		dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, -50, -50, 0));
		assertFalse(dialog.isFinishing());
	}

	@Test
	public void laterClosesOfferWithoutDownload() {
		// The message arrives in the "activity" extra: the text before the first line break is the
		// title, and the body keeps everything from that line break on.
		Intent offer = new Intent(AppLearn.getInstance(), ActivityUpdateDialog.class).putExtra("activity", "发现新版本v1.1\n修复问题");
		ActivityUpdateDialog dialog = Robolectric.buildActivity(ActivityUpdateDialog.class, offer).setup().get();
		assertEquals("\n修复问题", ((TextView) dialog.findViewById(R.id.tv_message_content)).getText().toString());
		dialog.findViewById(R.id.tv_negativeButton).performClick();
		assertTrue(dialog.isFinishing());
		// Declining starts no download service.
		assertNull(shadowOf(AppLearn.getInstance()).getNextStartedService());
	}

	@Test
	public void clearCacheEmptiesListsOnlyWhenConfirmed() {
		loginAs("lisi");
		// One course makes the main list non-empty so the clearing can be seen.
		AppLearn.getInstance().getMainList().add(new CourseInfo());
		ActivitySetting setting = openSetting();
		setting.findViewById(R.id.tv_cache).performClick();
		// Cancelling leaves the list as it was.
		answer(setting, "确认清除缓存吗？", false);
		assertEquals(1, AppLearn.getInstance().getMainList().size());

		setting.findViewById(R.id.tv_cache).performClick();
		answer(setting, "确认清除缓存吗？", true);
		assertTrue(AppLearn.getInstance().getMainList().isEmpty());
		assertEquals("清理缓存完成！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void feedbackReachesServerAndThanks() throws Exception {
		loginAs("lisi");
		ActivitySetting setting = openSetting();
		setting.findViewById(R.id.tv_yiJian).performClick();
		Intent open = shadowOf(setting).getNextStartedActivity();
		assertEquals(ActivityYiJian.class, classOf(open));
		ActivityYiJian yiJian = Robolectric.buildActivity(ActivityYiJian.class, open).setup().get();
		((EditText) yiJian.findViewById(R.id.et_yiJian)).setText("视频能否支持倍速播放");
		yiJian.findViewById(R.id.btn_yijian_tiJiao).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The saved feedback holds the user's key, the typed text and the installed version 1.0.
		Rec fb = server.store().table("feedbacks").get(0);
		assertEquals("user2", fb.str("userUuid"));
		assertEquals("视频能否支持倍速播放", fb.str("content"));
		assertEquals("1.0", fb.str("clientVersion"));
		assertEquals("已收录，感谢您的反馈！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the click on the thank-you dialog finish the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(yiJian.isFinishing());
	}

	@Test
	public void emptyFeedbackIsNotSentAndStaleTicketIsRenewed() throws Exception {
		loginAs("lisi");
		ActivityYiJian yiJian = Robolectric.buildActivity(ActivityYiJian.class).setup().get();
		EditText text = (EditText) yiJian.findViewById(R.id.et_yiJian);
		// Text of spaces only counts as empty, so nothing is sent and no dialog shows.
		text.setText("   ");
		yiJian.findViewById(R.id.btn_yijian_tiJiao).performClick();
		settle();
		assertTrue(server.store().table("feedbacks").isEmpty());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// After the tickets expire, the submit must log in again; exactly one feedback is stored
		// and the saved ticket becomes the server's current one.
		server.expireTickets();
		text.setText("希望增加离线下载");
		yiJian.findViewById(R.id.btn_yijian_tiJiao).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(1, server.store().table("feedbacks").size());
		assertEquals(server.store().tickets.get("user2"), pref.getString("ticket", ""));
	}

	@Test
	public void aboutShowsVersionAndRatingFallsBackWithoutMarket() {
		loginAs("lisi");
		ActivitySetting setting = openSetting();
		setting.findViewById(R.id.tv_about).performClick();
		ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, shadowOf(setting).getNextStartedActivity()).setup().get();
		assertEquals("学习", ((TextView) about.findViewById(R.id.tv_about_name)).getText().toString());
		assertEquals("版本v1.0", ((TextView) about.findViewById(R.id.tv_about_version)).getText().toString());

		// With activity checking on, starting an intent that no activity handles fails, so the
		// rating link finds no market app and falls back to the alert.
		shadowOf(AppLearn.getInstance()).checkActivities(true);
		setting.findViewById(R.id.tv_pingFen).performClick();
		assertEquals("你的手机还没有安装市场，去安装一个吧！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void logoutTellsServerAndShowsLogin() throws Exception {
		loginAs("lisi");
		final ActivitySetting setting = openSetting();
		setting.findViewById(R.id.tv_logout).performClick();
		answer(setting, "确认注销登录吗？", true);
		waitFor(() -> peek(setting) != null);
		assertEquals(ActivityLogin.class, classOf(shadowOf(setting).getNextStartedActivity()));
		// Logging out removes the ticket on the server and clears uuid and ticket in preferences
		// before the login screen opens.
		assertNull(server.store().tickets.get("user2"));
		assertEquals("", pref.getString("uuid", ""));
		assertEquals("", pref.getString("ticket", ""));
		assertTrue(setting.isFinishing());
	}
}
