/*
 * Shows and edits a company profile: on creation it inflates the layout, binds the views, reads
 * uuid and ticket from pref and starts a background fetch of the company record. When the fetch
 * returns, its result fills the fields, and only then does initEditText lock, grey out or hide
 * them by userType and isManage, because some of its rules test text the fetch has just set. The
 * commit button checks that four fields are filled, then posts them with uuid and ticket. A
 * success code of 1000 closes the screen.
 */
package hq88.learn.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Selection;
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

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.CompanyInfo;
import hq88.learn.model.UpdateCompanyInfo;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 
 * 类说明： 公司资料类
 * 
 */
public class ActivityMyCompany extends ActivityFrame {

	private EditText et_company_name;
	private EditText et_company_pic;
	private EditText et_company_phone;
	private EditText et_company_school_name;
	private EditText et_company_dean;
	private EditText et_company_usename;
	private EditText et_company_psd;
	private LinearLayout ll_company_phone;
	private LinearLayout ll_company_usename;
	private LinearLayout ll_company_psd;
	private TextView tv_title;
	private ImageView im_back_setting;
	private Button btn_company_commit;
	private CompanyInfo companyInfo; // 员工或公司信息实体类
	/**
	 * Read from pref in bindData and sent as a parameter with both requests.
	 */
	private String uuid;
	private String ticket;
	/**
	 * Assigned only in initEditText, so it holds its default of 0 until the first fetch has
	 * finished.
	 */
	private int userType;
	private int isManage; // 0的时候表明不是管理员，1 is 管理员
	
	/**
	 * The four init steps must run in this order: the layout must exist before views are looked
	 * up, and bindData starts the fetch whose result later touches those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		bindData();
		initListener();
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
		setContentView(R.layout.activity_company_data);
	}
	
	@Override
	protected void initView() {
		et_company_name = (EditText) findViewById(R.id.et_company_name);
		et_company_pic = (EditText) findViewById(R.id.et_company_pic);
		et_company_phone = (EditText) findViewById(R.id.et_company_phone);
		et_company_school_name = (EditText) findViewById(R.id.et_company_school_name);
		et_company_dean = (EditText) findViewById(R.id.et_company_dean);
		et_company_usename = (EditText) findViewById(R.id.et_company_usename);
		et_company_psd = (EditText) findViewById(R.id.et_company_psd);
		ll_company_phone = (LinearLayout) findViewById(R.id.ll_company_phone);
		ll_company_usename = (LinearLayout) findViewById(R.id.ll_company_usename);
		ll_company_psd = (LinearLayout) findViewById(R.id.ll_company_psd);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_company_commit = (Button) findViewById(R.id.btn_company_commit);
		im_back_setting = (ImageView) findViewById(R.id.im_back_setting);
		// userType has not been read from pref yet and is still 0 here, so the commit button
		// always starts hidden; initEditText may show it again for admins of type 2 or 3.
		if (userType == 2 || userType == 3) {
			
		}else{
			btn_company_commit.setVisibility(View.GONE);
		}
	}
	// 根据是否是管理员以及userType来设置各输入框
	private void initEditText(){
		userType = pref.getInt("userType", 0);
		isManage = pref.getInt("isManage", 0);
		if (isManage == 0) { // 不是管理员
			switch (userType) { // 根据userType不同展示不同界面
			case 0:
				et_company_name.setEnabled(false);
				et_company_pic.setEnabled(false);
				ll_company_phone.setVisibility(View.GONE);
				ll_company_usename.setVisibility(View.GONE);
				ll_company_psd.setVisibility(View.GONE);
				et_company_school_name.setEnabled(false);
				et_company_dean.setEnabled(false);
				btn_company_commit.setVisibility(View.GONE);
				tv_title.setText("公司资料");
				break;
			}
		} else if(isManage == 1){ // 是管理员
			switch (userType) { // 根据userType不同展示不同界面
			case 2:
				et_company_phone.setEnabled(false);
				et_company_phone.setTextColor(getResources().getColor(R.color.text_hind_color));
				// Tests the dean text already filled in from the server, which is why this method
				// must run after the fields are set.
				if (!et_company_dean.getText().toString().equals("")) {
					// 已填写院长信息后不可再修改院长和学院名称
					et_company_dean.setEnabled(false);
					et_company_dean.setTextColor(getResources().getColor(R.color.text_hind_color));
					et_company_school_name.setEnabled(false);
					et_company_school_name.setTextColor(getResources().getColor(R.color.text_hind_color));
				}
				et_company_usename.setEnabled(false);
				et_company_usename.setTextColor(getResources().getColor(R.color.text_hind_color));
				ll_company_psd.setVisibility(View.GONE);
				btn_company_commit.setVisibility(View.VISIBLE);
				break;
			case 3:
				et_company_phone.setEnabled(false);
				et_company_phone.setTextColor(getResources().getColor(R.color.text_hind_color));
				// companyInfo stays null if no fetch has parsed yet, hence the null check before
				// locking name and principal.
				if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getCompanyName())) {
					et_company_name.setEnabled(false);
					et_company_name.setTextColor(getResources().getColor(R.color.text_hind_color));
				} 
				if (companyInfo != null && !TextUtils.isEmpty(companyInfo.getPrincipal())) {
					et_company_pic.setEnabled(false);
					et_company_pic.setTextColor(getResources().getColor(R.color.text_hind_color));
				} 
				et_company_phone.setEnabled(false);
				et_company_phone.setTextColor(getResources().getColor(R.color.text_hind_color));
				et_company_usename.setEnabled(false);
				et_company_usename.setTextColor(getResources().getColor(R.color.text_hind_color));
				ll_company_psd.setVisibility(View.GONE);
				btn_company_commit.setVisibility(View.VISIBLE);
				break;
			// An admin of any other userType sees a read-only form with no commit button; the
			// phone row is hidden when the masked number came back empty.
			default:
				et_company_phone.setEnabled(false);
				et_company_phone.setTextColor(getResources().getColor(R.color.text_hind_color));
				et_company_name.setEnabled(false);
				et_company_name.setTextColor(getResources().getColor(R.color.text_hind_color));
				et_company_pic.setEnabled(false);
				et_company_pic.setTextColor(getResources().getColor(R.color.text_hind_color));
				et_company_phone.setEnabled(false);
				et_company_phone.setTextColor(getResources().getColor(R.color.text_hind_color));
				if (TextUtils.isEmpty(et_company_phone.getText().toString())) {
					ll_company_phone.setVisibility(View.GONE);
				}
				et_company_usename.setEnabled(false);
				et_company_usename.setTextColor(getResources().getColor(R.color.text_hind_color));
				et_company_school_name.setEnabled(false);
				et_company_school_name.setTextColor(getResources().getColor(R.color.text_hind_color));
				et_company_dean.setEnabled(false);
				et_company_dean.setTextColor(getResources().getColor(R.color.text_hind_color));
				ll_company_psd.setVisibility(View.GONE);
				btn_company_commit.setVisibility(View.GONE);
				break;
			}
		}
	}

	@Override
	protected void initListener() {
		btn_company_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks the request while any required field is blank; the update itself only
				// runs after this check passes.
				if (isEmptyEditText()) {
					showMsg("资料不完全");
				} else {
					new UpdateCompanyInfoAsyncTask().execute();
				}
			}
		});
		im_back_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
			}
		});
	}
	/**
	 * Returns true when any of name, principal, school name or dean is empty. For example, if only
	 * the dean field is empty it returns true and the message is shown. Phone, user name and
	 * password are not checked.
	 */
	private boolean isEmptyEditText() {
		String company_name = et_company_name.getText().toString();
		String company_pic = et_company_pic.getText().toString();
		String company_school_name = et_company_school_name.getText().toString();
		String company_dean = et_company_dean.getText().toString();
		if (TextUtils.isEmpty(company_name)||TextUtils.isEmpty(company_pic)
				||TextUtils.isEmpty(company_school_name)||TextUtils.isEmpty(company_dean)) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The ticket and uuid are read before the fetch is started, because doInBackground puts both
	 * fields straight into the request.
	 */
	@Override
	protected void bindData() {
		//获取uuid
		uuid = pref.getString("uuid", "");
		//获取ticket
		ticket = pref.getString("ticket", "");
		new GetCompanyInfoAsyncTask().execute();
	}
	
	// 按下时若点击位置不在当前EditText上则隐藏软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// Acts only on ACTION_DOWN, and the event is always passed on to super, so the touch still
    	// reaches its target after the keyboard is hidden.
    	if(ev.getAction()== MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken()); 
            }
    	}
    	return super.dispatchTouchEvent(ev);
    }
    /**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText
	 * 时则不能隐藏
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {  
		// Hides the keyboard only when the focused view is an EditText and the touch lands outside
		// both its bounds and a strip 100 wide and 60 high to its right. For example, a field at
		// left 20, top 300, 400 wide and 80 high has its right edge at 420 and its bottom at 380.
		// A touch at (430, 320) falls in the strip and keeps the keyboard; a touch at (430, 370)
		// hides it. The comparisons are strict, so a touch exactly on an edge also hides it.
		if (v != null && (v instanceof EditText)) {  
		    int[] l = {0, 0};  
		    v.getLocationInWindow(l);
		    int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left  
		            + v.getWidth();
		    if (event.getX() > left && event.getX() < right  
		            && event.getY() > top && event.getY() < bottom) {  
		        // 点击EditText的事件，忽略它。
		    	return false;  
		    } else if((event.getX() > right && event.getX() < right+100 && event.getY() > top && event.getY() < top+60)){
		    	// 点击EditText右侧紧邻区域，忽略它
		    	return false;
		    } else {  
		        return true;  
		    }  
		}  
		// 如果焦点不是EditText则忽略  
		return false;
	}  
	/**
	 * 获取InputMethodManager，隐藏软键盘
	 */
	private void hideSoftInput(IBinder token) {
		// A null token is skipped. HIDE_NOT_ALWAYS asks the system to hide the keyboard only if
		// the user did not open it explicitly.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	
	@Override
	public void onBackPressed() {
		// The animation is set after super so it replaces the default transition of the finishing
		// activity.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
	}
	// 获取公司个人信息
	private class GetCompanyInfoAsyncTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Map<String, String> map = null;
				map = new HashMap<String, String>();
				map.put("uuid",uuid);
				map.put("ticket",ticket);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()){
					// The parameter order follows the HashMap's iteration order, not the order of
					// the put calls.
					for (Map.Entry<String, String> entry : map.entrySet()){
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				result = SimpleClient.doPost(
						AppLearn.getInstance().getApiHead()
						+ getString(R.string.vip_getCompanyInfo),
						paramsPairs);
				Log.i("companylog", "返回："+result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					companyInfo = JsonUtil.parseCompanyInfo(result);
					// Code 1000 fills the fields. Codes 1001 and 1002 show the server's message.
					// Any other code changes nothing silently.
					if (1000 == companyInfo.getCode()) {
						// 显示最新资料
						et_company_name.setText(companyInfo.getCompanyName());
						et_company_pic.setText(companyInfo.getPrincipal());
						et_company_school_name.setText(companyInfo.getCollegeName());
						et_company_dean.setText(companyInfo.getPrexy());
						et_company_usename.setText(companyInfo.getUsername());
						// Numbers longer than 7 characters keep the first three characters, then
						// four asterisks, then everything from index 7. For example, 13812345678
						// becomes 138****5678. Shorter or missing numbers show as empty.
						if (companyInfo.getMobile() != null && !companyInfo.getMobile().equals("") && companyInfo.getMobile().length()>7) {
							// 手机号中间四位以*号遮挡
							String phoneNum = companyInfo.getMobile();
							String subNum = phoneNum.substring(0, 3);
							phoneNum = subNum+"****"+phoneNum.substring(7, phoneNum.length());
							et_company_phone.setText(phoneNum);
						} else {
							et_company_phone.setText("");
						}
						// Moves the cursor to the end of the filled text in the two editable
						// fields.
						Selection.setSelection(et_company_name.getText(), et_company_name.getText().length());
						Selection.setSelection(et_company_school_name.getText(), et_company_school_name.getText().length());
					}else if(1001 == companyInfo.getCode() || 1002 == companyInfo.getCode()){
						showMsg(companyInfo.getMessage());
					}
				}else{
					showMsg(getString(R.string.net_access_error));
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(getString(R.string.net_access_error));
			}
			// 加载初始
			initEditText();
		}
	}

	// 提交修改修改公司信息
	private class UpdateCompanyInfoAsyncTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// The field text is read when the task runs, so it reflects what was on screen at the
			// moment the button was pressed.
			String company_name = et_company_name.getText().toString();
			String company_pic = et_company_pic.getText().toString();
			String company_school_name = et_company_school_name.getText().toString();
			String company_dean = et_company_dean.getText().toString();
			try {
				Map<String, String> map = null;
				map = new HashMap<String, String>();
				map.put("uuid",uuid);
				map.put("ticket",ticket);
				map.put("companyName",company_name);
				map.put("principal",company_pic);
				map.put("collegeName",company_school_name);
				map.put("prexy",company_dean);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()){
					for (Map.Entry<String, String> entry : map.entrySet()){
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				result = SimpleClient.doPost(
						AppLearn.getInstance().getApiHead()
						+ getString(R.string.vip_updateCompanyInfo),
						paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					UpdateCompanyInfo umCompanyInfo = JsonUtil.parseUpdateCompanyInfo(result);
					// On success the screen closes with the same slide animation as back. Codes
					// 1001 and 1002 show the server's message, and any other code gives no
					// feedback.
					if (1000 == umCompanyInfo.getCode()) {
						// 修改成功就退出该界面
						finish();
						overridePendingTransition(R.anim.slide_up_in,R.anim.slide_down_out);
					}else if(1001 == umCompanyInfo.getCode() || 1002 == umCompanyInfo.getCode()){
						showMsg(umCompanyInfo.getMessage());
					}
				}else{
					showMsg(getString(R.string.net_access_error));
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(getString(R.string.net_access_error));
			}
		}
	}
}
