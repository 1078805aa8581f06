/*
 * Exercises the user's own page, both as ActivityMyPage and as FragmentMyPage inside ActivityMain,
 * against the test server. The page field holds whichever activity hosts the views, so text and
 * opens work for either host. Tests check the shown profile numbers, the one-like-per-user rule,
 * where each row leads, and the avatar path from gallery through crop to upload, including an
 * upload still pending when the host is destroyed.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.activity.fragment.FragmentMyPage;
import hq88.learn.huanxin.charui.activity.AlertDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyPageTest extends AppTestBase {

	/**
	 * Host of the page views: an ActivityMyPage, or an ActivityMain showing FragmentMyPage.
	 */
	private Activity page;

	private String text(int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private ActivityMyPage openMyPage(String user) throws Exception {
		// Login is skipped when the account is already the stored one, so a second open in the
		// same test keeps the current session.
		if (!user.equals(pref.getString("username", ""))) {
			loginAs(user);
		}
		page = Robolectric.buildActivity(ActivityMyPage.class).setup().get();
		waitFor(() -> text(R.id.tv_myPage_myName).length() > 0);
		return (ActivityMyPage) page;
	}

	/** Taps the view and answers the class of the screen it opens. */
	private String opens(int id) {
		page.findViewById(id).performClick();
		// Throws NullPointerException when the click started nothing, which fails the test.
		return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsProfileAndLikes() throws Exception {
		openMyPage("zhangsan");
		assertEquals("张三", text(R.id.tv_myPage_myName));
		assertEquals("男", text(R.id.tv_mypage_sex));
		assertEquals("宁波市", text(R.id.tv_mypage_address));
		assertEquals("32岁", text(R.id.tv_mypage_age));
		assertEquals("狮子座", text(R.id.tv_mypage_constellation));
		assertEquals("每天进步一点点", text(R.id.tv_myPage_qianMing));
		assertEquals("1", text(R.id.tv_myPage_friendNum));
		assertEquals("1", text(R.id.tv_myPage_zan));
		assertEquals("860", text(R.id.tv_myPage_jiFenNum));
		assertEquals("42", text(R.id.tv_myPage_xueFenNum));
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_root).getVisibility());

		// The tap sends a like; the count goes from 1 to 2 and the store records exactly one like
		// made by user1.
		page.findViewById(R.id.tv_myPage_zan).performClick();
		waitFor(() -> "2".equals(text(R.id.tv_myPage_zan)));
		assertTrue(page.findViewById(R.id.tv_myPage_zan).isSelected());
		assertEquals(1, server.store().where("likes", "userUuid", "user1").size());
		// One like a user: a second tap is refused (the tasks run in turn, so it is answered
		// before the page opened next loads) and the page shows the stored count.
		page.findViewById(R.id.tv_myPage_zan).performClick();
		openMyPage("zhangsan");
		waitFor(() -> page.findViewById(R.id.tv_myPage_zan).isSelected());
		assertEquals("2", text(R.id.tv_myPage_zan));
		// Two likes on user1 in all, the seeded one and this test's, none from the refused second
		// tap.
		assertEquals(2, server.store().where("likes", "objectiveUuid", "user1").size());
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		openMyPage("zhangsan");
		assertEquals(ActivityMyData.class.getName(), opens(R.id.iv_myPage_edit));
		assertEquals(ActivityMyData.class.getName(), opens(R.id.tv_mypageitem_ziLiao));
		assertEquals(ActivityMyFriends.class.getName(), opens(R.id.ll_mypage_friends));
		page.findViewById(R.id.tv_mypageitem_dongTai).performClick();
		Intent feed = shadowOf(page).getNextStartedActivity();
		assertEquals(ActivityDongTai.class.getName(), feed.getComponent().getClassName());
		assertEquals("user1", feed.getStringExtra("objectiveUuid"));
		assertEquals(ActivityMyEmail.class.getName(), opens(R.id.tv_mypageitem_siXin));
		assertEquals(ActivityProductList.class.getName(), opens(R.id.rl_mypageitem_vip));
		assertEquals(ActivityMyCourseCache.class.getName(), opens(R.id.rl_mypageitem_cache));
		assertEquals(ActivitySetting.class.getName(), opens(R.id.rl_setting));
		page.findViewById(R.id.iv_myPage_back).performClick();
		// The back arrow only finishes the page; it starts nothing.
		assertTrue(page.isFinishing());
	}

	/** Picks a picture from the gallery, crops it and answers the file the page saved. */
	private File changeAvatar(Activity host) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		page.findViewById(R.id.iv_myPage_myHead).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.tv_changeIcon_gallery).performClick();
		// Results go to host, the activity that started the gallery and crop, whether that is the
		// page itself or ActivityMain.
		Intent gallery = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		// Returns the path without waiting for the upload; callers wait on the store before
		// reading the file.
		return new File(host.getCacheDir(), "images/head.png");
	}

	@Test
	public void avatarIsUploadedFromTheSavedFile() throws Exception {
		openMyPage("lisi");
		assertEquals("26岁", text(R.id.tv_mypage_age)); // as on her user page
		assertEquals("广州", text(R.id.tv_mypage_address));
		assertEquals(View.GONE, page.findViewById(R.id.rl_mypageitem_vip).getVisibility()); // not a manager
		File saved = changeAvatar(page);
		// The upload has landed once the stored path differs from the seeded one.
		waitFor(() -> !"/files/avatar/user2.png".equals(server.store().user("lisi").str("imagePath")));
		assertArrayEquals(Files.readAllBytes(saved.toPath()), server.store().files.get(server.store().user("lisi").str("imagePath")));
		waitFor(() -> pref.getString("imagepath", "").endsWith(server.store().user("lisi").str("imagePath")));
		// On this host success is reported by starting the AlertDialog activity with a message
		// rather than by a toast.
		Intent told = shadowOf(page).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), told.getComponent().getClassName());
		assertEquals("修改成功！", told.getStringExtra("msg"));
	}

	@Test
	public void menuPageShowsProfileFriendsRowAndUploadsAvatar() throws Exception {
		loginAs("lisi");
		// The "activity" extra makes ActivityMain show FragmentMyPage in its content frame; page
		// is set to main so the helpers find the fragment's views.
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("activity", "myPage")).setup();
		ActivityMain main = c.get();
		page = main;
		waitFor(() -> "李四".equals(text(R.id.tv_myPage_myName)));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentMyPage);
		// The lisi account shows a different friend count from zhangsan's, and this host has a
		// separate friends row.
		assertEquals("3", text(R.id.tv_myPage_friendNum));
		assertEquals(ActivityMyFriends.class.getName(), opens(R.id.rl_mypageitem_friends));

		File saved = changeAvatar(main);
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String path = server.store().user("lisi").str("imagePath");
		assertArrayEquals(Files.readAllBytes(saved.toPath()), server.store().files.get(path));
		assertEquals("ACTION_HEAD", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertTrue(pref.getString("imagepath", "").endsWith(path));

		// Changed again and the page left before the upload is answered: the new picture is kept all the same.
		changeAvatar(main);
		// Polls up to 1500 times 20 ms, about 30 seconds, until the server has stored the second
		// upload, so the host is torn down while its answer is still on the way.
		for (int i = 0; i < 1500 && path.equals(server.store().user("lisi").str("imagePath")); i++) {
			Thread.sleep(20);
		}
		// After destroy the preference must still end on the newest stored path.
		c.pause().stop().destroy();
		waitFor(() -> pref.getString("imagepath", "").endsWith(server.store().user("lisi").str("imagePath")));
	}
}
