/*
 * Shows a company-information form, fills it from the server and lets the user submit four of its
 * fields. onCreate sets the layout, binds the views and opens a notice dialog, then reads uuid and
 * ticket from preferences and starts GetCompanyInfoAsyncTask, then attaches click listeners. When
 * the fetch finishes, its onPostExecute fills the fields and then calls initEditText, which locks
 * or hides fields from the stored userType and isManage values and the fetched data. The commit
 * button checks four fields and starts UpdateCompanyInfoAsyncTask; on success a dialog opens under
 * UPDATE_COMMANY_INFO_SUCCESS, and its OK result closes every activity and opens ActivityMain.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Selection;
import android.text.TextUtils;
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
import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.huanxin.charui.activity.AlertDialog;
import hq88.learn.model.CompanyInfo;
import hq88.learn.model.UpdateCompanyInfo;
import hq88.learn.utility.ActivityHolder;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityUpdateCompanyData extends ActivityFrame {

	private Button btn_company_commit;
	private ImageView im_back_setting;
	private EditText et_company_name,et_company_pic,et_company_phone,et_company_school_name,et_company_dean,et_company_usename,et_company_psd;
	private LinearLayout ll_company_phone,ll_company_usename,ll_company_psd;
	private TextView tv_title;
	/**
	 * Session values read from preferences in bindData and sent with both the fetch and the update
	 * request.
	 */
	private String uuid,ticket;
	/**
	 * Read from preferences in initEditText together with isManage; the pair chooses which fields
	 * stay editable.
	 */
	private int userType;
	private int isManage;
	/**
	 * Set by the fetch task's onPostExecute; initEditText reads it, so initEditText has to run
	 * after the fetch.
	 */
	private CompanyInfo companyInfo;
	/**
	 * Both codes let onActivityResult tell the two dialogs apart; only the success code leads to
	 * any action.
	 */
	private final int UPDATE_COMMANY_INFO = 1;//请求跳转
	private final int UPDATE_COMMANY_INFO_SUCCESS = 2;//请求跳转
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		bindData();
		initListener();
	} 

	@Override
	public int secondaryAction(int actionKind) {
		return 0;
	}

	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_update_company_data);
	}

	@Override
	protected void initView() {
		et_company_name = (EditText) this.findViewById(R.id.et_company_name);
		et_company_pic = (EditText) this.findViewById(R.id.et_company_pic);
		et_company_phone = (EditText) this.findViewById(R.id.et_company_phone);
		et_company_school_name = (EditText) this.findViewById(R.id.et_company_school_name);
		et_company_dean = (EditText) this.findViewById(R.id.et_company_dean);
		et_company_usename = (EditText) this.findViewById(R.id.et_company_usename);
		et_company_psd = (EditText) this.findViewById(R.id.et_company_psd);
		ll_company_phone = (LinearLayout) this.findViewById(R.id.ll_company_phone);
		ll_company_usename = (LinearLayout) this.findViewById(R.id.ll_company_usename);
		ll_company_psd = (LinearLayout) this.findViewById(R.id.ll_company_psd);
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		btn_company_commit = (Button) this.findViewById(R.id.btn_company_commit);
		im_back_setting = (ImageView) this.findViewById(R.id.im_back_setting);
		// The notice dialog opens as soon as the views are bound, while the fetch is still
		// running; its result needs no handling.
		startActivityForResult(new Intent(this,ActivityAlertDialog.class)
		.putExtra("IsCancel", true)
		.putExtra("activity","您已付款，请用你的手机号或院长号在PC端登录全员学习地址qy.learning.example,进行学院账号开通")
		.putExtra("textYes", "我知道了")
		,UPDATE_COMMANY_INFO);
	}
	
	/**
	 * Only two cases change the form. When isManage is 0 and userType is 0, the form is read-only
	 * and the commit button is hidden. When isManage is 1 and userType is 2 or 3, the form is for
	 * completing data and the commit button is shown. Any other combination keeps the layout's
	 * defaults.
	 */
	private void initEditText(){
		userType = pref.getInt("userType", 0);
		isManage = pref.getInt("isManage", 0);
		if(isManage == 0){
			switch (userType) {
			case 0:
				this.et_company_name.setEnabled(false);
				this.et_company_pic.setEnabled(false);
				this.ll_company_phone.setVisibility(View.GONE);
				this.ll_company_usename.setVisibility(View.GONE);
				this.ll_company_psd.setVisibility(View.GONE);
				this.et_company_school_name.setEnabled(false);
				this.et_company_dean.setEnabled(false);
				this.btn_company_commit.setVisibility(View.GONE);
				tv_title.setText("公司资料");
				break;
			default:
				break;
			}
		}else if(isManage == 1){
			switch (userType) {
			case 2:
				tv_title.setText("完善资料");
				et_company_phone.setEnabled(false);
				et_company_phone.setTextColor(getResources().getColor(R.color.text_hind_color));
				// The college name and principal fields lock only when the dean field already
				// holds text from the fetch, so a user without that data can still enter it.
				if(!et_company_dean.getText().toString().equals("")){
					et_company_dean.setEnabled(false);
					et_company_dean.setTextColor(getResources().getColor(R.color.text_hind_color));
					et_company_school_name.setEnabled(false);
					et_company_school_name.setTextColor(getResources().getColor(R.color.text_hind_color));
				}
				et_company_usename.setEnabled(false);
				et_company_usename.setTextColor(getResources().getColor(R.color.text_hind_color));
				this.ll_company_psd.setVisibility(View.GONE);
				this.btn_company_commit.setVisibility(View.VISIBLE);
				break;
			case 3:
				tv_title.setText("完善资料");
				et_company_phone.setEnabled(false);
				et_company_phone.setTextColor(getResources().getColor(R.color.text_hind_color));
				// The company name and the principal are each locked only if the server already
				// holds a value, so only missing data can be entered. A failed fetch leaves
				// companyInfo null.
				if(companyInfo != null && !TextUtils.isEmpty(companyInfo.getCompanyName())){
					et_company_name.setEnabled(false);
					et_company_name.setTextColor(getResources().getColor(R.color.text_hind_color));
				}
				if(companyInfo != null && !TextUtils.isEmpty(companyInfo.getPrincipal())){
					et_company_pic.setEnabled(false);
					et_company_pic.setTextColor(getResources().getColor(R.color.text_hind_color));
				}
				et_company_phone.setEnabled(false);
				et_company_phone.setTextColor(getResources().getColor(R.color.text_hind_color));
				et_company_usename.setEnabled(false);
				et_company_usename.setTextColor(getResources().getColor(R.color.text_hind_color));
				this.ll_company_psd.setVisibility(View.GONE);
				this.btn_company_commit.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	protected void initListener() {
		btn_company_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only name, principal, college name and dean are required; phone, username and
				// password are never checked here.
				if(isEmptyEditText()){
					showMsg("资料不完全");
				}else{
					new UpdateCompanyInfoAsyncTask().execute();
				}
			}
		});
		im_back_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. A dialog closed any other way leaves this screen
		// open.
		switch (resultCode) {
		case RESULT_OK:
			switch(requestCode){
			case UPDATE_COMMANY_INFO:
				break;
			case UPDATE_COMMANY_INFO_SUCCESS:
				// Every open activity is finished before ActivityMain opens, so back from main
				// does not return to this form or the screens before it.
				ActivityHolder.getInstance().finishAllActivity();
				openActivity(ActivityMain.class,"ActivityPaySuccessResult");
				finish();
				break;
			}
			
			break;
		}
	}
	
	private boolean isEmptyEditText(){
		String strCompanyName = et_company_name.getText().toString();
		String strPrincipal = et_company_pic.getText().toString();
		String strCollegeName = et_company_school_name.getText().toString();
		String strPrexy = et_company_dean.getText().toString();
		// Returns true as soon as any one of the four fields is empty; a field holding only spaces
		// counts as filled.
		if(TextUtils.isEmpty(strCompanyName) ||
		   TextUtils.isEmpty(strPrincipal) ||
		   TextUtils.isEmpty(strCollegeName) ||
		   TextUtils.isEmpty(strPrexy)){
			return true;
		}
		return false;
	}

	@Override
	protected void bindData() {
		uuid = pref.getString("uuid", "");
		ticket = pref.getString("ticket", "");
		
		// The task runs off the main thread. Its onPostExecute runs on the main thread, so it can
		// touch the views.
		new GetCompanyInfoAsyncTask().execute();
	}
	
	private class GetCompanyInfoAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String,String> paramsMap = new HashMap<String, String>();
				paramsMap.put("uuid", uuid);
				paramsMap.put("ticket", ticket);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				// The map is never empty here; each uuid and ticket entry becomes one form pair
				// for the POST.
				if (paramsMap != null && !paramsMap.isEmpty()) {
					Set<Map.Entry<String,String>> entries = paramsMap.entrySet();
					for (Map.Entry<String,String> entry : entries) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				// The endpoint is the app's API head followed by a path from string resources. Any
				// exception leaves result null, and onPostExecute reports that as a network error.
				result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()+getString(R.string.vip_getCompanyInfo), paramsPairs);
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
					
					// Code 1000 fills the form. Codes 1001 and 1002 show the server's message.
					// 1003 and any other code leave the fields empty.
					if(companyInfo.getCode() == 1000){
						et_company_name.setText(companyInfo.getCompanyName());
						et_company_pic.setText(companyInfo.getPrincipal());
						if(companyInfo.getMobile() != null && !companyInfo.getMobile().equals("")){
							String phoneNum = companyInfo.getMobile();
							// Keeps the first three and the last digits from position 7 on and
							// puts four stars between them, for example 12345678901 becomes
							// 123****8901.
							String maskNumber =phoneNum.substring(0, 3)+"****"+phoneNum.substring(7, phoneNum.length()); 
							et_company_phone.setText(maskNumber);
						}else{
							et_company_phone.setText("");
						}
						
						et_company_school_name.setText(companyInfo.getCollegeName());
						et_company_dean.setText(companyInfo.getPrexy());
						et_company_usename.setText(companyInfo.getUsername());
						// Puts the cursor after the filled-in text, so typing continues at the end
						// of the name and the college name.
						Selection.setSelection(et_company_name.getText(), et_company_name.getText().length());
						Selection.setSelection(et_company_school_name.getText(), et_company_school_name.getText().length());
					}else if(companyInfo.getCode() == 1001 || companyInfo.getCode() == 1002){
						showMsg(companyInfo.getMessage());
					}else if(companyInfo.getCode() == 1003 ){
						
					} 
				} else {
					showMsg(getString(R.string.net_access_error));
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg(getString(R.string.net_access_error));
			}
			// Runs after the try, so the lock rules apply even when the fetch failed or the
			// response could not be parsed.
			initEditText();
		}
	}
	
	private class UpdateCompanyInfoAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// The field values are read before the request is built, and they are the same four
			// that isEmptyEditText checked.
			String strCompanyName = et_company_name.getText().toString();
			String strPrincipal = et_company_pic.getText().toString();
			String strCollegeName = et_company_school_name.getText().toString();
			String strPrexy = et_company_dean.getText().toString();
			try {
				HashMap<String,String> paramsMap = new HashMap<String, String>();
				paramsMap.put("uuid", uuid);
				paramsMap.put("ticket", ticket);
				paramsMap.put("companyName", strCompanyName);
				paramsMap.put("principal", strPrincipal);
				paramsMap.put("collegeName", strCollegeName);
				paramsMap.put("prexy", strPrexy);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (paramsMap != null && !paramsMap.isEmpty()) {
					Set<Map.Entry<String,String>> entries = paramsMap.entrySet();
					for (Map.Entry<String,String> entry : entries) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()+getString(R.string.vip_updateCompanyInfo), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					UpdateCompanyInfo updateCompanyInfo = JsonUtil.parseUpdateCompanyInfo(result);
					// Same code scheme as the fetch: 1000 opens the success dialog, 1001 and 1002
					// show the server message, and other codes do nothing.
					if(updateCompanyInfo.getCode() == 1000){
						startActivityForResult(new Intent(ActivityUpdateCompanyData.this,AlertDialog.class)
						.putExtra("titleIsCancel", true)
						.putExtra("msg", "资料已提交成功，请用你的手机号或院长号在PC端登录全员学习地址qy.learning.example,进行学院账号开通")
						.putExtra("cancel", false)
						.putExtra("title", "提示")
						,UPDATE_COMMANY_INFO_SUCCESS);
						editor.putBoolean("is_finish_information", true);
					}else if(updateCompanyInfo.getCode() == 1001 || updateCompanyInfo.getCode() == 1002){
						showMsg(updateCompanyInfo.getMessage());
					}else if(updateCompanyInfo.getCode() == 1003 ){
						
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
	

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only the first touch of a gesture is checked. The event is still passed on, so the
		// touched view gets it as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// 判断点击位置是否在当前输入框之外，是则需要隐藏软键盘
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on the field's edge counts as outside
			// and hides the keyboard.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			}
			else if( (event.getX() > right && event.getX() < (right+100) 
					 && event.getY() > top && event.getY() < (top + 60 ))){
				return false;
			}
			else {
				return true;
			}
		}
		// A null focus, or focus on a view that is not an EditText, never hides the keyboard.
		return false;
	}

	private void hideSoftInput(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// With HIDE_NOT_ALWAYS the keyboard is not hidden if it was shown with SHOW_FORCED.
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
