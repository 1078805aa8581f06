/*
 * Shows a three-tab leaderboard screen. Each tab header sets a ranking type, slides an underline
 * image under the header, flips the ViewFlipper to the matching ListView and starts a background
 * request. On create, cached JSON from shared preferences fills the first list at once, or a
 * progress dialog is shown if there is no cache, and a fresh request follows. AsyncStudyKingTask
 * posts uuid, ticket and the current type, caches a code-1000 reply and gives the list for that
 * type a new adapter. Code 1004 calls secondaryLogin(0), and secondaryAction(0) reruns the
 * request.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterStudyKing;
import hq88.learn.model.StudyKing;
import hq88.learn.model.StudyKingItem;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//学霸排行榜界面
public class ActivityStudyKing extends ActivityFrame{
	private ListView lv_study_king_learn_time,lv_study_king_learn_score,lv_study_king_learn_integral;
	//导航图标imageview的偏移量  星星图标 返回按钮
	private ImageView img_bottom_line,iv_xueba_explain,iv_back;
	/**
	 * Index of the tab the underline now sits under; loadAnmi animates from here to tabIndex and
	 * then stores tabIndex here.
	 */
	private int currIndex;  
	/**
	 * Left margin that centres the underline image inside one third of the screen width; stays
	 * zero until initImageView runs.
	 */
	private int offset; 
	private ViewFlipper vf_container;
	private SharedPreferences pref;
	//一个tab的总长度  两侧偏移量之和  屏幕宽度  导航图标宽度
	private int tabWidth ,doubleOffset,screenW,bmpW;
	private SharedPreferences.Editor  editor;
	/**
	 * Ranking type "0", "1" or "2", shared by the header click handlers and the async task; it is
	 * sent to the server and also picks which ListView gets the result.
	 */
	private String type;
	private View headView;
	/**
	 * Items from the most recent successful reply, replaced on each one.
	 */
	private List<StudyKingItem> list;
	private AdapterStudyKing adapterStudyKing;
	private LinearLayout ll_no_content;
	private TextView head_learn_time,head_learn_score,head_learn_integral;
	/**
	 * Target tab, set by a header click just before loadAnmi reads it.
	 */
	private int tabIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currIndex = 0; // 初始化滑动模块序号
		initVariable();
		initView();
		initListener();
		bindData();
		// Runs after initView because it reads img_bottom_line's layout width; the underline math
		// in loadAnmi needs offset and bmpW from here.
		initImageView();
	}
	
	
	private void initImageView() {
		bmpW = img_bottom_line.getLayoutParams().width;// 获取图片宽度
		//获取窗口信息（屏幕宽度）
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;// 获取分辨率宽度
		// Integer math, e.g. screenW 1080 and bmpW 200 give (360 - 200) / 2 = 80.
		offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0); // 将动画图片平移到偏移量的位置
		img_bottom_line.setImageMatrix(matrix);// 设置动画的初始位置
	}

	@Override
	public int secondaryAction(int type) {
		// Only 0 reloads, the same number this screen passes to secondaryLogin on code 1004.
		if(type == 0) {
			new AsyncStudyKingTask().execute();
		}
		return 0;
	}

	@Override
	protected void initVariable() {
		pref = getShareData();
		editor = pref.edit();
		// Starts on the time ranking, so the first request and cached data go to the first list.
		type = "0";
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_study_king);
		vf_container = (ViewFlipper)findViewById(R.id.vf_container);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_study_king_learn_time = (ListView) findViewById(R.id.lv_study_king_learn_time);
		lv_study_king_learn_score = (ListView) findViewById(R.id.lv_study_king_learn_score);
		lv_study_king_learn_integral = (ListView) findViewById(R.id.lv_study_king_learn_integral);
		iv_xueba_explain = (ImageView) findViewById(R.id.iv_xueba_explain);
		ll_no_content = (LinearLayout) findViewById(R.id.ll_no_content);
		img_bottom_line = (ImageView) findViewById(R.id.img_bottom_line);
		head_learn_time = (TextView) findViewById(R.id.head_learn_time);
		head_learn_score = (TextView) findViewById(R.id.head_learn_score);
		head_learn_integral = (TextView) findViewById(R.id.head_learn_integral);
		
		
		// These animations play whenever setDisplayedChild changes the shown list.
		vf_container.setInAnimation(this, R.anim.push_left_in);
        vf_container.setOutAnimation(this, R.anim.push_left_out);
        
        
	}

	private void loadAnmi() {

		//计算一个tab的长度
		tabWidth = offset *2 +bmpW;
		//两侧偏移量之和
		doubleOffset = offset * 2;
		Log.i("tabdebug", "one"+tabWidth+",currIndex"+currIndex+",arg0"+tabIndex);
		// With offset 80 and bmpW 200, tabWidth is 360, so going from tab 0 to tab 2 moves the
		// image from x 0 to x 720.
		Animation animation = new TranslateAnimation(tabWidth * currIndex, tabWidth  * tabIndex , 0, 0);
		// Updated at once so the next click animates from where this one ends; setFillAfter keeps
		// the image there since its matrix stays at offset.
		currIndex = tabIndex;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(200);
		img_bottom_line.startAnimation(animation);
		
	}

	@Override
	protected void initListener() {
		//学霸小知识的点击事件
		iv_xueba_explain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent  intent = new Intent(ActivityStudyKing.this,XueBaAlertDialog.class);
				startActivity(intent);
			}
		});
		//按时间的导航点击事件
		head_learn_time.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each header runs the same steps: move the underline, reset all colours,
				// highlight itself, set type, flip to its list and reload.
				tabIndex = 0;
				loadAnmi();
				//改变背景
				closeButtonBackground();
				head_learn_time.setTextColor(getResources().getColor(R.color.red_text));
				//设置排行类型
				type = "0";
				// The child index, tabIndex and type use the same number, so the flipped-to list
				// is the one onPostExecute fills.
				vf_container.setDisplayedChild(0);
				new AsyncStudyKingTask().execute();
			}
		});
		//按成绩的导航点击事件
		head_learn_score.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabIndex = 1;
				loadAnmi();
				//改变背景
				closeButtonBackground();
				head_learn_score.setTextColor(getResources().getColor(R.color.red_text));
				//设置排行类型
				type = "1";
				vf_container.setDisplayedChild(1);
				new AsyncStudyKingTask().execute();
			}
		});
		//按学分的导航点击事件
		head_learn_integral.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tabIndex = 2;
				loadAnmi();
				//改变背景
				closeButtonBackground();
				head_learn_integral.setTextColor(getResources().getColor(R.color.red_text));
				//设置排行类型
				type = "2";
				vf_container.setDisplayedChild(2);
				new AsyncStudyKingTask().execute();
			}
		});
		//返回按钮的点击事件
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The listener reads the item from the tapped list's own adapter, so one class serves all
		// three lists.
		lv_study_king_learn_time.setOnItemClickListener(new MyOnItemClickListener());
		lv_study_king_learn_score.setOnItemClickListener(new MyOnItemClickListener());
		lv_study_king_learn_integral.setOnItemClickListener(new MyOnItemClickListener());
	}

	//关闭头部的背景高亮显示
	private void closeButtonBackground() {
		// Puts every header back to the default colour before a click highlights just one.
		head_learn_time.setTextColor(getResources().getColor(R.color.color_xueba_head));
		head_learn_score.setTextColor(getResources().getColor(R.color.color_xueba_head));
		head_learn_integral.setTextColor(getResources().getColor(R.color.color_xueba_head));
	}

	/**
	 * Shows cached data first, then always starts a request to refresh it.
	 */
	@Override
	protected void bindData() {
		//读取缓存中数据
		String data = pref.getString("data_study_king", "");
		//加载初始化界面
		loadInitUI(data);
		//启动异步线程加载数据
		new AsyncStudyKingTask().execute();
	}
	//加载初始化界面
	private void loadInitUI(String data) {
		try {
			if (data != null && !"".equals(data)) {
				//获得解析数据的bean对象
				StudyKing  studyKing = JsonUtil.parseStudyKing(data);
				// A cached reply whose code is not 1000 shows nothing and no dialog; the request
				// still follows.
				if(studyKing.getCode()==1000){
					list = studyKing.getList();
					adapterStudyKing = new AdapterStudyKing(this,list,type);
					// Cached data, whatever type it was saved for, always goes into the time list.
					lv_study_king_learn_time.setAdapter(adapterStudyKing);
				}
			} else {
				// With no cached data, the dialog stays until a request returns code 1000 or fails.
				CustomProgressDialog.createDialog(this, null, true);
			}
		} catch (Exception e) {
			// A cache that fails to parse is only logged; bindData still starts the request.
			e.printStackTrace();
		}
		
	}

	//异步加载学霸排行数据
    private final class AsyncStudyKingTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				//请求参数
				Map<String, String> aParams = new HashMap<String, String>();
				// A missing uuid or ticket is sent as an empty string.
				aParams.put("uuid", pref.getString("uuid", ""));
				aParams.put("ticket", pref.getString("ticket", ""));
				aParams.put("type", type);
				// isCompany is always sent as "0".
				aParams.put("isCompany", "0");
				//构建请求参数列表
				List<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
				if (aParams != null && !aParams.isEmpty()) {
					for (Entry<String, String> entry : aParams.entrySet()) {
						paramPairs.add(new BasicNameValuePair(entry.getKey(), entry.
								getValue()));
					}
				}
				//发送请求
				result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.study_king_url), paramPairs);
			} catch (Exception e) {
				e.printStackTrace();
				// A null result makes onPostExecute close the dialog and say so.
				return null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					//解析
					StudyKing s = JsonUtil.parseStudyKing(result);
					// Only a code-1000 reply is written to the cache, replacing the previous one
					// whatever its type.
					if (s.getCode() == 1000) {
						editor.putString("data_study_king", result).commit();
						//取消进度条
						CustomProgressDialog.dismissProgressDialog();
						list = s.getList();
						// An empty or null list hides the whole flipper, all three lists with it,
						// until a later non-empty reply shows it again.
						if(list==null||list.size()==0){
							ll_no_content.setVisibility(View.VISIBLE);
							vf_container.setVisibility(View.GONE);
						}else{
							ll_no_content.setVisibility(View.GONE);
							vf_container.setVisibility(View.VISIBLE);
						}
						// type is read here, after the request returns, so its current value
						// decides which list gets this adapter.
						adapterStudyKing = new AdapterStudyKing(ActivityStudyKing.this,list,type);
						if("0".equals(type)){
							lv_study_king_learn_time.setAdapter(adapterStudyKing);
						}else if("1".equals(type)){
							lv_study_king_learn_score.setAdapter(adapterStudyKing);
						}else if("2".equals(type)){
							lv_study_king_learn_integral.setAdapter(adapterStudyKing);
						}
					} else if(s.getCode() == 1004) {
						//票据失效，重新登录
						secondaryLogin(0);
					}
				} else {
					CustomProgressDialog.dismissProgressDialog();
					showMsg(getString(R.string.net_access_error));
				}
			} catch (Exception e) {
				// A reply that fails to parse closes the dialog without a message.
				e.printStackTrace();
				CustomProgressDialog.dismissProgressDialog();
			}
		}
	}
	
	//点击学霸跳转用户动态的监听
	private class  MyOnItemClickListener implements OnItemClickListener{
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Credentials are read at tap time and sent with the tapped item's uuid to
			// ActivityDongTai.
			String uuid=pref.getString("uuid","");
			String ticket=pref.getString("ticket","");
			// The position indexes the tapped list's own adapter.
			StudyKingItem  item = (StudyKingItem) parent.getItemAtPosition(position);
			Intent  intent = new Intent(ActivityStudyKing.this,ActivityDongTai.class);
			intent.putExtra("uuid", uuid);
			intent.putExtra("ticket", ticket);
			intent.putExtra("objectiveUuid", item.getUuid());
			startActivity(intent);
		}
		
	}
}
