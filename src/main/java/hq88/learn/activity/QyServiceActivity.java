/*
 * Shows a list of service contacts fetched from the server and opens a chat with the tapped one.
 * onCreate wires the views and listeners, then starts AsyncServiceTask, which posts the stored
 * uuid and ticket and, on code 1000, installs a QyServiceAdapter over the returned list. On code
 * 1004 it asks the base class to log in again, and a successful re-login calls secondaryAction,
 * which runs the same task again. The adapter field stays null until the first successful load,
 * and item taps read their rows from it.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.QyServiceAdapter;
import hq88.learn.huanxin.charui.activity.ChatActivity;
import hq88.learn.model.QyServiceModel;
import hq88.learn.model.QyServiceModelItem;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 权益服务列表
 * 
 * @ClassName: QyServiceActivity
 *
 */
public class QyServiceActivity extends ActivityFrame {

	private ListView lv_service_lin;
	private QyServiceAdapter adapter;
	private ImageView iv_qy_service_explain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qy_service);
		initView();
		initListener();
		new AsyncServiceTask().execute();
	}

	/**
	 * Closes the screen with the same slide animation that the base class's onBackPressed uses.
	 */
	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		lv_service_lin = (ListView) findViewById(R.id.lv_service_lin);
		iv_qy_service_explain = (ImageView) findViewById(R.id.iv_qy_service_explain);
	}

	@Override
	protected void initListener() {
		// The explain icon opens XueBaAlertDialog with the flag iv_qy_service, which makes that
		// dialog show the service picture instead of its default icon.
		iv_qy_service_explain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QyServiceActivity.this,
						XueBaAlertDialog.class);
				intent.putExtra("flag", "iv_qy_service");
				QyServiceActivity.this.startActivity(intent);
			}
		});
		lv_service_lin.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				QyServiceModelItem serviceItem = (QyServiceModelItem) adapter
						.getItem(position);
				Intent intent = new Intent(getApplicationContext(),
						ChatActivity.class);
				intent.putExtra("userId", serviceItem.getUsername());
				intent.putExtra("fromWhere", "1");
				intent.putExtra("chatName", serviceItem.getTrueName());
				// Sender details come from the shared preferences. When a key is missing, the
				// extra carries the literal default string, such as sendTureNamne, rather than
				// null.
				intent.putExtra("sendTureNamne",
						pref.getString("truename", "sendTureNamne"));
				intent.putExtra("sendImage",
						pref.getString("imagepath", "sendImage"));
				intent.putExtra("senduuid",
						pref.getString("uuid", "senduuid"));
				intent.putExtra("reciveTureName", serviceItem.getTrueName());
				intent.putExtra("reciveImage", serviceItem.getLogo());
				intent.putExtra("reciveuuid", serviceItem.getUuid());
				// Only the first five rows get a first-open check. Position 2 becomes case 3 and
				// calls SaveServiceState(3, intent), while position 5 and beyond fall to default
				// and never carry the service extra.
				switch (position+1) {
				case 1:
					SaveServiceState(1, intent);
					break;
				case 2:
					SaveServiceState(2, intent);
					break;
				case 3:
					SaveServiceState(3, intent);
					break;
				case 4:
					SaveServiceState(4, intent);
					break;
				case 5:
					SaveServiceState(5, intent);
					break;
				default:
					break;
				}
				startActivity(intent);
			}
		});
	}

	/**
	 * 注意：每个服务只在首次打开时附加 service 标记
	 * @param position
	 * @param intent
	 */
	private void SaveServiceState(int position, Intent intent) {
		// AppLearn keeps the state per row number. The first tap on row 3 adds the service extra
		// and sets the flag to true, so later taps on that row open the chat without it.
		if (!AppLearn.getInstance().getServiceState(position)) {
			intent.putExtra("service", "service");
			AppLearn.getInstance().setServiceMap(position, true);
		}
	}

	@Override
	protected void bindData() {

	}

	@Override
	public int secondaryAction(int flag) {
		// The base class calls this after a successful re-login. The flag is ignored, and the list
		// is requested again with the newly saved uuid and ticket.
		new AsyncServiceTask().execute();
		return 0;
	}

	private class AsyncServiceTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String _Result = null;
			try {
				Map<String, String> _Map = new HashMap<String, String>();
				String uuid = pref.getString("uuid", "");
				_Map.put("uuid", pref.getString("uuid", ""));
				_Map.put("ticket", pref.getString("ticket", ""));
				List<NameValuePair> _Param = new ArrayList<NameValuePair>();
				if (_Map != null && !_Map.isEmpty()) {
					Iterator<Entry<String, String>> iter = _Map.entrySet()
							.iterator();
					Entry<String, String> _Entry;
					while (iter.hasNext()) {
						_Entry = iter.next();
						_Param.add(new BasicNameValuePair(_Entry.getKey(),
								_Entry.getValue()));
					}
				}
				// Any exception, including a network failure, is printed and leaves the result
				// null. onPostExecute then ignores it, so the list stays as it was.
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
						+ getString(R.string.qy_service_url), _Param);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return _Result;
		}

		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					QyServiceModel QyResult = JsonUtil.parseQyService(result);
					// Codes other than 1000 and 1004 are dropped silently, as are parse errors
					// caught below.
					if (QyResult.getCode() == 1000) {
						adapter = new QyServiceAdapter(QyServiceActivity.this,
								QyResult.getList());
						lv_service_lin.setAdapter(adapter);
					}else if (QyResult.getCode() == 1004) {
						secondaryLogin(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
