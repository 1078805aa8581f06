/*
 * Searches users by the keyword and job id from the launching intent and lists them, loading
 * further pages as the list is scrolled to its last row. bindData resets paging, shows a progress
 * dialog and starts AsyncAddFriendsTask. The task posts the credentials, search terms, pageNo and
 * a rows value, and on the UI thread either builds a new AddFriendAdapter or appends to the
 * existing one, as isLoadPage says. The totalPages in each reply bounds the scroll loader. Tapping
 * a row opens ActivityDongTai for that user, and reply code 1004 calls secondaryLogin(0).
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AddFriendAdapter;
import hq88.learn.huanxin.charui.activity.AlertDialog;
import hq88.learn.model.AddFriendListModel;
import hq88.learn.model.AddFriendModel;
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
 * 搜索好友展示模块
 * <p>
 * Lists users matching the keyword and job from the launching intent, and loads the next page
 * when scrolling reaches the end.
 */

public class ActiviySearchFriend extends ActivityFrame {

	private ImageView im_back_setting;
	private TextView tv_title;
	private ListView lv_add_friend_data;
	private AddFriendAdapter adapter;
	private String jobUuid;// 职业
	private String jobName;// 职业
	private String keyWord;// 关键字
	/**
	 * The background task reads pageNo when it builds its request, so the scroll handler changes
	 * it before starting the task.
	 */
	private int pageNo=1;
	/**
	 * Set true by the first scroll load and reset only in bindData, so every later reply appends
	 * instead of replacing the adapter.
	 */
	private boolean isLoadPage;
	/**
	 * Starts at 1 in bindData, so no extra page is requested until a reply reports more.
	 */
	private int totalPages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();

	}

	@Override
	public int secondaryAction(int flag) {
		// Flag 0: the search again after a re-login.
		if (flag == 0) {
			new AsyncAddFriendsTask().execute(keyWord, jobUuid);
		}
		return 0;
	}

	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_search_friends);

	}

	@Override
	protected void initView() {
		im_back_setting = (ImageView) findViewById(R.id.im_back_setting);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lv_add_friend_data = (ListView) findViewById(R.id.lv_add_friend_data);
	}

	@Override
	protected void initListener() {
		im_back_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lv_add_friend_data.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Runs only when scrolling stops with the last row visible. Example: with
				// totalPages 3 and pageNo 1, two loads run (pages 2 and 3); at pageNo 3 the page
				// check fails and nothing is sent.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
				   // Loads more only while pages remain: totalPages holds the server's page count.
				   if(pageNo<totalPages)
					{
						pageNo++;
						// The dialog is shown before the network check, so the offline branch has
						// to dismiss it.
						CustomProgressDialog.createDialog(ActiviySearchFriend.this, "加载更多...", true);
						if (NetWorkHelper.isNetworkAvailable(ActiviySearchFriend.this)) {
							isLoadPage=true;
							new AsyncAddFriendsTask().execute(keyWord, jobUuid);
						}
						else
						{
							// No request is sent: the page is asked for again on the next scroll.
							pageNo--;
							CustomProgressDialog.dismissProgressDialog();
							Toast.makeText(ActiviySearchFriend.this, getString(R.string.net_access_error), Toast.LENGTH_SHORT).show();
						}		
					}
				}
			}	

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		lv_add_friend_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String uuid = pref.getString("uuid", "");
				String ticket = pref.getString("ticket", "");
				AddFriendListModel friendInfo = (AddFriendListModel) adapter.getList().get(position);
				// The chosen user's uuid goes out as objectiveUuid, next to the viewer's own uuid
				// and ticket from preferences.
				String objectiveUuid = friendInfo.getUuid();
				Intent intent = new Intent(getApplicationContext(), ActivityDongTai.class);
				intent.putExtra("uuid", uuid);
				intent.putExtra("ticket", ticket);
				intent.putExtra("objectiveUuid", objectiveUuid);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void bindData() {
		jobUuid = getIntent().getStringExtra("jobUuid");
		keyWord = getIntent().getStringExtra("keyWord");
		jobName = getIntent().getStringExtra("jobName");
		// Missing extras become empty strings, so the title does not show the text "null" and no
		// null parameter is posted.
		if (jobUuid == null) {
			jobUuid = "";
		}
		if (keyWord == null) {
			keyWord = "";
		}
		if (jobName == null) {
			jobName = "";
		}
		tv_title.setText(keyWord + jobName);

		pageNo = 1;
		totalPages=1;
		isLoadPage=false;
		// Drops any earlier adapter from the list view before the first page arrives.
		lv_add_friend_data.setAdapter(null);
		CustomProgressDialog.createDialog(this, "", true);
		new AsyncAddFriendsTask().execute(keyWord, jobUuid);
	}

	private final class AsyncAddFriendsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();

				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("keyword", params[0]);
				map.put("jobUuid", params[1]);
				map.put("pageNo", pageNo+"");
				map.put("rows", 1000+"");

				String _Result = null;
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();

				if (map != null) {
					if (!map.isEmpty()) {
						for (Map.Entry<String, String> entry : map.entrySet()) {
							paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
						}
					}
				}
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.search_friend_url), paramsPairs);
				return _Result;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					AddFriendModel _result = JsonUtil.parseAddFriend(result);
					Log.i("yafend",_result.toString());
					if (_result.getCode() == 1000) {
						// Updated from every successful reply; a value Integer.parseInt cannot
						// read throws and ends in the catch with a failure message.
						totalPages=Integer.parseInt(_result.getTotalPages());
						ArrayList<AddFriendListModel> list = _result.getList();
						if (list != null && list.size() > 0) {
							// The first load leaves isLoadPage false and sets a new adapter; only
							// replies to scroll loads append through updata.
							if(isLoadPage)
							{
								adapter.updata(list);
								CustomProgressDialog.dismissProgressDialog();
							}
							else
							{
							adapter = new AddFriendAdapter(getApplicationContext(), list);
							lv_add_friend_data.setAdapter(adapter);
							CustomProgressDialog.dismissProgressDialog();
							}
						} else {
							// An empty list, on the first page or a later one, opens the imported
							// AlertDialog activity with a not-found message.
							startActivity(new Intent(getApplicationContext(), AlertDialog.class).putExtra("msg", "没有找到好友！")); 
							CustomProgressDialog.dismissProgressDialog();
						}
					} else if (_result.getCode() == 1004) {
						secondaryLogin(0);
					} else {
						showMsg("链接服务器失败！");
					}
				} else {
					showMsg("链接服务器失败！");
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg("链接服务器失败！");
			}
			// Runs after every branch, so the progress dialog is also closed after failures and
			// the re-login call.
			CustomProgressDialog.dismissProgressDialog();
		}
	}
}
