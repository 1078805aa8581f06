/*
 * Drives the study-circle feed activity under Robolectric against the local server from
 * AppTestBase, and acts on rows through their real views. openFeed starts the feed from the Intent
 * the main screen records and waits for its first page. The helpers find a mood's adapter position
 * by uuid, scroll that row into layout and send touch drags to the pull-to-refresh frame for
 * paging and refreshing. Each test checks both the adapter's mood objects and the server store's
 * tables, and waits on the adapter before it reads the store. The feed and list fields are set
 * only by openFeed, so every test calls it first.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.model.StudyFriendsCircleMood;
import hq88.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The study circle's feed (ActivityStudyFriendsCircle) opened from the main screen's bar, and what its rows do. */
public class StudyCircleFeedTest extends AppTestBase {

	/**
	 * The controller is kept rather than only the activity, so a test can later run lifecycle
	 * steps such as pause and resume on the same feed.
	 */
	private ActivityController<ActivityStudyFriendsCircle> feed;
	/**
	 * The list carries header views, so its adapter is a HeaderViewListAdapter and its positions
	 * are shifted by the header count.
	 */
	private ListView list;

	/** Opens the feed as the main screen's 学友圈 does and waits for its first page. */
	private ActivityStudyFriendsCircle openFeed(String user) throws Exception {
		loginAs(user);
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.tv_main_study_circle).performClick();
		// The click only records an Intent. The feed is built from that same Intent, so any extras
		// the main screen adds reach the feed.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(ActivityStudyFriendsCircle.class.getName(), next.getComponent().getClassName());
		feed = Robolectric.buildActivity(ActivityStudyFriendsCircle.class, next).setup();
		list = (ListView) feed.get().findViewById(R.id.lv_friendCircle);
		// A count of zero means the first page has not come back and been parsed yet.
		waitFor(() -> moods().getCount() > 0);
		return feed.get();
	}

	/**
	 * Unwraps the header adapter, so counts and positions refer to moods only and not to header or
	 * footer views.
	 */
	private ListAdapter moods() {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private StudyFriendsCircleMood mood(int position) {
		return (StudyFriendsCircleMood) moods().getItem(position);
	}

	/**
	 * Searches linearly and rereads moods() on every step, so it always sees the list as it stands
	 * after the latest refresh.
	 */
	private int position(String uuid) {
		for (int i = 0; i < moods().getCount(); i++) {
			if (uuid.equals(mood(i).getUuid())) {
				return i;
			}
		}
		// A missing uuid fails the test at once instead of returning -1.
		throw new AssertionError(uuid + " not in the feed");
	}

	/** The row of that mood, scrolled onto the screen and laid out. */
	private View row(String uuid) {
		// Turns an adapter position into a list position; for example, mood index 0 with one
		// header would be list position 1.
		int at = position(uuid) + list.getHeaderViewsCount();
		list.setSelection(at);
		// setSelection takes effect only after a layout pass, which runs when the main looper is
		// idled.
		idle();
		// getChildAt counts only attached children, so the first visible position is subtracted to
		// reach the row on screen.
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	private static void idle() {
		// Runs every task queued on the paused main looper, including layouts and posted
		// runnables.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Drags the pull-to-refresh frame by dy (down > 0 refreshes, up < 0 loads more). */
	private void drag(int dy) {
		View pull = feed.get().findViewById(R.id.main_pull_refresh_view);
		long t = SystemClock.uptimeMillis();
		// A downward drag starts high and an upward drag starts low; for dy = -300 the pointer
		// moves from 400 to 100.
		int y = dy > 0 ? 100 : 400;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Fifteen moves at y + dy*i/15 give a gradual drag; for dy = 300 the steps are 20 pixels
		// each. All events share the timestamp t.
		for (int i = 1; i <= 15; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y + dy * i / 15, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	@Test
	public void feedOfMeAndFriendsWithPicturesLikesAndCommentsPagesAndRefreshes() throws Exception {
		ActivityStudyFriendsCircle sfc = openFeed("lisi");
		assertEquals("李四", text(sfc.getWindow().getDecorView(), R.id.tv_head_username));
		// The first page holds ten moods, and lm3 comes first in the server's order.
		assertEquals(10, moods().getCount());
		assertEquals("lm3", mood(0).getUuid());
		assertEquals(3, mood(0).getPicList().size());
		// A positive width shows that the picture container of a three-picture mood was actually
		// laid out.
		assertTrue(row("lm3").findViewById(R.id.rl_image).getWidth() > 0);
		View lm1 = row("lm1");
		assertEquals("张三", text(lm1, R.id.tv_like_username));
		assertEquals(View.VISIBLE, lm1.findViewById(R.id.iv_one_image).getVisibility());
		ListView comments = (ListView) lm1.findViewById(R.id.lv_comment);
		assertEquals(2, comments.getAdapter().getCount());
		assertEquals("李四回复赵六:谢谢！", text(comments.getAdapter().getView(1, null, comments), R.id.tv_item_comment));
		// The delete view shows on the user's own mood lm1 and stays hidden on mood2, which is by
		// user1.
		assertEquals(View.VISIBLE, lm1.findViewById(R.id.tv_delete).getVisibility());
		assertEquals(View.GONE, row("mood2").findViewById(R.id.tv_delete).getVisibility());

		// The list must sit at its end before a pull-up asks for the next page.
		list.setSelection(list.getCount() - 1);
		idle();
		ConnectivityManager cm = (ConnectivityManager) sfc.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // no request: the next pull asks for the page again
		drag(-300);
		shadowOf(cm).setActiveNetworkInfo(on);
		// The pull while offline sent nothing. This pull, with the network back, fetches page two,
		// whose two moods make twelve.
		drag(-300);
		waitFor(() -> moods().getCount() == 12);
		assertEquals("cq5", mood(11).getUuid());
		row("cq5").findViewById(R.id.tv_sign).performLongClick(); // the last mood, gone after the refresh below
		list.setSelection(list.getCount() - 1);
		idle();
		drag(-300);
		// A pull-up after the last page only shows a toast and adds nothing.
		assertEquals("没有更多了！", ShadowToast.getTextOfLatestToast());

		// The later createTime puts this new mood first in a refreshed page.
		server.store().add("moods", new Store.Rec().with("uuid", "new1").with("userUuid", "user1").with("content", "刚发的")
				.with("createTime", "2030-01-01 08:00"));
		list.setSelection(0);
		idle();
		drag(300);
		waitFor(() -> "new1".equals(mood(0).getUuid()));
		// A pull-down replaces the list with the first page, so the count drops back to ten
		// instead of growing.
		assertEquals(10, moods().getCount());
		row("lm1").findViewById(R.id.tv_sign).performLongClick();
		// The long-press flag is set on the mood object held by the adapter after the refresh.
		assertTrue(mood(position("lm1")).isLongClicked);
	}

	@Test
	public void likeToggles() throws Exception {
		openFeed("lisi");
		// The first click adds the user's like, recorded on the server under user2. The second
		// click on the same view removes it. The row is fetched again each time because the
		// adapter rebuilds its views after the reply.
		row("lm1").findViewById(R.id.tv_like).performClick();
		waitFor(() -> mood(position("lm1")).getEnjoyList().size() == 2);
		assertEquals("张三、李四", text(row("lm1"), R.id.tv_like_username));
		assertEquals(1, server.store().where("moodLikes", "userUuid", "user2").size());
		row("lm1").findViewById(R.id.tv_like).performClick();
		waitFor(() -> mood(position("lm1")).getEnjoyList().size() == 1);
		assertEquals(0, server.store().where("moodLikes", "userUuid", "user2").size());
	}

	@Test
	public void commentKeepsItsDraftPerMoodAndRepliesNameTheirTarget() throws Exception {
		ActivityStudyFriendsCircle sfc = openFeed("lisi");
		EditText box = (EditText) sfc.findViewById(R.id.et_edit_comment);
		// The comment bar opens for the tapped mood. Its draft is kept per mood: lm4's text comes
		// back after a visit to lm2, whose box is empty.
		row("lm4").findViewById(R.id.rl_comment).performClick();
		assertEquals(View.VISIBLE, sfc.findViewById(R.id.ll_edit_comment).getVisibility());
		box.setText("打卡加油");
		// Back is sent straight to onKeyDown. It closes the comment bar without sending and leaves
		// the draft in place.
		sfc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, sfc.findViewById(R.id.ll_edit_comment).getVisibility());
		row("lm2").findViewById(R.id.rl_comment).performClick();
		assertEquals("", box.getText().toString());
		sfc.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		row("lm4").findViewById(R.id.rl_comment).performClick();
		assertEquals("打卡加油", box.getText().toString());
		sfc.findViewById(R.id.bt_put_comment).performClick();
		// Waits for the mood's comment list to grow before it reads the server's table.
		waitFor(() -> mood(position("lm4")).getCommendList().size() == 1);
		Store.Rec comment = server.store().find("moodComments", "moodUuid", "lm4");
		assertEquals("打卡加油", comment.str("content"));

		ListView comments = (ListView) row("lm1").findViewById(R.id.lv_comment);
		// Tapping comment 0 of lm1 makes the next comment a reply to that comment's author. The
		// server then stores backUserUuid user4, and the new third row (index 2) names both users.
		comments.performItemClick(null, 0, 0);
		box.setText("多谢夸奖");
		sfc.findViewById(R.id.bt_put_comment).performClick();
		waitFor(() -> mood(position("lm1")).getCommendList().size() == 3);
		comments = (ListView) row("lm1").findViewById(R.id.lv_comment);
		assertEquals("李四回复赵六:多谢夸奖", text(comments.getAdapter().getView(2, null, comments), R.id.tv_item_comment));
		assertEquals("user4", server.store().find("moodComments", "content", "多谢夸奖").str("backUserUuid"));
	}

	@Test
	public void blankCommentIsRefusedAndLeavesTheListAlone() throws Exception {
		ActivityStudyFriendsCircle sfc = openFeed("lisi");
		row("lm4").findViewById(R.id.rl_comment).performClick();
		((EditText) sfc.findViewById(R.id.et_edit_comment)).setText("   ");
		// Three spaces count as blank, so nothing may be sent.
		sfc.findViewById(R.id.bt_put_comment).performClick();
		// A later like answers after the comment (AsyncTasks run one after another).
		row("lm4").findViewById(R.id.tv_like).performClick();
		waitFor(() -> mood(position("lm4")).getEnjoyList().size() == 1);
		// The like has answered, so a blank comment request would have been handled by now; the
		// list and the table must both still lack a comment.
		assertEquals(0, mood(position("lm4")).getCommendList().size());
		assertNull(server.store().find("moodComments", "moodUuid", "lm4"));
	}

	@Test
	public void ownCommentAndMoodAreDeletedAfterConfirming() throws Exception {
		openFeed("lisi");
		((ListView) row("lm1").findViewById(R.id.lv_comment)).performItemClick(null, 1, 0);
		// Tapping the user's own comment at index 1 of lm1 opens the confirm popup.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		row("lm4").findViewById(R.id.tv_delete).performClick(); // while the popup asks about the comment
		// Confirming deletes only the comment (mc2): lm1 goes from two comments to one, and mood
		// lm4 stays.
		pop.getContentView().findViewById(R.id.tv_delete_pop).performClick();
		assertFalse(pop.isShowing());
		waitFor(() -> mood(position("lm1")).getCommendList().size() == 1);
		assertNull(server.store().find("moodComments", "uuid", "mc2"));

		row("lm4").findViewById(R.id.tv_delete).performClick();
		// The mood's delete shows the same popup window object again, so the earlier reference is
		// still the live popup.
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.tv_delete_pop).performClick();
		// The deleted mood leaves the adapter, so ten becomes nine.
		waitFor(() -> moods().getCount() == 9);
		assertNull(server.store().find("moods", "uuid", "lm4"));
	}

	@Test
	public void longPressCopiesTheTextAndLongTextExpandsAndCollapses() throws Exception {
		ActivityStudyFriendsCircle sfc = openFeed("lisi");
		// A long press on the text opens the copy popup. Copying puts lm4's full text on the
		// clipboard and closes the popup.
		row("lm4").findViewById(R.id.tv_sign).performLongClick();
		idle();
		PopupWindow copy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(copy.isShowing());
		copy.getContentView().findViewById(R.id.tv_popup_copy).performClick();
		ClipboardManager clip = (ClipboardManager) sfc.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("今天的课程打卡完成。", clip.getPrimaryClip().getItemAt(0).getText().toString());
		assertFalse(copy.isShowing());

		View lm2 = row("lm2");
		idle();
		// lm2's text is long: it is collapsed to nine lines, and the expand view is shown.
		assertEquals(View.VISIBLE, lm2.findViewById(R.id.tv_zhankai).getVisibility());
		assertEquals(9, ((TextView) lm2.findViewById(R.id.tv_sign)).getMaxLines());
		lm2.findViewById(R.id.tv_zhankai).performClick();
		// Expanding rebuilds the row, so it is looked up again before the full line count and the
		// collapse view are checked.
		lm2 = row("lm2");
		idle();
		assertEquals(View.VISIBLE, lm2.findViewById(R.id.tv_shouqi).getVisibility());
		assertTrue(((TextView) lm2.findViewById(R.id.tv_sign)).getLineCount() > 9);
		lm2.findViewById(R.id.tv_shouqi).performClick();
		// Collapsing clears the model's isShowAll flag.
		assertFalse(mood(position("lm2")).isShowAll);
	}

	@Test
	public void onePictureOrAGridOpensTheZoomPagerAtTheTappedPicture() throws Exception {
		ActivityStudyFriendsCircle sfc = openFeed("lisi");
		row("lm1").findViewById(R.id.iv_one_image).performClick();
		Intent one = shadowOf(sfc).getNextStartedActivity();
		assertEquals(BitPictureActivity02.class.getName(), one.getComponent().getClassName());
		assertEquals(1, one.getStringArrayExtra("pictureList").length);
		// One picture opens the zoom pager with a one-entry list of the picture's server path.
		assertTrue(one.getStringArrayExtra("pictureList")[0].endsWith("/files/mood/lm1-0.png"));

		((GridView) row("lm3").findViewById(R.id.gv_more_image)).performItemClick(null, 1, 0);
		// A grid tap at index 1 passes all three paths and the tapped index as "position", so the
		// pager opens at that picture.
		Intent grid = shadowOf(sfc).getNextStartedActivity();
		assertEquals(BitPictureActivity02.class.getName(), grid.getComponent().getClassName());
		assertEquals(3, grid.getStringArrayExtra("pictureList").length);
		assertTrue(grid.getStringArrayExtra("pictureList")[1].endsWith("/files/mood/lm3-1.png"));
		assertEquals(1, grid.getIntExtra("position", 0));
	}

	@Test
	public void headerAvatarOpensMyMoodsAndARowAvatarItsAuthorsPage() throws Exception {
		ActivityStudyFriendsCircle sfc = openFeed("lisi");
		// The header avatar opens the user's own moods. Another author's row avatar opens
		// ActivityDongTai for that author (user1), and an avatar on the user's own mood opens
		// ActivityMyPage.
		sfc.findViewById(R.id.civ_head_image).performClick();
		assertEquals(ActivityMyMood.class.getName(), shadowOf(sfc).getNextStartedActivity().getComponent().getClassName());
		row("mood2").findViewById(R.id.civ_headimage_item).performClick();
		Intent page = shadowOf(sfc).getNextStartedActivity();
		assertEquals(ActivityDongTai.class.getName(), page.getComponent().getClassName());
		assertEquals("user1", page.getStringExtra("objectiveUuid"));
		row("lm4").findViewById(R.id.civ_headimage_item).performClick();
		assertEquals(ActivityMyPage.class.getName(), shadowOf(sfc).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newMessageBannerListAndDetailWhereLikeCommentAndDeleteWork() throws Exception {
		ActivityStudyFriendsCircle sfc = openFeed("lisi");
		// The banner shows only after the unread-count request has answered.
		waitFor(() -> sfc.findViewById(R.id.rl_unread_count).getVisibility() == View.VISIBLE);
		assertEquals("2条新消息", text(sfc.getWindow().getDecorView(), R.id.tv_unread_msg_count));
		sfc.findViewById(R.id.rl_undread_count_show).performClick();
		Intent msgs = shadowOf(sfc).getNextStartedActivity();
		ActivityNewMsgFriendCircle news = Robolectric.buildActivity(ActivityNewMsgFriendCircle.class, msgs).setup().get();
		ListView rows = (ListView) news.findViewById(R.id.lv_unread_msg);
		waitFor(() -> rows.getAdapter().getCount() == 2);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("赵六", text(first, R.id.tv_username));
		assertEquals("真漂亮！", text(first, R.id.tv_content_text));
		// The second message is a like, shown by its like icon.
		assertEquals(View.VISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.iv_content_zan).getVisibility());
		// Pausing and resuming makes the feed ask for the count again; once the message list has
		// loaded, the banner hides.
		feed.pause().resume();
		waitFor(() -> sfc.findViewById(R.id.rl_unread_count).getVisibility() == View.GONE);

		rows.performItemClick(null, 0, 0);
		Intent open = shadowOf(news).getNextStartedActivity();
		// Both messages concern lm1, and tapping the first opens the detail for that mood.
		assertEquals("lm1", open.getStringExtra("moodUuid"));
		ActivityNewMsgDetail detail = Robolectric.buildActivity(ActivityNewMsgDetail.class, open).setup().get();
		ListView one = (ListView) detail.findViewById(R.id.lv_friendCircle);
		waitFor(() -> one.getAdapter().getCount() == 1);
		// Lays out the detail's one-row list, so getChildAt(0) returns a row.
		idle();
		one.getChildAt(0).findViewById(R.id.tv_like).performClick();
		waitFor(() -> server.store().where("moodLikes", "moodUuid", "lm1").size() == 2);
		one.getChildAt(0).findViewById(R.id.rl_comment).performClick();
		((EditText) detail.findViewById(R.id.et_edit_comment)).setText("详情里评论");
		detail.findViewById(R.id.bt_put_comment).performClick();
		waitFor(() -> server.store().find("moodComments", "content", "详情里评论") != null);
		((ListView) one.getChildAt(0).findViewById(R.id.lv_comment)).performItemClick(null, 1, 0);
		one.getChildAt(0).findViewById(R.id.tv_delete).performClick(); // while the popup asks about the comment
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete_pop).performClick();
		waitFor(() -> server.store().find("moodComments", "uuid", "mc2") == null);
		settle();
		// Deleting a comment keeps the detail open; deleting the mood below finishes it with
		// result code 200.
		assertFalse(detail.isFinishing());
		one.getChildAt(0).findViewById(R.id.tv_delete).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete_pop).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals(200, shadowOf(detail).getResultCode());
		assertNull(server.store().find("moods", "uuid", "lm1"));
		// The result is handed back by hand. On 200 the message list drops that mood's messages,
		// two in all, and shows its empty view.
		shadowOf(news).receiveResult(open, 200, null);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(View.VISIBLE, news.findViewById(R.id.tv_no_msg).getVisibility());
	}

	@Test
	public void staleTicketLikesAfterSilentRelogin() throws Exception {
		openFeed("lisi");
		// The server now refuses the current ticket. The like is still expected to land under
		// user2, after a silent re-login.
		server.expireTickets();
		row("lm4").findViewById(R.id.tv_like).performClick();
		waitFor(() -> mood(position("lm4")).getEnjoyList().size() == 1);
		assertEquals("user2", server.store().find("moodLikes", "moodUuid", "lm4").str("userUuid"));
	}
}
