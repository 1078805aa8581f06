/*
 * Lists the courses matching a search, page by page, in a grid and a list that a ViewFlipper
 * switches between. The intent's type, typeUuid and keyWord, plus pageNo, are posted by
 * AsyncCollegeTypeSearchTask. Each successful page is appended through the grid adapter, and the
 * list adapter is told to refresh. pageNo, amount and isGet are shared by the two footer-refresh
 * listeners and the task: a listener advances pageNo and sets isGet before a request, and
 * onPostExecute clears isGet and undoes the advance when no page arrived. Tapping a course opens
 * the product list, the apply screen or the course detail screen, depending on the user type and
 * the course's play limit.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import hq88.learn.view.PullToRefreshViewOther.OnFooterRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 课程查询结果界面
 * ClassName: ActivityCourseSearchResult 
 *
 */
public class ActivityCourseSearchResult extends ActivityFrame {
	private ImageView iv_title_back,iv_title_liebiao,iv_title_suolue;
	private TextView tv_title_back ;
	private ViewFlipper vf_course ;
	private GridView gv_course ;
	private ListView lv_course ;
	private LinearLayout ll_course_search_null ;
	
	private AdapterCollegeCourse mAdapter; // Gridview课程列表适配器
	private AdapterCollegeCourseList mAdapterList; // listview课程列表适配器
	private List<CourseInfoCollege> mList; // 专业课课程列表列表
	
	private PullToRefreshViewOther mPullToRefreshView_gv;
	private PullToRefreshViewOther mPullToRefreshView_lv;
	/**
	 * Starts at 1; the first request, from bindData, uses page 1 without touching isGet.
	 */
	private int pageNo = 1; // 翻页标识
	/**
	 * Total row count reported by the server; it is compared with the rows already loaded to
	 * decide whether another page exists, and stays 0 until the first successful response.
	 */
	private int amount; // 专业课课程总数
	/**
	 * True while a footer-triggered request is outstanding, which makes a second footer pull show
	 * "no more" instead of sending another request.
	 */
	private boolean isGet = false;
	/**
	 * Only type, typeUuid and keyWord are read from the intent; isPlayLimit is overwritten on each
	 * tap, and typeName is passed as the apply screen's title.
	 */
	private String flag ,keyWord , type , typeUuid , typeName ,isPlayLimit ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This dialog is dismissed in onPostExecute, whatever the response.
		CustomProgressDialog.createDialog(this, null, true);
		
		initVariable();
		initView();
		initListener();
		bindData();
	}

	/**
	 * Flag 0, the one passed to secondaryLogin on code 1004, re-sends the search; because that
	 * path leaves pageNo as it was, the same page is requested again.
	 */
	@Override
	public int secondaryAction(int flag) {
		switch (flag) {
		case 0 :
			new AsyncCollegeTypeSearchTask().execute() ;
			break;
		default:
			break;
		}
		return 0;
	}
	@Override
	protected void initVariable() {
		Intent intent = getIntent();
		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle.
		type = intent.getExtras().getString("type");
		typeUuid = intent.getExtras().getString("typeUuid");
		keyWord = intent.getExtras().getString("keyWord");

		// This single list is handed to both adapters in bindData.
		mList = new ArrayList<CourseInfoCollege>();
		Log.i("yafend", mList.size()+"hehe");
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_course_list_search_result) ;
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back) ;
		tv_title_back = (TextView) findViewById(R.id.tv_title_back) ;
		iv_title_suolue = (ImageView) findViewById(R.id.iv_title_suolue) ;
		iv_title_liebiao = (ImageView) findViewById(R.id.iv_title_liebiao) ;
		vf_course = (ViewFlipper) findViewById(R.id.vf_course) ;
		gv_course = (GridView) findViewById(R.id.gv_course) ;
		lv_course = (ListView) findViewById(R.id.lv_course) ;
		ll_course_search_null = (LinearLayout) findViewById(R.id.ll_course_search_null) ;
		
		mPullToRefreshView_gv = (PullToRefreshViewOther) findViewById(R.id.main_pull_refresh_view_gv);
		mPullToRefreshView_lv = (PullToRefreshViewOther) findViewById(R.id.main_pull_refresh_view_lv);
		// The flipper stays hidden until the first response; onPostExecute makes it visible unless
		// the empty-state view is shown.
		vf_course.setVisibility(View.INVISIBLE) ;
	}

	@Override
	protected void initListener() {
		iv_title_back.setOnClickListener(new MyOnClickListener()) ;
		iv_title_suolue.setOnClickListener(new MyOnClickListener()) ;
		iv_title_liebiao.setOnClickListener(new MyOnClickListener()) ;
		
		gv_course.setOnItemClickListener(new MyOnItemClickListener()) ;
		lv_course.setOnItemClickListener(new MyOnItemClickListener()) ;
		
		gv_course.setOnScrollListener(new MyOnScrollListener()) ;
		lv_course.setOnScrollListener(new MyOnScrollListener()) ;
        
        // Example: with amount 25 and 10 rows loaded, pageNo goes from 1 to 2 and a request is
        // sent; with no network it goes back to 1 and isGet is cleared. Once 25 of 25 rows are
        // loaded, or while a request is pending, the footer closes with "no more".
        mPullToRefreshView_gv.setOnFooterRefreshListener(new OnFooterRefreshListener() {
        	
        	@Override
        	public void onFooterRefresh(PullToRefreshViewOther view) {
        		if (mAdapter.getList().size() < amount && isGet == false) {
        			pageNo++;
        			isGet = true;
        			if (NetWorkHelper.isNetworkAvailable(ActivityCourseSearchResult.this)) {
        				new AsyncCollegeTypeSearchTask().execute();
        			} else {
        				pageNo--;//没有发出请求，页码退回
        				isGet = false;
        				mPullToRefreshView_gv.onFooterRefreshComplete();
        				Toast.makeText(ActivityCourseSearchResult.this, getString(R.string.net_access_error),
        						Toast.LENGTH_SHORT).show();
        			}
        		} else {
        			mPullToRefreshView_gv.onFooterRefreshComplete();
        			Toast.makeText(ActivityCourseSearchResult.this, "没有更多了！", Toast.LENGTH_SHORT).show();
        		}
        	}
        });
        
        // Same rule as the grid footer, also checked against mAdapter's list, so both views share
        // one page limit; this listener completes its own footer on the paths that send no
        // request.
        mPullToRefreshView_lv.setOnFooterRefreshListener(new OnFooterRefreshListener() {
        	
        	@Override
        	public void onFooterRefresh(PullToRefreshViewOther view) {
        		if (mAdapter.getList().size() < amount && isGet == false) {
        			pageNo++;
        			isGet = true;
        			if (NetWorkHelper.isNetworkAvailable(ActivityCourseSearchResult.this)) {
        				new AsyncCollegeTypeSearchTask().execute();
        			} else {
        				pageNo--;//没有发出请求，页码退回
        				isGet = false;
        				mPullToRefreshView_lv.onFooterRefreshComplete();
        				Toast.makeText(ActivityCourseSearchResult.this, getString(R.string.net_access_error),
        						Toast.LENGTH_SHORT).show();
        			}
        		} else {
        			mPullToRefreshView_lv.onFooterRefreshComplete();
        			Toast.makeText(ActivityCourseSearchResult.this, "没有更多了！", Toast.LENGTH_SHORT).show();
        		}
        	}
        });

	}

	@Override
	protected void bindData() {
		// Both adapters are attached before the first request starts, so the first page has a
		// target to be added to.
		mAdapter = new AdapterCollegeCourse(ActivityCourseSearchResult.this, mList);
		mAdapterList = new AdapterCollegeCourseList(ActivityCourseSearchResult.this, mList);
		gv_course.setAdapter(mAdapter);
		lv_course.setAdapter(mAdapterList);
		new AsyncCollegeTypeSearchTask().execute() ;
		mPullToRefreshView_gv.setIsUpdataUp(false);//反向下拉更新已被屏蔽
		mPullToRefreshView_lv.setIsUpdataUp(false);//反向下拉更新已被屏蔽
	}

	private class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.iv_title_back:
				finish() ;
				break;
			case R.id.iv_title_suolue:
				
				// After showNext, the title icons swap so that only the toggle leading back is
				// visible; showPrevious below sets no animations and reuses the ones set here.
				vf_course.setInAnimation(ActivityCourseSearchResult.this, R.anim.push_left_in);
				vf_course.setOutAnimation(ActivityCourseSearchResult.this, R.anim.push_left_out);
				vf_course.showNext();
				iv_title_suolue.setVisibility(View.GONE) ;
				iv_title_liebiao.setVisibility(View.VISIBLE) ;
				break;
			case R.id.iv_title_liebiao:
				vf_course.showPrevious();
				iv_title_liebiao.setVisibility(View.GONE) ;
				iv_title_suolue.setVisibility(View.VISIBLE) ;
				break;
			default:
				break;
			}
		}
	}
	private class MyOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id ) {
			// Users of type 2 always open the product list, whatever item was tapped.
			if (pref.getInt("userType", 0) == 2) {
				openActivity(ActivityProductList.class) ;
			}else {
				
				
				// The position indexes mAdapter's list for taps in both the grid and the list.
				CourseInfoCollege info = mAdapter.getList().get(position) ;
				isPlayLimit = info.getIsPlayLimit() ;
				Intent intent ;
				// A play limit of "0" opens the apply screen with the ItemName, courseUuid and
				// isCompany extras that ActivityCourseApply reads; any other value opens the
				// detail screen with position "0", flag "course" and the course's fields.
				if (isPlayLimit.equals("0")) {
					
					intent = new Intent(ActivityCourseSearchResult.this,
							ActivityCourseApply.class) ;
					intent.putExtra("ItemName", typeName) ;
					intent.putExtra("courseUuid", info.getCourseUuid()) ;
					intent.putExtra("isCompany", info.getIsCompany()) ;
				}else {
				 intent = new Intent(ActivityCourseSearchResult.this, ActivityCourseDetail.class) ;
				intent.putExtra("position", "0") ;
				intent.putExtra("flag", "course") ;
				intent.putExtra("courseUuid", info.getCourseUuid()) ;
				intent.putExtra("courseImagePath", info.getImagePath()) ;
				intent.putExtra("isCompany",info.getIsCompany() ) ;
				intent.putExtra("isExam", info.getIsExam() ) ;
				intent.putExtra("courseName", info.getCourseName()) ;
				intent.putExtra("score", info.getScore()) ;
				}
				ActivityCourseSearchResult.this.startActivity(intent) ;
			}
		}
	}
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}

	}
	private final class AsyncCollegeTypeSearchTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			
			String _Result;
			try {
				Map<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("uuid", pref.getString("uuid", ""));
				dataMap.put("ticket", pref.getString("ticket", ""));
				// pageNo is read when the request is built on the background thread, so it already
				// holds the value a footer listener advanced it to.
				dataMap.put("pageNo", pageNo+"");
				dataMap.put("type", type);
				dataMap.put("typeUuid", typeUuid);
				dataMap.put("courseName", keyWord);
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
						+ getString(R.string.college_course_list_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
				_Result = null;
			}
			
			return _Result;
		}
		@Override
		protected void onPostExecute(String result) {
			boolean relogin = false;// 票据过期：重新登录后的请求再取这一页
			if (result != null) {
				try {
					CollegeCourseList collegeCourseList = JsonUtil.parseCollegeCourseList(result) ;
					// The loading dialog is closed here as well, before the empty-page branch can
					// return early.
					if (collegeCourseList.getCode() == 1000) {
						CustomProgressDialog.dismissProgressDialog();
						// A total of "0" or an empty first page shows the empty-state view; an
						// empty later page keeps the loaded rows. The return
						// skips the footer completion and the visibility check below, so the
						// flipper stays GONE.
						if (pageNo == 1 && ("0".equals(collegeCourseList.getTotalCount())||collegeCourseList.getList()==null||collegeCourseList.getList().size()==0)) {
							
							ll_course_search_null.setVisibility(View.VISIBLE) ;
							vf_course.setVisibility(View.GONE) ;
							return;
						}else {

							// A non-numeric total throws NumberFormatException, caught below.
							// amount then stays unchanged, no page is added and its number is
							// given back at the end.
							amount = Integer.parseInt(collegeCourseList.getTotalCount());
							mAdapter.addData(collegeCourseList.getList());
							mAdapterList.notifyDataSetChanged();
							// isGet is cleared once a page is added (or given back at the end),
							// which re-allows the next footer refresh.
							isGet = false;
						}
					}else if (collegeCourseList.getCode() == 1004) {
						// Keeping relogin true leaves isGet set, so footer pulls stay blocked
						// until the repeated request answers.
						relogin = true;
						secondaryLogin(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Both footers are completed after every outcome that reaches here: a null result,
			// non-1000 codes, and parse failures. A page that did not come gives its number back.
			if (isGet && !relogin) {
				pageNo--;
				isGet = false;
			}
			CustomProgressDialog.dismissProgressDialog();
			mPullToRefreshView_gv.onFooterRefreshComplete();
			mPullToRefreshView_lv.onFooterRefreshComplete();
			// This point is also reached after a failed or unparsable first response, so the
			// flipper is revealed even when it holds no rows.
			if(vf_course.getVisibility()==View.INVISIBLE || vf_course.getVisibility() == View.GONE){
				vf_course.setVisibility(View.VISIBLE);
			}
		}
	}
}
