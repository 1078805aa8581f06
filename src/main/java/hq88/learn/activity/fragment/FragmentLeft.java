/*
 * Side menu of the home screen: it shows the stored user's name and photo above a set of menu
 * rows, and each row restarts ActivityMain with a flag naming the section to show. onCreate takes
 * the preferences from the hosting ActivityMain, so the fragment only works inside that activity.
 * onCreate also registers a receiver for the "ACTION_HEAD" broadcast, which reloads the photo.
 * onCreateView binds the views and picks the client type; onActivityCreated adds the listeners and
 * the image loader. Logout posts the session values on a background task and then always returns
 * to the login screen.
 */
package hq88.learn.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.umeng.analytics.MobclickAgent;

import hq88.learn.activity.ActivityLogin;
import hq88.learn.cache.AsyncImageLoader;
import hq88.learn.cache.ImageCacheManager;
import hq88.learn.model.ModelResult;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.LogUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 首页侧边
 */
public class FragmentLeft extends Fragment {
	/**
	 * Menu rows; each row has a matching icon in the iv_ fields below, and a click marks both the
	 * row and its icon as selected.
	 */
	private View course, core, email, excel, recode, setting, share, myPage;
	private TextView logout;
	private ImageView mPhoto;
	private TextView mName;
	private TextView mDes;
	private View v_page;
	/**
	 * Preferences owned by ActivityMain; this class reads "isManage", "truename", "imagepath",
	 * "uuid" and "ticket" from them.
	 */
	private SharedPreferences pref;
	private ImageView iv_course,iv_core,iv_email,iv_excel,iv_recode,iv_setting,iv_share,iv_mypage;
	private AsyncImageLoader imageLoader;
	/**
	 * Registered on the host activity in onCreate and unregistered from it in onDestroy, so both
	 * calls must use the same activity.
	 */
	private SeetHead mBroadcastReceiver;
	private static final String ANDROID = "android";
	private static final String EBEN = "eben";
	/**
	 * Sent as "clientType" in the logout request; set to either EBEN or ANDROID in onCreateView.
	 */
	private String type;
	private int screenWidth;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration happens before the view exists, so the receiver is live for the whole
		// fragment lifetime, not just while the view is shown.
		registerBoradcastReceiver();
		pref = ((ActivityMain) getActivity()).getPref();
	}
	
	/**
	 * The receiver is registered on the activity rather than the fragment, so it lives as long as
	 * that registration and has to be removed explicitly.
	 */
	private void registerBoradcastReceiver(){
		mBroadcastReceiver = new SeetHead();  
        //注册广播    
		IntentFilter myIntentFilter = new IntentFilter();  
        myIntentFilter.addAction("ACTION_HEAD");  
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_left, null);
		course = view.findViewById(R.id.ll_course);
		core = view.findViewById(R.id.ll_core);
		email = view.findViewById(R.id.ll_email);
		excel = view.findViewById(R.id.ll_excel);
		recode = view.findViewById(R.id.ll_recode);
		setting = view.findViewById(R.id.ll_setting);
		share = view.findViewById(R.id.ll_share);
		myPage = view.findViewById(R.id.ll_mypage);
		iv_course = (ImageView)view.findViewById(R.id.iv_course);
		iv_core = (ImageView)view.findViewById(R.id.iv_core);
		iv_email = (ImageView)view.findViewById(R.id.iv_email);
		iv_excel = (ImageView)view.findViewById(R.id.iv_excel);
		iv_recode = (ImageView)view.findViewById(R.id.iv_recode);
		iv_setting = (ImageView)view.findViewById(R.id.iv_setting);
		iv_share = (ImageView)view.findViewById(R.id.iv_share);
		iv_mypage = (ImageView)view.findViewById(R.id.iv_mypage);
		mPhoto = (ImageView)view.findViewById(R.id.iv_photo);
		mName = (TextView)view.findViewById(R.id.tv_name);
		mDes = (TextView)view.findViewById(R.id.tv_description);
		logout = (TextView)view.findViewById(R.id.tv_logout);
		v_page = view.findViewById(R.id.v_page);
		DisplayMetrics mertics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mertics);
		// The width is in density-independent units: a 1536 px screen at density 2.0 gives 768 and
		// selects "eben"; a 720 px screen at density 2.0 gives 360 and selects "android".
		screenWidth=(int)(mertics.widthPixels/mertics.density);
		if(screenWidth>=768){
			type = EBEN ;
		}else{
			type = ANDROID;
		}
		// isManage 1 swaps the personal-page row for the mail row; any other value, including the
		// missing-key default 0, shows the personal page and hides mail.
		if(pref.getInt("isManage", 0) == 1){
			myPage.setVisibility(View.GONE);
			email.setVisibility(View.VISIBLE);
		}else{
			myPage.setVisibility(View.VISIBLE);
			email.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reports the end of the "MainScreen" page to Umeng analytics on every pause.
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; the receiver has to be removed from the same
		// activity it was registered on.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	private void initListener() {
		// Every clickable view gets its own instance of the same listener, which tells the views
		// apart by id.
		course.setOnClickListener(new MyOnCLickListener());
		core.setOnClickListener(new MyOnCLickListener());
		email.setOnClickListener(new MyOnCLickListener());
		excel.setOnClickListener(new MyOnCLickListener());
		recode.setOnClickListener(new MyOnCLickListener());
		setting.setOnClickListener(new MyOnCLickListener());
		share.setOnClickListener(new MyOnCLickListener());
		myPage.setOnClickListener(new MyOnCLickListener());
		mPhoto.setOnClickListener(new MyOnCLickListener());
		logout.setOnClickListener(new MyOnCLickListener());
		ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
		imageLoader = new AsyncImageLoader(getActivity(),
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		// Missing keys fall back to empty strings, so an unknown user gets a blank name, and the
		// photo load is given an empty path.
		mName.setText(pref.getString("truename", ""));
		mDes.setText("学习，随时随地！");
		imageLoader.loadBitmap(mPhoto, pref.getString("imagepath", ""), true);
	}

	/**
	 * Clears the highlight on every row and icon so that, after a click, only the row just chosen
	 * stays selected.
	 */
	private void selectorView() {
		course.setSelected(false);
		core.setSelected(false);
		email.setSelected(false);
		excel.setSelected(false);
		recode.setSelected(false);
		setting.setSelected(false);
		share.setSelected(false);
		myPage.setSelected(false);
		iv_course.setSelected(false);
		iv_core.setSelected(false);
		iv_email.setSelected(false);
		iv_excel.setSelected(false);
		iv_recode.setSelected(false);
		iv_setting.setSelected(false);
		iv_share.setSelected(false);
		iv_mypage.setSelected(false);
	}

	/**
	 * 打开传参数flag的Activity
	 * 
	 * @param pClass
	 * @param flag
	 */
	protected void openActivity(Class<?> pClass, String flag) {
		// The section name goes under the extra key "activity"; the target activity is restarted
		// with it instead of this fragment switching content itself.
		Intent _Intent = new Intent();
		_Intent.setClass(getActivity(), pClass);
		_Intent.putExtra("activity", flag);
		startActivity(_Intent);
	}

	/**
	 * 打开Activity
	 * 
	 * @param pClass
	 */
	protected void openActivity(Class<?> pClass) {
		Intent _Intent = new Intent();
		_Intent.setClass(getActivity(), pClass);
		startActivity(_Intent);
	}

	private final class MyOnCLickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Each row case first starts the activity, then clears all highlights, and then
			// selects only the clicked row and its icon.
			switch (v.getId()) {
			case R.id.ll_course:
				openActivity(ActivityMain.class, "course");
				selectorView();
				course.setSelected(true);
				iv_course.setSelected(true);
				break;
			case R.id.ll_core:
				openActivity(ActivityMain.class, "core");
				selectorView();
				core.setSelected(true);
				iv_core.setSelected(true);
				break;
			case R.id.ll_email:
				openActivity(ActivityMain.class, "email");
				selectorView();
				email.setSelected(true);
				iv_email.setSelected(true);
				break;
			case R.id.ll_excel:
				openActivity(ActivityMain.class, "excel");
				selectorView();
				excel.setSelected(true);
				iv_excel.setSelected(true);
				break;
			case R.id.ll_recode:
				openActivity(ActivityMain.class, "recode");
				selectorView();
				recode.setSelected(true);
				iv_recode.setSelected(true);
				break;
			case R.id.ll_setting:
				openActivity(ActivityMain.class, "setting");
				selectorView();
				setting.setSelected(true);
				iv_setting.setSelected(true);
				break;
			case R.id.ll_share:
				openActivity(ActivityMain.class, "share");
				selectorView();
				share.setSelected(true);
				iv_share.setSelected(true);
				break;
			case R.id.ll_mypage:
				openActivity(ActivityMain.class, "myPage");
				selectorView();
				myPage.setSelected(true);
				iv_mypage.setSelected(true);
				break;
			case R.id.iv_photo:
				// Only users with isManage 0 go to their personal page from the photo; managers
				// get no action, matching the hidden myPage row.
				int userType = pref.getInt("isManage", 0);
				if(userType == 0){
					openActivity(ActivityMain.class,"myPage");
					selectorView();
				}
				break;
			case R.id.tv_logout:
				// A new task is created on each click because an AsyncTask instance can be
				// executed only once.
				AsyncLogout _Task = new AsyncLogout();
				_Task.execute();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 发送注销请求
	 */
	private final class AsyncLogout extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				// The session values and client type are copied into form pairs; HashMap iteration
				// order is unspecified, so the parameter order is not fixed.
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("clientType", type);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {  
					    paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				 // The URL is the app's API head followed by the logout path resource; any
				 // exception is printed and leaves the result null.
				 _Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() +
				 getString(R.string.loginout_url), paramsPairs);
				LogUtil.e("_Result:"+_Result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result != null){
				ModelResult _Result = JsonUtil.parseResultJson(result);
				if(_Result.getCode().equals("1000")){
				}
			}
			// Logout goes to the login screen whatever the outcome, even on a null or unsuccessful
			// response. The host is finished and the app state cleared; a host the user has left
			// meanwhile has no screen to open or finish, but the state is cleared all the same.
			if (getActivity() != null) {
				openActivity(ActivityLogin.class);
				getActivity().finish();
			}
			AppLearn.getInstance().clear();
		}
	}
	
	/**
	 * Receives "ACTION_HEAD" broadcasts and reloads the side-menu photo from the "resLogo" extra
	 * through the shared image loader.
	 */
	class SeetHead extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String resLogo = intent.getExtras().getString("resLogo");
			imageLoader.loadBitmap(mPhoto, resLogo, true);
		}
	}
}
