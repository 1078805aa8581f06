/*
 * Shows a learning screen with five child pages in a ViewPager and five text tabs above it, kept
 * in step through the shared field currentIndex. Tab clicks, page swipes and matching broadcasts
 * each set that index, recolour the tabs and move the pager. On creation it registers the
 * broadcast receiver and, when online, posts the stored uuid and ticket to fetch the function
 * menu; a 1004 reply leads to secondaryLogin(0). A dropdown icon opens the list activity at the
 * current index and animates, and onResume plays the reverse animation once.
 */
package hq88.learn.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.activity.ActivityLearnPageList;
import hq88.learn.activity.ActivityMyPage;
import hq88.learn.activity.fragment.subpageFragment.SubFragmentBaoBiao;
import hq88.learn.activity.fragment.subpageFragment.SubFragmentJiHua;
import hq88.learn.activity.fragment.subpageFragment.SubFragmentKeCheng;
import hq88.learn.activity.fragment.subpageFragment.SubFragmentZhengShu;
import hq88.learn.activity.fragment.subpageFragment.SubFragmentZhiDu;
import hq88.learn.adapter.SubFragmentLearnAdapter;
import hq88.learn.model.CourseInfos;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FragmentLearnPage extends FragmentBase {
	/**
	 * Tab labels in page order: entry i must match page i of the list built in bindData, because
	 * updateButtonTextColor and every switch pair them by index.
	 */
	TextView[] btnArray = new TextView[5];
	private ImageView iv_learn_list;
	/**
	 * Set when the list activity is launched so that onResume plays the closing icon animation
	 * exactly once on return.
	 */
	private boolean list_isSelect;
	ArrayList<Fragment> list;
	private SubFragmentZhiDu subFragment_zhiDu;
	private SubFragmentJiHua subFragment_jiHua;
	private SubFragmentKeCheng subFragment_keCheng;
	private SubFragmentZhengShu subFragment_zhengShu;
	private SubFragmentBaoBiao subFragment_baoBiao;

	/**
	 * Starting at 2 makes the third tab and page the first one shown.
	 */
	int currentIndex = 2;// 当前页的下标
	private ViewPager vp_learn;
	private MyBroadcast myBroadcast;
	private Context mContext;
	private ImageView tv_home_page_title_head;
	private ImageLoader imageLoader; // 图片加载相关配置
	private DisplayImageOptions options; // 图片加载相关配置
	
	@Override
	public int secondaryAction(int requestNum) {
		switch (requestNum) {
		case 0:
			new AsyncMenuTask().execute();
			break;
		}
		return 0;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		// Built once here and used by onResume to load the header avatar.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.friend_list_default)
				.showImageOnFail(R.drawable.friend_list_default)
				.cacheInMemory(true) // 加载图片时会在内存中加载缓存
				.cacheOnDisc(true) // 加载图片时会在磁盘中加载缓存
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型//
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading(true)// 设置图片在下载前是否重置，复位
				.displayer(new FadeInBitmapDisplayer(350))// 图片加载好后渐入的动画时间
				.build();// 构建完成
		// The receiver is registered on the host activity and later unregistered through mContext,
		// which is that same activity, so this pair must stay in onCreate and onDestroy.
		mContext = getActivity();
		myBroadcast = new MyBroadcast();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("ACTION_LEARN_LIST");
		myIntentFilter.addAction("11");
		myIntentFilter.addAction("12");
		myIntentFilter.addAction("13");
		myIntentFilter.addAction("14");
		myIntentFilter.addAction("21");
		myIntentFilter.addAction("22");
		myIntentFilter.addAction("51");
		myIntentFilter.addAction("57");
		myIntentFilter.addAction("58");
		myIntentFilter.addAction("53");
		myIntentFilter.addAction("54");
		myIntentFilter.addAction("55");
		myIntentFilter.addAction("56");
		myIntentFilter.addAction("41");
		myIntentFilter.addAction("30");
		getActivity().registerReceiver(myBroadcast, myIntentFilter);
		// The fetch is tried only when connected, and nothing here retries it later.
		if (isNetworkConnected()) {
			new AsyncMenuTask().execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_learn, null);
		// Returning true consumes every touch that reaches the root, so touches do not fall
		// through to views beneath this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// Order matters: initView fills btnArray and vp_learn, which bindData and initListener
		// then dereference.
		initView(view);
		bindData();
		initListener();
		return view;
	}

	private void initView(View view) {
		tv_home_page_title_head = (ImageView) view
				.findViewById(R.id.tv_home_page_title_head);
		vp_learn = (ViewPager) view.findViewById(R.id.view_learn_viewpage); // 中间部分的ViewPager
		btnArray[0] = (TextView) view.findViewById(R.id.tv_learn_zhidu); // 制度
		btnArray[1] = (TextView) view.findViewById(R.id.tv_learn_jihua); // 计划
		btnArray[2] = (TextView) view.findViewById(R.id.tv_learn_kecheng); // 课程
		btnArray[3] = (TextView) view.findViewById(R.id.tv_learn_zhengshu); // 证书
		btnArray[4] = (TextView) view.findViewById(R.id.tv_learn_baobao); // 报表
		iv_learn_list = (ImageView) view.findViewById(R.id.tv_learn_xiala);
	}

	/**
	 * 将初始化的SubPage添加到VPAdapter中，并将该VPAdapter添加到Viewpager上
	 */
	private void bindData() {
		subFragment_zhiDu = new SubFragmentZhiDu();
		subFragment_jiHua = new SubFragmentJiHua();
		subFragment_keCheng = new SubFragmentKeCheng();
		subFragment_zhengShu = new SubFragmentZhengShu();
		subFragment_baoBiao = new SubFragmentBaoBiao();
		// Insertion order defines the page indices 0 to 4 that the tabs and broadcasts use.
		list = new ArrayList<Fragment>();
		list.add(subFragment_zhiDu);
		list.add(subFragment_jiHua);
		list.add(subFragment_keCheng);
		list.add(subFragment_zhengShu);
		list.add(subFragment_baoBiao);
		SubFragmentLearnAdapter adapter = new SubFragmentLearnAdapter(
				getChildFragmentManager(), list);
		vp_learn.setAdapter(adapter);
		// The tabs are coloured directly here because the page-change listener is attached later,
		// in initListener, and so misses this first setCurrentItem.
		updateButtonTextColor();
		vp_learn.setCurrentItem(currentIndex);
	}

	/**
	 * 更新按钮的颜色
	 */
	private void updateButtonTextColor() {
		// The selected tab turns purple at 16sp and the others turn grey at 14sp; with
		// currentIndex 2, only btnArray[2] is highlighted.
		for (int i = 0; i < btnArray.length; i++) {
			if (i == currentIndex) {
				btnArray[i].setTextColor(Color.rgb(99, 35, 107));
				btnArray[i].setTextSize(16f);
			} else {
				btnArray[i].setTextColor(Color.rgb(100, 100, 102));
				btnArray[i].setTextSize(14f);
			}
		}
	}

	/**
	 * 设置初始化按钮与ViewPager的监听
	 */
	private void initListener() {
		// 设置按钮监听
		for (TextView btn : btnArray) {
			// Each button shares the same handler and switches on its view id; an unmatched id
			// leaves currentIndex as it was but still re-applies colours and the page.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.tv_learn_zhidu:
						currentIndex = 0;
						break;
					case R.id.tv_learn_jihua:
						currentIndex = 1;
						break;
					case R.id.tv_learn_kecheng:
						currentIndex = 2;
						break;
					case R.id.tv_learn_zhengshu:
						currentIndex = 3;
						break;
					case R.id.tv_learn_baobao:
						currentIndex = 4;
						break;
					}
					updateButtonTextColor();
					vp_learn.setCurrentItem(currentIndex);
				}
			});
		}

		tv_home_page_title_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intentMyPage = new Intent(getActivity(),
						ActivityMyPage.class);
				startActivity(intentMyPage);
			}
		});

		// 设置ViewPager切换监听
		vp_learn.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// A swipe takes the same path as a click, so the index passed to the list activity
				// always reflects the visible page.
				currentIndex = index;
				updateButtonTextColor();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		iv_learn_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ActivityLearnPageList.class);
				// The list activity receives the current page index under the "index" extra.
				intent.putExtra("index", currentIndex);
				startActivity(intent);
				((Activity) mContext).overridePendingTransition(
						R.anim.push_up_in, R.anim.push_up_out);
				// The open animation is kept in its end state by fillAfter until onResume runs
				// closeListAnim.
				openListAnim();
				list_isSelect = true;
			}
		});
	}

	private void openListAnim() {
		Animation animation_01 = AnimationUtils.loadAnimation(getActivity(),
				R.anim.fenlei_icon_01);
		animation_01.setFillAfter(true);
		iv_learn_list.startAnimation(animation_01);
	}

	private void closeListAnim() {
		// The application context is used here, and fillAfter is false, so the icon returns to its
		// layout state when the animation ends.
		Animation animation_02 = AnimationUtils.loadAnimation(
				AppLearn.getInstance(), R.anim.fenlei_icon_02);
		animation_02.setFillAfter(false);
		iv_learn_list.startAnimation(animation_02);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// This only runs after returning from the list activity, so the close animation plays
		// once.
		if (list_isSelect) {
			closeListAnim();
			list_isSelect = false;
		}
		// The avatar is reloaded from the stored "imagepath" on every resume; with nothing stored,
		// the empty-URI drawable configured in onCreate is shown.
		imageLoader.displayImage(pref.getString("imagepath", ""),
				tv_home_page_title_head, options);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This undoes the registration made in onCreate.
		mContext.unregisterReceiver(myBroadcast);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private final class AsyncMenuTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String objString = null;
			try {
				// Parameters are collected in a HashMap and then copied into the pair list, so
				// they are sent in no fixed order.
				Map<String, String> nameValuePairs = new HashMap<String, String>();
				nameValuePairs.put("uuid", pref.getString("uuid", ""));
				nameValuePairs.put("ticket", pref.getString("ticket", ""));
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (nameValuePairs != null && !nameValuePairs.isEmpty()) {
					for (Map.Entry<String, String> entry : nameValuePairs
							.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// The URL is the app's API head plus a string resource; any exception is printed
				// and null is returned.
				objString = SimpleClient.doPost(
						AppLearn.getInstance().getApiHead()
								+ getString(R.string.learn_function_menu),
						paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return objString;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the request failed, and it is ignored without feedback.
			if (result != null) {
				CourseInfos copCode;
				try {
					copCode = JsonUtil.parseMainJson(result);
					if (copCode.getCode() == 1000) { // 字段为1000
					} else if (copCode.getCode() == 1004) { // 字段为1004,需重新登录
						// Request number 0 is the same number secondaryAction handles by
						// re-running this menu task.
						secondaryLogin(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class MyBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only registered actions arrive here: "11" to "14" select page 0, "21" and "22" page
			// 1, "30" page 2, "41" page 3, and ACTION_LEARN_LIST and the "5x" actions page 4.
			switch (action) {
			case "ACTION_LEARN_LIST":
				updataPage(4);
				break;
			case "11":
				updataPage(0);
				break;
			case "12":
				updataPage(0);
				break;
			case "13":
				updataPage(0);
				break;
			case "14":
				updataPage(0);
				break;
			case "21":
				updataPage(1);
				break;
			case "22":
				updataPage(1);
				break;
			case "51":
				updataPage(4);
				break;
			case "57":
				updataPage(4);
				break;
			case "58":
				updataPage(4);
				break;
			case "53":
				updataPage(4);
				break;
			case "54":
				updataPage(4);
				break;
			case "55":
				updataPage(4);
				break;
			case "56":
				updataPage(4);
				break;
			case "41":
				updataPage(3);
				break;
			case "30":
				updataPage(2);
				break;
			}
		}

		private void updataPage(int index) {
			// This takes the same three steps as a tab click; if the page actually changes,
			// onPageSelected then re-applies the same index.
			currentIndex = index;
			updateButtonTextColor();
			vp_learn.setCurrentItem(currentIndex);
		}
	}
}
