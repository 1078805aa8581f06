/*
 * Shows a dialog-styled screen offering an app update that the user may decline. The "activity"
 * extra is split at its first newline into a title and a body. Update clears the app's update-hint
 * flag, starts UpdateService and closes the dialog. Cancel only clears the flag and closes it.
 * Touches outside the window pass to the windows behind, and the outside event this screen
 * receives is consumed, so the dialog stays open.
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

public class ActivityUpdateDialog extends Activity {
	
	private TextView dialogMessage,tv_update_dialog_title;
	private TextView tv_positiveButton,tv_negativeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//窗口外的触摸事件传给后面的窗口
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// 接收窗口外的触摸事件
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		setContentView(R.layout.update_dialog);
		
		tv_update_dialog_title = (TextView) findViewById(R.id.tv_update_dialog_title);
		dialogMessage = (TextView) findViewById(R.id.tv_message_content);
		tv_positiveButton = (TextView) findViewById(R.id.tv_positiveButton);
		tv_negativeButton = (TextView) findViewById(R.id.tv_negativeButton);
		
		String message = getIntent().getExtras().getString("activity");
		String titleMessage = null,contentMessage = null;
		try {
			// For "Title\nBody" the title is "Title" and the body is "\nBody", with the newline
			// kept. If there is no newline, indexOf gives -1 and substring throws; the exception
			// is caught, both stay null, and both views show no text.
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
				// Both buttons clear the flag, so this dialog is not offered again while that flag
				// stays false.
				AppLearn.getInstance().setIsHintUpdate(false);
				Intent intent = new Intent(AppLearn.getInstance(),UpdateService.class);
				AppLearn.getInstance().startService(intent );
				finish();
			}
		});
		tv_negativeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppLearn.getInstance().setIsHintUpdate(false);
				finish();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking starts here, and onPause ends it under the same page name.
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
		// Back is not intercepted, so unlike the forced dialog this one closes on back.
		return super.onKeyDown(keyCode, event);
	}

}
