/*
 * Lists the user's share records page by page from a list held in AppLearn, with a total-count
 * banner, a back control that opens the host's menu and a mail icon. bindData attaches the adapter
 * to that shared list, and onResume fetches a page when the list is empty or else shows the stored
 * total. Stopping at the last row while fewer items are held than the total requests the next page
 * through AsyncShareTask. That task posts uuid, ticket, pageNo and courseType, then on success
 * appends the parsed page, stores the total and refreshes the list. Tapping a row opens
 * ActivityCourseDetail with that record's fields.
 */
package hq88.learn.activity.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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
import hq88.learn.adapter.AdapterShare;
import hq88.learn.model.ModelShareInfo;
import hq88.learn.model.ModelShareInfos;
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

public class FragmentShare extends FragmentBase {
	
	private TextView back;
	private ImageView email;
	private ListView mListView;
	private TextView mShareCount;
	private SharedPreferences pref;
	/**
	 * Holds the totalCount of the last successful response, used for the banner there; the scroll
	 * check and onResume use AppLearn's stored total instead.
	 */
	private int total;
	private int pageNo = 1;
	private AdapterShare mAdapter;
	/**
	 * Set to 0 in bindData and sent as the "position" extra on every row tap.
	 */
	private int mVideoIndex;
	private ArrayList<VideoInfo> mVideos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_share, null);
		back = (TextView) view.findViewById(R.id.iv_back);
		email = (ImageView) view.findViewById(R.id.iv_email);
		mListView = (ListView) view.findViewById(R.id.lv_data);
		mShareCount = (TextView) view.findViewById(R.id.tv_share_count);
		
		// Set once when the view is created, unlike the score page, which refreshes it on each
		// resume.
		if(AppLearn.getInstance().getUnreadCount() == 0){
			email.setImageResource(R.drawable.email_no_message);
		}else{
			email.setImageResource(R.drawable.email_yes_message);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initListener();
		// bindData runs here, before onResume, so mAdapter exists by the time onResume reads its
		// list.
		bindData();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// The banner stays hidden until a count is known, either from the stored total below or
		// from a successful response.
		mShareCount.setVisibility(View.GONE);
		// An empty shared list means no page is held yet, so page pageNo is fetched; otherwise the
		// held data is reused without a request.
		if(mAdapter.getList().size() == 0){
			if(NetWorkHelper.isNetworkAvailable(getActivity())){
				new AsyncShareTask().execute();
			}else{
				Toast.makeText(getActivity(), getString(R.string.net_access_error), Toast.LENGTH_SHORT).show();
			}
		}else{
			// The total is wrapped in red font markup, put into the share_num string and rendered
			// by Html.fromHtml; with a stored total of 12, the 12 shows in red.
			String _Total = "<font color=red>" + AppLearn.getInstance().getShareTotalCount() + "</font>";
			String _NUM = this.getString(R.string.share_num, _Total);
			mShareCount.setVisibility(View.VISIBLE);
			mShareCount.setText(Html.fromHtml(_NUM));
		}
	}

	protected void initListener() {
		back.setOnClickListener(new MyOnClickListener());
		email.setOnClickListener(new MyOnClickListener());
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Load the next page once scrolling stops at the last item and more items remain
				if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == scrollState
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& mAdapter.getList().size() < AppLearn.getInstance().getShareTotalCount()) {
					// pageNo starts at 1 and grows by one page; a page that could not be fetched
					// steps it back. Each request asks for page pageNo and its results are appended.
					pageNo += 1;
					// For example, with 20 of 35 items held, stopping at the last row moves pageNo
					// from 1 to 2 and fetches page 2. Offline, it drops back to 1, so the next try
					// asks for page 2 again.
					if(NetWorkHelper.isNetworkAvailable(getActivity())){
						new AsyncShareTask().execute();
					}else{
						pageNo -= 1;
						Toast.makeText(getActivity(), getString(R.string.net_access_error), Toast.LENGTH_SHORT).show();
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
		pref = ((ActivityMain)getActivity()).getPref();
		// The adapter shows AppLearn's share list, to which each fetched page is appended.
		mAdapter = new AdapterShare(getActivity(), AppLearn.getInstance().getShareList());
		mListView.setAdapter(mAdapter);

		mVideos = new ArrayList<VideoInfo>();
		mVideoIndex = 0;
		mVideos.add(new VideoInfo("file:///mnt/sdcard/Movies/friend.mp4"));
		mVideos.add(new VideoInfo("file:///mnt/sdcard/Movies/love.mp4"));
		mVideos.add(new VideoInfo("file:///mnt/sdcard/Movies/root.mp4"));
	}

	/**
	 * Opens pClass with no extras; the mail icon uses this overload.
	 */
	protected void openActivity(Class<?> pClass) {
		Intent _Intent = new Intent();
		_Intent.setClass(getActivity(), pClass);
		startActivity(_Intent);
	}

	protected void openActivity(Class<?> pClass, String flag) {
		Intent _Intent = new Intent();
		_Intent.setClass(getActivity(), pClass);
		_Intent.putExtra("activity", flag);
		startActivity(_Intent);
	}
	
	@Override
	public int secondaryAction(int flag) {
		// Only flag 0 starts a fetch, for the current pageNo; any other flag does nothing, and 0
		// is returned either way.
		if (flag == 0) {
			new AsyncShareTask().execute();
		}
		return 0;
	}
	
	
	/**
	 * 异步任务获取分享数据
	 */
	private final class AsyncShareTask extends AsyncTask<Void, Void, String>{

		@SuppressWarnings("deprecation")
		@Override
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				// pageNo is read when the worker runs, so it already holds any increment made
				// before execute.
				map.put("pageNo", "" + pageNo);
				map.put("courseType", "1");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				// Parameter order follows HashMap iteration, so the order in the request body is
				// unspecified.
				if(map != null && !map.isEmpty()){
					for(Map.Entry<String, String> entry : map.entrySet()){
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()+getString(R.string.share_list_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// _Result stays null if the request threw, and onPostExecute then only steps pageNo back.
			Log.i("yafend", "分享记录:" + _Result);
			return _Result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					ModelShareInfos _Infos = JsonUtil.parseShareJson(result);
					// Only code 1000 changes the list, and code 1004 calls secondaryLogin(0). Any
					// other code, or a parse exception, leaves both the list and pageNo as they
					// were.
					if (_Infos.getCode() == 1000) {
						total = _Infos.getTotalCount();
						String _Total = "<font color=red>" + total + "</font>";
						String _NUM = getString(R.string.share_num, _Total);
						mShareCount.setVisibility(View.VISIBLE);
						mShareCount.setText(Html.fromHtml(_NUM));
						// The page is appended to AppLearn's list, which backs the adapter, so
						// notifyDataSetChanged shows it. The stored total is what the scroll check
						// compares the list size against.
						AppLearn.getInstance().addShareList(_Infos.getList());
						AppLearn.getInstance().setShareTotalCount(_Infos.getTotalCount());
						mAdapter.notifyDataSetChanged();
						// A successful fetch clears isShare; commit writes the change
						// synchronously.
						if (pref.getBoolean("isShare", false)) {
							pref.edit().putBoolean("isShare", false)
									.commit();
						}
					} else if (_Infos.getCode() == 1004) {
						secondaryLogin(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (pageNo > 1) {
				// 加载更多失败，下次仍请求这一页
				pageNo -= 1;
			}
		}
	}

	private final class MyOnClickListener implements View.OnClickListener {

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				// The cast requires the host to be an ActivityBase.
				ActivityBase base = (ActivityBase)getActivity();
				base.showMenu();
				break;
			case R.id.iv_email:
				openActivity(ActivityMyEmail.class);
				break;
			default:
				break;
			}
		}
	}

	private final class MyOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the adapter's list, which is AppLearn's share list.
			ModelShareInfo _Info = mAdapter.getList().get(position);
			Intent _Intent = new Intent();
			_Intent.setClass(getActivity(), ActivityCourseDetail.class);
			_Intent.putExtra("position", mVideoIndex);
			_Intent.putExtra("isExam", _Info.getIsExam());
			_Intent.putExtra("courseUuid", _Info.getCourseUuid());
			// isCompany is sent as a string, while isExam and score keep the types their getters
			// return.
			_Intent.putExtra("isCompany", _Info.getIsCompany()+"");
			_Intent.putExtra("courseName", _Info.getTitle());
			_Intent.putExtra("flag", "share");
			_Intent.putExtra("score", _Info.getScore());
			startActivity(_Intent);
		}
	}
}
