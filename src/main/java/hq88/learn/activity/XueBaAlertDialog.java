/*
 * Shows a full-screen picture dialog chosen by the flag extra and closes on any touch that reaches
 * the activity.
 */
package hq88.learn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.hq88.zhubao.R;

public class XueBaAlertDialog extends Activity {
	private ImageView iv_dialog_icon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		String flag = getIntent().getStringExtra("flag");
		// companyRankings gets its own layout. Every other flag, including none, uses the xueba
		// layout, and only iv_qy_service replaces its icon.
		if("companyRankings".equals(flag)){
			this.setContentView(R.layout.company_rankings_alert_dialog); //排行榜的对话框不同
		}else{
			this.setContentView(R.layout.xueba_alert_dialog);
			if (flag!=null && flag.equals("iv_qy_service")) {
				iv_dialog_icon = (ImageView) this.findViewById(R.id.iv_dialog_icon);
				iv_dialog_icon.setImageResource(R.drawable.qy_service_dialog);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch event not consumed by a view finishes the dialog.
		finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
