/*
 * Exercises offline caching end to end. The course detail screen's cache pane adds a chapter, and
 * a VideoCacheService instance created by the test performs the download. The My downloads screen
 * lists, pauses, resumes and deletes rows, and a finished file is played back. Screens only record
 * service starts, so each test takes the next started intent and hands it to
 * service.onStartCommand itself. State is checked in three places: toasts, the download table read
 * through DBOpenHelper, and the saved file under the first storage volume.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.downlond.DBOpenHelper;
import hq88.learn.model.ModelCourseDownloadMsg;
import hq88.learn.service.VideoCacheService;
import hq88.learn.utility.Utils;
import hq88.learn.view.VideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Offline cache: caching a chapter from the course screen, My downloads, playing a cached file. */
public class CourseCacheTest extends AppTestBase {

	private Context app;
	private VideoCacheService service;
	private ActivityController<ActivityMyCourseCache> downloads;

	@Before
	public void cacheService() throws Exception {
		// The download database helper is one per process; each test has a new app and data folder.
		Field single = DBOpenHelper.class.getDeclaredField("dBOpenHelper");
		single.setAccessible(true);
		single.set(null, null);
		app = AppLearn.getInstance();
		loginAs("lisi");
		// The service My downloads binds to; the starts the screens ask for are handed to it by the test.
		service = startService(VideoCacheService.class, null).get();
		// Registers this instance's binder, so any bindService call for VideoCacheService from a
		// screen connects to the same service the test drives.
		shadowOf(AppLearn.getInstance()).setComponentNameAndServiceForBindService(new ComponentName(app, VideoCacheService.class),
				service.onBind(null));
	}

	/**
	 * A connected Wi-Fi network is reported as active; cachingNeedsWifi deliberately skips this to
	 * get the refusal.
	 */
	private void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * The download URL expected on the test server's port, compared with the downPath extra of the
	 * started service.
	 */
	private String video(String chapterUuid) {
		return "http://127.0.0.1:" + server.port() + "/files/video/" + chapterUuid + ".mp4";
	}

	/**
	 * Where a finished chapter is expected: hq88Download/<chapterUuid>.mp4 under the first volume
	 * path.
	 */
	private File saved(String chapterUuid) {
		return new File(Utils.getVolumePathsList(app)[0], "hq88Download/" + chapterUuid + ".mp4");
	}

	/** Opens course1 and taps the first chapter in its cache pane. */
	private void cacheFirstChapter() throws Exception {
		Intent intent = new Intent(app, ActivityCourseDetail.class).putExtra("courseUuid", "course1").putExtra("isExam", 1)
				.putExtra("courseName", "钻石鉴定入门").putExtra("isCompany", "0").putExtra("flag", "course");
		final ActivityCourseDetail detail = Robolectric.buildActivity(ActivityCourseDetail.class, intent).setup().get();
		waitFor(() -> "钻石鉴定入门".equals(((TextView) detail.findViewById(R.id.tv_course_name)).getText().toString()));
		detail.findViewById(R.id.tv_to_cache_video).performClick();
		GridView cells = (GridView) detail.findViewById(R.id.gv_course_cache_list);
		assertEquals(3, cells.getAdapter().getCount());
		// Index 0 is the first of course1's three chapters, c1_1; a freshly built cell view is
		// passed as the clicked view.
		cells.performItemClick(cells.getAdapter().getView(0, null, cells), 0, 0);
	}

	private SQLiteDatabase db() {
		return DBOpenHelper.getinstance(app).getWritableDatabase();
	}

	/** downlondState|isDownloading|encryptionState of the chapter's download row, or null. */
	private String row(String chapterUuid) {
		Cursor c = db().rawQuery("select downlondState, isDownloading, encryptionState from filedownloguser2 where chapterUuid=?",
				new String[] { chapterUuid });
		// A missing row yields null; otherwise the three columns are joined with "|", so a row
		// holding 1, 1 and 0 reads "1|1|0".
		String s = c.moveToFirst() ? c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) : null;
		c.close();
		return s;
	}

	private ActivityMyCourseCache openDownloads() {
		downloads = Robolectric.buildActivity(ActivityMyCourseCache.class).setup();
		// Idling the main looper lets the work posted during setup run before any list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return downloads.get();
	}

	private ListView list(int id) {
		return (ListView) downloads.get().findViewById(id);
	}

	private void tapRow(ListView list, int position) {
		// Builds the row view the adapter would show and clicks it, passing the position as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private void showFinished() {
		downloads.get().findViewById(R.id.ll_cache_finish).performClick();
	}

	@Test
	public void chapterIsCachedPausedResumedAndListedAsFinished() throws Exception {
		wifi();
		cacheFirstChapter();
		// With Wi-Fi, adding is confirmed by this toast and a row appears as "1|1|0".
		waitFor(() -> "已加入缓存".equals(ShadowToast.getTextOfLatestToast()));
		Intent start = shadowOf(AppLearn.getInstance()).getNextStartedService();
		assertEquals(video("c1_1"), start.getStringExtra("downPath"));
		assertEquals("1|1|0", row("c1_1"));

		openDownloads();
		ListView doing = list(R.id.lv_cache_centent_doing);
		assertEquals(1, doing.getAdapter().getCount());
		assertEquals("钻石的4C标准", ((ModelCourseDownloadMsg) doing.getAdapter().getItem(0)).getChapterTitle());
		tapRow(doing, 0);
		assertEquals("已暂停下载", ShadowToast.getTextOfLatestToast());
		// Tapping a downloading row pauses it: the middle field drops to 0 while the first stays
		// 1.
		assertEquals("1|0|0", row("c1_1"));
		// Cleared so the next started service is the resume request and not the earlier add.
		shadowOf(AppLearn.getInstance()).clearStartedServices();
		tapRow(doing, 0);
		assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());
		assertEquals("1|1|0", row("c1_1"));

		// Running the resume intent through the service downloads the file; the row then reads
		// "2|0|1" and the downloading list shows its empty text.
		service.onStartCommand(shadowOf(AppLearn.getInstance()).getNextStartedService(), 0, 1);
		final TextView none = (TextView) downloads.get().findViewById(R.id.tv_no_cache_content);
		waitFor(() -> "暂无正在缓存的课程".equals(none.getText().toString()));
		assertEquals("2|0|1", row("c1_1"));
		showFinished();
		ModelCourseDownloadMsg done = (ModelCourseDownloadMsg) list(R.id.lv_cache_centent_complete).getAdapter().getItem(0);
		assertEquals("钻石的4C标准", done.getChapterTitle());
		assertEquals(saved("c1_1").getPath(), done.getSavePath());
		// The saved file has the served file's length even though its bytes differ, as the
		// playback test shows.
		assertEquals(server.store().files.get("/files/video/c1_1.mp4").length, saved("c1_1").length());
	}

	@Test
	public void cachingNeedsWifi() throws Exception {
		// Without the wifi() call the add is refused before any row is written or any service
		// started.
		cacheFirstChapter();
		assertEquals("请在wifi环境下进行！", ShadowToast.getTextOfLatestToast());
		assertNull(row("c1_1"));
		assertNull(shadowOf(AppLearn.getInstance()).getNextStartedService());
	}

	/** The first chapter of course1, cached through the course screen and the service. */
	private void cached() throws Exception {
		wifi();
		cacheFirstChapter();
		waitFor(() -> "已加入缓存".equals(ShadowToast.getTextOfLatestToast()));
		service.onStartCommand(shadowOf(AppLearn.getInstance()).getNextStartedService(), 0, 1);
		// Completion is judged only by the row reading "2|0|1", so callers start from a finished,
		// encrypted file.
		waitFor(() -> "2|0|1".equals(row("c1_1")));
	}

	@Test
	public void finishedChapterPlaysFromItsFileDecryptedThenEncryptedAgain() throws Exception {
		cached();
		byte[] plain = server.store().files.get("/files/video/c1_1.mp4");
		// The file on disk differs from the served bytes, so it is stored encrypted.
		assertFalse(Arrays.equals(plain, Files.readAllBytes(saved("c1_1").toPath())));
		openDownloads();
		showFinished();
		tapRow(list(R.id.lv_cache_centent_complete), 0);
		Intent play = shadowOf(downloads.get()).getNextStartedActivity();
		assertTrue(play.getBooleanExtra("isFromCache", false));

		// The shadow player only plays a source it has media info for, registered here for the
		// local path; 60000 ms makes a one-minute video.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(saved("c1_1").getPath())), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ActivityCourseDetail detail = Robolectric.buildActivity(ActivityCourseDetail.class, play).setup().get();
		final VideoView player = (VideoView) detail.findViewById(R.id.sv_Video);
		waitFor(() -> player.isPlaying());
		// While the video plays the file holds the plain served bytes and the row's last field is
		// 0.
		assertArrayEquals(plain, Files.readAllBytes(saved("c1_1").toPath()));
		assertEquals("2|0|0", row("c1_1"));

		// Advancing 61 seconds passes the 60-second length, so playback stops, the file is
		// encrypted again and the row returns to "2|0|1".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertFalse(player.isPlaying());
		assertFalse(Arrays.equals(plain, Files.readAllBytes(saved("c1_1").toPath())));
		assertEquals("2|0|1", row("c1_1"));
	}

	@Test
	public void deleteAfterConfirmRemovesFileAndRow() throws Exception {
		cached();
		openDownloads();
		showFinished();
		ListView finished = list(R.id.lv_cache_centent_complete);
		downloads.get().findViewById(R.id.iv_title_delete).performClick();
		downloads.get().findViewById(R.id.tv_munu_delete).performClick();
		// Delete with nothing ticked is refused with this toast.
		assertEquals("请选择需删除的章节！", ShadowToast.getTextOfLatestToast());

		finished.getAdapter().getView(0, null, finished).findViewById(R.id.cb_cache_select).performClick();
		downloads.get().findViewById(R.id.tv_munu_delete).performClick();
		// Deleting goes through a confirmation activity. The test builds it, presses OK and feeds
		// its result code back to My downloads. Only then are the row, the file and the list item
		// gone.
		Intent confirm = shadowOf(downloads.get()).getNextStartedActivity();
		assertEquals("确认删除吗？", confirm.getStringExtra("activity"));
		ActivityAlertDialog dialog = Robolectric.buildActivity(ActivityAlertDialog.class, confirm).setup().get();
		dialog.findViewById(R.id.btn_ok).performClick();
		shadowOf(downloads.get()).receiveResult(confirm, shadowOf(dialog).getResultCode(), null);

		assertNull(row("c1_1"));
		assertFalse(saved("c1_1").exists());
		assertEquals(0, finished.getAdapter().getCount());
		assertEquals("暂无已完成的课程", ((TextView) downloads.get().findViewById(R.id.tv_no_cache_content)).getText().toString());
	}
}
