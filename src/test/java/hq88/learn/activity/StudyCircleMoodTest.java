/*
 * Covers writing a mood, the user's own mood list and the picture zoom pager. The phone's image
 * library is replaced by a content provider under the "media" authority that serves rows from a
 * static list. picture() writes a real PNG of the given size to the cache folder and adds its
 * MediaStore-style row, so albums and picture sizes come from actual files. choosePictures walks
 * the editor, the album list and the picture selector, starting each activity from the Intent the
 * previous one recorded and handing results back by hand. The tests then check the server store
 * for the mood, its pictures and their sizes.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.model.StudyFriendsCircleMood;
import hq88.server.Store;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Writing a mood with pictures from the phone's albums, my moods, and the picture zoom pager. */
public class StudyCircleMoodTest extends AppTestBase {

	/** The phone's pictures as MediaStore lists them: _id, bucket_id, bucket_display_name, _data. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so the provider instance that Robolectric creates and the tests share one list;
		 * it is cleared before each test because static state outlives a test.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Every row must list its values in the projection's column order. Selection, args and
			// sort are ignored, so each query returns every picture in insertion order.
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null, and delete and update report zero
			// rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void phonePictures() throws Exception {
		Media.rows.clear();
		// "media" is the authority of MediaStore's uris, so the app's picture queries reach this
		// provider.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** A picture file of that size in the given album. */
	static String picture(String bucket, int w, int h) throws Exception {
		// The file name and the _id both come from the row count, so the n-th picture of a test is
		// picN.png with id n.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic" + Media.rows.size() + ".png");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		// bucket_id is the album name's hashCode, so every picture of one album shares one id and
		// is grouped together.
		Media.rows.add(new Object[] { "" + Media.rows.size(), bucket.hashCode(), bucket, f.getPath() });
		return f.getPath();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From the mood editor's add cell through an album to its picture grid; taps the pictures, then 完成. */
	private void choosePictures(ActivityController<ActivityMoodEdit> edit, int bucket, int... pictures) {
		GridView ready = (GridView) edit.get().findViewById(R.id.gv_ready_image);
		// The last cell of the ready grid is the add cell while fewer than nine pictures are
		// chosen.
		ready.performItemClick(null, ready.getAdapter().getCount() - 1, 0);
		Intent albums = shadowOf(edit.get()).getNextStartedActivity();
		assertEquals(ActivityMyGallery.class.getName(), albums.getComponent().getClassName());
		ActivityMyGallery gallery = Robolectric.buildActivity(ActivityMyGallery.class, albums).setup().get();
		((GridView) gallery.findViewById(R.id.gridview)).performItemClick(null, bucket, 0);
		Intent grid = shadowOf(gallery).getNextStartedActivity();
		ActivityMyGallerySelector selector = Robolectric.buildActivity(ActivityMyGallerySelector.class, grid).setup().get();
		GridView images = (GridView) selector.findViewById(R.id.gv_images);
		for (int p : pictures) {
			// Taps go in order, and a second tap on the same picture deselects it.
			images.performItemClick(null, p, 0);
		}
		selector.findViewById(R.id.bt_done).performClick();
		assertTrue(selector.isFinishing());
		// The selector's result code is passed to the gallery by hand, which finishes in turn; the
		// editor is then paused and resumed, as it would be when the gallery closes over it.
		shadowOf(gallery).receiveResult(grid, shadowOf(selector).getResultCode(), null);
		assertTrue(gallery.isFinishing());
		edit.pause().resume();
	}

	@Test
	public void postsTextWithPicturesChosenFromAnAlbum() throws Exception {
		picture("Camera", 640, 480);
		String second = picture("Camera", 300, 500);
		picture("Screenshots", 100, 100);
		loginAs("lisi");
		ActivityStudyFriendsCircle feed = Robolectric.buildActivity(ActivityStudyFriendsCircle.class).setup().get();
		ListView moods = (ListView) feed.findViewById(R.id.lv_friendCircle);
		// More than two entries means moods have loaded past the header views.
		waitFor(() -> moods.getAdapter().getCount() > 2);
		feed.getWindow().getDecorView().findViewById(R.id.iv_edit_camera).performClick();
		Intent write = shadowOf(feed).getNextStartedActivity();
		ActivityController<ActivityMoodEdit> edit = Robolectric.buildActivity(ActivityMoodEdit.class, write).setup();
		((EditText) edit.get().findViewById(R.id.et_mood_content)).setText("门店新品到了");
		// Taps 0, 1 and 0: the repeated tap drops the first picture and leaves the 300x500 one,
		// which with the add cell makes two grid items.
		choosePictures(edit, 0, 0, 1, 0);
		GridView ready = (GridView) edit.get().findViewById(R.id.gv_ready_image);
		assertEquals(2, ready.getAdapter().getCount());
		assertEquals(second, ready.getAdapter().getItem(0));

		edit.get().findViewById(R.id.tv_send).performClick();
		waitFor(() -> edit.get().isFinishing());
		// Result code 1 marks a sent mood; passing it back to the feed below makes the feed
		// reload.
		assertEquals(1, shadowOf(edit.get()).getResultCode());
		Store.Rec mood = server.store().find("moods", "content", "门店新品到了");
		assertEquals("user2", mood.str("userUuid"));
		List<Store.Rec> pics = server.store().where("moodPictures", "moodUuid", mood.str("uuid"));
		assertEquals(1, pics.size());
		// Width and height are taken from the chosen file and stored as strings.
		assertEquals("300", pics.get(0).str("picWidth"));
		assertEquals("500", pics.get(0).str("picHeight"));
		// The big picture's path is a key of the server's files, so the picture was uploaded.
		assertTrue(server.store().files.containsKey(pics.get(0).str("bigPicPath")));

		shadowOf(feed).receiveResult(write, 1, null);
		waitFor(() -> moods.getAdapter().getCount() > moods.getHeaderViewsCount()
				&& "门店新品到了".equals(((StudyFriendsCircleMood) moods.getAdapter().getItem(moods.getHeaderViewsCount())).getContent()));
		assertEquals(1, ((StudyFriendsCircleMood) moods.getAdapter().getItem(moods.getHeaderViewsCount())).getPicList().size());
	}

	@Test
	public void emptyMoodIsNotSentAndAMoodHoldsNineLatest() throws Exception {
		// Ten pictures, one more than a mood can hold.
		for (int i = 0; i < 10; i++) {
			picture("Camera", 20, 20);
		}
		loginAs("lisi");
		int moods = server.store().table("moods").size();
		ActivityController<ActivityMoodEdit> edit = Robolectric.buildActivity(ActivityMoodEdit.class).setup();
		edit.get().findViewById(R.id.tv_send).performClick();
		// No text and no pictures gives a toast, and the editor stays open.
		assertEquals("说点什么吧！", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.get().isFinishing());

		// The tenth tap is refused with a toast, so nine pictures fill the grid.
		choosePictures(edit, 0, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		// Nine pictures leave no add cell.
		assertEquals(9, ((GridView) edit.get().findViewById(R.id.gv_ready_image)).getAdapter().getCount());
		edit.get().findViewById(R.id.tv_send).performClick();
		waitFor(() -> edit.get().isFinishing());
		assertEquals(moods + 1, server.store().table("moods").size());
		// The new mood is appended to the table, so index moods, the old size, is the new row.
		assertEquals(9, server.store().where("moodPictures", "moodUuid", server.store().table("moods").get(moods).str("uuid")).size());
	}

	@Test
	public void staleTicketPostsAfterSilentRelogin() throws Exception {
		loginAs("lisi");
		ActivityController<ActivityMoodEdit> edit = Robolectric.buildActivity(ActivityMoodEdit.class).setup();
		((EditText) edit.get().findViewById(R.id.et_mood_content)).setText("重新登录后发表");
		// The ticket expires after editing, so only the send meets the refusal.
		server.expireTickets();
		edit.get().findViewById(R.id.tv_send).performClick();
		waitFor(() -> edit.get().isFinishing());
		assertEquals(1, shadowOf(edit.get()).getResultCode());
		assertEquals("user2", server.store().find("moods", "content", "重新登录后发表").str("userUuid"));
	}

	@Test
	public void myMoodsListNewestFirstAndDeleteAsksFirst() throws Exception {
		loginAs("lisi");
		ActivityMyMood my = Robolectric.buildActivity(ActivityMyMood.class).setup().get();
		ListView list = (ListView) my.findViewById(R.id.lv_mood_content);
		// The user's four moods, newest first.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("lm3", ((StudyFriendsCircleMood) list.getAdapter().getItem(0)).getUuid());
		idle();
		View first = list.getChildAt(0);
		first.findViewById(R.id.tv_mood_delete).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.tv_cancel_pop).performClick();
		// Cancel closes the popup and keeps the mood.
		assertFalse(pop.isShowing());
		assertTrue(server.store().find("moods", "uuid", "lm3") != null);

		server.expireTickets(); // the delete goes through after a silent re-login
		// The same row view and popup are used again for the real delete.
		first.findViewById(R.id.tv_mood_delete).performClick();
		pop.getContentView().findViewById(R.id.tv_delete_pop).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertNull(server.store().find("moods", "uuid", "lm3"));
		// The mood's pictures are removed with it, and lm1 becomes the first mood.
		assertEquals(0, server.store().where("moodPictures", "moodUuid", "lm3").size());
		assertEquals("lm1", ((StudyFriendsCircleMood) list.getAdapter().getItem(0)).getUuid());
	}

	/** After a silent re-login the moods load; a pull while offline sends nothing, the next pull loads that page. */
	@Test
	public void myMoodsAfterStaleTicketAndAnOfflinePull() throws Exception {
		// Eight more moods of the user make twelve in all: a first page of ten and a second page
		// of two.
		for (int i = 10; i < 18; i++) {
			server.store().add("moods", new Store.Rec().with("uuid", "x" + i).with("userUuid", "user2").with("content", "心情" + i)
					.with("createTime", "2020-01-" + i + " 08:00"));
		}
		loginAs("lisi");
		server.expireTickets();
		ActivityMyMood my = Robolectric.buildActivity(ActivityMyMood.class).setup().get();
		ListView list = (ListView) my.findViewById(R.id.lv_mood_content);
		waitFor(() -> list.getAdapter().getCount() == 10);
		ConnectivityManager cm = (ConnectivityManager) my.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		LearnSteps.pullUp(my.findViewById(R.id.main_pull_refresh_view), list);
		shadowOf(cm).setActiveNetworkInfo(on);
		LearnSteps.pullUp(my.findViewById(R.id.main_pull_refresh_view), list);
		// The offline pull sent nothing; the second pull loads the two remaining moods.
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	@Test
	public void zoomPagerOpensAtTappedPictureZoomsOnDoubleTapAndClosesOnTap() throws Exception {
		// The pictures are served by the local server on its own port.
		String head = "http://127.0.0.1:" + server.port();
		String[] pics = { head + "/files/mood/lm3-0.png", head + "/files/mood/lm3-1.png", head + "/files/mood/lm3-2.png" };
		Intent intent = new Intent(AppLearn.getInstance(), BitPictureActivity02.class).putExtra("pictureList", pics).putExtra("position", 2);
		BitPictureActivity02 pager = Robolectric.buildActivity(BitPictureActivity02.class, intent).setup().get();
		android.support.v4.view.ViewPager vp = (android.support.v4.view.ViewPager) pager.findViewById(R.id.viewpager_show_image);
		assertEquals(2, vp.getCurrentItem());
		assertEquals(3, vp.getAdapter().getCount());
		idle();
		vp.setCurrentItem(0, false);
		// Jumping to 0 and back to 2 without animation leaves two pages attached, which the child
		// count checks.
		vp.setCurrentItem(2, false);
		assertEquals(2, vp.getChildCount());
		// Waits until the image has loaded and its matrix is set, so scale() reads a real value.
		waitFor(() -> current(vp).getDrawable() != null && current(vp).getImageMatrix() != null);
		idle();
		ImageView iv = current(vp);
		float before = scale(iv);
		long t = SystemClock.uptimeMillis();
		// Two taps 150 ms apart at one point form a double tap, which must double the x scale.
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 150, MotionEvent.ACTION_DOWN, 100, 100, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(t + 150, t + 200, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(before * 2, scale(iv), 0.01f);
		assertFalse(pager.isFinishing());

		// A single tap a second later is confirmed only after the double-tap window has passed, so
		// the looper is advanced 500 ms before the finish is checked.
		t = SystemClock.uptimeMillis() + 1000;
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		iv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(pager.isFinishing());
	}

	/** The page on screen: the child where the pager has scrolled to. */
	private static ImageView current(android.support.v4.view.ViewPager vp) {
		// The page on screen is the child whose left edge equals the pager's scroll x; for page
		// width W, page 2 sits at 2W.
		for (int i = 0; i < vp.getChildCount(); i++) {
			if (vp.getChildAt(i).getLeft() == vp.getScrollX()) {
				return (ImageView) vp.getChildAt(i).findViewById(R.id.iv_image_show);
			}
		}
		throw new AssertionError("no page on screen");
	}

	private static float scale(ImageView iv) {
		float[] v = new float[9];
		// getValues fills the nine matrix entries, and MSCALE_X picks the horizontal scale.
		iv.getImageMatrix().getValues(v);
		return v[Matrix.MSCALE_X];
	}
}
