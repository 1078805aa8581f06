/*
 * Lets the user edit one name field, posts it to the server, and returns the new value to the
 * caller. onCreate reads the current name from the launching intent's "currentLoginName" extra,
 * fills the field and then wires the listeners. The commit text stays disabled until the field is
 * edited and non-empty. Tapping it, or a repeat after a re-login, runs the background commit task.
 * Its reply either closes the screen with the new name or shows the server message.
 */
package hq88.learn.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.ModelResultInt;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityMyLoginName extends ActivityFrame {

	private RelativeLayout rl_title;
	private TextView tv_commit;
	private EditText et_loginName;
	private SharedPreferences pref;
	private String currentLoginName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		// The field is filled before the text watcher is attached, so setting the initial name
		// does not enable the commit text; only a user edit does.
		bindData();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// setOnClickListener in initListener marks the commit text clickable; resetting it here,
		// after onCreate, keeps it inert until the watcher sees a change.
		tv_commit.setClickable(false);
		tv_commit.setFocusable(false);
	}
	@Override
	protected void initVariable() {
		pref = getShareData();
		// getExtras() is dereferenced directly, so the starting intent must carry an extras
		// bundle.
		currentLoginName = getIntent().getExtras().getString("currentLoginName");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_login_name);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		et_loginName = (EditText) findViewById(R.id.et_loginName);
	}

	@Override
	protected void initListener() {
		rl_title.setOnClickListener(new myOnClickListener());
		tv_commit.setOnClickListener(new myOnClickListener());
		et_loginName.addTextChangedListener(new TextWatcher() {
			
			@SuppressLint("ResourceAsColor")
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any non-empty text, even a single space, enables the commit text in the first
				// ARGB colour; clearing the field disables it and turns it grey.
				if (s.length()>0) {
					tv_commit.setClickable(true);
					tv_commit.setFocusable(true);
					tv_commit.setTextColor(0xff157FB2);
				}else {
					tv_commit.setClickable(false);
					tv_commit.setFocusable(false);
					tv_commit.setTextColor(0xffcccccc);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected void bindData() {
		et_loginName.setText(currentLoginName);
	}

	@Override
	public int secondaryAction(int type) {
		// Only type 0 is handled. It is the flag onPostExecute passes to secondaryLogin on code
		// 1004, so the same commit is sent again after the re-login.
		if (type==0) {
			new AsyncMyLoginNameCommitTask().execute();
		}
		return 0;
	}

	private class myOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_title:
				ActivityMyLoginName.this.finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case R.id.tv_commit:
				new AsyncMyLoginNameCommitTask().execute();
				break;

			default:
				break;
			}

		}
	}

	private final class AsyncMyLoginNameCommitTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String _Result = null;
			Map<String, String> map = null;
			try {
				map = new HashMap<String, String>();
				// The stored uuid and ticket go with the request, empty if absent; the edited text
				// is sent under the key truename.
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("truename", "" + et_loginName.getText());
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// Any exception while posting is printed and leaves _Result null, which
				// onPostExecute ignores without showing anything.
				_Result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.updateMyData_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		@Override
		protected void onPostExecute(String _Result) {
			if (_Result != null) {
				try {
					ModelResultInt _Info = JsonUtil
							.parseResultIntJson(_Result);
					// Code 1000 closes the screen with result code 0 and the edited text in the
					// nLoginName extra; 1001 only shows the server message; 1004 re-logs in and
					// retries through secondaryAction; any other code does nothing.
					if (_Info.getCode() == 1000) {
						showMsg(_Info.getMessage());
						Intent intent = new Intent();
						intent.putExtra("nLoginName",
								et_loginName.getText() + "");
						ActivityMyLoginName.this.setResult(0, intent);
						ActivityMyLoginName.this.finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						return;
					} else if (_Info.getCode() == 1001)
						showMsg(_Info.getMessage());
					else if (_Info.getCode() == 1004) {
						secondaryLogin(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Only a reply that cannot be parsed shows the failure toast; a null reply
					// shows nothing.
					showMsg("提交失败！");
				}
			}
		}
	}

}
