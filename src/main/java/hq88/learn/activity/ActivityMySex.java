package hq88.learn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
 * 选择性别：1男 2女 3保密，当前性别在"currentSex"参数中；点选即提交，成功后以结果码301返回
 */
public class ActivityMySex extends ActivityFrame {

	private RelativeLayout rl_title;
	private RelativeLayout rl_male;
	private RelativeLayout rl_female;
	private RelativeLayout rl_secret;
	private TextView tv_male_check;
	private TextView tv_female_check;
	private TextView tv_secret_check;
	private SharedPreferences pref;
	private String currentSex;
	private String newSex;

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
		currentSex = getIntent().getStringExtra("currentSex");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_my_sex);
		rl_title = (RelativeLayout) findViewById(R.id.rl_title);
		rl_male = (RelativeLayout) findViewById(R.id.rl_male);
		rl_female = (RelativeLayout) findViewById(R.id.rl_female);
		rl_secret = (RelativeLayout) findViewById(R.id.rl_secret);
		tv_male_check = (TextView) findViewById(R.id.tv_male_check);
		tv_female_check = (TextView) findViewById(R.id.tv_female_check);
		tv_secret_check = (TextView) findViewById(R.id.tv_secret_check);
	}

	@Override
	protected void initListener() {
		rl_title.setOnClickListener(new myOnClickListener());
		rl_male.setOnClickListener(new myOnClickListener());
		rl_female.setOnClickListener(new myOnClickListener());
		rl_secret.setOnClickListener(new myOnClickListener());
	}

	@Override
	protected void bindData() {
		showCheck(currentSex);
	}

	private void showCheck(String sex) {
		tv_male_check.setVisibility("1".equals(sex) ? View.VISIBLE : View.INVISIBLE);
		tv_female_check.setVisibility("2".equals(sex) ? View.VISIBLE : View.INVISIBLE);
		tv_secret_check.setVisibility("1".equals(sex) || "2".equals(sex) ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public int secondaryAction(int type) {
		if (type == 0) {
			new AsyncMySexCommitTask().execute();
		}
		return 0;
	}

	private class myOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_title:
				ActivityMySex.this.finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				return;
			case R.id.rl_male:
				newSex = "1";
				break;
			case R.id.rl_female:
				newSex = "2";
				break;
			default:
				newSex = "3";
				break;
			}
			showCheck(newSex);
			new AsyncMySexCommitTask().execute();
		}
	}

	private final class AsyncMySexCommitTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String _Result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("sex", newSex);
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
					intent.putExtra("currentSex", newSex);
					setResult(301, intent);
					finish();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				} else if (_Info.getCode() == 1001) {
					showMsg(_Info.getMessage());
					showCheck(currentSex);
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
