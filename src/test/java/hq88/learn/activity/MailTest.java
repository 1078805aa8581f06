package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.adapter.AdapterContactFriends;
import hq88.learn.adapter.AdapterEmailContact;
import hq88.learn.model.ModelEmailInfo;
import hq88.server.Store.Rec;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Mail: the mailbox in the main screen and in ActivityMyEmail, reading, replying, deleting, composing. */
public class MailTest extends AppTestBase {

	/** The mailbox as FragmentMyPage and the other screens open it. */
	private ActivityMyEmail myEmail(String user) throws Exception {
		loginAs(user);
		final ActivityMyEmail a = Robolectric.buildActivity(ActivityMyEmail.class, new Intent()).setup().get();
		// The count line becoming visible marks the first inbox load as done, so callers can read
		// counts and rows straight away.
		waitFor(() -> a.findViewById(R.id.tv_box).getVisibility() == View.VISIBLE);
		return a;
	}

	/** The delete screen as the mailbox's delete button starts it. */
	private ActivityEmailDelete openDelete(ActivityMyEmail a) {
		a.findViewById(R.id.iv_delete).performClick();
		return Robolectric.buildActivity(ActivityEmailDelete.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	/** The recipient's copy of the mail with that title. */
	private Rec received(String title) {
		// Returns the first receive copy with that title, or null when there is none.
		for (Rec m : server.store().where("mails", "title", title)) {
			if ("receive".equals(m.str("box"))) {
				return m;
			}
		}
		return null;
	}

	/** Turns the device's network off (null) or back on (the info it had). */
	private NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) AppLearn.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The previous info is returned so the caller can restore it by passing it back; null
		// makes the manager report no active network.
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_data);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Scrolls to the last row and lets the list come to rest there. */
	private void scrollToEnd(ListView lv) {
		lv.setSelection(lv.getCount() - 1);
		// Measuring and laying out the list at 480×800 gives it visible rows before the idle event
		// is sent.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		// The scroll listener is read from AbsListView's private field mOnScrollListener and
		// called directly with SCROLL_STATE_IDLE, the event the screens page on.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
		l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private List<String> box(String owner, String box) {
		List<String> titles = new ArrayList<String>();
		// Collects the titles of the owner's copies in the given box, in store order.
		for (Rec m : server.store().where("mails", "ownerUuid", owner)) {
			if (box.equals(m.str("box"))) {
				titles.add(m.str("title"));
			}
		}
		return titles;
	}

	/** Taps the row and opens the detail screen the way the list starts it. */
	private ActivityEmailDetail openDetail(Activity host, int row) throws Exception {
		shadowOf(list(host)).performItemClick(row);
		Intent i = shadowOf(host).getNextStartedActivity();
		final ActivityEmailDetail d = Robolectric.buildActivity(ActivityEmailDetail.class, i).setup().get();
		// The wait ends when ll_content becomes visible, which means the mail has loaded.
		waitFor(() -> d.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
		return d;
	}

	/** Answers the screen's last request with what the finished screen set. */
	private void returnTo(Activity caller, Activity finished) {
		// Consumes the caller's next for-result request; calling this with none pending fails on
		// null.
		IntentForResult req = shadowOf(caller).getNextStartedActivityForResult();
		shadowOf(caller).receiveResult(req.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Opens the confirm dialog the screen started and taps 确定 (or 取消). */
	private void confirm(Activity a, String question, boolean ok) {
		IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		// The question arrives as the dialog intent's "activity" extra. Only the result code goes
		// back, with no data intent.
		assertEquals(question, req.intent.getStringExtra("activity"));
		ActivityAlertDialog dlg = Robolectric.buildActivity(ActivityAlertDialog.class, req.intent).setup().get();
		dlg.findViewById(ok ? R.id.btn_ok : R.id.btn_cancel).performClick();
		shadowOf(a).receiveResult(req.intent, shadowOf(dlg).getResultCode(), null);
	}

	@Test
	public void mainMenuMailShowsInboxAndPagesAtTheEnd() throws Exception {
		loginAs("zhangsan");
		ActivityMain home = Robolectric.buildActivity(ActivityMain.class).setup().get();
		home.findViewById(R.id.ll_email).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		// The menu item starts ActivityMain again with "email" under "activity". That second
		// instance shows the mailbox and stores ActivityMain as FragmentEmailFrom in prefs.
		assertEquals("email", next.getStringExtra("activity"));
		final ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
		assertEquals("ActivityMain", pref.getString("FragmentEmailFrom", ""));
		final ListView lv = list(main);
		// The first page shows 10 of the 12 mails, newest first; scrolling to the end loads the
		// last 2.
		waitFor(() -> lv.getCount() == 10);
		assertEquals("共12封，未读3封", text(main, R.id.tv_box));
		assertEquals("第12周学习报告", ((ModelEmailInfo) lv.getItemAtPosition(0)).getTitle());

		scrollToEnd(lv);
		waitFor(() -> lv.getCount() == 12);
		assertEquals("第1周学习报告", ((ModelEmailInfo) lv.getItemAtPosition(11)).getTitle());

		// In this host the title opens the sliding menu; in ActivityMyEmail the same view finishes
		// the screen.
		main.findViewById(R.id.rl_title_eamil).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
	}

	@Test
	public void myEmailShowsOutboxAndPagesThenTitleCloses() throws Exception {
		final ActivityMyEmail a = myEmail("lisi");
		assertEquals("ActivityMyEmail", pref.getString("FragmentEmailFrom", ""));
		assertEquals("共2封，未读1封", text(a, R.id.tv_box));
		// Switching to the outbox hides the inbox count line and shows the sent count of 12
		// instead; its rows name the recipient.
		a.findViewById(R.id.linear_course_send).performClick();
		final ListView lv = list(a);
		waitFor(() -> lv.getCount() == 10);
		assertEquals("12", text(a, R.id.tv_send_count));
		assertEquals(View.GONE, a.findViewById(R.id.tv_box).getVisibility());
		assertEquals("收信人：张三", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name)).getText().toString());
		scrollToEnd(lv);
		waitFor(() -> lv.getCount() == 12);

		// Back from a sent mail, the outbox list in view is the one told to redraw.
		final boolean[] told = { false };
		// The flag is kept in an array so the anonymous observer can set it.
		lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() { told[0] = true; }
		});
		ActivityEmailDetail d = openDetail(a, 0);
		d.onBackPressed();
		returnTo(a, d);
		assertTrue(told[0]);

		a.findViewById(R.id.rl_title_eamil).performClick();
		assertTrue(a.isFinishing());
	}

	/** The outbox chosen before the inbox has answered: the late inbox answer stays out of it. */
	@Test
	public void lateInboxAnswerStaysOutOfTheOutbox() throws Exception {
		loginAs("lisi");
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are held in a list instead of being run, so the inbox request started
		// at setup has not answered when the outbox is chosen.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityMyEmail a = Robolectric.buildActivity(ActivityMyEmail.class, new Intent()).setup().get();
		a.findViewById(R.id.linear_course_send).performClick();
		// The held tasks then run in queue order, inbox first, so the inbox answer arrives after
		// the outbox was chosen.
		held.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		settle();
		assertEquals(10, list(a).getCount());
		assertEquals("收信人：张三", ((TextView) list(a).getAdapter().getView(0, null, list(a)).findViewById(R.id.tv_name)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.tv_box).getVisibility());
	}

	@Test
	public void rebuiltScreenKeepsOneMailbox() throws Exception {
		loginAs("lisi");
		ActivityController<ActivityMyEmail> c = Robolectric.buildActivity(ActivityMyEmail.class).setup();
		c.recreate();
		// After recreate, ll_root must hold exactly one child, so the mailbox view is not added
		// twice.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.ll_root)).getChildCount());
	}

	@Test
	public void readingMailShowsItAndMarksItRead() throws Exception {
		ActivityMyEmail a = myEmail("lisi");
		ActivityEmailDetail d = openDetail(a, 0);
		assertEquals("课程安排", text(d, R.id.tv_title));
		assertEquals("发信人：张三", text(d, R.id.tv_contact));
		assertEquals("发送时间：2025-03-14 16:30", text(d, R.id.tv_time));
		assertEquals("下月请学完《翡翠基础知识》并参加考试。", text(d, R.id.tv_content).trim());
		// Opening the mail marks its receive copy, mail14r, as read on the server (isread 1).
		assertEquals(1, server.store().find("mails", "mialUuid", "mail14r").num("isread"));

		d.onBackPressed();
		returnTo(a, d);
		// Once the result comes back, the unread count drops from 1 to 0 and row 0 shows as read.
		assertEquals("共2封，未读0封", text(a, R.id.tv_box));
		assertEquals(1, ((ModelEmailInfo) list(a).getItemAtPosition(0)).getIsread());
	}

	@Test
	public void replyReachesTheSenderAndEmptyReplyIsRefused() throws Exception {
		final ActivityEmailDetail d = openDetail(myEmail("lisi"), 0);
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_reply).getVisibility());
		TextView reply = (TextView) d.findViewById(R.id.et_reply);
		// A reply of only spaces is refused with a toast before anything is sent.
		reply.setText("   ");
		Thread.sleep(600);
		d.findViewById(R.id.bt_reply).performClick();
		assertEquals("回复不能为空！", ShadowToast.getTextOfLatestToast());

		reply.setText("收到，按时完成。");
		Thread.sleep(600);
		d.findViewById(R.id.bt_reply).performClick();
		waitFor(() -> d.isFinishing());
		assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());
		// The reply becomes a receive copy for the original sender, with the reply prefix on the
		// title, and a send copy for the replier.
		Rec got = received("回复：课程安排");
		assertEquals("user1", got.str("ownerUuid"));
		assertEquals("李四", got.str("sendTrueName"));
		assertEquals("收到，按时完成。", got.str("content"));
		assertTrue(box("user2", "send").contains("回复：课程安排"));
	}

	@Test
	public void replyWhenTheMailDidNotLoadSaysSoAndStays() throws Exception {
		ActivityMyEmail a = myEmail("lisi");
		// The API head is broken before the row is opened, so the detail never loads; a reply then
		// fails with a toast and the detail stays open.
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		shadowOf(list(a)).performItemClick(0);
		ActivityEmailDetail d = Robolectric.buildActivity(ActivityEmailDetail.class, shadowOf(a).getNextStartedActivity()).setup().get();
		((TextView) d.findViewById(R.id.et_reply)).setText("收到。");
		Thread.sleep(600);
		d.findViewById(R.id.bt_reply).performClick();
		waitFor(() -> "回复失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.isFinishing());
	}

	@Test
	public void deleteFromDetailAfterConfirm() throws Exception {
		ActivityMyEmail a = myEmail("lisi");
		ActivityEmailDetail d = openDetail(a, 1);
		d.findViewById(R.id.iv_delete).performClick();
		// Delete mode shows ll_title. Cancelling the confirm restores rl_title and hides ll_title
		// again.
		assertEquals(View.VISIBLE, d.findViewById(R.id.ll_title).getVisibility());
		d.findViewById(R.id.tv_email_complete).performClick();
		confirm(d, "确认删除所选选项吗？", false);
		assertEquals(View.VISIBLE, d.findViewById(R.id.rl_title).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.ll_title).getVisibility());

		d.findViewById(R.id.iv_delete).performClick();
		d.findViewById(R.id.tv_email_complete).performClick();
		// Row 1 is mail13r. After the confirmed delete, the mailbox shows one mail, still unread.
		confirm(d, "确认删除所选选项吗？", true);
		waitFor(() -> d.isFinishing());
		assertNull(server.store().find("mails", "mialUuid", "mail13r"));
		returnTo(a, d);
		assertEquals(1, list(a).getCount());
		assertEquals("共1封，未读1封", text(a, R.id.tv_box));
	}

	@Test
	public void deleteSeveralFromTheDeleteScreen() throws Exception {
		final ActivityMyEmail a = myEmail("zhangsan");
		final ActivityEmailDelete del = openDelete(a);
		// Opened from the inbox, the delete screen gets "get" as its "from" extra; opened from the
		// outbox it gets "send".
		assertEquals("get", del.getIntent().getStringExtra("from"));
		ListView lv = (ListView) del.findViewById(R.id.lv_email_delete);
		assertEquals(10, lv.getCount());
		// Rows 0 and 1 are mail12r and mail11r; once something is selected, the button label
		// changes to the delete label.
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(1);
		assertEquals("已选择2项", text(del, R.id.tv_email_selete));
		assertEquals("删除", text(del, R.id.tv_email_complete));
		del.findViewById(R.id.tv_email_complete).performClick();
		confirm(del, "确认删除所选的选项吗？", true);
		waitFor(() -> del.isFinishing());
		assertNull(server.store().find("mails", "mialUuid", "mail12r"));
		assertNull(server.store().find("mails", "mialUuid", "mail11r"));
		// 12 − 2 = 10 receive copies remain, and the mailbox's top row becomes the tenth weekly
		// report.
		assertEquals(10, box("user1", "receive").size());
		returnTo(a, del);
		assertEquals("共10封，未读1封", text(a, R.id.tv_box));
		assertEquals("第10周学习报告", ((ModelEmailInfo) list(a).getItemAtPosition(0)).getTitle());
	}

	@Test
	public void deleteConfirmedAgainAfterNoNetworkSendsTheSelection() throws Exception {
		final ActivityEmailDelete del = openDelete(myEmail("zhangsan"));
		shadowOf((ListView) del.findViewById(R.id.lv_email_delete)).performItemClick(0);
		// With no network, the confirmed delete only shows net_access_error and the screen stays
		// open. The selection is kept, so confirming again with the network back deletes mail12r.
		NetworkInfo on = network(null);
		del.findViewById(R.id.tv_email_complete).performClick();
		confirm(del, "确认删除所选的选项吗？", true);
		assertEquals(del.getString(R.string.net_access_error), ShadowToast.getTextOfLatestToast());
		network(on);
		del.findViewById(R.id.tv_email_complete).performClick();
		confirm(del, "确认删除所选的选项吗？", true);
		waitFor(() -> del.isFinishing());
		assertNull(server.store().find("mails", "mialUuid", "mail12r"));
	}

	@Test
	public void selectAllDeletesTheLoadedOutboxRows() throws Exception {
		ActivityMyEmail a = myEmail("lisi");
		a.findViewById(R.id.linear_course_send).performClick();
		waitFor(() -> list(a).getCount() == 10);
		final ActivityEmailDelete del = openDelete(a);
		assertEquals("send", del.getIntent().getStringExtra("from"));
		// Select-all marks only the 10 loaded rows of the 12, so the delete leaves exactly the two
		// oldest mails in the sender's outbox; the recipient's inbox keeps its 2.
		del.findViewById(R.id.cb_email_select_all).performClick();
		assertEquals("已选择10项", text(del, R.id.tv_email_selete));
		del.findViewById(R.id.tv_email_complete).performClick();
		confirm(del, "确认删除所选的选项吗？", true);
		waitFor(() -> del.isFinishing());
		assertEquals(List.of("第1周学习报告", "第2周学习报告"), box("user2", "send"));
		assertEquals(2, box("user2", "receive").size());
		returnTo(a, del);
		// The outbox list is emptied while the sent-count line stays visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list(a).getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.linear_email_send_count).getVisibility());
	}

	@Test
	public void deleteScreenWithNothingSelectedJustCloses() throws Exception {
		ActivityMyEmail a = myEmail("lisi");
		ActivityEmailDelete del = openDelete(a);
		ListView lv = (ListView) del.findViewById(R.id.lv_email_delete);
		// Tapping the same row twice toggles it off: 0 selected and the finish label shown. The
		// button then closes the screen with no confirm and deletes nothing.
		shadowOf(lv).performItemClick(0);
		shadowOf(lv).performItemClick(0);
		assertEquals("已选择0项", text(del, R.id.tv_email_selete));
		assertEquals("完成", text(del, R.id.tv_email_complete));
		del.findViewById(R.id.tv_email_complete).performClick();
		assertTrue(del.isFinishing());
		assertNull(shadowOf(del).getNextStartedActivity());
		assertEquals(2, box("user2", "receive").size());
	}

	/** Picks the contact list's row for the compose screen. */
	private void pick(ActivityEmailSend send, String trueName) throws Exception {
		send.findViewById(R.id.et_contact).performClick();
		IntentForResult req = shadowOf(send).getNextStartedActivityForResult();
		final ActivityEmailContact c = Robolectric.buildActivity(ActivityEmailContact.class, req.intent).setup().get();
		final ListView lv = list(c);
		// The contact screen uses the friends adapter when userType in prefs is 2 and the
		// colleague adapter otherwise. The wait lasts until the expected adapter is set and has
		// rows.
		final Class<?> adapter = pref.getInt("userType", 0) == 2 ? AdapterContactFriends.class : AdapterEmailContact.class;
		waitFor(() -> adapter.isInstance(lv.getAdapter()) && lv.getCount() > 0);
		int row = -1;
		// The last row whose trimmed tv_contact text equals the name is the one picked.
		for (int i = 0; i < lv.getCount(); i++) {
			if (((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_contact)).getText().toString().trim().equals(trueName)) {
				row = i;
			}
		}
		shadowOf(lv).performItemClick(row);
		// Picking a row finishes the contact screen, and its result goes back to the compose
		// screen.
		assertTrue(c.isFinishing());
		shadowOf(send).receiveResult(req.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	private ActivityEmailSend compose(String user) throws Exception {
		ActivityMyEmail a = myEmail(user);
		a.findViewById(R.id.iv_input).performClick();
		return Robolectric.buildActivity(ActivityEmailSend.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	private void send(ActivityEmailSend s) throws InterruptedException {
		Thread.sleep(600);
		s.findViewById(R.id.bt_send).performClick();
	}

	@Test
	public void composeToAColleagueLandsInInboxAndOutbox() throws Exception {
		ActivityEmailSend s = compose("lisi");
		pick(s, "张三");
		assertEquals("张三", text(s, R.id.et_contact));
		((TextView) s.findViewById(R.id.et_title)).setText("请假申请");
		((TextView) s.findViewById(R.id.et_content)).setText("下周一请假一天。");
		send(s);
		waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send clears the title field.
		assertEquals("", text(s, R.id.et_title));
		Rec got = received("请假申请");
		assertEquals("user1", got.str("ownerUuid"));
		assertEquals("下周一请假一天。", got.str("content"));
		assertTrue(box("user2", "send").contains("请假申请"));
		// The sender's send copy stores the recipient's user name in userNames.
		assertEquals("zhangsan", server.store().find("mails", "mialUuid", sent("user2", "请假申请")).str("userNames"));
	}

	private String sent(String owner, String title) {
		for (Rec m : server.store().where("mails", "ownerUuid", owner)) {
			if ("send".equals(m.str("box")) && title.equals(m.str("title"))) {
				return m.str("mialUuid");
			}
		}
		return null;
	}

	/** Recipients the intent brings stay when another is picked; user names go out as user names. */
	@Test
	public void intentRecipientsStayWhenAnotherIsPicked() throws Exception {
		loginAs("lisi");
		// Recipients arrive as three extras: display name, uuid list and user-name list. A picked
		// contact is appended after " ; " in the field and after ";" in userNames.
		Intent i = new Intent(AppLearn.getInstance(), ActivityEmailSend.class).putExtra("name", "张三").putExtra("contactUuids", "user1")
				.putExtra("contactNames", "zhangsan");
		ActivityEmailSend s = Robolectric.buildActivity(ActivityEmailSend.class, i).setup().get();
		pick(s, "赵六");
		assertEquals("张三 ; 赵六", text(s, R.id.et_contact));
		((TextView) s.findViewById(R.id.et_title)).setText("周会");
		((TextView) s.findViewById(R.id.et_content)).setText("周五开会。");
		send(s);
		waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(box("user1", "receive").contains("周会"));
		assertTrue(box("user4", "receive").contains("周会"));
		assertEquals("zhangsan;zhaoliu", server.store().find("mails", "mialUuid", sent("user2", "周会")).str("userNames"));
	}

	/** A refusal or no answer closes the sending popup and says so. */
	@Test
	public void failedSendClosesThePopup() throws Exception {
		ActivityEmailSend s = compose("lisi");
		pick(s, "张三");
		((TextView) s.findViewById(R.id.et_title)).setText("请假申请");
		((TextView) s.findViewById(R.id.et_content)).setText("下周一请假一天。");
		// With the recipient's user removed, the server refuses the send. The unreachable head
		// then makes the next send fail outright, and both times the sending popup must close.
		server.store().table("users").remove(server.store().user("zhangsan"));
		send(s);
		waitFor(() -> "收件人不存在！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shadowOf(AppLearn.getInstance()).getLatestPopupWindow().isShowing());
		AppLearn.getInstance().setApiHead("http://127.0.0.1:1/api");
		send(s);
		waitFor(() -> "邮件发送失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shadowOf(AppLearn.getInstance()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void personalUserComposesToFriends() throws Exception {
		// Adds friendship rows in both directions between user3 and each of two others, so both
		// show in the friends list.
		for (String friend : new String[] {"user1", "user2"}) {
			server.store().add("friends", new Rec().with("userUuid", "user3").with("friendUuid", friend));
			server.store().add("friends", new Rec().with("userUuid", friend).with("friendUuid", "user3"));
		}
		ActivityEmailSend s = compose("wangwu");
		pick(s, "张三");
		pick(s, "李四");
		assertEquals("张三 ; 李四", text(s, R.id.et_contact));
		NetworkInfo on = network(null); // the friends cached by the picks above
		pick(s, "张三");
		network(on);
		// Picking an already chosen friend, even from the cache while offline, is refused with a
		// toast.
		assertEquals("已经选了该好友！", ShadowToast.getTextOfLatestToast());
		((TextView) s.findViewById(R.id.et_title)).setText("学习小组");
		((TextView) s.findViewById(R.id.et_content)).setText("周末一起复习。");
		send(s);
		waitFor(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(box("user1", "receive").contains("学习小组"));
		assertTrue(box("user2", "receive").contains("学习小组"));
		assertEquals(List.of("学习小组"), box("user3", "send"));
	}

	@Test
	public void composeChecksRecipientTitleAndContent() throws Exception {
		ActivityEmailSend s = compose("lisi");
		send(s);
		assertEquals("收件人不能为空！", ShadowToast.getTextOfLatestToast());
		pick(s, "张三");
		send(s);
		assertEquals("主题不能为空！", ShadowToast.getTextOfLatestToast());
		((TextView) s.findViewById(R.id.et_title)).setText("请假申请");
		send(s);
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		// None of the refused sends reached the server: the outbox still holds 12.
		assertEquals(12, box("user2", "send").size());
	}

	@Test
	public void staleTicketLogsInAgainAndLoadsTheInbox() throws Exception {
		loginAs("lisi");
		// With tickets expired, the mailbox still loads, and the ticket in prefs becomes the
		// server's new one for user2.
		server.expireTickets();
		final ActivityMyEmail a = Robolectric.buildActivity(ActivityMyEmail.class).setup().get();
		waitFor(() -> list(a).getCount() == 2);
		assertEquals("共2封，未读1封", text(a, R.id.tv_box));
		assertEquals(server.store().tickets.get("user2"), pref.getString("ticket", ""));

		// The first login again finds no server; the retry logs in and loads the outbox asked for.
		server.expireTickets();
		failFirstRelogin();
		a.findViewById(R.id.linear_course_send).performClick();
		waitFor(() -> list(a).getCount() == 10);
		assertEquals("12", text(a, R.id.tv_send_count));
	}
}
