/*
 * Shows one mail fetched by the mailUuid intent extra and lets the user reply to it or delete it,
 * reporting back to the caller through result codes. onCreate runs initVariable, initView,
 * initListener and bindData in that order, and bindData starts AsyncEmailDetailTask, whose result
 * fills emailInfoDetail for the views and for a later reply. The "from" extra ("get" for received
 * mail, anything else for sent) picks the mailType sent to the server, the contact label, whether
 * the reply bar shows, and the result codes. Deleting goes through a confirmation screen, and
 * result code 6 from it starts AsyncEmailDeleteTask. A server code of 1004 calls secondaryLogin
 * with a flag that secondaryAction maps back to the same request.
 */
package hq88.learn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.ModelEmailInfoDetail;
import hq88.learn.model.ModelResultInt;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * ActivityEmailDetail
 * 选中邮件的详情
 * 
 * **/
public class ActivityEmailDetail extends ActivityFrame {
	/**
	 * Key of the mail; read once in initVariable and sent with the detail, reply and delete
	 * requests.
	 */
	private String mailUuid;
	/**
	 * Filled by the detail task's parse; the reply task reads the title, sender uuid, user name
	 * and true name from it.
	 */
	private ModelEmailInfoDetail emailInfoDetail;
	private SharedPreferences pref;
	private Context ctx; // 上下文对象
	private String isRead;
	
	// BEGIN 控件
	private TextView back;
	private ImageView bt_delete;
	private TextView tv_complete;
	private LinearLayout ll_title;
	private RelativeLayout rl_title;
	private RelativeLayout rl_title_eamil;
	private EditText et_reply;
	private Button bt_reply;
	private LinearLayout ll_reply;
	private ImageView iv_input;
	private TextView tv_title;
	private TextView tv_contact;
	private TextView tv_content;
	private TextView tv_time;
	private LinearLayout ll_content;
	// END
	
	private static long lastTimeonDoubleTap = 0;
	/**
	 * A reply tap within 500 ms of the last accepted one is ignored; the timestamp is static, so
	 * it is shared by every instance of this screen.
	 */
	private static final long CLICK_INTERVAL = 500L;
	
	/**
	 * Set in the click handler just before the reply task starts, so a retry from secondaryAction
	 * resends the same text.
	 */
	private String content; // 回复时的内容
	//BEGIN 类的初始化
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
		// The intent must carry a "from" extra, or getString returns null and equals throws; only
		// received mail shows the reply bar.
		if(this.getIntent().getExtras().getString("from").equals("get")){ //从收件中进来的
			ll_reply.setVisibility(View.VISIBLE);
		}else{
			ll_reply.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initVariable() {
		// Must run before bindData, because every task reads mailUuid and pref.
		mailUuid = getIntent().getStringExtra("mailUuid");
		isRead = getIntent().getStringExtra("isRead");
		pref = getShareData();
		ctx = this;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_email_detail);
		back = (TextView) this.findViewById(R.id.iv_back);
		bt_delete = (ImageView) this.findViewById(R.id.iv_delete);
		tv_complete = (TextView)this.findViewById(R.id.tv_email_complete);
		ll_title = (LinearLayout)this.findViewById(R.id.ll_title);
		rl_title = (RelativeLayout)this.findViewById(R.id.rl_title);
		et_reply = (EditText)this.findViewById(R.id.et_reply);
		bt_reply = (Button)this.findViewById(R.id.bt_reply);
		rl_title_eamil = (RelativeLayout)this.findViewById(R.id.rl_title_eamil);			
		ll_reply = (LinearLayout)this.findViewById(R.id.ll_reply);
		iv_input = (ImageView)this.findViewById(R.id.iv_input);
		tv_title = (TextView)this.findViewById(R.id.tv_title);
		tv_contact = (TextView)this.findViewById(R.id.tv_contact);
		tv_content = (TextView)this.findViewById(R.id.tv_content);
		tv_time = (TextView)this.findViewById(R.id.tv_time);
		ll_content = (LinearLayout)this.findViewById(R.id.ll_content);
		// The content area stays hidden until the detail request succeeds with code 1000.
		ll_content.setVisibility(View.GONE);
	}

	@Override
	protected void initListener() {
		rl_title_eamil.setOnClickListener(new MyOnClickListener());
		bt_delete.setOnClickListener(new MyOnClickListener());
		tv_complete.setOnClickListener(new MyOnClickListener());
		bt_reply.setOnClickListener(new MyOnClickListener());
		iv_input.setOnClickListener(new MyOnClickListener());
	}

	@Override
	protected void bindData() {
		// Without a network, no request is made and the content area stays hidden.
		if(NetWorkHelper.isNetworkAvailable(ctx)){
			new AsyncEmailDetailTask().execute();
		}else{
			showMsg(getString(R.string.net_access_error));
		}
	}
	
	//END
	
	//BEGIN onACtivityResult
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any started activity that returns 6 triggers the delete,
		// not only the confirmation started with request code 20.
		if(resultCode==6){ // 表示删除这封邮件
			if(NetWorkHelper.isNetworkAvailable(ctx)){
				new AsyncEmailDeleteTask().execute();
			}else{
				showMsg(getString(R.string.net_access_error));
			}
		}else if(resultCode==7){
			rl_title.setVisibility(View.VISIBLE);
			ll_title.setVisibility(View.GONE);
		}
	}
	//END
	
	//BEGIN 监听
	private final class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = null;
			// Every clickable view gets its own listener instance, and each one dispatches on the
			// view id.
			switch (v.getId()) {
			// Header back uses the same result codes as onBackPressed: 101 for received mail, 105
			// otherwise.
			case R.id.rl_title_eamil:
				if(getIntent().getExtras().getString("from").equals("get")){
					setResult(101);
				}else{
					setResult(105);					
				}
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case R.id.iv_delete:
				// The delete icon only swaps title bars; the actual deletion starts from
				// tv_email_complete and its confirmation screen.
				ll_title.setVisibility(View.VISIBLE);
				rl_title.setVisibility(View.GONE);
				break;
			case R.id.tv_email_complete:
				intent = new Intent(ActivityEmailDetail.this, ActivityAlertDialog.class);
				intent.putExtra("activity", "确认删除所选选项吗？");
				startActivityForResult(intent, 20);
				break;
			case R.id.bt_reply:
				//防止点击多次  
				long currentTime = System.currentTimeMillis();  
				// Example: taps at 1000 ms and 1300 ms give 300 < 500, so the second is dropped; a
				// tap at 1600 ms is accepted. The timestamp is updated before the empty check, so
				// an empty tap also starts a window.
				if (currentTime - lastTimeonDoubleTap < CLICK_INTERVAL ) {  
					break;  
				}  
				lastTimeonDoubleTap = currentTime;
				// Trimming makes a reply of only spaces count as empty.
				content = et_reply.getText().toString().trim();
				if(content==null||content.length()<=0){
					showMsg("回复不能为空！");
					break;
				}
				if(NetWorkHelper.isNetworkAvailable(ctx)){
					new AsyncEmailDetailReplyTask().execute();
				}else{
					showMsg(getString(R.string.net_access_error));
				}
				break;
			case R.id.iv_input:
				// Opens the compose screen instead of the quick reply bar.
				openActivity(ActivityEmailSend.class);
				break;
			default:
				break;
			}
		}
	}
	//END
	
	@Override
	public void onBackPressed() {
		// setResult is called before super.onBackPressed finishes the activity, so the caller
		// receives the code.
		if(getIntent().getExtras().getString("from").equals("get")){
			setResult(101);
		}else{
			setResult(105);					
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	/**
	 * 选中EditText以外的地方让键盘消失 
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	    // Only ACTION_DOWN is checked, and the event is always passed on, so the tap still reaches
	    // its target view.
	    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = getCurrentFocus();
	        if (isShouldHideInput(v, ev)) {
	            hideSoftInput(v.getWindowToken());
	        }
	    }
	    return super.dispatchTouchEvent(ev);
	}
	  /**
	   * 根据EditeTxt所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
	   * @param v
	   * @param event
	   * @return
	   */
	  private boolean isShouldHideInput(View v, MotionEvent event) {
	      // Returns true only when the focused view is an EditText and the touch falls outside
	      // both its bounds and a 100 by 60 strip to its right. Example: an EditText at left 20,
	      // top 500, width 300, height 60 gives right 320 and bottom 560; a touch at (350, 520)
	      // keeps the keyboard, and (200, 700) hides it. The comparisons are strict, so a touch
	      // exactly on an edge counts as outside.
	      boolean shouldHide = true;
	      if (v != null && (v instanceof EditText)) {
	          int[] leftTop = { 0, 0 };
	          //获取输入框当前的location位置
	          v.getLocationInWindow(leftTop);
	          int left = leftTop[0];
	          int top = leftTop[1];
	          int bottom = top + v.getHeight();
	          int right = left + v.getWidth();
	          if (event.getX() > left && event.getX() < right
	                  && event.getY() > top && event.getY() < bottom) {
	              // 点击的是输入框区域，保留点击EditText的事件
	              shouldHide = false;
	          } else if (event.getX() > right && event.getX() < right+100 &&
	        		  event.getY() > top && event.getY() < top+60){ // 点击的发送按钮
	        	  shouldHide = false;
	          }
	      } else {
	          // No focus, or focus on something other than an EditText, never hides the keyboard.
	          shouldHide = false;
	      }
	      return shouldHide;
	  }

	  /**
	   * 多种隐藏软件盘方法的其中一种
	   * 
	   * @param token
	   */
	  private void hideSoftInput(IBinder token) {
	      // HIDE_NOT_ALWAYS leaves the keyboard open if it was shown explicitly by the user.
	      if (token != null) {
	          InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	          im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
	      }
	  }
	 
	
	//BEGIN AsyncTask
		/**
		 * 获取邮件的详细内容
		 */
		private final class AsyncEmailDetailTask extends AsyncTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				// Any exception while building or sending the request leaves result null, and
				// onPostExecute then does nothing.
				String result = null;
				try {
					Map<String, String> map = new HashMap<String, String>();
					// Session credentials come from shared preferences, with an empty string when
					// a key is absent.
					map.put("uuid", pref.getString("uuid", ""));
					map.put("ticket", pref.getString("ticket", ""));
					map.put("mailUuid", mailUuid);
					Log.i("yafend",mailUuid);
					String flag; // 请求类型
					// "get" sends mailType receive; any other value, including a missing extra,
					// sends send.
					if("get".equals(getIntent().getExtras().getString("from"))){ // 判断为收件还是发件
						flag="receive";
					}else{
						flag="send";
					}
					map.put("mailType", flag);
					map.put("isRead", "0");
					// The pairs come from a HashMap, so their order in the form body is not fixed.
					List<NameValuePair> paramsPairs=new ArrayList<NameValuePair>();
					if(map!=null&&!map.isEmpty()){
						for(Map.Entry<String,String> entry:map.entrySet()){
							paramsPairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
						}
					}
					result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.email_detail_url), paramsPairs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					if (result != null) {
						// Code 1000 fills and reveals the content, 1004 re-logs in and repeats
						// this request with flag 2, and any other code leaves the content hidden
						// with no message.
						emailInfoDetail = JsonUtil.parseEmailInfoDetail(result);
						if (emailInfoDetail.getCode() == 1000) { // 1000表示请求成功
							tv_title.setText(emailInfoDetail.getTitle());
							if("get".equals(getIntent().getExtras().getString("from"))){ // 判断为收件还是发件
								// Both labels show the same getSendTrueName field; only the prefix
								// differs.
								tv_contact.setText("发信人："+emailInfoDetail.getSendTrueName());
							}else{
								tv_contact.setText("收信人："+emailInfoDetail.getSendTrueName());
							}
							
							tv_time.setText("发送时间："+emailInfoDetail.getSendTime());
							// The body is rendered from HTML, not shown as plain text.
							tv_content.setText(Html.fromHtml(emailInfoDetail.getContent()));
							ll_content.setVisibility(View.VISIBLE);
						}else if (emailInfoDetail.getCode() == 1004) {
							secondaryLogin(2);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * 回复邮件
		 */
		private final class AsyncEmailDetailReplyTask extends AsyncTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("uuid", pref.getString("uuid", ""));
					map.put("ticket", pref.getString("ticket", ""));
					map.put("mailUuid", mailUuid);
					// The reply goes to the original mail's sender, identified by the uuid, user
					// name and true name from emailInfoDetail.
					map.put("title", emailInfoDetail.getTitle());
					map.put("content", content);
					map.put("contactUuids", emailInfoDetail.getSendUuid());
					map.put("userNames", emailInfoDetail.getSendName());
					map.put("trueNames", emailInfoDetail.getSendTrueName());
					List<NameValuePair> paramsPairs=new ArrayList<NameValuePair>();
					if(map!=null&&!map.isEmpty()){
						for(Map.Entry<String,String> entry:map.entrySet()){
							paramsPairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
						}
					}
					result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.email_reply_url), paramsPairs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					if (result != null) {
						ModelResultInt resultInt = JsonUtil.parseResultIntJson(result);
						// On success the input is cleared before the screen closes.
						if(resultInt.getCode()==1000){
							showMsg(resultInt.getMessage());
							et_reply.setText("");
						}else if (resultInt.getCode() == 1004) {
							// Flag 0 makes secondaryAction resend the reply after the new login.
							secondaryLogin(0);
						}else{
							showMsg(resultInt.getMessage());
						}
					}else{
						// No answer (no network, or the mail not loaded yet): the reply stays to
						// send again.
						showMsg("回复失败！");
						return;
					}
					// The screen closes after any response, including 1004. Only no response or an
					// exception while handling it shows the failure message and stays open.
					finish();
				} catch (Exception e) {
					e.printStackTrace();
					showMsg("回复失败！");
				}
			}
		}
		
		/**
		 * 删除该邮件
		 */
		private final class AsyncEmailDeleteTask extends AsyncTask<Void, Void, String> {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("uuid", pref.getString("uuid", ""));
					map.put("ticket", pref.getString("ticket", ""));
					map.put("mailUuid", mailUuid);
					String flag; // 请求类型
					if("get".equals(getIntent().getExtras().getString("from"))){ // 判断为收件还是发件
						flag="receive";
					}else{
						flag="send";
					}
					Log.i("yafend", "flag="+flag);
					map.put("mailType", flag);
					List<NameValuePair> paramsPairs=new ArrayList<NameValuePair>();
					if(map!=null&&!map.isEmpty()){
						for(Map.Entry<String,String> entry:map.entrySet()){
							paramsPairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
						}
					}
					result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.email_delete_url), paramsPairs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					if (result != null) {
						ModelResultInt resultInt = JsonUtil.parseResultIntJson(result);
						// Success removes the mail from AppLearn through deleteData, then returns
						// 102 for received mail or 100 for sent mail so the caller can refresh. A
						// 1004 re-logs in and repeats the delete with flag 1; a null result or any
						// other code leaves the screen open with no message.
						if(resultInt.getCode()==1000){
							showMsg(resultInt.getMessage());
							
							AppLearn.getInstance().deleteData(mailUuid);
							
							if(getIntent().getExtras().getString("from").equals("get")){
								setResult(102);
								Log.i("yafend", "102");
							}else{
								setResult(100);
								Log.i("yafend", "100");
							}
							finish();
						}else if (resultInt.getCode() == 1004) {
							secondaryLogin(1);
						}
					}
				} catch (Exception e) {
					// A parsing failure shows the failure message and still closes the screen,
					// with no result code set.
					e.printStackTrace();
					showMsg("邮件删除失败！");
					finish();
				}
			}
		}
		//END AsyncTask
		
		//BEGIN 重写secondaryAction
		/**
		 * 重新登录后继续执行对应的请求
		 */
		@Override
		public int secondaryAction(int flag) {
			// Flags match the secondaryLogin calls: 0 from the reply task, 1 from the delete task,
			// 2 from the detail task. The return value is always 0.
			switch (flag) {
			case 0: // 回复邮件
				new AsyncEmailDetailReplyTask().execute();
				break;
			case 1: // 删除该邮件
				new AsyncEmailDeleteTask().execute();
				break;
			case 2: // 请求邮箱详情
				new AsyncEmailDetailTask().execute();
				break;
			default:
				break;
			}
			return 0;
		}
		//END
}
