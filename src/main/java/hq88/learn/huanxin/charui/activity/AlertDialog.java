/*
 * Shows a message in an activity styled as a dialog and reports the choice through the activity
 * result. The intent extras "title", "msg" and "cancel" control the text and whether the cancel
 * button is shown.
 */
package hq88.learn.huanxin.charui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hq88.zhubao.R;

/**
 * 提示框：title、msg，cancel为false时不显示取消，确定时返回RESULT_OK
 */
public class AlertDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		String title = getIntent().getStringExtra("title");
		// With no "title" extra the title view is removed from the layout, not left blank.
		if (title != null) {
			tv_title.setText(title);
		} else {
			tv_title.setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.tv_msg)).setText(getIntent().getStringExtra("msg"));
		View btn_cancel = findViewById(R.id.btn_cancel);
		// The cancel button is shown unless "cancel" is explicitly false.
		if (!getIntent().getBooleanExtra("cancel", true)) {
			btn_cancel.setVisibility(View.GONE);
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_CANCELED, the same result as closing the activity with the back
				// key.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
