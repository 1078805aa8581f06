/*
 * Shows one course's details and lets the user apply to study it. onCreate reads courseUuid,
 * isCompany and the title text from the launching intent and binds the views, then starts a detail
 * request. That response fills in the name, teacher, intro, play count and cover image, and sets
 * the apply button's state. Pressing the button posts an apply request with the same parameters,
 * and on code 1000 the button switches to its waiting state. Both requests send the stored uuid
 * and ticket; on code 1004 each calls secondaryLogin with the flag that secondaryAction maps back
 * to that request (0 for detail, 1 for apply).
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.CollegeApplyDetail;
import hq88.learn.model.ModelResultInt;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 课程申请界面
 * ClassName: ActivityCourseApply 
 *
 */
public class ActivityCourseApply extends ActivityFrame {
	private ImageView iv_title_back,iv_courseIcon;
	private TextView tv_title_back , tv_course_name , tv_lecturer,
	 tv_course_description , tv_count_play ;
	private Button bt_apply  ;
	/**
	 * courseTypr is shown as the title, while courseUuid and isCompany go into both requests; each
	 * stays null when the intent lacks that extra.
	 */
	private String courseUuid , isCompany , courseTypr ;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * The order matters: initVariable must run before bindData, whose request reads courseUuid,
	 * and initView must run before initListener, which sets listeners on the views it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initVariable();
		initView();
		initListener();
		bindData();
	}

	/**
	 * Flag 0 re-sends the detail request and flag 1 the apply request, matching the values the two
	 * tasks pass to secondaryLogin; other flags do nothing, and the method always returns 0.
	 */
	@Override
	public int secondaryAction(int flag) {
		switch (flag) {
		case 0 :
			new AsyncCollegeCourseApplyShowDetailTask().execute() ;
			break;
		case 1 : 
			new AsyncCollegeCourseApplyTask().execute() ;
			break;
		}
		return 0;
	}

	@Override
	protected void initVariable() {
		
		Intent intent = getIntent() ;
		if (intent != null) {
			courseTypr = intent.getStringExtra("ItemName") ;
			courseUuid = intent.getStringExtra("courseUuid") ;
			isCompany = intent.getStringExtra("isCompany") ;
		}
		imageLoader = ImageLoader.getInstance();
		// course_bg is shown when the image path is empty or loading fails; images are cached in
		// memory and on disc and fade in over 50 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.course_bg)
				.showImageOnFail(R.drawable.course_bg).cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(50)).build();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_course_apply) ;
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back) ;
		tv_title_back = (TextView) findViewById(R.id.tv_title_back) ;
		iv_courseIcon = (ImageView) findViewById(R.id.iv_courseIcon) ;
		tv_course_name = (TextView) findViewById(R.id.tv_course_name) ;
		tv_lecturer = (TextView) findViewById(R.id.tv_lecturer) ;
		bt_apply = (Button) findViewById(R.id.bt_apply) ;
		tv_course_description = (TextView) findViewById(R.id.tv_course_description) ;
		tv_count_play = (TextView) findViewById(R.id.tv_count_play) ;
	}

	@Override
	protected void initListener() {
		iv_title_back.setOnClickListener(new MyOnClickListener()) ;
		bt_apply.setOnClickListener(new MyOnClickListener()) ;
	}

	@Override
	protected void bindData() {
		tv_title_back.setText(courseTypr) ;
		new AsyncCollegeCourseApplyShowDetailTask().execute() ;
	}

	/**
	 * Back finishes the screen; the apply button starts a new apply task on each press for as long
	 * as it stays clickable.
	 */
	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.iv_title_back:
				finish() ;
				break;
			case R.id.bt_apply:
				Log.i("yafend", "点了");
				new AsyncCollegeCourseApplyTask().execute() ;
			default:
				break;
			}
		}
	}
	/**
	 * 大学课程申请详情请求
	  * ClassName: ActivityCourseApply 
	 */
	private final class AsyncCollegeCourseApplyShowDetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// _Result is left null on any exception, including a failed post, and onPostExecute
			// then does nothing.
			String _Result ;
			try {
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("uuid", pref.getString("uuid", ""));
				dataMap.put("ticket", pref.getString("ticket", ""));
				dataMap.put("courseUuid", courseUuid);
				// Concatenation turns a missing isCompany extra into the string "null" rather than
				// a null value.
				dataMap.put("isCompany", isCompany+"");
				dataMap.put("courseType", "1");
				List<NameValuePair> paramsPairs = new java.util.ArrayList<NameValuePair>();
				if (dataMap != null && !dataMap.isEmpty()) {
					
					for (HashMap.Entry<String, String> entry : dataMap
							.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// The URL is the app's API head followed by a path from string resources; the raw
				// response body is returned for parsing on the UI thread.
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
						+ getString(R.string.college_course_apply_detail_url), paramsPairs);
			} catch (Exception e) {
				_Result = null;
				e.printStackTrace();
			}
			Log.i("yafend", _Result+"777");
			return _Result;
		}
		@Override
		protected void onPostExecute(String result) {
			
			if (result != null) {
				try {
					CollegeApplyDetail collegeApplyDetail = JsonUtil.parseCollegeCourseApplyDetail(result) ;
					// Code 1000 fills the views and 1004 asks for a new login with flag 0; any
					// other code leaves the screen unchanged, and a parse exception is only
					// printed.
					if (collegeApplyDetail.getCode() == 1000) {
						imageLoader.displayImage(collegeApplyDetail.getImagePath(),iv_courseIcon, options);
						tv_count_play.setText(collegeApplyDetail.getPlayCount() + "") ;
						tv_course_name.setText(collegeApplyDetail.getCourseName()) ;
						tv_lecturer.setText(collegeApplyDetail.getTeacherName()) ;
						tv_course_description.setText(collegeApplyDetail.getIntro()) ;
						// "0".equals also covers a null isApply: only "0" enables the apply
						// button, while any other value shows the waiting text and blocks clicks.
						if ("0".equals(collegeApplyDetail.getIsApply())) {
							
							bt_apply.setBackgroundResource(R.drawable.background_applycourse) ;
							bt_apply.setText("申请学习") ;
							bt_apply.setFocusable(true) ;
							bt_apply.setClickable(true) ;
						} else {
							
							bt_apply.setBackgroundResource(R.drawable.background_applycourse_had) ;
							bt_apply.setText("等待审核") ;
							bt_apply.setFocusable(false) ;
							bt_apply.setClickable(false) ;
						}
					}else if (collegeApplyDetail.getCode() == 1004) {
						secondaryLogin(0);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 大学课程申请请求
	  * ClassName: ActivityCourseApply 
	 */
	private final class AsyncCollegeCourseApplyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String _Result ;
			try {
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("uuid", pref.getString("uuid", ""));
				dataMap.put("ticket", pref.getString("ticket", ""));
				dataMap.put("courseUuid", courseUuid);
				dataMap.put("isCompany", isCompany+"");
				dataMap.put("courseType", "1");
				List<NameValuePair> paramsPairs = new java.util.ArrayList<NameValuePair>();
				if (dataMap != null && !dataMap.isEmpty()) {
					
					for (HashMap.Entry<String, String> entry : dataMap
							.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
						+ getString(R.string.college_course_apply_url), paramsPairs);
			} catch (Exception e) {
				_Result = null;
				e.printStackTrace();
			}
			Log.i("yafend", _Result+"777");
			return _Result;
		}
		@Override
		protected void onPostExecute(String result) {
			
			if (result != null) {
				try {
					ModelResultInt mResult = JsonUtil.parseResultIntJson(result) ;
					// On success the button takes the same waiting look and non-clickable state as
					// the detail branch for an already-applied course, so the user cannot post a
					// second apply.
					if (mResult.getCode() == 1000) {
						bt_apply.setBackgroundResource(R.drawable.background_applycourse_had) ;
						bt_apply.setText("等待审核") ;
						bt_apply.setFocusable(false) ;
						bt_apply.setClickable(false) ;
						Toast.makeText(ActivityCourseApply.this, "申请成功！", Toast.LENGTH_SHORT).show() ;
					}else if (mResult.getCode() == 1004) {
						secondaryLogin(1);
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
