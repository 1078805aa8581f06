/*
 * Shows report pages in a WebView: personal, department, company and points statistics. It also
 * opens separate activities for ranking, records, notes and sharing. Two fields track the current
 * page: url, a string resource id for the page path, and currentWeb, a short code ("51", "57",
 * "58" or "53"). Tab clicks, broadcasts registered in onCreate and a page code read from the
 * application object in onResume all set these fields and then call loadWebContent. That method
 * highlights the matching tab and loads the page's full address. Broadcasts "1" and "2" also slide
 * the title bar out of view or back in.
 */
package hq88.learn.activity.fragment.subpageFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.ActivityStudyKing;
import hq88.learn.activity.ActivityProductList;
import hq88.learn.activity.LearnNotesActivity;
import hq88.learn.activity.LearnRecordActivity;
import hq88.learn.activity.LearnShareActivity;
import hq88.learn.activity.fragment.FragmentBase;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;
import hq88.learn.view.MyWebView;
import hq88.learn.web.MyWebViewClient;

/**
 * 主页下的报表
 */
public class SubFragmentBaoBiao extends FragmentBase {
	/**
	 * Holds "1" when the screen is at least 768 dp wide and "0" otherwise; it is sent as the
	 * bigScreen query parameter.
	 */
	private String bigScreen; // 是否在大屏加载网页
	private View view;
	private LinearLayout ll_title1;
	private int isManage;
	/**
	 * Screen width in density-independent pixels, not raw pixels.
	 */
	private int screenWidth;
	private MyBroadcast myBroadcast;
	private AppLearn app;
	private String baoBiaoType;
	private static final String ANDROID = "0";
	private static final String EBEN = "1";
	private LinearLayout ll_item_grbb, ll_item_bmbb, ll_item_gsbb,ll_item_jf, ll_item_gspm, ll_item_jl, ll_item_bj,ll_item_fx;
	
	private MyWebView mWebView;
	/**
	 * A string resource id, not an address; its value picks both the page path and the highlighted
	 * tab.
	 */
	private int url;
	/**
	 * Code of the page now loaded; clicks compare against it so the same page is not reloaded.
	 */
	private String currentWeb;
	private String loadPageType;
	/**
	 * True when the last tab click targets a report page in the WebView, and false when it opens
	 * another activity.
	 */
	private boolean isUpdataBaobiao;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Non-managers always start on the personal report. Managers with userType 2 also start
		// there, and all other managers start on the company report.
		isManage = pref.getInt("isManage", 0);
		if (isManage == 0) {
			currentWeb = "51";
			url = R.string.excel_url; // 个人报表
			loadPageType = "51";
		} else {
			if (pref.getInt("userType", 0) == 2) {
				// 默认进入个人报表
				currentWeb = "51";
				url = R.string.excel_url; // 个人报表
				loadPageType = "51";
			} else {
				currentWeb = "57";
				url = R.string.excel_gs_url; // 公司报表
				loadPageType = "57";
			}
		}
		
		app = AppLearn.getInstance();
		
		// Only actions "53", "51", "1" and "2" reach MyBroadcast; other report codes such as "57"
		// or "58" arrive only through onResume.
		myBroadcast = new MyBroadcast();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("53");		// 积分排行
		myIntentFilter.addAction("51");		// 个人报表
		myIntentFilter.addAction("1");		// 隐藏分类栏
		myIntentFilter.addAction("2");		// 显示分类栏
		getActivity().registerReceiver(myBroadcast, myIntentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The progress dialog opened in loadAnim is closed by stopAnim inside the first page load,
		// which onResume triggers.
		view = inflater.inflate(R.layout.subfragment_baobiao, null);
		isUpdataBaobiao = false;
		loadAnim();
		setViews();
		setData();
		return view;
	}

	/**
	 * 初始化view
	 */
	private void setViews() {
		ll_title1 = (LinearLayout) view.findViewById(R.id.ll_title);
		mWebView = (MyWebView) view.findViewById(R.id.web_baobiao);
		
		ll_item_gsbb = (LinearLayout) view.findViewById(R.id.ll_item_gsbb);
		ll_item_bmbb = (LinearLayout) view.findViewById(R.id.ll_item_bmbb);
		ll_item_grbb = (LinearLayout) view.findViewById(R.id.ll_item_grbb);
		ll_item_gspm = (LinearLayout) view.findViewById(R.id.ll_item_gspm);
		ll_item_jf = (LinearLayout) view.findViewById(R.id.ll_item_jf);
		ll_item_jl = (LinearLayout) view.findViewById(R.id.ll_item_jl);
		ll_item_bj = (LinearLayout) view.findViewById(R.id.ll_item_bj);
		ll_item_fx = (LinearLayout) view.findViewById(R.id.ll_item_fx);
		
		ll_item_gsbb.setOnClickListener(new MyOnClickListener());
		ll_item_bmbb.setOnClickListener(new MyOnClickListener());
		ll_item_grbb.setOnClickListener(new MyOnClickListener());
		ll_item_gspm.setOnClickListener(new MyOnClickListener());
		ll_item_jf.setOnClickListener(new MyOnClickListener());
		ll_item_jl.setOnClickListener(new MyOnClickListener());
		ll_item_bj.setOnClickListener(new MyOnClickListener());
		ll_item_fx.setOnClickListener(new MyOnClickListener());

		mWebView.setVerticalScrollBarEnabled(false);

	}

	private void setData() {
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		mWebView.setWebViewClient(new MyWebViewClient(null));
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {

			}
		});
		// 获取屏幕宽度
		DisplayMetrics mertics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mertics);
		// Example: a 1536-pixel-wide screen at density 2.0 gives 768 dp, so bigScreen becomes "1".
		screenWidth = (int) (mertics.widthPixels / mertics.density);
		if (screenWidth >= 768) {
			bigScreen = "1";
		} else {
			bigScreen = "0";
		}

	}

	//加载网络内容
	private void loadWebContent() {
		try {
			// Clears all four report tabs first so that only the one matching url ends up
			// selected.
			setButtonClose();

			switch (url) {
			case R.string.excel_url:
				ll_item_grbb.setSelected(true);
				break;
			case R.string.excel_bm_url:
				ll_item_bmbb.setSelected(true);
				break;
			case R.string.excel_gs_url:
				ll_item_gsbb.setSelected(true);
				break;
			// Any other resource id, such as score_url, marks the points tab.
			default:
				ll_item_jf.setSelected(true);
				break;
			}
			
			// Nothing is inserted between the resource string and "uuid=", so any query separator
			// must come from the resource string itself.
			String excelUri = AppLearn.getInstance().getApiHead()
					+ getString(url) + "uuid=" + pref.getString("uuid", "")
					+ "&ticket=" + pref.getString("ticket", "") + "&bigScreen="
					+ bigScreen;

			// Called before loadUrl so that it runs ahead of the WebView's request for the same
			// address.
			SimpleClient.synCookies(getActivity(), excelUri);
			mWebView.loadUrl(excelUri);
			mWebView.setVisibility(View.VISIBLE);
			// The dialog closes as soon as the load is issued, not when the page finishes.
			stopAnim();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadAnim() {
		CustomProgressDialog.createDialog(getActivity(), null, true);
	}

	private void stopAnim() {
		CustomProgressDialog.dismissProgressDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		isUpdataBaobiao = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate, on the same activity.
		getActivity().unregisterReceiver(myBroadcast);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads a page code set elsewhere in the app. For example, "58" switches to the department
		// report, and any unknown non-null code falls back to the points page "53".
		baoBiaoType = app.getLearnPageUpdata();
		
		if(baoBiaoType != null && !currentWeb.equals(baoBiaoType)){
			
			switch (baoBiaoType) {
			case "51":
				currentWeb = "51";
				url = R.string.excel_url;
				break;
			case "57":
				currentWeb = "57";
				url = R.string.excel_gs_url;
				break;
			case "58":
				currentWeb = "58";
				url = R.string.excel_bm_url;
				break;
			default:
				currentWeb = "53";
				url = R.string.score_url;
				break;
			}
			
			loadWebContent();
		}else {
			// When no new code is waiting, the current page is reloaded on every resume.
			loadWebContent();
		}
		
		
	}
	
	/**
	 * 设置按钮为未选中
	 */
	private void setButtonClose(){
		ll_item_grbb.setSelected(false);
		ll_item_bmbb.setSelected(false);
		ll_item_gsbb.setSelected(false);
		ll_item_jf.setSelected(false);
	}

	@Override
	public int secondaryAction(int flag) {
		try {
			setButtonClose();

			switch (url) {
			case R.string.excel_url:
				ll_item_grbb.setSelected(true);
				break;
			case R.string.excel_bm_url:
				ll_item_bmbb.setSelected(true);
				break;
			case R.string.excel_gs_url:
				ll_item_gsbb.setSelected(true);
				break;
			default:
				ll_item_jf.setSelected(true);
				break;
			}
			
			String excelUri = AppLearn.getInstance().getApiHead()
					+ getString(url) + "uuid=" + pref.getString("uuid", "")
					+ "&ticket=" + pref.getString("ticket", "") + "&bigScreen="
					+ bigScreen;

			SimpleClient.synCookies(getActivity(), excelUri);
			mWebView.loadUrl(excelUri);
			mWebView.setVisibility(View.VISIBLE);
			stopAnim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * 广播接收器
	 */
	private class MyBroadcast extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts "53" and "51" set the page and reload it even if that page is already
			// shown, unlike tab clicks.
			if (action.equals("53")) {
				currentWeb = "53";
				url = R.string.score_url;
				loadWebContent();
			}else if (action.equals("51")) {
				currentWeb = "51";
				url = R.string.excel_url;
				loadWebContent();
			}else if (action.equals("1")) {
				// The visibility checks make repeated hide or show broadcasts do nothing instead
				// of replaying the slide.
				if(ll_title1.getVisibility() == View.VISIBLE){
					hideCourseMenu(ll_title1);
				}
			}else if(action.equals("2")){
				if(ll_title1.getVisibility() == View.GONE){
					showCourseMenu(ll_title1);
				}
			}
		}
		
	}
	
	//显示学习分类
	private void showCourseMenu(View view) {
		// Slides the view from one of its own heights above its place down into position over 400
		// ms.
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
				0.0F, Animation.RELATIVE_TO_SELF, -1.0F,
				Animation.RELATIVE_TO_SELF, 0.0F);
		mShowAction.setDuration(400);
		view.setAnimation(mShowAction);
		view.setVisibility(View.VISIBLE);
	}
	
	//隐藏学习分类
	private void hideCourseMenu(View view) {
		// Slides the view up by its own height over 500 ms; visibility is set to GONE at once,
		// with the animation attached just before.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
				0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, -1.0F);
		mHiddenAction.setDuration(500);
		view.setAnimation(mHiddenAction);
		view.setVisibility(View.GONE);
	}
	
	/**
	 * Each tab gets its own instance, so clickWeb and activityIntent are kept per tab and are not
	 * shared.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		private String clickWeb;
		private Intent activityIntent;
		private Intent intent_productList = new Intent(
				getActivity(), ActivityProductList.class);
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_item_gsbb:// 公司报表
				// Users with userType 2 are sent to the product list instead of the company
				// report, department report or company ranking.
				if (pref.getInt("userType", 0) == 2) {
					startActivity(intent_productList);
					return;
				}
				clickWeb = "57";
				url = R.string.excel_gs_url; // 公司报表
				isUpdataBaobiao = true;
				break;
			case R.id.ll_item_bmbb:// 部门报表
				if (pref.getInt("userType", 0) == 2) {
					startActivity(intent_productList);
					return;
				}
				clickWeb = "58";
				url = R.string.excel_bm_url; // 部门报表
				isUpdataBaobiao = true;
				break;
			case R.id.ll_item_grbb:// 个人报表
				clickWeb = "51";
				url = R.string.excel_url; // 个人报表
				isUpdataBaobiao = true;
				break;
			case R.id.ll_item_gspm:// 公司排名
				if (pref.getInt("userType", 0) == 2) {
					startActivity(intent_productList);
					return;
				}
				activityIntent = new Intent(getActivity(), ActivityStudyKing.class);
				isUpdataBaobiao = false;
				break;
			case R.id.ll_item_jf:// 积分统计
				clickWeb = "53";
				url = R.string.score_url;
				isUpdataBaobiao = true;
				break;
			case R.id.ll_item_jl:// 记录
				activityIntent = new Intent(getActivity(), LearnRecordActivity.class);
				isUpdataBaobiao = false;
				break;
			case R.id.ll_item_bj: // 笔记
				activityIntent = new Intent(getActivity(), LearnNotesActivity.class);
				isUpdataBaobiao = false;
				break;
			case R.id.ll_item_fx: // 分享
				activityIntent = new Intent(getActivity(), LearnShareActivity.class);
				isUpdataBaobiao = false;
				break;

			default:
				break;
			}
			
			if (isUpdataBaobiao) {
				// Only loads the report when it differs from the one shown; clicking the current
				// tab does nothing.
				if (!clickWeb.equals(currentWeb)) {
					currentWeb = clickWeb;
					loadWebContent();
				}
			}else {
				// Reached for the ranking, record, notes and share tabs, which set activityIntent
				// above.
				startActivity(activityIntent);
			}
		}
		
	}

}
