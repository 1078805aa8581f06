/*
 * Shows a paged list of learning notes with a total count and loads the next page when the footer
 * is pulled. Every request goes through one AsyncTask that reads the shared fields pageNo and
 * isUpdata, replacing the list on the first load and appending on later ones. A failed load-more
 * rolls pageNo back, and rejected replies trigger up to five re-login attempts, whose retry reruns
 * the same request. Tapping a note opens NoteDetailsActivity for that course.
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
import hq88.learn.adapter.LearnNoteAdapter;
import hq88.learn.model.LearnNoteListModel;
import hq88.learn.model.LearnNoteModel;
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
 * @ClassName: LearnNotesActivity.java
 * @Description: 学习笔记记列表界面
 */
public class LearnNotesActivity extends ActivityFrame {

	private ListView lv_learn_note_data;
	private Context context;
	private PullToRefreshView learn_note_pull_refresh_view;
	private LearnNoteAdapter mAdapter;
	/* 当前页码 */
	private int pageNo;
	/* 笔记总数 */
	private int courseSum;
	/* 是否上拉加载更多 */
	private boolean isUpdata;
	private TextView tv_learn_note_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Paging starts at page 1 in replace mode, so the first reply builds a new adapter.
		isUpdata = false;
		pageNo = 1;
		initVariable();
		initView();
		bindData();
		initListener();
		// The first load starts here, after the listeners are set, because bindData does nothing.
		new AsyncLearnNoteTask().execute();
	}

	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_learn_notes);
		tv_learn_note_count = (TextView) findViewById(R.id.tv_learn_note_count);
		lv_learn_note_data = (ListView) findViewById(R.id.lv_learn_note_data);
		learn_note_pull_refresh_view = (PullToRefreshView) findViewById(R.id.learn_note_pull_refresh_view);
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void bindData() {

	}

	@Override
	protected void initListener() {
		learn_note_pull_refresh_view
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Loads more only while the shown count is below the server total. For
						// example, with a total of 25 and pages of 10, the adapter reaches 25
						// after page 3, and the next pull only shows the toast and closes the
						// footer.
						if (mAdapter != null && mAdapter.getCount() < courseSum) {
							isUpdata = true;
							pageNo++;
							new AsyncLearnNoteTask().execute();
						} else {
							Toast.makeText(getApplicationContext(),
									"没有更多课程了", 2000).show();
							learn_note_pull_refresh_view
									.onFooterRefreshComplete();
						}
					}
				});
		lv_learn_note_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				LearnNoteListModel noteInfo = (LearnNoteListModel) mAdapter
						.getList().get(position);
				Intent _Intent = new Intent();
				_Intent.setClass(context, NoteDetailsActivity.class);
				_Intent.putExtra("courseUuid", noteInfo.getCourseUuid());
				// The detail screen always starts at page "1", passed as a string.
				_Intent.putExtra("pageNo", "1");
				startActivity(_Intent);
			}
		});
	}

	// 获取学习笔记列表
	private final class AsyncLearnNoteTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));// 用户uuid
				map.put("ticket", pref.getString("ticket", ""));// 用户秘钥
				// The current page number is sent as a decimal string, and courseType is always
				// "1".
				map.put("pageNo", pageNo + "");// 第几页
				map.put("courseType", 1 + "");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.learn_note_list_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Logs the reply even when it is null after a failure.
			Log.i("learnnote", "分享记录:" + _Result);
			return _Result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					LearnNoteModel note_Infos = JsonUtil
							.parseLearnNote(result);
					if (note_Infos.getCode() == 1000) {
						// A successful reply resets the re-login attempt counter shared through
						// ActivityFrame.
						secondaryLoginTimes = 0;
						// A non-numeric totalCount throws NumberFormatException, which is caught
						// below and handled by footerFailed.
						courseSum = Integer.parseInt(note_Infos
								.getTotalCount());
						// With a total of 25 this builds "<font color=red>25</font>", which is
						// inserted into the note_num string and rendered in red by Html.fromHtml.
						String _Total = "<font color=red>" + courseSum
								+ "</font>";
						String _NUM = getString(R.string.note_num, _Total);
						tv_learn_note_count.setVisibility(View.VISIBLE);
						tv_learn_note_count.setText(Html.fromHtml(_NUM));
						// 判断是否是上拉加载更多
						if (isUpdata) {
							mAdapter.addData(note_Infos.getList());
							learn_note_pull_refresh_view
									.onFooterRefreshComplete();
						} else {
							mAdapter = new LearnNoteAdapter(context,
									note_Infos.getList());
							lv_learn_note_data.setAdapter(mAdapter);
						}
					} else if (secondaryLoginTimes < 5) {
						secondaryLogin(2);
						secondaryLoginTimes++;
					} else {
						Toast.makeText(context, "请求服务器失败，请重新登录！", Toast.LENGTH_SHORT).show();
						footerFailed();
					}
				} catch (Exception e) {
					e.printStackTrace();
					footerFailed();
				}
			} else {
				footerFailed();
			}
		}

		// 上拉加载失败：收起footer，页码退回，下次上拉再请求这一页
		private void footerFailed() {
			// Only a load-more has anything to undo; a failed first load leaves pageNo and the
			// list untouched.
			if (isUpdata) {
				pageNo--;
				learn_note_pull_refresh_view.onFooterRefreshComplete();
			}
		}
	}

	@Override
	public int secondaryAction(int flag) {
		// The flag is ignored: every call reruns the note request with the current pageNo and
		// isUpdata.
		new AsyncLearnNoteTask().execute();
		return 0;
	}
}
