/*
 * Robolectric tests of the service list and the chat screen. freshChat runs before each test and
 * logs the shared EMChatManager out, then in as lisi. openServices goes through the main screen's
 * 服务 button and waits for the two service rows. A service row starts ChatActivity, and only the
 * first time with the "service" extra, which makes the chat show the service's greeting. Typed
 * messages go into the EMChatManager conversation with the sender and receiver extras as
 * attributes, and are listed as "name：text" lines.
 */
package hq88.learn.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.AppTestBase;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.huanxin.charui.activity.ChatActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The service list (QyServiceActivity, from the main screen's 服务) and the chat screen. */
public class PeopleServiceChatTest extends AppTestBase {

	/**
	 * EMChatManager.getInstance is one object for all tests, so each test resets its session to
	 * lisi before anything is sent.
	 */
	@Before
	public void freshChat() {
		EMChatManager.getInstance().logout();
		EMChatManager.getInstance().login("lisi", "123456", null);
	}

	private QyServiceActivity openServices() throws Exception {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		main.findViewById(R.id.tv_main_service).performClick();
		QyServiceActivity services = Robolectric.buildActivity(QyServiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		final ListView lv = (ListView) services.findViewById(R.id.lv_service_lin);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		return services;
	}

	/**
	 * The chat list's items are plain strings, so the last line is simply the final adapter item.
	 */
	private static String lastLine(ChatActivity chat) {
		ListView lv = (ListView) chat.findViewById(R.id.list);
		return (String) lv.getAdapter().getItem(lv.getAdapter().getCount() - 1);
	}

	@Test
	public void serviceRowOpensChatWithServiceTheFirstTime() throws Exception {
		loginAs("lisi");
		QyServiceActivity services = openServices();
		ListView lv = (ListView) services.findViewById(R.id.lv_service_lin);
		assertEquals("技术支持", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_qy_true_name)).getText().toString());
		// Only the first tap on a service row carries "service" in the intent. A second tap on the
		// same row starts the chat without it.
		shadowOf(lv).performItemClick(0);
		Intent first = shadowOf(services).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), first.getComponent().getClassName());
		assertEquals("kefu_xuexi", first.getStringExtra("userId"));
		assertEquals("学习顾问", first.getStringExtra("chatName"));
		assertEquals("service", first.getStringExtra("service"));
		shadowOf(lv).performItemClick(0);
		assertNull(shadowOf(services).getNextStartedActivity().getStringExtra("service"));

		// The chat built from the first intent names the service and ends with its greeting line.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, first).setup().get();
		assertEquals("学习顾问", ((TextView) chat.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("学习顾问：您好，我是学习顾问，有什么可以帮您？", lastLine(chat));

		// The explain icon starts an activity with flag iv_qy_service.
		services.findViewById(R.id.iv_qy_service_explain).performClick();
		assertEquals("iv_qy_service", shadowOf(services).getNextStartedActivity().getStringExtra("flag"));
	}

	@Test
	public void typedMessageIsSentStoredWithAttributesAndListed() {
		loginAs("lisi");
		// These extras describe sender and receiver; the send copies several of them onto the
		// message as string attributes.
		Intent intent = new Intent(AppLearn.getInstance(), ChatActivity.class).putExtra("userId", "zhangsan").putExtra("fromWhere", "1")
				.putExtra("chatName", "张三").putExtra("sendTureNamne", "李四").putExtra("sendImage", "a.png").putExtra("senduuid", "user2")
				.putExtra("reciveTureName", "张三").putExtra("reciveImage", "b.png").putExtra("reciveuuid", "user1");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
		// Input of only spaces is not sent, so the conversation stays empty.
		input.setText("   ");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(0, EMChatManager.getInstance().getConversation("zhangsan").getAllMessages().size());

		input.setText("明天一起学翡翠课吧");
		chat.findViewById(R.id.btn_send).performClick();
		List<EMMessage> sent = EMChatManager.getInstance().getConversation("zhangsan").getAllMessages();
		assertEquals(1, sent.size());
		EMMessage m = sent.get(0);
		assertEquals("lisi", m.getFrom());
		assertEquals("明天一起学翡翠课吧", ((TextMessageBody) m.getBody()).getMessage());
		assertEquals("李四", m.getStringAttribute("sendTureNamne", null));
		assertEquals("user2", m.getStringAttribute("senduuid", null));
		assertEquals("张三", m.getStringAttribute("reciveTureName", null));
		assertEquals("user1", m.getStringAttribute("reciveuuid", null));
		assertEquals("李四：明天一起学翡翠课吧", lastLine(chat));
		ListView lv = (ListView) chat.findViewById(R.id.list);
		// A line's text colour must differ from the list background, or the sent text would not be
		// visible.
		int background = ((ColorDrawable) ((View) lv.getParent()).getBackground()).getColor();
		assertNotEquals(background, ((TextView) lv.getAdapter().getView(0, null, lv)).getCurrentTextColor());
		// After a successful send, the input field is emptied.
		assertEquals("", input.getText().toString());
	}
}
