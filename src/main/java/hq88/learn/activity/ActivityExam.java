/*
 * Shows a course exam as a web page inside a WebView. Intent extras give the title, the course and
 * chapter uuids and a company flag. bindData calls secondaryLogin(0), and secondaryAction builds
 * the exam URL with the session uuid and ticket from shared preferences, syncs cookies for it and
 * loads it. The back key steps back through the WebView's history before it leaves the screen.
 */
package hq88.learn.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.utility.SimpleClient;
import hq88.learn.web.MyWebViewClient;

public class ActivityExam extends ActivityFrame {
	private String mCaptureUuid;
	private String mCourseUuid;
	private String mTitle;
	private String isCompany;

	private SharedPreferences pref;
	
	//view
	private RelativeLayout rl_title_back;
	private TextView tv_title;
	private WebView mWebView;

	private Activity ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		// bindData comes last because the load needs pref and mWebView, which are set by the calls
		// above.
		bindData();
	}

	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_course_exam);
		ctx = this;
		// 接受值
		Intent _Intent = getIntent();
		mTitle = _Intent.getStringExtra("course_title");
		mCourseUuid = _Intent.getStringExtra("courseUuid");
		// The captureUuid extra is sent as the chapterUuid parameter.
		mCaptureUuid = _Intent.getStringExtra("captureUuid");
		isCompany = _Intent.getStringExtra("isCompany");
		pref = getShareData();
		setNeedBackGesture(false);
	}

	@Override
	protected void initView() {
		rl_title_back = (RelativeLayout) findViewById(R.id.rl_title_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(mTitle);
		mWebView = (WebView) findViewById(R.id.web_exam);
		mWebView.getSettings().setJavaScriptEnabled(true); // 设置WebView属性,运行执行js脚本
		mWebView.getSettings().setBuiltInZoomControls(true); //支持缩放
		mWebView.getSettings().setUseWideViewPort( true );   // 将图片调整到适合webview的大小    
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
		mWebView.setWebViewClient(new MyWebViewClient(null)); // 当点击链接时,希望覆盖而不是打开新窗口
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
	}

	@Override
	protected void initListener() {
		rl_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Plays a slide-right animation, matching the back direction.
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});
	}

	@Override
	protected void bindData() {
		super.secondaryLogin(0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is used by the page history first; the screen closes only when there is no earlier
		// page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public int secondaryAction(int flag){
		try{
		 	// Appends the query straight onto the API head and the course_exam_rul resource.
		 	// Example: session uuid u, ticket t, course c, chapter p and flag 1 give
		 	// "...uuid=u&ticket=t&courseUuid=c&chapterUuid=p&isCompany=1".
		 	String uri = AppLearn.getInstance().getApiHead()
           	 	+ getString(R.string.course_exam_rul)
           	 	+ "uuid=" + pref.getString("uuid", "")
           	 	+ "&ticket=" + pref.getString("ticket", "")
           	 	+ "&courseUuid=" + mCourseUuid
           	 	+ "&chapterUuid=" + mCaptureUuid
           	 	+ "&isCompany=" + isCompany;
				  
		    // Cookies are synced for the URL before loadUrl, so the first page request carries
		    // them.
		    SimpleClient.synCookies(ctx, uri);
		    mWebView.loadUrl(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns 0 whatever the flag, and also when the load throws.
		return 0;
	}
}
