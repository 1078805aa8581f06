/*
 * An Android screen where the user ticks emails in a list and deletes them on the server. onCreate
 * runs initVariable, initView, initListener and bindData in that order. Per-position ticks live in
 * the map from AdapterEmailDelete.getIsSelected(), and checkNum keeps their count for the label.
 * Confirming through ActivityAlertDialog joins the ticked ids into mailUuid and starts
 * AsyncEmailDeleteTask. On success the ids are dropped from AppLearn's cached list and the screen
 * finishes with a result code.
 */
package hq88.learn.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterEmailDelete;
import hq88.learn.model.ModelEmailInfo;
import hq88.learn.model.ModelResultInt;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityEmailDelete extends ActivityFrame {

	/**
	 * Item clicks and the select-all box raise and lower this count; it feeds the red number in
	 * tv_select and decides which label tv_complete shows.
	 */
	private int checkNum = 0; // 记录选中的条目数量
	private TextView tv_complete; // onclic 响应事件 完成
	private CheckBox bt_select_all; // 全选
	private ListView lv_delete; // 显示数据的listview
	private TextView tv_select; // 已经选择条目数量
	private AdapterEmailDelete mAdapter;
	private SharedPreferences pref;
	private int pageNo = 1;
	private int mTotal;
	private String mailUuid = ""; // 需要删除的邮件
	private Context ctx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initVariable sets the layout before initView looks up views, and
		// listeners and the adapter binding need both.
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_email_delete);
		mAdapter = new AdapterEmailDelete(this);
		pref = getShareData();
		ctx = this;
	}

	@Override
	protected void initView() {
		tv_complete = (TextView) findViewById(R.id.tv_email_complete); // 完成
		bt_select_all = (CheckBox) findViewById(R.id.cb_email_select_all); // 全选
		lv_delete = (ListView) findViewById(R.id.lv_email_delete); // 显示listview
		tv_select = (TextView) findViewById(R.id.tv_email_selete); // 显示选中的条目数量

	}

	@Override
	protected void initListener() {
		tv_complete.setOnClickListener(new MyOnClickListener());

		bt_select_all
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (mAdapter == null) {
							return;
						}
						// Select-all marks every position from 0 to size-1 and sets checkNum
						// outright, so 5 emails give 5 whatever was ticked before.
						if (isChecked) { // 全选
							for (int i = 0; i < mAdapter.getList().size(); i++) {
								AdapterEmailDelete.getIsSelected().put(i, true); // 将所有条目都设置为选中状态
							}
							checkNum = mAdapter.getList().size();
							dataChanged(); // 刷新listview和TextView的显示

						} else { // 全不选

							// Only entries that were true decrease checkNum, so the count falls
							// back by the number actually unticked.
							for (int i = 0; i < mAdapter.getList().size(); i++) {
								if (AdapterEmailDelete.getIsSelected().get(i)) {
									AdapterEmailDelete.getIsSelected().put(i, false);
									checkNum--; // 数量减1
								}
							}
							dataChanged(); // 刷新listview和TextView的显示
						}
					}
				});

		// 响应listview 中的item 的点击事件
		lv_delete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's holder comes from the view tag; the checkbox is toggled first and its
				// new state is stored in the map under this position.
				AdapterEmailDelete.Holder holder = (AdapterEmailDelete.Holder) view.getTag();
				holder.cbSelect.toggle(); // 在每次获取点击的item时将对于的checkbox状态改变，同时修改map的值
				AdapterEmailDelete.getIsSelected().put(position, holder.cbSelect.isChecked());
				if (holder.cbSelect.isChecked() == true) {
					checkNum++;
					holder.llSelecteItem.setSelected(true);
				} else {
					checkNum--;
					holder.llSelecteItem.setSelected(false);
				}
				String _Selected = "<font color=red>" + checkNum + "</font>";
				String _checkNum = getString(R.string.email_selete_tv,
						_Selected);
				tv_select.setText(Html.fromHtml(_checkNum));
				tv_complete.setText(getString(R.string.email_delete_tv));

				if (!tv_complete.getText().equals(
						getString(R.string.email_delete_tv))
						&& checkNum > 0) {
					tv_complete.setText(getString(R.string.email_delete_tv));
				}
				// Because the label was just reset to the delete text, it ends as the complete
				// text only when checkNum is 0, and that text makes a click close the screen
				// instead of asking.
				if (tv_complete.getText().equals(
						getString(R.string.email_delete_tv))
						&& checkNum == 0) {
					tv_complete.setText(getString(R.string.email_complete));
				}

			}

		});
	}

	@Override
	protected void bindData() {
		lv_delete.setAdapter(mAdapter); // 绑定数据
		// The count is wrapped in a red font tag and rendered through Html.fromHtml inside the
		// formatted string resource.
		String _Selected = "<font color=red>" + checkNum + "</font>";
		String _checkNum = getString(R.string.email_selete_tv, _Selected);
		tv_select.setText(Html.fromHtml(_checkNum));
		tv_complete.setText(getString(R.string.email_delete_tv));
	}

	private void dataChanged() {
		// 通知listView刷新
		mAdapter.notifyDataSetChanged();
		String _Selected = "<font color=red>" + checkNum + "</font>";
		String _checkNum = getString(R.string.email_selete_tv, _Selected);
		tv_select.setText(Html.fromHtml(_checkNum));
		tv_complete.setText(getString(R.string.email_delete_tv));
	}

	private final class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_email_complete: // 完成
				// The label text chooses the action: the delete text opens the confirmation screen
				// with request code 20, any other text closes this screen.
				if (tv_complete.getText().equals(
						getString(R.string.email_delete_tv))) {
					Intent intent50 = new Intent(ActivityEmailDelete.this,
							ActivityAlertDialog.class);
					intent50.putExtra("activity", "确认删除所选的选项吗？");
					startActivityForResult(intent50, 20);
				} else {
					ActivityEmailDelete.this.finish();
				}
				break;
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 5 starts a deletion; requestCode is not checked.
		if (5 == resultCode) {
			// 发网络请求删除邮件
			List<ModelEmailInfo> _List = AppLearn.getInstance().getmList();
			HashMap<Integer, Boolean> _Map = AdapterEmailDelete.getIsSelected();
			// Reset so a second confirmation does not append to the ids built by the first.
			mailUuid = ""; // 每次确认重新拼接所选邮件
			Iterator<Map.Entry<Integer, Boolean>> iter = _Map.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Boolean> entry = iter.next();
				Integer key = entry.getKey();
				Boolean val = entry.getValue();
				if (val) {
					// Map keys are list positions looked up in AppLearn's list; with positions 0
					// and 2 ticked and ids a and c this builds "a,c," in the map's iteration
					// order.
					mailUuid = mailUuid + _List.get(key).getMialUuid() + ",";
				}
			}
			// Strips the trailing comma, turning "a,c," into "a,c".
			if (mailUuid != null && mailUuid != "") {
				mailUuid = mailUuid.substring(0, mailUuid.lastIndexOf(","));
			}
			// With nothing ticked no request is made; otherwise the network is checked before the
			// task starts.
			if (mailUuid != "") {
				if (NetWorkHelper.isNetworkAvailable(ctx)) {
					new AsyncEmailDeleteTask().execute();
				} else {
					showMsg(getString(R.string.net_access_error));
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private final class AsyncEmailDeleteTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Session values come from shared preferences, defaulting to empty strings.
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("mailUuid", mailUuid);

				Log.i("EmailDelete", "mailUuid=" + mailUuid);
				String flag;
				// A "from" extra of "get" sends mailType receive, any other value sends; the same
				// extra later picks result 103 or 104.
				if ("get".equals(getIntent().getExtras().getString("from"))) {
					flag = "receive";
				} else {
					flag = "send";
				}
				Log.i("EmailDelete", "flag=" + flag);
				map.put("mailType", flag);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}

				// Any exception in building or posting leaves result null, which onPostExecute
				// reports as a busy server.
				result = SimpleClient.doPost(
						AppLearn.getInstance().getApiHead()
								+ getString(R.string.email_delete_url),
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
					ModelResultInt _Info = JsonUtil
							.parseResultIntJson(result);
					// Code 1000 removes each deleted id from the cached list and finishes; 1004
					// calls secondaryLogin(0); any other code leaves the screen open without a
					// message.
					if (_Info.getCode() == 1000) {
						showMsg(_Info.getMessage());
						String[] arr = mailUuid.split(",");
						for (String mm : arr) {
							AppLearn.getInstance().deleteData(mm);
						}

						if (ActivityEmailDelete.this.getIntent().getExtras().getString("from").equals("get")) {
							setResult(103);
						} else {
							setResult(104);
						}
						ActivityEmailDelete.this.finish();
					} else if (_Info.getCode() == 1004) {
						secondaryLogin(0);
					}
				} else {
					showMsg("服务器忙！");
					ActivityEmailDelete.this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				showMsg("邮件删除失败！");
				ActivityEmailDelete.this.finish();
			}
		}
	}

	/* 二次登陆 */
	public int secondaryAction(int flag) {
		// Flag 0 reruns the delete request with the mailUuid already built; the method returns 0
		// in every case.
		if (flag == 0) {
			new AsyncEmailDeleteTask().execute();
		}
		return 0;
	}
}
