/*
 * Base fragment that gives subclasses the "learn" preferences and a notification manager, reports
 * page and session events to MobclickAgent, and logs in again in the background with stored
 * credentials. A subclass calls secondaryLogin with an action flag when it needs a fresh session.
 * AsyLoginTask then posts the saved credentials off the main thread, and on success it stores the
 * returned user fields and calls the subclass's secondaryAction with the same flag so the subclass
 * can repeat its request. Failures are retried through a per-fragment counter, and a
 * wrong-password reply sends the user back to the login screen.
 */
package hq88.learn.activity.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.NotificationCompat;
import com.easemob.util.EasyUtils;
import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.umeng.analytics.MobclickAgent;

import hq88.learn.activity.ActivityLogin;
import hq88.learn.huanxin.charui.utils.CommonUtils;
import hq88.learn.model.UserInfo;
import hq88.learn.utility.ActivityHolder;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class FragmentBase extends Fragment {
	protected SharedPreferences pref;
	// 存登录状态
	protected Editor editor;
	/**
	 * Counts re-login retries; it is reset to 0 on success and read by every AsyLoginTask, so at
	 * most five retries follow one failed attempt.
	 */
	protected int secondaryLoginTimes=0;
	private NotificationManager notificationManager;
	private static final int notifiId = 11;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = AppLearn.getInstance().getSharedPreferences("learn",
				Context.MODE_PRIVATE);
		editor = pref.edit();

		// getActivity() is non-null here because onCreate runs after the fragment is attached.
		notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
	}
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("MainScreen"); //统计页面，"MainScreen"为页面名称，可自定义
	}

	@Override
	public void onResume() {
		super.onResume();
        MobclickAgent.onPageStart("MainScreen");
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(getActivity());
	}
	@Override
	public void onStart() {
		super.onStart();
		MobclickAgent.onPause(getActivity());
	}
	
	protected void notifyNewMessage(EMMessage message) {
		//如果程序在后台已经不让再提示了
		if(!EasyUtils.isAppRunningForeground(getActivity())){
			return;
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				getActivity()).setSmallIcon(R.drawable.logo).setWhen(
				System.currentTimeMillis()).setAutoCancel(true);

		String ticker = CommonUtils.getMessageDigest(message, getActivity());
		if (message.getType() == Type.TXT) {
			// Bracketed tokens of two or three characters are shown as [表情]; for example "ok[:)]"
			// becomes "ok[表情]".
			ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
		}
		
		mBuilder.setTicker(message.getFrom() + ": " + ticker);
		
        Notification notification = mBuilder.build();
		notificationManager.notify(notifiId,notification);
		notificationManager.cancel(notifiId);

	}
	
	public  void secondaryLogin(int actionflag){
		// Credentials come from the mloginname, muserpass and mtype preferences, and missing ones
		// are sent as empty strings.
		new AsyLoginTask(pref.getString("mloginname", ""), pref.getString(
				"muserpass", ""), pref.getString("mtype", ""),actionflag).execute();

		
	}
	
    private class AsyLoginTask extends AsyncTask<Void, Void, String>{
    	private String name,pass,type;
    	private int flag;
    	public AsyLoginTask(String name,String pass,String type ,int flag){
    		this.name = name;
    		this.pass = pass;
    		this.type = type;
    		this.flag = flag;
    		
    	}
		@Override
		protected String doInBackground(Void... params) {
			// Any failure while building or sending the request leaves the result null, which
			// onPostExecute treats as a failed attempt.
			String _Result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", name);
				map.put("password", pass);
				map.put("clientType", type);

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				Log.i("yafend", "二次请求" + name);
				_Result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead() + getString(R.string.login_url),
						paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			return _Result;
		}
		@Override
		protected void onPostExecute(String result) {
			Log.i("yafend","二次登陆结果:"+result);
			try {
				if (result != null) {
					// 解析JSON
					UserInfo _Info = JsonUtil.parseLoginJson(result);
					// On code 1000 the counter is reset and every returned field is committed
					// before secondaryAction runs, so the preferences already hold the new uuid
					// and ticket when the subclass acts.
					if (_Info.getCode() == 1000) {
						secondaryLoginTimes = 0;
                	
						editor.putString("uuid", _Info.getUuid());
						editor.putString("ticket", _Info.getTicket());
						editor.putString("username", _Info.getUsername());
						editor.putString("truename", _Info.getTruename());
						editor.putString("sign", _Info.getSign());
						editor.putString("imagepath", _Info.getImagePath());
						editor.putInt("isManage", _Info.getIsManage());
						editor.putInt("userType", _Info.getUserType());
						editor.putString("userOpenTime", _Info.getUserOpenTime());
						editor.putString("userExpiredTime", _Info.getUserExpiredTime());

						editor.putString("infoIsComplete", _Info.getInfoIsComplete());

						editor.putBoolean("isLogin", true);
						editor.commit();
					
						secondaryAction(flag);
					} else if (_Info.getCode() == 1001) {
						// Code 1001 opens ActivityLogin with isWrongPassword set, logs out of chat
						// and the app, finishes every tracked activity and clears app state; the
						// logout callback ignores its outcome.
						Intent intent = new Intent(getActivity(),
								ActivityLogin.class);
						intent.putExtra("isWrongPassword", true);
						startActivity(intent);
						Toast.makeText(getActivity(), "密码错误，请重新登陆！", Toast.LENGTH_SHORT).show();
						EMChatManager.getInstance().logout();
						AppLearn.getInstance().logout(new EMCallBack() {
							
							@Override
							public void onSuccess() {
							}

							@Override
							public void onProgress(int progress, String status) {
								
							}

							@Override
							public void onError(int code, String message) {
							}
						});
						ActivityHolder.getInstance().finishAllActivity();
						AppLearn.getInstance().clear();
						
					}else{
	                	// Any other code is retried with the same flag: a first failure with the
	                	// counter at 0 starts a second request and sets it to 1, and once the
	                	// counter reaches 5 only a toast is shown, so at most six requests are
	                	// made.
	                	if(secondaryLoginTimes<5){
	                		new AsyLoginTask(pref.getString("mloginname", ""), pref.getString(
	                				"muserpass", ""), pref.getString("mtype", ""),flag).execute();
	                		// The counter can be raised after execute() because the new task's
	                		// onPostExecute runs on the main thread only after this method
	                		// returns.
	                		secondaryLoginTimes++;
	                	}else{
	        				Toast.makeText(getActivity(), "请求服务器失败，请重新登录！", Toast.LENGTH_SHORT).show();
	                	}
					}
				}else{
                	// A null result, from a network error or an exception in doInBackground,
                	// follows the same retry rule.
                	if(secondaryLoginTimes<5){
                		new AsyLoginTask(pref.getString("mloginname", ""), pref.getString(
                				"muserpass", ""), pref.getString("mtype", ""),flag).execute();
                		secondaryLoginTimes++;
                	}else{
        				Toast.makeText(getActivity(), "请求服务器失败，请重新登录！", Toast.LENGTH_SHORT).show();
                	}
				}
			} catch (Exception e) {
				e.printStackTrace();
            	// Exceptions while parsing or storing are retried the same way, but the final
            	// failure shows a network-failure toast instead.
            	if(secondaryLoginTimes<5){
            		new AsyLoginTask(pref.getString("mloginname", ""), pref.getString(
            				"muserpass", ""), pref.getString("mtype", ""),flag).execute();
            		secondaryLoginTimes++;
            	}else{
    				Toast.makeText(getActivity(), "链接失败，请检查网络！", Toast.LENGTH_SHORT).show();
            	}

			}

			
		}
    }
    public boolean isNetworkConnected() {  
		FragmentActivity context = getActivity();
        // Returns false when the fragment is detached or there is no active network; otherwise it
        // returns whether the active network is available.
        if (context != null) {  
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();  
            if (mNetworkInfo != null) {  
                return mNetworkInfo.isAvailable();  
            }  
        }  
        return false;  
    }  
	/**
	 * Called on the main thread after a successful re-login, with the flag that was passed to
	 * secondaryLogin; the returned value is not used here.
	 */
	public abstract int secondaryAction(int actionFlag);
}
