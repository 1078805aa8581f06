/*
 * Shows a score web page inside ActivityMain, with a back control that opens the host's menu and a
 * mail icon that reflects the unread count. onCreateView sets up the WebView and takes the
 * preferences from the host, onActivityCreated wires the two clicks, and onResume refreshes the
 * icon and calls secondaryLogin(0). secondaryAction builds the score URL from the API head and the
 * stored uuid and ticket, syncs cookies for it and loads it, so it needs pref, which onCreateView
 * sets.
 */
package hq88.learn.activity.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.ActivityMyEmail;
import hq88.learn.utility.SimpleClient;
import hq88.learn.web.MyWebViewClient;

public class FragmentScore extends FragmentBase {
	
	private TextView back;
	private ImageView email;
	private WebView mWebView;
	/**
	 * Set in onCreateView from ActivityMain; secondaryAction reads uuid and ticket from it.
	 */
	private SharedPreferences pref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_score, null);
		back = (TextView) view.findViewById(R.id.iv_back);
		email = (ImageView) view.findViewById(R.id.iv_email);
		mWebView = (WebView) view.findViewById(R.id.web_score);

		// JavaScript lets the loaded page run its scripts, while wide viewport and built-in zoom
		// let a wide page be fitted to the screen and scaled.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);

		mWebView.setWebViewClient(new MyWebViewClient(null));
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
			}
		});
		
		// The cast requires the host activity to be ActivityMain; any other host throws
		// ClassCastException here.
		pref = ((ActivityMain)getActivity()).getPref();
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
		
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The icon is chosen on every resume, so it follows unread counts that change elsewhere,
		// for example after returning from ActivityMyEmail.
		if(AppLearn.getInstance().getUnreadCount() == 0){
			email.setImageResource(R.drawable.email_no_message);
		}else{
			email.setImageResource(R.drawable.email_yes_message);
		}
		// Runs on every resume, after the icon update; this class's secondaryAction ignores the
		// flag it receives.
		super.secondaryLogin(0);
		
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i("yafend", "onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("yafend", "onStop");
	}

	protected void initListener() {
		back.setOnClickListener(new MyOnClickListener());
		email.setOnClickListener(new MyOnClickListener());
	}

	/**
	 * The flag goes under the "activity" extra; the mail click passes an empty string.
	 */
	protected void openActivity(Class<?> pClass, String flag) {
		Intent _Intent = new Intent();
		_Intent.setClass(getActivity(), pClass);
		_Intent.putExtra("activity", flag);
		startActivity(_Intent);
	}

	/**
	 * Not an override, so the host has to forward key events here. Back steps back in the WebView
	 * history and consumes the key when there is history; otherwise false lets the host handle it.
	 */
	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
	
	@Override
	public int secondaryAction(int flag) {
		try {
			// Missing preferences yield empty uuid and ticket values in the query.
			String uri=AppLearn.getInstance().getApiHead()+getString(R.string.score_url)+"uuid="+pref.getString("uuid", "")+"&ticket="+pref.getString("ticket", "");
			// Cookies are synced for this exact URI before loadUrl, so the page request carries
			// them.
			SimpleClient.synCookies(getActivity(), uri);
			mWebView.loadUrl(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * One listener type serves both controls and dispatches on the clicked view's id.
	 */
	private final class MyOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				ActivityBase base = (ActivityBase)getActivity();
				base.showMenu();
				break;
			case R.id.iv_email:
				openActivity(ActivityMyEmail.class, "");
				break;
			default:
				break;
			}
		}

	}

}
