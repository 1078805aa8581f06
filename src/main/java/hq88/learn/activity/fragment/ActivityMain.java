/*
 * Main screen with a single content frame. The "activity" extra on the launching or new intent
 * picks which fragment fills the frame, or opens settings. Four fixed controls open the address
 * book, the service page, the study circle and friend search. The key-down handler lets the score
 * page consume key events before the activity does.
 */
package hq88.learn.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.hq88.zhubao.R;

import hq88.learn.activity.ActiviySearchFriend;
import hq88.learn.activity.ActivitySetting;
import hq88.learn.activity.ActivityStudyFriendsCircle;
import hq88.learn.activity.CompanyAddressBookActivity;
import hq88.learn.activity.QyServiceActivity;

/**
 * 主界面：左侧菜单加内容区，内容区显示"activity"参数所指的页面；下方为通讯录、服务、学友圈和找学友
 */
public class ActivityMain extends ActivityBase implements View.OnClickListener {
	/**
	 * Preferences file "learn", shared with fragments through getPref.
	 */
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Loaded before super.onCreate, so getPref already returns the preferences during the base
		// class's creation work.
		pref = getSharedPreferences("learn", Context.MODE_PRIVATE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		findViewById(R.id.tv_main_address_book).setOnClickListener(this);
		findViewById(R.id.tv_main_service).setOnClickListener(this);
		findViewById(R.id.tv_main_study_circle).setOnClickListener(this);
		findViewById(R.id.btn_main_search_friend).setOnClickListener(this);
		// With no "activity" extra the key is null, and showFrame shows the learn page.
		showFrame(getIntent().getStringExtra("activity"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent instead of the one the
		// activity was created with.
		setIntent(intent);
		showFrame(intent.getStringExtra("activity"));
	}

	public SharedPreferences getPref() {
		return pref;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_address_book:
			startActivity(new Intent(this, CompanyAddressBookActivity.class).putExtra("departmentUuid", "0"));
			break;
		case R.id.tv_main_service:
			startActivity(new Intent(this, QyServiceActivity.class));
			break;
		case R.id.tv_main_study_circle:
			startActivity(new Intent(this, ActivityStudyFriendsCircle.class));
			break;
		case R.id.btn_main_search_friend:
			// The keyword is trimmed and may be empty. The search screen is still opened, with
			// empty job filters.
			String keyWord = ((EditText) findViewById(R.id.et_main_search_friend)).getText().toString().trim();
			startActivity(new Intent(this, ActiviySearchFriend.class).putExtra("keyWord", keyWord).putExtra("jobUuid", "").putExtra("jobName", ""));
			break;
		default:
			break;
		}
	}

	/**
	 * 按参数显示页面，没有参数时（及付款后）显示首页
	 */
	private void showFrame(String key) {
		Fragment _Frame = null;
		// "setting" opens a separate activity and leaves the current fragment in the frame.
		if ("setting".equals(key)) {
			startActivity(new Intent(this, ActivitySetting.class));
		} else if ("email".equals(key)) {
			// Records that the email page was reached from this activity, so the email page can
			// read the origin from the shared preferences.
			pref.edit().putString("FragmentEmailFrom", "ActivityMain").commit();
			_Frame = new FragmentEmail();
		} else if ("myPage".equals(key)) {
			_Frame = new FragmentMyPage();
		} else if ("course".equals(key)) {
			_Frame = new FragmentCollegePage();
		} else if ("recode".equals(key)) {
			_Frame = new FragmentRecode();
		} else if ("share".equals(key)) {
			_Frame = new FragmentShare();
		} else if ("core".equals(key)) {
			_Frame = new FragmentScore();
		} else if ("excel".equals(key)) {
			// 报表：页面建好后由广播切到报表子页
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new FragmentLearnPage()).commit();
			// Runs the replace right away, so FragmentLearnPage is attached before
			// ACTION_LEARN_LIST is sent. If the broadcast went out first, the page could miss it.
			getSupportFragmentManager().executePendingTransactions();
			sendBroadcast(new Intent("ACTION_LEARN_LIST"));
		} else if (key == null || "ActivityPaySuccessResult".equals(key)) {
			_Frame = new FragmentLearnPage();
		}
		if (_Frame != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, _Frame).commit();
		}
		// Runs for every key, including "setting" and unknown keys.
		showContent();
	}

	/**
	 * 积分页面先在网页内后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the score page consumes the key, for example a Back press, the activity does not
		// handle it. Otherwise normal handling, such as closing the activity, applies.
		Fragment _Frame = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		if (_Frame instanceof FragmentScore && ((FragmentScore) _Frame).onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
