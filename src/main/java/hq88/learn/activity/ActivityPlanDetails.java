/*
 * Shows the detail page of either a certificate or a learning plan, chosen by the "pageType"
 * extra, and lists its courses in a grid and a list that a ViewFlipper switches between. onCreate
 * runs bindData, initView and initListener in that order, then starts AsyncPlanListPageTask. That
 * task posts the session values, pageNo and either the certificate or the plan keys, fills the
 * header views, and builds or extends the grid and list adapters. Footer pulls raise pageNo and
 * set isLoadPage before re-running the same task. In certificate mode, a second button registers
 * or applies for graduation through two other tasks, which read z_result from the last list
 * response. Code 1004 calls secondaryLogin with 0, 1 or 2, the same flags secondaryAction maps
 * back to these three tasks.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterCourseLieBiao;
import hq88.learn.adapter.AdapterZhengShuCourseLieBiao;
import hq88.learn.adapter.PlanListAdapter;
import hq88.learn.adapter.ZhengShuCourseAdapter;
import hq88.learn.huanxin.charui.activity.AlertDialog;
import hq88.learn.model.ModelPlanItem;
import hq88.learn.model.ModelPlanList;
import hq88.learn.model.ZhengShuCourseItemModel;
import hq88.learn.model.ZhengShuCourseModel;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;
import hq88.learn.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * -------------------------------------------------------------
 * 
 * @Description 计划／证书详情页面 -------------------------------------------------------------
 */
public class ActivityPlanDetails extends ActivityFrame {

	private PullToRefreshView lv_mPullToRefreshView;// 上拉加载控件(计算分页请求参数)
	private PullToRefreshView gv_mPullToRefreshView;// 上拉加载控件
	/**
	 * Set to 0 in bindData and passed as the "position" extra on every course detail launch;
	 * nothing in this class changes it afterwards.
	 */
	private int mVideoIndex;
	/**
	 * Set true by a footer pull just before pageNo is raised, and set false again in
	 * AsyncPlanListPageTask.onPostExecute once that page is appended or given up.
	 */
	private boolean isLoadPage;// 是否加载下一页
	/**
	 * Starts at 1. The final block of onPostExecute takes it back down by one when a footer pull's
	 * page was not appended, so the next pull asks for the same page again.
	 */
	private int pageNo;// 页码(isLoad为true进行+1操作)
	/**
	 * Built in bindData: a fallback image for empty or failing URIs, memory and disk caching, and
	 * a 300 ms fade-in.
	 */
	private DisplayImageOptions options;
	/**
	 * Toggle icons for the two flipper pages; the click handlers keep exactly one of them visible.
	 */
	private ImageView iv_suoLie, iv_lieBiao;
	private TextView tv_plan_pagee_name;
	private TextView tv_plan_page_start_time;
	private TextView tv_plan_page_end_time;
	private TextView tv_plan_page_explain;
	private ViewFlipper viewFlipper_plan_page;
	private GridView gv_plan_page_data;
	private ListView lv__plan_page_data;
	private AdapterCourseLieBiao sLAdapter;
	private ZhengShuCourseAdapter z_adapter;
	private AdapterZhengShuCourseLieBiao z_adapter_sl;
	private PlanListAdapter adapter;
	/**
	 * Plan mode only. When it is "2", course clicks first check isTimeOut and refuse to open
	 * expired plans.
	 */
	private String planType;
	private TextView zhengshu_name;// 证书名称
	private TextView need_score;// 所需学分
	private TextView true_score;// 已完成学分
	private TextView zhengshu_state;// 证书状态
	private ImageView zhengshu_img;// 证书图片
	private LinearLayout ll_jihua;// 计划模块
	private RelativeLayout rl_zhengshu;// 证书模块
	/**
	 * Replaced by every certificate list response that parses. The register and graduate tasks
	 * read the certificate uuid and type from it. If no response has been parsed yet, that read
	 * throws inside their try, the task returns null and the connection-failure toast shows.
	 */
	private ZhengShuCourseModel z_result;
	/**
	 * "zhengShu" selects certificate mode; any other value, null included, selects plan mode, and
	 * every branch in this class tests it the same way.
	 */
	private String pageType;
	private String zhengShuType;// 证书类型
	private String zhengShuUuid;
	/**
	 * Set from each successful plan response. Only "1" blocks opening a course, and only when
	 * planType is "2".
	 */
	private String isTimeOut;// 判断计划是否过期(1 已过期)
	/**
	 * Footer pulls compare the relevant adapter's count with this value. Example: total 25 with 20
	 * rows shown gives 20 < 25, so the next page is requested; with 25 rows shown the "no more
	 * courses" toast appears instead.
	 */
	private int pageCount;// 课程总数
	/**
	 * Comes from the last certificate response. "4", when the user is not a manager, sends course
	 * clicks to ActivityCourseApply instead of the course detail page.
	 */
	private String btnType;// 证书按钮状态
	/**
	 * Read once from preferences in bindData. Only 0 shows the certificate state button; any other
	 * value hides it after the first response.
	 */
	private int isManage;
	private String planUuid;
	private String gw_imageUri = "drawable://2130838309";
	private String zz_imageUri = "drawable://2130838310";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: bindData sets pageType before initView uses it to hide one module,
		// and initListener needs the views that initView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plan_details);
		// The dialog created here is dismissed only in the list task's onPostExecute, whether
		// or not a response arrives.
		CustomProgressDialog.createDialog(this, null, true);
		bindData();
		initView();
		initListener();

		// 初始化计划数据
		new AsyncPlanListPageTask().execute();

	}

	/**
	 * Reads the mode and its keys from the intent extras. Certificate mode reads certificateUuid
	 * and type, plan mode reads planType and planUuid, and the other pair stays null. It also
	 * resets paging to page 1 with no load pending.
	 */
	@Override
	protected void bindData() {
		isManage = pref.getInt("isManage", 0);
		Bundle bd = getIntent().getExtras();
		pageType = bd.getString("pageType");

		if (pageType != null && pageType.equals("zhengShu")) {
			zhengShuUuid = bd.getString("certificateUuid");
			zhengShuType = bd.getString("type");
		} else {
			planType = bd.getString("planType");
			planUuid = bd.getString("planUuid");
		}

		// Paging restarts at the first page on every creation, so the first task run is a fresh
		// load that builds new adapters.
		pageNo = 1;
		mVideoIndex = 0;
		isLoadPage = false;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.no_find_course) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_find_course) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.displayer(new FadeInBitmapDisplayer(300)) // 是否图片加载好后渐入的动画时间
				.build(); // 构建完成

	}

	@Override
	protected void initView() {
		gv_mPullToRefreshView = (PullToRefreshView) findViewById(R.id.gv_c_main_pull_refresh_view);
		lv_mPullToRefreshView = (PullToRefreshView) findViewById(R.id.lv_c_main_pull_refresh_view);
		iv_suoLie = (ImageView) findViewById(R.id.iv_suoLie);
		iv_lieBiao = (ImageView) findViewById(R.id.iv_lieBiao);
		tv_plan_pagee_name = (TextView) findViewById(R.id.tv_plan_pagee_name);
		tv_plan_page_start_time = (TextView) findViewById(R.id.tv_plan_page_start_time);
		tv_plan_page_end_time = (TextView) findViewById(R.id.tv_plan_page_end_time);
		tv_plan_page_explain = (TextView) findViewById(R.id.tv_plan_page_explain);
		viewFlipper_plan_page = (ViewFlipper) findViewById(R.id.viewFlipper_plan_page);
		gv_plan_page_data = (GridView) findViewById(R.id.gv_plan_page_data);
		lv__plan_page_data = (ListView) findViewById(R.id.lv__plan_page_data);
		ll_jihua = (LinearLayout) findViewById(R.id.ll_jihua);
		rl_zhengshu = (RelativeLayout) findViewById(R.id.rl_zhengshu);
		zhengshu_name = (TextView) findViewById(R.id.zhengshu_name);
		need_score = (TextView) findViewById(R.id.need_score);
		true_score = (TextView) findViewById(R.id.true_score);
		zhengshu_state = (TextView) findViewById(R.id.zhengshu_state);
		zhengshu_img = (ImageView) findViewById(R.id.zhengshu_img);

		// Only one of the two header modules stays visible: the plan block in plan mode, or the
		// certificate block in certificate mode.
		if (pageType != null && pageType.equals("zhengShu")) {
			ll_jihua.setVisibility(View.GONE);
		} else {
			rl_zhengshu.setVisibility(View.GONE);
		}

	}

	public void back(View view) {
		// Finishes with a slide-in-left, slide-out-right transition.
		finish();
		overridePendingTransition(R.anim.slide_in_left,
				R.anim.slide_out_right);
	}

	/**
	 * 
	 * @Method initListener
	 * @Return void
	 * @Exception
	 * @Description 添加事件监听
	 */
	@Override
	protected void initListener() {

		// Dispatches on the button's current label, which the list response and both certificate
		// tasks set. "报考证书" registers. "申请结业" and "领取证书" both run the graduate task. Labels such
		// as "已申请晋升", "已领取证书" or an empty text do nothing.
		zhengshu_state.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				String ZSname = zhengshu_state.getText().toString();
				if (ZSname != null && !ZSname.equals("")) {
					
					if (ZSname.equals("报考证书")) {

						new AsyncRegisterZhengShuTask().execute();

					} else if (ZSname.equals("申请结业")) {
						
						new AsynCapplyGraduateTask().execute();

					} else if (ZSname.equals("领取证书")) {
						
						new AsynCapplyGraduateTask().execute();
					}
				}

			}
		});

		iv_suoLie.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves to the flipper's next child with push-left animations, then swaps icons so
				// only the return icon shows.
				viewFlipper_plan_page.setInAnimation(getApplication(),
						R.anim.push_left_in);
				viewFlipper_plan_page.setOutAnimation(getApplication(),
						R.anim.push_left_out);
				viewFlipper_plan_page.showNext();
				iv_suoLie.setVisibility(View.GONE);
				iv_lieBiao.setVisibility(View.VISIBLE);
			}
		});

		iv_lieBiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No animation is set here, so the push-left animations set by the other icon's
				// handler are reused when going back.
				viewFlipper_plan_page.showPrevious();
				iv_lieBiao.setVisibility(View.GONE);
				iv_suoLie.setVisibility(View.VISIBLE);
			}
		});

		// List row click. Users of userType 2 always go to the product list. The other users open
		// a course page chosen by mode, button state and plan expiry.
		lv__plan_page_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (pref.getInt("userType", 0) == 2) {
					openActivity(ActivityProductList.class);
				} else {

					if (pageType != null && pageType.equals("zhengShu")) {
						// In certificate mode the row comes from the list adapter's own list,
						// looked up by the clicked position.
						ZhengShuCourseItemModel ZS_Info = z_adapter_sl.getList()
								.get(position);
						
						// With btnType "4" and a non-manager user, the click opens the course
						// application page; otherwise it opens the course detail page with the
						// score taken as is.
						if(btnType != null && btnType.equals("4") && pref.getInt("isManage", 0)!= 1){
							Intent intent = new Intent(ActivityPlanDetails.this, ActivityCourseApply.class);
							intent.putExtra("ItemName", ZS_Info.getCourseName());
							intent.putExtra("courseUuid", ZS_Info.getCourseUuid());
							intent.putExtra("isCompany",ZS_Info.getIsCompany());
							startActivity(intent);
						}else{
							Intent _Intent = new Intent();
							_Intent.setClass(ActivityPlanDetails.this.getApplicationContext(), ActivityCourseDetail.class);
							_Intent.putExtra("position", mVideoIndex);
							_Intent.putExtra("courseUuid", ZS_Info.getCourseUuid());
							_Intent.putExtra("courseName", ZS_Info.getCourseName());
							_Intent.putExtra("isCompany",
									ZS_Info.getIsCompany() + "");
							_Intent.putExtra("score", ZS_Info.getScore());
							_Intent.putExtra("flag", "course");
							startActivity(_Intent);
						}
						
					} else {
						
						// In plan mode the row comes from the list adapter. isExam and score are
						// stored as strings and parsed here, so a non-numeric value throws from
						// this handler.
						ModelPlanItem _Info = sLAdapter.getList().get(position);
						if (planType.equals("2")) {
							if (isTimeOut.equals("1") && !isTimeOut.equals("")) {
								// Request code 100 is shared by every alert this class opens; the
								// dialog only reports that the plan has expired.
								startActivityForResult(new Intent(ActivityPlanDetails.this,
										AlertDialog.class)
										.putExtra("title", "温馨提示")
										.putExtra("titleIsCancel", true)
										.putExtra("msg", "已过期计划，不能观看！")
										.putExtra("cancel", false), 100);
							} else {

								Intent _Intent = new Intent();
								_Intent.setClass(
										ActivityPlanDetails.this.getApplicationContext(),
										ActivityCourseDetail.class);
								_Intent.putExtra("position", mVideoIndex);
								
								_Intent.putExtra("courseUuid", _Info.getCourseUuid());
								_Intent.putExtra("isExam",
										Integer.parseInt(_Info.getIsExam()));
								_Intent.putExtra("courseName",
										_Info.getCourseName());
								_Intent.putExtra("isCompany",
										_Info.getIsCompany() + "");
								_Intent.putExtra("score",
										Double.parseDouble(_Info.getScore()));
								_Intent.putExtra("flag", "course");
								startActivity(_Intent);
							}
						} else {

							// Plans whose planType is not "2" skip the expiry check and always
							// open the detail page.
							Intent _Intent = new Intent();
							_Intent.setClass(
									ActivityPlanDetails.this.getApplicationContext(),
									ActivityCourseDetail.class);
							_Intent.putExtra("position", mVideoIndex);
							
							_Intent.putExtra("courseUuid", _Info.getCourseUuid());
							_Intent.putExtra("isExam",
									Integer.parseInt(_Info.getIsExam()));
							_Intent.putExtra("courseName",
									_Info.getCourseName());
							_Intent.putExtra("isCompany",
									_Info.getIsCompany() + "");
							_Intent.putExtra("score",
									Double.parseDouble(_Info.getScore()));
							_Intent.putExtra("flag", "course");
							startActivity(_Intent);
						}

					}

				}

			}
		});

		// Grid cell click. It follows the same rules as the list row click.
		gv_plan_page_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (pref.getInt("userType", 0) == 2) {
					openActivity(ActivityProductList.class);
				} else {

					if (pageType != null && pageType.equals("zhengShu")) {

						// In certificate mode the item comes from the grid adapter's getItem.
						ZhengShuCourseItemModel _Info = (ZhengShuCourseItemModel) z_adapter
								.getItem(position);
						
						if(btnType != null && btnType.equals("4") && pref.getInt("isManage", 0)!= 1){
							Intent intent = new Intent(ActivityPlanDetails.this, ActivityCourseApply.class);
							intent.putExtra("ItemName", _Info.getCourseName());
							intent.putExtra("courseUuid", _Info.getCourseUuid());
							intent.putExtra("isCompany",_Info.getIsCompany());
							startActivity(intent);
						}else{
							Intent _Intent = new Intent();
							_Intent.setClass(ActivityPlanDetails.this.getApplicationContext(), ActivityCourseDetail.class);
							_Intent.putExtra("position", mVideoIndex);
							_Intent.putExtra("courseUuid", _Info.getCourseUuid());
							_Intent.putExtra("courseName", _Info.getCourseName());
							_Intent.putExtra("isCompany", _Info.getIsCompany() + "");
							_Intent.putExtra("score", _Info.getScore());
							_Intent.putExtra("flag", "course");
							startActivity(_Intent);
						}

					} else {

						// In plan mode the item is read from sLAdapter's list, not from the grid
						// adapter. Both adapters were built from the same response list, so the
						// position refers to the same course.
						ModelPlanItem _Info = sLAdapter.getList().get(position);
						if (planType.equals("2")) {
							if (isTimeOut.equals("1") && !isTimeOut.equals("")) {
								startActivityForResult(new Intent(ActivityPlanDetails.this,
										AlertDialog.class)
										.putExtra("title", "温馨提示")
										.putExtra("titleIsCancel", true)
										.putExtra("msg", "已过期计划，不能观看！")
										.putExtra("cancel", false), 100);
							} else {

								Intent _Intent = new Intent();
								_Intent.setClass(
										ActivityPlanDetails.this.getApplicationContext(),
										ActivityCourseDetail.class);
								_Intent.putExtra("position", mVideoIndex);
								
								_Intent.putExtra("courseUuid", _Info.getCourseUuid());
								_Intent.putExtra("isExam",
										Integer.parseInt(_Info.getIsExam()));
								_Intent.putExtra("courseName",
										_Info.getCourseName());
								_Intent.putExtra("isCompany",
										_Info.getIsCompany() + "");
								_Intent.putExtra("score",
										Double.parseDouble(_Info.getScore()));
								_Intent.putExtra("flag", "course");
								startActivity(_Intent);
							}
						} else {

							Intent _Intent = new Intent();
							_Intent.setClass(
									ActivityPlanDetails.this.getApplicationContext(),
									ActivityCourseDetail.class);
							_Intent.putExtra("position", mVideoIndex);
							
							_Intent.putExtra("courseUuid", _Info.getCourseUuid());
							_Intent.putExtra("isExam",
									Integer.parseInt(_Info.getIsExam()));
							_Intent.putExtra("courseName",
									_Info.getCourseName());
							_Intent.putExtra("isCompany",
									_Info.getIsCompany() + "");
							_Intent.putExtra("score",
									Double.parseDouble(_Info.getScore()));
							_Intent.putExtra("flag", "course");
							startActivity(_Intent);
						}
					}
				}
			}
		});

		// List footer pull. It loads the next page only while fewer rows are shown than the
		// server's total. Otherwise it shows the toast and ends the footer animation itself,
		// because no task will end it.
		lv_mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {

						if (pageType != null && pageType.equals("zhengShu")) {

							Log.i("PlanDetails", "lv适配器数量:" + z_adapter_sl.getCount()+ ":当前页数量：" + pageCount);
							if (z_adapter_sl.getCount() < pageCount) {
								// The flag must be set before the task starts: onPostExecute reads
								// it to choose between appending and rebuilding.
								isLoadPage = true;
								pageNo++;
								new AsyncPlanListPageTask().execute();
							} else {
								Toast.makeText(ActivityPlanDetails.this,
										"没有更多课程了", 2000).show();
								lv_mPullToRefreshView.onFooterRefreshComplete();
							}
						} else {

							if (sLAdapter.getCount() < pageCount) {
								isLoadPage = true;
								pageNo++;
								new AsyncPlanListPageTask().execute();
							} else {
								Toast.makeText(ActivityPlanDetails.this,
										"没有更多课程了", 2000).show();
								lv_mPullToRefreshView.onFooterRefreshComplete();
							}

						}
					}
				});

		// Grid footer pull. Same rules as the list footer, but it counts the grid adapters,
		// z_adapter or adapter, instead of the list adapters.
		gv_mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {

						if (pageType != null && pageType.equals("zhengShu")) {

							Log.i("PlanDetails", "适配器数量:" + z_adapter.getCount()
									+ ":当前页数量：" + pageCount);
							if (z_adapter.getCount() < pageCount) {
								isLoadPage = true;
								pageNo++;
								new AsyncPlanListPageTask().execute();
							} else {
								Toast.makeText(ActivityPlanDetails.this,
										"没有更多课程了", 2000).show();
								gv_mPullToRefreshView.onFooterRefreshComplete();
							}
						} else {

							if (adapter.getCount() < pageCount) {
								isLoadPage = true;
								pageNo++;
								new AsyncPlanListPageTask().execute();
							} else {
								Toast.makeText(ActivityPlanDetails.this,
										"没有更多课程了", 2000).show();
								gv_mPullToRefreshView.onFooterRefreshComplete();
							}

						}
					}
				});

	}

	/**
	 * Maps the flags given to secondaryLogin back to tasks: 0 reloads the course list, 1 registers
	 * for the certificate, 2 applies for graduation. Other flags do nothing, and the method always
	 * returns 0.
	 */
	@Override
	public int secondaryAction(int flag) {

		if (flag == 0) {
			// After a 1004 the list task skipped its final block, so pageNo and isLoadPage still
			// describe the pending page, and this run asks for that same page again.
			new AsyncPlanListPageTask().execute();
		} else if (flag == 1) {
			new AsyncRegisterZhengShuTask().execute();
		} else if (flag == 2) {
			new AsynCapplyGraduateTask().execute();
		}

		return 0;
	}

	@Override
	protected void initVariable() {
	}

	/**
	 * 
	 * @@Description 计划/考试课程列表数据请求
	 */
	private final class AsyncPlanListPageTask extends
			AsyncTask<Void, Void, String> {

		/**
		 * Posts uuid and ticket from preferences ("" when missing) with pageNo and the mode's
		 * keys. The HashMap's order does not matter because the server reads the pairs by name.
		 * Any exception leaves result null, which onPostExecute reports as a connection failure.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();

				if (pageType != null && pageType.equals("zhengShu")) {
					map.put("uuid", pref.getString("uuid", ""));
					map.put("ticket", pref.getString("ticket", ""));
					map.put("pageNo", pageNo + "");
					map.put("certificateUuid", zhengShuUuid);
					map.put("type", zhengShuType);
					// Execute the HTTP POST request
					List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
					if (map != null && !map.isEmpty()) {
						for (Map.Entry<String, String> entry : map.entrySet()) {
							paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
						}
					}

					// The certificate course list URL is the API head followed by a string
					// resource.
					result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
							+ getString(R.string.zhengshu_details_url),paramsPairs);

				} else {
					map.put("uuid", pref.getString("uuid", ""));
					map.put("ticket", pref.getString("ticket", ""));
					map.put("pageNo", pageNo + "");
					map.put("planType", planType);
					map.put("planUuid", planUuid);
					// Execute the HTTP POST request
					List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
					if (map != null && !map.isEmpty()) {
						for (Map.Entry<String, String> entry : map.entrySet()) {
							paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
						}
					}

					// The plan course list URL is built the same way from a different resource.
					result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
							+ getString(R.string.plan_list_url),paramsPairs);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Handles only code 1000 (bind data) and 1004 (log in again); other codes leave the
			// views as they were. Any exception thrown while parsing or binding lands in the
			// catch, which skips both the dialog dismissal and the footer reset below.
			boolean relogin = false;// 票据过期：重新登录后的请求再取这一页
			try {
				if (result != null) {

					if (pageType != null && pageType.equals("zhengShu")) {

						// The parsed model is kept in z_result whatever its code, so the
						// certificate tasks always use the latest response.
						z_result = JsonUtil.parseZhengShuList(result);

						if (z_result.getCode() == 1000) {
							
							// The certificate total is parsed without a null check; a missing or
							// non-numeric value throws here and ends in the catch.
							pageCount = Integer.parseInt(z_result.getTotalCount()); 
							tv_plan_pagee_name.setText(z_result
									.getCertificateName());
							zhengshu_name.setText(z_result
									.getCertificateName());
							need_score.setText(z_result.getTotalCredits());
							true_score.setText(z_result.getCompletedCredits());
							// Type "1" shows one certificate image; any other type shows the
							// other.
							if (z_result.getType().equals("1")) {
								zhengshu_img.setImageResource(R.drawable.zhengshu_gw);
							} else {
								zhengshu_img.setImageResource(R.drawable.zhengshu_zz);
							}
							
							// Stored before the isManage check, so the click handlers see the
							// button state even when the button is hidden.
							btnType = z_result.getBtnType();
							// isManage为0时按证书状态显示按钮，否则隐藏按钮
							if (isManage == 0) {
								
								if(btnType != null){
									
									
									// Trace: "0" and "1" both read as already applied, "2" offers
									// graduation, "3" offers to collect, and "5" reads as
									// collected. "4" and any unknown value fall to the default,
									// which offers registration.
									switch (btnType) {
									case "0":
										zhengshu_state.setBackgroundResource(R.drawable.bb_yisq);
										zhengshu_state.setText("已申请晋升");
										break;
										
									case "1":
										zhengshu_state.setBackgroundResource(R.drawable.bb_yisq);
										zhengshu_state.setText("已申请晋升");
										break;
										
									case "2":
										zhengshu_state.setBackgroundResource(R.drawable.bb_sqjy);
										zhengshu_state.setText("申请结业");
										break;
										
									case "3":
										zhengshu_state.setBackgroundResource(R.drawable.bb_sqjy);
										zhengshu_state.setText("领取证书");
										break;
									case "5":
										zhengshu_state.setBackgroundResource(R.drawable.bb_yisq);
										zhengshu_state.setText("已领取证书");
										break;

									default:
										zhengshu_state.setBackgroundResource(R.drawable.bb_bkjy);
										zhengshu_state.setText("报考证书");
										break;
									}
									
								}
								
							} else {
								// For managers the button is hidden and its text cleared, so its
								// click handler would match no label.
								zhengshu_state.setBackgroundResource(R.drawable.bb_yisq);
								zhengshu_state.setText("");
								zhengshu_state.setVisibility(View.GONE);
							}
							
							// A footer pull appends the new page to the list both adapters share.
							// Any other response builds new adapters, which replaces what was shown.
							if (isLoadPage == true) {

								// The grid adapter appends the page; the list adapter is then only
								// notified. This relies on both being built from one list object
								// in the branch below.
								z_adapter.updata(z_result.getList());
								z_adapter_sl.notifyDataSetChanged();// 两个适配器共用一个列表
								gv_mPullToRefreshView.onFooterRefreshComplete();
								lv_mPullToRefreshView.onFooterRefreshComplete();
								isLoadPage = false;
							} else {

								// A fresh load builds both certificate adapters from the same
								// response list and sets them on the list and the grid.
								z_adapter_sl = new AdapterZhengShuCourseLieBiao(ActivityPlanDetails.this.getApplicationContext(),z_result.getList());
								z_adapter = new ZhengShuCourseAdapter(ActivityPlanDetails.this.getApplicationContext(),z_result.getList());
								
								lv__plan_page_data.setAdapter(z_adapter_sl);
								
								gv_plan_page_data.setAdapter(z_adapter);

							}
						} else if (z_result.getCode() == 1004){
							// 调取二次登录
							relogin = true;
							// Flag 0 is the value that secondaryAction maps back to this task.
							secondaryLogin(0);
						}

					} else {

						ModelPlanList _result = JsonUtil
								.parsePlanItem(result);
						if (_result.getCode() == 1000) {
							// Stored for the click handlers, which block expired plans only when
							// planType is "2".
							isTimeOut = _result.getTimeOut();
							tv_plan_pagee_name.setText(_result.getPlanName());
							tv_plan_page_start_time.setText("计划开始："
									+ _result.getStartTime());
							tv_plan_page_end_time.setText("计划结束："
									+ _result.getEndTime());
							tv_plan_page_explain.setText("说明："
									+ _result.getDescription());

							// When the total is missing, pageCount keeps its previous value; on a
							// first load that is 0, so every footer pull then shows the "no more
							// courses" toast.
							String totalCount = _result.getTotalCount();
							if (totalCount != null) {
								pageCount = Integer.parseInt(totalCount);
							}

							if (isLoadPage == true) {
								
								adapter.updata(_result.getList());
								sLAdapter.notifyDataSetChanged();// 两个适配器共用一个列表
								gv_mPullToRefreshView.onFooterRefreshComplete();
								lv_mPullToRefreshView.onFooterRefreshComplete();
								isLoadPage = false;

							} else {
								// Both plan adapters get the same response list, which the footer
								// append and the plan-mode grid click both rely on.
								adapter = new PlanListAdapter(ActivityPlanDetails.this.getApplicationContext(), _result.getList());
								gv_plan_page_data.setAdapter(adapter);
								sLAdapter = new AdapterCourseLieBiao(ActivityPlanDetails.this.getApplicationContext(), _result.getList());
								lv__plan_page_data.setAdapter(sLAdapter);
							}
						} else if (_result.getCode() == 1004){
							// 调取二次登录
							relogin = true;
							secondaryLogin(0);
						}

					}

					CustomProgressDialog.dismissProgressDialog();

				} else {
					// A null result means the request threw or returned nothing; the footer state
					// is still reset below.
					Toast.makeText(ActivityPlanDetails.this, "链接服务器失败！", Toast.LENGTH_SHORT)
							.show();
					CustomProgressDialog.dismissProgressDialog();
				}
				// This runs after every response but a stale ticket's (the request after the new
				// login takes its place), including a null one: a footer pull whose page did not
				// come gives its number back, the footers stop, and the next response counts as
				// a fresh load unless another footer pull sets the flag again.
				if (!relogin) {
					if (isLoadPage == true) {
						pageNo--;
					}
					isLoadPage = false;
					gv_mPullToRefreshView.onFooterRefreshComplete();
					lv_mPullToRefreshView.onFooterRefreshComplete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};

	}

	/**
	 * 
	 * @@Description 申请结业
	 */
	private class AsynCapplyGraduateTask extends AsyncTask<Void, Void, String> {

		/**
		 * Posts the session values with the certificate uuid and type from z_result to the
		 * graduation URL. Both the "申请结业" and the "领取证书" labels start it, and so does
		 * secondaryAction flag 2. No progress dialog is shown.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("certificateUuid", z_result.getCertificateUuid());
				map.put("type", z_result.getType());
				// Execute the HTTP POST request
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}

				result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
						+ getString(R.string.capply_graduate_url),paramsPairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * On code 1000 it shows the server message and sets the label to "已申请晋升", which the
		 * button's click handler ignores, so the button cannot send the request twice. Code 1004
		 * passes flag 2 so the request can be repeated after login. Other codes only show the
		 * server message.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {

				if (result != null) {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					if (code == 1000) {

						startActivityForResult(new Intent(ActivityPlanDetails.this,
								AlertDialog.class)
								.putExtra("title", "温馨提示")
								.putExtra("titleIsCancel", true)
								.putExtra("msg", obj.getString("message"))
								.putExtra("cancel", false), 100);
						
						zhengshu_state.setBackgroundResource(R.drawable.bb_yisq);
						zhengshu_state.setText("已申请晋升");

					} else if (code == 1004){
						// 如果后台判定session失效，需要二次登录
						secondaryLogin(2);
					}else{
						
						startActivityForResult(new Intent(ActivityPlanDetails.this,
								AlertDialog.class)
								.putExtra("title", "温馨提示")
								.putExtra("titleIsCancel", true)
								.putExtra("msg", obj.getString("message"))
								.putExtra("cancel", false), 100);
					}
				} else {
					Toast.makeText(ActivityPlanDetails.this.getApplicationContext(), "链接服务器失败！", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}

	/**
	 * 
	 * @@Description 报考证书
	 */
	private class AsyncRegisterZhengShuTask extends
			AsyncTask<Void, Void, String> {

		/**
		 * Posts the same keys as the graduate task, but to the registration URL; it is started by
		 * the "报考证书" label and by secondaryAction flag 1.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("certificateUuid", z_result.getCertificateUuid());
				map.put("type", z_result.getType());
				// Execute the HTTP POST request
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}

				result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
						+ getString(R.string.register_zhengShu_url),paramsPairs);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		/**
		 * On code 1000 it shows the server message and sets the label to "领取证书", so the next click
		 * runs the graduate task. Code 1004 passes flag 1 to secondaryLogin, and other codes show
		 * the server message with the label unchanged.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {

				if (result != null) {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					if (code == 1000) {

						startActivityForResult(new Intent(ActivityPlanDetails.this,
								AlertDialog.class)
								.putExtra("title", "温馨提示")
								.putExtra("titleIsCancel", true)
								.putExtra("msg", obj.getString("message"))
								.putExtra("cancel", false), 100);
						
						zhengshu_state.setBackgroundResource(R.drawable.bb_sqjy);
						zhengshu_state.setText("领取证书");

					}  else if (code == 1004){
						// 如果后台判定session失效，需要二次登录
						secondaryLogin(1);
					} else {
						startActivityForResult(new Intent(ActivityPlanDetails.this,
								AlertDialog.class)
								.putExtra("title", "温馨提示")
								.putExtra("titleIsCancel", true)
								.putExtra("msg", obj.getString("message"))
								.putExtra("cancel", false), 100);

					}
				} else {
					Toast.makeText(ActivityPlanDetails.this.getApplicationContext(), "链接服务器失败！", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	}

}
