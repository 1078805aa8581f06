/*
 * Shows the notes for one course, loading them page by page as the list is scrolled to the end.
 * The course uuid and starting page come from the launching intent's extras. onCreate opens a
 * progress dialog and starts AsyncNoteDetailPageTask, which posts uuid, ticket, courseUuid, pageNo
 * and courseType in the background. With code 1000 the first result creates the adapter, count
 * text and course name and closes the dialog, and later results are appended; code 1004 calls the
 * inherited secondaryLogin(0). pageNo is stored as a String because it is passed straight through
 * from the intent.
 */
package hq88.learn.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.NoteDetailAdapter;
import hq88.learn.model.NoteDetailListModel;
import hq88.learn.model.NoteDetailModel;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 笔记详情
 * 
 * 
 */
public class NoteDetailsActivity extends ActivityFrame {

	private String courseUuid;
	private String pageNo;
	private int totalCount;
	private boolean isUpdata;
	private ListView lv_note_detail_data;
	private NoteDetailAdapter adapter;
	private TextView tv_note_detai_name;
	private TextView tv_note_detail_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_details);
		// The dialog opens before the first request and is dismissed when the first page has
		// loaded or failed.
		CustomProgressDialog.createDialog(NoteDetailsActivity.this, null, true);
		// bindData reads the intent extras before anything else uses them. getExtras must not
		// return null, so the launching intent has to carry a bundle.
		bindData();
		initView();
		initListener();
		new AsyncNoteDetailPageTask().execute();
	}

	@SuppressWarnings("unused")
	@Override
	protected void bindData() {
		isUpdata = false;
		// totalCount starts at 1 and is replaced by the server total on the first successful page.
		totalCount = 1;
		Bundle bd = getIntent().getExtras();
		courseUuid = bd.getString("courseUuid");
		// pageNo is kept as the raw extra. If it is missing, the request sends a null value and
		// the next-page step falls back to 2, because Integer.parseInt(null) throws
		// NumberFormatException.
		pageNo = bd.getString("pageNo");
	}

	@Override
	protected void initView() {
		tv_note_detai_name = (TextView) findViewById(R.id.tv_note_detai_name);
		tv_note_detail_count = (TextView) findViewById(R.id.tv_note_detail_count);
		lv_note_detail_data = (ListView) findViewById(R.id.lv_note_detail_data);
	}

	public void back(View view) {
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void initListener() {
		lv_note_detail_data.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// This fires only when scrolling stops with the last row visible and fewer
					// rows loaded than totalCount, once the first page is in.
					if (view.getLastVisiblePosition() == view.getCount() - 1
							&& adapter != null && adapter.getList().size() < totalCount) {
						// 页码加一
						int nextPage;
						try {
							// e.g. pageNo "1" gives 2; a null or non-numeric pageNo also gives 2.
							nextPage = Integer.parseInt(pageNo) + 1;
						} catch (NumberFormatException e) {
							nextPage = 2;
						}
						// pageNo and isUpdata change only when the network is available, so an
						// offline scroll leaves the page unchanged and can be retried.
						if (NetWorkHelper.isNetworkAvailable(NoteDetailsActivity.this)) {
							pageNo = String.valueOf(nextPage);
							isUpdata = true;
							new AsyncNoteDetailPageTask().execute();
						} else {
							Toast.makeText(NoteDetailsActivity.this,
									getString(R.string.net_access_error), Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public int secondaryAction(int flag) {
		// Only flag 0 repeats the request, which is the only value this class passes to
		// secondaryLogin.
		if (flag == 0) {
			new AsyncNoteDetailPageTask().execute();
		}
		return 0;
	}

	@Override
	protected void initVariable() {
	}

	/**
	 * 笔记详情异步加载
	 * 
	 */
	private final class AsyncNoteDetailPageTask extends
			AsyncTask<Void, Void, String> {
		@SuppressWarnings({ "rawtypes", "unchecked" })
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				// courseUuid and pageNo are sent exactly as they were read from the intent or set
				// by the scroll listener.
				map.put("courseUuid", courseUuid);
				map.put("pageNo", pageNo);
				map.put("courseType", "1");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// Any exception leaves result null, which onPostExecute passes to loadFailed.
				result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.note_detail_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					NoteDetailModel note_Infos = JsonUtil
							.parseNodeDetail(result);
					// Code 1000 is handled as success and 1004 as a re-login. Any other code does
					// nothing: on the first page the dialog stays open, and after a scroll load
					// pageNo stays advanced.
					if (note_Infos.getCode() == 1000) {
						// totalCount is refreshed on every successful page, so the scroll check
						// always compares against the latest server total.
						totalCount = note_Infos.getTotalCount();
						ArrayList<NoteDetailListModel> list = note_Infos
								.getList();
						if (isUpdata) {
							// Appended pages change neither the count text nor the course name;
							// the dialog is closed only on the first page.
							adapter.updata(list);
						} else {
							adapter = new NoteDetailAdapter(getApplication(),
									list);
							lv_note_detail_data.setAdapter(adapter);
							String _Total = "<font color=red>" + totalCount
									+ "</font>";
							String _NUM = NoteDetailsActivity.this.getString(
									R.string.note_num, _Total);
							tv_note_detail_count.setVisibility(View.VISIBLE);
							tv_note_detail_count.setText(Html.fromHtml(_NUM));
							// The course name comes from the first row; an empty first page
							// leaves it blank.
							if (!list.isEmpty()) {
								tv_note_detai_name
										.setText(list.get(0).getCourseName());
							}
							CustomProgressDialog.dismissProgressDialog();
						}
						// Clearing isUpdata after each success means only the scroll listener
						// marks the next request as an append.
						isUpdata = false;
					} else if (note_Infos.getCode() == 1004) {
						// 重新登录
						secondaryLogin(0);
					}
				} else {
					loadFailed();
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadFailed();
			}
		}

		// 加载失败：提示；第一页关掉进度框，滚动加载的页码退回，下次滚到底再请求这一页
		private void loadFailed() {
			Toast.makeText(NoteDetailsActivity.this,
					getString(R.string.net_access_error), Toast.LENGTH_SHORT).show();
			// When isUpdata is true, pageNo was set by String.valueOf in the scroll listener, so
			// this parse always gets a number.
			if (isUpdata) {
				pageNo = String.valueOf(Integer.parseInt(pageNo) - 1);
			} else {
				// On the first page there is no page number to give back, so only the dialog
				// opened in onCreate is closed.
				CustomProgressDialog.dismissProgressDialog();
			}
		}
	}
}
