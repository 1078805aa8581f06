package hq88.learn.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;

/**
 * 关于：应用名称和版本
 */
public class ActivityAbout extends ActivityFrame {

	private ImageView iv_about_back;
	private TextView tv_about_name, tv_about_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_about);
		iv_about_back = (ImageView) findViewById(R.id.iv_about_back);
		tv_about_name = (TextView) findViewById(R.id.tv_about_name);
		tv_about_version = (TextView) findViewById(R.id.tv_about_version);
	}

	@Override
	protected void initListener() {
		iv_about_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void bindData() {
		tv_about_name.setText(getString(R.string.app_name));
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		tv_about_version.setText("版本v" + versionName);
	}

	@Override
	public int secondaryAction(int flag) {
		return 0;
	}
}
