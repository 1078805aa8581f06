package hq88.learn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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

/**
 * 修改个性签名，当前签名在"currentSign"参数中；保存成功后以结果码303返回
 */
public class ActivityMySign extends ActivityFrame {

	private RelativeLayout rl_title;
	private TextView tv_commit;
	private EditText et_sign;
	private SharedPreferences pref;
	private String currentSign;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		bindData();
		initListener();
	}

	@Override
	protected void initVariable() {
		pref = getShareData();
		currentSign = getIntent().getStringExtra("currentSign");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_sign);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		et_sign = (EditText) findViewById(R.id.et_sign);
	}

	@Override
	protected void initListener() {
		rl_title.setOnClickListener(new myOnClickListener());
		tv_commit.setOnClickListener(new myOnClickListener());
	}

	@Override
	protected void bindData() {
		if (currentSign != null) {
			et_sign.setText(currentSign);
			et_sign.setSelection(currentSign.length());
		}
	}

	@Override
	public int secondaryAction(int type) {
		if (type == 0) {
			new AsyncMySignCommitTask().execute();
		}
		return 0;
	}

	private class myOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_title:
				ActivityMySign.this.finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case R.id.tv_commit:
				new AsyncMySignCommitTask().execute();
				break;
			}
		}
	}

	private final class AsyncMySignCommitTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String _Result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("signature", et_sign.getText().toString().trim());
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : map.entrySet()) {
					paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
						+ getString(R.string.updateMyData_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		@Override
		protected void onPostExecute(String _Result) {
			if (_Result == null) {
				showMsg(getString(R.string.net_access_error));
				return;
			}
			try {
				ModelResultInt _Info = JsonUtil.parseResultIntJson(_Result);
				if (_Info.getCode() == 1000) {
					showMsg(_Info.getMessage());
					Intent intent = new Intent();
					intent.putExtra("currentSign", et_sign.getText().toString().trim());
					setResult(303, intent);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				} else if (_Info.getCode() == 1001) {
					showMsg(_Info.getMessage());
				} else if (_Info.getCode() == 1004) {
					secondaryLogin(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg("提交失败！");
			}
		}
	}
}
