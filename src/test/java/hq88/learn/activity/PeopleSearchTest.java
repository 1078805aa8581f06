/*
 * Robolectric tests of user search. searchFromMain types a keyword in the main screen's field,
 * clicks search and returns the started intent without launching it. The tests then build the
 * search activity from that intent, wait for the first page of results, and page further by firing
 * the list's idle-scroll callback once the last row is selected. A row opens the user's page.
 * Expired tickets must lead to a new login, and an empty result starts an AlertDialog.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.huanxin.charui.activity.AlertDialog;
import hq88.learn.model.AddFriendListModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** User search: the 找学友 field on the main screen's bar, then ActiviySearchFriend. */
public class PeopleSearchTest extends AppTestBase {

	private Intent searchFromMain(String keyWord) {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		((EditText) main.findViewById(R.id.et_main_search_friend)).setText(keyWord);
		main.findViewById(R.id.btn_main_search_friend).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void resultsArePagedAndRowOpensThatUsersPage() throws Exception {
		loginAs("lisi");
		Intent intent = searchFromMain("刘");
		assertEquals("刘", intent.getStringExtra("keyWord"));
		// From the main screen, the job filter extras are sent as empty strings.
		assertEquals("", intent.getStringExtra("jobUuid"));
		assertEquals("", intent.getStringExtra("jobName"));
		final ActiviySearchFriend search = Robolectric.buildActivity(ActiviySearchFriend.class, intent).setup().get();
		final ListView lv = (ListView) search.findViewById(R.id.lv_add_friend_data);
		// The first page holds ten results.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		assertEquals("刘", ((TextView) search.findViewById(R.id.tv_title)).getText().toString());

		// Selecting the last row and idling the looper makes the next idle-scroll callback see the
		// end of the list.
		lv.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo on = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null); // nothing sent: the next scroll asks for the page again
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Offline, no request goes out, and no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(cm).setActiveNetworkInfo(on);
		// With the network back, the same callback fetches the next page, and the count grows from
		// 10 to 12.
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		assertEquals("刘十二", ((AddFriendListModel) lv.getAdapter().getItem(11)).getTruename());

		shadowOf(lv).performItemClick(11);
		Intent page = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivityDongTai.class.getName(), page.getComponent().getClassName());
		// The user's uuid liu12 becomes objectiveUuid for the page.
		assertEquals("liu12", page.getStringExtra("objectiveUuid"));
	}

	@Test
	public void staleTicketLogsInAgainAndSearches() throws Exception {
		loginAs("lisi");
		server.expireTickets();
		// The intent carries only keyWord. The expired ticket forces a new login, and the fresh
		// ticket must end up in prefs.
		Intent intent = new Intent(AppLearn.getInstance(), ActiviySearchFriend.class).putExtra("keyWord", "刘");
		final ActiviySearchFriend search = Robolectric.buildActivity(ActiviySearchFriend.class, intent).setup().get();
		final ListView lv = (ListView) search.findViewById(R.id.lv_add_friend_data);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		assertEquals(server.store().tickets.get("user2"), pref.getString("ticket", ""));
	}

	@Test
	public void noResultSaysSo() throws Exception {
		loginAs("lisi");
		// 欧阳 matches no user, so the search starts an AlertDialog activity with the not-found
		// message instead of listing anything.
		final ActiviySearchFriend search = Robolectric.buildActivity(ActiviySearchFriend.class, searchFromMain("欧阳")).setup().get();
		waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
		Intent alert = shadowOf(search).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), alert.getComponent().getClassName());
		assertEquals("没有找到好友！", alert.getStringExtra("msg"));
	}
}
