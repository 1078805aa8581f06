/*
 * Lets the user pick one recipient for an email from a contact list and returns the choice to the
 * caller through setResult. Users with userType 2 see their friends list, and everyone else sees
 * email contacts; each list comes from its own URL and is cached under its own preference key.
 * bindData first shows the cached JSON through loadInitUI, or opens a progress dialog when there
 * is none, then refreshes from the network when it is available. Each task replaces the adapter
 * with fresh data, writes the raw response back to the cache and closes the dialog. A tapped row
 * either finishes with result 2 when its uuid is already in contactUuids, or with result 1
 * carrying the chosen ModelContact.
 */
package hq88.learn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterContactFriends;
import hq88.learn.adapter.AdapterEmailContact;
import hq88.learn.model.ContactFriendsItem;
import hq88.learn.model.ModelContact;
import hq88.learn.model.ModelContactFriends;
import hq88.learn.model.ModelContacts;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 此类描述的是 邮件联系人列表
 */

public class ActivityEmailContact extends ActivityFrame {

	/**
	 * Used only when userType is not 2; mfAdapter is used only when it is. The click handler picks
	 * between them with the same userType test, so both checks must stay in step.
	 */
	private AdapterEmailContact mAdapter;
	private AdapterContactFriends mfAdapter;

	private ListView mListView;
	private TextView back;
	private Context ctx;

	/**
	 * Uuids already on the send list, passed in by the caller; a row is matched against it with
	 * String.contains.
	 */
	private String contactUuids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	/**
	 * 初始化相关变量,如Intent 、Bundle等值传递操作
	 */
	protected void initVariable() {
		setContentView(R.layout.activity_email_contact);
		ctx = this;

		// Without the extra, contactUuids stays null and no row counts as already chosen.
		Intent _Intent = this.getIntent();
		if (_Intent != null) {
			contactUuids = _Intent.getStringExtra("contactUuids");
		}
	}

	/**
	 * 初始化布局View控件
	 */
	protected void initView() {
		back = (TextView) this.findViewById(R.id.iv_back);
		mListView = (ListView) findViewById(R.id.lv_data);
		mListView.setVerticalScrollBarEnabled(true);
	}

	/**
	 * 控件添加监听事件，如按钮等。
	 */
	protected void initListener() {
		back.setOnClickListener(new MyOnClickListener());
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// userType is read again at click time from the same key bindData used, so the
				// index refers to the adapter that is actually shown.
				if (pref.getInt("userType", 0) == 2) {
					ContactFriendsItem info = mfAdapter.getList()
							.get(position);
					String _ContactUuid = info.getUuid();
					String truename = info.getTrueName();
					String username = info.getUsername();
					// A friend row is turned into the same ModelContact type as the other branch,
					// so the caller always receives a ModelContact under "contact".
					ModelContact _Contact = new ModelContact(_ContactUuid,
							username, truename);
					if (contactUuids != null && contactUuids.contains(_ContactUuid)) { // 判断联系人是否已在邮件发送列表，如果是不处理

						// Result 2 carries no data, so the caller learns only that the contact was
						// already on the list.
						ActivityEmailContact.this.setResult(2);
						ActivityEmailContact.this.finish();

					} else {
						Intent _Intent = new Intent(ActivityEmailContact.this,
								ActivityEmailSend.class);
						_Intent.putExtra("contact", _Contact);
						// The Intent serves only as result data here; its target class does not
						// launch anything.
						ActivityEmailContact.this.setResult(1, _Intent);
						ActivityEmailContact.this.finish();
					}
				} else {
					ModelContact _Contact = mAdapter.getList().get(
							position);
					String _ContactUuid = _Contact.getContactUuid();
					if (contactUuids != null
							&& contactUuids.contains(_ContactUuid)) { // 判断联系人是否已在邮件发送列表，如果是不处理

						ActivityEmailContact.this.setResult(2);
						ActivityEmailContact.this.finish();

					} else {
						Intent _Intent = new Intent(ActivityEmailContact.this,
								ActivityEmailSend.class);
						_Intent.putExtra("contact", _Contact);
						ActivityEmailContact.this.setResult(1, _Intent);
						ActivityEmailContact.this.finish();
					}
				}

			}

		});

	}

	/**
	 * 业务逻辑操作，如给控件赋值等。
	 */
	protected void bindData() {
		// A cached response is shown first so the list is not empty while the request runs. A
		// userType 2 user's friends are cached under their own key.
		String _InitData = pref.getString(pref.getInt("userType", 0) == 2 ? "data_email_friends" : "data_email_contact", "");
		loadInitUI(_InitData);

		// With no network, only the cached list stays on screen, and a message is shown in place
		// of the request.
		if (NetWorkHelper.isNetworkAvailable(ctx)) { // 网络可用
			if (pref.getInt("userType", 0) == 2) {

				new AsyncFriendsTask().execute();

			} else {

				new AsyncEmailContactTask().execute();
			}

		} else {
			showMsg(getString(R.string.net_access_error));
		}

	}

	public int secondaryAction(int flag) {

		return 0;
	}

	/**
	 * 取初始化缓存的联系人
	 */
	private void loadInitUI(String json) {
		try {
			// With no cached text, no list is built and a progress dialog is opened instead; the
			// running task closes it in onPostExecute. Bad cached JSON is caught and printed,
			// leaving the list empty.
			if (!(null == json || "".equals(json)) && pref.getInt("userType", 0) == 2) {
				mfAdapter = new AdapterContactFriends(this, JsonUtil.parseModelContactFriendsInfo(json).getList());
				mListView.setAdapter(mfAdapter);
			} else if (!(null == json || "".equals(json))) {
				ModelContacts _Infos = JsonUtil.parseContactJson(json);
				mAdapter = new AdapterEmailContact(this);
				mListView.setAdapter(mAdapter);
				// Rows are added after the adapter is attached to the ListView, and the adapter
				// starts empty.
				mAdapter.addData(_Infos.getList());
				
				
			} else {
				CustomProgressDialog.createDialog(this,null,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步任务，网络访问，获取，解析邮件联系人列表
	 */
	private final class AsyncEmailContactTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					Set<Map.Entry<String, String>> entrySet = map.entrySet();
					for (Map.Entry<String, String> entry : entrySet) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.email_contactlist_url),
						paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != result) {
				try {
					// The raw response is cached before parsing, so the next visit shows it from
					// loadInitUI even if parsing here throws.
					editor.putString("data_email_contact", result).commit();
					ModelContacts _Infos = JsonUtil.parseContactJson(result);
					// A new adapter replaces the one built from the cache, so rows are not
					// duplicated by appending fresh data to cached data.
					mAdapter = new AdapterEmailContact(ActivityEmailContact.this);
					mListView.setAdapter(mAdapter);
					mAdapter.addData(_Infos.getList());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Called whether or not a result arrived or parsed, closing any dialog opened by
			// loadInitUI.
			CustomProgressDialog.dismissProgressDialog();
		}

	}
	
	private final class AsyncFriendsTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					Set<Map.Entry<String, String>> entrySet = map.entrySet();
					for (Map.Entry<String, String> entry : entrySet) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.all_friends_url),
						paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != result) {
				try {
					// Cached under its own key; loadInitUI parses it as friends for userType 2.
					editor.putString("data_email_friends", result).commit();
					ModelContactFriends _Infos = JsonUtil.parseModelContactFriendsInfo(result);
					// Setting a new adapter also replaces the friends list shown from the cache.
					mfAdapter = new AdapterContactFriends(ActivityEmailContact.this,_Infos.getList());
					mListView.setAdapter(mfAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			CustomProgressDialog.dismissProgressDialog();
		}

	}

	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Only the back view uses this listener, so only iv_back is handled.
			switch (v.getId()) {
			case R.id.iv_back:
				ActivityEmailContact.this.finish();
				break;

			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs every time this screen is destroyed, whether a contact was picked or the user went
		// back.
		AppLearn.getInstance().clearChcheContactList();
	}

}
