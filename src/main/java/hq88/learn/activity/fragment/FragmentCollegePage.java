/*
 * Shows the course-category page as four grids: post, capability, jewellery and enterprise
 * categories. On startup the grids are first filled from a JSON string cached in preferences, then
 * an AsyncTask posts to the server, and a success answer is re-cached and redrawn through the same
 * setData path. Each grid shows at most six entries until its header is tapped. Expanding one grid
 * first folds all four, so at most one is open, and the four flags record which. Grid taps, the
 * search box, the search icon and the title icon each start a different activity with string
 * extras.
 */
package hq88.learn.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.activity.ActivityCollegeCourseDirectory;
import hq88.learn.activity.ActivityCourseSearchResult;
import hq88.learn.activity.ActivityMyPage;
import hq88.learn.adapter.AdapterCollegeGangwei;
import hq88.learn.adapter.AdapterCollegeNengli;
import hq88.learn.adapter.AdapterCollegeQiye;
import hq88.learn.adapter.AdapterCollegeZhubao;
import hq88.learn.model.CollegeCourseType;
import hq88.learn.model.CollegeCourseTypeItem;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentCollegePage extends FragmentBase {
	/**
	 * Search input; its text is read and cleared both by the keyboard search action and by the
	 * search icon.
	 */
	private EditText et_college_search;
	private ImageView iv_college_search_icon, iv_mainFragment_title_icon,
			iv_extensible_gangwei, iv_extensible_nengli, iv_extensible_zhubao,
			iv_extensible_qiye;
	private GridView gv_college_courerItem_gangwei, gv_college_courerItem_nengli,
			gv_college_courerItem_zhubao, gv_college_courerItem_qiye;
	private TextView tv_extensible_gangwei, tv_extensible_nengli,
			tv_extensible_zhubao, tv_extensible_qiye;
	private RelativeLayout rl_extensible_gangwei, rl_extensible_nengli,
			rl_extensible_zhubao, rl_extensible_qiye;
	private ScrollView scrollv_college_course_type;
	private LinearLayout ll_college__viewroot;
	private CollegeCourseType collegeCourseType;
	private AdapterCollegeGangwei adapterCGW;
	private AdapterCollegeNengli adapterCNL;
	private AdapterCollegeZhubao adapterCZB;
	private AdapterCollegeQiye adapterCQY;

	private List<CollegeCourseTypeItem> customList,
			GWList,
			subGWList,
			NLList,
			subNLList,
			ZBList,
			subZBList,
			QYList,
			subQYList;

	/**
	 * True means the section is folded and shows its sub list; each header tap flips it, and
	 * foldAllCourse resets all four to true.
	 */
	private boolean flag_gangwei = true;
	private boolean flag_nengli = true;
	private boolean flag_zhubao = true;
	private boolean flag_qiye = true;
	/**
	 * Shared image loader, used in onResume to draw the user picture into the title icon with the
	 * options below.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Last search text, overwritten on every search before it is sent.
	 */
	private String keyWord;
	private int pageNo = 1;

	/**
	 * Flag 1, the same value this fragment passes to secondaryLogin on answer code 1004, starts a
	 * new fetch; any other flag does nothing, and 0 is returned in every case.
	 */
	@Override
	public int secondaryAction(int flag) {
		switch (flag) {
		case 1:
			new AsyncCollegeTask().execute();
			break;
		}
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// Missing or failed images fall back to the default friend icon; RGB_565 uses two bytes
		// per pixel instead of four, and each image fades in over 350 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.friend_list_default)
				.showImageOnFail(R.drawable.friend_list_default).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(350)).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates and looks up views; the lists and listeners are attached later in
		// onActivityCreated, once getActivity() is available for the adapters and intents.
		View view = inflater.inflate(R.layout.fragment_college, null);
		ll_college__viewroot = (LinearLayout) view
				.findViewById(R.id.ll_college__viewroot);
		scrollv_college_course_type = (ScrollView) view
				.findViewById(R.id.scrollv_college_course_type);
		iv_mainFragment_title_icon = (ImageView) view
				.findViewById(R.id.iv_mainFragment_title_icon);

		et_college_search = (EditText) view.findViewById(R.id.et_college_search);
		iv_college_search_icon = (ImageView) view
				.findViewById(R.id.iv_college_search_icon);
		gv_college_courerItem_gangwei = (GridView) view
				.findViewById(R.id.gv_college_courerItem_gangwei);
		gv_college_courerItem_nengli = (GridView) view
				.findViewById(R.id.gv_college_courerItem_nengli);
		gv_college_courerItem_zhubao = (GridView) view
				.findViewById(R.id.gv_college_courerItem_zhubao);
		gv_college_courerItem_qiye = (GridView) view
				.findViewById(R.id.gv_college_courerItem_qiye);

		tv_extensible_gangwei = (TextView) view
				.findViewById(R.id.tv_extensible_gangwei);
		tv_extensible_nengli = (TextView) view
				.findViewById(R.id.tv_extensible_nengli);
		tv_extensible_zhubao = (TextView) view
				.findViewById(R.id.tv_extensible_zhubao);
		tv_extensible_qiye = (TextView) view.findViewById(R.id.tv_extensible_qiye);

		iv_extensible_gangwei = (ImageView) view
				.findViewById(R.id.iv_extensible_gangwei);
		iv_extensible_nengli = (ImageView) view
				.findViewById(R.id.iv_extensible_nengli);
		iv_extensible_zhubao = (ImageView) view
				.findViewById(R.id.iv_extensible_zhubao);
		iv_extensible_qiye = (ImageView) view.findViewById(R.id.iv_extensible_qiye);

		rl_extensible_gangwei = (RelativeLayout) view
				.findViewById(R.id.rl_extensible_gangwei);
		rl_extensible_nengli = (RelativeLayout) view
				.findViewById(R.id.rl_extensible_nengli);
		rl_extensible_zhubao = (RelativeLayout) view
				.findViewById(R.id.rl_extensible_zhubao);
		rl_extensible_qiye = (RelativeLayout) view
				.findViewById(R.id.rl_extensible_qiye);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data comes before listeners, so the adapters used by the fold handlers are set whenever
		// a cached page exists; with no cache they stay null until the fetch succeeds.
		initData();
		iniListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so a changed picture path in preferences shows up when the user
		// returns from another screen; an empty path gets the empty-URI image.
		imageLoader.displayImage(pref.getString("imagepath", ""),
				iv_mainFragment_title_icon, options);
	}

	private void iniListener() {
		/** 监听点击事件 **/
		iv_mainFragment_title_icon.setOnClickListener(new myOnClickListener());
		et_college_search.setOnClickListener(new myOnClickListener());
		rl_extensible_gangwei.setOnClickListener(new myOnClickListener());
		rl_extensible_nengli.setOnClickListener(new myOnClickListener());
		rl_extensible_zhubao.setOnClickListener(new myOnClickListener());
		rl_extensible_qiye.setOnClickListener(new myOnClickListener());
		iv_college_search_icon.setOnClickListener(new myOnClickListener());

		gv_college_courerItem_gangwei
				.setOnItemClickListener(new MyOnItemClickListenerGW());
		gv_college_courerItem_nengli
				.setOnItemClickListener(new MyOnItemClickListenerNL());
		gv_college_courerItem_zhubao
				.setOnItemClickListener(new MyOnItemClickListenerZB());
		gv_college_courerItem_qiye
				.setOnItemClickListener(new MyOnItemClickListenerQY());

		// The search action does the same as tapping the search icon; an empty keyword is still
		// sent. Returning true for every action consumes all editor actions, not just search.
		et_college_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					keyWord = et_college_search.getText().toString();
					et_college_search.setText("");
					// 隐藏键盘
					hideSoftInput(v.getWindowToken());
					// Type "0" with blank typeUuid and ItemName marks a plain keyword search
					// rather than a browse of one category.
					Intent intent = new Intent(getActivity(),
							ActivityCourseSearchResult.class);
					Bundle message = new Bundle();
					message.putString("type", "0");
					message.putString("typeUuid", "");
					message.putString("ItemName", "");
					message.putString("keyWord", keyWord);
					intent.putExtras(message);
					startActivity(intent);
					break;
				}
				return true;
			}
		});
	}

	/**
	 * The cached JSON is drawn at once so the page is not blank while the network call runs; the
	 * fetch then replaces it.
	 */
	private void initData() {
		loadInitUI(pref.getString("data_college_page", ""));
		new AsyncCollegeTask().execute();
	}

	// 隐藏键盘
	private void hideSoftInput(IBinder token) {
		// A null token means there is no window to hide the keyboard from, so the call is skipped.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void loadInitUI(String data) {
		// An empty cache, as on the first run, leaves the grids unset and relies on the fetch
		// alone.
		if (!TextUtils.isEmpty(data)) {
			collegeCourseType = JsonUtil.parseCollegeCourseType(data);
			setData(collegeCourseType);
		}
	}

	/**
	 * Builds the full and the folded list for each grid and gives each grid a fresh adapter; it
	 * runs once for the cached data and again for each successful fetch.
	 */
	private void setData(CollegeCourseType mCollegeCourseType) {
		customList = mCollegeCourseType.getCustomPostTypeList();

		// The system post categories and the custom ones share one grid, and the padding below
		// makes the custom ones start on a new row of three.
		GWList = mCollegeCourseType.getSystemPostTypeList();
		// 当成三列显示时，若填满整行数量图标为空的对象
		try {
			// Example: 7 system items give 7 % 3 = 1, so two empty items are added to reach 9, and
			// the custom items begin at index 9, the first cell of the fourth row. A null system
			// list throws here and is caught, so no padding or merge happens.
			if (GWList.size() % 3 == 0) {
				GWList.addAll(customList);
			} else if (GWList.size() % 3 == 1) {
				CollegeCourseTypeItem item01 = new CollegeCourseTypeItem();
				CollegeCourseTypeItem item02 = new CollegeCourseTypeItem();
				item01.setEmpty(true);
				item02.setEmpty(true);
				GWList.add(item01);
				GWList.add(item02);
				GWList.addAll(customList);
			} else if (GWList.size() % 3 == 2) {
				CollegeCourseTypeItem item01 = new CollegeCourseTypeItem();
				item01.setEmpty(true);
				GWList.add(item01);
				GWList.addAll(customList);
			}
		} catch (Exception e) {
			// A failure here leaves GWList as it was at the point of the exception; the null
			// checks below still guard the sub lists.
			e.printStackTrace();
		}

		NLList = mCollegeCourseType.getCapacityPostTypeList();
		ZBList = mCollegeCourseType.getZbCourseTypeList();
		QYList = mCollegeCourseType.getEnterprisePostTypeList();
		// The fixed enterprise entry gets uuid "0" and is shown first in the enterprise grid.
		CollegeCourseTypeItem item_extra = new CollegeCourseTypeItem();
		item_extra.setTypeName("企业课程");
		item_extra.setTypeUuid("0");
		// Prepends a fixed entry with uuid "0" so it always sits at position 0 and stays among the
		// six shown when folded; an answer without enterprise categories gets it alone.
		if (QYList == null) {
			QYList = new ArrayList<CollegeCourseTypeItem>();
		}
		QYList.add(0, item_extra);

		if (GWList != null) {
			// subList is a view into the full list, so the folded grid shows the same objects as
			// the first six of the full list. Example: 11 items give a sub list of indexes 0 to 5,
			// and 4 items give the full list itself.
			subGWList = (GWList.size() > 6) ? GWList.subList(0, 6) : GWList;
		}
		if (NLList != null) {
			subNLList = (NLList.size() > 6) ? NLList.subList(0, 6) : NLList;
		}
		if (ZBList != null) {
			subZBList = (ZBList.size() > 6) ? ZBList.subList(0, 6) : ZBList;
		}
		if (QYList != null) {
			subQYList = (QYList.size() > 6) ? QYList.subList(0, 6) : QYList;
		}
		// The adapters start with the folded lists, which matches the four flags being true after
		// the first call.
		adapterCGW = new AdapterCollegeGangwei(getActivity(), subGWList);
		adapterCNL = new AdapterCollegeNengli(getActivity(), subNLList);
		adapterCZB = new AdapterCollegeZhubao(getActivity(), subZBList);
		adapterCQY = new AdapterCollegeQiye(getActivity(), subQYList);

		gv_college_courerItem_gangwei.setAdapter(adapterCGW);
		gv_college_courerItem_nengli.setAdapter(adapterCNL);
		gv_college_courerItem_zhubao.setAdapter(adapterCZB);
		gv_college_courerItem_qiye.setAdapter(adapterCQY);
	}

	/**
	 * Handles the merged post grid; position indexes GWList directly, which works whether folded
	 * or expanded because the folded list is its first six items.
	 */
	private class MyOnItemClickListenerGW implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			CollegeCourseTypeItem currentClick = GWList.get(position);
			// Padding cells are marked empty, and a tap on them is ignored.
			if (!currentClick.isEmpty()) {
				Intent intent = new Intent(getActivity(),
						ActivityCollegeCourseDirectory.class);
				Bundle message = new Bundle();
				message.putString("ItemName", currentClick.getTypeName());
				message.putString("ItemUuid", currentClick.getTypeUuid());
				// Each grid sends its own "type" value and "flag" so the directory screen can tell
				// which category family the uuid belongs to: "1" here, "8" for capability, "9" for
				// jewellery, and "qy" with "qiye" for enterprise.
				message.putString("type", "1");
				message.putString("flag", "other");
				intent.putExtras(message);
				startActivity(intent);
			}
		}

	}

	/**
	 * Capability grid; like the others, it reads from the full list by position, which matches the
	 * folded prefix.
	 */
	private class MyOnItemClickListenerNL implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					ActivityCollegeCourseDirectory.class);
			Bundle message = new Bundle();
			message.putString("ItemName", NLList.get(position).getTypeName());
			message.putString("ItemUuid", NLList.get(position).getTypeUuid());
			message.putString("type", "8");
			message.putString("flag", "other");
			intent.putExtras(message);
			startActivity(intent);
		}

	}

	private class MyOnItemClickListenerQY implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					ActivityCollegeCourseDirectory.class);
			Bundle message = new Bundle();
			message.putString("ItemName", QYList.get(position).getTypeName());
			message.putString("ItemUuid", QYList.get(position).getTypeUuid());
			// A tap on the prepended entry sends uuid "0" with this type and flag.
			message.putString("type", "qy");
			message.putString("flag", "qiye");
			intent.putExtras(message);
			startActivity(intent);
		}
	}

	private class MyOnItemClickListenerZB implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),
					ActivityCollegeCourseDirectory.class);
			Bundle message = new Bundle();
			message.putString("ItemName", ZBList.get(position).getTypeName());
			message.putString("ItemUuid", ZBList.get(position).getTypeUuid());
			message.putString("type", "9");
			message.putString("flag", "other");
			intent.putExtras(message);
			startActivity(intent);
		}

	}

	/**
	 * One class serves the title icon, the search icon and the four section headers, switching on
	 * the view id.
	 */
	private class myOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_college_search_icon:
				/** 取得用户输入指定课程的名称 **/
				keyWord = et_college_search.getText().toString();
				// The field is cleared before the search screen opens, so the box is empty on
				// return.
				et_college_search.setText("");
				// 隐藏键盘
				hideSoftInput(v.getWindowToken());
				Intent intent_search = new Intent(getActivity(),
						ActivityCourseSearchResult.class);
				Bundle message = new Bundle();
				message.putString("type", "0");
				message.putString("typeUuid", "");
				message.putString("ItemName", "");
				message.putString("keyWord", keyWord);
				intent_search.putExtras(message);
				startActivity(intent_search);
				break;
			// The title icon, which shows the user picture, opens the personal page.
			case R.id.iv_mainFragment_title_icon:
				// 点击该图标时跳转到个人界面
				Intent intent = new Intent(getActivity(), ActivityMyPage.class);
				startActivity(intent);
				break;
			case R.id.rl_extensible_zhubao:
				try {
					// When folded, all sections are folded first and then this one gets the full
					// list, so expanding one grid collapses any other that was open. The catch
					// covers a null adapter when no data has loaded yet.
					if (flag_zhubao) {
						foldAllCourse();
						adapterCZB.setList(ZBList);
						adapterCZB.notifyDataSetChanged();
						tv_extensible_zhubao.setText(R.string.shouqi);
						iv_extensible_zhubao
								.setImageResource(R.drawable.college_shouqi);
						flag_zhubao = false;
					} else {
						// When expanded, only this section goes back to its first six items; the
						// other three are already folded.
						adapterCZB.setList(subZBList);
						adapterCZB.notifyDataSetChanged();
						tv_extensible_zhubao.setText(R.string.zhankai);
						iv_extensible_zhubao
								.setImageResource(R.drawable.college_zhankai);
						flag_zhubao = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.rl_extensible_gangwei:
				try {
					if (flag_gangwei) {
						foldAllCourse();
						adapterCGW.setList(GWList);
						adapterCGW.notifyDataSetChanged();
						tv_extensible_gangwei.setText(R.string.shouqi);
						iv_extensible_gangwei
								.setImageResource(R.drawable.college_shouqi);
						flag_gangwei = false;
					} else {
						adapterCGW.setList(subGWList);
						adapterCGW.notifyDataSetChanged();
						tv_extensible_gangwei.setText(R.string.zhankai);
						iv_extensible_gangwei
								.setImageResource(R.drawable.college_zhankai);
						flag_gangwei = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.rl_extensible_nengli:
				try {
					if (flag_nengli) {
						foldAllCourse();
						adapterCNL.setList(NLList);
						adapterCNL.notifyDataSetChanged();
						tv_extensible_nengli.setText(R.string.shouqi);
						iv_extensible_nengli
								.setImageResource(R.drawable.college_shouqi);
						flag_nengli = false;
					} else {
						adapterCNL.setList(subNLList);
						adapterCNL.notifyDataSetChanged();
						tv_extensible_nengli.setText(R.string.zhankai);
						iv_extensible_nengli
								.setImageResource(R.drawable.college_zhankai);
						flag_nengli = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.rl_extensible_qiye:
				try {
					if (flag_qiye) {
						foldAllCourse();
						adapterCQY.setList(QYList);
						adapterCQY.notifyDataSetChanged();
						tv_extensible_qiye.setText(R.string.shouqi);
						iv_extensible_qiye
								.setImageResource(R.drawable.college_shouqi);
						flag_qiye = false;
					} else {
						adapterCQY.setList(subQYList);
						adapterCQY.notifyDataSetChanged();
						tv_extensible_qiye.setText(R.string.zhankai);
						iv_extensible_qiye
								.setImageResource(R.drawable.college_zhankai);
						flag_qiye = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Puts all four grids back to their sub lists with the expand label and icon, and sets every
	 * flag to true. The four steps share one try block, so an exception in one section, such as a
	 * null adapter, skips the sections after it.
	 */
	private void foldAllCourse() {
		try {
			adapterCGW.setList(subGWList);
			adapterCGW.notifyDataSetChanged();
			tv_extensible_gangwei.setText(R.string.zhankai);
			iv_extensible_gangwei.setImageResource(R.drawable.college_zhankai);
			flag_gangwei = true;

			adapterCNL.setList(subNLList);
			adapterCNL.notifyDataSetChanged();
			tv_extensible_nengli.setText(R.string.zhankai);
			iv_extensible_nengli.setImageResource(R.drawable.college_zhankai);
			flag_nengli = true;

			adapterCZB.setList(subZBList);
			adapterCZB.notifyDataSetChanged();
			tv_extensible_zhubao.setText(R.string.zhankai);
			iv_extensible_zhubao.setImageResource(R.drawable.college_zhankai);
			flag_zhubao = true;

			adapterCQY.setList(subQYList);
			adapterCQY.notifyDataSetChanged();
			tv_extensible_qiye.setText(R.string.zhankai);
			iv_extensible_qiye.setImageResource(R.drawable.college_zhankai);
			flag_qiye = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * 获取服务端中的云学堂数据
	 **/
	private final class AsyncCollegeTask extends
			AsyncTask<Void, Void, String> {

		/**
		 * Runs off the main thread; it posts the two strings stored under "uuid" and "ticket" in
		 * preferences to the API head plus the category-list path, and returns the raw response or
		 * null on any exception.
		 */
		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				// The map is built just above with two entries, so this always copies both into
				// name-value pairs for the POST body.
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry
								.getValue()));
					}
				}
				String _Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
						+ getString(R.string.college_type_list_url), paramsPairs);
				Log.i("yafend", "返回" + _Result);
				return _Result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the main thread. Code 1000 stores the answer as the new cache and redraws; code
		 * 1004 asks for a second login with flag 1; any other code, a parse failure or a null
		 * result keeps the grids as they were.
		 */
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					collegeCourseType = JsonUtil.parseCollegeCourseType(result);
					if (collegeCourseType.getCode() == 1000) {
						editor.putString("data_college_page", result).commit();
						setData(collegeCourseType);
					} else if (collegeCourseType.getCode() == 1004) {
						// 调用二次登录
						FragmentCollegePage.super.secondaryLogin(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The scroll view is shown after every fetch, whether it succeeded or not, so a failed
			// call still shows the cached grids instead of an empty page.
			if (scrollv_college_course_type.getVisibility() == View.GONE
					|| scrollv_college_course_type.getVisibility() == View.INVISIBLE) {
				scrollv_college_course_type.setVisibility(View.VISIBLE);
			}
			// The progress dialog is closed on every outcome, including a null result.
			CustomProgressDialog.dismissProgressDialog();
		}

	}
}
