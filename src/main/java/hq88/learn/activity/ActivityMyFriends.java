/*
 * Shows the signed-in user's friends as a list sorted by the pinyin first letter of each real
 * name, with a letter bar on the right that jumps to a section. The last cached list response is
 * drawn first. AsyncFriendsTask then fetches a fresh list, caches it and rebuilds the adapter.
 * Tapping a friend runs AsyncRegisterTask, which opens the chat screen; long-pressing opens a
 * confirm dialog whose OK result runs AsyncDeleteFriendsTask, which then reloads the list. A reply
 * code of 1004 from any task calls secondaryLogin with a flag, and secondaryAction takes that same
 * flag to resend the request.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterFriendList;
import hq88.learn.huanxin.charui.activity.AlertDialog;
import hq88.learn.huanxin.charui.activity.ChatActivity;
import hq88.learn.model.SortModel;
import hq88.learn.utility.NameParser;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.PinyinComparator;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;
import hq88.learn.view.MyFriendsBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能：我的好友列表界面
 */
public class ActivityMyFriends extends ActivityFrame{
	private TextView tv_suoLie_A,tv_show_noFriend;
	private ListView lv_friend;
	private MyFriendsBar view_bar;//右侧的快速索引条
	private AdapterFriendList adapter;

	private SharedPreferences pref;

	/**
	 * Index of the trailer row added after the sorted friends; it equals the number of real
	 * friends, so taps on that position are ignored.
	 */
	private int friendSum;

	/**
	 * Set by a long-press and read by AsyncDeleteFriendsTask, so it holds the friend chosen before
	 * the confirm dialog returned OK.
	 */
	private String delUuid;

	/**
	 * Filled from the tapped row before AsyncRegisterTask runs and read in its onPostExecute to
	 * build the chat intent.
	 */
	private String chatId,reciveTureName,reciveImage,reciveuuid;//要与谁聊天的username，聊天要传递的参
	private String friendName;

	/**
	 * 根据汉字与拼音关系表匹配，排序使用
	 */
	private NameParser characterParser;
	private List<SortModel> SourceDateList;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// initView must run before bindData, because bindData fills lv_friend and the bar, and the
		// list load closes the progress dialog that initView opens.
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		bindData();
		initListener();
	}
		
	//*************二级登录的响应函数选择**************
	@Override
	public int secondaryAction(int flag) {
		// Each flag matches a value this class passes to secondaryLogin on a 1004 reply: 0 from
		// the list task, 1 from the chat task and 2 from the delete task. The request that failed
		// is sent again.
		switch (flag) {
			case 0://好友列表页面
				new AsyncFriendsTask().execute();
				break;
			case 1://环信的单聊页面
				// Reuses friendName and the receiver fields kept from the last tap.
				new AsyncRegisterTask().execute(friendName);
				break;
			case 2://删除好友的二级登录
				new AsyncDeleteFriendsTask().execute();
				break;
		}
		return 0;
	}
	
	//*************初始化页面数据**************
	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_myfriends);
	}

	@Override
	protected void bindData() {
		characterParser = NameParser.getInstance();
		pinyinComparator = new PinyinComparator();
		
		pref = this.getShareData();		
		/*
		 * 本地缓存中获取已邀请好友
		 */
		loadInitUI(pref.getString("data_my_friends"+pref.getString("uuid", ""), ""));
		
		
		// The cached list was drawn just before, so the screen is not empty while this request
		// runs; the network result then replaces it.
		if (NetWorkHelper.isNetworkAvailable(this)) {
			new AsyncFriendsTask().execute();
		}else {
			// No list task runs to close the dialog from initView.
			CustomProgressDialog.dismissProgressDialog();
			showMsg(this.getString(R.string.net_access_error));
		}	
	}
	
	//***************初始化视图组件**************
	@Override
	protected void initView() {
		//创建一个Progress进度框，当请求网络数据操作时候，进行来提示
		CustomProgressDialog.createDialog(this,null,true);
		
		view_bar=(MyFriendsBar)this.findViewById(R.id.view_myfriend_bar);
		tv_suoLie_A=(TextView)this.findViewById(R.id.tv_myfriendbar_icon);
		lv_friend=(ListView)this.findViewById(R.id.lv_myfriend_lin);
		view_bar.setTextView(tv_suoLie_A);
		tv_show_noFriend=(TextView)this.findViewById(R.id.tv_show_no_friend);
		
	}
	
	//*******************响应函数接收***************
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The delete confirm dialog is the only screen started for a result here, so any OK result
		// counts as confirmation and requestCode is not checked.
		if(resultCode==RESULT_OK){
			new AsyncDeleteFriendsTask().execute();
		}
		
	}
	
	/**
	 * 返回按钮，关闭页面	
	 */
	public void back(View view) { 
		this.finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
    //***************各视图组件监听事件********************
	@Override
	protected void initListener() {
		lv_friend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// The last row is the count trailer, so it cannot be deleted.
				if (position != friendSum) {
					SortModel delInfo = (SortModel) adapter.getItem(position);
					String updataName = delInfo.getTrueName();
					delUuid = delInfo.getUuid();
					// The dialog's OK result reaches onActivityResult, which starts the delete for
					// delUuid.
					startActivityForResult(new Intent(ActivityMyFriends.this,AlertDialog.class).putExtra("titleIsCancel", true).putExtra("msg", "确认删除好友"+updataName+"？").putExtra("cancel", true), 2);
				}
				return true;
			}
		});
		
		lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (position!=friendSum) {
					SortModel friendInfo=(SortModel) adapter.getItem(position);
					friendName = friendInfo.getUsername();
					// Rows without a username are skipped, since the chat request sends it.
					if (friendName != null) {
						// AsyncRegisterTask closes this dialog when its reply comes.
						CustomProgressDialog.createDialog(ActivityMyFriends.this, null, true);
						reciveTureName = friendInfo.getTrueName();
						reciveImage =  friendInfo.getLogoPath();
						reciveuuid = friendInfo.getUuid();
						new AsyncRegisterTask().execute(friendName);
					}
				}
				
			}
		});
		
		view_bar.setOnTouchingLetterChangedListener(new MyFriendsBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置 
				int position = adapter == null ? -1 : adapter.getPositionForSection(s.charAt(0));
                // -1 means no list yet or no friend's name starts with that letter, so the list is not moved.
                if (position != -1) {
                	lv_friend.setSelection(position);
                }
			}
		
		});
	}

	//********************删除好友的异步请求*****************
	private final class AsyncDeleteFriendsTask extends AsyncTask<Void,Void,String>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// The session uuid and ticket from shared preferences go with every call; userUuid
				// names the friend to remove.
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("userUuid", delUuid);

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					// 迭代Map
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// 请求接口
				String json = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.delete_friend_url),
						paramsPairs);

				// Any exception returns null, which onPostExecute ignores without a message.
				return json;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					String code = new JSONObject(result).getString("code");					
					// On 1000 the whole list is fetched again rather than the row being removed
					// locally; on 1004 secondary login runs with flag 2 so the delete is retried;
					// other codes do nothing.
					if (code.equals("1000")) {
						new AsyncFriendsTask().execute();
						showMsg("删除好友成功");
					} else if (code.equals("1004")) {
						secondaryLogin(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	//**************初始化获取好友列表入口*******************
	private void loadInitUI(String jsonString) {
		try {				
			// An empty string is the default when no cache exists under this user's key, so the
			// first run waits for the network result.
			if (jsonString != null && ! "".equals(jsonString)) {  //本地存在数据						
				String code = new JSONObject(jsonString).getString("code");
				if (code.equals("1000")) {
					JSONArray	friendList = new JSONObject(jsonString).getJSONArray("list");
					// isNull(0) is true for an empty array as well as for a null first item, so an
					// empty list shows the no-friend text and hides the letter bar.
					if (! friendList.isNull(0)) {
						// A-Z数据源
						ArrayList<SortModel> FriendsList = new ArrayList<SortModel>();

						for (int i = 0; i < friendList.length(); i++) {
							JSONObject friendInfo=friendList.getJSONObject(i);
							SortModel friendItem = new SortModel();
							friendItem.setUuid(friendInfo.getString("uuid"));
							// The section letter comes from the real name, e.g. a name whose
							// pinyin is "li" goes under "L".
							friendItem.setFirstLetter(ParseFriends(friendInfo.getString("trueName")));
							friendItem.setLogoPath(friendInfo.getString("logo"));
							friendItem.setTrueName(friendInfo.getString("trueName"));
							friendItem.setUsername(friendInfo.getString("username"));
							FriendsList.add(friendItem);
						}

						// 根据a-z进行排序源数据
						Collections.sort(FriendsList, pinyinComparator);

						// The trailer is added after sorting so that it stays last. Its
						// first-letter field carries the friend count: with 5 friends it holds
						// "5", sits at index 5, and friendSum becomes 5.
						SortModel lastNum = new SortModel();
						lastNum.setFirstLetter(String.valueOf(FriendsList.size()));
						lastNum.setLogoPath("1");
						lastNum.setSex("1");
						lastNum.setTrueName("1");
						lastNum.setUsername("1");
						lastNum.setUuid("1");
						FriendsList.add(FriendsList.size(), lastNum);
						friendSum = FriendsList.size() - 1;

						adapter = new AdapterFriendList(getApplicationContext(), FriendsList);
						lv_friend.setAdapter(adapter);

						// The dialog from initView closes here only when the cache had friends;
						// otherwise it stays open until AsyncFriendsTask finishes.
						CustomProgressDialog.dismissProgressDialog();
						
					}else{						
						tv_show_noFriend.setVisibility(View.VISIBLE);
						view_bar.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds SortModel items from plain names using the same first-letter rule as ParseFriends,
	 * but sets only the name and the letter.
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setTrueName(date[i]);
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);

			String sortString = (pinyin + "#").substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setFirstLetter(sortString.toUpperCase());
			} else {
				sortModel.setFirstLetter("#");
			}
			mSortList.add(sortModel);
		}
		return mSortList;
	}

	/**
	 * 解析好友姓名
	 * 
	 * @param parseName
	 */
	private String ParseFriends(String parseName) {
		// The first letter of the pinyin decides the index section, e.g. a name spelled "zhang"
		// goes under "Z". Digits, symbols and an empty name go under "#".
		String sortString = (characterParser.getSelling(parseName) + "#").substring(0, 1).toUpperCase();
		String sort;
		if (sortString.matches("[A-Z]")) {
			sort = sortString.toUpperCase();
		} else {
			sort = "#";
		}
		return sort;
	}

	/**
	 * 获取好友列表，并排序
	 */
	private final class AsyncFriendsTask extends AsyncTask<Void,Void,String>{

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					// 迭代Map
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// 请求接口
				String json = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.all_friends_url),
						paramsPairs);

				return json;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					String code = new JSONObject(result).getString("code");
					
					if (code.equals("1000")) {
						//将所有好友，存入缓存区域
						editor.putString("data_my_friends"+pref.getString("uuid", ""), result).commit();
						
						JSONArray	friendList = new JSONObject(result).getJSONArray("list");
						// Parsing and the trailer row follow loadInitUI. This path also shows the
						// views again and clears the adapter when the list is empty, since a
						// cached list may already be on screen.
						if (! friendList.isNull(0)) {
							// A-Z数据源
							ArrayList<SortModel> FriendsList = new ArrayList<SortModel>();

							for (int i = 0; i < friendList.length(); i++) {
								JSONObject friendInfo=friendList.getJSONObject(i);
								SortModel friendItem = new SortModel();
								friendItem.setUuid(friendInfo.getString("uuid"));
								friendItem.setFirstLetter(ParseFriends(friendInfo.getString("trueName")));
								friendItem.setLogoPath(friendInfo.getString("logo"));
								friendItem.setTrueName(friendInfo.getString("trueName"));
								friendItem.setUsername(friendInfo.getString("username"));
								FriendsList.add(friendItem);
							}

							// 根据a-z进行排序源数据
							Collections.sort(FriendsList, pinyinComparator);

							SortModel lastNum = new SortModel();
							lastNum.setFirstLetter(String.valueOf(FriendsList.size()));
							lastNum.setLogoPath("1");
							lastNum.setSex("1");
							lastNum.setTrueName("1");
							lastNum.setUsername("1");
							lastNum.setUuid("1");
							FriendsList.add(FriendsList.size(), lastNum);
							friendSum = FriendsList.size() - 1;

							adapter = new AdapterFriendList(getApplicationContext(), FriendsList);
							lv_friend.setAdapter(adapter);
							tv_show_noFriend.setVisibility(View.GONE);
							view_bar.setVisibility(View.VISIBLE);
						}else{						
							tv_show_noFriend.setVisibility(View.VISIBLE);
							view_bar.setVisibility(View.GONE);
							lv_friend.setAdapter(null);
						}
					}else if (code.equals("1004")) {
						// Flag 0 makes secondaryAction fetch the list again.
						secondaryLogin(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs on every outcome, including a null reply and parse errors, so a list load never
			// leaves the dialog open.
			CustomProgressDialog.dismissProgressDialog();
		}
		
	}
		
	/**
	 * 跳转单人聊天
	 */
	private final class AsyncRegisterTask extends AsyncTask<String,Void,String>{

		@Override
		protected String doInBackground(String... params) {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("username", params[0]);

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					// 迭代Map
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
					}
				}
				// 请求接口
				String json = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.register_hx_friend_url),paramsPairs);
				return json;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					// The code is read as an int here, while the other two tasks compare it as a
					// string.
					int code = new JSONObject(result).getInt("code");
					
					if (code==1000) {
						Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
						// friendName is the chat userId; the receiver fields are the ones kept
						// from the tapped row.
						intent.putExtra("userId", friendName);
						intent.putExtra("fromWhere", "1");
						intent.putExtra("chatName", reciveTureName);
						// When a preference is missing, the default sent is the extra's own name.
						intent.putExtra("sendTureNamne", pref.getString("truename", "sendTureNamne"));
						intent.putExtra("sendImage", pref.getString("imagepath", "sendImage"));
						intent.putExtra("senduuid", pref.getString("uuid", "senduuid"));
						intent.putExtra("reciveTureName", reciveTureName);
						intent.putExtra("reciveImage", reciveImage);
						intent.putExtra("reciveuuid", reciveuuid);

						startActivity(intent);	
						// The dialog is closed on every reply but 1004, where it stays open while
						// the chat request is retried after secondary login.
						CustomProgressDialog.dismissProgressDialog();
						
					}else if (code==1004) {
						secondaryLogin(1);
					}else {
						CustomProgressDialog.dismissProgressDialog();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					CustomProgressDialog.dismissProgressDialog();
				}
			}else {
				CustomProgressDialog.dismissProgressDialog();
			}
		}
		
	}
	
}
