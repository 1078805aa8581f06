/*
 * Loads the course series under one parent category and lists them, opening a course directory
 * screen when a row is tapped. onCreate runs the setup steps in a fixed order: set the layout,
 * find the views, attach listeners, then bind data. bindData reads typeCode and typeName from the
 * launching Intent, shows the name as the title and starts AsyncCourseSetTask. That task posts the
 * stored uuid and ticket plus typeCode as parentCode, and on a good reply builds adapterCourseSet,
 * which the row click handler later reads.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterCourseSet;
import hq88.learn.model.ZhubaoCourseType;
import hq88.learn.model.ZhubaoCourseTypeItem;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityCourseSet extends ActivityFrame{

	/** 此处变量表示课程系列的listview控件 */
	private ListView lv_content;
	private ImageView iv_title_back;
	private TextView tv_title_set;
	private AdapterCourseSet adapterCourseSet;
	private String typeName,typeCode;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initVariable sets the content view, which findViewById in initView
		// needs, and listeners and bindData need those views to be non-null.
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}
	@Override
	public int secondaryAction(int flag) {
		return 0;
	}
	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_course_set);
	}
	@Override
	protected void initView() {
		tv_title_set = (TextView)findViewById(R.id.tv_title_set);
		lv_content = (ListView)findViewById(R.id.lv_content);
		iv_title_back = (ImageView)findViewById(R.id.iv_title_back);
	}
	@Override
	protected void initListener() {
		iv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  ActivityCourseSet.this.finish();
			}
		});
	   lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		  // adapterCourseSet is only assigned after a successful load, and rows exist only then,
		  // so position indexes the same list the adapter shows.
		  ZhubaoCourseTypeItem zctypeitem = adapterCourseSet.getList().get(position);
		  Intent intent = new Intent(ActivityCourseSet.this, ActivityCollegeCourseDirectory.class);
		  Bundle bundle = new Bundle();
		  bundle.putString("ItemName", zctypeitem.getTypeName());
		  bundle.putString("ItemUuid", zctypeitem.getTypeUuid());
		  // Only ItemName and ItemUuid vary per row; type and flag are fixed strings the directory
		  // screen receives from this caller.
		  bundle.putString("type", "1");
		  bundle.putString("flag", "courseSet");
		  intent.putExtras(bundle);
		  ActivityCourseSet.this.startActivity(intent);
		}
	});	
	}
	@Override
	protected void bindData() {
		// A missing typeCode extra leaves null here, which is then sent as the parentCode value.
		typeCode = getIntent().getStringExtra("typeCode");
		typeName = getIntent().getStringExtra("typeName");
		tv_title_set.setText(typeName);
		new AsyncCourseSetTask().execute();
	}
	
	
	private final class AsyncCourseSetTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				String _Url = AppLearn.getInstance().getApiHead()+getString(R.string.course_hottypelist);
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("parentCode",typeCode);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				// Each map entry becomes one form pair; HashMap gives no fixed order, so the pairs
				// may be sent in any order.
				if (map != null && !map.isEmpty()) {
					Set<Map.Entry<String, String>> entrySet = map.entrySet();
					for (Map.Entry<String, String> entry : entrySet) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
					}
				}
				// Any exception, network or otherwise, is caught below and leaves _Result null,
				// which onPostExecute treats as nothing to show.
				_Result = SimpleClient.doPost(_Url, paramsPairs);
				Log.i("yafend", "返回课程系列  "+_Result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != result) {
				try {
					ZhubaoCourseType info =JsonUtil.parseZhubaoCourseTypeInfo(result);
					// Code 1000 fills the list, 1004 hands over to the base class's secondaryLogin
					// with flag 0, and any other code shows a toast and leaves the list unchanged.
					if(info.getCode()==1000){
					     adapterCourseSet = new  AdapterCourseSet(ActivityCourseSet.this, info.getList());
					     lv_content.setAdapter(adapterCourseSet);
					}else if(info.getCode()==1004){
						
						ActivityCourseSet.super.secondaryLogin(0);
						
					}else {
						Toast.makeText(ActivityCourseSet.this, "请求服务器失败，请重新登录！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs for a null result and after a parse failure too, so a progress dialog opened
			// elsewhere is closed in every case.
			CustomProgressDialog.dismissProgressDialog();
		}
	}
	
	

}
