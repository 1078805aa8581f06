/*
 * Implements the sign-in screen: it restores saved credentials and server settings, sends the user
 * name and password to the login API, stores the returned session data in shared preferences, and
 * then signs in to the Easemob chat service before opening ActivityMain. onCreate runs
 * initVariable, initView, initListener and bindData in that order, and initVariable must come
 * first because it sets the layout and the preference objects the later steps use. The login
 * button starts AsyLoginTask, whose onPostExecute calls loginHuanXin on success. The pref/editor
 * pair and the serverMessage, portMessage and type fields are shared between the click handler and
 * the task.
 */
package hq88.learn.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.huanxin.charui.DemoHXSDKHelper;
import hq88.learn.model.HomePageInfos;
import hq88.learn.model.UserInfo;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;
import hq88.learn.utility.Utils;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityLogin extends ActivityFrame {
	private static final String ANDROID = "android";
	private static final String EBEN = "eben";
	private String type;
	private boolean isWrongPassword;
	private EditText mEtPass;
	private EditText mEtName;
	private Button mBtLogin;
	/**
	 * Minimum gap in milliseconds between two accepted taps on the login button; a tap within 500
	 * ms of the last accepted one is ignored.
	 */
	private static final long CLICK_INTERVAL = 500;
	/**
	 * Static, so the last accepted tap time is shared by every instance of this screen.
	 */
	private static long lastTimeonDoubleTap = 0;
	private CheckBox mCbPass;
	/**
	 * Tracks the remember-password checkbox; it starts true and is updated by the checkbox
	 * listener before being read after a successful login.
	 */
	private boolean mIsSave = true;
	private TextView tv_register,tv_tourist_entrance,tv_setting_server;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private Context ctx;
	private int screenWidth;
	private LinearLayout ll_space_setting_server;
	private EditText et_server,et_port; 
	private String serverMessage,portMessage;//serverMessage服务器域名
	
	private static final int sleepTime = 2500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int secondaryAction(int flag) {
		return 0;
	}

	@Override
	protected void initVariable() {
		// The layout must be set here, before initView looks up views, and pref and editor must be
		// ready before initView reads them.
		setContentView(R.layout.activity_login);
		ctx = this;
		pref = getShareData();
		editor = pref.edit();
		setNeedBackGesture(false);
		
		DisplayMetrics mertics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mertics);
		// Converts the pixel width to density-independent units, e.g. 1536 px at density 2.0 gives
		// 768 and selects "eben", while 1080 px at 3.0 gives 360 and selects "android"; the value
		// is sent as clientType.
		screenWidth = (int) (mertics.widthPixels / mertics.density);
		if (screenWidth >= 768) {
			type = EBEN;
		} else {
			type = ANDROID;
		}
		// When the caller passes isWrongPassword, initView clears the restored password below.
		isWrongPassword = getIntent().getBooleanExtra("isWrongPassword", false);
	}
	
	@Override
	protected void initView() {
		tv_tourist_entrance = (TextView) findViewById(R.id.tv_tourist_entrance);
		mBtLogin = (Button) findViewById(R.id.bt_login);
		mCbPass = (CheckBox) findViewById(R.id.cb_pass);
		mEtName = (EditText) findViewById(R.id.et_name);
		mEtPass = (EditText) findViewById(R.id.et_pass);
		
		et_server = (EditText) findViewById(R.id.et_server);
		et_port = (EditText) findViewById(R.id.et_port);
		
		tv_register = (TextView) findViewById(R.id.tv_register);
		tv_setting_server = (TextView) findViewById(R.id.tv_setting_server);
		ll_space_setting_server = (LinearLayout) findViewById(R.id.ll_space_setting_server);
		
		// After a previous successful login the saved server and port are restored and the server
		// panel is hidden; otherwise the panel is shown so a server can be entered.
		if (pref.getBoolean("isLogin", false)) {
			et_server.setText(pref.getString("serverMessage", ""));
			if(!TextUtils.isEmpty(pref.getString("portMessage", "")))
			et_port.setText(pref.getString("portMessage", ""));
			ll_space_setting_server.setVisibility(View.GONE);
        }else{
        	ll_space_setting_server.setVisibility(View.VISIBLE);
        }
		// Both branches restore the same saved name and password; only the checkbox state differs.
		if (pref.getBoolean("mIsSave", true)) {
			mCbPass.setChecked(true);
			mEtName.setText(pref.getString("loginname", ""));
			mEtPass.setText(pref.getString("userpass", ""));
		} else {
			mCbPass.setChecked(false);
			mEtName.setText(pref.getString("loginname", ""));
			mEtPass.setText(pref.getString("userpass", ""));
		}
		if (isWrongPassword) {
			mEtPass.setText("");
		}
	}

	@Override
	protected void initListener() {
		mBtLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Debounces taps: the time is recorded only when a tap is accepted, so rapid
				// repeats within CLICK_INTERVAL do nothing.
				long time = System.currentTimeMillis();
				if (time - lastTimeonDoubleTap >= CLICK_INTERVAL) {
					lastTimeonDoubleTap = time;
					String _Name = mEtName.getText().toString();
					if (_Name != null && _Name.length() > 0) {
						String _Pass = mEtPass.getText().toString();
						if (_Pass != null && _Pass.length() > 0) {
							serverMessage=et_server.getText().toString().trim();
							portMessage = et_port.getText().toString().trim();
							
							if(!TextUtils.isEmpty(serverMessage)){
								if(!TextUtils.isEmpty(portMessage)){
									AppLearn.getInstance().setApiHead("http://"+serverMessage+":"+portMessage+"/api");
								}else{
									AppLearn.getInstance().setApiHead("http://"+serverMessage+"/api");
								}
							}
							if (NetWorkHelper.isNetworkAvailable(ctx)) {
								// The progress dialog shown here is dismissed at the end of
								// AsyLoginTask.onPostExecute.
								CustomProgressDialog.createDialog(ActivityLogin.this, null, true);
								new AsyLoginTask(_Name, _Pass).execute();
							} else {
								showMsg(getString(R.string.net_access_error));
								CustomProgressDialog.dismissProgressDialog();
							}
						} else {
							showMsg("密码不能为空！");
						}

					} else {
						showMsg("用户名不能为空！");
					}
				}
			}
		});
		mCbPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					mIsSave = true;
				} else {
					mIsSave = false;
				}
			}
		});
		
		tv_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(ActivityRegister.class);
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});
		tv_tourist_entrance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		tv_setting_server.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ll_space_setting_server.getVisibility()==View.VISIBLE){
					ll_space_setting_server.setVisibility(View.GONE);
					tv_setting_server.setText("服务器设置");
				}else{
					ll_space_setting_server.setVisibility(View.VISIBLE);
					tv_setting_server.setText("服务器设置");
				}
			}
		});
	}

	/**
	 * Posts the credentials to the login endpoint off the UI thread and, on the UI thread, saves
	 * the result and continues to the chat login.
	 */
	private class AsyLoginTask extends AsyncTask<Void, Void, String> {
		private String name;
		private String pass;

		public AsyLoginTask(String name, String pass) {
			this.name = name;
			this.pass = pass;
		}

		@Override
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", name);
				map.put("password", pass);
				map.put("clientType", type);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}

				// The URL is built from the API base current at run time, so the server set in the
				// click handler applies to this request.
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.login_url), paramsPairs);
				Log.i("yafend", "登陆请求：" + name);
				Log.i("yafend", "登陆结果：" + _Result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					UserInfo _Info = JsonUtil.parseLoginJson(result);
					if (_Info.getCode() == 1000) {
						editor.putString("uuid", _Info.getUuid());
						editor.putString("username", _Info.getUsername());
						editor.putString("truename", _Info.getTruename());
						editor.putString("ticket", _Info.getTicket());
						editor.putString("sign", _Info.getSign());
						editor.putString("imagepath", _Info.getImagePath());
						editor.putInt("isManage", _Info.getIsManage());
						editor.putInt("userType", _Info.getUserType());
						editor.putString("userOpenTime", _Info.getUserOpenTime());
						editor.putString("userExpiredTime", _Info.getUserExpiredTime());
						editor.putString("infoIsComplete", _Info.getInfoIsComplete());
						// On the first successful login the server text is stored even when empty,
						// so initView has a value to restore next time.
						if(!pref.getBoolean("isLogin", false))
							editor.putString("serverMessage", serverMessage);
						if(!TextUtils.isEmpty(serverMessage)){
							editor.putString("serverMessage", serverMessage);
							editor.putString("portMessage", portMessage);
						}
						
						// Resets the course selection to type "0" with no uuid for the new
						// session.
						editor.putString("coursetype", "0");
						editor.putString("coursetypeUuid", "");
						editor.putBoolean("isLogin", true);
						
						// These copies are written whatever the checkbox state, unlike loginname
						// and userpass below.
						editor.putString("mloginname", mEtName.getText().toString().trim());
						editor.putString("muserpass", mEtPass.getText().toString().trim());
						editor.putString("mtype",type);
						// With the checkbox cleared, the password and the flag are removed, so
						// initView then reads an empty password and the default true for mIsSave.
						if (mIsSave) {
							editor.putString("loginname", mEtName.getText().toString().trim());
							editor.putString("userpass", mEtPass.getText().toString().trim());
							editor.putBoolean("mIsSave", mIsSave);
							editor.commit();
						} else {
							editor.remove("userpass");
							editor.remove("mIsSave");
							editor.commit();
						}
						//登陆环信
						loginHuanXin(_Info.getUsername());
					} else if (_Info.getCode() == 1001) {
						showMsg(_Info.getMessage());
					}
				} else {
					showMsg("链接服务器失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg("链接服务器失败！");
			}
			// Runs after every outcome, including exceptions, so the dialog opened by the click
			// handler is always closed.
			CustomProgressDialog.dismissProgressDialog();
		}
	}
	
	/**
	 * 登陆环信
	 * @param userName
	 */
	public void loginHuanXin(String userName){
		// 已登录时直接加载群组和会话
		if (DemoHXSDKHelper.getInstance().isLogined()) {
			// When the chat SDK already reports a login, groups and conversations are loaded from
			// local storage and the main screen opens without a new chat login.
			long start = System.currentTimeMillis();
			EMGroupManager.getInstance().loadAllGroups();
			EMChatManager.getInstance().loadAllConversations();
			long costTime = System.currentTimeMillis() - start;
			openActivity(ActivityMain.class);
			finish();
		} else {
			login(userName);
		}
	}
	
	/**
	 * Signs in to the chat server and opens ActivityMain only on success; on error the user stays
	 * on this screen with a toast.
	 */
	private void login(String HXuserName) {
		final String username = HXuserName;
		// The chat password is derived from the user name alone, as the MD5 string of "hq88_" plus
		// the name, so the same name always maps to the same chat password.
		final String password = Utils.getMD5Str("hq88_"+HXuserName);
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {

			// 调用sdk登陆方法登陆聊天服务器
			EMChatManager.getInstance().login(username, password,
					new EMCallBack() {

						@Override
						public void onSuccess() {
							// Keeps the chat credentials in the application object before leaving
							// this screen.
							AppLearn.getInstance().setUserName(username);
							AppLearn.getInstance().setPassword(password);
							openActivity(ActivityMain.class);
							finish();
						}

						@Override
						public void onProgress(int progress, String status) {
						}

						@Override
						public void onError(int code, final String message) {
							// The toast is posted through runOnUiThread because it is raised from
							// the SDK callback.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(),
											"登录失败: " + message,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
		}
	}

	@Override
	protected void bindData() {

    }

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so the keyboard can hide at the start of a touch; the event
		// is always passed on to super afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Posts the saved uuid and ticket to the home-page endpoint; a code of 1000 stores the parsed
	 * data in AppLearn and caches the raw JSON under data_home_page.
	 */
	private final class AsyncHomePageTask extends AsyncTask<Void, Void, String> {
		private HomePageInfos _Result;

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Both values come from preferences written by AsyLoginTask, and default to empty
				// strings if no login has saved them.
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();

				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}

				result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.home_page_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					_Result = JsonUtil.parseHomePage(result);
					if (_Result.getCode() == 1000) {
						AppLearn.getInstance().setHomePageInfos(_Result);
						editor.putString("data_home_page", result).commit();
					}
				} else {
					Toast.makeText(ActivityLogin.this, "链接服务器失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ActivityLogin.this, "链接服务器失败！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 点击屏幕空白区域隐藏软键盘
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true, meaning hide the keyboard, only when the focused view is an EditText and
		// the touch falls outside both its own bounds and a strip to its right.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
				return false;
			} else if (event.getX() > right && event.getX() < right + 100 && event.getY() > top && event.getY() < top + 60) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A null token means no window to hide the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
