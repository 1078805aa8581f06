/*
 * Registers a new account by phone number. Requesting a code posts the number to the server and
 * starts a 120-second countdown thread, which reports each second to a handler on the UI thread.
 * Registering validates the code and password, then posts all three fields; on code 1000 it clears
 * shared preferences and chains a login request. The login result is written to the preferences
 * editor, starts a chat-server login through EMChatManager and opens the product list. Registering
 * is refused until a code request has returned 1000, and isBreak lets the code task stop the
 * countdown thread early.
 */
package hq88.learn.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.GetSecurityCode;
import hq88.learn.model.UserInfo;
import hq88.learn.model.UserRegister;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.utility.Utils;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityRegister extends ActivityFrame {	
	private ImageView im_back_setting;	
	private LinearLayout ll_user_agreement;
	private EditText et_phonenumber_edit;
	private EditText et_password_edit;
	private EditText et_verification_edit;
	private Button bt_register;	
	private LinearLayout ll_get_erification;
	private LinearLayout ll_showtime;
	private TextView tv_showtime;
	private ImageView iv_eye;
	private TextView goto_login;
	
	/**
	 * Set only when a code is requested; the register and login tasks reuse this value, so editing
	 * the phone field afterwards does not change what gets registered.
	 */
	private String mobile;
	private String password;
	private String inputErification;
	/**
	 * Becomes true only when the code request returns 1000 and is never reset here, so later
	 * failed re-requests leave registering enabled.
	 */
	private boolean isErificationGet;
	/**
	 * Each tap on the eye flips this; when it is true, the tap switches the field to hidden
	 * password input.
	 */
	private boolean isPasswordShow = true;
	/**
	 * Written on the UI thread and read by the countdown thread once per second; true makes the
	 * loop exit at its next check.
	 */
	private boolean isBreak;
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread constructing
	 * the activity.
	 */
	private MyHandler myHandler = new MyHandler();
	
	/**
	 * The order matters: initVariable sets the content view before initView looks views up, and
	 * views must exist before listeners attach.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	public int secondaryAction(int flag) {

		return 0;
	}

	protected void initVariable() {
		setContentView(R.layout.activity_register);
	}

	protected void initView() {
		im_back_setting = (ImageView) findViewById(R.id.im_back_setting);
		ll_user_agreement = (LinearLayout)findViewById(R.id.ll_user_agreement);
		et_phonenumber_edit = (EditText) findViewById(R.id.et_phonenumber_edit);
		et_password_edit = (EditText) findViewById(R.id.et_password_edit);
		et_verification_edit = (EditText) findViewById(R.id.et_verification_edit);
		bt_register = (Button) findViewById(R.id.bt_register);
		ll_get_erification = (LinearLayout) findViewById(R.id.ll_get_erification);
		ll_showtime = (LinearLayout) findViewById(R.id.ll_showtime);
		tv_showtime = (TextView) findViewById(R.id.tv_showtime);
		iv_eye = (ImageView) findViewById(R.id.iv_eye);
		goto_login = (TextView) findViewById(R.id.goto_login);
	}

	protected void initListener() {
		im_back_setting.setOnClickListener(new MyOnClickListener());
		ll_user_agreement.setOnClickListener(new MyOnClickListener());
		bt_register.setOnClickListener(new MyOnClickListener());
		ll_get_erification.setOnClickListener(new MyOnClickListener());
		iv_eye.setOnClickListener(new MyOnClickListener());
		goto_login.setOnClickListener(new MyOnClickListener());
	}

	protected void bindData() {
		
	}
	
	/**
	 * The event is always passed on to super, so hiding the keyboard never swallows the tap
	 * itself.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			View v = getCurrentFocus();
			if(isShouldHideInput(v, ev)){
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside both its
	 * bounds and a strip 100 wide and 60 tall directly right of its top edge. Example: a field at
	 * left 20, top 200, width 300, height 50 keeps the keyboard for a touch at (350, 230), which
	 * is in the strip 320..420 by 200..260, but hides it for (350, 300).
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		boolean isHideInput = false;
		if(v != null && (v instanceof EditText)){
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			// All comparisons are strict, so a touch exactly on an edge counts as outside and
			// hides the keyboard.
			if(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom || event.getX() > right && event.getX() < right+100 && event.getY() > top && event.getY() < top+60){
				isHideInput = false;
			}else{
				isHideInput = true;
			}
		}
		return isHideInput;
	}
	
	private void hideSoftInput(IBinder token) {
		// A null token means no window is attached, so nothing is hidden.
		if(token != null){
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * One class routes every click by view id; initListener gives each view its own instance,
	 * which is harmless because the class holds no state.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.im_back_setting:
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
				
			case R.id.ll_user_agreement:
				openActivity(ActivityUserProtocol.class);
				overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
				break;
				
			case R.id.bt_register:
				// Only the code is trimmed; the password is posted exactly as typed, although its
				// length is checked on the trimmed form.
				inputErification = et_verification_edit.getText().toString().trim();
				password = et_password_edit.getText().toString();
				
				if (!isErificationGet) {
					showMsg(getString(R.string.message_erification_not_get));
				} else {
					if (checkErificationInputStatus(inputErification) && checkPasswordInputStatus(password)) {
						// The dialog stays up across registration and login; it is dismissed by
						// the register task on failure or by the login task at the end.
						CustomProgressDialog.createDialog(ActivityRegister.this, null, true);		
						new AsyncRegisterTask().execute();	
					}
				}	
				break;
				
			case R.id.ll_get_erification:
				// The number is not trimmed, so surrounding spaces make the length or parse check
				// fail.
				mobile = et_phonenumber_edit.getText().toString();
				if (checkPhoneInputStatus(mobile)) {	
					// Cleared so that a new countdown can run after an earlier one was stopped.
					isBreak = false;
					new AsyncGetErificationTask().execute();
					// Hiding the request button prevents a second request until the countdown
					// thread sends message 1, which restores it.
					ll_get_erification.setVisibility(View.GONE);
					ll_showtime.setVisibility(View.VISIBLE);
					
					Runnable task1 = new Runnable() {						
						@Override
						public void run() {
							// Sends the remaining seconds from 120 down to 1, sleeping one second
							// each, for about two minutes. Whether the loop ends or breaks,
							// message 1 is always sent afterwards. If a failed request sets
							// isBreak, the button returns within about a second.
							for (int j = 120; j > 0; j--) {
								if (!isBreak) {
									Message message0 = new Message();
									message0.what = 0;
									message0.arg1 = j;						
									myHandler.sendMessage(message0);
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								} else {
									break;
								}
							}					
							myHandler.sendEmptyMessage(1);					
						}
					};
					new Thread(task1).start();
				}
				break;
				
			case R.id.iv_eye:
				if (isPasswordShow) {
					iv_eye.setImageResource(R.drawable.other_eye_gone);
					// Moving the selection to the end keeps the cursor after the text once
					// setInputType has changed how the field shows it.
					et_password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					et_password_edit.setSelection(et_password_edit.length()); 
				} else {
					iv_eye.setImageResource(R.drawable.other_eye_hide);
					et_password_edit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					et_password_edit.setSelection(et_password_edit.length());
				}
				isPasswordShow = isPasswordShow?false:true;
				
				break;
			case R.id.goto_login:
				finish();
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;	
			}
		}

	}
	
	/**
	 * An empty or blank code shows a message and returns false. Any non-empty value passes,
	 * because the server checks the code.
	 */
	private boolean checkErificationInputStatus(String inputErification) {
		boolean flag = false;
		
		if (TextUtils.isEmpty(inputErification)) {
			showMsg(R.string.message_erification_null);
		} else {
			flag = true;
		}
		return flag;
	}
	
	private boolean checkPasswordInputStatus(String password) {
		boolean flag = false;
		
		if (password == null || TextUtils.isEmpty(password)) {
			showMsg(getString(R.string.message_password_donot_input));
		} else {
			// The trimmed length must be 6 to 20. For example, "  abc  " trims to length 3 and is
			// rejected.
			if(password.trim().length()<6 || password.trim().length()>20){
				showMsg(getString(R.string.message_password_length_less));
			} else {
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Passes any 11-character string that parses as a long no greater than 19999999999. For
	 * example, "13800000000" passes, while "21234567890" shows the number error.
	 */
	private boolean checkPhoneInputStatus(String phonenumber) {
		boolean flag = false;
		if (phonenumber.length() == 11) { 
	        try {  
	            long phone = Long.parseLong(phonenumber);
	            if (phone > 19999999999l) {
	            	showMsg(R.string.message_phone_number_error);
	            } else {
					flag = true;
				}
	        } catch (NumberFormatException e) {  
	            e.printStackTrace(); 
	            showMsg(R.string.message_phone_number_error);  
	        }   
	    } else if (phonenumber.equals("") || phonenumber.length()==0) {
	    	showMsg(R.string.message_phone_number_donot_input);
	    } else {
	    	showMsg(R.string.message_phone_number_error);
	    }
		return flag;
	}
	
	//异步获取验证码
	private class AsyncGetErificationTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {	
			String _Result = null;
			
			try {		
				Map<String,String> map = new HashMap<String, String>();
				map.put("mobile",mobile);
				
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
		        if (map != null && !map.isEmpty()) {
		            for (Map.Entry<String, String> entry : map.entrySet()) {
		            	paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		            }
		        }
		        
		    	// The URL is the application's API head plus a string resource; the response body
		    	// is returned unparsed.
		    	_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.qy_user_getSecurityCode_url),paramsPairs);
				Log.i("cxy", "提交"+paramsPairs.toString());
			} catch (Exception e) {	
				e.printStackTrace();
				return null;
			}			
			return _Result;		
		}
		
		/**
		 * Code 1000 enables registering; 1001 or 1002 shows the server message and stops the
		 * countdown. Other codes, null results and parse errors leave the countdown running.
		 */
		protected void onPostExecute(String result) {		
			try {
				if (result != null) {
					GetSecurityCode getSecurityCode = JsonUtil.parseGetSecurityCode(result);
					if (getSecurityCode.getCode() == 1000) {
						isErificationGet = true;
					} else if (getSecurityCode.getCode() == 1001 || getSecurityCode.getCode() == 1002) {
						showMsg(getSecurityCode.getMessage());
						isBreak = true;
					}
				} else {
					showMsg(getString(R.string.net_access_error));
				}				
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(getString(R.string.net_access_error));
			}			
		}		
	}

	//异步注册
	private class AsyncRegisterTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {	
			String _Result = null;
			
			try {		
				Map<String,String> map = new HashMap<String, String>();
				map.put("mobile",mobile);
				map.put("password",password);
				map.put("captcha", inputErification);

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
		        if (map != null && !map.isEmpty()) {
		            for (Map.Entry<String, String> entry : map.entrySet()) {
		            	paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		            }
		        }		        
			    _Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.qy_register_url),paramsPairs);				
			} catch (Exception e) {	
				e.printStackTrace();
				return null;
			}			
			return _Result;		
		}
		
		/**
		 * On 1000 the dialog is left showing for the login task. On 1001 and on error paths it is
		 * dismissed, but any other code leaves it showing.
		 */
		protected void onPostExecute(String result) {		
			try {
				if (result != null) {
					UserRegister userRegister = JsonUtil.parseUserRegister(result);
					if (userRegister.getCode() == 1000) {
						// The commit is synchronous, so the store is empty before the login task
						// starts writing the new account fields.
						getShareData().edit().clear().commit();
						new AsyLoginTask().execute();
					} else if (userRegister.getCode() == 1001) {
						showMsg(userRegister.getMessage());
						CustomProgressDialog.dismissProgressDialog();
					}
				} else {
					showMsg(getString(R.string.net_access_error));
					CustomProgressDialog.dismissProgressDialog();
				}				
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(getString(R.string.net_access_error));
				CustomProgressDialog.dismissProgressDialog();
			}			
		}		
	}

	//异步登录
	private class AsyLoginTask  extends AsyncTask<Void, Void, String> {
	
		@Override
		protected String doInBackground(Void... params) {
			String _Result = null;
		
		Map<String,String> map = new HashMap<String, String>();
	    	
	    	map.put("username",mobile);
	    	map.put("password",password);
			map.put("clientType","android");

	        List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
	        if (map != null && !map.isEmpty()) {
	            for (Map.Entry<String, String> entry : map.entrySet()) {
	            	paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
	            }
	        }
	        try {
				// The 3000 ms wait runs on the background thread, so the UI stays responsive while
				// the dialog is shown.
				Thread.sleep(3000);
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.login_url),paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}
		@Override
		protected void onPostExecute(String result) {
			try{
				if(result != null){
					UserInfo _Info = JsonUtil.parseLoginJson(result); 	
					if(_Info.getCode() == 1000){ 
						// These writes go to the editor inherited from the base class and take
						// effect only at the commit below.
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
						//清除上次
						editor.putString("coursetype", "0");
						editor.putString("coursetypeUuid", "");		
						editor.putBoolean("isLogin", true);
						editor.putString("mloginname", mobile);
						editor.putString("muserpass", password);
						editor.putString("mtype", "android");
						editor.putString("loginname", mobile);
						editor.putString("userpass", password);
						editor.putBoolean("mIsSave", false);
						editor.commit();
											
						// The chat login is asynchronous; the activity opens the product list and
						// finishes without waiting, so its callbacks may run after this screen is
						// gone.
						loginHuanXin(_Info.getUsername());
						openActivity(ActivityProductList.class, "ActivityRegister"); 
						
						finish();
						overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
						
					}
					else if(_Info.getCode() == 1001){
						showMsg(_Info.getMessage());
					}	
				}else{
					showMsg("链接服务器失败！");
				}
			}catch(Exception e){
				e.printStackTrace();
				showMsg("链接服务器失败！");
			}
			CustomProgressDialog.dismissProgressDialog();
	}	
}
	
	public void loginHuanXin(String mUsername){
		String HXuserName = mUsername;							//环信用户名
		login(HXuserName);
	}

	/**
	 * The chat password is the MD5 string, from Utils, of a fixed prefix joined to the username.
	 * The login is skipped when the server returned an empty username.
	 */
	private void login(String HXuserName) {
		// 得到有用户名和密码
		final String username = HXuserName;
		final String password = Utils.getMD5Str("hq88_"+HXuserName);

		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			final long start = System.currentTimeMillis();
			// 调用sdk登陆方法登陆聊天服务器
			EMChatManager.getInstance().login(username, password, new EMCallBack() {

				@Override
				public void onSuccess() {
					// On success the chat credentials are kept on the application instance for
					// later use.
					AppLearn.getInstance().setUserName(username);
					AppLearn.getInstance().setPassword(password);
				}

				@Override
				public void onProgress(int progress, String status) {

				}

				@Override
				public void onError(int code, final String message) {
					// runOnUiThread makes sure the toast is shown on the UI thread, whichever
					// thread the SDK calls back on.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "登录失败: " + message, Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Message 0 shows the remaining seconds from arg1, and message 1 restores the request button
	 * and hides the countdown; other message codes are ignored.
	 */
	private class MyHandler extends Handler {
		
		@Override
		public void dispatchMessage(Message message) {
			if (message.what== 0) {
				tv_showtime.setText("剩余"+message.arg1+"秒");						
			} else if (message.what== 1) {	
				ll_get_erification.setVisibility(View.VISIBLE);
				ll_showtime.setVisibility(View.GONE);
			}
		}

	}
}
