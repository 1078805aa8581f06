/*
 * Base screen that the app's activities extend. It registers each instance with ActivityHolder,
 * opens the learn shared preferences and editor, gets the ACache, reports page time to
 * MobclickAgent and can route touches through a back gesture detector. It also re-authenticates in
 * the background: secondaryLogin posts the stored login name, password and type, saves the
 * returned session into the preferences and then calls the subclass's secondaryAction with the
 * caller's flag. Subclasses must call super.onCreate before using pref, editor or secondaryLogin,
 * since those are only set there.
 */
package hq88.learn.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import hq88.learn.activity.ActivityLogin;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.model.UserInfo;
import hq88.learn.utility.ACache;
import hq88.learn.utility.ActivityHolder;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class ActivityFrame extends ActivityBase
{
	protected ImageLoader mImageLoader = ImageLoader.getInstance();
	protected SharedPreferences pref;
	protected SharedPreferences.Editor editor;
	private ACache mCache;
	/**
	 * Counts consecutive failed re-login attempts for this activity and is reset to 0 only on a
	 * successful login.
	 */
	protected int secondaryLoginTimes = 0;

	public void secondaryLogin(int actionflag) {
		// The counter is not reset here. Once five retries are used up, a later call makes a
		// single attempt until a success resets it.
		new AsyLoginTask(pref.getString("mloginname", ""), pref.getString("muserpass", ""), pref.getString("mtype", ""), actionflag).execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Registration lets finishAllActivity close this screen, and onDestroy removes it again.
		ActivityHolder.getInstance().addActivity(this);

		pref = getSharedPreferences("learn", Context.MODE_PRIVATE);
		editor = pref.edit();
		mCache = ACache.get(getApplicationContext());
		initGestureDetector();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen"); // 保证onPageEnd在onPause之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ActivityHolder.getInstance().removeActivity(this);
	}

	public SharedPreferences getShareData()
	{
		return this.pref;
	}
	
	public ACache getmCache(){
		return this.mCache;
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.menu_exit)
		{
			// Exit finishes every activity registered through onCreate. Setting opens ActivityMain
			// through openActivity with the activity extra set to setting.
			ActivityHolder.getInstance().finishAllActivity();
		}
		else if (item.getItemId() == R.id.menu_setting)
		{
			openActivity(ActivityMain.class, "setting");
		}
		return super.onOptionsItemSelected(item);
	}

	protected void openActivity(Class<?> pClass, String flag)
	{
		Intent _Intent = new Intent();
		_Intent.setClass(this, pClass);
		_Intent.putExtra("activity", flag);
		startActivity(_Intent);
	}

	/**
	 * Each attempt is a new task instance because an AsyncTask can run only once. The flag is
	 * carried from attempt to attempt, so secondaryAction gets the value the caller passed.
	 */
	private class AsyLoginTask extends AsyncTask<Void, Void, String>
	{
		private String name;
		private String pass;
		private String type;
		private int flag;

		public AsyLoginTask(String name, String pass, String type, int flag){
			this.name = name;
			this.pass = pass;
			this.type = type;
			this.flag = flag;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			String _Result = null;
			try
			{
				Map<String, String> _Map = new HashMap<String, String>();
				_Map.put("username", name);
				_Map.put("password", pass);
				_Map.put("clientType", type);
				List<NameValuePair> _Param = new ArrayList<NameValuePair>();
				if (_Map != null && !_Map.isEmpty())
				{
					Iterator<Entry<String, String>> iter = _Map.entrySet().iterator();
					Entry<String, String> _Entry;
					while (iter.hasNext())
					{
						_Entry = iter.next();
						_Param.add(new BasicNameValuePair(_Entry.getKey(), _Entry.getValue()));
					}
				}
				// Exceptions are printed and leave the result null, which onPostExecute treats
				// like a failed request.
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.login_url), _Param);
				Log.i("yafend", "二次登陆：" + (_Result != null));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return _Result;
		}

		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				try
				{
					UserInfo _Info = JsonUtil.parseLoginJson(result);
					if (_Info.getCode() == 1000)
					{
						secondaryLoginTimes = 0;
						// commit writes the new uuid and ticket synchronously, so the request that
						// secondaryAction starts reads the fresh values.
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
					}
					else if (_Info.getCode() == 1001)
					{// 密码错误，退出并重新登录
						// On 1001 the user is sent to the login screen and logged out of chat and
						// the app, and all registered activities are finished. No retry is made.
						Intent intent = new Intent(ActivityFrame.this, ActivityLogin.class);
						intent.putExtra("isWrongPassword", true);
						startActivity(intent);
						
						Toast.makeText(ActivityFrame.this, "密码错误，请重新登陆！", Toast.LENGTH_SHORT).show();

						EMChatManager.getInstance().logout();
						AppLearn.getInstance().logout(new EMCallBack()
						{

							@Override
							public void onSuccess()
							{

							}

							@Override
							public void onProgress(int arg0, String arg1)
							{

							}

							@Override
							public void onError(int arg0, String arg1)
							{

							}
						});
						ActivityHolder.getInstance().finishAllActivity();
						AppLearn.getInstance().clear();
					}
					else
					{
						// Any other code is retried. With the counter at 0, a new attempt is
						// queued after a 200 ms pause and the counter becomes 1. After the fifth
						// retry, the next failure only shows a toast, giving at most six attempts
						// in a row.
						if (secondaryLoginTimes < 5)
						{
							Thread.sleep(200);
							// Retries read the credentials from the preferences again rather than
							// reusing name, pass and type.
							new AsyLoginTask(pref.getString("mloginname", ""), pref.getString("muserpass", ""), pref.getString("mtype", ""), flag).execute();
							secondaryLoginTimes++;
						}
						else
						{
							Toast.makeText(ActivityFrame.this, "请求服务器失败，请重新登录！", Toast.LENGTH_SHORT).show();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// A parse failure follows the same retry rule but ends with a network message.
					if (secondaryLoginTimes < 5)
					{
						try
						{
							Thread.sleep(200);
						}
						catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
						new AsyLoginTask(pref.getString("mloginname", ""), pref.getString("muserpass", ""), pref.getString("mtype", ""), flag).execute();
						secondaryLoginTimes++;
					}
					else
					{
						Toast.makeText(ActivityFrame.this, "链接失败，请检查网络！", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else
			{
				try
				{
					// A null result from a failed post also retries up to five times before the
					// toast.
					if (secondaryLoginTimes < 5)
					{
						Thread.sleep(200);
						new AsyLoginTask(pref.getString("mloginname", ""), pref.getString("muserpass", ""), pref.getString("mtype", ""), flag).execute();
						secondaryLoginTimes++;
					}
					else
					{
						Toast.makeText(ActivityFrame.this, "请求服务器失败，请重新登录！", Toast.LENGTH_SHORT).show();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					if (secondaryLoginTimes < 5)
					{
						try
						{
							Thread.sleep(200);
						}
						catch (InterruptedException e1)
						{
							e1.printStackTrace();
						}
						new AsyLoginTask(pref.getString("mloginname", ""), pref.getString("muserpass", ""), pref.getString("mtype", ""), flag).execute();
						secondaryLoginTimes++;
					}
					else
					{
						Toast.makeText(ActivityFrame.this, "链接失败，请检查网络！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Called on the main thread after a successful re-login, with the flag given to
	 * secondaryLogin. The return value is not used here.
	 */
	public abstract int secondaryAction(int flag);

	// 返回手势部分
	private GestureDetector mGestureDetector;
	/**
	 * Off by default. Subclasses call setNeedBackGesture(true) to let the detector see touches
	 * first.
	 */
	private boolean mNeedBackGesture = false;

	private void initGestureDetector()
	{
		if (mGestureDetector == null)
		{
			mGestureDetector = new GestureDetector(getApplicationContext(), new BackGestureListener(this));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// When enabled, a touch the detector consumes never reaches super.dispatchTouchEvent, so
		// views below do not get it. Otherwise dispatch is unchanged.
		return mNeedBackGesture ? mGestureDetector.onTouchEvent(ev) || super.dispatchTouchEvent(ev) : super.dispatchTouchEvent(ev);
	}

	public void setNeedBackGesture(boolean mNeedBackGesture)
	{
		this.mNeedBackGesture = mNeedBackGesture;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Pairs the default back navigation with a slide-right animation.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
