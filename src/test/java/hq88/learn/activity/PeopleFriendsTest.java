/*
 * Robolectric tests of the friends list, run against the test server. openList starts the activity
 * and waits for the adapter to reach a row count that includes a trailing summary row. The tests
 * then check the pinyin order and letter headers, the side letter bar's touch handling, chat on
 * tap, deletion on long press through an AlertDialog result, offline start-up and re-login after
 * the server expires tickets. Several tests first add users and friendship rows for user2, the
 * uuid that lisi logs in as.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.huanxin.charui.activity.AlertDialog;
import hq88.learn.huanxin.charui.activity.ChatActivity;
import hq88.learn.model.SortModel;
import hq88.learn.view.MyFriendsBar;
import hq88.server.Store.Rec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My friends (ActivityMyFriends), opened from My page. */
public class PeopleFriendsTest extends AppTestBase {

	/**
	 * The one-element array hands the activity back to the caller while the list is returned. The
	 * lambda can only capture a local that is effectively final.
	 */
	private ListView openList(ActivityMyFriends[] holder, int rows) throws Exception {
		holder[0] = Robolectric.buildActivity(ActivityMyFriends.class).setup().get();
		final ListView lv = (ListView) holder[0].findViewById(R.id.lv_myfriend_lin);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static String name(ListView lv, int position) {
		return ((SortModel) lv.getAdapter().getItem(position)).getTrueName();
	}

	@Test
	public void sortedByPinyinWithLetterBar() throws Exception {
		loginAs("lisi");
		ActivityMyFriends[] a = new ActivityMyFriends[1];
		// Four rows for three friends: the last row is the summary that shows the friend count.
		ListView lv = openList(a, 4);
		assertEquals("陈七", name(lv, 0));
		assertEquals("张三", name(lv, 1));
		assertEquals("赵六", name(lv, 2));
		// getView with a null convertView builds a fresh row, so it reflects the adapter's binding
		// for that position. Only the first row of each letter group shows its letter; row 2 (赵六)
		// shares Z with 张三, so its letter is hidden.
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("C", ((TextView) first.findViewById(R.id.tv_friend_letter)).getText().toString());
		assertEquals(View.GONE, lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_friend_letter).getVisibility());
		assertEquals("3位好友", ((TextView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.tv_friend_sum)).getText().toString());

		MyFriendsBar bar = (MyFriendsBar) a[0].findViewById(R.id.view_myfriend_bar);
		// The bar is split into 27 equal slots, and 25.5/27 of the height is the middle of slot
		// 25, which the assertion shows is Z. For example, a height of 540 gives y 510, inside the
		// 500–520 slot.
		float zY = bar.getHeight() * 25.5f / 27;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, zY, 0));
		TextView icon = (TextView) a[0].findViewById(R.id.tv_myfriendbar_icon);
		assertEquals("Z", icon.getText().toString());
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Touching Z selects the first friend under Z, 张三 at row 1.
		assertEquals(1, lv.getSelectedItemPosition());
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, zY, 0));
		// Lifting the finger hides the big letter overlay again.
		assertEquals(View.INVISIBLE, icon.getVisibility());
	}

	/** Names that start with a digit go under "#", last, in the order the server lists them. */
	@Test
	public void digitNamesLastInServerOrder() throws Exception {
		// Two users whose names start with a digit are added as friends of user2 (lisi). Their
		// uuid, username and truename are all the name.
		for (String n : new String[] { "1号", "2号" }) {
			server.store().add("users", new Rec().with("uuid", n).with("username", n).with("truename", n));
			server.store().add("friends", new Rec().with("userUuid", "user2").with("friendUuid", n));
		}
		loginAs("lisi");
		// Six rows are five friends plus the summary. The digit names follow the three
		// pinyin-sorted names at positions 3 and 4.
		ListView lv = openList(new ActivityMyFriends[1], 6);
		assertEquals("1号", name(lv, 3));
		assertEquals("2号", name(lv, 4));
	}

	@Test
	public void rowOpensChat() throws Exception {
		loginAs("lisi");
		ActivityMyFriends[] a = new ActivityMyFriends[1];
		ListView lv = openList(a, 4);
		// Row 0 is 陈七 (user5). fromWhere "1" marks a chat opened from the friends list.
		shadowOf(lv).performItemClick(0);
		waitFor(() -> shadowOf(a[0]).peekNextStartedActivity() != null);
		Intent chat = shadowOf(a[0]).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("chenqi", chat.getStringExtra("userId"));
		assertEquals("陈七", chat.getStringExtra("chatName"));
		assertEquals("user5", chat.getStringExtra("reciveuuid"));
		assertEquals("1", chat.getStringExtra("fromWhere"));

		server.store().table("users").remove(server.store().user("zhangsan")); // the chat account is refused
		shadowOf(lv).performItemClick(1);
		// Row 1 is 张三, whose account was just removed, so the wait is for the loading dialog to
		// close without a chat starting.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(a[0]).getNextStartedActivity());
	}

	@Test
	public void friendWithNoNameIsListedUnderHash() throws Exception {
		// The new friend has an empty truename, so there is no first character to sort on.
		server.store().add("users", new Rec().with("uuid", "user9").with("username", "noname").with("truename", ""));
		server.store().add("friends", new Rec().with("userUuid", "user2").with("friendUuid", "user9"));
		loginAs("lisi");
		ListView lv = openList(new ActivityMyFriends[1], 5);
		// The nameless friend lands at position 3, after the three lettered names and before the
		// summary row.
		assertEquals("#", ((SortModel) lv.getAdapter().getItem(3)).getFirstLetter());
	}

	@Test
	public void offlineWithNoListClosesTheDialogAndTheLetterBarIsQuiet() throws Exception {
		loginAs("lisi");
		// A null active network makes the device look offline. The activity must still close its
		// dialog, and touches on a bar with no list must not throw, since the test asserts nothing
		// after them.
		shadowOf((ConnectivityManager) AppLearn.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityMyFriends a = Robolectric.buildActivity(ActivityMyFriends.class).setup().get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		MyFriendsBar bar = (MyFriendsBar) a.findViewById(R.id.view_myfriend_bar);
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, bar.getHeight() / 2f, 0));
	}

	/** Long press, confirm: gone on the server (both ways) and from the list. */
	@Test
	public void longPressConfirmDeletes() throws Exception {
		loginAs("lisi");
		ActivityMyFriends[] a = new ActivityMyFriends[1];
		ListView lv = openList(a, 4);
		// The listener is called directly with a null view; position 1 is 张三, and the confirmation
		// is started for a result.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
		ShadowActivity.IntentForResult confirm = shadowOf(a[0]).getNextStartedActivityForResult();
		assertEquals(AlertDialog.class.getName(), confirm.intent.getComponent().getClassName());
		assertEquals("确认删除好友张三？", confirm.intent.getStringExtra("msg"));
		// Feeding RESULT_OK back stands for the user confirming the delete.
		shadowOf(a[0]).receiveResult(confirm.intent, Activity.RESULT_OK, null);
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("陈七", name(lv, 0));
		assertEquals("赵六", name(lv, 1));
		assertEquals("删除好友成功", ShadowToast.getTextOfLatestToast());
		// lisi's rows drop from three to two, and user1 has none left, so the friendship is
		// removed in both directions.
		assertEquals(2, server.store().where("friends", "userUuid", "user2").size());
		assertEquals(0, server.store().where("friends", "userUuid", "user1").size());
	}

	@Test
	public void deletingTheLastFriendLeavesTheEmptyNote() throws Exception {
		loginAs("zhaoliu");
		ActivityMyFriends[] a = new ActivityMyFriends[1];
		// zhaoliu has a single friend: one friend row plus the summary row.
		ListView lv = openList(a, 2);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(a[0]).receiveResult(shadowOf(a[0]).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// Removing the last friend clears the adapter to null instead of leaving it empty, and the
		// empty note replaces the letter bar.
		waitFor(() -> lv.getAdapter() == null);
		assertEquals(View.VISIBLE, a[0].findViewById(R.id.tv_show_no_friend).getVisibility());
		assertEquals(View.GONE, a[0].findViewById(R.id.view_myfriend_bar).getVisibility());
	}

	@Test
	public void staleTicketLogsInAgainAndLists() throws Exception {
		loginAs("lisi");
		// With every ticket expired, the first request fails. The activity must log in again, list
		// the friends and save the new ticket in prefs.
		server.expireTickets();
		ActivityMyFriends[] a = new ActivityMyFriends[1];
		openList(a, 4);
		assertEquals(server.store().tickets.get("user2"), pref.getString("ticket", ""));
	}
}
