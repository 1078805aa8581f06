/*
 * Hosts an email fragment in the ll_root container of a screen with no title bar, and records
 * "ActivityMyEmail" under FragmentEmailFrom in the "learn" preferences before adding it. Setup
 * runs in order: window feature and preferences, then layout, then the fragment transaction.
 */
package hq88.learn.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.LinearLayout;

import com.hq88.zhubao.R;

import hq88.learn.activity.fragment.FragmentEmail;

public class ActivityMyEmail extends FragmentActivity {

	private LinearLayout ll_root;

	private FragmentManager fm;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	private FragmentEmail fragmentEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 调用初始化组件
		initVariable();
		initView();
		initListener();
		bindData();
	}

	// 初始化变量
	protected void initVariable() {
		// Must come before setContentView in initView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pref = this.getSharedPreferences("learn", MODE_PRIVATE);
		editor = pref.edit();
		fragmentEmail = new FragmentEmail();
		fm = getSupportFragmentManager();
	}

	// 初始化控件
	protected void initView() {
		setContentView(R.layout.activity_my_email);
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
	}

	// 初始化监听器
	protected void initListener() {

	}

	// 绑定数据
	protected void bindData() {
		// 更新UI
		FragmentTransaction t = fm.beginTransaction();
		// Editor.commit writes synchronously, so the marker is stored before the fragment, added
		// by a transaction that runs later, starts.
		editor.putString("FragmentEmailFrom", "ActivityMyEmail").commit();
		// A screen rebuilt from saved state has its fragment back already.
		if (fm.findFragmentById(R.id.ll_root) == null) {
			t.add(R.id.ll_root, fragmentEmail);
		}
		t.commit();
	}

	/**
	 * Exposes the same "learn" preferences this screen writes to.
	 */
	public SharedPreferences getPref() {
		return pref;
	}

}
