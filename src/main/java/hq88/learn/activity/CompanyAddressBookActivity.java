/*
 * Shows one level of a company address book fetched from the server for a department uuid. Tapping
 * a department opens another instance of this screen for that department, and tapping a person
 * registers them as a chat friend and then opens ChatActivity. Two AsyncTasks do the network work,
 * and the fields filled on a tap carry the chosen contact to the registration reply. When the
 * server asks for re-login, secondaryAction's flag tells which request to resend.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterCompanyBook;
import hq88.learn.huanxin.charui.activity.ChatActivity;
import hq88.learn.model.ModelComanyAddress;
import hq88.learn.model.ModelComanyAddressItem;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class CompanyAddressBookActivity extends ActivityFrame {

	private ListView listView;
	private Button bt_company_name;
	private AdapterCompanyBook adapter;
	/**
	 * reciveTureName, reciveImage, reciveuuid and friendName are set from the tapped contact and
	 * read later by AsyncRegisterTask.onPostExecute. A retry through secondaryAction(0) resends
	 * friendName.
	 */
	private String reciveTureName;
	private String reciveImage;
	private String reciveuuid;
	/**
	 * Comes from the launching Intent and is sent with every directory request made by this
	 * screen.
	 */
	private String departmentUuid;
	private String friendName;
	private LinearLayout ll_content_root;
	private Button bt_company_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every new instance is added to the app's companyListActivity collection before any
		// loading starts.
		AppLearn.getInstance().companyListActivity.add(this);// 保存每次新建的activity
		// initVariable must run first, because it reads departmentUuid and sets the layout that
		// initView's findViewById calls depend on.
		initVariable();
		initView();
		bindData();
		initListener();
	}

	@Override
	protected void initVariable() {
		departmentUuid = getIntent().getStringExtra("departmentUuid");
		setContentView(R.layout.activity_company_address_book);
	}

	@Override
	protected void initView() {
		listView = (ListView) findViewById(R.id.lv_company_address_book);
		bt_company_name = (Button) findViewById(R.id.bt_company_name);
		bt_company_back = (Button) findViewById(R.id.bt_company_back);
		ll_content_root = (LinearLayout) findViewById(R.id.ll_content_root);
		// The launching Intent must carry departmentUuid, or equals throws here. The value "0"
		// hides the company back button.
		if (departmentUuid.equals("0")) {
			bt_company_back.setVisibility(View.GONE);
		}
	}

	/**
	 * Closes only this level, sliding in from the left, whereas the company back button hands off
	 * to exitCompanyBook.
	 */
	public void back(View view) {
		CompanyAddressBookActivity.this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void bindData() {
		if (NetWorkHelper.isNetworkAvailable(CompanyAddressBookActivity.this)) {
			CustomProgressDialog.createDialog(CompanyAddressBookActivity.this,
					null, true);
			// The list area stays hidden until AsyncFriendsTask.onPostExecute shows it again,
			// whatever the reply.
			ll_content_root.setVisibility(View.GONE);
			new AsyncFriendsTask().execute();
		} else {
			// When offline, no request is sent and no progress dialog is opened.
			showMsg(getString(R.string.net_access_error));
		}
	}

	@Override
	protected void initListener() {
		bt_company_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppLearn.getInstance().exitCompanyBook();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The dialog opens before branching. The self-chat branch closes it at once, and
				// the registration task closes it on any reply but 1004, which retries.
				CustomProgressDialog.createDialog(
						CompanyAddressBookActivity.this, null, true);
				ModelComanyAddressItem info = (ModelComanyAddressItem) adapter
						.getItem(position);
				// An isUser of "1" marks a person. Anything else is treated as a department and
				// opens a new instance of this activity for its DUuuid, so each level deeper
				// stacks one more screen.
				if (info.getIsUser().equals("1")) {
					reciveTureName = info.getDUname();
					reciveImage = info.getImagePath();
					reciveuuid = info.getDUuuid();
					friendName = info.getUsername();
					// Compares against the logged-in uuid from preferences, which defaults to "".
					if (reciveuuid.equals(pref.getString("uuid", ""))) {
						showMsg("不能和自己聊天");
						CustomProgressDialog.dismissProgressDialog();
					} else {
						new AsyncRegisterTask().execute(friendName);
					}
				} else {
					startActivity(new Intent(getApplicationContext(),
							CompanyAddressBookActivity.class).putExtra(
							"departmentUuid", info.getDUuuid()));
				}
			}
		});
	}

	@Override
	public int secondaryAction(int flag) {
		// Flag 1 re-runs the directory fetch and flag 0 re-registers the last friendName. Other
		// flags do nothing, and the result is always 0.
		switch (flag) {
		case 1:
			new AsyncFriendsTask().execute();
			break;
		case 0:
			new AsyncRegisterTask().execute(friendName);
			break;

		default:
			break;
		}
		return 0;
	}

	/**
	 * @description 获取企业通讯录
	 * 
	 */
	private final class AsyncFriendsTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			// Stays null if building or posting the request throws, and onPostExecute then treats
			// it as no reply.
			String _Result = null;
			try {
				// Because this is a HashMap, the order of parameters in the post body is not
				// fixed.
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("departmentUuid", departmentUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.company_address_url), paramsPairs);
				Log.i("company", _Result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					ModelComanyAddress obj = JsonUtil.parseCompanyAddress(result);
					// Code 1000 is success: the department name titles the header button, and a
					// new adapter replaces any earlier list. Any other code calls secondaryLogin
					// with flag 1, which secondaryAction maps to re-running this fetch.
					if (obj.getCode() == 1000) {
						bt_company_name.setText(obj.getDepartmentName());
						adapter = new AdapterCompanyBook(getApplicationContext(),
								obj.getList());
						listView.setAdapter(adapter);
					} else {
						secondaryLogin(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs after success, an error code, a parse exception and a null reply alike, so the
			// list is never left hidden behind the dialog.
			ll_content_root.setVisibility(View.VISIBLE);
			CustomProgressDialog.dismissProgressDialog();
		}
	}

	/**
	 * @description 注册环信好友
	 * 
	 */
	private final class AsyncRegisterTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... param) {
			String _Result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				// param[0] is the tapped contact's username, i.e. friendName.
				map.put("username", param[0]);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.register_hx_friend_url),
						paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// On 1000, sender name, image and uuid come from preferences. When a key is
					// missing, its default is a placeholder string instead of the real value.
					if (code == 1000) {
						Intent intent = new Intent(getApplicationContext(),
								ChatActivity.class);
						intent.putExtra("userId", friendName);
						intent.putExtra("fromWhere", "1");
						intent.putExtra("chatName", reciveTureName);
						intent.putExtra("sendTureNamne",
								pref.getString("truename", "sendTureNamne"));
						intent.putExtra("sendImage",
								pref.getString("imagepath", "sendImage"));
						intent.putExtra("senduuid",
								pref.getString("uuid", "senduuid"));
						intent.putExtra("reciveTureName", reciveTureName);
						intent.putExtra("reciveImage", reciveImage);
						intent.putExtra("reciveuuid", reciveuuid);
						startActivity(intent);
						CustomProgressDialog.dismissProgressDialog();
					} else if (code == 1004) {
						secondaryLogin(0);
					} else {
						CustomProgressDialog.dismissProgressDialog();
						// optString returns "" when the reply has no message field.
						showMsg(jsonObject.optString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					CustomProgressDialog.dismissProgressDialog();
				}
			} else {
				CustomProgressDialog.dismissProgressDialog();
			}
		}
	}
}
