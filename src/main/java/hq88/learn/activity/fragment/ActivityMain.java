package hq88.learn.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.hq88.zhubao.R;

/**
 * 主界面：左侧菜单加内容区，内容区显示"activity"参数所指的页面
 */
public class ActivityMain extends ActivityBase {
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pref = getSharedPreferences("learn", Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		showFrame(getIntent().getStringExtra("activity"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showFrame(intent.getStringExtra("activity"));
	}

	public SharedPreferences getPref() {
		return pref;
	}

	/**
	 * 按参数显示页面，没有参数时显示首页
	 */
	private void showFrame(String key) {
		Fragment _Frame = null;
		// settings
		if ("setting".equals(key)) {
			startActivity(new Intent(this, hq88.learn.activity.ActivitySetting.class));
		}

		// my data
		if ("ActivityPaySuccessResult".equals(key)) {
			// 付款并提交公司资料后回到首页
			key = null;
		}

		// mail
		if ("email".equals(key)) {
			pref.edit().putString("FragmentEmailFrom", "ActivityMain").commit();
			_Frame = new FragmentEmail();
		}

		// people
		android.view.View.OnClickListener peopleBar = new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				String keyWord = ((android.widget.EditText) findViewById(R.id.et_main_search_friend)).getText().toString().trim();
				if (v.getId() == R.id.tv_main_address_book) {
					startActivity(new Intent(ActivityMain.this, hq88.learn.activity.CompanyAddressBookActivity.class).putExtra("departmentUuid", "0"));
				} else if (v.getId() == R.id.tv_main_service) {
					startActivity(new Intent(ActivityMain.this, hq88.learn.activity.QyServiceActivity.class));
				} else {
					startActivity(new Intent(ActivityMain.this, hq88.learn.activity.ActiviySearchFriend.class).putExtra("keyWord", keyWord).putExtra("jobUuid", "").putExtra("jobName", ""));
				}
			}
		};
		findViewById(R.id.tv_main_address_book).setOnClickListener(peopleBar);
		findViewById(R.id.tv_main_service).setOnClickListener(peopleBar);
		findViewById(R.id.btn_main_search_friend).setOnClickListener(peopleBar);

		// course
		if ("myPage".equals(key)) {
			_Frame = new FragmentMyPage();
		}

		// college
		if ("course".equals(key)) {
			_Frame = new FragmentCollegePage();
		}
		if ("recode".equals(key)) {
			_Frame = new FragmentRecode();
		}
		if ("share".equals(key)) {
			_Frame = new FragmentShare();
		}
		if ("core".equals(key)) {
			_Frame = new FragmentScore();
		}

		// learning page
		if (key == null || "excel".equals(key)) {
			_Frame = new FragmentLearnPage();
			if ("excel".equals(key)) {
				// 报表：页面建好后由广播切到报表子页
				getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, _Frame).commit();
				getSupportFragmentManager().executePendingTransactions();
				sendBroadcast(new Intent("ACTION_LEARN_LIST"));
				_Frame = null;
			}
		}

		// study circle
		findViewById(R.id.tv_main_study_circle).setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				startActivity(new Intent(ActivityMain.this, hq88.learn.activity.ActivityStudyFriendsCircle.class));
			}
		});

		if (_Frame != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, _Frame).commit();
		}
		showContent();
	}

	/**
	 * 积分页面先在网页内后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Fragment _Frame = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (_Frame instanceof FragmentScore && ((FragmentScore) _Frame).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
