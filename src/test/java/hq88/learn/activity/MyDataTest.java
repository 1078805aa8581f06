/*
 * Drives the profile-editing screen against the test server from the base class, checking that
 * each shown field, each edit screen reached from its row and each avatar change ends up both in
 * the server's store and back on the screen. Each test logs in, builds ActivityMyData through the
 * controller kept in myData, then taps a row, takes the intent it started and builds that edit
 * screen from it by hand, since Robolectric records started activities rather than launching them.
 * Saving finishes the edit screen, and pausing then resuming the controller brings My data back to
 * show the result. Other tests cover an expired ticket, a stopped server and a refused upload.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.server.Store;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyDataTest extends AppTestBase {

	/**
	 * Controller of the screen under test, set by openMyData or directly by a test; every helper
	 * below reads it, so a test must build the screen before calling them.
	 */
	private ActivityController<ActivityMyData> myData;

	/**
	 * Logs in before building the screen, because the screen reads the login as it starts, then
	 * waits until the name field is non-empty, taken as the sign that the profile has loaded.
	 */
	private ActivityMyData openMyData(String user) throws Exception {
		loginAs(user);
		myData = Robolectric.buildActivity(ActivityMyData.class).setup();
		waitFor(() -> text(R.id.tv_LogName_show).length() > 0);
		return myData.get();
	}

	private String text(int id) {
		return ((TextView) myData.get().findViewById(id)).getText().toString();
	}

	/** Taps the row and answers the screen it opens. */
	private Intent tapRow(int id) {
		myData.get().findViewById(id).performClick();
		// The intent comes from the shadow, which records it; it is null when the click started
		// nothing, which rowsOpenWhenTheProfileDidNotLoad checks for.
		return shadowOf(myData.get()).getNextStartedActivity();
	}

	/** Back on My data after an edit screen: it loads the profile again. */
	private void backShows(final int id, final String expected) throws Exception {
		// Pause then resume stands in for coming back from the edit screen; the wait covers the
		// reload arriving asynchronously.
		myData.pause().resume();
		waitFor(() -> expected.equals(text(id)));
	}

	@Test
	public void showsServerProfile() throws Exception {
		// These values come from the server's seeded zhangsan record; the avatar is checked
		// through the preference, which holds a full URL built from the local server's port.
		openMyData("zhangsan");
		assertEquals("张三", text(R.id.tv_LogName_show));
		assertEquals("男", text(R.id.tv_sex_show));
		assertEquals("13800000001", text(R.id.tv_phoneNumber_show));
		assertEquals("宁波市", text(R.id.tv_city_show));
		assertEquals("每天进步一点点", text(R.id.tv_sign_show));
		assertEquals("狮子座", text(R.id.tv_constellation_show));
		assertEquals("http://127.0.0.1:" + server.port() + "/files/avatar/user1.png", pref.getString("imagepath", ""));
	}

	@Test
	public void editsAreStoredAndShown() throws Exception {
		openMyData("lisi");
		// The same record is checked after each save, so these assertions rely on it showing the
		// server's later writes.
		Store.Rec lisi = server.store().user("lisi");

		Intent sex = tapRow(R.id.rl_sex);
		// The row passes the current sex as a code string, and "2" is what the lisi account starts
		// with.
		assertEquals("2", sex.getStringExtra("currentSex"));
		final ActivityMySex sexScreen = Robolectric.buildActivity(ActivityMySex.class, sex).setup().get();
		sexScreen.findViewById(R.id.rl_male).performClick();
		// Saving finishes the edit screen, so the test waits for that before reading the store.
		waitFor(() -> sexScreen.isFinishing());
		assertEquals("男", lisi.str("sex"));
		backShows(R.id.tv_sex_show, "男");

		Intent sign = tapRow(R.id.ll_sign);
		final ActivityMySign signScreen = Robolectric.buildActivity(ActivityMySign.class, sign).setup().get();
		// The edit field must open on the stored signature before it is replaced.
		assertEquals("学无止境", ((EditText) signScreen.findViewById(R.id.et_sign)).getText().toString());
		((EditText) signScreen.findViewById(R.id.et_sign)).setText("温故而知新");
		signScreen.findViewById(R.id.tv_commit).performClick();
		waitFor(() -> signScreen.isFinishing());
		assertEquals("温故而知新", lisi.str("sign"));
		backShows(R.id.tv_sign_show, "温故而知新");

		Intent name = tapRow(R.id.rl_logName);
		final ActivityMyLoginName nameScreen = Robolectric.buildActivity(ActivityMyLoginName.class, name).setup().get();
		assertEquals("李四", ((EditText) nameScreen.findViewById(R.id.et_loginName)).getText().toString());
		((EditText) nameScreen.findViewById(R.id.et_loginName)).setText("李思");
		nameScreen.findViewById(R.id.tv_commit).performClick();
		waitFor(() -> nameScreen.isFinishing());
		assertEquals("李思", lisi.str("truename"));
		backShows(R.id.tv_LogName_show, "李思");
	}

	/**
	 * City is stored as a uuid but shown as a name, so the test checks both and also checks the
	 * user's own page, which reads the same record.
	 */
	@Test
	public void cityAndConstellationAreStoredAndShown() throws Exception {
		openMyData("lisi");
		assertEquals("广州", text(R.id.tv_city_show)); // her profile's, as her pages show it
		assertEquals("未设置", text(R.id.tv_constellation_show));
		Store.Rec lisi = server.store().user("lisi");

		final ActivityMyCity city = Robolectric.buildActivity(ActivityMyCity.class, tapRow(R.id.rl_city)).setup().get();
		final Spinner province = (Spinner) city.findViewById(R.id.sp_province);
		final Spinner cities = (Spinner) city.findViewById(R.id.sp_city);
		// The province list loads asynchronously; three entries is what the test server offers.
		waitFor(() -> province.getAdapter() != null && province.getAdapter().getCount() == 3);
		// Choosing index 1 changes the province and starts a city load for it.
		province.setSelection(1);
		settle(); // a user picks a city once the list has come: every city load the screen started is back
		// The list is checked by its second item as well as its size, so a city list left over
		// from the first province cannot pass.
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 2
				&& "深圳市".equals(((hq88.learn.model.ModelCityInfo) cities.getAdapter().getItem(1)).getAreaName()));
		cities.setSelection(1);
		// Idling the main looper delivers the selection callback before the commit reads the
		// chosen city.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		city.findViewById(R.id.tv_commit).performClick();
		waitFor(() -> city.isFinishing());
		// The store keeps the city's uuid, while My data shows the city's name after the reload.
		assertEquals("c5", lisi.str("cityUuid"));
		backShows(R.id.tv_city_show, "深圳市");
		// The user's own page (个人主页), opened as the my page opens it, shows the new city too.
		String uuid = pref.getString("uuid", "");
		// The user's own uuid is passed both as uuid and as objectiveUuid, so the page shows the
		// viewer's own profile.
		Intent own = new Intent(myData.get(), ActivityDongTai.class).putExtra("uuid", uuid)
				.putExtra("ticket", pref.getString("ticket", "")).putExtra("objectiveUuid", uuid);
		final TextView address = (TextView) Robolectric.buildActivity(ActivityDongTai.class, own).setup().get()
				.findViewById(R.id.tv_dongtai_address);
		waitFor(() -> "深圳市".equals(address.getText().toString()));

		Intent pick = tapRow(R.id.ll_constellation);
		// The constellation is passed as a code, and "0" is the lisi account's starting value,
		// shown as 未设置.
		assertEquals("0", pick.getStringExtra("constellation"));
		final ActivityMyConstellation stars = Robolectric.buildActivity(ActivityMyConstellation.class, pick).setup().get();
		stars.findViewById(R.id.ll_tianxie).performClick();
		waitFor(() -> stars.isFinishing());
		// The test expects this result code from the picker once a choice has finished it.
		assertEquals(304, shadowOf(stars).getResultCode());
		assertEquals("8", lisi.str("constellation"));
		backShows(R.id.tv_constellation_show, "天蝎座");
	}

	@Test
	public void cameraPictureIsCroppedUploadedAndShown() throws Exception {
		openMyData("lisi");
		// The avatar flow checks for mounted external storage before it starts the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The manifest's target (Robolectric reads 24, which would hand the file to a MediaStore).
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 34;
		// The icon row opens a popup whose content view holds the camera and gallery choices.
		myData.get().findViewById(R.id.rl_icon).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.tv_changeIcon_camera).performClick();
		Intent camera = shadowOf(myData.get()).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// An empty result is enough for the camera, since the picture is taken from the
		// EXTRA_OUTPUT uri checked above as the crop's input.
		shadowOf(myData.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(myData.get()).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());

		// The crop result arrives as the "data" extra; its 200-pixel width is what later
		// identifies it on the icon.
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(myData.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String path = server.store().user("lisi").str("imagePath");
		// The bytes the screen wrote to its cache must equal the bytes the server stored under the
		// new path.
		byte[] saved = java.nio.file.Files.readAllBytes(new File(myData.get().getCacheDir(), "images/head.png").toPath());
		assertArrayEquals(saved, server.store().files.get(path));
		String url = "http://127.0.0.1:" + server.port() + path;
		assertEquals(url, pref.getString("imagepath", ""));
		// Index 0 assumes the head broadcast is the first one sent in this test.
		Intent head = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("ACTION_HEAD", head.getAction());
		assertEquals(url, head.getStringExtra("resLogo"));
		final ImageView icon = (ImageView) myData.get().findViewById(R.id.iv_icon);
		waitFor(() -> ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 200);
		// Once the upload is done the popup is closed and the window's dimming is undone, with
		// alpha exactly 1.
		assertFalse(pop.isShowing());
		assertEquals(1f, myData.get().getWindow().getAttributes().alpha, 0f);
	}

	@Test
	public void staleTicketLogsInAgainAndShowsProfile() throws Exception {
		loginAs("lisi");
		// Tickets expire before the screen is built, so its first profile request fails on the
		// ticket and the name only appears if the screen logs in again and retries.
		server.expireTickets();
		myData = Robolectric.buildActivity(ActivityMyData.class).setup();
		waitFor(() -> "李四".equals(text(R.id.tv_LogName_show)));
		// The ticket the server issued for user2 on the new login must replace the stored one.
		assertEquals(server.store().tickets.get("user2"), pref.getString("ticket", ""));
	}

	@Test
	public void rowsOpenWhenTheProfileDidNotLoad() throws Exception {
		loginAs("lisi");
		// With the server stopped the profile never loads; settle lets the failed requests finish
		// before the rows are tapped.
		server.stop();
		myData = Robolectric.buildActivity(ActivityMyData.class).setup();
		settle();
		for (int id : new int[] { R.id.rl_sex, R.id.rl_logName, R.id.ll_sign }) {
			// Each row must still start its edit screen although no current values were fetched.
			assertNotNull(tapRow(id));
		}
	}

	@Test
	public void editScreensOpenOnCurrentValues() throws Exception {
		openMyData("zhangsan");
		ActivityMySex sex = Robolectric.buildActivity(ActivityMySex.class, tapRow(R.id.rl_sex)).setup().get();
		// The zhangsan record is male, so only the male check mark shows.
		assertEquals(View.VISIBLE, sex.findViewById(R.id.tv_male_check).getVisibility());
		assertEquals(View.INVISIBLE, sex.findViewById(R.id.tv_secret_check).getVisibility());

		ActivityMyCity city = Robolectric.buildActivity(ActivityMyCity.class, tapRow(R.id.rl_city)).setup().get();
		final Spinner cities = (Spinner) city.findViewById(R.id.sp_city);
		// The city spinner loads asynchronously and must settle on index 1, with the province at
		// 0, matching the stored city.
		waitFor(() -> cities.getAdapter() != null && cities.getSelectedItemPosition() == 1);
		assertEquals(0, ((Spinner) city.findViewById(R.id.sp_province)).getSelectedItemPosition());

		ActivityMyConstellation stars = Robolectric.buildActivity(ActivityMyConstellation.class,
				tapRow(R.id.ll_constellation)).setup().get();
		ImageView shizi = (ImageView) stars.findViewById(R.id.iv_shizi);
		// The current constellation's icon is drawn from its highlighted resource.
		assertEquals(R.drawable.xingzuo_shizi_1, shadowOf(shizi.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void blankTrueNameIsRefused() throws Exception {
		openMyData("lisi");
		ActivityMyLoginName name = Robolectric.buildActivity(ActivityMyLoginName.class, tapRow(R.id.rl_logName)).setup().get();
		((EditText) name.findViewById(R.id.et_loginName)).setText(" ");
		name.findViewById(R.id.tv_commit).performClick();
		waitFor(() -> "姓名应为1-20个字！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(name.isFinishing());
		assertEquals("李四", server.store().user("lisi").str("truename"));
	}

	@Test
	public void refusedUploadKeepsTheOldAvatar() throws Exception {
		openMyData("lisi");
		String before = pref.getString("imagepath", "");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		myData.get().findViewById(R.id.rl_icon).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_changeIcon_gallery).performClick();
		Intent gallery = shadowOf(myData.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The uri returned from the gallery must be handed on as the crop's input.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(myData.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(myData.get()).getNextStartedActivity();
		assertEquals(picked, crop.getData());

		// Expiring tickets just before the crop result makes the upload fail; the preference and
		// the stored path must keep their earlier values.
		server.expireTickets();
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		shadowOf(myData.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> "显示图片失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, pref.getString("imagepath", ""));
		assertEquals("/files/avatar/user2.png", server.store().user("lisi").str("imagePath"));
	}
}
