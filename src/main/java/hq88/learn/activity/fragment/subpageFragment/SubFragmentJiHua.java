/*
 * Shows a paged, pull-to-refresh list of plans of type "1" (my plans) or another type (assigned
 * plans), and opens the plan detail screen when a row is tapped. Rows come from a list kept on the
 * AppLearn singleton, from page-one JSON cached in preferences under the type plus "data_plan", or
 * from a POST made by AsyncJiHuaPageTask. Each response is parsed, stored and passed to showInfo.
 * The fields pageNo, isAddInfo, planType and currentType are shared by the listeners, onResume and
 * the task, and decide which page and type are fetched and whether rows are appended or replaced.
 * onResume loads nothing for users whose stored userType is 2; they see a no-plans message.
 */
package hq88.learn.activity.fragment.subpageFragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.ActivityPlanDetails;
import hq88.learn.activity.fragment.FragmentBase;
import hq88.learn.adapter.JiHuaAdapter;
import hq88.learn.model.ModelJiHua;
import hq88.learn.model.ModelJiHuaList;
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

/**
 * 计划子页面
 */

public class SubFragmentJiHua extends FragmentBase {

	private View view; // 总的页面
	private PullToRefreshView mPullToRefreshView;
	private RelativeLayout jihua_relativelayout;// 没有计划时的信息显示
	private TextView tv_jihua_title;// 标题暂无指派或者未指派计划
	private ListView iv_jihua_list; // 列表
	private JiHuaAdapter adapter; //适配器
	private ModelJiHua _result; // 列表结果
	private ModelJiHua jiHuaInfo; // 计划信息
	/**
	 * planType of the most recent request, set by the task as it builds its parameters; null until
	 * the first request, which onResume uses to tell a first load from a type switch.
	 */
	private String currentType; // 判断类型是否改变
	private String planType;// 计划类型
	/**
	 * Total item count reported by the server's totalCount, not a number of pages; load-more runs
	 * only while the adapter holds fewer rows than this.
	 */
	private int pageCount; // 设置分页数
	/**
	 * 1-based page to request; reset to 1 by pull-down and type switches, raised by load-more and
	 * lowered again if that load fails.
	 */
	private int pageNo; // 当前针对第几次返回
	private boolean isAddInfo; // 判断是否是加载更多，否就是下拉刷新
	/**
	 * Set when onActivityCreated shows a list kept on AppLearn, so the next onResume skips loading
	 * once; onResume then clears it.
	 */
	private boolean isSeveInfo;// 判断是否从activity跳转返回

	/**
	 * 创建并初始化Fragment时被调用
	 * */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 每次创建、绘制该Fragment的View组件时回调该方法 ,Fragment将会显示该方法返回的View组件
	 * */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.subfragment_jihua, null);
		// Each rebuild of the view starts again at type "2" and page 1.
		planType = "2";
		pageNo = 1;
		isAddInfo = false;
		isSeveInfo = false;
		setViews();
		return view;
	}

	/**
	 * 当Activity中onCreate方法执行完成时调用
	 * */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		List<ModelJiHuaList> saveJiHuaInfo = AppLearn.getInstance()
				.getJiHuaInfos();
		// userType 2 gets only a message; setViews left the message layout visible for this case.
		if ((pref.getInt("userType", 0) == 2)) {
			tv_jihua_title.setText("这里还没有计划可用！");
		} else if (saveJiHuaInfo != null && saveJiHuaInfo.size() > 0) {

			// Reuses the list kept on AppLearn instead of refetching; isAddInfo is false here, so
			// the adapter's rows are replaced.
			adapter.setJiHua(saveJiHuaInfo, isAddInfo);
			adapter.notifyDataSetChanged();
			isSeveInfo = true;
			// Restores the type of the kept list, so tapped rows and later fetches use it.
			planType = AppLearn.getInstance().getJiHuaType();
			if (planType.equals("1")) {
				if(saveJiHuaInfo.size() == 0){
					tv_jihua_title.setText("暂无我的计划");
				}else{
					tv_jihua_title.setText("我的计划");
				}
			} else {
				if (saveJiHuaInfo.size() == 0) {
					tv_jihua_title.setText("暂无指派计划");
				} else {
					tv_jihua_title.setText("指派计划");
				}
			}
			jihua_relativelayout.setVisibility(View.VISIBLE);
		} else {
			// With no kept list the title follows the last stored type, and a null type is treated
			// as assigned plans.
			String noCourseType=AppLearn.getInstance().getJiHuaType();
			if (noCourseType != null&& noCourseType.equals("1")) {
				tv_jihua_title.setText("暂无我的计划");
			} else {
				tv_jihua_title.setText("暂无指派计划");
			}
			jihua_relativelayout.setVisibility(View.VISIBLE);
		}
		setListeners();
	}

	/**
	 * 设置默认主页需要监听的事件
	 */
	private void setListeners() {

		// 监听列表
		iv_jihua_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped row's uuid and the fragment's current planType tell the detail screen
				// which plan to open.
				ModelJiHuaList _Info = (ModelJiHuaList) adapter.getList().get(
						position);
				Intent _Intent = new Intent();
				_Intent.setClass(getActivity(), ActivityPlanDetails.class);
				_Intent.putExtra(
						"pageType","jiHua");
				_Intent.putExtra(
						"planType", planType);
				_Intent.putExtra("planUuid", _Info.getUuid());
				startActivity(_Intent);
			}
		});

		/**
		 * 监听加载更多
		 */
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Example: totalCount "25" with 20 rows shown gives 20 < 25, so page 2 is
						// requested and appended; at 25 rows the last-page toast shows instead.
						if (adapter.getCount() < pageCount) { // 是否是最后一页
							pageNo = pageNo + 1;
							isAddInfo = true;
							new AsyncJiHuaPageTask().execute();
						} else { // 最后一页
							Toast.makeText(getActivity(), "没有更多计划了",
									2000).show();
							mPullToRefreshView.onFooterRefreshComplete();
						}
					}
				});
		/**
		 * 下拉刷新
		 */
		mPullToRefreshView.setUpdataBackground();
		mPullToRefreshView.setIsUpdataUp(true);
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// 判断是否能连网
						if (NetWorkHelper.isNetworkAvailable(getActivity())) {
							// Pull-down restarts from page 1 and replaces the rows.
							pageNo = 1;
							isAddInfo = false;
							new AsyncJiHuaPageTask().execute();
						} else {
							Toast.makeText(getActivity(), "连接失败",
									2000).show();
							mPullToRefreshView.onHeaderRefreshComplete();
						}
					}
				});
	}

	/**
	 * 设置默认主页需要显示的内容
	 */
	private void setViews() {
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_view);

		jihua_relativelayout = (RelativeLayout) view
				.findViewById(R.id.jihua_relativelayout);
		tv_jihua_title = (TextView) view.findViewById(R.id.tv_jihua_title);// 标题暂无指派或者未指派计划
		iv_jihua_list = (ListView) view.findViewById(R.id.iv_jihua_list); // 列表
		adapter = new JiHuaAdapter(AppLearn.getInstance());
		iv_jihua_list.setAdapter(adapter);
		// Only userType 2 starts with the message layout visible; for others it stays hidden until
		// showInfo or onActivityCreated reveals it.
		if (!(pref.getInt("userType", 0) == 2)) {
			jihua_relativelayout.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 首次加载时关于UI的加载
	 * 
	 * @param data
	 *            -数据
	 */
	private void loadInitUI(String data) {
		try {
			// Nothing cached yet for this type: the progress dialog is shown while the network
			// request runs.
			if (data != null && !"".equals(data)) {
				_result = JsonUtil.parseJiHua(data);
				// Cached JSON takes the same path as a fresh response: code 1000 stores the list
				// on AppLearn (unless appending), updates pageCount and renders, while parse
				// errors fall to the catch and leave the view unchanged.
				if (_result.getCode() == 1000) { // 列表加载成功
					if (!isAddInfo) {
						AppLearn.getInstance().setJiHuaInfos(_result.getList());
						AppLearn.getInstance().setJiHuaType(
								_result.getPlanType()); // 类型暂无我的计划或者暂无指派计划
					}
					jiHuaInfo = _result; // 整个列表里面的数据
					String totalCount = _result.getTotalCount();
					if (totalCount != null) { // 判断是否分页了
						// A non-numeric count throws here, before showInfo, so nothing is
						// rendered.
						pageCount = Integer.parseInt(totalCount);
					}
					showInfo();// 显示数据
				}
			} else {
				CustomProgressDialog.createDialog(getActivity(), null, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 暂停
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 销毁Fragment
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 销毁该Fragment所包含的View组件
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * 恢复Fragment
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Nothing is loaded for userType 2, and isSeveInfo is left as it is for them.
		if (!(pref.getInt("userType", 0) == 2)) {
			if (!isSeveInfo) {
				// No request has run yet: show the cached page one at once, then fetch fresh data.
				if (currentType == null) { // 判断类型是否改变
					loadInitUI(pref.getString(planType + "data_plan", ""));
					new AsyncJiHuaPageTask().execute();
				} else {
					String page_content = AppLearn.getInstance()
							.getLearnPageUpdata();
					// AppLearn's page flag "21" selects type 1 and "22" type 2; any other value
					// keeps the current type.
					if (page_content != null && page_content.equals("21")) {
						planType = "1";
						// On a real switch the kept list is dropped and the list view hidden until
						// new data arrives, so rows of the other type are not shown.
						if (!currentType.equals(planType)) {

							pageNo = 1;
							mPullToRefreshView.setVisibility(View.GONE);
							AppLearn.getInstance().removeJiHuaInfos();
						}
					} else if (page_content != null
							&& page_content.equals("22")) {
						planType = "2";
						if (!currentType.equals(planType)) {

							pageNo = 1;
							mPullToRefreshView.setVisibility(View.GONE);
							AppLearn.getInstance().removeJiHuaInfos();
						}
					}
					// Refetch only when the type differs from the last request; returning with the
					// same type keeps what is on screen.
					if (!currentType.equals(planType)) {
						loadInitUI(pref.getString(planType + "data_plan", ""));
						new AsyncJiHuaPageTask().execute();
					}
				}
			}
			// Cleared on every resume for other users, so the skip set by onActivityCreated lasts
			// one resume.
			isSeveInfo = false;
		}
	}

	@Override
	public int secondaryAction(int flag) {
		// Flag 1 repeats the request with the current page and type; other flags do nothing, and 0
		// is always returned.
		if (flag == 1) {
			new AsyncJiHuaPageTask().execute();
		}
		return 0;
	}

	// 显示计划数据（列表）
	private void showInfo() {

		if (_result != null) {
			String type = _result.getPlanType();
			// A response without a planType leaves title, rows and refresh indicators unchanged.
			if (type != null) {
				if (type.equals("1")) {
					if (_result.getList().size() == 0) {
						tv_jihua_title.setText("暂无我的计划");
					} else {
						tv_jihua_title.setText("我的计划");
					}
				} else {
					if (_result.getList().size() == 0) {
						tv_jihua_title.setText("暂无指派计划");
					} else {
						tv_jihua_title.setText("指派计划");
					}
				}

				// 显示数据
				adapter.setJiHua(_result.getList(), isAddInfo); // 这类的isAddInfo
																// =false为下拉列表，
																// =true为上拉加载更多
				adapter.notifyDataSetChanged();
				// Reset so the next fetch replaces rows unless load-more sets it again.
				isAddInfo = false;
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
				if (mPullToRefreshView.getVisibility() == View.GONE) {
					mPullToRefreshView.setVisibility(View.VISIBLE);
				}
				jihua_relativelayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 异步刷新、加载更多计划列表数据
	 * */
	private final class AsyncJiHuaPageTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Session uuid and ticket come from preferences; empty strings are sent when they
				// are missing.
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("pageNo", pageNo + "");
				map.put("planType", planType);
				// Recorded before the request is sent, so onResume sees this type as requested
				// even if the request fails.
				currentType = planType; // 保存当前类型
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.My_jihua_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// null after any exception, which onPostExecute reports as a connection failure.
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					_result = JsonUtil.parseJiHua(result);
					if (_result.getCode() == 1000) {
						// Only page one is cached per type; loadInitUI shows it on the first
						// resume or the next switch to that type.
						if (pageNo == 1) { // 保存当前返回类型的数据，用于显示离现在最近的一次数据
							editor.putString(planType + "data_plan", result)
									.commit();
						}
						if (!isAddInfo) { // 是否是更多加载,否是下拉列表
							AppLearn.getInstance().setJiHuaInfos(
									_result.getList()); // 计划列表赋值
							AppLearn.getInstance().setJiHuaType(
									_result.getPlanType()); // 计划类型
						}
						jiHuaInfo = _result;
						String totalCount = _result.getTotalCount();
						if (totalCount != null) {
							pageCount = Integer.parseInt(totalCount);
						}
						showInfo();
					} else if (_result.getCode() == 1004) { // 登录状态失效，需要重新登录
						SubFragmentJiHua.super.secondaryLogin(1);
					} else {
						if (isAddInfo) { // 加载更多失败，下次仍请求这一页
							pageNo = pageNo - 1;
						}
						Toast.makeText(
								getActivity().getApplicationContext(),
								"链接服务器失败！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (isAddInfo) { // 加载更多失败，下次仍请求这一页
						pageNo = pageNo - 1;
					}
					Toast.makeText(
							getActivity().getApplicationContext(), "链接服务器失败！",
							Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs on every outcome, including failures, so the dialog opened by loadInitUI and the
			// pull indicators are always closed, and a list a type switch emptied and hid shows
			// again, to be pulled once more.
			CustomProgressDialog.dismissProgressDialog();
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();
			adapter.notifyDataSetChanged();
			mPullToRefreshView.setVisibility(View.VISIBLE);
		}
	}
}
