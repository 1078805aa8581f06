/*
 * Robolectric tests of another user's page, opened the same way the search, ranking and feed
 * screens open it. open builds the intent from the viewer's uuid and ticket in prefs plus the page
 * owner's objectiveUuid. The profile, feed and button state load asynchronously, so each test
 * first waits for the name to show. The tests cover the friend button (add, or send a message),
 * likes, and paging the feed by pulling up, including a page that fails and is asked for again.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.huanxin.charui.activity.ChatActivity;
import hq88.learn.model.ModelDongTai;
import hq88.server.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Another user's page (ActivityDongTai), opened as the search, ranking and feed screens open it. */
public class PeoplePageTest extends AppTestBase {

	/**
	 * The owner's uuid goes in objectiveUuid; uuid and ticket identify the viewer, so the same
	 * owner can be opened by different logged-in users.
	 */
	private ActivityDongTai open(String objectiveUuid) {
		Intent intent = new Intent(AppLearn.getInstance(), ActivityDongTai.class).putExtra("uuid", pref.getString("uuid", ""))
				.putExtra("ticket", pref.getString("ticket", "")).putExtra("objectiveUuid", objectiveUuid);
		return Robolectric.buildActivity(ActivityDongTai.class, intent).setup().get();
	}

	private static String text(ActivityDongTai page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void showsProfileAndFeedNewestFirst() throws Exception {
		loginAs("lisi");
		final ActivityDongTai page = open("user1");
		// The profile fills in after a background load. A non-empty name is the sign that the rest
		// of the header is bound too.
		waitFor(() -> text(page, R.id.tv_dongtai_myName).length() > 0);
		assertEquals("张三", text(page, R.id.tv_dongtai_myName));
		assertEquals("每天进步一点点", text(page, R.id.tv_dongtai_qianMing));
		assertEquals("32岁", text(page, R.id.tv_dongtai_age));
		assertEquals("男", text(page, R.id.tv_dongtai_sex));
		assertEquals("宁波市", text(page, R.id.tv_dongtai_address));
		assertEquals("1", text(page, R.id.tv_dongtai_friendNum));
		assertEquals("860", text(page, R.id.tv_dongtai_jiFenNum));
		assertEquals("42", text(page, R.id.tv_dongtai_xueFenNum));
		assertEquals("1", text(page, R.id.tv_dongtai_zan));
		assertEquals("发消息", text(page, R.id.tv_dongtai_is_friend));
		ListView feed = (ListView) page.findViewById(R.id.view_dongtai_head);
		// Counts here include header views, since ListView wraps its adapter once headers are
		// added. The newest mood is read at position 1, not 0.
		assertEquals(3, feed.getAdapter().getCount());
		ModelDongTai newest = (ModelDongTai) feed.getAdapter().getItem(1);
		assertEquals("门店新到一批翡翠，欢迎同事们来看。", newest.getContent());
		assertEquals("张三", newest.getTruename());
	}

	@Test
	public void ownPageHidesFriendButtonAndEmptyFeedSaysSo() throws Exception {
		loginAs("wangwu");
		// wangwu is user3, so this is his own page: the friend button, age and address row are
		// hidden.
		final ActivityDongTai page = open("user3");
		waitFor(() -> text(page, R.id.tv_dongtai_myName).length() > 0);
		assertEquals(View.GONE, page.findViewById(R.id.tv_dongtai_is_friend).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.tv_dongtai_age).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_dongtai_address).getVisibility());
		ListView feed = (ListView) page.findViewById(R.id.view_dongtai_head);
		// Two headers and a count of 2 mean no mood rows at all; the empty-feed note is among the
		// header views.
		assertEquals(2, feed.getHeaderViewsCount());
		assertEquals(2, feed.getAdapter().getCount());
	}

	@Test
	public void addFriendTurnsButtonToSendMessage() throws Exception {
		loginAs("lisi");
		final ActivityDongTai page = open("user3");
		waitFor(() -> text(page, R.id.tv_dongtai_myName).length() > 0);
		// user3 is not yet lisi's friend, so the button offers 加好友. A click adds the friendship
		// and relabels the button 发消息.
		assertEquals("加好友", text(page, R.id.tv_dongtai_is_friend));
		page.findViewById(R.id.tv_dongtai_is_friend).performClick();
		waitFor(() -> "发消息".equals(text(page, R.id.tv_dongtai_is_friend)));
		// Exactly one user2 → user3 row and one row owned by user3: the friendship is stored in
		// both directions.
		assertEquals(1, server.store().where("friends", "userUuid", "user2").stream().filter(f -> f.str("friendUuid").equals("user3")).count());
		assertEquals(1, server.store().where("friends", "userUuid", "user3").size());
	}

	@Test
	public void likeCountsOnce() throws Exception {
		loginAs("lisi");
		final ActivityDongTai page = open("user1");
		// The page starts at one like. The first click raises it to 2 and marks the button
		// selected.
		waitFor(() -> "1".equals(text(page, R.id.tv_dongtai_zan)));
		page.findViewById(R.id.tv_dongtai_zan).performClick();
		waitFor(() -> "2".equals(text(page, R.id.tv_dongtai_zan)));
		assertTrue(page.findViewById(R.id.tv_dongtai_zan).isSelected());
		// A second click on an already selected like must not count again.
		page.findViewById(R.id.tv_dongtai_zan).performClick();
		// AsyncTasks run one after another: once a page opened later has loaded, the second like has answered.
		final ActivityDongTai again = open("user1");
		waitFor(() -> text(again, R.id.tv_dongtai_zan).length() > 0);
		assertEquals("2", text(again, R.id.tv_dongtai_zan));
		assertTrue(again.findViewById(R.id.tv_dongtai_zan).isSelected());
		assertEquals("2", text(page, R.id.tv_dongtai_zan));
		// Only one like row exists for user2, so the server ignored the repeated like.
		assertEquals(1, server.store().where("likes", "userUuid", "user2").size());
	}

	@Test
	public void sendMessageRegistersPeerAndOpensChat() throws Exception {
		loginAs("lisi");
		final ActivityDongTai page = open("user1");
		waitFor(() -> "发消息".equals(text(page, R.id.tv_dongtai_is_friend)));
		// For a friend the button sends a message: the peer gets a chat account, the chat starts
		// and this page finishes.
		page.findViewById(R.id.tv_dongtai_is_friend).performClick();
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		Intent chat = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("zhangsan", chat.getStringExtra("userId"));
		assertEquals("张三", chat.getStringExtra("chatName"));
		assertEquals("user1", chat.getStringExtra("reciveuuid"));
		assertEquals("李四", chat.getStringExtra("sendTureNamne"));
		assertTrue(page.isFinishing());
		// The chatAccounts row for zhangsan shows the peer was registered before the chat was
		// opened.
		assertEquals(1, server.store().where("chatAccounts", "username", "zhangsan").size());
	}

	/** Pulling the list up past its end loads the next page of the feed. */
	@Test
	public void pullUpLoadsNextFeedPage() throws Exception {
		// Twelve extra moods for user4, with createTime built from i, push the feed past its first
		// page.
		for (int i = 10; i < 22; i++) {
			server.store().add("moods", new Store.Rec().with("uuid", "m" + i).with("userUuid", "user4").with("content", "动态" + i)
					.with("createTime", "2024-06-" + i + " 08:00"));
		}
		loginAs("lisi");
		final ActivityDongTai page = open("user4");
		final ListView feed = (ListView) page.findViewById(R.id.view_dongtai_head);
		// Eleven rows on the first load, header included.
		waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 11);
		// Selecting the last row and idling the main looper puts the list at its end, which the
		// pull-up needs before it asks for more.
		feed.setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		View pull = page.findViewById(R.id.dongtai_pull_refresh_view_lv_dongtai);
		String head = AppLearn.getInstance().getApiHead();
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api"); // the page does not come: asked for again on the next pull
		LearnSteps.pullUp(pull, feed);
		// The footer is the last child of the pull view. Its text returning to 上拉加载更多 shows the
		// failed load ended and the pull reset.
		TextView footer = (TextView) ((ViewGroup) pull).getChildAt(((ViewGroup) pull).getChildCount() - 1);
		waitFor(() -> "上拉加载更多".equals(footer.getText().toString()));
		AppLearn.getInstance().setApiHead(head);
		long t = SystemClock.uptimeMillis();
		// A manual drag from y 400 to 100 in 20-pixel steps makes the second pull, now against the
		// working API.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 400, 0));
		for (int y = 380; y >= 100; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
		// Fourteen rows: the next page arrived. The last row is the oldest mood, which was in the
		// store before this test.
		waitFor(() -> feed.getAdapter().getCount() == 14);
		assertEquals("分享一个辨别合成钻石的小技巧。", ((ModelDongTai) feed.getAdapter().getItem(13)).getContent());
	}

	@Test
	public void pullUpAfterTheFirstLoadFailedSaysNoMore() throws Exception {
		loginAs("lisi");
		// The API is unreachable from the start, so the first feed load fails and a pull-up has
		// nothing to continue from.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		final ActivityDongTai page = open("user2");
		settle();
		LearnSteps.pullUp(page.findViewById(R.id.dongtai_pull_refresh_view_lv_dongtai), (ListView) page.findViewById(R.id.view_dongtai_head));
		assertEquals("没有更多动态了", ShadowToast.getTextOfLatestToast());
	}
}
