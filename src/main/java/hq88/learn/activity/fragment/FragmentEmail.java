/*
 * Shows a paged mail list with an inbox tab and an outbox tab that share one ListView and the
 * list, total count and unread count held in the AppLearn singleton. Each switch to a tab clears
 * that shared data, sets a fresh adapter, and shows that tab's cached first page from preferences
 * at once, or a progress dialog if nothing is cached. It then starts a background POST with uuid,
 * ticket and page number, and appends the parsed page. An idle scroll to the last row asks for the
 * next page while the list is shorter than the total count. Results from child screens refresh the
 * adapters and summary by result code, and a 1004 answer calls secondaryLogin with the same 0/1
 * flag that secondaryAction maps back to the inbox or outbox request.
 */
package hq88.learn.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.ActivityEmailDelete;
import hq88.learn.activity.ActivityEmailDetail;
import hq88.learn.activity.ActivityEmailSend;
import hq88.learn.adapter.AdapterEmail;
import hq88.learn.adapter.AdapterEmail_send;
import hq88.learn.model.ModelEmailInfo;
import hq88.learn.model.ModelEmailInfos;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentEmail extends FragmentBase
{
	/**
	 * Inbox adapter; a new one replaces it in bindData and on every switch to the inbox tab.
	 */
	private AdapterEmail					mAdapter;
	/**
	 * Outbox adapter; it is created only in the outbox tab click case.
	 */
	private AdapterEmail_send				mAdapter_send;
	private RelativeLayout					rl_back;
	private ImageView						input;//录入
	private ImageView						delete;//删除
	/**
	 * Last parsed answer, written by both cache loaders and both tasks, so it holds whichever
	 * parse ran most recently.
	 */
	private ModelEmailInfos					jsonCache;
	private ListView						mListView;
	private TextView						tv_box;
	private LinearLayout					inbox,outbox,linear_email_send_count;
	private TextView 						tv_get,tv_send,tv_send_count;
	private ImageView						iv_get,iv_send;
	/**
	 * One-based inbox page sent as "pageNo"; reset to 1 on each inbox load and raised by one per
	 * bottom-of-list fetch.
	 */
	private int pageNo=1;
	/**
	 * Outbox counterpart of pageNo, sent by AsyncSendEmailTask.
	 */
	private int pageNo_send=1;
	/**
	 * One listener class dispatches on the view id; initListener gives each clickable view its own
	 * instance.
	 */
	private class MyOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.rl_title_eamil:
					// The stored origin picks the back action: the main screen opens the menu, the
					// my-email screen finishes with a slide, and any other value, including the
					// empty default, does nothing.
					String from = pref.getString("FragmentEmailFrom", "");
					if ("ActivityMain".equals(from))
					{
						((ActivityBase) getActivity()).showMenu();
					}else if ("ActivityMyEmail".equals(from)){
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		            }
					break;

				case R.id.iv_delete://删除
				{
					// Request code 10 is not checked later; onActivityResult branches only on the
					// result code.
					Intent _Intent=new Intent();
					_Intent.setClass(getActivity(), ActivityEmailDelete.class);
					// The delete screen is told "get" only while the inbox summary is shown.
					if(tv_box.getVisibility()==View.VISIBLE){
						_Intent.putExtra("from", "get");
					}else{
						_Intent.putExtra("from", "send");
					}
					startActivityForResult(_Intent,10);
				}
					break;
				case R.id.iv_input://录入
					openActivity(ActivityEmailSend.class);
					break;
				case R.id.linear_course_get://收件箱
					// The selected states must be set before the task starts, because each task's
					// onPostExecute checks them to drop an answer for the other tab.
					inbox.setSelected(true);
					outbox.setSelected(false);
					iv_get.setImageResource(R.drawable.xinfeng01);
					tv_get.setTextColor(Color.WHITE);
					iv_send.setImageResource(R.drawable.xinfeng03);
					tv_send.setTextColor(Color.BLACK);
					linear_email_send_count.setVisibility(View.GONE);
					tv_box.setVisibility(View.VISIBLE);
					// Both tabs share the AppLearn list, so it is cleared and the page reset
					// before the new adapter and the cached rows are added.
					AppLearn.getInstance().deleteAllData();
					pageNo=1;
					mAdapter = new AdapterEmail(getActivity());
					mListView.setAdapter(mAdapter);
					// The cached page shows at once; when page 1 arrives from the network, the
					// task clears the shared list again so these rows are replaced, not doubled.
					loadInitUIGet(pref.getString("data_email_get", ""));
					new AsyncEmailTask().execute();
					break;
				case R.id.linear_course_send://发件箱
					inbox.setSelected(false);
					outbox.setSelected(true);
					iv_send.setImageResource(R.drawable.xinfeng04);
					tv_send.setTextColor(Color.WHITE);
					iv_get.setImageResource(R.drawable.xinfeng02);
					tv_get.setTextColor(Color.BLACK);
					linear_email_send_count.setVisibility(View.VISIBLE);
					tv_box.setVisibility(View.GONE);
					AppLearn.getInstance().deleteAllData();
					pageNo_send=1;
					mAdapter_send = new AdapterEmail_send(getActivity());
					mListView.setAdapter(mAdapter_send);
					loadInitUISend(pref.getString("data_email_send", ""));
					new AsyncSendEmailTask().execute();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Parses cached inbox JSON and, on code 1000, fills the summary and appends rows and both
	 * counts to AppLearn. For example, total 12 and unread 3 become "<font color=red>12</font>"
	 * and "<font color=red>3</font>", which are passed to the email_box format and rendered as
	 * HTML. Empty or null data opens a progress dialog that AsyncEmailTask dismisses, and a parse
	 * failure is only printed.
	 */
	private void loadInitUIGet(final String data){
		if(data!=null&&!"".equals(data))
		{
			try
			{
				jsonCache = JsonUtil.parseEmailJson(data);
				if(jsonCache.getCode()==1000)
				{
					CustomProgressDialog.dismissProgressDialog();
					String _Total = "<font color=red>" + jsonCache.getTotalCount() + "</font>";
					String _UnRead = "<font color=red>" + jsonCache.getUnreadCount() + "</font>";
					String _Box = getString(R.string.email_box, new Object[]{_Total,_UnRead});
					tv_box.setVisibility(View.VISIBLE);
					tv_box.setText(Html.fromHtml(_Box));
					AppLearn.getInstance().addData(jsonCache.getList());
					AppLearn.getInstance().setTotalCount(jsonCache.getTotalCount());
					AppLearn.getInstance().setUnreadCount(jsonCache.getUnreadCount());
					mAdapter.notifyDataSetChanged();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			CustomProgressDialog.createDialog(getActivity(), null, true);
		}
	}

	/**
	 * Outbox form of loadInitUIGet: it writes the total to tv_send_count and does not touch the
	 * unread count; empty data also opens the progress dialog.
	 */
	private void loadInitUISend(final String data){
		if(data!=null&&!"".equals(data))
		{
			try
			{
				jsonCache = JsonUtil.parseEmailJson(data);
				if(jsonCache.getCode()==1000)
				{
					tv_send_count.setText(jsonCache.getTotalCount()+"");
					AppLearn.getInstance().addData(jsonCache.getList());
					AppLearn.getInstance().setTotalCount(jsonCache.getTotalCount());
					mAdapter_send.notifyDataSetChanged();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			CustomProgressDialog.createDialog(getActivity(), null, true);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is inflated with a null parent, so full-size layout params are set on it by
		// hand.
		View view = inflater.inflate(R.layout.activity_email, null);
		WindowManager.LayoutParams _LayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(_LayoutParams);
		rl_back = (RelativeLayout) view.findViewById(R.id.rl_title_eamil);
		input = (ImageView) view.findViewById(R.id.iv_input);
		delete = (ImageView) view.findViewById(R.id.iv_delete);
		mListView = (ListView) view.findViewById(R.id.lv_data);
		tv_box = (TextView) view.findViewById(R.id.tv_box);
		inbox= (LinearLayout) view.findViewById(R.id.linear_course_get);
		outbox= (LinearLayout) view.findViewById(R.id.linear_course_send);
		tv_get= (TextView) view.findViewById(R.id.tv_course_get);
		tv_send= (TextView) view.findViewById(R.id.tv_course_send);
		iv_get= (ImageView) view.findViewById(R.id.iv_course_get);
		iv_send= (ImageView) view.findViewById(R.id.iv_course_send);
		tv_send_count= (TextView) view.findViewById(R.id.tv_send_count);
		linear_email_send_count= (LinearLayout) view.findViewById(R.id.linear_email_send_count);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Sets the inbox as the first tab, matching the inbox click case, before bindData loads
		// inbox data.
		inbox.setSelected(true);
		outbox.setSelected(false);
		linear_email_send_count.setVisibility(View.GONE);
		tv_box.setVisibility(View.VISIBLE);
		iv_get.setImageResource(R.drawable.xinfeng01);
		tv_get.setTextColor(Color.WHITE);
		iv_send.setImageResource(R.drawable.xinfeng03);
		tv_send.setTextColor(Color.BLACK);
		bindData();
		initListener();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Listeners are attached only after bindData has set mAdapter, which the scroll and item
	 * handlers read.
	 */
	protected void initListener()
	{
		rl_back.setOnClickListener(new MyOnClickListener());
		input.setOnClickListener(new MyOnClickListener());
		delete.setOnClickListener(new MyOnClickListener());
		inbox.setOnClickListener(new MyOnClickListener());
		outbox.setOnClickListener(new MyOnClickListener());
		mListView.setOnItemClickListener(new MyOnItemClickListener());
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the idle state is handled, so at most one page request starts per scroll
				// gesture.
				switch (scrollState) {
					// 当不滚动时
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// 判断滚动到底部
						if(tv_box.getVisibility()==View.VISIBLE) {
							// Loads more when the last row is visible. For example, with 20 rows
							// shown and a total of 45, page 2 is requested; once 45 rows are held,
							// no request is made. The total compared is whatever the last loader
							// stored in AppLearn.
							if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
								if (mAdapter.getList().size() < AppLearn.getInstance().getTotalCount()) {
									pageNo++;
									new AsyncEmailTask().execute();
								}
							}
						}else{
							// Outbox tab, detected by the hidden inbox summary, pages with
							// pageNo_send and the outbox adapter.
							if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
								if (mAdapter_send.getList().size() < AppLearn.getInstance().getTotalCount()) {
									pageNo_send++;
									new AsyncSendEmailTask().execute();
								}
							}
						}
						break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * Initial inbox load. The summary stays hidden until cached or fetched data with code 1000
	 * shows it, so the tab checks based on tv_box treat the screen as the outbox until then.
	 */
	protected void bindData()
	{
		mAdapter = new AdapterEmail(getActivity());
		mListView.setAdapter(mAdapter);
		tv_box.setVisibility(View.GONE);
		AppLearn.getInstance().deleteAllData();
		pageNo=1;
		loadInitUIGet(pref.getString("data_email_get", ""));
		new AsyncEmailTask().execute();
	}

	/**
	 * Started without a request code, so screens opened this way, such as the compose screen,
	 * return nothing to onActivityResult.
	 */
	protected void openActivity(Class<?> pClass)
	{
		Intent _Intent = new Intent();
		_Intent.setClass(getActivity(), pClass);
		startActivity(_Intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 101, 102 and 103 show the inbox summary and refresh the inbox adapter, while 100,
		// 104 and 105 show the outbox count bar and refresh the outbox adapter. Each branch
		// rebuilds the summary from the AppLearn counts, and any other code changes nothing. Tab
		// selection, icons and colours are not changed here.
		if(resultCode==101)
		{
			mAdapter.notifyDataSetChanged();
			String _Total = "<font color=red>" + AppLearn.getInstance().getTotalCount()+ "</font>";
			String _UnRead = "<font color=red>" + AppLearn.getInstance().getUnreadCount()+ "</font>";
			String _Box = getString(R.string.email_box, new Object[]{_Total,_UnRead});
			tv_box.setVisibility(View.VISIBLE);
			linear_email_send_count.setVisibility(View.GONE);
			tv_box.setText(Html.fromHtml(_Box));
		}
		else  if(resultCode==105)
		{
			// The summary text is rebuilt even though it is hidden in this branch, so it is
			// already current when the inbox is shown.
			mAdapter_send.notifyDataSetChanged();
			String _Total = "<font color=red>" + AppLearn.getInstance().getTotalCount()+ "</font>";
			String _UnRead = "<font color=red>" + AppLearn.getInstance().getUnreadCount()+ "</font>";
			String _Box = getString(R.string.email_box, new Object[]{_Total,_UnRead});
			tv_box.setVisibility(View.GONE);
			linear_email_send_count.setVisibility(View.VISIBLE);
			tv_box.setText(Html.fromHtml(_Box));
		}
		else  if(resultCode==102)
		{
			linear_email_send_count.setVisibility(View.GONE);
			tv_box.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
			String _Total = "<font color=red>" + AppLearn.getInstance().getTotalCount()+ "</font>";
			String _UnRead = "<font color=red>" + AppLearn.getInstance().getUnreadCount()+ "</font>";
			String _Box = getString(R.string.email_box, new Object[]{_Total,_UnRead});
			tv_box.setText(Html.fromHtml(_Box));
		}
		else  if(resultCode==103)
		{
			String _Total = "<font color=red>" + AppLearn.getInstance().getTotalCount()+ "</font>";
			String _UnRead = "<font color=red>" + AppLearn.getInstance().getUnreadCount()+ "</font>";
			String _Box = getString(R.string.email_box, new Object[]{_Total,_UnRead});
			tv_box.setVisibility(View.VISIBLE);
			linear_email_send_count.setVisibility(View.GONE);
			tv_box.setText(Html.fromHtml(_Box));
			mAdapter.notifyDataSetChanged();
		}
		else  if(resultCode==100)
		{
			linear_email_send_count.setVisibility(View.VISIBLE);
			tv_box.setVisibility(View.GONE);
			mAdapter_send.notifyDataSetChanged();
			String _Total = "<font color=red>" + AppLearn.getInstance().getTotalCount()+ "</font>";
			String _UnRead = "<font color=red>" + AppLearn.getInstance().getUnreadCount()+ "</font>";
			String _Box = getString(R.string.email_box, new Object[]{_Total,_UnRead});
			tv_box.setText(Html.fromHtml(_Box));
		}
		else  if(resultCode==104)
		{
			String _Total = "<font color=red>" + AppLearn.getInstance().getTotalCount()+ "</font>";
			String _UnRead = "<font color=red>" + AppLearn.getInstance().getUnreadCount()+ "</font>";
			String _Box = getString(R.string.email_box, new Object[]{_Total,_UnRead});
			tv_box.setVisibility(View.GONE);
			linear_email_send_count.setVisibility(View.VISIBLE);
			tv_box.setText(Html.fromHtml(_Box));
			mAdapter_send.notifyDataSetChanged();
		}
	}

	/**
	 * Fetches one inbox page. Any exception in the request leaves the result null, so
	 * onPostExecute only closes the dialog.
	 */
	private final class AsyncEmailTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String result = null;
			try
			{
				// Form fields are copied from a HashMap, so their order in the POST body is not
				// fixed.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("pageNo", pageNo+"");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty())
				{
					for (Map.Entry<String, String> entry : map.entrySet())
					{
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				// 发起post请求
				result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.email_list_url),paramsPairs);
				Log.i("yafend",result);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				try
				{
					jsonCache = JsonUtil.parseEmailJson(result);
					// An inbox answer that comes after the user switched to the outbox is dropped,
					// so it neither fills the shared list nor shows the inbox summary.
					if(jsonCache.getCode()==1000&&inbox.isSelected())
					{
						// A page-1 answer becomes the cache for the next start and clears the
						// shared list, which may still hold the cached rows added by
						// loadInitUIGet.
						if(pageNo==1){
							editor.putString("data_email_get", result).commit();
							AppLearn.getInstance().deleteAllData();
						}
						String _Total = "<font color=red>" + jsonCache.getTotalCount() + "</font>";
						String _UnRead = "<font color=red>" + jsonCache.getUnreadCount() + "</font>";
						String _Box = getString(R.string.email_box, new Object[]{_Total,_UnRead});
						tv_box.setVisibility(View.VISIBLE);
						tv_box.setText(Html.fromHtml(_Box));
						AppLearn.getInstance().addData(jsonCache.getList());
						AppLearn.getInstance().setTotalCount(jsonCache.getTotalCount());
						AppLearn.getInstance().setUnreadCount(jsonCache.getUnreadCount());
						mAdapter.notifyDataSetChanged();
					}
					else if(jsonCache.getCode()==1004){
						// Flag 0 makes secondaryAction re-run this inbox request with the same
						// pageNo.
						secondaryLogin(0);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// The dialog is closed for every outcome: a null result, a parse error, a stale answer
			// or a success.
			CustomProgressDialog.dismissProgressDialog();
		}
	}

	/**
	 * Fetches one outbox page from email_send_list_url using pageNo_send. It caches page 1 under
	 * data_email_send and stores only the total count.
	 */
	private final class AsyncSendEmailTask extends AsyncTask<Void, Void, String>
	{
		@Override
		protected String doInBackground(Void... params)
		{
			String result = null;
			try
			{
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("pageNo", pageNo_send+"");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty())
				{
					for (Map.Entry<String, String> entry : map.entrySet())
					{
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				// 发起post请求
				result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.email_send_list_url),paramsPairs);
				Log.i("yafend",result);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				try
				{
					jsonCache = JsonUtil.parseEmailJson(result);
					// Likewise an outbox answer that comes after the switch back to the inbox.
					if(jsonCache.getCode()==1000&&outbox.isSelected())
					{
						// Same page-1 reset as the inbox task, so the cached outbox rows are
						// replaced and not doubled.
						if(pageNo_send==1){
							editor.putString("data_email_send", result).commit();
							AppLearn.getInstance().deleteAllData();
						}
						CustomProgressDialog.dismissProgressDialog();
						tv_send_count.setText(jsonCache.getTotalCount()+"");
						AppLearn.getInstance().addData(jsonCache.getList());
						AppLearn.getInstance().setTotalCount(jsonCache.getTotalCount());
						mAdapter_send.notifyDataSetChanged();
					}
					else if(jsonCache.getCode()==1004){
						// Flag 1 makes secondaryAction re-run this outbox request.
						secondaryLogin(1);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			CustomProgressDialog.dismissProgressDialog();
		}
	}

	/**
	 * Opens the detail screen with request code 100, passing the mail uuid, the read flag, and
	 * "get" or "send" chosen by whether the inbox summary is visible. Rows are always read from
	 * the inbox adapter.
	 */
	private final class MyOnItemClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			ModelEmailInfo _Info = mAdapter.getList().get(position);
			// An isread value of 0 means unread. The unread count is lowered and the mail is
			// marked through modifiData before the detail screen opens.
			if(_Info.getIsread()==0)
			{
				int _unread=AppLearn.getInstance().getUnreadCount();
				// Keeps the count at zero or above; a count of 0 stays 0 rather than becoming -1.
				if(_unread>0){AppLearn.getInstance().setUnreadCount(_unread-1);}
				AppLearn.getInstance().modifiData(_Info.getMialUuid());
			}
			Intent _Intent = new Intent();
			_Intent.setClass(getActivity(), ActivityEmailDetail.class);
			_Intent.putExtra("mailUuid", ((ModelEmailInfo) mAdapter.getItem(position)).getMialUuid());
			_Intent.putExtra("isRead", ((ModelEmailInfo) mAdapter.getItem(position)).getIsread());
			if(tv_box.getVisibility()==View.VISIBLE){
				_Intent.putExtra("from", "get");
			}else{
				_Intent.putExtra("from", "send");
			}
			startActivityForResult(_Intent,100);
		}
	}

	/**
	 * Maps flag 0 to the inbox request and flag 1 to the outbox request; any other flag starts
	 * nothing. The page counters are not reset, and the return value is always 0.
	 */
	@Override
	public int secondaryAction(int flag){
		switch (flag) {
			case 0:
				new AsyncEmailTask().execute();
				break;
			case 1:
				new AsyncSendEmailTask().execute();
				break;
		}
		return 0;
	}
}
