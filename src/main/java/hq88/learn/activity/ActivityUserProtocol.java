/*
 * Shows the user agreement in a WebView, loaded from the app's API head plus a path from string
 * resources. onCreate sets the layout, binds the back image and web view, attaches the back
 * listener, then starts the load. Both the back key and the back image close the screen with a
 * slide-up-in, slide-down-out transition.
 */
package hq88.learn.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;

public class ActivityUserProtocol extends ActivityFrame {

	private ImageView im_back_setting;
	private WebView wv_content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	public int secondaryAction(int actionKind) {
		return 0;
	}

	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_user_protocol);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set right after the activity starts finishing, so it replaces the
		// default exit animation.
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
	}
	
	@Override
	protected void initView() {
		im_back_setting = (ImageView) this.findViewById(R.id.im_back_setting);
		wv_content = (WebView) this.findViewById(R.id.wv_content);
	}

	@Override
	protected void initListener() {
		im_back_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
			}
		});
	}

	@Override
	protected void bindData() {
		// The page is fetched fresh each time the screen is created; nothing is cached here.
		wv_content.loadUrl(AppLearn.getInstance().getApiHead()+getString(R.string.user_agreement));
	}
}
