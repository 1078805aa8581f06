/*
 * Learning-record screen: it shows a paged list of course records fetched from the server, a
 * header with the total count, a menu button, and a mail icon that reflects the unread count. Each
 * resume resets to page 1 and posts a request. Scrolling to the last row while fewer records are
 * loaded than the stored total asks for the next page, which the task appends to the adapter. The
 * task does the POST in the background, then updates the views, the shared total and the
 * "isRecoding" flag on the UI thread. Tapping a record opens course detail with that record's
 * fields.
 */
package hq88.learn.activity.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.ActivityCourseDetail;
import hq88.learn.activity.ActivityMyEmail;
import hq88.learn.adapter.AdapterRecode;
import hq88.learn.model.ModelRecodeInfo;
import hq88.learn.model.ModelRecodeInfos;
import hq88.learn.model.VideoInfo;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 学习记录
 *
 */
public class FragmentRecode extends FragmentBase {
	private ListView mListView;
	private AdapterRecode mAdapter;
	private ArrayList<VideoInfo> mVideos;
	private int mVideoIndex;
	private TextView back;
	private SharedPreferences pref ;
	private ImageView email;
	private int sleep;
	private TextView mRecodeCount;
	/**
	 * 1-based page to request next; reset in onResume, raised by the scroll listener, and lowered
	 * again when loading fails.
	 */
	private int pageNo = 1;
	/**
	 * Last parsed page response, kept in a field and replaced by each completed task.
	 */
	private ModelRecodeInfos _Result;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_recode, null);
		back = (TextView) view.findViewById(R.id.iv_back);
		email = (ImageView) view.findViewById(R.id.iv_email);
		mListView = (ListView) view.findViewById(R.id.lv_data);
		mRecodeCount = (TextView) view.findViewById(R.id.tv_recode_count);
		mListView.setVerticalScrollBarEnabled(true);
		// The mail icon reflects the app-wide unread count at the moment the view is created; it
		// is not refreshed later on this screen.
		if (AppLearn.getInstance().getUnreadCount() == 0) {
			email.setImageResource(R.drawable.email_no_message);
		} else {
			email.setImageResource(R.drawable.email_yes_message);
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bindData sets pref here, before onResume starts the first request, which reads uuid and
		// ticket from it.
		initListener();
		bindData();
	}

	/**
	 * 异步求获取LoadMore视频学习记录列表
	 */
	private final class AsyncRecodeTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				// pageNo is read when the background step runs, so the value raised by the scroll
				// listener just before execute() is the one sent.
				map.put("pageNo", "" + pageNo);
				map.put("courseType", "1");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// The URL is the API head followed by the record-list path resource; any exception
				// is printed and returns null, which onPostExecute treats as a connection failure.
				result = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead() + getString(R.string.recode_list_url),
						paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					_Result = JsonUtil.parseRecodeJson(result);
					if (_Result.getCode() == 1000) {
						// The total count is wrapped in red font markup and placed into the
						// recode_num string; for example, a total of 45 shows as a red "45" inside
						// that text.
						String _Total = "<font color=red>" + _Result.getTotalCount() + "</font>";
						String _NUM = getString(R.string.recode_num,_Total);
						mRecodeCount.setVisibility(View.VISIBLE);
						mRecodeCount.setText(Html.fromHtml(_NUM));
						// The stored total is what the scroll listener compares against when
						// deciding whether another page exists.
						AppLearn.getInstance().setRecodeTotalCount(_Result.getTotalCount());
						// The first page starts a new list; later pages are appended.
						if (pageNo == 1 || mAdapter == null) {
							mAdapter = new AdapterRecode(getActivity(), _Result.getList());
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.addData(_Result.getList());
						}
						// Clears the "isRecoding" preference once a list has been loaded with code
						// 1000.
						if (pref.getBoolean("isRecoding", false)) {
							pref.edit().putBoolean("isRecoding", false)
									.commit();
						}
					} else if (_Result.getCode() == 1004) {
						// Code 1004 hands off to secondaryLogin with flag 0; secondaryAction below
						// answers flag 0 by running this request again.
						secondaryLogin(0);
					}
				} else {
					if (pageNo > 1) { // 加载更多失败，下次仍请求这一页
						pageNo--;
					}
					Toast.makeText(getActivity().getApplicationContext(),
							"链接服务器失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The count header stays hidden until a reply with code 1000 makes it visible again.
		mRecodeCount.setVisibility(View.GONE);
		if (NetWorkHelper.isNetworkAvailable(getActivity())) {
			// Each resume reloads from the first page, so the list is rebuilt rather than appended
			// to.
			pageNo = 1;
			new AsyncRecodeTask().execute();
		} else {
			Toast.makeText(getActivity(),
					getString(R.string.net_access_error), Toast.LENGTH_SHORT).show();
		}
	}

	protected void initListener() {
		back.setOnClickListener(new MyOnClickListener());
		email.setOnClickListener(new MyOnClickListener());
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		// 设置ListView滚动监听
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is requested only when scrolling stops with the last row visible
				// and more records exist: for example, 20 loaded of 45 moves pageNo from 1 to 2,
				// while 45 of 45 requests nothing.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& mAdapter.getList().size() < AppLearn.getInstance().getRecodeTotalCount()){
					pageNo++;
					if (NetWorkHelper.isNetworkAvailable(getActivity())) {
						new AsyncRecodeTask().execute();
					} else {
						// Without a network the increment is undone, so a later scroll asks for
						// the same page again.
						pageNo--;
						Toast.makeText(getActivity(),
								getString(R.string.net_access_error), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	protected void bindData() {
		// The preferences come from the host, so this fragment must sit inside ActivityMain.
		pref = ((ActivityMain) getActivity()).getPref();
		mListView.setAdapter(mAdapter);
		mVideos = new ArrayList<VideoInfo>();
		mVideoIndex = 0;
	}

	/**
	 * 打开Activity
	 * 
	 * @param pClass
	 */
	protected void openActivity(Class<?> pClass) {
		Intent _Intent = new Intent();
		_Intent.setClass(getActivity(), pClass);
		startActivity(_Intent);
	}

	/**
	 * 打开传参数flag的Activity
	 * 
	 * @param pClass
	 * @param flag
	 */
	protected void openActivity(Class<?> pClass, String flag) {
		Intent _Intent = new Intent();
		_Intent.setClass(getActivity(), pClass);
		_Intent.putExtra("activity", flag);
		startActivity(_Intent);
	}

	/**
	 * Item项的监听点击事件
	 * 
	 */
	private final class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes the adapter's list directly, since no header rows are added to
			// this ListView.
			ModelRecodeInfo _Info = mAdapter.getList().get(position);
            Intent _Intent = new Intent();
            _Intent.setClass(getActivity(), ActivityCourseDetail.class);
			_Intent.putExtra("courseUuid", _Info.getCourseUuid());
			_Intent.putExtra("isExam",_Info.getIsExam());
			_Intent.putExtra("chapterUuid", _Info.getChapterUuid());
			_Intent.putExtra("chapterName", _Info.getChapterName());
			// isCompany is sent as a string, while the other fields keep their model types; "flag"
			// tells the detail screen it was opened from the record list.
			_Intent.putExtra("isCompany", _Info.getIsCompany()+"");
			_Intent.putExtra("courseName", _Info.getCourseName());
			_Intent.putExtra("flag", "recode");
			_Intent.putExtra("playTime", _Info.getStudyPoint());
			_Intent.putExtra("score", _Info.getScore());
			startActivity(_Intent);
		}
	}

	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				((ActivityBase) getActivity()).showMenu();
				break;
			case R.id.iv_email:
				openActivity(ActivityMyEmail.class);
				break;
			default:
				break;
			}

		}
	}

	@Override
	public int secondaryAction(int flag) {
		if (flag == 0) {
			new AsyncRecodeTask().execute();
		}
		return 0;
	}
}
