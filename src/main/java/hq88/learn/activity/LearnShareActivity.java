/*
 * Shows the user's share records as a paged list, with a pull-up footer that loads more. onCreate
 * sets page 1 and starts AsyncShareTask, which posts uuid, ticket, pageNo and courseType to
 * share_list_url in the background. When the result has code 1000, the task updates the share
 * count, builds or extends AdapterShare and clears the isShare preference. The footer listener and
 * the task share pageNo, isUpdata and courseSum: the listener raises pageNo and sets isUpdata
 * before a load, and footerFailed lowers pageNo again. Tapping a row opens ActivityCourseDetail
 * with flag "share".
 */
package hq88.learn.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterShare;
import hq88.learn.model.ModelShareInfo;
import hq88.learn.model.ModelShareInfos;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 分享记录
 */
public class LearnShareActivity extends ActivityFrame {
	/**
	 * Holds this activity; it is used for the adapter, the detail intent and the failure toast.
	 */
	private Context context;
	/**
	 * Set to 0 in onCreate and never changed in this class, so every tap sends position 0.
	 */
	private int mVideoIndex;
	// 请求的页数
	private int pageNo;
	// 判断是否刷新
	private boolean isUpdata;
	// 课程总数
	private int courseSum;

	// 分享记录:更新数据
	private TextView tv_learn_share_count;
	private ListView lv_learn_share_data;

	// 刷新
	private PullToRefreshView learn_share_pull_refresh_view;
	// adapter
	private AdapterShare mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVideoIndex = 0;
		context = this;
		isUpdata = false;
		pageNo = 1;
		// 初始化变量
		initVariable();
		// 初始化控件
		initView();
		// 绑定数据
		bindData();
		// 初始化监听器
		initListener();
		//异步加载数据
		new AsyncShareTask().execute();
	}

	@Override
	public int secondaryAction(int flag) {
		// Whatever flag it gets, this repeats the request with the current pageNo and isUpdata;
		// this screen passes 1 to secondaryLogin.
		new AsyncShareTask().execute();
		return 0;
	}

	public void back(View view) {
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void initVariable() {
		this.setContentView(R.layout.activity_learn_share);
		// 分享记录:更新数据
		tv_learn_share_count = (TextView) findViewById(R.id.tv_learn_share_count);
		lv_learn_share_data = (ListView) findViewById(R.id.lv_learn_share_data);
		learn_share_pull_refresh_view = (PullToRefreshView) findViewById(R.id.learn_share_pull_refresh_view);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void bindData() {
	}

	@Override
	protected void initListener() {
		// footer刷新监听器
		learn_share_pull_refresh_view
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Loading stops once the adapter count reaches the server total; e.g. 10
						// rows with courseSum 10 shows the toast and closes the footer. While
						// mAdapter is still null, a pull does the same.
						if (mAdapter != null && mAdapter.getCount() < courseSum) {
							isUpdata = true;
							// pageNo is raised before the task starts because doInBackground reads
							// it when it builds the request.
							pageNo++;
							new AsyncShareTask().execute();
						} else {
							Toast.makeText(getApplicationContext(), "没有更多课程了",
									2000).show();
							learn_share_pull_refresh_view
									.onFooterRefreshComplete();
						}
					}
				});
		lv_learn_share_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ModelShareInfo _Info = mAdapter.getList().get(position);
				Intent _Intent = new Intent();
				_Intent.setClass(context, ActivityCourseDetail.class);
				// The course name comes from the share's title, and the chapter and play-time
				// extras that the record list sends are not set here.
				_Intent.putExtra("position", mVideoIndex);
				_Intent.putExtra("isExam", _Info.getIsExam());
				_Intent.putExtra("courseUuid", _Info.getCourseUuid());
				_Intent.putExtra("isCompany", _Info.getIsCompany() + "");
				_Intent.putExtra("courseName", _Info.getTitle());
				_Intent.putExtra("flag", "share");
				_Intent.putExtra("score", _Info.getScore());
				startActivity(_Intent);
			}
		});
	}

	/**
	 * 分享记录异步加载
	 * 
	 * 
	 */
	private final class AsyncShareTask extends AsyncTask<Void, Void, String> {
		/**
		 * This belongs to each task instance; it feeds the count text and courseSum, which the
		 * footer check reads.
		 */
		private int total;

		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				// 添加参数
				HashMap<String, String> map = new HashMap<String, String>();
				// uuid and ticket come from the inherited pref store and default to an empty
				// string; courseType is always "1".
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("pageNo", pageNo + "");
				map.put("courseType", "1");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// An exception leaves _Result null; the log line below still runs and prints
				// either the raw response or null.
				_Result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.share_list_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.i("shareTask", "分享记录:" +_Result);
			return _Result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result shows no toast; a footer load gives its page back.
				if (result != null) {
					ModelShareInfos _Infos = JsonUtil.parseShareJson(result);
					if (_Infos.getCode() == 1000) {
						// 标记分享数量
						total = _Infos.getTotalCount();
						// courseSum is refreshed on every successful page, so a changed server
						// total moves the point where the footer stops loading.
						courseSum = total;
						secondaryLoginTimes = 0;
						String _Total = "<font color=red>" + total + "</font>";
						String _NUM = LearnShareActivity.this.getString(
								R.string.share_num, _Total);
						tv_learn_share_count.setVisibility(View.VISIBLE);
						tv_learn_share_count.setText(Html.fromHtml(_NUM));
						if (isUpdata) {
							learn_share_pull_refresh_view.onFooterRefreshComplete();
							// The footer is closed before the rows are appended. The
							// notifyDataSetChanged below runs both for an appended page and for a
							// new adapter.
							mAdapter.addList(_Infos.getList());
						} else {
							mAdapter = new AdapterShare(context,
									_Infos.getList());
							lv_learn_share_data.setAdapter(mAdapter);
						}
						mAdapter.notifyDataSetChanged();
						// 删除更新记录
						if (pref.getBoolean("isShare", false)) {
							pref.edit().putBoolean("isShare", false).commit();
						}
					} else {
						// secondaryLogin(1) is tried at most five times; the inherited counter is
						// reset on success, and the sixth failure shows the toast.
						if (secondaryLoginTimes < 5) {
							secondaryLogin(1);
							secondaryLoginTimes++;
						} else {
							Toast.makeText(context, "请求服务器失败，请重新登录！",
									Toast.LENGTH_SHORT).show();
							footerFailed();
						}
					}
				} else {
					footerFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A parse error is handled like a failed footer load: the page number is given
				// back and the footer closed.
				footerFailed();
			}
		}

		// 上拉加载失败：收起footer，页码退回，下次上拉再请求这一页
		private void footerFailed() {
			if (isUpdata) {
				pageNo--;
				learn_share_pull_refresh_view.onFooterRefreshComplete();
			}
		}
	}
}
