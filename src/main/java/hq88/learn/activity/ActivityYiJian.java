/*
 * Lets the user type feedback and send it with the device model, OS release and app version.
 * onCreate sets the layout, loads preferences into a private pref field, builds the views,
 * including a line describing the device, and wires three listeners. Tapping submit stores the
 * text in content and starts AsyncYiJianTask, which posts it. Code "1000" shows a dialog whose
 * confirm button closes the screen, "1004" calls secondaryLogin(0), and any other code shows a
 * toast; a null reply or parse error shows nothing. secondaryAction(0) posts the stored content
 * again.
 */
package hq88.learn.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.ModelResult;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.LogUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.utility.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityYiJian extends ActivityFrame {

	private ImageView ib_yiJian_back;
	private Button btn_yiJian; 		//提交
	private EditText et_yiJian;		//输入内容 
	private TextView tv_phoneType;	//手机型号
	
	/**
	 * Kept as a field so secondaryAction can resend the last submitted text without reading the
	 * input box again.
	 */
	private String content;			//输入的内容
	/**
	 * Declared here as a private field and filled in bindData, which runs in onCreate before any
	 * click can start the task that reads it.
	 */
	private SharedPreferences pref;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initVariable();
		bindData();
		initView();
		initListener();
	}

	@Override
	public int secondaryAction(int flag) {
		if(flag == 0)
		{
			new AsyncYiJianTask().execute(content);
		}
		return 0;
	}

	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_yijian);
	}

	@Override
	protected void bindData() {
		pref = getShareData();
	}

	@Override
	protected void initView() {
		ib_yiJian_back     = (ImageView) findViewById(R.id.ib_yiJian_back);
		btn_yiJian         = (Button) 	 findViewById(R.id.btn_yijian_tiJiao);
		et_yiJian          = (EditText)  findViewById(R.id.et_yiJian);
		tv_phoneType       = (TextView)  findViewById(R.id.btn_yijian_phoneType);
		// The three parts are joined with no separator. Example: model X, release 9 and
		// versionName 1.2 give 设备:X系统:9版本:1.2.
		tv_phoneType.setText("设备:" + Build.MODEL +
				 "系统:" + android.os.Build.VERSION.RELEASE + 
				 "版本:" + getAppInfo(this));
	}
	
	/**
	 * 取应用版本号
	 * 
	 * */
	private String getAppInfo(Context context){   
	   String appVersion = null;
	   PackageManager packageManager = context.getPackageManager();
	   
	   try {   
		   PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);   
		   appVersion = packageInfo.versionName;   
	      } catch (PackageManager.NameNotFoundException e) {   
	            e.printStackTrace(); 
	      }

	   // A value StringUtils.isEmpty rejects is replaced by an empty string, both for this text
	   // and for the clientVersion parameter.
	   if (StringUtils.isEmpty(appVersion))appVersion = "";
	   return appVersion;   
	}
	
	@Override
	protected void initListener() {
		et_yiJian.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The hint is cleared the first time the box gains focus and is not restored
					// when focus leaves.
					if(hasFocus){
						((EditText)v).setHint("");
					}
				}
		});
		
		ib_yiJian_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityYiJian.this.finish();
					// Called right after finish so that closing uses the slide animations instead
					// of the default transition.
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
		});
		
		btn_yiJian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					content = et_yiJian.getText().toString();
					// Empty input returns without a request or a message.
					if(StringUtils.isEmpty(content) || content == null){
						
					}else{
						new AsyncYiJianTask().execute(content);
					}
				}
		});
	}
	
	
	private final class AsyncYiJianTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(String... params) {
			
			try
			{
				HashMap<String, String> map = new HashMap<String, String>();
				
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", "")); 
				// params[0] is the string passed to execute, either from the submit click or from
				// secondaryAction.
				map.put("Content", params[0]); 
				map.put("userOS", "android"); 
				map.put("device", Build.MODEL);
				map.put("clientVersion", getAppInfo(ActivityYiJian.this)); 
				map.put("osVersion", android.os.Build.VERSION.RELEASE); 
				
				String _Result = null; 
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				
				if (map != null) 
				{
					if (!map.isEmpty()) 
					{
						for (Map.Entry<String , String> entry : map.entrySet()) 
						{
							paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
						}
					}
				}	
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.yiJian_fanKui_url), paramsPairs);
				LogUtil.e("main_Result:" + _Result);
				return _Result;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}
		
		@Override    
	    protected void onPostExecute(String result) {
			if(result != null){
	    		try{
	    			ModelResult _info = JsonUtil.parseResultJson(result);
	    			// getCode returns a string here, so it is compared with equals; a null code
	    			// throws, the catch prints it, and the user sees nothing.
	    			if(_info.getCode().equals("1000")){
	    				AlertDialog.Builder builder = new AlertDialog.Builder(ActivityYiJian.this);  
		    		    builder.setTitle("提示");  
		    		    builder.setMessage("已收录，感谢您的反馈！");  
		    		    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								ActivityYiJian.this.finish();
							}
						});
		    		    builder.show();
	    			}else if(_info.getCode().equals("1004")){
	    				// Flag 0 is the value secondaryAction checks before resending content.
	    				secondaryLogin(0);
	    			}else{
	    				Toast.makeText(ActivityYiJian.this, "反馈失败请，重新提交", 3000).show();
	    			}
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		} 
			}
	    }

		
	}
}
