/*
 * Shows one post ("mood") in a list, loaded by the moodUuid intent extra, and lets the user like
 * it, comment on it, reply to its comments and delete it or their comments. The adapter calls back
 * with views whose tag_first holds the mood object and tag_second its Integer row index. The
 * callbacks copy these into shared fields (moodUuid, moodCommentUuid, position, positionComment,
 * studyFriendsCircleMood), which the later button clicks and AsyncTasks read. Each task posts the
 * stored uuid and ticket with those ids, parses the JSON reply and, on code 1000, edits the
 * adapter's list in place. Otherwise it calls secondaryLogin until five attempts in a row have
 * failed.
 */
package hq88.learn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterStudyFriendsCircle;
import hq88.learn.adapter.ModelResultMoodComment;
import hq88.learn.model.EnjoyUser;
import hq88.learn.model.ModelResultInt;
import hq88.learn.model.MoodReply;
import hq88.learn.model.StudyFriendsCircle;
import hq88.learn.model.StudyFriendsCircleMood;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 动态详情长列表
 */
public class ActivityNewMsgDetail extends ActivityFrame implements AdapterStudyFriendsCircle.CallBack {
	/**
	 * Set in initVariable and used in initView to inflate the delete popup, so initVariable must
	 * run first.
	 */
	private LayoutInflater inflater;
	/* 存放有二级评论内容的心情列表 */
	private List<StudyFriendsCircleMood> list;
	/* 发表评论后存放完整 心情列表中的一条心情数据 */
	private StudyFriendsCircleMood studyFriendsCircleMood;
	private StudyFriendsCircle studyFriendsCircle;
	private Button bt_put_comment;
	private AdapterStudyFriendsCircle adapterSFC;
	private float y;
	/* 删除只能pop */
	private PopupWindow pop;
	private View view_pop;
	private EditText et_edit_comment;
	private TextView tv_cancel_pop, tv_delete_pop;
	private LinearLayout ll_edit_comment;
	/**
	 * position is the adapter row of the mood last acted on, and positionComment is the index
	 * inside that mood's comment list; callbacks set both and later tasks read them.
	 */
	private int position, positionComment;
	private ListView lv_friendCircle;
	private ImageView iv_title_back;
	private SharedPreferences pref;
	/**
	 * Counts consecutive failed responses across all tasks; any code 1000 resets it to 0, and once
	 * it reaches 5 a failure shows a message instead of logging in again.
	 */
	private int secondaryLoginTimes = 0;
	/**
	 * moodUuid starts as the intent extra and callbacks overwrite it; an empty moodCommentUuid
	 * means the action targets the mood itself, otherwise the comment with that uuid.
	 */
	private String moodUuid, moodCommentUuid;
	/**
	 * Captured when the submit button is clicked and read by both doInBackground and onPostExecute
	 * of the comment task.
	 */
	private String content;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initVariable sets the content view and inflater, initView looks up
		// views, initListener needs those views, and bindData needs the list created in
		// initVariable.
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	public int secondaryAction(int action) {
		return 0;
	}

	@Override
	protected void initVariable() {
		// Must come before initView, because findViewById searches this layout.
		setContentView(R.layout.activity_new_msg_detail);
		pref = getShareData();
		pref.edit();
		inflater = getLayouInflater();
		/* Universal ImageLoader 配置 */
		mImageLoader = ImageLoader.getInstance();
		// Empty or failed image URIs show friend_list_default; images are cached in memory and on
		// disc and fade in over 50 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.friend_list_default)
				.showImageOnFail(R.drawable.friend_list_default).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(50)).build();
		// Passed to the adapter in bindData; it stays empty until the load task adds the fetched
		// moods.
		list = new ArrayList<>();// 存放有二级评论内容的心情列表
	}

	@Override
	protected void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		lv_friendCircle = (ListView) findViewById(R.id.lv_friendCircle);
		ll_edit_comment = (LinearLayout) findViewById(R.id.ll_edit_comment);
		et_edit_comment = (EditText) findViewById(R.id.et_edit_comment);
		bt_put_comment = (Button) findViewById(R.id.bt_put_comment);
		view_pop = inflater.inflate(R.layout.popupwindow_study_friend_circle_delete,
				null);
		tv_delete_pop = (TextView) view_pop.findViewById(R.id.tv_delete_pop);
		tv_cancel_pop = (TextView) view_pop.findViewById(R.id.tv_cancel_pop);
	}

	@Override
	protected void initListener() {
		iv_title_back.setOnClickListener(new myOnClickListener());
		bt_put_comment.setOnClickListener(new myOnClickListener());
		tv_delete_pop.setOnClickListener(new myOnClickListener());
		tv_cancel_pop.setOnClickListener(new myOnClickListener());
	}

	@Override
	protected void bindData() {
		// Read before the load task starts, because its doInBackground posts this value.
		moodUuid = getIntent().getStringExtra("moodUuid");
		/* 设置ListView适配器和数据 */
		adapterSFC = new AdapterStudyFriendsCircle(this, list, this);
		lv_friendCircle.setAdapter(adapterSFC);
		// The load task's onPostExecute dismisses this dialog whatever the result.
		CustomProgressDialog.createDialog(this, "", true);
		new AsyncloadUnreadlearnCircleMsgTask().execute();
		// Built synchronously here, before the user can trigger any callback that calls
		// pop.isShowing or showPopW.
		pop = new PopupWindow(view_pop, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/* 一条中的其他View的点击回调 */
	@Override
	public void click(View v) {
	}

	/**
	 * 点赞和取消
	 */
	@Override
	public void executPutOrDeleteLikeTask(View v) {
		// The same mood object is read later by AsyncMoodLikeTask.onPostExecute to toggle the
		// current user's like.
		this.studyFriendsCircleMood = (StudyFriendsCircleMood) v
				.getTag(R.id.tag_first);
		this.moodUuid = studyFriendsCircleMood.getUuid();
		this.position = (Integer) v.getTag(R.id.tag_second);
		new AsyncMoodLikeTask(position).execute();
	}

	/**
	 * 评论
	 */
	@Override
	public void executPutCommentTask(View v) {
		// Clearing the comment uuid makes the submit post a top-level comment, with no reply
		// target.
		this.moodCommentUuid = "";
		this.studyFriendsCircleMood = (StudyFriendsCircleMood) v
				.getTag(R.id.tag_first);
		this.moodUuid = studyFriendsCircleMood.getUuid();
		this.position = (Integer) v.getTag(R.id.tag_second);
		showEditText();
	}

	/**
	 * 写心情
	 */
	@Override
	public void executPutMoodTask(View v) {
	}

	/**
	 * 删除自己的心情
	 */
	@Override
	public void executDeleteMoodTask(View v) {
		// Skipped while the popup is open, so a second tap cannot retarget the pending delete; the
		// empty moodCommentUuid makes the delete button remove the whole mood.
		if (!pop.isShowing()) {
			this.moodCommentUuid = "";
			studyFriendsCircleMood = (StudyFriendsCircleMood) v
					.getTag(R.id.tag_first);
			this.moodUuid = studyFriendsCircleMood.getUuid();
			this.position = (Integer) v.getTag(R.id.tag_second);
			showPopW();
		}
	}

	/**
	 * 去他的个人中心
	 */
	@Override
	public void executToHomePage(View v) {

	}

	/**
	 * 隐藏pop
	 */
	private void hidePopW() {
		// Reverses showPopW: restores full window opacity and re-enables the list.
		pop.dismiss();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		lv_friendCircle.setEnabled(true);
	}

	/**
	 * 显示pop
	 */
	private void showPopW() {
		// The popup takes no focus and ignores outside touches, so only its delete or cancel
		// buttons close it through hidePopW; the window dims to half opacity and the list is
		// disabled meanwhile.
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

	public String getEditTextString() {
		return et_edit_comment.getText().toString().trim();
	}

	/**
	 * Clears and shows the editor and focuses it; the keyboard is requested 100 ms later on a
	 * Timer thread, after the view is visible and focused.
	 */
	public void showEditText() {
		et_edit_comment.setText("");
		ll_edit_comment.setVisibility(View.VISIBLE);
		et_edit_comment.setFocusable(true);
		et_edit_comment.requestFocus();
		new Timer().schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) ActivityNewMsgDetail.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et_edit_comment, InputMethodManager.SHOW_FORCED);
				inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED,
						InputMethodManager.HIDE_IMPLICIT_ONLY);
			}
		}, 100);
	}

	/**
	 * 隐藏编辑框
	 */
	private void hideEditText() {
		// Hides the editor row and closes the keyboard using the edit field's window token; the
		// typed text is kept.
		ll_edit_comment.setVisibility(View.GONE);
		InputMethodManager im = (InputMethodManager) ActivityNewMsgDetail.this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(et_edit_comment.getWindowToken(), 0);
	}

	/**
	 * 评论长按执行
	 */
	@Override
	public void executonCommentLongClick(View v, int position) {
		// A non-empty moodCommentUuid makes the popup's delete button remove this comment.
		// Example: long-pressing comment 1 of the mood in row 2 sets position 2, positionComment 1
		// and moodCommentUuid to commendList.get(1)'s uuid.
		if (!pop.isShowing()) {
			studyFriendsCircleMood = (StudyFriendsCircleMood) v
					.getTag(R.id.tag_first);
			this.moodUuid = studyFriendsCircleMood.getUuid();
			this.position = (Integer) v.getTag(R.id.tag_second);
			this.positionComment = position;
			this.moodCommentUuid = studyFriendsCircleMood.getCommendList()
					.get(positionComment).getUuid();
			showPopW();
		}
	}

	/**
	 * 长按执行
	 */
	@Override
	public void executonLongClick(View v) {
		// Clears the flag on the row recorded by the previous action before reading the new row,
		// so the long-click flag moves from that row to this one.
		adapterSFC.getList().get(position)
				.setLongClicked(false);
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
		/* 将此item设置点击状态真 */
		this.position = (Integer) v.getTag(R.id.tag_second);
		adapterSFC.getList().get(position)
				.setLongClicked(true);
		adapterSFC.notifyDataSetChanged();
	}

	/**
	 * 评论点点击执行
	 */
	@Override
	public void executonCommentClick(View v, int position) {
		// Starts a reply: the comment uuid is sent as commentUuid, and the comment task sets
		// backTruename from positionComment.
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
		this.moodUuid = studyFriendsCircleMood.getUuid();
		this.position = (Integer) v.getTag(R.id.tag_second);
		this.positionComment = position;
		this.moodCommentUuid = studyFriendsCircleMood.getCommendList()
				.get(positionComment).getUuid();
		showEditText();
	}

	@Override
	public void executonZhankai(View v) {
		// Expands the row so all its comments show; notifyDataSetChanged redraws it.
		position = (Integer) v.getTag(R.id.tag_second);
		adapterSFC.getList().get(position).setShowAll(true);// 此位置Item的状态改为true，展开状态，评论内容全显
		adapterSFC.notifyDataSetChanged();
	}

	/**
	 * 执行收起 ListView跳转到此行，此行显示在ListView顶部
	 */
	@Override
	public void executonShouqi(View v, boolean isLongContent) {
		// Collapses the row; for long content the list scrolls so this row sits at the top.
		position = (Integer) v.getTag(R.id.tag_second);
		adapterSFC.getList().get(position)
				.setShowAll(false);// 此位置Item的状态改为false，闭合状态，评论内容部分显示
		adapterSFC.notifyDataSetChanged();
		if (isLongContent) {
			lv_friendCircle.setSelection(position);
		}
	}

	@Override
	public void executOpenBigPicture(View v) {
		// Opens only the first picture as a one-element array, so picList must not be empty.
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
		this.position = (Integer) v.getTag(R.id.tag_second);
		Intent intent = new Intent();
		String[] picS = new String[1];
		picS[0] = studyFriendsCircleMood.getPicList().get(0).getBigPicPath();
		intent.setClass(this, BitPictureActivity02.class);
		intent.putExtra("pictureList", picS);
		startActivity(intent);
	}

	/**
	 * 打开大图
	 */
	@Override
	public void executonImageGridClick(View v, int pictureposition) {
		// Sends every big-picture path plus the tapped index. Example: three pictures with the
		// second tapped gives a pictureList of length 3 and position 1.
		studyFriendsCircleMood = (StudyFriendsCircleMood) v.getTag(R.id.tag_first);
		this.position = (Integer) v.getTag(R.id.tag_second);
		Intent intent = new Intent();
		int len = studyFriendsCircleMood.getPicList().size();
		String[] picS = new String[len];
		for (int i = 0; i < len; i++) {
			picS[i] = studyFriendsCircleMood.getPicList().get(i).getBigPicPath();
		}
		intent.putExtra("pictureList", picS);
		intent.putExtra("position", pictureposition);
		intent.setClass(this, BitPictureActivity02.class);
		startActivity(intent);
	}

	/**
	 * 删除评论
	 */
	private final class AsyncDeleteCommentTask extends AsyncTask<Void, Void, String> {

		/**
		 * The row is fixed when the task is built, but moodCommentUuid and positionComment are
		 * read from the activity fields when the task runs.
		 */
		private int position;

		public AsyncDeleteCommentTask(int position) {
			super();
			this.position = position;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Missing preferences are sent as empty strings.
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("commentUuid", moodCommentUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					// Copies the map into form pairs; HashMap order, so the parameter order is not
					// fixed.
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}
				}
				// The URL is the app's API head followed by the path in the string resource.
				String strResult = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.mood_comment_delete_url), paramsPairs);
				return strResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception gives null, which onPostExecute skips without updating the list or
			// showing a message.
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			if (strResult != null) {
				try {
					ModelResultInt modelResultInt = JsonUtil
							.parseResultIntJson(strResult);
					// On success the comment is removed locally at positionComment, with no reload
					// from the server.
					if (modelResultInt.getCode() == 1000) {
						secondaryLoginTimes = 0;
						List<MoodReply> moodList = adapterSFC.getList().get(position)
								.getCommendList();/* 本条数据中新增评论框内容数据 */
						moodList.remove(positionComment);
						adapterSFC.notifyDataSetChanged();
					} else {
						if (secondaryLoginTimes < 5) {
							// The argument passed to secondaryLogin differs in each task.
							secondaryLogin(4);// 请求失败，二次登录再请求
							secondaryLoginTimes++;
						} else
							showMsg("请求服务器失败，请重新登录！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 删除心情
	 */
	private final class AsyncDeleteMoodTask extends AsyncTask<Void, Void, String> {

		private int position;

		public AsyncDeleteMoodTask(int position) {
			super();
			this.position = position;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				// moodUuid holds the mood chosen by executDeleteMoodTask.
				map.put("moodUuid", moodUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}
				}
				String strResult = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead() + getString(R.string.mood_delete_url), paramsPairs);
				return strResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			if (strResult != null) {
				try {
					ModelResultInt modelResultInt = JsonUtil
							.parseResultIntJson(strResult);
					// After removing the row, the activity finishes with result 200.
					if (modelResultInt.getCode() == 1000) {
						secondaryLoginTimes = 0;
						adapterSFC.getList().remove(position);
						adapterSFC.notifyDataSetChanged();
						ActivityNewMsgDetail.this.setResult(200);
						ActivityNewMsgDetail.this.finish();
					} else {
						if (secondaryLoginTimes < 5) {
							secondaryLogin(3);// 请求失败，二次登录再请求
							secondaryLoginTimes++;
						} else
							showMsg("请求服务器失败，请重新登录！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * 点赞 取消点赞
	 */
	private final class AsyncMoodLikeTask extends AsyncTask<Void, Void, String> {

		private int position;

		public AsyncMoodLikeTask(int position) {
			super();
			this.position = position;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("moodUuid", moodUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}
				}
				String strResult = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.mood_like_cancel_url), paramsPairs);
				return strResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				if (strResult != null) {
					ModelResultInt modelResultInt = JsonUtil
							.parseResultIntJson(strResult);
					if (modelResultInt.getCode() == 1000) {
						secondaryLoginTimes = 0;
						// Toggles the like locally: if the current user's uuid is in the mood's
						// enjoy list it is removed, otherwise a new EnjoyUser with the stored
						// truename (default "我") is appended. Example: [A, me] becomes [A], and
						// [A] becomes [A, me].
						boolean isrepeat = false;
						EnjoyUser enjoyUser = new EnjoyUser();
						String myTrueName = pref.getString("truename", "我");
						String myUuid = pref.getString("uuid", "");
						enjoyUser.setTruename(myTrueName);
						enjoyUser.setUserUuid(myUuid);
						// Reads the list of the mood saved by the like callback, then writes the
						// result to the row at this task's position.
						List<EnjoyUser> enjoyList = studyFriendsCircleMood
								.getEnjoyList();
						for (int i = 0; i < enjoyList.size(); i++) {
							if (myUuid.equals(enjoyList.get(i).getUserUuid())) {
								enjoyList.remove(i);
								isrepeat = true;
								break;
							}
						}
						if (isrepeat) {
							adapterSFC.getList().get(position).setEnjoyList(enjoyList);
						} else
							adapterSFC.getList().get(position).getEnjoyList()
									.add(enjoyUser);
						adapterSFC.notifyDataSetChanged();
					} else {
						if (secondaryLoginTimes < 5) {
							secondaryLogin(1);// 请求失败，二次登录再请求
							secondaryLoginTimes++;
						} else
							showMsg("请求服务器失败，请重新登录！");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 发表评论
	 */
	private final class AsyncPutMoodCommentTask extends
			AsyncTask<Void, Void, String> {

		private int position;

		public AsyncPutMoodCommentTask(int position) {
			super();
			this.position = position;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("moodUuid", moodUuid);
				// content may be empty, because the submit button posts whatever was typed.
				map.put("content", content);
				// An empty string posts a top-level comment; a comment uuid posts a reply to that
				// comment.
				map.put("commentUuid", moodCommentUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}
				}
				String strResult = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.mood_comment_put_url), paramsPairs);
				return strResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				if (strResult != null) {
					ModelResultMoodComment modelResultInt = JsonUtil
							.parseResultMoodCommentJson(strResult);
					if (modelResultInt.getCode() == 1000) {
						secondaryLoginTimes = 0;
						// The new entry uses the typed content, the stored truename and the
						// comment and user uuids returned by the server.
						MoodReply moodReply = new MoodReply();
						moodReply.setUsername(pref.getString("truename", "我"));
						moodReply.setContent(content);
						moodReply.setUuid(modelResultInt.getUuid());// 评论的uuid
						moodReply.setUserUuid(modelResultInt.getUserUuid());// 评论者的用户的uuid
						List<MoodReply> moodList = adapterSFC.getList().get(position)
								.getCommendList();/* 本条数据中新增评论框内容数据 */

						/* 移除下方空评论框内容,在之后添加上刷新的最后一条 */
						if (moodCommentUuid.equals("")) {
							if (moodList.size() != 0
									&& moodList.get(moodList.size() - 1).getUsername()
											.equals(""))
								moodList.remove(moodList.size() - 1);
							moodList.add(moodReply);
						} else {
							// A reply records the name of the comment author it answers, taken at
							// positionComment.
							moodReply.setBackTruename(moodList.get(positionComment)
									.getUsername());
							if (moodList.get(moodList.size() - 1).getUsername()
									.equals(""))
								moodList.remove(moodList.size() - 1);
							moodList.add(moodReply);
						}
						adapterSFC.notifyDataSetChanged();
					} else if (modelResultInt.getCode() == 1004) {
						if (secondaryLoginTimes < 5) {
							secondaryLogin(2);// 请求失败，二次登录再请求
							secondaryLoginTimes++;
						} else
							showMsg("请求服务器失败，请重新登录！");
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 加载数据
	 */
	private final class AsyncloadUnreadlearnCircleMsgTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				// Always asks for the first page of the detail.
				map.put("pageNo", "1");
				map.put("moodUuid", moodUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}
				}
				String strResult = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.study_friends_circle_detail),
						paramsPairs);
				return strResult;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			if (strResult != null) {
				try {
					studyFriendsCircle = JsonUtil.parseStudyFriendsCircle(strResult);
					if (studyFriendsCircle.getCode() == 1000) {
						secondaryLoginTimes = 0;
						// addData appends the fetched moods to the adapter's list.
						adapterSFC.addData(studyFriendsCircle.getList());
					} else {
						if (secondaryLoginTimes < 5) {
							secondaryLogin(0);// 请求失败，二次登录再请求
							secondaryLoginTimes++;
						} else
							showMsg("请求服务器失败，请重新登录！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// Runs also when strResult is null, so the dialog never stays open after the request
			// returns.
			CustomProgressDialog.dismissProgressDialog();
		}
	}

	/**
	 * 按钮点击
	 */
	private class myOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_title_back:
				// Pressing back finishes with result 100, unlike the 200 sent after deleting the
				// mood.
				ActivityNewMsgDetail.this.setResult(100);
				ActivityNewMsgDetail.this.finish();
				break;
			case R.id.bt_put_comment:/* 不一定非得输入内容才能评论 */
				// The editor is only hidden, so its text can still be read on the next line.
				hideEditText();
				content = et_edit_comment.getText().toString();
				new AsyncPutMoodCommentTask(position).execute();
				break;
			case R.id.tv_delete_pop:
				// Empty moodCommentUuid deletes the mood, otherwise the comment; the popup closes
				// at once, without waiting for the server.
				if ("".equals(moodCommentUuid)) {
					new AsyncDeleteMoodTask(position).execute();
				} else
					new AsyncDeleteCommentTask(position).execute();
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

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Messages with what 0 open the comment editor; other values are ignored.
			if (msg.what == 0) {
				showEditText();
			}
		}
	};
}
