/*
 * Shows one user's profile header above a paged list of that user's posts, and lets the viewer
 * like the profile, add the user as a friend, or open a chat. Each onResume calls bindData, which
 * resets pageNo to 1, shows any cached page-1 JSON for the viewer's own profile, and starts
 * AsyncDongTaiTask; its onPostExecute fills the list adapter and, through updataDongTaiInfo, the
 * header. The page-1 response is kept in sjonObj, and the header, add-friend and chat code all
 * read their profile fields from it. pageNo, totalCount and adapter are shared between the
 * footer-pull listener and the feed task. On response code 1004 each task calls secondaryLogin
 * with a flag, and secondaryAction maps that same flag back to a new run of that task.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterDongTai;
import hq88.learn.cache.AsyncImageLoader;
import hq88.learn.cache.ImageCacheManager;
import hq88.learn.huanxin.charui.activity.ChatActivity;
import hq88.learn.model.ModelDongTai;
import hq88.learn.model.ModelResult;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CircleImageView;
import hq88.learn.view.CustomProgressDialog;
import hq88.learn.view.PullToRefreshView;
import hq88.learn.view.PullToRefreshView.OnFooterRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description： 好友动态
 */
public class ActivityDongTai extends ActivityFrame {

	/**
	 * Shows the like count; its selected state marks the profile as liked, and a tap sends a like
	 * request.
	 */
	private TextView iv_zanNum;
	private TextView tv_name, tv_content, tv_age, tv_sex, tv_address,
			tv_dongtai_is_friend, tv_friendsNum, tv_jiFenNum, tv_xueFenNum;

	private CircleImageView view_head;

	private ListView mListView;

	private ImageView iv_back;

	private LinearLayout ll_dongtai_address;

	/**
	 * zanNum holds the like count shown in iv_zanNum; repeatNum counts add-friend retries after
	 * code 1004 and is not reset anywhere in this activity.
	 */
	private int zanNum, repeatNum = 0;

	private PullToRefreshView mPullToRefreshView;

	private AsyncImageLoader imageLoader;

	/**
	 * The server's total row count, updated from every feed response and compared with
	 * adapter.getCount() to decide whether a footer pull loads another page.
	 */
	private int totalCount;

	private AdapterDongTai adapter;

	/**
	 * Profile JSON from the page-1 response or the cache. It is read by updataDongTaiInfo,
	 * AsyncAddFriendTask and AsyncRegisterTask, so those tasks can only build their requests after
	 * a page-1 load.
	 */
	private JSONObject sjonObj;

	private View headView;

	/**
	 * One-based page to request next; the feed task reads it in doInBackground and again in
	 * onPostExecute.
	 */
	private int pageNo = 1;

	/**
	 * Profile owner's uuid, taken from the launching intent in each bindData call.
	 */
	private String objectiveUuid;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sjonObj = null;
		adapter = null;
		mListView = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindData();
	}

	@Override
	public int secondaryAction(int flag) {
		switch (flag) {
		case 0:
			new AsyncRegisterTask().execute();
			break;
		case 1:
			new AsyncAddFriendTask().execute();
			break;
		case 2:
			new AsyncDongTaiTask().execute();
			break;
		case 3:
			new AsyncZanTask().execute();
			break;
		default:
			break;
		}
		return 0;
	}

	@Override
	protected void initVariable() {
		// The layout is set here, before initView calls findViewById.
		setContentView(R.layout.activity_dongtai);
		ImageCacheManager cacheMgr = new ImageCacheManager(this);
		// The loader gets the memory cache and file cache, and updataDongTaiInfo uses it for the
		// avatar.
		imageLoader = new AsyncImageLoader(this, cacheMgr.getMemoryCache(),
				cacheMgr.getPlacardFileCache());
	}

	@Override
	protected void initView() {
		mListView = (ListView) findViewById(R.id.view_dongtai_head);
		// The profile header is inflated with no parent and added as a list header, so it scrolls
		// with the rows; its child views are then looked up inside headView, not in the activity
		// layout.
		headView = LayoutInflater.from(this).inflate(
				R.layout.item_dongtai_headview, null);
		mListView.addHeaderView(headView);
		iv_back = (ImageView) headView.findViewById(R.id.iv_dongtai_back);
		tv_name = (TextView) headView.findViewById(R.id.tv_dongtai_myName);
		tv_dongtai_is_friend = (TextView) headView
				.findViewById(R.id.tv_dongtai_is_friend);

		iv_zanNum = (TextView) headView.findViewById(R.id.tv_dongtai_zan);

		view_head = (CircleImageView) headView
				.findViewById(R.id.iv_dongtai_myHead);
		tv_content = (TextView) headView.findViewById(R.id.tv_dongtai_qianMing);
		tv_age = (TextView) headView.findViewById(R.id.tv_dongtai_age);
		tv_sex = (TextView) headView.findViewById(R.id.tv_dongtai_sex);
		tv_address = (TextView) headView.findViewById(R.id.tv_dongtai_address);
		tv_friendsNum = (TextView) headView
				.findViewById(R.id.tv_dongtai_friendNum);
		tv_jiFenNum = (TextView) headView.findViewById(R.id.tv_dongtai_jiFenNum);
		tv_xueFenNum = (TextView) headView

		.findViewById(R.id.tv_dongtai_xueFenNum);
		ll_dongtai_address = (LinearLayout) headView
				.findViewById(R.id.ll_dongtai_address);
		// The pull view is in the activity layout, not the header.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.dongtai_pull_refresh_view_lv_dongtai);
	}

	@Override
	protected void initListener() {
		mPullToRefreshView
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// More rows exist only while the loaded row count is below the server's
						// totalCount. Example: 20 loaded of 35 requests page 2. With no feed loaded
						// yet there is no adapter, and nothing more to load.
						if (adapter != null && adapter.getCount() < totalCount) {
							// pageNo must be advanced before execute because the task reads it in
							// doInBackground.
							pageNo++;
							new AsyncDongTaiTask().execute();
						} else {
							Toast.makeText(ActivityDongTai.this, "没有更多动态了",
									2000).show();
							// No task runs on this branch, so the footer animation is ended here.
							mPullToRefreshView.onFooterRefreshComplete();
						}
					}
				});

		// The button's text carries the friend state set by updataDongTaiInfo or a successful add:
		// 发消息 opens chat through AsyncRegisterTask, and any other text sends a friend request.
		tv_dongtai_is_friend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tv_dongtai_is_friend.getText() != null)
					if (NetWorkHelper.isNetworkAvailable(ActivityDongTai.this)) {
						if (tv_dongtai_is_friend.getText().equals("发消息")){
							new AsyncRegisterTask().execute();
						}else
							new AsyncAddFriendTask().execute();
					} else {
						showMsg(getString(R.string.net_access_error));
					}
			}
		});

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);

			}
		});

		// A like is sent on every tap, even when the view is already selected; the server's code
		// decides what changes.
		iv_zanNum.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				new AsyncZanTask().execute();
			}
		});
	}

	@Override
	protected void bindData() {
		// The intent extra is reread on each resume, and pageNo is reset so the next response
		// builds a new adapter.
		objectiveUuid = getIntent().getStringExtra("objectiveUuid");
		pageNo = 1;
		// For the viewer's own profile, the page-1 JSON saved by the feed task under
		// "data_dongtai" plus uuid is shown at once, then refreshed. For other profiles, a
		// progress dialog waits for the response.
		if (pref.getString("uuid", "").equals(objectiveUuid)) {
			loadInitUI(pref.getString("data_dongtai"
					+ pref.getString("uuid", ""), ""));
		} else {
			CustomProgressDialog.createDialog(this, null, true);
		}

		new AsyncDongTaiTask().execute();
	}

	/**
	 * Parses cached JSON in the same format as a feed response. An empty cache shows the progress
	 * dialog instead, and any parse error is printed and leaves the screen unchanged.
	 */
	private void loadInitUI(String data) {
		JSONObject jsonDontTai;
		try {
			if (data == null || "".equals(data)) {
				CustomProgressDialog.createDialog(this, null, true);
			} else {
				jsonDontTai = new JSONObject(data);
				sjonObj = jsonDontTai;
				String code = jsonDontTai.getString("code");
				// totalCount is parsed before the code check, so a cached value without it throws
				// and nothing is shown.
				totalCount = Integer.parseInt(jsonDontTai
						.getString("totalCount"));
				if (code.equals("1000")) {

					JSONObject dataObj = new JSONObject(data);

					JSONArray friendList = dataObj.getJSONArray("List");

					ArrayList<ModelDongTai> FriendsList = new ArrayList<ModelDongTai>();

					for (int i = 0; i < friendList.length(); i++) {
						JSONObject friendInfo = friendList.getJSONObject(i);
						ModelDongTai friendItem = new ModelDongTai();
						friendItem.setLogo(friendInfo.getString("logo"));
						friendItem
								.setTruename(friendInfo.getString("Truename"));
						friendItem.setContent(friendInfo.getString("content"));
						friendItem.setCreateTime(friendInfo
								.getString("createTime"));
						FriendsList.add(friendItem);
					}
					// Called from bindData with pageNo at 1, this takes the new-adapter branch.
					if (pageNo > 1) {
						adapter.addData(FriendsList);
						mPullToRefreshView.onFooterRefreshComplete();
					} else {
						adapter = new AdapterDongTai(this, FriendsList);
						mListView.setAdapter(adapter);
					}
					updataDongTaiInfo();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the header from sjonObj. Each getString throws on a missing key, and the catch then
	 * ends the update part way, leaving the later views unset.
	 */
	public void updataDongTaiInfo() {
		String name, age, sex, city, signature, logo, supportNum, friendNum, score, credit, isClicked;

		try {
			String mName = sjonObj.getString("username");
			String my_userName = pref.getString("username", "");
			// The friend/chat button is hidden when the profile's username equals the viewer's
			// own.
			if (mName.equals(my_userName)) {
				tv_dongtai_is_friend.setVisibility(View.GONE);
			}

			String isFriend = sjonObj.getString("isFriend");
			// Only "0" means not a friend; any other value shows the chat style.
			if (isFriend.equals("0")) {
				tv_dongtai_is_friend.setBackgroundResource(R.drawable.friend_add);
				tv_dongtai_is_friend.setText("加好友");
				tv_dongtai_is_friend.setTextColor(Color.WHITE);
			} else {
				tv_dongtai_is_friend.setBackgroundResource(R.drawable.friend_chat);
				tv_dongtai_is_friend.setText("发消息");
				tv_dongtai_is_friend.setTextColor(0xFF141418);
			}
			name = sjonObj.getString("trueName");
			age = sjonObj.getString("age");
			sex = sjonObj.getString("sex");
			city = sjonObj.getString("city");
			signature = sjonObj.getString("signature");
			logo = sjonObj.getString("logo");
			supportNum = sjonObj.getString("supportNum");
			friendNum = sjonObj.getString("friendNum");
			score = sjonObj.getString("score");
			credit = sjonObj.getString("credit");
			isClicked = sjonObj.getString("isClicked");
			// Stores the post total in the static AppLearn.dongTaiNum.
			AppLearn.dongTaiNum = Integer.parseInt(sjonObj
					.getString("totalCount"));
			// Selection is only ever set here, never cleared.
			if (isClicked.equals("1")) {
				iv_zanNum.setSelected(true);
			}
			// Replaces any locally incremented like count with the server's value on every
			// refresh.
			zanNum = Integer.parseInt(supportNum);
			tv_name.setText(name);
			iv_zanNum.setText(zanNum + "");
			tv_content
					.setText((signature.equals("") ? "" : signature).toString());
			// Example: age "25" shows "25岁", and an empty age shows 保密.
			tv_age.setText((age.equals("") ? "保密" : age + "岁").toString());
			// Sex "1" maps to 男 and "2" to 女; any other value shows 保密.
			tv_sex.setText((sex.equals("1") ? "男" : (sex.equals("2") ? "女"
					: "保密")).toString());
			tv_friendsNum.setText(friendNum);
			tv_jiFenNum.setText(score);
			tv_xueFenNum.setText(credit);
			tv_address.setText((city.equals("") ? "保密" : city).toString());

			// Age, sex and address sit in a row. When one is hidden, the remaining two are pulled
			// toward the centre: the left one gets RIGHT gravity and a 30 px right margin, and the
			// right one gets LEFT gravity and a 30 px left margin. Example: empty age, sex "1" and
			// a city give that layout to sex and address. A non-numeric age reaches parseInt and
			// ends the update through the NumberFormatException catch.
			if (age.equals("") || age.equals("0")
					|| Integer.parseInt(age) <= 0) {
				tv_age.setVisibility(View.GONE);
				if (!sex.equals("3") && !city.equals("")) {
					tv_sex.setGravity(Gravity.RIGHT);
					MarginLayoutParams mp_sex = (MarginLayoutParams) tv_sex
							.getLayoutParams();
					mp_sex.setMargins(0, 0, 30, 0);
					tv_sex.setLayoutParams(mp_sex);
					ll_dongtai_address.setGravity(Gravity.LEFT);
					MarginLayoutParams mp_address = (MarginLayoutParams) ll_dongtai_address
							.getLayoutParams();
					mp_address.setMargins(30, 0, 0, 0);
					ll_dongtai_address.setLayoutParams(mp_address);
				}
			} else {
				tv_age.setVisibility(View.VISIBLE);
			}

			// Sex "3" hides the sex view; age and address are then spaced like the pair above.
			if (sex.equals("3")) {
				tv_sex.setVisibility(View.GONE);
				if (!age.equals("") && !age.equals("0") && !city.equals("")) {
					tv_age.setGravity(Gravity.RIGHT);
					MarginLayoutParams mp_age = (MarginLayoutParams) tv_age
							.getLayoutParams();
					mp_age.setMargins(0, 0, 30, 0);
					tv_age.setLayoutParams(mp_age);
					ll_dongtai_address.setGravity(Gravity.LEFT);
					MarginLayoutParams mp_address = (MarginLayoutParams) ll_dongtai_address
							.getLayoutParams();
					mp_address.setMargins(30, 0, 0, 0);
					ll_dongtai_address.setLayoutParams(mp_address);
				}

			} else {
				tv_sex.setVisibility(View.VISIBLE);
			}
			// An empty city hides the address, and age and sex take the paired spacing.
			if (city.equals("")) {
				ll_dongtai_address.setVisibility(View.GONE);
				if (!age.equals("") && !age.equals("0") && !sex.equals("3")) {
					tv_age.setGravity(Gravity.RIGHT);
					MarginLayoutParams mp_age = (MarginLayoutParams) tv_age
							.getLayoutParams();
					mp_age.setMargins(0, 0, 30, 0);
					tv_age.setLayoutParams(mp_age);
					tv_sex.setGravity(Gravity.LEFT);
					MarginLayoutParams mp_sex = (MarginLayoutParams) tv_sex
							.getLayoutParams();
					mp_sex.setMargins(30, 0, 0, 0);
					tv_sex.setLayoutParams(mp_sex);
				}
			} else if (!city.equals("") && sex.equals("3")
					&& (age.equals("") || age.equals("0")
							|| Integer.parseInt(age) <= 0)) {
				// 只显示地址时居中
				ll_dongtai_address.setGravity(Gravity.CENTER);
				ll_dongtai_address.setVisibility(View.VISIBLE);
				MarginLayoutParams mp_address = (MarginLayoutParams) ll_dongtai_address
						.getLayoutParams();
				// Clears the 30 px offsets set by the earlier branches so the lone address sits in
				// the middle.
				mp_address.setMargins(0, 0, 0, 0);
				ll_dongtai_address.setLayoutParams(mp_address);
			} else {
				ll_dongtai_address.setVisibility(View.VISIBLE);
			}

			// Without a logo, the avatar falls back by sex: "2" gets the woman drawable, and every
			// other value gets the default.
			if (("").equals(logo) || logo == null) {
				Log.i("yafend", "5555555");
				if ("1".equals(sex)) {
					view_head.setImageResource(R.drawable.friend_list_default);
				} else if ("2".equals(sex)) {
					view_head
							.setImageResource(R.drawable.friend_list_default_woman);
				} else {
					view_head.setImageResource(R.drawable.friend_list_default);
				}
			} else {
				// Loads the avatar asynchronously through the caches set up in initVariable.
				imageLoader.loadBitmap(view_head, logo, true);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 申请添加好友
	 * 
	 */
	public class AsyncAddFriendTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// Sends the viewer's uuid and ticket plus the profile's uuid from sjonObj. If
				// sjonObj is null, the exception is caught, null is returned, and onPostExecute
				// does nothing.
				Map<String, String> map = new HashMap<String, String>();

				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket",
						pref.getString("ticket", ""));
				String userUuid = sjonObj.getString("uuid");
				map.put("userUuid", sjonObj.getString("uuid"));
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}

				String ret = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead() + getString(R.string.add_friend_url),
						paramsPairs);

				return ret;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 失败
			return null;
		}

		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					// On 1000 the button switches to the chat style; on 1001 a failure toast
					// appears; any other code is ignored.
					if (code == 1000) {
						tv_dongtai_is_friend
								.setBackgroundResource(R.drawable.friend_chat);
						tv_dongtai_is_friend.setText("发消息");
						tv_dongtai_is_friend.setTextColor(0xFF141418);
						showMsg("添加好友成功！");
					} else if (code == 1001) {
						showMsg("添加好友失败！");
					} else if (code == 1004) {
						// repeatNum goes 1, 2, 3 with a retry each time; the fourth 1004 gives 4,
						// which exceeds 3 and shows failure instead.
						repeatNum++;
						if (repeatNum > 3) {
							showMsg("添加好友失败！");
						} else {
							secondaryLogin(1);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 个人动态查询
	 * 
	 */
	private final class AsyncDongTaiTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				Map<String, String> map = new HashMap<String, String>();

				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket",
						pref.getString("ticket", ""));
				// Concatenation turns a missing extra into the text "null" rather than omitting
				// the parameter.
				map.put("objectiveUuid", "" + objectiveUuid);
				map.put("pageNo", "" + pageNo);

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}

				String ret = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead() + getString(R.string.dongtai_url),
						paramsPairs);

				return ret;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 失败
			return null;
		}

		protected void onPostExecute(String result) {
			// Set once a page is shown or asked for again after a re-login.
			boolean done = false;
			if (result != null) {
				JSONObject jsonDontTai;
				try {
					jsonDontTai = new JSONObject(result);
					// Only page 1 replaces sjonObj, so later pages add rows while the header keeps
					// the page-1 profile data.
					if (pageNo == 1) {
						sjonObj = jsonDontTai;
					}
					int code = jsonDontTai.getInt("code");

					// A missing or bad totalCount is tolerated here, and the previous value is
					// kept.
					try {
						totalCount = Integer.parseInt(jsonDontTai
								.getString("totalCount"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (code == 1000) {
						// Only the raw page-1 response for the viewer's own profile is saved;
						// bindData reads it back on the next resume.
						if (pageNo == 1
								&& pref.getString("uuid", "").equals(
										objectiveUuid)) {
							editor.putString("data_dongtai"
									+ pref.getString("uuid", ""),
									result).commit();
						}

						JSONObject dataObj = new JSONObject(result);

						JSONArray friendList = dataObj.getJSONArray("List");

						// The empty-state header is added only when the list shows at most the
						// profile header, so a later empty reload that already shows it does not
						// add a second one.
						if (totalCount < 1 && pageNo == 1
								&& mListView.getChildCount() < 2) {

							View no_dongTai = LayoutInflater.from(
									ActivityDongTai.this).inflate(
									R.layout.item_no_dongtai, null);
							mListView.addHeaderView(no_dongTai);
						}

						ArrayList<ModelDongTai> FriendsList = new ArrayList<ModelDongTai>();

						for (int i = 0; i < friendList.length(); i++) {
							JSONObject friendInfo = friendList.getJSONObject(i);
							ModelDongTai friendItem = new ModelDongTai();
							friendItem.setLogo(friendInfo.getString("logo"));
							friendItem.setTruename(friendInfo
									.getString("Truename"));
							friendItem.setContent(friendInfo
									.getString("content"));
							friendItem.setCreateTime(friendInfo
									.getString("createTime"));
							FriendsList.add(friendItem);
						}
						// Later pages are appended to the existing adapter; page 1 replaces the
						// whole list with a new adapter.
						if (pageNo > 1) {
							adapter.addData(FriendsList);
							mPullToRefreshView.onFooterRefreshComplete();
						} else {
							adapter = new AdapterDongTai(ActivityDongTai.this,
									FriendsList);
							mListView.setAdapter(adapter);
						}

						// Runs after every successful page, re-reading the header fields from the
						// page-1 sjonObj.
						updataDongTaiInfo();
						done = true;
					} else if (code == 1004) {
						// Waits 200 ms on the calling thread, then asks for re-login with flag 2;
						// pageNo is left unchanged for the repeated request.
						Thread.sleep(200);
						secondaryLogin(2);
						done = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A later page that did not come is asked for again on the next pull.
			if (!done && pageNo > 1) {
				pageNo--;
				mPullToRefreshView.onFooterRefreshComplete();
			}

			// Runs on every outcome, so a dialog opened by bindData or loadInitUI is closed here.
			CustomProgressDialog.dismissProgressDialog();
		}

	}

	/**
	 * 注册环信好友后打开聊天
	 * Desc:AsyncRegisterTask
	 * ClassName:ActivityDongTai
	 */
	private class AsyncRegisterTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Sends the profile's username from sjonObj with the viewer's uuid and ticket; a failure
		 * returns null, and onPostExecute then does nothing.
		 */
		protected String doInBackground(Void... params) {
			try {
				Map<String, String> map = new HashMap<String, String>();

				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket",
						pref.getString("ticket", ""));
				String userName = sjonObj.getString("username");
				map.put("username", userName);

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}

				String ret = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.register_hx_friend_url),
						paramsPairs);

				return ret;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 1000) {
						String userTrueName,userHuanxinName,userLog,userUuid;
				        if(sjonObj != null){
				        	userTrueName = sjonObj.getString("trueName");
				        	userHuanxinName = sjonObj.getString("username");
				        	userLog = sjonObj.getString("logo");
				        	userUuid = sjonObj.getString("uuid");
				        }
				        
				        // Chat extras pair the profile's trueName, username, logo and uuid as
				        // receiver with the viewer's stored values as sender.
				        Intent mIntent = new Intent(getApplicationContext(), ChatActivity.class);
				        mIntent.putExtra("chatName", sjonObj.getString("trueName"));
				        mIntent.putExtra("userId", sjonObj.getString("username"));
				        mIntent.putExtra("fromWhere", "1");
				        
				        // Each default is the key's own name, so a missing preference passes text
				        // like "sendImage" as the value.
				        mIntent.putExtra("sendTureNamne", pref.getString("truename", "sendTureNamne"));
						mIntent.putExtra("sendImage", pref.getString("imagepath", "sendImage"));
						mIntent.putExtra("senduuid", pref.getString("uuid", "senduuid"));
						
						
						mIntent.putExtra("reciveTureName", sjonObj.getString("trueName"));
						mIntent.putExtra("reciveImage", sjonObj.getString("logo"));
						mIntent.putExtra("reciveuuid", sjonObj.getString("uuid"));
						startActivity(mIntent);
						// Finishing removes this screen, so leaving the chat does not return here.
						finish();
					}else if(code == 1004){
						// Flag 0 makes secondaryAction rerun this registration.
						secondaryLogin(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 点赞
	 * ClassName:ActivityDongTai
	 */
	private final class AsyncZanTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... arg0) {

			try {
				Map<String, String> map = new HashMap<String, String>();
				// Sends the viewer's uuid and ticket with the profile's objectiveUuid.
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket",
						pref.getString("ticket", ""));
				map.put("objectiveUuid", objectiveUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				String ret = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead() + getString(R.string.zan_url),
						paramsPairs);
				return ret;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					ModelResult info = JsonUtil.parseResultJson(result);
					Log.i("code", info.getCode() + "");
					// On 1000 the count shown goes up by one locally (for example 4 to 5) and the
					// view is marked liked; on 1001 it is only marked liked, with the count
					// unchanged.
					if (info.getCode().equals("1000")) {
						zanNum = zanNum + 1;
						iv_zanNum.setText(zanNum + "");

						iv_zanNum.setSelected(true);

					} else if (info.getCode().equals("1001")) {
						iv_zanNum.setSelected(true);
					} else if (info.getCode().equals("1004")) {
						// Flag 3 makes secondaryAction send the like again.
						secondaryLogin(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
