/*
 * Shows a dialog-styled screen for an update the user cannot skip. It reads the "activity" extra
 * the same way: the text before the first newline is the title, and the rest, from the newline on,
 * is the body. Only the positive button has a listener. It clears the update-hint flag, starts
 * UpdateService and finishes. Touches outside the window and the back key are both consumed, so
 * the positive button is the only way out.
 */
package hq88.learn.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.umeng.analytics.MobclickAgent;

import hq88.learn.service.UpdateService;

public class ActivityUpdateDialogForce extends Activity {
	
	private TextView dialogMessage,tv_update_dialog_title;
	private TextView tv_positiveButton,tv_negativeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//窗口外的触摸事件不传给后面的窗口，也不关闭对话框
		setFinishOnTouchOutside(false);
		// 接收窗口外的触摸事件
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		setContentView(R.layout.update_dialog_force);
		tv_update_dialog_title = (TextView) findViewById(R.id.tv_update_dialog_title);
		dialogMessage = (TextView) findViewById(R.id.tv_message_content);
		tv_positiveButton = (TextView) findViewById(R.id.tv_positiveButton);
		// The negative button is looked up but gets no listener, so tapping it does nothing.
		tv_negativeButton = (TextView) findViewById(R.id.tv_negativeButton);
		
		String message = getIntent().getExtras().getString("activity");
		String titleMessage = null,contentMessage = null;
		try {
			// A message without a newline makes substring throw; the catch leaves both title and
			// body null.
			titleMessage = message.substring(0, message.indexOf("\n")) ;
			contentMessage = message.substring(message.indexOf("\n"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialogMessage.setText(contentMessage);
		tv_update_dialog_title.setText(titleMessage);
		
		tv_positiveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//点击立即更新后不再提示更新
				AppLearn.getInstance().setIsHintUpdate(false);
				Intent intent = new Intent(AppLearn.getInstance(),UpdateService.class);
				AppLearn.getInstance().startService(intent );
				finish();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		//点击对话框外部时消费事件，不关闭对话框
		if (MotionEvent.ACTION_OUTSIDE == action) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallowing back keeps the dialog open until the user taps update.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
