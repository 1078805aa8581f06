/*
 * Shows one category's courses as a paged grid and list that draw the same rows, fetched from one
 * of four server endpoints chosen by the "flag" extra. onCreate runs initVariable, initView,
 * initListener and bindData in that order; bindData first draws any page-1 response cached in
 * SharedPreferences under typeUuid, then starts the matching AsyncTask. Pull-down sets pageNo to
 * 1, while pull-up raises pageNo and sets isGet. Each task's onPostExecute clears the rows on page
 * 1, appends the new rows, stores the total in amount and gives back the page number when nothing
 * arrived. The search field and icon open a search screen, and tapping a row opens one of three
 * screens.
 */
package hq88.learn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterCollegeCourse;
import hq88.learn.adapter.AdapterCollegeCourseList;
import hq88.learn.model.CollegeCourseList;
import hq88.learn.model.CourseInfoCollege;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;
import hq88.learn.view.PullToRefreshViewOther;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityCollegeCourseDirectory extends ActivityFrame {

	/**
	 * Read for the login values sent with every request and for userType. Through editor it also
	 * holds each category's page-1 response under its typeUuid key.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private ImageView iv_title_back;
	private TextView tv_title_back;
	private ImageView iv_title_suolue;
	private ImageView iv_title_liebiao;
	private EditText et_search;
	private ViewFlipper vf_course;	
	private GridView gv_course;
	private ListView lv_course;
	private LinearLayout ll_course_search_null;
	private ImageView iv_college_search_icon;
	private PullToRefreshViewOther mPullToRefreshView_gv;
	private PullToRefreshViewOther mPullToRefreshView_lv;
	
	/**
	 * Both adapters are built over this list. Rows are added only through mAdapter.addData, and
	 * the list adapter is then just told to redraw.
	 */
	private List<CourseInfoCollege> mList = new ArrayList<CourseInfoCollege>();
	private AdapterCollegeCourse mAdapter;
	private AdapterCollegeCourseList mAdapterList;
	
	//课程上一个页面传过来的参数
	private String flag;
	/**
	 * Shown as the title and passed on to the apply screen.
	 */
	private String typeName;
	/**
	 * Sent to the server by three of the four tasks. It is also the preferences key under which
	 * page-1 responses are cached and read back.
	 */
	private String typeUuid;
	/**
	 * Sent by AsyncCollegeCourseListTask and forwarded to the search screen.
	 */
	private String type;
	private String courseUuid;
	
	private String keyWord;//搜索框输入的内容
	/**
	 * Page asked for by the next task to run; a task reads it when it runs, not when it is
	 * created.
	 */
	private int pageNo = 1;//设置从第一页开始索取数据
	/**
	 * Taken from the server's totalCount. A pull-up fetches more only while fewer rows than this
	 * are loaded.
	 */
	private int amount;//完成加载所需要添加的所有的数据数
	/**
	 * True from a pull-up until its task finishes, so a second pull-up cannot start another page
	 * fetch meanwhile.
	 */
	private boolean isGet = false;//刷新
	private String isPlayLimit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of the calls below matters: extras are read before bindData uses typeUuid, and
		// views exist before listeners are attached to them.
		super.onCreate(savedInstanceState);
		
		initVariable();
		initView();
		initListener();
		bindData();
	}
	
	@Override
	protected void initVariable() {
		pref = super.getShareData();
		editor = pref.edit();
		Intent intent = this.getIntent();
		// getExtras() must not be null here. A missing key yields a null string, and that null is
		// then sent to the server or shown as the title.
		flag = intent.getExtras().getString("flag");
		typeName = intent.getExtras().getString("ItemName");
		typeUuid = intent.getExtras().getString("ItemUuid");
		type = intent.getExtras().getString("type");
	}

	@Override
	protected void initView() {
		// The two title icons flip vf_course, and gv_course and lv_course each sit in their own
		// pull-to-refresh view.
		setContentView(R.layout.activity_college_course_directory);
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_title_back = (TextView) findViewById(R.id.tv_title_back);
		iv_title_suolue = (ImageView) findViewById(R.id.iv_title_suolue);
		iv_title_liebiao = (ImageView) findViewById(R.id.iv_title_liebiao);
		et_search = (EditText) findViewById(R.id.et_search);
		vf_course = (ViewFlipper) findViewById(R.id.vf_course);
		gv_course = (GridView) findViewById(R.id.gv_course);
		lv_course = (ListView) findViewById(R.id.lv_course);
		ll_course_search_null = (LinearLayout) findViewById(R.id.ll_course_search_null);
		iv_college_search_icon = (ImageView) findViewById(R.id.iv_college_search_icon);
		
		mPullToRefreshView_gv = (PullToRefreshViewOther) findViewById(R.id.main_pull_refresh_view_gv);
		mPullToRefreshView_lv = (PullToRefreshViewOther) findViewById(R.id.main_pull_refresh_view_lv);
	}

	@Override
	protected void initListener() {
		// Every view gets its own MyOnClickListener, and the listener chooses its action by view
		// id.
		iv_title_back.setOnClickListener(new MyOnClickListener());
		iv_title_suolue.setOnClickListener(new MyOnClickListener());
		iv_title_liebiao.setOnClickListener(new MyOnClickListener());
		et_search.setOnClickListener(new MyOnClickListener());
		iv_college_search_icon.setOnClickListener(new MyOnClickListener());
		
		gv_course.setOnItemClickListener(new MyOnItemClickListener());
		lv_course.setOnItemClickListener(new MyOnItemClickListener());
		
		gv_course.setOnScrollListener(new MyOnScrollListener());
		lv_course.setOnScrollListener(new MyOnScrollListener());
		
		// Pressing the keyboard's search key does what tapping iv_college_search_icon does.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action opens the search screen. The method returns true for
				// every action, so the editor's default handling of other actions is consumed too.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					keyWord = et_search.getText().toString();
					// The field is cleared before leaving, so it is empty on return. The typed
					// text travels only in the "keyWord" extra.
					et_search.setText("");
					hideSoftInput(v.getWindowToken());
					
					Intent intent = new Intent(ActivityCollegeCourseDirectory.this,ActivityCourseSearchResult.class);
					Bundle message = new Bundle();
					message.putString("type", type);
					message.putString("typeUuid", typeUuid);
					message.putString("ItemName", "");
					message.putString("keyWord",keyWord);
					intent.putExtras(message);
					startActivity(intent);
				}
				return true;
			}
		});
		
		//gridView的刷新
		mPullToRefreshView_gv.setOnFooterRefreshListener(new PullToRefreshViewOther.OnFooterRefreshListener() {
			
			public void onFooterRefresh(PullToRefreshViewOther view) {
				//设置上拉刷新
				if(mAdapter.getList().size() < amount && isGet == false){
					pageNo += 1;//页码加一
					// isGet goes back to false when the task ends (a page appended, or its number
					// given back when it did not come), so pulls made before that fall to the
					// "没有更多了" branch.
					isGet = true;
					if(NetWorkHelper.isNetworkAvailable(ActivityCollegeCourseDirectory.this)){
						// The same flag-to-task mapping is used in bindData and in both header
						// listeners, so every fetch of a screen hits one endpoint.
						if("other".equals(flag)){
							new AsyncCollegeCourseListTask().execute();	
						}else if("courseSet".equals(flag)){
							new AsyncCourseSetListTask().execute();	
						}else if("homepage_hot".equals(flag)){
							new AsyncCourseHotListTask().execute();	
						}else{
							new AsyncCollegeCourseListTaskQY().execute();
						}
						
					}else{
						pageNo -= 1;//没有发出请求，页码退回
						isGet = false;
						mPullToRefreshView_gv.onFooterRefreshComplete();
						Toast.makeText(ActivityCollegeCourseDirectory.this, getString(R.string.net_access_error), Toast.LENGTH_SHORT).show();
					}
				}else{
					mPullToRefreshView_gv.onFooterRefreshComplete();
					Toast.makeText(ActivityCollegeCourseDirectory.this, "没有更多了！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mPullToRefreshView_gv.setOnHeaderRefreshListener(new PullToRefreshViewOther.OnHeaderRefreshListener() {
			
			public void onHeaderRefresh(PullToRefreshViewOther view) {
				//设置下拉刷新
				if(NetWorkHelper.isNetworkAvailable(ActivityCollegeCourseDirectory.this)){
					// isGet is left alone here. The old rows stay on screen until a page-1
					// response succeeds, because onPostExecute, not this listener, clears them.
					pageNo = 1;
					if("other".equals(flag)){
						new AsyncCollegeCourseListTask().execute();	
					}else if("courseSet".equals(flag)){
						new AsyncCourseSetListTask().execute();	
					}else if("homepage_hot".equals(flag)){
						new AsyncCourseHotListTask().execute();	
					}else{
						new AsyncCollegeCourseListTaskQY().execute();
					}
					
				}else{
					// With no network the header is closed at once and no toast is shown, unlike
					// the footer case.
					mPullToRefreshView_gv.onHeaderRefreshComplete();
				}
			}
		});
		
		//listView的刷新
		mPullToRefreshView_lv.setOnFooterRefreshListener(new PullToRefreshViewOther.OnFooterRefreshListener() {
			
			public void onFooterRefresh(PullToRefreshViewOther view) {
				//设置上拉刷新
				if(mAdapter.getList().size() < amount && isGet == false){
					pageNo += 1;//页码加一
					isGet = true;
					if(NetWorkHelper.isNetworkAvailable(ActivityCollegeCourseDirectory.this)){
						if("other".equals(flag)){
							new AsyncCollegeCourseListTask().execute();	
						}else if("courseSet".equals(flag)){
							new AsyncCourseSetListTask().execute();	
						}else if("homepage_hot".equals(flag)){
							new AsyncCourseHotListTask().execute();	
						}else{
							new AsyncCollegeCourseListTaskQY().execute();
						}
						
					}else{
						pageNo -= 1;//没有发出请求，页码退回
						isGet = false;
						mPullToRefreshView_lv.onFooterRefreshComplete();
						Toast.makeText(ActivityCollegeCourseDirectory.this, getString(R.string.net_access_error), Toast.LENGTH_SHORT).show();
					}
				}else{
					mPullToRefreshView_lv.onFooterRefreshComplete();
					Toast.makeText(ActivityCollegeCourseDirectory.this, "没有更多了！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		mPullToRefreshView_lv.setOnHeaderRefreshListener(new PullToRefreshViewOther.OnHeaderRefreshListener() {
			
			public void onHeaderRefresh(PullToRefreshViewOther view) {
				//设置下拉刷新
				if(NetWorkHelper.isNetworkAvailable(ActivityCollegeCourseDirectory.this)){
					pageNo = 1;
					if("other".equals(flag)){
						new AsyncCollegeCourseListTask().execute();	
					}else if("courseSet".equals(flag)){
						new AsyncCourseSetListTask().execute();	
					}else if("homepage_hot".equals(flag)){
						new AsyncCourseHotListTask().execute();	
					}else{
						new AsyncCollegeCourseListTaskQY().execute();
					}
					
				}else{
					mPullToRefreshView_lv.onHeaderRefreshComplete();
				}
			}
		});
	}

	@Override
	protected void bindData() {
		// Adapters are created before loadInitUI, which adds cached rows through them.
		tv_title_back.setText(typeName);
		mAdapter = new AdapterCollegeCourse(this,mList);
		mAdapterList = new AdapterCollegeCourseList(this, mList);
		
		gv_course.setAdapter(mAdapter);
		lv_course.setAdapter(mAdapterList);
		
		if("other".equals(flag)){
			// A missing cache key gives "", which sends loadInitUI down its progress-dialog
			// branch. The task started next then replaces the cached rows with fresh page-1 data.
			loadInitUI(pref.getString(typeUuid, ""));
			new AsyncCollegeCourseListTask().execute();	
		}else if("courseSet".equals(flag)){
			loadInitUI(pref.getString(typeUuid, ""));
			new AsyncCourseSetListTask().execute();	
		}else if("homepage_hot".equals(flag)){
			loadInitUI(pref.getString(typeUuid, ""));
			new AsyncCourseHotListTask().execute();	
		}else{
			loadInitUI(pref.getString(typeUuid, ""));
			new AsyncCollegeCourseListTaskQY().execute();
		}
		
		mPullToRefreshView_gv.setIsUpdataUp(true);
		mPullToRefreshView_lv.setIsUpdataUp(true);
	}

	//要实现输入法收回必须添加这个方法
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		 // Only ACTION_DOWN does any work. super.dispatchTouchEvent is called in every case, so
		 // the touch still reaches the views after the keyboard is hidden.
		 switch(ev.getAction()){
		    case MotionEvent.ACTION_DOWN:
		         View v = getCurrentFocus();
		         //根据EditText所在坐标和用户点击的坐标相对比，
              //来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
		         if (isShouldHideInput(v, ev)) {
		                hideSoftInput(v.getWindowToken());
		            }
		         break;
		    case MotionEvent.ACTION_MOVE:
		         break;
		    case MotionEvent.ACTION_UP:
		         break;
		    }
		    return super.dispatchTouchEvent(ev); 
	}
	 // 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can lead to hiding, and any other focus returns false.
        // Comparisons are strict, so a touch exactly on an edge counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            // Example: a field at left 20, top 100, 300 wide and 40 tall gives right 320 and
            // bottom 140. A touch at (330,120) falls in the extra strip from 320 to 420 and from
            // 100 to 160, so it returns false; a touch at (200,300) returns true.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
            	return false;
            } else if (event.getX() > right && event.getX() < right + 100 && event.getY() > top && event.getY() < top + 60) {
				return false;
            } else{
                return true;
            }
        }
        return false;
    }
       
    //隐藏虚拟键盘
    private void hideSoftInput(IBinder token) {
        // A null token skips the call. HIDE_NOT_ALWAYS leaves the keyboard up if it was forced
        // open.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
	
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position indexes mAdapter's list for taps in both the grid and the list. That
			// works only because both adapters show the same rows in the same order.
			CourseInfoCollege item = mAdapter.getList().get(position);
			isPlayLimit = item.getIsPlayLimit();
			Intent intent;
			// An isPlayLimit of "0" is checked first and wins over userType. Example: isPlayLimit
			// "1" with userType 2 opens ActivityProductList with no extras, while a null
			// isPlayLimit with userType 0, the default when it is unset, opens the detail screen.
			if(isPlayLimit != null && isPlayLimit.equals("0")){
				intent = new Intent(ActivityCollegeCourseDirectory.this,ActivityCourseApply.class);
				intent.putExtra("ItemName", typeName);
				intent.putExtra("courseUuid", item.getCourseUuid());
				intent.putExtra("isCompany", item.getIsCompany());
			}else if(pref.getInt("userType", 0) == 2){
				intent = new Intent(ActivityCollegeCourseDirectory.this,ActivityProductList.class);
			}else{
				//进入课程的详情
				intent = new Intent(ActivityCollegeCourseDirectory.this,ActivityCourseDetail.class);
				intent.putExtra("position", "0");
				intent.putExtra("flag", "course");
				intent.putExtra("courseUuid", item.getCourseUuid());
				
				intent.putExtra("courseImagePath", item.getImagePath());
				intent.putExtra("isCompany", item.getIsCompany());

				intent.putExtra("isExam", item.getIsExam());
				intent.putExtra("courseName", item.getCourseName());
				intent.putExtra("score", item.getScore());

			}
			startActivity(intent);
			
		}
	}
	
	/**
	 * Both callbacks are empty. Scrolling itself loads nothing, and more pages come only from the
	 * footer pull.
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener{
		
		//滚动状态将改变
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
		
		//滚动中
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	}
	
	/**
	 * Fetches one page from college_course_list_url with type, typeUuid, a blank courseName and
	 * courseType "0". Its failure and relogin handling is mirrored by the other three tasks.
	 */
	private final class AsyncCollegeCourseListTask extends AsyncTask<Void,Void,String>{
		
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				// Values are read from preferences and fields on the background thread. The
				// HashMap gives the form fields in no set order.
				Map<String,String> map = new HashMap<String,String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("pageNo", (pageNo+""));
				map.put("type", type);
				map.put("typeUuid", typeUuid);
				map.put("courseName", "");
				map.put("courseType", "0");
				
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();		
				if (map != null && !map.isEmpty())
				{
					for (Map.Entry<String, String> entry : map.entrySet()) 
					{
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// Any network or parse failure leaves _Result null, and onPostExecute then skips
				// straight to its end: the page number given back, header and footers completed.
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()+
						getString(R.string.college_course_list_url),paramsPairs );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.i("yafend", _Result+"777");
			return _Result;
		}
		
		protected void onPostExecute(String result) {
			//post执行方法是在UI主线程上运行的，所以UI操作写这个方法里
			boolean relogin = false;//票据过期：重新登录后的请求再取这一页
			if(result != null){
				try {
					CollegeCourseList mCollegeCourseList = JsonUtil.parseCollegeCourseList(result);
					// Only code 1000 takes rows and 1004 starts a relogin. Any other code changes
					// nothing here and falls through to the common ending.
					if(mCollegeCourseList.getCode() == 1000){
						if(pageNo == 1){
							// Caching page 1 under typeUuid lets the next opening of this category
							// draw rows at once through loadInitUI.
							editor.putString(typeUuid, result).commit();
							// The old rows are cleared only once a page-1 response has arrived
							// with code 1000, so a failed refresh keeps them.
							mAdapter.getList().clear();//清空集合数据
							mPullToRefreshView_gv.onHeaderRefreshComplete();
							mPullToRefreshView_lv.onHeaderRefreshComplete();
						}
						// The dialog that loadInitUI opens when there is no cached page is
						// dismissed here, before the early return, and after any other outcome below.
						CustomProgressDialog.dismissProgressDialog();
						
						// totalCount is a string and is compared with "0" as text.
						if(pageNo == 1 && ("0".equals(mCollegeCourseList.getTotalCount()) || mCollegeCourseList.getList().size() == 0 || mCollegeCourseList.getList() == null)){
							ll_course_search_null.setVisibility(View.VISIBLE);
							vf_course.setVisibility(View.GONE);
							// Only a first page shows the empty view; an empty later page keeps the
							// loaded rows.
							// The early return keeps vf_course hidden behind the empty view. The
							// visibility check at the end of this method would otherwise show it
							// again.
							return;
						}else{
							// A totalCount that is not a number throws here before rows are added.
							// The catch then leaves isGet true, so the page number is given back
							// below.
							amount = Integer.parseInt(mCollegeCourseList.getTotalCount());
							mAdapter.addData(mCollegeCourseList.getList());
							mAdapterList.notifyDataSetChanged();
							isGet = false;//将刷新的请求关闭
						}
					}else if(mCollegeCourseList.getCode() == 1004){//进入登录界面
						relogin = true;
						// pageNo and isGet are kept, so the matching secondaryAction branch (0
						// here) runs this task again for the same page.
						secondaryLogin(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// This runs for a null result and for any non-1000 code too, so the pull header and
			// footer never stay spinning and the progress dialog closes.
			if(isGet && !relogin){//这一页没有取到：页码退回，再拉时重取
				// Example: a pull-up moved pageNo from 2 to 3 and the request failed. pageNo goes
				// back to 2, and the next pull asks for page 3 again.
				pageNo -= 1;
				isGet = false;
			}
			CustomProgressDialog.dismissProgressDialog();
			mPullToRefreshView_gv.onHeaderRefreshComplete();
			mPullToRefreshView_lv.onHeaderRefreshComplete();
			mPullToRefreshView_gv.onFooterRefreshComplete();
			mPullToRefreshView_lv.onFooterRefreshComplete();
			// This last step shows the flipper again after loadInitUI or an earlier empty result
			// hid it.
			if(vf_course.getVisibility() == View.INVISIBLE || vf_course.getVisibility() == View.GONE){
				vf_course.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Same flow as AsyncCollegeCourseListTask, but it posts to college_course_list_qiye_url with a
	 * blank keyWord and no type. It is used when flag matches none of the named values.
	 */
	private final class AsyncCollegeCourseListTaskQY extends AsyncTask<Void,Void,String>{
		
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				Map<String,String> map = new HashMap<String,String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("keyWord", "");
				map.put("pageNo", (pageNo+""));
				map.put("typeUuid", typeUuid);
				
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();		
				if (map != null && !map.isEmpty())
				{
					for (Map.Entry<String, String> entry : map.entrySet()) 
					{
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()+
						getString(R.string.college_course_list_qiye_url),paramsPairs );
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.i("yafend", _Result+"777");
			return _Result;
		}
		
		protected void onPostExecute(String result) {
			//post执行方法是在UI主线程上运行的，所以UI操作写这个方法里
			boolean relogin = false;//票据过期：重新登录后的请求再取这一页
			if(result != null){
				try {
					CollegeCourseList mCollegeCourseList = JsonUtil.parseCollegeCourseList(result);
					if(mCollegeCourseList.getCode() == 1000){
						if(pageNo == 1){
							editor.putString(typeUuid, result).commit();
							mAdapter.getList().clear();//清空集合数据
							mPullToRefreshView_lv.onHeaderRefreshComplete();
							mPullToRefreshView_gv.onHeaderRefreshComplete();
						}
						CustomProgressDialog.dismissProgressDialog();
						
						if(pageNo == 1 && ("0".equals(mCollegeCourseList.getTotalCount()) || mCollegeCourseList.getList().size() == 0 || mCollegeCourseList.getList() == null)){
							ll_course_search_null.setVisibility(View.VISIBLE);
							vf_course.setVisibility(View.GONE);
							return;
						}else{
							amount = Integer.parseInt(mCollegeCourseList.getTotalCount());
							mAdapter.addData(mCollegeCourseList.getList());
							mAdapterList.notifyDataSetChanged();
							isGet = false;//将刷新的请求关闭
						}
					}else if(mCollegeCourseList.getCode() == 1004){//进入登录界面
						relogin = true;
						// The 1 matches secondaryAction's branch that restarts this task.
						secondaryLogin(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if(isGet && !relogin){//这一页没有取到：页码退回，再拉时重取
				pageNo -= 1;
				isGet = false;
			}
			CustomProgressDialog.dismissProgressDialog();
			mPullToRefreshView_gv.onHeaderRefreshComplete();
			mPullToRefreshView_lv.onHeaderRefreshComplete();
			mPullToRefreshView_gv.onFooterRefreshComplete();
			mPullToRefreshView_lv.onFooterRefreshComplete();
			if(vf_course.getVisibility() == View.INVISIBLE || vf_course.getVisibility() == View.GONE){
				vf_course.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public int secondaryAction(int flag) {
		if(flag == 0){
			new AsyncCollegeCourseListTask().execute();
		}else if(flag == 1){
			new AsyncCollegeCourseListTaskQY().execute();
		}else if(flag == 2){
			new AsyncCourseSetListTask().execute();
		}else if(flag == 3){
			new AsyncCourseHotListTask().execute();
		}
		return 0;
	}
	
	/**
	 * 首页课程热门播放、首页课程热门学习
	 * */
	private final class AsyncCourseHotListTask extends AsyncTask<Void,Void,String> {

		/**
		 * Sends only the login values and pageNo with no category. Page-1 results are still cached
		 * under typeUuid, so this flag's cache key is whatever typeUuid the caller passed.
		 */
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("pageNo", (pageNo + ""));
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.index_hotList), paramsPairs);
				Log.i("yafend", "返回" + _Result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		protected void onPostExecute(String result) {
			// post执行方法是在UI主线程上运行的，所以UI操作写这个方法里
			boolean relogin = false;// 票据过期：重新登录后的请求再取这一页
			if (result != null) {
				try {
					CollegeCourseList mCollegeCourseList = JsonUtil
							.parseCollegeCourseList(result);
					if (mCollegeCourseList.getCode() == 1000) {
						if (pageNo == 1) {
							editor.putString(typeUuid, result).commit();
							mAdapter.getList().clear();// 清空集合数据
							mPullToRefreshView_lv.onHeaderRefreshComplete();
							mPullToRefreshView_gv.onHeaderRefreshComplete();
						}
						CustomProgressDialog.dismissProgressDialog();

						if (pageNo == 1 && ("0".equals(mCollegeCourseList.getTotalCount())
								|| mCollegeCourseList.getList().size() == 0
								|| mCollegeCourseList.getList() == null)) {
							ll_course_search_null.setVisibility(View.VISIBLE);
							vf_course.setVisibility(View.GONE);
							return;
						} else {
							amount = Integer.parseInt(mCollegeCourseList
									.getTotalCount());
							mAdapter.addData(mCollegeCourseList.getList());
							mAdapterList.notifyDataSetChanged();
							isGet = false;// 将刷新的请求关闭
						}
					} else if (mCollegeCourseList.getCode() == 1004) {// 进入登录界面
						relogin = true;
						// The 3 matches secondaryAction's branch that restarts this task.
						secondaryLogin(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isGet && !relogin) {// 这一页没有取到：页码退回，再拉时重取
				pageNo -= 1;
				isGet = false;
			}
			CustomProgressDialog.dismissProgressDialog();
			mPullToRefreshView_gv.onHeaderRefreshComplete();
			mPullToRefreshView_lv.onHeaderRefreshComplete();
			mPullToRefreshView_gv.onFooterRefreshComplete();
			mPullToRefreshView_lv.onFooterRefreshComplete();
			if (vf_course.getVisibility() == View.INVISIBLE
					|| vf_course.getVisibility() == View.GONE) {
				vf_course.setVisibility(View.VISIBLE);
			}
		}
	}

	
	/**
	 * 根据课程分类uuid获取课程列表
	 * */
	private final class AsyncCourseSetListTask extends AsyncTask<Void,Void,String> {

		/**
		 * Posts typeUuid and pageNo to course_listByTypeUuid. Apart from the endpoint and the
		 * relogin number 2, it is handled exactly like the other tasks.
		 */
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("typeUuid", typeUuid);
				map.put("pageNo", (pageNo + ""));
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.course_listByTypeUuid),
						paramsPairs);
				Log.i("yafend", "返回" + _Result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		protected void onPostExecute(String result) {
			// post执行方法是在UI主线程上运行的，所以UI操作写这个方法里
			boolean relogin = false;// 票据过期：重新登录后的请求再取这一页
			if (result != null) {
				try {
					CollegeCourseList mCollegeCourseList = JsonUtil
							.parseCollegeCourseList(result);
					if (mCollegeCourseList.getCode() == 1000) {
						if (pageNo == 1) {
							editor.putString(typeUuid, result).commit();
							mAdapter.getList().clear();// 清空集合数据
							mPullToRefreshView_lv.onHeaderRefreshComplete();
							mPullToRefreshView_gv.onHeaderRefreshComplete();
						}
						CustomProgressDialog.dismissProgressDialog();

						if (pageNo == 1 && ("0".equals(mCollegeCourseList.getTotalCount())
								|| mCollegeCourseList.getList().size() == 0
								|| mCollegeCourseList.getList() == null)) {
							ll_course_search_null.setVisibility(View.VISIBLE);
							vf_course.setVisibility(View.GONE);
							return;
						} else {
							amount = Integer.parseInt(mCollegeCourseList
									.getTotalCount());
							mAdapter.addData(mCollegeCourseList.getList());
							mAdapterList.notifyDataSetChanged();
							isGet = false;// 将刷新的请求关闭
						}
					} else if (mCollegeCourseList.getCode() == 1004) {// 进入登录界面
						relogin = true;
						// The 2 matches secondaryAction's branch that restarts this task.
						secondaryLogin(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (isGet && !relogin) {// 这一页没有取到：页码退回，再拉时重取
				pageNo -= 1;
				isGet = false;
			}
			CustomProgressDialog.dismissProgressDialog();
			mPullToRefreshView_gv.onHeaderRefreshComplete();
			mPullToRefreshView_lv.onHeaderRefreshComplete();
			mPullToRefreshView_gv.onFooterRefreshComplete();
			mPullToRefreshView_lv.onFooterRefreshComplete();
			if (vf_course.getVisibility() == View.INVISIBLE
					|| vf_course.getVisibility() == View.GONE) {
				vf_course.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private class MyOnClickListener implements View.OnClickListener{

		public void onClick(View v) {
			switch(v.getId()){
				case R.id.iv_title_back://返回上一个界面
					finish();
					break;
				case R.id.iv_title_suolue://切换视图
					// Animations are set before showNext so the flip slides. The liebiao case sets
					// none and reuses whatever animations were last set here.
					vf_course.setInAnimation(ActivityCollegeCourseDirectory.this, R.anim.push_left_in);
					vf_course.setOutAnimation(ActivityCollegeCourseDirectory.this, R.anim.push_left_out);
					
					// The two title icons swap visibility so that only one of them is shown at a
					// time.
					iv_title_suolue.setVisibility(View.GONE);
					iv_title_liebiao.setVisibility(View.VISIBLE);
					vf_course.showNext();
					break;
				case R.id.iv_title_liebiao:
					iv_title_liebiao.setVisibility(View.GONE);
					iv_title_suolue.setVisibility(View.VISIBLE);
					vf_course.showPrevious();
					break;
				case R.id.iv_college_search_icon:
					// Same steps as the keyboard search action. An empty field still opens the
					// search screen with an empty keyWord.
					keyWord = et_search.getText().toString();
					et_search.setText("");
					hideSoftInput(v.getWindowToken());
					
					Intent intent = new Intent(ActivityCollegeCourseDirectory.this,ActivityCourseSearchResult.class);
					Bundle message = new Bundle();
					message.putString("type", type);
					message.putString("typeUuid", typeUuid);
					message.putString("ItemName", "");
					message.putString("keyWord",keyWord);
					intent.putExtras(message);
					startActivity(intent);
					break;
			}
		}
	}
	
	private void loadInitUI(String data){
		try {
			// A cached string is drawn only if it parses with code 1000. A parse failure is caught
			// and leaves the rows empty until the task returns.
			if(data != null && !"".equals(data)){
				CollegeCourseList mCollegeCourseList = JsonUtil.parseCollegeCourseList(data);
				if(mCollegeCourseList.getCode() == 1000){
					mAdapter.addData(mCollegeCourseList.getList());
					mAdapterList.notifyDataSetChanged();
				}
			}else{
				vf_course.setVisibility(View.INVISIBLE);
				// This dialog is dismissed in the task's onPostExecute, on success and on failure
				// alike.
				CustomProgressDialog.createDialog(this,null,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on both branches, so after this method the flipper is visible whether or not a
		// cached page was drawn.
		if(vf_course.getVisibility() == View.INVISIBLE || vf_course.getVisibility() == View.GONE){
			vf_course.setVisibility(View.VISIBLE);
		}
	}
}
