/*
 * Shows one chat conversation as plain text lines and sends text messages to it. onCreate picks
 * the partner id from the intent, loads the conversation, wires the back and send buttons,
 * optionally adds a greeting and fills the list. sendText copies the sender and receiver details
 * from the intent onto each message and refreshes the list after a successful send. showMessages
 * rebuilds the whole list from the conversation every time.
 */
package hq88.learn.huanxin.charui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.hq88.zhubao.R;

/**
 * 聊天界面：与userId的会话，输入框和发送按钮；带service时服务方先问候
 */
public class ChatActivity extends Activity {
	/**
	 * Intent extras copied as message attributes. "sendTureNamne" is also the name showMessages
	 * displays for each message.
	 */
	private static final String[] ATTRIBUTES = { "sendTureNamne", "sendImage", "senduuid", "reciveTureName", "reciveImage", "reciveuuid" };
	private String toChatUsername;
	private EMConversation conversation;
	private ArrayAdapter<String> adapter;
	private EditText et_sendmessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// chatType 2 means a group and uses "groupId". Any other value, including a missing one
		// (default 1), uses "userId".
		toChatUsername = getIntent().getIntExtra("chatType", 1) == 2 ? getIntent().getStringExtra("groupId") : getIntent().getStringExtra("userId");
		((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("chatName"));
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.list)).setAdapter(adapter);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(et_sendmessage.getText().toString());
			}
		});
		// The greeting is added on every creation that carries a "service" extra, before the list
		// is first filled, so it shows up at once.
		if (getIntent().getStringExtra("service") != null) {
			greet();
		}
		showMessages();
	}

	/**
	 * 首次打开一个服务（带service）时，服务方先问候一句，存入会话
	 */
	private void greet() {
		String name = getIntent().getStringExtra("chatName");
		// Built as a received message from the partner and stored only in the local conversation.
		// Nothing is sent to the server.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(toChatUsername);
		message.addBody(new TextMessageBody("您好，我是" + name + "，有什么可以帮您？"));
		message.setAttribute("sendTureNamne", name);
		conversation.addMessage(message);
	}

	private void sendText(String content) {
		// Text that is empty after trimming is not sent. Any other text is sent untrimmed.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// Extras that are missing are skipped, so a message carries only the attributes the intent
		// supplied.
		for (String key : ATTRIBUTES) {
			String value = getIntent().getStringExtra(key);
			if (value != null) {
				message.setAttribute(key, value);
			}
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The adapter is a UI object, so the refresh is posted to the main thread.
				runOnUiThread(new Runnable() {
					public void run() {
						showMessages();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String error) {
			}
		});
		// The input is cleared as soon as the message is handed over, whether or not the send
		// later succeeds.
		et_sendmessage.setText("");
	}

	private void showMessages() {
		adapter.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			// Falls back to the sender's id when the message has no "sendTureNamne" attribute.
			String name = message.getStringAttribute("sendTureNamne", message.getFrom());
			// Every message is cast to a text body, so the conversation must hold only text
			// messages.
			adapter.add(name + "：" + ((TextMessageBody) message.getBody()).getMessage());
		}
	}
}
