/*
 * Shows the user's course study records as a paged list, with a pull-up footer that loads more.
 * onCreate sets page 1 and starts AsyncRecodeTask, which posts the request in the background. When
 * the result has code 1000, the task updates the total count text and either builds the adapter
 * (first load) or appends to it (footer load). The footer listener and the task share pageNo,
 * isUpdata and courseSum: the listener raises pageNo and sets isUpdata before a load, and a failed
 * footer load lowers pageNo again. Tapping a row opens ActivityCourseDetail with that record's
 * course and chapter data.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterRecode;
import hq88.learn.model.ModelRecodeInfo;
import hq88.learn.model.ModelRecodeInfos;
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
 * 课程记录
 */
public class LearnRecordActivity extends ActivityFrame {
	// 请求的页数
	private int pageNo;
	// 判断是否刷新
	private boolean isUpdata;
	// 课程总数
	private int courseSum;
	// 课程数量 : 课程记录，分享记录，提问记录,笔记记录
	private TextView tv_learn_history_count;
	// 得到ListView控件
	private ListView lv_learn_history_data;
	// 刷新
	private PullToRefreshView learn_recoud_pull_refresh_view;
	// RecodeAdapter
	private AdapterRecode mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// While isUpdata is false, a successful result replaces the adapter instead of appending
		// to it. Only the footer listener sets it true, and this class never sets it back, so
		// after one footer load a repeated request also appends.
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
		// The first request must start after initVariable has set the layout and found the views,
		// because onPostExecute writes to the count text and the list.
		new AsyncRecodeTask().execute();
	}

	public void back(View view) {
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public int secondaryAction(int flag) {
		// After the silent re-login the same page is asked for again.
		new AsyncRecodeTask().execute();
		return 0;
	}

	@Override
	protected void initVariable() {
		// setContentView has to run before the findViewById calls below, or they return no views.
		this.setContentView(R.layout.activity_learn_record);
		learn_recoud_pull_refresh_view = (PullToRefreshView) findViewById(R.id.learn_recoud_pull_refresh_view);
		tv_learn_history_count = (TextView) findViewById(R.id.tv_learn_history_count);
		lv_learn_history_data = (ListView) findViewById(R.id.lv_learn_history_data);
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
		learn_recoud_pull_refresh_view
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// More pages load only while the adapter holds fewer rows than the server
						// total; e.g. 20 rows with courseSum 45 fetches the next page. Before the
						// first page arrives mAdapter is null, so a pull only shows the toast and
						// closes the footer.
						if (mAdapter != null && mAdapter.getCount() < courseSum) {
							isUpdata = true;
							// pageNo is raised before the task starts because doInBackground reads
							// it when it builds the request.
							pageNo++;
							new AsyncRecodeTask().execute();
						} else {
							Toast.makeText(getApplicationContext(), "没有更多课程了",
									2000).show();
							learn_recoud_pull_refresh_view
									.onFooterRefreshComplete();
						}
					}
				});
		// 设置listView单击侦听器
		lv_learn_history_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ModelRecodeInfo _Info = mAdapter.getList().get(position);
				Intent _Intent = new Intent();
				_Intent.setClass(getApplicationContext(),
						ActivityCourseDetail.class);
				_Intent.putExtra("courseUuid", _Info.getCourseUuid());
				_Intent.putExtra("isExam", _Info.getIsExam());
				_Intent.putExtra("chapterUuid", _Info.getChapterUuid());
				_Intent.putExtra("chapterName", _Info.getChapterName());
				// isCompany is turned into a String with + "", while the other extras keep the
				// types their getters return.
				_Intent.putExtra("isCompany", _Info.getIsCompany() + "");
				_Intent.putExtra("courseName", _Info.getCourseName());
				// This list always sends flag "recode" and adds the chapter and play-time extras;
				// the share list sends "share" without them.
				_Intent.putExtra("flag", "recode");
				_Intent.putExtra("playTime", _Info.getStudyPoint());
				_Intent.putExtra("score", _Info.getScore());
				startActivity(_Intent);
			}
		});
	}

	/**
	 * 课程记录异步加载
	 * 
	 * 
	 */
	private final class AsyncRecodeTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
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
				// The URL is the app's API head joined to the recode_list_url resource. Any
				// exception, including a network failure, leaves result null, which onPostExecute
				// reports as a connection failure.
				result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.recode_list_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					ModelRecodeInfos _Result = JsonUtil
							.parseRecodeJson(result);
					// Only code 1000 is handled as success; every other code goes to the re-login
					// branch.
					if (_Result.getCode() == 1000) {
						// 课程总数
						courseSum = _Result.getTotalCount();
						// Resetting the inherited retry counter after a success gives a later
						// failure its full five re-login attempts again.
						secondaryLoginTimes = 0;
						// The total is wrapped in a red font tag, put into the recode_num format
						// string and rendered by Html.fromHtml; e.g. a total of 45 inserts <font
						// color=red>45</font>.
						String _Total = "<font color=red>"
								+ _Result.getTotalCount() + "</font>";
						String _NUM = LearnRecordActivity.this.getString(
								R.string.recode_num, _Total);
						tv_learn_history_count.setVisibility(View.VISIBLE);
						tv_learn_history_count.setText(Html.fromHtml(_NUM));
						if (isUpdata) {
							learn_recoud_pull_refresh_view.onFooterRefreshComplete();
							// The footer is closed before the page is appended. On the first load,
							// a new adapter replaces whatever list was shown.
							mAdapter.addData(_Result.getList());
						} else {
							mAdapter = new AdapterRecode(
									getApplicationContext(), _Result.getList());
							lv_learn_history_data.setAdapter(mAdapter);
						}
					} else {
						// secondaryLogin is tried while the counter is 0 through 4, so at most
						// five times. The sixth failure shows the toast and gives back the footer
						// page.
						if (secondaryLoginTimes < 5) {
							// 重新登录
							secondaryLogin(0);
							secondaryLoginTimes++;
						} else {
							Toast.makeText(getApplicationContext(), "请求服务器失败，请重新登录！",
									Toast.LENGTH_SHORT).show();
							footerFailed();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "链接服务器失败！",
							Toast.LENGTH_SHORT).show();
					footerFailed();
				}
			} catch (Exception e) {
				// A parse error or a missing parse result ends up here and is handled like a
				// failed footer load.
				e.printStackTrace();
				footerFailed();
			}
		}

		// 上拉加载失败：收起footer，页码退回，下次上拉再请求这一页
		private void footerFailed() {
			if (isUpdata) {
				pageNo--;
				learn_recoud_pull_refresh_view.onFooterRefreshComplete();
			}
		}
	}
}
