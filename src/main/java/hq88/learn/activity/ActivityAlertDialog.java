package hq88.learn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hq88.zhubao.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 确认框：问题在"activity"参数中，确定时按问题返回结果码，给了IsCancel时返回RESULT_OK
 */
public class ActivityAlertDialog extends Activity {
	private static final Map<String, Integer> RESULTS = new HashMap<String, Integer>();
	static {
		RESULTS.put("确定要更新应用吗？", 2);
		RESULTS.put("确认清除缓存吗？", 3);
		RESULTS.put("确认注销登录吗？", 4);
		RESULTS.put("确认删除所选的选项吗？", 5);
		RESULTS.put("确认删除所选选项吗？", 6);
		RESULTS.put("确认删除吗？", 8);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		final String question = getIntent().getStringExtra("activity");
		findViewById(R.id.tv_title).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tv_msg)).setText(question);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		if (getIntent().getStringExtra("textYes") != null) {
			btn_ok.setText(getIntent().getStringExtra("textYes"));
		}
		final boolean isCancel = getIntent().getBooleanExtra("IsCancel", false);
		if (isCancel) {
			findViewById(R.id.btn_cancel).setVisibility(View.GONE);
		}
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer code = RESULTS.get(question);
				setResult(isCancel || code == null ? RESULT_OK : code);
				finish();
			}
		});
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult("确认删除所选选项吗？".equals(question) ? 7 : RESULT_CANCELED);
				finish();
			}
		});
	}
}
