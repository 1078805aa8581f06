/*
 * Lets the user write a message to one or more contacts and posts it to the server. Recipients
 * arrive as intent extras and grow as ActivityEmailContact returns picks through onActivityResult.
 * Three parallel strings (user names, contact uuids, true names) are kept in step and sent as form
 * fields. send checks the form, then runs AsyncEmailSendTask, which shows a popup, posts in the
 * background and handles the server code on the UI thread. secondaryAction with flag 0 starts the
 * task again with the same fields. A touch outside the focused EditText hides the soft keyboard.
 */
package hq88.learn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.ModelContact;
import hq88.learn.model.ModelResultInt;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.LogUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityEmailSend extends ActivityFrame {
	private SharedPreferences pref;
	private Context ctx;
	private EditText et_Contact;
	private LinearLayout ll_email_send;
	private EditText et_title;
	private EditText et_content;
	private Button back;

	/**
	 * Collects picked user names, each followed by ';', before the trailing separator is cut off
	 * into contactNames.
	 */
	private String mText = "";
	/**
	 * Holds every contact picked while this screen is open, so each new pick rebuilds the joined
	 * strings from the whole list.
	 */
	private List<ModelContact> mContact;
	private String title;
	private String content;
	
	
	/**
	 * User names joined by ';', sent as userNames; contactUuids uses ';' and contactTrueNames uses
	 * " ; ", and all three follow the same contact order.
	 */
	private String contactNames;
	private String contactUuids;
	private String contactTrueNames = "";
	private final static long CLICK_INTERVAL = 500;
	/**
	 * Static, so every instance of this screen shares the last tap time. With a 500 ms interval,
	 * taps at 1000, 1300 and 1500 ms are accepted, dropped and accepted.
	 */
	private static long lastTimeonDoubleTap = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindData runs first because initView shows contactTrueNames. initVariable sets the
		// layout, so it must come before initView looks up views.
		bindData();
		initVariable();
		initView();
		initListener();
	}

	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_email_send);
		mContact = new ArrayList<ModelContact>();
		pref = getShareData();
		ctx = this;

	}

	@Override
	protected void initView() {
		back = (Button) findViewById(R.id.iv_back);
		et_Contact = (EditText) findViewById(R.id.et_contact);
		et_content = (EditText) findViewById(R.id.et_content);
		et_title = (EditText) findViewById(R.id.et_title);
		ll_email_send = (LinearLayout) findViewById(R.id.ll_email_send);
		// Fills the recipient field with the display names the caller passed.
		if(contactTrueNames!=null || !"".equals(contactTrueNames)){
			et_Contact.setText(contactTrueNames);
		}
	}

	@Override
	protected void initListener() {
		back.setOnClickListener(new MyOnClickListener());
		et_Contact.setOnClickListener(new MyOnClickListener());
	}

	@Override
	protected void bindData() {
		// "name" holds the display names shown in the field; "contactNames" holds the user names
		// that are posted.
		contactTrueNames = getIntent().getStringExtra("name");
		contactUuids = getIntent().getStringExtra("contactUuids");
		contactNames = getIntent().getStringExtra("contactNames");
	}
	
	/**
	 * Taps within CLICK_INTERVAL of the last accepted tap are dropped. Checks run in order
	 * (recipient, title, content, network) and stop at the first failure. The recipient check reads
	 * the field, which shows the true names; contactNames keeps the user names that are sent.
	 */
	public void send(View v) {
		long curTime = System.currentTimeMillis();
		if (curTime - lastTimeonDoubleTap >= CLICK_INTERVAL) {
			lastTimeonDoubleTap = curTime;
		
		// 收邮件人校验
		if (et_Contact.getText().toString().trim().length() <= 0) {
			showMsg("收件人不能为空！");
			return;
		}

		title = et_title.getText().toString().trim();
		// 邮件主题校验
		if (title == null || title.length() <= 0) {
			showMsg("主题不能为空！");
			return;
		}

		content = et_content.getText().toString().trim();
		// 邮件内容校验
		if (content == null || content.length() <= 0) {
			showMsg("内容不能为空！");
			return;
		}

		// 网络校验
		if (NetWorkHelper.isNetworkAvailable(ctx)) {
			new AsyncEmailSendTask().execute();
		} else {
			showMsg(getString(R.string.net_access_error));
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 brings back one picked contact, and 2 means the contact was already
		// chosen. Each pick is appended to mContact, after the recipients the intent brought.
		if (resultCode == 1) {
			if (data != null) {
				ModelContact _Contact = (ModelContact) data
						.getSerializableExtra("contact");
				mContact.add(_Contact);
				// The joined strings restart from the intent's recipients so they are rebuilt from
				// the whole list instead of growing with repeats.
				mText = getIntent().getStringExtra("contactNames") == null ? "" : getIntent().getStringExtra("contactNames") + ";";
				contactUuids = getIntent().getStringExtra("contactUuids") == null ? "" : getIntent().getStringExtra("contactUuids") + ";";
				contactTrueNames = getIntent().getStringExtra("name") == null ? "" : getIntent().getStringExtra("name") + " ; ";
			}

			// Example: the intent gives contactNames "a" and one pick has user name "b". mText
			// goes from "a;" to "a;b;", and the cut below leaves "a;b".
			for (int i = 0; i < mContact.size(); i++) {
				mText += mContact.get(i).getUserName() + ";";
				contactUuids += mContact.get(i).getContactUuid() + ";";
				contactTrueNames += mContact.get(i).getTrueName() + " ; ";
			}

			// The strings are cut at the last separator to drop the trailing one.
			if (mText != "") {
				contactNames = mText.trim().substring(0,
						mText.lastIndexOf(";"));
				contactUuids = contactUuids.substring(0,
						contactUuids.lastIndexOf(";"));
				// lastIndexOf finds the start of the three-character " ; ", so the whole separator
				// is removed: "Ann ; Bob ; " becomes "Ann ; Bob".
				contactTrueNames = contactTrueNames.substring(0,
						contactTrueNames.lastIndexOf(" ; "));
				et_Contact.setText(contactTrueNames);
			}
			LogUtil.e("mText:" + mText);
		} else if (resultCode == 2) {
			showMsg("已经选了该好友！");
		}
	}

	// 隐藏软键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checks only on ACTION_DOWN, and the event is still passed to super below, so views get
		// the touch either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch is outside both its
	 * bounds and a 100 by 60 pixel area beside its right edge, level with its top. The touch point
	 * is compared with the field's position in the window.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if ((event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)
					|| (event.getX() > right && event.getX() < right + 100
							&& event.getY() > top && event.getY() < top + 60)) {
				// 点击EditText的事件，忽略它。
				return false;
			} else {
				// 使EditText触发一次失去焦点事件
				return true;
			}
		}
		return false;
	}

	/**
	 * 多种隐藏软件盘方法的其中一种
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		if (token != null) {
			// HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open with SHOW_FORCED.
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public int secondaryAction(int flag) {
		// Flag 0 posts again with the title, content and recipients already held in the fields.
		// Other flags do nothing, and the method always returns 0.
		switch (flag) {
		case 0:
			new AsyncEmailSendTask().execute();
			break;
		}
		return 0;
	}

	/**
	 * Each send creates a new task, so pop starts null and the popup is built for every run.
	 */
	private final class AsyncEmailSendTask extends AsyncTask<Void, Void, String> {
		private PopupWindow pop;
		private LinearLayout tv_pop_send;
		private LinearLayout ll_pop_send;
		private Button bt_email_pop_send;

		@Override
		protected void onPreExecute() {
			if (pop == null) {
				View contentView = getLayouInflater().inflate(
						R.layout.email_send_pop, null);
				tv_pop_send = (LinearLayout) contentView
						.findViewById(R.id.tv_pop_send);
				ll_pop_send = (LinearLayout) contentView
						.findViewById(R.id.ll_pop_send);
				bt_email_pop_send = (Button) contentView
						.findViewById(R.id.bt_email_pop_send);

				pop = new PopupWindow(contentView);

				pop.setWidth((int) getResources().getDimension(
						R.dimen.email_pop_width));
				pop.setHeight((int) getResources().getDimension(
						R.dimen.email_pop_height));

				int[] location = new int[2];
				ll_email_send.getLocationOnScreen(location);

				pop.showAtLocation(ll_email_send, Gravity.CENTER,
						location[0], location[1]);

				// The sending pane shows first; only code 1000 swaps it for the result pane.
				tv_pop_send.setVisibility(View.VISIBLE);
				ll_pop_send.setVisibility(View.GONE);

				// The result pane's button closes the whole screen, not just the popup.
				bt_email_pop_send.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				// uuid and ticket come from shared preferences and default to empty strings when
				// they are missing.
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				// content and title are set by send before it starts the task; on a resend through
				// secondaryAction they keep their last values.
				map.put("content", content);
				map.put("userNames", contactNames);
				map.put("contactUuids", contactUuids);
				map.put("trueNames", contactTrueNames);
				map.put("title", title);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// The URL is the API head plus the email_send_url resource. The pairs come from a
				// HashMap, so their order is not fixed.
				result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead() + getString(R.string.email_send_url),
						paramsPairs);
			} catch (Exception e) {
				// Any exception leaves result null, and onPostExecute then reports the failure.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					ModelResultInt _Info = JsonUtil.parseResultIntJson(result);
					// Code 1000 clears the form and switches the popup to its result pane. Code
					// 1004 closes the popup and starts a re-login with flag 0, which sends again.
					// Any other code closes the popup and shows the server's message.
					if (_Info.getCode() == 1000) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Only the visible fields are cleared; the recipient strings and mContact
						// keep their values.
						et_Contact.setText("");
						et_title.setText("");
						et_content.setText("");
						tv_pop_send.setVisibility(View.GONE);
						ll_pop_send.setVisibility(View.VISIBLE);
						showMsg(_Info.getMessage());
					} else if (_Info.getCode() == 1004) {
						pop.dismiss();
						secondaryLogin(0);
					} else {
						pop.dismiss();
						showMsg(_Info.getMessage());
					}
				} else {
					pop.dismiss();
					showMsg("邮件发送失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				pop.dismiss();
				showMsg("邮件发送失败！");
			}
		}
	}

	private final class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.et_contact:
				Intent _Intent = new Intent(ActivityEmailSend.this,
						ActivityEmailContact.class);
				_Intent.putExtra("contactUuids", contactUuids);
				startActivityForResult(_Intent, 0);
				break;
			}
		}
	}
}
