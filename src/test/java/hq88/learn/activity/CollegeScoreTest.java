/*
 * Opens the main screen with the "core" extra as a logged-in user and reads the URL its score web
 * view loads. The test then fetches that URL itself from the test server and checks the totals in
 * the returned page. Finally it presses Back against the web view's history. The ticket is read
 * before the screen is built so the ticket afterwards can be compared with it. History entries are
 * pushed before any Back press so the first press has a page to return to.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** The menu's 积分: the points page in a web view, loaded with the user's ticket. */
public class CollegeScoreTest extends AppTestBase {

	@Test
	public void scorePageLoadsWithTicketAndBackGoesBackInPage() throws Exception {
		loginAs("lisi");
		// Read before the screen exists, because the screen is expected to log in again and store
		// a different ticket, which the assertion below detects.
		String oldTicket = pref.getString("ticket", "");
		Intent intent = new Intent(AppLearn.getInstance(), ActivityMain.class).putExtra("activity", "core");
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();
		final ShadowWebView web = shadowOf((WebView) main.findViewById(R.id.web_score));
		waitFor(() -> web.getLastLoadedUrl() != null);
		// The page opens after a fresh login, with the new ticket.
		String ticket = pref.getString("ticket", "");
		assertNotEquals(oldTicket, ticket);
		String url = web.getLastLoadedUrl();
		// The expected URL is the API head plus /score.do with the user's uuid and the fresh
		// ticket as query parameters, so a page loaded with a stale ticket fails here.
		assertEquals(AppLearn.getInstance().getApiHead() + "/score.do?uuid=user2&ticket=" + ticket, url);
		String page;
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("总积分：1200"));
		assertTrue(page, page.contains("分享</td><td>1条"));

		// Back goes back in the page first, then leaves.
		web.pushEntryToHistory(url);
		// With two entries in history, the first Back press is expected to call goBack once and
		// keep the activity open.
		web.pushEntryToHistory(url + "#detail");
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(down);
		main.dispatchKeyEvent(up);
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(down);
		main.dispatchKeyEvent(up);
		// The count staying at one while isFinishing turns true shows the second press left the
		// screen instead of going back in the page again.
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(main.isFinishing());
	}
}
