/*
 * Runs the study-circle feed screen. It shows the cached first page at once, then loads pages of
 * moods from the server and lets the user like, comment on, reply to and delete moods and comments
 * through callbacks from the list adapter. Each callback stores the chosen mood, its list index,
 * the comment index and the comment uuid in shared fields, and the AsyncTasks read those fields
 * when they run, so the fields must be set before a task starts. Failed requests call
 * secondaryLogin with a sign number that secondaryAction maps back to the same task, up to five
 * times in a row. Paging relies on pageNo, isGet and amount, and a floating title bar shows or
 * hides with the scroll direction.
 */
package hq88.learn.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterStudyFriendsCircle;
import hq88.learn.adapter.AdapterStudyFriendsCircle.CallBack;
import hq88.learn.adapter.ModelResultMoodComment;
import hq88.learn.model.EnjoyUser;
import hq88.learn.model.ModelResultInt;
import hq88.learn.model.MoodPictuer;
import hq88.learn.model.MoodReply;
import hq88.learn.model.StudyFriendsCircle;
import hq88.learn.model.StudyFriendsCircleMood;
import hq88.learn.model.UnReadMsgFriendCirclesCount;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CircleImageView;
import hq88.learn.view.CustomProgressDialog;
import hq88.learn.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/***
 * 学圈首页面
 */
public class ActivityStudyFriendsCircle extends ActivityFrame implements CallBack {
	/**
	 * Holds the account uuid, ticket and truename, and caches the raw first-page response under
	 * "data_studyfriendscircle" plus the uuid, so each account has its own cache.
	 */
	private SharedPreferences pref;
	private Editor editor;
	private PullToRefreshView mPullToRefreshView;
	private LayoutInflater inflater;
	private RelativeLayout rl_title_floating;
	private TextView tv_title_floating;
	private ImageView iv_back_floating,iv_edit_floating;

	private ListView lv_friendCircle;
	/**
	 * Header that is inflated only when the first page comes back empty, and stays null until
	 * then; onPostExecute shows or hides it on each page-1 load.
	 */
	private View no_dongTai;
	private ImageView iv_back, iv_edit_camera, iv_edit_text;
	private CircleImageView civ_head_image;
	private TextView tv_head_username;
	private LinearLayout ll_edit_comment;
	private EditText et_edit_comment;
	private Button bt_put_comment;
	/**
	 * Last parsed feed response, written both by loadInitUI and by the feed task.
	 */
	private StudyFriendsCircle studyFriendsCircle;
	/**
	 * Mood chosen by the latest adapter callback; the like task reads its enjoy list, and the
	 * comment draft key is built from its uuid.
	 */
	private StudyFriendsCircleMood studyFriendsCircleMood;
	private PopupWindow pop;
	private View view_pop;
	private TextView tv_cancel_pop, tv_delete_pop;

	/**
	 * Backing list handed to the adapter; onActivityResult replaces it, so the rest of the code
	 * goes through adapterSFC.getList() instead.
	 */
	private List<StudyFriendsCircleMood> list;
	private AdapterStudyFriendsCircle adapterSFC;
	private ImageLoader mImageLoader;
	/**
	 * moodCommentUuid "" means the action targets the mood itself, and a non-empty value targets
	 * one comment; both the delete button and the comment task branch on it. content holds the
	 * comment text that was last sent.
	 */
	private String moodUuid, moodCommentUuid, content;
	/**
	 * position is the mood's list index from tag_second, pageNo is the 1-based page to request,
	 * and positionComment is an index within that mood's comment list.
	 */
	private int position, pageNo = 1, positionComment;
	/**
	 * Total mood count reported by the server; footer refresh stops asking for pages once the
	 * loaded list reaches it.
	 */
	private int amount;
	/**
	 * isGet is true while a next-page request is in flight, which blocks a second footer load;
	 * isPulltoRefresh makes the next feed result clear the list before adding.
	 */
	private boolean isGet = false, isPulltoRefresh = false;

	/**
	 * First visible list index from onScroll, header views included; y is the touch Y at the last
	 * ACTION_DOWN.
	 */
	private int currentFirstItenID;
	private float y;
	
	private Animation mAnimationAppear, mAnimationDisappear;
	/**
	 * Time of the previous tap on the floating title, used to detect a double tap.
	 */
	private long currentClickTime;
	/**
	 * Consecutive re-login attempts made by any task; a result code of 1000 resets it, and after
	 * five attempts a message is shown instead.
	 */
	private int secondaryLoginTimes = 0;
	private DisplayImageOptions options;

	// 未读学圈消息
	private RelativeLayout rl_unread_count, rl_undread_count_show;
	private ImageView civ_icon_head_msg;
	private TextView tv_unread_msg_count;

	/**
	 * A message with what 0 opens the comment box on the main thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showEditText();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initVariable sets pref and the inflater that initView uses, initListener
		// needs the views, and bindData needs both the views and pref.
		super.onCreate(savedInstanceState);

		// 初始化变量
		initVariable();
		// 初始化控件
		initView();
		// 初始化Listener
		initListener();
		// 绑定数据，适配器
		bindData();
	}

	@Override
	protected void onResume() {
		// Every resume reloads page 1 and the unread count, so coming back from another screen
		// refreshes the feed.
		super.onResume();
		// 获取未读消息接口
		new AsyncloadUnreadlearnCircleMsgTask().execute();

		pageNo = 1;
		new AsyncStudyFriendsCircleTask().execute();
	}
	
	@Override
	public int secondaryAction(int signNumber) {
	
		// The sign numbers match those the tasks pass to secondaryLogin: 0 reloads the feed, 1
		// likes, 2 comments, 3 deletes a mood and 4 deletes a comment. Each rerun uses the current
		// field values, such as position and moodUuid.
		if (signNumber == 0) {
			new AsyncStudyFriendsCircleTask().execute();
		} else if (signNumber == 1) {
			new AsyncMoodLikeTask(position).execute();
		} else if (signNumber == 2) {
			new AsyncPutMoodCommentTask(position).execute();
		} else if (signNumber == 3) {
			new AsyncDeleteMoodTask(position).execute();
		} else if (signNumber == 4) {
			new AsyncDeleteCommentTask(position).execute();
		}

	return 0;
}
	

	@Override
	protected void initVariable() {
		pref = getShareData();
		editor = pref.edit();
		inflater = getLayouInflater();
		mImageLoader = ImageLoader.getInstance();
		// Empty or failing image URIs fall back to the default head drawable; images are cached in
		// memory and on disc and fade in over 50 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.friend_list_default).showImageOnFail(R.drawable.friend_list_default).cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(50)).build();
		list = new ArrayList<StudyFriendsCircleMood>();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_study_friendscircle);
		rl_title_floating = (RelativeLayout) findViewById(R.id.rl_title_floating);
		tv_title_floating = (TextView) findViewById(R.id.tv_title_floating);
		iv_back_floating = (ImageView) findViewById(R.id.iv_back_floating);
		iv_edit_floating = (ImageView) findViewById(R.id.iv_edit_floating);
		
		lv_friendCircle = (ListView) findViewById(R.id.lv_friendCircle);
		ll_edit_comment = (LinearLayout) findViewById(R.id.ll_edit_comment);
		et_edit_comment = (EditText) findViewById(R.id.et_edit_comment);
		bt_put_comment = (Button) findViewById(R.id.bt_put_comment);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// The list header holds the back and edit buttons, the avatar, the name and the
		// unread-message bar, so these scroll with the feed. It is added before bindData sets the
		// adapter.
		View v = getLayouInflater().inflate(R.layout.head_listview_friendcircle, null);
		lv_friendCircle.addHeaderView(v);
		iv_back = (ImageView) v.findViewById(R.id.iv_back);
		iv_edit_camera = (ImageView) v.findViewById(R.id.iv_edit_camera);
		iv_edit_text = (ImageView) v.findViewById(R.id.iv_edit_text);
		civ_head_image = (CircleImageView) v.findViewById(R.id.civ_head_image);
		tv_head_username = (TextView) v.findViewById(R.id.tv_head_username);

		// One popup holds both delete and cancel and serves to delete either a mood or a comment.
		view_pop = inflater.inflate(R.layout.popupwindow_study_friend_circle_delete, null);
		tv_delete_pop = (TextView) view_pop.findViewById(R.id.tv_delete_pop);
		tv_cancel_pop = (TextView) view_pop.findViewById(R.id.tv_cancel_pop);

		rl_unread_count = (RelativeLayout) v.findViewById(R.id.rl_unread_count);
		rl_undread_count_show = (RelativeLayout) v.findViewById(R.id.rl_undread_count_show);
		civ_icon_head_msg = (ImageView) v.findViewById(R.id.civ_icon_head_msg);
		tv_unread_msg_count = (TextView) v.findViewById(R.id.tv_unread_msg_count);

	}

	@Override
	protected void initListener() {

		// Each view gets its own myOnClickListener, which dispatches on the view id.
		iv_back.setOnClickListener(new myOnClickListener());
		iv_back_floating.setOnClickListener(new myOnClickListener());

		iv_edit_camera.setOnClickListener(new myOnClickListener());
		iv_edit_text.setOnClickListener(new myOnClickListener());
		iv_edit_floating.setOnClickListener(new myOnClickListener());
		
		civ_head_image.setOnClickListener(new myOnClickListener());

		bt_put_comment.setOnClickListener(new myOnClickListener());
		rl_undread_count_show.setOnClickListener(new myOnClickListener());

		tv_delete_pop.setOnClickListener(new myOnClickListener());
		tv_cancel_pop.setOnClickListener(new myOnClickListener());

		lv_friendCircle.setOnScrollListener(new myOnScrollListener());
		lv_friendCircle.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returns false, so the list still gets the events and scrolls normally.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A new touch clears the long-click mark on the mood at position; the catch
					// covers an index that no longer exists in the list.
					y = event.getY();
					try {
						if (adapterSFC.getList().get(position).isLongClicked) {
							adapterSFC.getList().get(position).setLongClicked(false);
							adapterSFC.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case MotionEvent.ACTION_MOVE:

					// Below the first item, movement is measured from the down point: finger up by
					// more than 20 px hides the floating title, and down by more than 20 px shows
					// it. For example, down at 500 and a move to 470 gives 30, which hides the
					// bar.
					if (currentFirstItenID > 0) {
						if (y - event.getY() > 20) {
							if (rl_title_floating.getVisibility() == View.VISIBLE) {
								mAnimationDisappear = AnimationUtils.loadAnimation(ActivityStudyFriendsCircle.this, R.anim.alpha_friends_circle_title);
								rl_title_floating.setAnimation(mAnimationDisappear);
								rl_title_floating.setVisibility(View.GONE);
							}

						} else if (y - event.getY() < -20) {
							if (rl_title_floating.getVisibility() == View.GONE) {
								mAnimationAppear = AnimationUtils.loadAnimation(ActivityStudyFriendsCircle.this, R.anim.alpha_friends_circle_title_appear);
								rl_title_floating.setAnimation(mAnimationAppear);
								rl_title_floating.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// At the top of the list the header is on screen, so the floating bar is
						// hidden.
						if (rl_title_floating.getVisibility() == View.VISIBLE) {
							rl_title_floating.setVisibility(View.GONE);
						}
					}

					break;
				}
				return false;
			}
		});
		tv_title_floating.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A second tap 50 to 300 ms after the previous one jumps to the top. For example,
				// taps at 1000 and 1200 ms are 200 apart and scroll to 0, while taps under 50 ms
				// apart only update the time. onScroll enables the title only beyond item 10.
				if (System.currentTimeMillis() - currentClickTime < 300 && System.currentTimeMillis() - currentClickTime > 50) {
					lv_friendCircle.setSelection(0);
					rl_title_floating.setVisibility(View.GONE);
					currentClickTime = System.currentTimeMillis();
				} else {
					currentClickTime = System.currentTimeMillis();
				}
			}
		});
		
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Loads the next page only while fewer moods are loaded than amount and no page
				// request is pending. pageNo is raised before execute because the task reads it
				// when it runs.
				if (adapterSFC.getList().size() < amount && !isGet) {
					pageNo++;
					isGet = true;

					if (NetWorkHelper.isNetworkAvailable(ActivityStudyFriendsCircle.this)) {
						new AsyncStudyFriendsCircleTask().execute();
					} else {
						// No request is sent, so the page is asked for again on the next pull.
						pageNo--;
						isGet = false;
						mPullToRefreshView.onFooterRefreshComplete();
						Toast.makeText(ActivityStudyFriendsCircle.this, getString(R.string.net_access_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					mPullToRefreshView.onFooterRefreshComplete();
					Toast.makeText(ActivityStudyFriendsCircle.this, "没有更多了！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {

				// Header refresh always restarts at page 1; isPulltoRefresh lets the result
				// replace the list instead of adding to it.
				pageNo = 1;
				if (NetWorkHelper.isNetworkAvailable(ActivityStudyFriendsCircle.this)) {
					isPulltoRefresh = true;
					new AsyncStudyFriendsCircleTask().execute();
					new AsyncloadUnreadlearnCircleMsgTask().execute();
				} else {
					Toast.makeText(ActivityStudyFriendsCircle.this, getString(R.string.net_access_error), Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@Override
	protected void bindData() {
		// The activity is both the context and the callback for the adapter. The cached first page
		// is shown right away through loadInitUI, before any network load.
		adapterSFC = new AdapterStudyFriendsCircle(this, list, this);
		lv_friendCircle.setAdapter(adapterSFC);
		loadInitUI(pref.getString("data_studyfriendscircle" + pref.getString("uuid", ""), ""));
		pop = new PopupWindow(view_pop, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPullToRefreshView.setIsUpdataUp(true);

	}

	/***
	 * 新建动态触发
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is used by every ActivityMoodEdit start in myOnClickListener. Result 1
		// rebuilds the list and adapter, which drops per-item flags such as showAll and
		// isLongClicked, and then reloads page 1.
		if (requestCode == 0 && resultCode == 1) {
			list = new ArrayList<StudyFriendsCircleMood>();
			adapterSFC = new AdapterStudyFriendsCircle(this, list, this);
			lv_friendCircle.setAdapter(adapterSFC);
			pageNo = 1;
			new AsyncStudyFriendsCircleTask().execute();
		}

	}

	private void hidePopW() {
		// Undoes showPopW: the window gets full opacity back and the list is enabled again.
		pop.dismiss();
		WindowManager.LayoutParams lp2 = getWindow().getAttributes();
		lp2.alpha = 1;
		getWindow().setAttributes(lp2);
		lv_friendCircle.setEnabled(true);
	}

	private void showPopW() {

		// Dims the window to half opacity and disables the list while the popup is shown, so no
		// other item callback fires until hidePopW.
		pop.setFocusable(false);
		pop.setOutsideTouchable(false);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.5f;
		getWindow().setAttributes(lp);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setAnimationStyle(R.style.mydata_popupwindow);
		pop.update();
		pop.showAtLocation((View) findViewById(R.id.lv_friendCircle), Gravity.BOTTOM, 0, 0);
		lv_friendCircle.setEnabled(false);

	}

	/**
	 * With cached JSON whose code is 1000, fills the header and the list. With no cache, it hides
	 * the refresh view and shows a progress dialog until the feed task's onPostExecute dismisses
	 * it and shows the view. Parse errors are only printed.
	 */
	private void loadInitUI(String data) {

		try {
			if (data != null && !"".equals(data)) {
			studyFriendsCircle = JsonUtil.parseStudyFriendsCircle(data);
				if (studyFriendsCircle.getCode() == 1000) {
					mImageLoader.displayImage(studyFriendsCircle.getLogo(), civ_head_image, options);
					tv_head_username.setText(studyFriendsCircle.getTruename());
					adapterSFC.addData(studyFriendsCircle.getList());
				}
			} else {
				mPullToRefreshView.setVisibility(View.INVISIBLE);
				CustomProgressDialog.createDialog(this, null, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取动态信息
	 * 
	 */
	private final class AsyncStudyFriendsCircleTask extends AsyncTask<Void, Void, String> {

		/**
		 * Runs on a background thread and reads pageNo and the saved uuid and ticket at that time,
		 * not at creation.
		 */
		protected String doInBackground(Void... params) {

			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("pageNo", "" + pageNo);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				// The endpoint is the app's API head followed by a path stored as a string
				// resource; null is returned on any exception.
				String response = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.study_friends_circle_detail), paramsPairs);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			// Set when a re-login is started, so the page rollback below is skipped and the rerun
			// requests the same page.
			boolean retry = false;
			if (result != null) {
				try {

					studyFriendsCircle = JsonUtil.parseStudyFriendsCircle(result);
					if (studyFriendsCircle.getCode() == 1000) {

						// 针对无动态的处理
						if (pageNo == 1) {
							if (no_dongTai != null) {
								no_dongTai.setVisibility(View.VISIBLE);// 一进来没有数据时为避免多次findview
							}
							editor.putString("data_studyfriendscircle" + pref.getString("uuid", ""), result).commit();
							adapterSFC.getList().clear();
							if (studyFriendsCircle.getList() == null || studyFriendsCircle.getList().size() == 0) {
								// A child count below 2 means the list shows only its top header,
								// so the empty-placeholder header is added once; later loads reach
								// it through the visibility calls above.
								if (lv_friendCircle.getChildCount() < 2) {
									no_dongTai = LayoutInflater.from(ActivityStudyFriendsCircle.this).inflate(R.layout.item_no_dongtai, null);
									lv_friendCircle.addHeaderView(no_dongTai);
									no_dongTai.setVisibility(View.VISIBLE);
								}

							} else {
								if (no_dongTai != null) {
									no_dongTai.setVisibility(View.GONE);
								}
							}
						}
						// A result code of 1000 resets the retry counter and closes the first-load
						// dialog started in loadInitUI.
						secondaryLoginTimes = 0;
						CustomProgressDialog.dismissProgressDialog();
						if (!"".equals(studyFriendsCircle.getLogo()) && studyFriendsCircle.getLogo() != null) {
							mImageLoader.displayImage(studyFriendsCircle.getLogo(), civ_head_image, options);
						} else {
							// With no logo, sex "1" and "2" pick the two default drawables; any
							// other value leaves the current image.
							if ("1".equals(studyFriendsCircle.getSex())) {// 男
								civ_head_image.setImageResource(R.drawable.friend_list_default);
							} else if ("2".equals(studyFriendsCircle.getSex())) {// 女
								civ_head_image.setImageResource(R.drawable.friend_list_default_woman);
							}
						}
						tv_head_username.setText(studyFriendsCircle.getTruename());
						if (isPulltoRefresh) {
							adapterSFC.getList().clear();
							isPulltoRefresh = false;
						}
						adapterSFC.addData(studyFriendsCircle.getList());
						// The total is refreshed on every load; clearing isGet allows the next
						// footer pull.
						amount = studyFriendsCircle.getTotalCount();
						isGet = false;
					} else {
						// Up to five re-logins, each routed back to this task through
						// secondaryAction(0); the fifth failure in a row shows the message
						// instead.
						if (secondaryLoginTimes < 5) {
							secondaryLogin(0);
							secondaryLoginTimes++;
							retry = true;
						} else {
							showMsg("请求服务器失败，请重新登录！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}
			}
			// A next page that did not come is asked for again on the next pull; a re-login above
			// asks for it again itself.
			if (isGet && !retry) {
				// For example, a failed request for page 3 leaves pageNo at 2.
				pageNo--;
				isGet = false;
			}
			// Both spinners are completed, whichever one started the load, and the view hidden by
			// loadInitUI is shown again.
			mPullToRefreshView.onFooterRefreshComplete();
			mPullToRefreshView.onHeaderRefreshComplete();
			if (mPullToRefreshView.getVisibility() == View.GONE || mPullToRefreshView.getVisibility() == View.INVISIBLE) {
				mPullToRefreshView.setVisibility(View.VISIBLE);
			}

		}

	}

	public String getEditTextString() {
		// The comment box text without leading or trailing whitespace.
		return et_edit_comment.getText().toString().trim();
	}

	public void showEditText() {
		// The draft key is the mood uuid plus moodCommentUuid, which is "" for a comment on the
		// mood itself; hideEditText stores drafts under the same key. studyFriendsCircleMood must
		// be set first.
		et_edit_comment.setText(AppLearn.getInstance().getCommentDraftBox().get(studyFriendsCircleMood.getUuid() + moodCommentUuid));
		et_edit_comment.setSelection(et_edit_comment.getText().length());
		ll_edit_comment.setVisibility(View.VISIBLE);
		et_edit_comment.setFocusable(true);
		et_edit_comment.requestFocus();
		// The keyboard is requested 100 ms later, on the timer's thread, after the box has become
		// visible and taken focus.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_edit_comment, InputMethodManager.SHOW_FORCED);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 100);

	}

	private void hideEditText() {
		// The draft is saved only once a mood and a comment target have been chosen. The send
		// button clears the text before calling this, so a sent comment leaves an empty draft.
		if (studyFriendsCircleMood != null && moodCommentUuid != null) {
			String draft = et_edit_comment.getText().toString();
			AppLearn.getInstance().getCommentDraftBox().put(studyFriendsCircleMood.getUuid() + moodCommentUuid, draft);
		}
		ll_edit_comment.setVisibility(View.GONE);
		InputMethodManager im = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(et_edit_comment.getWindowToken(), 0);
	}

	@Override
	public void click(View v) {

	}

	/***
	 * 给动态设置喜欢 取消喜欢
	 */

	@Override
	public void executPutOrDeleteLikeTask(View v) {
		// tag_first carries the mood object and tag_second its index in the adapter list; the task
		// keeps its own copy of that index.
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
		moodUuid = studyFriendsCircleMood.getUuid();
		position = (Integer) v.getTag(R.id.tag_second);
		new AsyncMoodLikeTask(position).execute();

	}

	/***
	 * 给动态评论
	 */

	@Override
	public void executPutCommentTask(View v) {
		// "" marks a comment on the mood itself; the draft key, the comment task and its
		// placeholder handling all depend on it.
		moodCommentUuid = "";
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
		moodUuid = studyFriendsCircleMood.getUuid();
		position = (Integer) v.getTag(R.id.tag_second);
		showEditText();

	}

	/***
	 * 加载图片上传接口
	 */
	@Override
	public void executPutMoodTask(View v) {
	}

	/***
	 * 删除动态链接
	 */
	@Override
	public void executDeleteMoodTask(View v) {
		// Ignored while the popup is showing. The empty comment uuid makes the popup's delete
		// button delete the mood.
		if (!pop.isShowing()) {
			moodCommentUuid = "";
			studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
			moodUuid = studyFriendsCircleMood.getUuid();
			position = (Integer) v.getTag(R.id.tag_second);
			showPopW();
		}
	}

	/***
	 * 动态外到个人动态
	 */
	@Override
	public void executToHomePage(View v) {
		// This callback reads the mood from the plain tag, not tag_first. Own moods open
		// ActivityMyPage; others open ActivityDongTai with the viewer's uuid and ticket and the
		// author's uuid as objectiveUuid.
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag();
		String tUuid = studyFriendsCircleMood.getUserUuid();
		if (tUuid.equals(pref.getString("uuid", "我"))) {
			Intent intnet_toMyPage = new Intent(ActivityStudyFriendsCircle.this, ActivityMyPage.class);
			startActivity(intnet_toMyPage);
		} else {
			Intent intent = new Intent(ActivityStudyFriendsCircle.this, ActivityDongTai.class);
			intent.putExtra("uuid", pref.getString("uuid", ""));
			intent.putExtra("ticket", pref.getString("ticket", ""));
			intent.putExtra("objectiveUuid", tUuid);
			startActivity(intent);
		}

	}

	@Override
	public void executonLongClick(View v) {
		// 弹出删除
		// The mood marked before may be gone from a list that shrank since.
		if (position < adapterSFC.getList().size()) {
			adapterSFC.getList().get(position).setLongClicked(false);
		}
		// Marks the newly chosen mood as long-clicked; the next ACTION_DOWN in the touch listener
		// clears the mark again.
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
		position = (Integer) v.getTag(R.id.tag_second);
		adapterSFC.getList().get(position).setLongClicked(true);
		adapterSFC.notifyDataSetChanged();
	}

	@Override
	public void executonCommentClick(View v, int positionComment) {
		// 跳入评论
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
		moodUuid = studyFriendsCircleMood.getUuid();
		position = (Integer) v.getTag(R.id.tag_second);
		this.positionComment = positionComment;// 将该评论位置记录下来，#若评论为0，则positionComment为0
		// A non-empty uuid turns the send into a reply; the comment task later reads
		// positionComment to find the replied-to name.
		moodCommentUuid = studyFriendsCircleMood.getCommendList().get(positionComment).getUuid();
		showEditText();

	}

	@Override
	public void executonCommentLongClick(View v, int positionComment) {
		// 弹出删除
		if (!pop.isShowing()) {
			studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
			moodUuid = studyFriendsCircleMood.getUuid();
			position = (Integer) v.getTag(R.id.tag_second);
			this.positionComment = positionComment;
			moodCommentUuid = studyFriendsCircleMood.getCommendList().get(positionComment).getUuid();
			showPopW();
		}
	}

	@Override
	public void executonZhankai(View v) {
		// showAll true expands the mood's full text, and the adapter redraws from that flag.
		position = (Integer) v.getTag(R.id.tag_second);
		adapterSFC.getList().get(position).setShowAll(true);
		adapterSFC.notifyDataSetChanged();
	}

	@Override
	public void executonShouqi(View v, boolean isLongSign) {
		position = (Integer) v.getTag(R.id.tag_second);
		adapterSFC.getList().get(position).setShowAll(false);
		adapterSFC.notifyDataSetChanged();
		// When isLongSign is set, collapsing also scrolls the list to the mood's index so it stays
		// in view.
		if (isLongSign) {
			lv_friendCircle.setSelection(position);
		}
	}

	@Override
	public void executOpenBigPicture(View v) {
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
		position = (Integer) v.getTag(R.id.tag_second);
		Intent intent = new Intent();
		// Only the first picture's large path is sent, so the viewer opens just that one image.
		String[] picS = { studyFriendsCircleMood.getPicList().get(0).getBigPicPath() };
		intent.setClass(ActivityStudyFriendsCircle.this, BitPictureActivity02.class);
		intent.putExtra("pictureList", picS);
		startActivity(intent);
	}

	@Override
	public void executonImageGridClick(View v, int pisitionPicture) {
		// 查询图片列表 再跳入查看
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
		position = (Integer) v.getTag(R.id.tag_second);
		Intent intent = new Intent();
		// Sends every large picture path in order plus the tapped index. For example, tapping the
		// third of four pictures sends four paths and position 2.
		int pictureCount = studyFriendsCircleMood.getPicList().size();
		String[] picS = new String[pictureCount];
		for (int i = 0; i < pictureCount; i++) {
			picS[i] = studyFriendsCircleMood.getPicList().get(i).getBigPicPath();
		}
		intent.putExtra("pictureList", picS);
		intent.putExtra("position", pisitionPicture);
		intent.setClass(ActivityStudyFriendsCircle.this, BitPictureActivity02.class);
		startActivity(intent);
	}

	/***
	 * 给动态设置喜欢 取消喜欢
	 * 
	 */

	private final class AsyncMoodLikeTask extends AsyncTask<Void, Void, String> {

		/**
		 * Index captured when the task is created, so callbacks that change the activity's
		 * position field later do not move where the result lands.
		 */
		private int position;

		public AsyncMoodLikeTask(int position) {
			this.position = position;
		}

		protected String doInBackground(Void... params) {

			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				// moodUuid is read when the task runs, from the shared field.
				map.put("moodUuid", moodUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				String response = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.mood_like_cancel_url), paramsPairs);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {

			try {
				if (result != null) {
					ModelResultInt modelResultInt = JsonUtil.parseResultIntJson(result);
					if (modelResultInt.getCode() == 1000) {
						secondaryLoginTimes = 0;
						// One endpoint both likes and unlikes. If the user's uuid is already in
						// the enjoy list, that entry is removed; otherwise a user built from the
						// saved truename and uuid is added. For example, [A, me, B] becomes [A,
						// B].
						boolean flag = false;
						EnjoyUser enjoyUser = new EnjoyUser();
						String myTrueName = pref.getString("truename", "我");
						String myUuid = pref.getString("uuid", "");
						enjoyUser.setTruename(myTrueName);
						enjoyUser.setUserUuid(myUuid);

						// The enjoy list is read from the mood of the latest callback, while the
						// result is written to the adapter item at the captured index.
						List<EnjoyUser> enjoyList = studyFriendsCircleMood.getEnjoyList();
						for (int i = 0; i < enjoyList.size(); i++) {

							if (myUuid.equals(enjoyList.get(i).getUserUuid())) {
								enjoyList.remove(i);
								flag = true;
								break;
							}
						}

						if (flag) {
							adapterSFC.getList().get(position).setEnjoyList(enjoyList);
						} else {
							adapterSFC.getList().get(position).getEnjoyList().add(enjoyUser);
						}
						adapterSFC.notifyDataSetChanged();

					} else {
						if (secondaryLoginTimes < 5) {
							// Re-login routes back here through secondaryAction(1), which uses the
							// activity's current position.
							secondaryLogin(1);
							secondaryLoginTimes++;
						} else {
							showMsg("请求服务器失败，请重新登录！");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 给动态评论
	 * 
	 */

	private final class AsyncPutMoodCommentTask extends AsyncTask<Void, Void, String> {

		private int position;

		public AsyncPutMoodCommentTask(int position) {
			this.position = position;
		}

		protected String doInBackground(Void... params) {

			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("moodUuid", moodUuid);
				// content and moodCommentUuid come from the shared fields at run time; the send
				// button sets content just before execute.
				map.put("content", content);
				map.put("commentUuid", moodCommentUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				String response = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.mood_comment_put_url), paramsPairs);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					ModelResultMoodComment modelResultInt = JsonUtil.parseResultMoodCommentJson(result);
					if (modelResultInt.getCode() == 1000) {
						secondaryLoginTimes = 0;
						// The new reply is built locally from the saved truename and the sent
						// text, plus the uuid and userUuid returned by the server, so the list
						// updates without a reload.
						MoodReply moodReply = new MoodReply();
						moodReply.setUsername(pref.getString("truename", "我"));
						moodReply.setContent(content);
						moodReply.setUuid(modelResultInt.getUuid());
						moodReply.setUserUuid(modelResultInt.getUserUuid());
						List<MoodReply> moodList = adapterSFC.getList().get(position).getCommendList();
						if (moodCommentUuid.equals("")) {
							// 因为可以对一条动态评论不以评论的方式，添加占位的 评论为""
							if (moodList.size() == 0 || !moodList.get(moodList.size() - 1).getUsername().equals("")) {
								//新建一个评论，直接加入到列表尾部
								moodList.add(moodReply);
							} else {
								//（之前对一条动态评论不以评论的方式，添加占位的 评论为""）后面再次新建一个评论移除之前占位，列表尾部和新评论替换
								moodList.remove(moodList.size() - 1);
								moodList.add(moodReply);
							}

						} else {

							// A reply shows the name of the comment at positionComment. As with
							// direct comments, a last entry with an empty username is a
							// placeholder and is replaced by the new reply rather than kept.
							moodReply.setBackTruename(moodList.get(positionComment).getUsername());
							if (moodList.get(moodList.size() - 1).getUsername().equals("")) {
								moodList.remove(moodList.size() - 1);
								moodList.add(moodReply);
							} else {
								moodList.add(moodReply);
							}

						}
						adapterSFC.notifyDataSetChanged();
					} else if (modelResultInt.getCode() == 1004) {
						if (secondaryLoginTimes < 5) {
							secondaryLogin(2);
							secondaryLoginTimes++;
						} else {
							showMsg("请求服务器失败，请重新登录！");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 删除动态链接
	 * 
	 */

	private final class AsyncDeleteMoodTask extends AsyncTask<Void, Void, String> {

		private int position;

		public AsyncDeleteMoodTask(int position) {
			this.position = position;
		}

		protected String doInBackground(Void... params) {

			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("moodUuid", moodUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				String response = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.mood_delete_url), paramsPairs);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {

			if (result != null) {
				try {
					ModelResultInt modelResultInt = JsonUtil.parseResultIntJson(result);
					if (modelResultInt.getCode() == 1000) {
						secondaryLoginTimes = 0;
						// Removes the mood at the index captured when the task was created.
						adapterSFC.getList().remove(position);
						adapterSFC.notifyDataSetChanged();
					} else {
						if (secondaryLoginTimes < 5) {
							secondaryLogin(3);
							secondaryLoginTimes++;
						} else {
							showMsg("请求服务器失败，请重新登录！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/***
	 * 删除评论链接
	 * 
	 */

	private final class AsyncDeleteCommentTask extends AsyncTask<Void, Void, String> {

		private int position;

		public AsyncDeleteCommentTask(int position) {
			this.position = position;
		}

		protected String doInBackground(Void... params) {

			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("commentUuid", moodCommentUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				String response = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.mood_comment_delete_url), paramsPairs);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					ModelResultInt modelResultInt = JsonUtil.parseResultIntJson(result);
					if (modelResultInt.getCode() == 1000) {
						secondaryLoginTimes = 0;
						List<MoodReply> moodList = adapterSFC.getList().get(position).getCommendList();
						// The comment index comes from the shared positionComment field at
						// completion time, not from a value captured at creation.
						moodList.remove(positionComment);
						adapterSFC.notifyDataSetChanged();

					} else {
						if (secondaryLoginTimes < 5) {
							secondaryLogin(4);
							secondaryLoginTimes++;
						} else {
							showMsg("请求服务器失败，请重新登录！");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back hides the comment box and saves its draft, then passes the key on to the
		// superclass.
		case KeyEvent.KEYCODE_BACK:
			hideEditText();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class myOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.bt_put_comment:
				// The text is taken untrimmed and cleared before hideEditText, so the stored draft
				// becomes empty; the task then posts it for the mood at position.
				content = et_edit_comment.getText().toString();
				et_edit_comment.setText("");
				hideEditText();
				// 执行访问网络操作
				new AsyncPutMoodCommentTask(position).execute();
				break;
			case R.id.iv_back_floating:
				finish();
				break;
			case R.id.iv_edit_camera:
				// All three edit entries start ActivityMoodEdit with request code 0, which
				// onActivityResult checks.
				startActivityForResult(new Intent(ActivityStudyFriendsCircle.this, ActivityMoodEdit.class), 0);
				break;
			case R.id.iv_edit_floating:
				Intent intent_edit_floating = new Intent(ActivityStudyFriendsCircle.this, ActivityMoodEdit.class);
				startActivityForResult(intent_edit_floating, 0);
				break;
			case R.id.iv_edit_text:
				Intent intent_edit = new Intent(ActivityStudyFriendsCircle.this, ActivityMoodEdit.class);
				startActivityForResult(intent_edit, 0);
				break;
			case R.id.civ_head_image:
				Intent intent_myMood = new Intent(ActivityStudyFriendsCircle.this, ActivityMyMood.class);
				startActivity(intent_myMood);
				break;

			case R.id.rl_undread_count_show:
				startActivity(new Intent(ActivityStudyFriendsCircle.this, ActivityNewMsgFriendCircle.class));
				break;
			case R.id.tv_delete_pop:
				// An empty comment uuid means the popup was opened for a mood; otherwise the
				// chosen comment is deleted. The popup closes right after the task starts.
				if ("".equals(moodCommentUuid)) {
					new AsyncDeleteMoodTask(position).execute();
				} else {
					new AsyncDeleteCommentTask(position).execute();
				}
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

	private class myOnScrollListener implements OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// When scrolling stops at the top, the floating title is hidden because the header's
			// own title is visible.
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (currentFirstItenID == 0) {
					if (rl_title_floating.getVisibility() == View.VISIBLE) {
						rl_title_floating.setVisibility(View.GONE);
					}
				}

			}
			if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {

				if (ll_edit_comment.getVisibility() == View.VISIBLE) {
					try {
						// A touch scroll while the comment box is open waits 100 ms on the UI
						// thread, then hides the box and keyboard, which saves the draft.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					hideEditText();
				}

			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// This index counts header views, so any value above 0 means the list has scrolled
			// past the top header.
			currentFirstItenID = firstVisibleItem;

			if (currentFirstItenID == 0) {
				if (rl_title_floating.getVisibility() == View.VISIBLE) {
					rl_title_floating.setVisibility(View.GONE);
				}
			}
			// Past item 10 the title reads as a double-tap-to-top hint and accepts taps; otherwise
			// it shows the plain title and stays disabled, so taps do nothing.
			if (firstVisibleItem > 10) {

				tv_title_floating.setText("双击回到顶部");
				tv_title_floating.setEnabled(true);
			} else {
				tv_title_floating.setText("学圈");
				tv_title_floating.setEnabled(false);
			}
		}

	}

	/* 加载请求未读的学圈消息 */
	private final class AsyncloadUnreadlearnCircleMsgTask extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				// readType "reads" is sent with the uuid and ticket to the new-message endpoint.
				map.put("readType", "reads");

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				String response = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.friend_circls_newmessage_url), paramsPairs);
				return response;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {

			if (result != null) {
				try {

					UnReadMsgFriendCirclesCount unReadMsgFriendCircles = JsonUtil.parseUnReadMsgFriendCirclesCount(result);
					if (unReadMsgFriendCircles.getCode() == 1000) {

						// The result is parsed a second time and stored on the app object. A null
						// count hides the unread bar; otherwise it shows the logo and, for a count
						// of 3, the text "3条新消息".
						UnReadMsgFriendCirclesCount info = JsonUtil.parseUnReadMsgFriendCirclesCount(result);

						AppLearn.getInstance().setUnReadMsg(info);

						if (info == null || info.getCount() == null) {
							rl_unread_count.setVisibility(View.GONE);
						} else {
							rl_unread_count.setVisibility(View.VISIBLE);
							mImageLoader.displayImage(info.getLogo(), civ_icon_head_msg, options);
							tv_unread_msg_count.setText(info.getCount() + "条新消息");
						}
					} else {
						unReadMsgFriendCircles.getCode();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
