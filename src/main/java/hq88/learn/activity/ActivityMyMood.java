/*
 * Shows the user's own moods as a paged list, lets them expand, collapse and delete entries, and
 * keeps the first page cached in preferences. bindData first draws the cached page, or hides the
 * list and shows a progress dialog when none is cached, then starts a fresh page-1 load. Header
 * pulls restart at page 1, and footer pulls fetch the next page. The fields pageNo, isGet,
 * isPulltoRefresh and amount are shared between these pulls and the load task and decide whether a
 * reply replaces or extends the list. Deleting goes through a bottom popup, and failed requests
 * re-login and retry up to five times.
 */
package hq88.learn.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterMyMood;
import hq88.learn.model.ModelResultInt;
import hq88.learn.model.StudyFriendsCircle;
import hq88.learn.model.StudyFriendsCircleMood;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;
import hq88.learn.view.PullToRefreshViewOther;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的心情界面
 */
public class ActivityMyMood extends ActivityFrame implements AdapterMyMood.CallBack{
	private LinearLayout ll_null_content, ll_root, ll_mood_content;
	private ListView lv_mood_content;
	private ImageView iv_title_back;
	private LayoutInflater inflater;// 转换器
	private PopupWindow pop;// 弹出窗口
	private View view_pop;
	private TextView tv_delete_pop, tv_cancel_pop;
	private List<StudyFriendsCircleMood> list;
	/**
	 * Total count from the last successful load; a footer pull asks for more only while the
	 * adapter holds fewer items than this.
	 */
	private int amount;
	private int pageNo = 1;// 当前页数
	private boolean isPulltoRefresh = false;// 是下拉刷新
	/**
	 * True while a next-page request is in flight; it blocks a second footer pull for the same
	 * page and tells onPostExecute to roll pageNo back when that page does not arrive.
	 */
	private boolean isGet = false;// 数据请求标志
	private PullToRefreshViewOther mPullToRefreshView;
	private AdapterMyMood adapterMyMood;
	private StudyFriendsCircle studyFriendsCircle;
	private StudyFriendsCircleMood studyFriendsCircleMood;
	/**
	 * Index of the mood last tapped, read from the view's second tag; the delete retry after
	 * re-login uses this field, not the index captured by the first task.
	 */
	private int position;
	private String moodUuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	public int secondaryAction(int type) {
		// The flags match the secondaryLogin calls: 0 loads the moods again, 3 the delete.
		if (type == 0) {
			new AsyncMyMoodTask().execute();
		} else if (type == 3) {
			new AsyncDeleteMoodTask(position).execute();
		}
		return 0;
	}

	@Override
	protected void initVariable() {
		inflater = getLayouInflater();
		setContentView(R.layout.activity_my_mood);
	}

	@Override
	protected void initView() {
		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		ll_null_content = (LinearLayout) findViewById(R.id.ll_null_content);
		ll_mood_content = (LinearLayout) findViewById(R.id.ll_mood_content);
		lv_mood_content = (ListView) findViewById(R.id.lv_mood_content);
		mPullToRefreshView = (PullToRefreshViewOther) findViewById(R.id.main_pull_refresh_view);
		// The popup content is inflated once and reused for every delete prompt.
		view_pop = inflater.inflate(
				R.layout.popupwindow_study_friend_circle_delete, null);
		tv_delete_pop = (TextView) view_pop.findViewById(R.id.tv_delete_pop);
		tv_cancel_pop = (TextView) view_pop.findViewById(R.id.tv_cancel_pop);
	}

	@Override
	protected void initListener() {
		iv_title_back.setOnClickListener(new MyOnClickListener());
		tv_delete_pop.setOnClickListener(new MyOnClickListener());
		tv_cancel_pop.setOnClickListener(new MyOnClickListener());

		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshViewOther.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshViewOther view) {
						// A header pull resets to page 1 even offline; isPulltoRefresh makes the
						// reply replace the list rather than append.
						pageNo = 1;
						if (NetWorkHelper.isNetworkAvailable(ActivityMyMood.this)) {
							isPulltoRefresh = true;
							new AsyncMyMoodTask().execute();
						} else {
							Toast.makeText(ActivityMyMood.this,
									getString(R.string.net_access_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshViewOther.OnFooterRefreshListener() {
					public void onFooterRefresh(PullToRefreshViewOther view) {
						// Example: 10 items shown, amount 25, no request pending, so pageNo goes
						// from 1 to 2 and page 2 is requested; with 25 shown the user gets the
						// no-more toast instead.
						if (adapterMyMood.getList().size() < amount
								&& !isGet) {
							pageNo++;
							isGet = true;
							if (NetWorkHelper.isNetworkAvailable(ActivityMyMood.this))
								new AsyncMyMoodTask().execute();
							else {
								// No request is sent, so the page is asked for again on the next pull.
								pageNo--;
								isGet = false;
								mPullToRefreshView.onFooterRefreshComplete();
								Toast.makeText(ActivityMyMood.this,getString(R.string.net_access_error),Toast.LENGTH_SHORT).show();
							}
						} else {
							mPullToRefreshView.onFooterRefreshComplete();
							Toast.makeText(ActivityMyMood.this, "没有更多了！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	protected void bindData() {
		adapterMyMood = new AdapterMyMood(this,
				new ArrayList<StudyFriendsCircleMood>(),
				this);
		lv_mood_content.setAdapter(adapterMyMood);
		// The cache key joins "data_mymood" with the stored uuid, so each user has a separate
		// cached first page.
		loadInitUI(pref.getString("data_mymood" + pref.getString("uuid", ""), ""));
		new AsyncMyMoodTask().execute();
		pop = new PopupWindow(view_pop, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPullToRefreshView.setIsUpdataUp(true);
	}

	private void hidePopW() {
		pop.dismiss();
		// Restores full window opacity that showPopW lowered and re-enables the root layout.
		WindowManager.LayoutParams lp2 = getWindow().getAttributes();
		lp2.alpha = 1f;
		getWindow().setAttributes(lp2);
		ll_root.setEnabled(true);
	}

	private void showPopW() {
		pop.setFocusable(false);
		pop.setOutsideTouchable(false);
		WindowManager.LayoutParams lp2 = getWindow().getAttributes();
		// The window is dimmed to half opacity and the root layout disabled while the popup is
		// shown at the bottom of the list.
		lp2.alpha = 0.5f;
		getWindow().setAttributes(lp2);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.style.mydata_popupwindow);
		pop.update();
		pop.showAtLocation((View) findViewById(R.id.lv_mood_content), Gravity.BOTTOM, 0, 0);
		ll_root.setEnabled(false);
	}

	private void loadInitUI(String initJson) {
		try {
			// With no cached page the list is hidden and a progress dialog shown; the load task
			// dismisses it on a 1000 reply.
			if (initJson != null && !"".equals(initJson)) {
				studyFriendsCircle = JsonUtil.parseStudyFriendsCircle(initJson);
				if (studyFriendsCircle.getCode() == 1000) {
					adapterMyMood.addData(studyFriendsCircle.getList());
				}
			} else {
				ll_mood_content.setVisibility(View.GONE);
				CustomProgressDialog.createDialog(this,null,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void executDeleteMoodTask(View v) {
		// Taps are ignored while the popup is already open, so the mood chosen for deletion cannot
		// change under an open prompt.
		if (!pop.isShowing()) {
			studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
			moodUuid = studyFriendsCircleMood.getUuid();
			position = (Integer) v.getTag(R.id.tag_second);
			showPopW();
		}
	}

	// 全文展开
	@Override
	public void executonZhankai(View v) {
		position = (Integer) v.getTag(R.id.tag_second);
		// The flag is set on the adapter's item and the whole list redrawn so the item shows its
		// full text.
		adapterMyMood.getList().get(position).setShowAll(true);
		adapterMyMood.notifyDataSetChanged();
	}

	// 收起
	@Override
	public void executonShouqi(View v, boolean sign) {
		position = (Integer) v.getTag(R.id.tag_second);
		adapterMyMood.getList().get(position).setShowAll(false);
		adapterMyMood.notifyDataSetChanged();
		// With sign set, the list scrolls so the collapsed item is selected and back in view.
		if (sign) {
			lv_mood_content.setSelection(position);
		}
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_title_back:
				ActivityMyMood.this.finish();
				break;
			case R.id.tv_delete_pop:
				// The delete task captures the current position before the popup is dismissed.
				new AsyncDeleteMoodTask(position).execute();
				hidePopW();
				break;
			case R.id.tv_cancel_pop:
				hidePopW();
				break;

			default:
				break;
			}
		}
	}

	private final class AsyncMyMoodTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String _Result = null;
			Map<String, String> params = null;
			try {
				params = new HashMap<String, String>();
				params.put("uuid", pref.getString("uuid", ""));
				params.put("ticket", pref.getString("ticket", ""));
				// isPersonalMood limits the detail endpoint to the user's own moods; pageNo is
				// read when the task runs, after the pull handlers change it.
				params.put("pageNo", pageNo + "");
				params.put("isPersonalMood", "true");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (params != null && !params.isEmpty()) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()+ getString(R.string.study_friends_circle_detail),paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		@Override
		protected void onPostExecute(String _Result) {
			boolean retry = false;
			if (_Result != null) {
				try {
					studyFriendsCircle = JsonUtil.parseStudyFriendsCircle(_Result);
					if (studyFriendsCircle.getCode() == 1000) {
						// A first-page reply overwrites the cache and clears the list, so the
						// cached entries drawn at startup are replaced rather than duplicated.
						if (pageNo == 1) {
							editor.putString( "data_mymood"+ pref.getString("uuid", ""), _Result).commit();
							adapterMyMood.getList().clear();
							if (studyFriendsCircle.getList() == null || studyFriendsCircle.getList().size() == 0) {
								ll_mood_content.setVisibility(View.GONE);
							} else {
								ll_mood_content.setVisibility(View.VISIBLE);
							}
						}
						secondaryLoginTimes = 0;
						CustomProgressDialog.dismissProgressDialog();
						if (isPulltoRefresh) {
							adapterMyMood.getList().clear();
							isPulltoRefresh = false;
						}
						adapterMyMood.addData(studyFriendsCircle.getList());
						// amount is refreshed on every successful page so the footer check uses
						// the server's latest total.
						amount = studyFriendsCircle.getTotalCount();
						isGet = false;
					}else if (secondaryLoginTimes < 5) {
						secondaryLogin(0);
						secondaryLoginTimes++;
						retry = true;
					} else {
						showMsg("请求服务器失败，请重新登录！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A next page that did not come is asked for again on the next pull; a re-login above
			// asks for it again itself.
			if (isGet && !retry) {
				pageNo--;
				isGet = false;
			}
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			// The pull view is made visible again after any reply, including a failed one.
			if (mPullToRefreshView.getVisibility() == View.GONE || mPullToRefreshView.getVisibility() == View.INVISIBLE) {
				mPullToRefreshView.setVisibility(View.VISIBLE);
			}
		}
	}

	private final class AsyncDeleteMoodTask extends AsyncTask<Void, Void, String> {
		/**
		 * The index to remove is fixed when the task is created, not when the reply arrives.
		 */
		private int position;

		public AsyncDeleteMoodTask(int position) {
			this.position = position;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String _Result = null;
			Map<String, String> params = null;
			try {
				params = new HashMap<String, String>();
				params.put("uuid", pref.getString("uuid", ""));
				params.put("ticket", pref.getString("ticket", ""));
				// moodUuid is read from the activity field when the task runs, as set by the last
				// executDeleteMoodTask.
				params.put("moodUuid", moodUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (params != null && !params.isEmpty()) {
					for (Map.Entry<String, String> entry : params.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()+ getString(R.string.mood_delete_url),paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		@Override
		protected void onPostExecute(String _Result) {
			if (_Result != null) {
				try {
					ModelResultInt modelResultInt = JsonUtil.parseResultIntJson(_Result);
					if (modelResultInt.getCode() == 1000) {
						secondaryLoginTimes = 0;
						// remove(int) drops the entry at the captured index; code 1000 also resets
						// the re-login counter.
						adapterMyMood.getList().remove(position);
						adapterMyMood.notifyDataSetChanged();
					} else if (secondaryLoginTimes < 5) {
						// Flag 3 routes the retry through secondaryAction, which starts a new
						// delete with the activity's current position.
						secondaryLogin(3);
						secondaryLoginTimes++;
					} else {
						showMsg("请求服务器失败，请重新登录！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
