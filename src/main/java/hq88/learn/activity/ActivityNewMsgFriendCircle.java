package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterUnReadMsg;
import hq88.learn.model.UnReadMsgFriendCircles;
import hq88.learn.model.UnReadMsgFriendCirclesItem;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 学圈新消息：别人对我的心情的新喜欢和评论，点一条进该心情的详情
 */
public class ActivityNewMsgFriendCircle extends ActivityFrame {

	private ImageView iv_title_back;
	private ListView lv_unread_msg;
	private TextView tv_no_msg;
	private List<UnReadMsgFriendCirclesItem> list = new ArrayList<UnReadMsgFriendCirclesItem>();
	private AdapterUnReadMsg adapter;
	private String openedMoodUuid;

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
		if (flag == 0) {
			new AsyncUnReadMsgTask().execute();
		}
		return 0;
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_new_msg_friendcircle);
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		lv_unread_msg = (ListView) findViewById(R.id.lv_unread_msg);
		tv_no_msg = (TextView) findViewById(R.id.tv_no_msg);
	}

	@Override
	protected void initListener() {
		iv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_unread_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openedMoodUuid = list.get(position).getMoodUuid();
				Intent intent = new Intent(ActivityNewMsgFriendCircle.this, ActivityNewMsgDetail.class);
				intent.putExtra("moodUuid", openedMoodUuid);
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void bindData() {
		adapter = new AdapterUnReadMsg(this, list);
		lv_unread_msg.setAdapter(adapter);
		CustomProgressDialog.createDialog(this, null, true);
		new AsyncUnReadMsgTask().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 详情页删了这条心情（结果码200）：去掉它的消息
		if (requestCode == 0 && resultCode == 200 && openedMoodUuid != null) {
			for (Iterator<UnReadMsgFriendCirclesItem> it = list.iterator(); it.hasNext();) {
				if (openedMoodUuid.equals(it.next().getMoodUuid())) {
					it.remove();
				}
			}
			adapter.notifyDataSetChanged();
			tv_no_msg.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 取新消息列表（取过即算已读）
	 */
	private final class AsyncUnReadMsgTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				Map<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				for (Map.Entry<String, String> entry : map.entrySet()) {
					paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				return SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.friend_circls_newmessage_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					UnReadMsgFriendCircles msgs = JsonUtil.parseUnReadMsgFriendCircles(result);
					if (msgs.getCode() == 1000) {
						secondaryLoginTimes = 0;
						list.clear();
						if (msgs.getList() != null) {
							list.addAll(msgs.getList());
						}
						adapter.notifyDataSetChanged();
						tv_no_msg.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
						// 已读过了，首页的新消息提示也清掉
						AppLearn.getInstance().setUnReadMsg(null);
					} else if (msgs.getCode() == 1004 && secondaryLoginTimes < 5) {
						secondaryLoginTimes++;
						secondaryLogin(0);
						return;
					} else {
						showMsg("请求服务器失败，请重新登录！");
					}
				} else {
					showMsg(getString(R.string.net_access_error));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			CustomProgressDialog.dismissProgressDialog();
		}
	}
}
