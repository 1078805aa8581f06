/*
 * Shows a paged list of courses of one type in a grid view and a list view that share one flipper.
 * The type comes first from the "courseType" extra and later from six menu buttons. onCreate sets
 * the layout, finds the views, binds data and attaches listeners, and bindData needs the views
 * already found. Every load first shows page one as cached in preferences under the user's uuid
 * plus "data_all_course_learn" plus course_type, then runs AsyncMainTask, which posts uuid,
 * ticket, pageNo and type and hands the reply to onPostExecute. The pull listeners and the task
 * share pageNo, isUpdata, pageCount and both adapters: a footer pull raises pageNo and sets
 * isUpdata so the reply is appended, while header pulls and type changes reset them so the reply
 * replaces both lists.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AllCourseAdapter;
import hq88.learn.adapter.AllCourseListAdapter;
import hq88.learn.model.CourseInfo;
import hq88.learn.model.CourseInfos;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;
import hq88.learn.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityAllCourse extends ActivityFrame {
	/**
	 * True only while a footer pull's next page is being fetched; loadInitUI and onPostExecute
	 * then append to mAdapter instead of building new adapters.
	 */
	private boolean isUpdata;// 是否加载更多
    /**
     * pageCount holds the server's total course count, not a number of pages; footer pulls compare
     * it with the rows already in mAdapter.
     */
    private int pageNo,pageCount;// 当前页码, 课程总数
    private String courseName;
    private PullToRefreshView gv_mPullToRefreshView,lv_mPullToRefreshView;// 刷新类
    private AllCourseAdapter mAdapter;
    private AllCourseListAdapter listAdapter;
    private GridView gv_course_data;
    private ListView lv_course_data;
    private Button btn_course1,btn_course2,btn_course3,btn_course4,btn_course5,btn_course6;
    private TextView tv_sourse_name,tv_no_course_name;
    private ViewFlipper viewFlipper_plan_page;
    private ImageView iv_sourse_lieBiao,iv_sourse_suoLie,iv_sourse_select_icon;
    /**
     * course_type holds the code sent as "type" and used in the cache key; the request always
     * sends a literal "1" as courseType, and bindData reads the extra into a local of the same
     * name.
     */
    private String courseType = "1",course_type,typeUuid;//1 岗位课程； 2  指派课程； 9  推荐课程； 10  申请课程； 3  资质课程； 4  测评课程
    private RelativeLayout rl_course_select_btn,rl_no_sourse_layout;
    private LinearLayout ll_course_menu;
	/**
	 * When true the request also sends courseName; each parsed reply with code 1000 sets it back
	 * to false.
	 */
	private boolean isFindCourse;//是否是搜索回来的
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cleared before bindData starts the first request, so that request carries no course
		// name.
		isFindCourse = false;
		// ======================================
		// 当前层为Activity:
		// 2. 初始化变量;
		// 3. 初始化视图;
		// 4. 绑定数据;
		// 5. 初始化监听器
		// ======================================
		initVariable();
		// initVariable sets the content view first, because initView's lookups and bindData's
		// button and title changes need the inflated layout.
		initView();
		bindData();
		initListener();
	}
    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void bindData() {
		isUpdata = false;
		pageNo = 1;
		// getExtras() returns null for an intent with no extras, so this screen must be started
		// with at least the courseType extra.
		String courseType = getIntent().getExtras().getString("courseType");
		// Without the extra nothing is shown or requested; with it, the cached page one for the
		// chosen type is shown at once and a request for page one follows.
		if (courseType != null) {
			// Maps screen codes to server type codes and highlights the matching button; for
			// example "33" sets course_type to "9", titles the screen as recommended courses,
			// resets all six buttons and highlights the third.
			switch (courseType) {
			case "30":
				course_type = "0";
				// Code "30" hides the selector, so the type "0" list can't be switched from the
				// menu.
				rl_course_select_btn.setVisibility(View.GONE);
				break;
			case "31":
				course_type = "1";
				tv_sourse_name.setText("岗位课程");
				setAllBtnBackground();
				btn_course1.setBackgroundResource(R.drawable.couse_select_bg);
				break;
			case "32":
				course_type = "2";
				tv_sourse_name.setText("指派课程");
				setAllBtnBackground();
				btn_course2.setBackgroundResource(R.drawable.couse_select_bg);
				break;
			case "33":
				course_type = "9";
				tv_sourse_name.setText("推荐课程");
				setAllBtnBackground();
				btn_course3.setBackgroundResource(R.drawable.couse_select_bg);
				break;
			case "34":
				course_type = "10";
				tv_sourse_name.setText("申请课程");
				setAllBtnBackground();
				btn_course4.setBackgroundResource(R.drawable.couse_select_bg);
				break;
			case "35":
				course_type = "3";
				tv_sourse_name.setText("资质课程");
				setAllBtnBackground();
				btn_course5.setBackgroundResource(R.drawable.couse_select_bg);
				break;
			case "36":
				course_type = "4";
				tv_sourse_name.setText("测评课程");
				setAllBtnBackground();
				btn_course6.setBackgroundResource(R.drawable.couse_select_bg);
				break;
			default:
				break;
			}
			//初始化显示
			loadInitUI(pref.getString(pref.getString("uuid", "")
					+ "data_all_course_learn" + course_type, ""));
			// 请求初始化数据
			new AsyncMainTask().execute();
		}
	}
    @Override
	public int secondaryAction(int order) {
		// Order 1 repeats the request with the current pageNo and course_type; any other order
		// does nothing, and 0 is returned either way.
		if (order == 1) {
			new AsyncMainTask().execute();
		}
		return 0;
	}
	
	@Override
	protected void initVariable() {
		// Must run before initView, which looks up views in this layout.
		setContentView(R.layout.activity_all_course);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initView() {
		gv_mPullToRefreshView = (PullToRefreshView) findViewById(R.id.gv_main_pull_refresh_view);
		lv_mPullToRefreshView = (PullToRefreshView) findViewById(R.id.lv_main_pull_refresh_view);
		tv_sourse_name = (TextView) findViewById(R.id.tv_sourse_name);
		iv_sourse_select_icon = (ImageView) findViewById(R.id.iv_sourse_select_icon);
		iv_sourse_lieBiao = (ImageView) findViewById(R.id.iv_sourse_lieBiao);
		iv_sourse_suoLie = (ImageView) findViewById(R.id.iv_sourse_suoLie);
		gv_course_data = (GridView) findViewById(R.id.gv_course_data);
		lv_course_data = (ListView) findViewById(R.id.lv_course_data);
		rl_no_sourse_layout = (RelativeLayout) findViewById(R.id.rl_no_sourse_layout);
		viewFlipper_plan_page = (ViewFlipper) findViewById(R.id.viewFlipper_plan_page);
		tv_no_course_name = (TextView) findViewById(R.id.tv_no_course_name);
		rl_course_select_btn = (RelativeLayout) findViewById(R.id.rl_course_select_btn);
		ll_course_menu = (LinearLayout) findViewById(R.id.ll_course_menu);
		btn_course1 = (Button) findViewById(R.id.btn_course1);
		btn_course2 = (Button) findViewById(R.id.btn_course2);
		btn_course3 = (Button) findViewById(R.id.btn_course3);
		btn_course4 = (Button) findViewById(R.id.btn_course4);
		btn_course5 = (Button) findViewById(R.id.btn_course5);
		btn_course6 = (Button) findViewById(R.id.btn_course6);
		// One listener class serves all six buttons and tells them apart by view id.
		btn_course1.setOnClickListener(new MyOnClickListener());
		btn_course2.setOnClickListener(new MyOnClickListener());
		btn_course3.setOnClickListener(new MyOnClickListener());
		btn_course4.setOnClickListener(new MyOnClickListener());
		btn_course5.setOnClickListener(new MyOnClickListener());
		btn_course6.setOnClickListener(new MyOnClickListener());
	}
	
	/**
	 * Closes the screen and plays a slide-in-left, slide-out-right transition;
	 * overridePendingTransition comes right after finish so it applies to this exit.
	 */
	public void back(View v){
		this.finish(); 
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	/**
	 * Tapping the button of the type already shown only hides the menu. Another button sets
	 * course_type and the title, then calls updataState, and highlights itself only afterwards,
	 * because updataState resets all six backgrounds.
	 */
	private final class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_course1:
				// course_type must already be set here, which bindData does for the known codes.
				if (!course_type.equals("1")) {
					course_type = "1";
					tv_sourse_name.setText("岗位课程");
					updataState();
					btn_course1.setBackgroundResource(R.drawable.couse_select_bg);
				}else {
					hideCourseMenu(ll_course_menu);
				}
				break;
			case R.id.btn_course2:
				if (!course_type.equals("2")) {
					course_type = "2";
					tv_sourse_name.setText("指派课程");
					updataState();
					btn_course2.setBackgroundResource(R.drawable.couse_select_bg);
				}else {
					hideCourseMenu(ll_course_menu);
				}
				break;
			case R.id.btn_course3:
				if (!course_type.equals("9")) {
					course_type = "9";
					tv_sourse_name.setText("推荐课程");
					updataState();
					btn_course3.setBackgroundResource(R.drawable.couse_select_bg);
				}else {
					hideCourseMenu(ll_course_menu);
				}
				break;
			case R.id.btn_course4:
				if (!course_type.equals("10")) {
					course_type = "10";
					tv_sourse_name.setText("申请课程");
					updataState();
					btn_course4.setBackgroundResource(R.drawable.couse_select_bg);
				}else {
					hideCourseMenu(ll_course_menu);
				}
				break;
			case R.id.btn_course5:
				if (!course_type.equals("3")) {
					course_type = "3";
					tv_sourse_name.setText("资质课程");
					updataState();
					btn_course5.setBackgroundResource(R.drawable.couse_select_bg);
				}else {
					hideCourseMenu(ll_course_menu);
				}
				break;
			case R.id.btn_course6:
				if (!course_type.equals("4")) {
					course_type = "4";
					tv_sourse_name.setText("测评课程");
					updataState();
					btn_course6.setBackgroundResource(R.drawable.couse_select_bg);
				}else {
					hideCourseMenu(ll_course_menu);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Restarts paging for the newly chosen type: it shows that type's cached page one immediately,
	 * then asks the server for a fresh page one.
	 */
	private void updataState(){
		pageNo = 1;
		isUpdata = false;// 新类型的第一页替换列表，不接在旧类型后面
		hideCourseMenu(ll_course_menu);
		setAllBtnBackground();
		// If this type has nothing cached, loadInitUI opens the progress dialog, which
		// onPostExecute closes once the reply arrives.
		loadInitUI(pref.getString(pref.getString("uuid", "")
				+ "data_all_course_learn" + course_type, ""));
		// 请求初始化数据
		new AsyncMainTask().execute();
	}
	/**
	 * Also hides the "no course" layout, so an empty result from the previous type doesn't stay on
	 * screen for the new one.
	 */
	private void setAllBtnBackground(){
		if (rl_no_sourse_layout.getVisibility() == View.VISIBLE){
			rl_no_sourse_layout.setVisibility(View.GONE);
		}
		btn_course1.setBackgroundResource(R.drawable.couse_bg);
		btn_course2.setBackgroundResource(R.drawable.couse_bg);
		btn_course3.setBackgroundResource(R.drawable.couse_bg);
		btn_course4.setBackgroundResource(R.drawable.couse_bg);
		btn_course5.setBackgroundResource(R.drawable.couse_bg);
		btn_course6.setBackgroundResource(R.drawable.couse_bg);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch event that reaches the activity without being
		// handled by a view.
		return true;
	}
	
	private void showCourseMenu(View view) {
		// Starts one full own-height above its place (-1.0 relative Y) and slides down into place
		// over 500 ms.
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		view.setAnimation(mShowAction);
		view.setVisibility(View.VISIBLE);
	}
	
	private void hideCourseMenu(View view) {
		// Slides up by its own height over 400 ms; the view is set GONE at once, with the
		// animation attached so the exit still plays.
		TranslateAnimation mHiddenAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(400);
		view.setAnimation(mHiddenAction);
		view.setVisibility(View.GONE);
	}
	/**
	 * 创建初始化界面UI
	 * 
	 * @param result
	 */
	private void loadInitUI(String result) {
		// Parse errors are printed and ignored, leaving the current lists as they were.
		try {
			if (result != null && !"".equals(result)) {
				CourseInfos _info = JsonUtil.parseMainJson(result);
				// Only code 1000 changes the screen; any other code leaves it untouched.
				if (_info.getCode() == 1000) {
					isFindCourse = false;
					pageCount = _info.getTotalCount();
					ArrayList<CourseInfo> list = _info.getList();
					if (list.size() > 0 && list != null) {
						if (isUpdata) {
							mAdapter.updata(list);
							gv_mPullToRefreshView.onFooterRefreshComplete();
							lv_mPullToRefreshView.onFooterRefreshComplete();
						} else {
							if(viewFlipper_plan_page.getVisibility() == View.GONE){
								viewFlipper_plan_page.setVisibility(View.VISIBLE);
							}
							// Both adapters are built on the same list object, so the grid and the
							// list show the same rows.
							mAdapter = new AllCourseAdapter(this, list);
							gv_course_data.setAdapter(mAdapter);
							listAdapter = new AllCourseListAdapter(this, list);
							lv_course_data.setAdapter(listAdapter);
							gv_mPullToRefreshView.onFooterRefreshComplete();
							lv_mPullToRefreshView.onFooterRefreshComplete();
						}
						if (rl_no_sourse_layout.getVisibility() == View.VISIBLE){
							rl_no_sourse_layout.setVisibility(View.GONE);
						}
					} else {
						// An empty cached page hides the flipper and shows the "no course" layout.
						rl_no_sourse_layout.setVisibility(View.VISIBLE);
						viewFlipper_plan_page.setVisibility(View.GONE);
					}
					isUpdata = false;
				}
			} else {
				// An empty string means nothing is cached for this user and type, so a progress
				// dialog is shown until onPostExecute dismisses it.
				CustomProgressDialog.createDialog(this, null, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initListener() {
		// 设置上划和下拉监听器
		gv_mPullToRefreshView.setUpdataBackground();
		gv_mPullToRefreshView.setIsUpdataUp(true);
		gv_mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A header pull requests page one only when a network is available;
						// otherwise it shows a toast and ends the pull at once without sending a
						// request.
						if (NetWorkHelper.isNetworkAvailable(ActivityAllCourse.this)) {
							pageNo = 1;
							isUpdata = false;
							new AsyncMainTask().execute();
						}else {
							Toast.makeText(ActivityAllCourse.this, "连接失败", 2000).show();
							gv_mPullToRefreshView.onHeaderRefreshComplete();
						}
					}
				});
		lv_mPullToRefreshView.setUpdataBackground();
		lv_mPullToRefreshView.setIsUpdataUp(true);
		lv_mPullToRefreshView
		.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				if (NetWorkHelper.isNetworkAvailable(ActivityAllCourse.this)) {
					pageNo = 1;
					isUpdata = false;
					new AsyncMainTask().execute();
				}else {
					Toast.makeText(ActivityAllCourse.this, "连接失败", 2000).show();
					lv_mPullToRefreshView.onHeaderRefreshComplete();
				}
			}
		});

		gv_mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// A footer pull asks for the next page only while fewer rows are loaded
						// than the total; for example, with pageNo 2, 20 rows loaded and a total
						// of 25, pageNo becomes 3 with isUpdata true, and at 25 rows a toast
						// appears instead. With no adapter yet, the toast is shown.
						if (mAdapter != null && mAdapter.getCount() < pageCount) {
							isUpdata = true;
							pageNo = pageNo + 1;
							new AsyncMainTask().execute();
						} else {
							Toast.makeText(ActivityAllCourse.this, "没有更多课程了",
									2000).show();
							gv_mPullToRefreshView.onFooterRefreshComplete();
						}
					}
				});
		lv_mPullToRefreshView
		.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// The list view also checks mAdapter. Both adapters are built from the same
				// first-page list; mAdapter appends pages to it and listAdapter is told.
				if (mAdapter != null && mAdapter.getCount() < pageCount) {
					isUpdata = true;
					pageNo = pageNo + 1;
					new AsyncMainTask().execute();
				} else {
					Toast.makeText(ActivityAllCourse.this, "没有更多课程了",
							2000).show();
					lv_mPullToRefreshView.onFooterRefreshComplete();
				}
			}
		});
		lv_course_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The list reads its row from listAdapter and the grid from mAdapter. Both send
				// position 0 and flag "course" to the detail screen, and only the list also passes
				// the image path.
				CourseInfo courseInfo = listAdapter.getList().get(position);
				Intent _Intent = new Intent();
				_Intent.setClass(ActivityAllCourse.this, ActivityCourseDetail.class);
				_Intent.putExtra("position", 0);
				_Intent.putExtra("courseUuid", courseInfo.getCourseUuid());
				_Intent.putExtra("courseImagePath", courseInfo.getImagePath());
				_Intent.putExtra("isExam", courseInfo.getIsExam());
				_Intent.putExtra("courseName", courseInfo.getCourseName());
				// isCompany is passed as a string by concatenating it with "".
				_Intent.putExtra("isCompany", courseInfo.getIsCompany() + "");
				_Intent.putExtra("score", courseInfo.getScore());
				_Intent.putExtra("flag", "course");
				startActivity(_Intent);
			}
		});
		gv_course_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CourseInfo courseInfo = mAdapter.getList().get(position);
				Intent _Intent = new Intent();
				_Intent.setClass(ActivityAllCourse.this,
						ActivityCourseDetail.class);
				_Intent.putExtra("position", 0);
				_Intent.putExtra("courseUuid", courseInfo.getCourseUuid());
				_Intent.putExtra("isExam", courseInfo.getIsExam());
				_Intent.putExtra("courseName", courseInfo.getCourseName());
				_Intent.putExtra("isCompany", courseInfo.getIsCompany() + "");
				_Intent.putExtra("score", courseInfo.getScore());
				_Intent.putExtra("flag", "course");
				startActivity(_Intent);
			}
		});
		rl_course_select_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header area toggles the type menu according to its current visibility.
				if (ll_course_menu.getVisibility() == View.GONE) {
					showCourseMenu(ll_course_menu);
				} else {
					hideCourseMenu(ll_course_menu);
				}
			}
		});
        iv_sourse_suoLie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the flipper's other child with push-left animations and swaps the two
				// icons so only the one that switches back is visible.
				viewFlipper_plan_page
						.setInAnimation(getApplication(), R.anim.push_left_in);
				viewFlipper_plan_page.setOutAnimation(getApplication(),
						R.anim.push_left_out);
				viewFlipper_plan_page.showNext();
                iv_sourse_suoLie.setVisibility(View.GONE);
                iv_sourse_lieBiao.setVisibility(View.VISIBLE);
			}
		});
        iv_sourse_lieBiao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes back using whatever animations the flipper last had set; none are set if
				// the other icon was never tapped.
				viewFlipper_plan_page.showPrevious();
                iv_sourse_lieBiao.setVisibility(View.GONE);
                iv_sourse_suoLie.setVisibility(View.VISIBLE); 
			}
		});
	}

	/**
	 * 异步获取课程数据
	 */
	private final class AsyncMainTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Reads pageNo, course_type and isFindCourse on the background thread, as they are
			// when the task runs rather than when it was created.
			try {
				//创建提交参数
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("pageNo", "" + pageNo);
				map.put("type", "" + course_type);
				if (isFindCourse) {
					map.put("courseName", "" + courseName);
				}
				// The body always carries courseType "1", whatever type is being shown.
				map.put("courseType", "1");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				// The map was built just above, so this check never skips; every entry becomes one
				// form pair.
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// 不记录 uuid 和 ticket
				Log.i("course_log", "提交课程：  pageNo=" + pageNo + ", type=" + course_type);
				// 发送请求
				String _Result = SimpleClient.doPost(AppLearn
						.getInstance().getApiHead()
						+ getString(R.string.course_seach_url), paramsPairs);
				// Logs the whole reply body.
				Log.i("course_log", "返回课程列表  " + _Result);
				return _Result;
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure returns null; onPostExecute then changes no list, only ends the
				// pull and the dialog.
				return null;
			}
		}

		/**
		 * 绑定课程数据
		 */
		@Override
		protected void onPostExecute(String result) {
			boolean relogin = false;// 票据过期：重新登录后的请求再取这一页
			// A null result means the request failed; no list changes, and control goes to the
			// cleanup block at the end.
			if (result != null) {
				try {
					CourseInfos _info = JsonUtil.parseMainJson(result);
					if (_info.getCode() == 1000) {
						// Only page one is cached, under the same key loadInitUI reads, so the
						// next visit to this type shows it before the network replies.
						if (pageNo == 1) {// 保存本地
							editor.putString(
									pref.getString("uuid", "")
											+ "data_all_course_learn" + course_type,
									result).commit();
						}
						isFindCourse = false;
						// The total is refreshed from every page, so the footer check uses the
						// server's latest count.
						pageCount = _info.getTotalCount();
						ArrayList<CourseInfo> list = _info.getList();
						// An empty first page shows the "no course" layout in place of the flipper
						// holding both views; an empty later page keeps the loaded rows.
						if (isUpdata || list.size() > 0 && list != null) {
							if (isUpdata) {
								mAdapter.updata(list);
								listAdapter.notifyDataSetChanged();
								gv_mPullToRefreshView.onFooterRefreshComplete();
								lv_mPullToRefreshView.onFooterRefreshComplete();
							} else {
								if(viewFlipper_plan_page.getVisibility() == View.GONE){
									viewFlipper_plan_page.setVisibility(View.VISIBLE);
								}
								// A first page, from a header pull or a type change, replaces both
								// adapters instead of appending.
								mAdapter = new AllCourseAdapter(ActivityAllCourse.this, list);
								gv_course_data.setAdapter(mAdapter);
								listAdapter = new AllCourseListAdapter(ActivityAllCourse.this, list);
								lv_course_data.setAdapter(listAdapter);
								gv_mPullToRefreshView.onFooterRefreshComplete();
								lv_mPullToRefreshView.onFooterRefreshComplete();
								// Header refresh is completed in the replace branch, because only
								// header pulls and type changes reach it with isUpdata false, and
								// at the end for the other outcomes.
								gv_mPullToRefreshView.onHeaderRefreshComplete();
								lv_mPullToRefreshView.onHeaderRefreshComplete();
								CustomProgressDialog.dismissProgressDialog();
							}
							if (rl_no_sourse_layout.getVisibility() == View.VISIBLE){
								rl_no_sourse_layout.setVisibility(View.GONE);
							}
						} else {
							// Closes the progress dialog here as well, since this branch skips the
							// replace branch that would otherwise dismiss it.
							rl_no_sourse_layout.setVisibility(View.VISIBLE);
							viewFlipper_plan_page.setVisibility(View.GONE);
							CustomProgressDialog.dismissProgressDialog();
						}
						// Cleared after a successful append so the cleanup block below doesn't
						// give the page number back.
						isUpdata = false;
					} else if (_info.getCode() == 1004) {
						// Code 1004 sets relogin, so the cleanup block keeps pageNo and isUpdata
						// for the request that secondaryAction(1) repeats.
						relogin = true;
						secondaryLogin(1);
					}
				} catch (Exception e) {
					// A reply that can't be parsed falls through to the cleanup block with
					// isUpdata still set, so the page number is given back.
					e.printStackTrace();
				}
			}
			// This runs on every outcome, including a null result or a parse failure, so the
			// dialog never stays open, the header and footers stop, and a page that did not come
			// gives its number back.
			if (isUpdata && !relogin) {
				// For example, a footer pull raised pageNo from 2 to 3 and the request failed;
				// pageNo returns to 2, so the next footer pull asks for page 3 again.
				pageNo = pageNo - 1;
				isUpdata = false;
			}
			gv_mPullToRefreshView.onHeaderRefreshComplete();
			lv_mPullToRefreshView.onHeaderRefreshComplete();
			gv_mPullToRefreshView.onFooterRefreshComplete();
			lv_mPullToRefreshView.onFooterRefreshComplete();
			CustomProgressDialog.dismissProgressDialog();
		}
	}
	
}
