/*
 * Shows twelve zodiac rows and marks the user's current sign from the numeric code in the
 * "constellation" extra. On a tap, it marks the chosen sign, posts that sign's code to the server
 * in the background, then closes. onCreate runs setup in a fixed order: layout, view lookup,
 * listeners, then data. Six parallel arrays share one index order, and index i stands for sign
 * code i + 1. The result Intent built on a tap is kept in a field so the background task can
 * return it once the server replies.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.ModelResultInt;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityMyConstellation extends ActivityFrame {

	private ImageView iv_title_back;
	private LinearLayout ll_baiyang;
	private LinearLayout ll_jinniu;
	private LinearLayout ll_shuangzi;
	private LinearLayout ll_juxie;
	private LinearLayout ll_shuangyu;
	private LinearLayout ll_shizi;
	private LinearLayout ll_shuiping;
	private LinearLayout ll_chunv;
	private LinearLayout ll_mojie;
	private LinearLayout ll_sheshou;
	private LinearLayout ll_tianxie;
	private LinearLayout ll_tianping;

	private ImageView iv_baiyang;
	private ImageView iv_jinniu;
	private ImageView iv_shuangzi;
	private ImageView iv_juxie;
	private ImageView iv_shuangyu;
	private ImageView iv_shizi;
	private ImageView iv_shuiping;
	private ImageView iv_chunv;
	private ImageView iv_mojie;
	private ImageView iv_sheshou;
	private ImageView iv_tianxie;
	private ImageView iv_tianping;

	/**
	 * Display names in the shared index order; entry i goes back to the caller as the
	 * "Constellation" extra when row i is tapped.
	 */
	private String[] constellationName = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
			"处女座", "天枰座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };
	/**
	 * Marked images in the same order, so id_drawable[i] goes on iv[i]; only the preselected or
	 * tapped sign is given one here.
	 */
	private int[] id_drawable = { R.drawable.xingzuo_baiyang_1,
			R.drawable.xingzuo_jinniu_1, R.drawable.xingzuo_shuangzi_1,
			R.drawable.xingzuo_juxie_1, R.drawable.xingzuo_shizi_1,
			R.drawable.xingzuo_chunv_1, R.drawable.xingzuo_tianping_1,
			R.drawable.xingzuo_tianxie_1, R.drawable.xingzuo_sheshou_1,
			R.drawable.xingzuo_moxie_1, R.drawable.xingzuo_shuiping_1,
			R.drawable.xingzuo_shuangyu_1 };
	/**
	 * Row ids by index; onClick scans this to turn a tapped view back into its index.
	 */
	private int[] id_ll = new int[12];
	private int[] id_iv = new int[12];
	/**
	 * Filled in initView; the click and bind code reach views only through these arrays, so their
	 * order must match constellationName and id_drawable.
	 */
	private ImageView[] iv = new ImageView[12];
	private LinearLayout[] ll = new LinearLayout[12];

	/**
	 * Set on each row tap and read later by onPostExecute as the result payload.
	 */
	private Intent intent;
	private String constellationUuid;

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
		return 0;
	}

	@Override
	protected void initVariable() {
		// Must run before initView, because findViewById finds nothing until the layout is set.
		setContentView(R.layout.activity_myconstellation);
	}

	@Override
	protected void initView() {

		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		ll_baiyang = (LinearLayout) findViewById(R.id.ll_baiyang);
		ll_jinniu = (LinearLayout) findViewById(R.id.ll_jinniu);
		ll_shuangzi = (LinearLayout) findViewById(R.id.ll_shuangzi);
		ll_juxie = (LinearLayout) findViewById(R.id.ll_juxie);
		ll_shuangyu = (LinearLayout) findViewById(R.id.ll_shuangyu);
		ll_shizi = (LinearLayout) findViewById(R.id.ll_shizi);
		ll_shuiping = (LinearLayout) findViewById(R.id.ll_shuiping);
		ll_chunv = (LinearLayout) findViewById(R.id.ll_chunv);
		ll_mojie = (LinearLayout) findViewById(R.id.ll_mojie);
		ll_sheshou = (LinearLayout) findViewById(R.id.ll_sheshou);
		ll_tianxie = (LinearLayout) findViewById(R.id.ll_tianxie);
		ll_tianping = (LinearLayout) findViewById(R.id.ll_tianping);

		iv_baiyang = (ImageView) findViewById(R.id.iv_baiyang);
		iv_jinniu = (ImageView) findViewById(R.id.iv_jinniu);
		iv_shuangzi = (ImageView) findViewById(R.id.iv_shuangzi);
		iv_juxie = (ImageView) findViewById(R.id.iv_juxie);
		iv_shuangyu = (ImageView) findViewById(R.id.iv_shuangyu);
		iv_shizi = (ImageView) findViewById(R.id.iv_shizi);
		iv_shuiping = (ImageView) findViewById(R.id.iv_shuiping);
		iv_chunv = (ImageView) findViewById(R.id.iv_chunv);
		iv_mojie = (ImageView) findViewById(R.id.iv_mojie);
		iv_sheshou = (ImageView) findViewById(R.id.iv_sheshou);
		iv_tianxie = (ImageView) findViewById(R.id.iv_tianxie);
		iv_tianping = (ImageView) findViewById(R.id.iv_tianping);

		// The array slots follow the sign order of constellationName, not the order the fields
		// were looked up above, so shuangyu goes last at index 11.
		id_ll[0] = R.id.ll_baiyang;
		id_ll[1] = R.id.ll_jinniu;
		id_ll[2] = R.id.ll_shuangzi;
		id_ll[3] = R.id.ll_juxie;
		id_ll[4] = R.id.ll_shizi;
		id_ll[5] = R.id.ll_chunv;
		id_ll[6] = R.id.ll_tianping;
		id_ll[7] = R.id.ll_tianxie;
		id_ll[8] = R.id.ll_sheshou;
		id_ll[9] = R.id.ll_mojie;
		id_ll[10] = R.id.ll_shuiping;
		id_ll[11] = R.id.ll_shuangyu;

		id_iv[0] = R.id.iv_baiyang;
		id_iv[1] = R.id.iv_jinniu;
		id_iv[2] = R.id.iv_shuangzi;
		id_iv[3] = R.id.iv_juxie;
		id_iv[4] = R.id.iv_shizi;
		id_iv[5] = R.id.iv_chunv;
		id_iv[6] = R.id.iv_tianping;
		id_iv[7] = R.id.iv_tianxie;
		id_iv[8] = R.id.iv_sheshou;
		id_iv[9] = R.id.iv_mojie;
		id_iv[10] = R.id.iv_shuiping;
		id_iv[11] = R.id.iv_shuangyu;

		iv[0] = iv_baiyang;
		iv[1] = iv_jinniu;
		iv[2] = iv_shuangzi;
		iv[3] = iv_juxie;
		iv[4] = iv_shizi;
		iv[5] = iv_chunv;
		iv[6] = iv_tianping;
		iv[7] = iv_tianxie;
		iv[8] = iv_sheshou;
		iv[9] = iv_mojie;
		iv[10] = iv_shuiping;
		iv[11] = iv_shuangyu;

		ll[0] = ll_baiyang;
		ll[1] = ll_jinniu;
		ll[2] = ll_shuangzi;
		ll[3] = ll_juxie;
		ll[4] = ll_shizi;
		ll[5] = ll_chunv;
		ll[6] = ll_tianping;
		ll[7] = ll_tianxie;
		ll[8] = ll_sheshou;
		ll[9] = ll_mojie;
		ll[10] = ll_shuiping;
		ll[11] = ll_shuangyu;

	}

	@Override
	protected void initListener() {
		iv_title_back.setOnClickListener(new MyOnclickListener());
		for (int i = 0; i < ll.length; i++) {
			// One listener type serves the back arrow and all twelve rows; onClick tells them
			// apart by view id.
			ll[i].setOnClickListener(new MyOnclickListener());
		}

	}

	@Override
	protected void bindData() {
		constellationUuid = getIntent().getStringExtra("constellation");
		// Integer.parseInt throws when the extra is missing or not a number, so callers must pass
		// a numeric string.
		int constellationcode = Integer.parseInt(constellationUuid);
		// Code 0 leaves every row unmarked; codes 1 to 12 mark one row, and any other value
		// matches no index and marks none.
		if (constellationcode == 0) {

		} else {
			for (int i = 0; i < 12; i++) {
				// Codes are one-based: an extra of "3" matches i = 2 and marks iv[2] with the
				// shuangzi image.
				if ((constellationcode - 1) == i) {
					iv[i].setImageResource(id_drawable[i]);// 设置默认星座
				}
			}
		}
	}

	private class MyOnclickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.iv_title_back) {
				finish();
			} else {
				for (int i = 0; i < id_ll.length; i++) {
					if (v.getId() == id_ll[i]) {
						// The row is marked at once, before the server replies.
						iv[i].setImageResource(id_drawable[i]);

						intent = new Intent();
						intent.putExtra("Constellation", constellationName[i]);
						// The code sent is one-based: tapping ll_shizi, at index 4, sends "5". The
						// break stops the scan at the first matching id.
						new AsyncAlterConstellationTask()
								.execute((i + 1) + "");
						break;
					}
				}

			}

		}

	}

	/**
	 * doInBackground returns whatever SimpleClient.doPost gives back, or null on any exception,
	 * and onPostExecute handles that value on the main thread.
	 */
	private final class AsyncAlterConstellationTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String strResult = null;
			try {
				Map<String, String> headParams = new HashMap<String, String>();
				// Credentials come from the shared pref, and a missing key is sent as an empty
				// string.
				headParams.put("uuid", pref.getString("uuid", ""));
				headParams.put("ticket", pref.getString("ticket", ""));
				headParams.put("constellationCode", params[0]);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (headParams != null && !headParams.isEmpty()) {
					for (Map.Entry<String, String> entry : headParams
							.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// The endpoint is the app-wide API head followed by the alter path string
				// resource.
				strResult = SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead()
						+ getString(R.string.data_constellation_alter_url),
						paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result from a failed request skips both the result and the message, so no
			// result is set before closing.
			if (result != null) {
				try {
					ModelResultInt resultInt = JsonUtil
							.parseResultIntJson(result);
					// Only code 1000 returns result code 304 with the chosen name; other codes and
					// parse errors show the failure text instead.
					if (resultInt.getCode() == 1000) {
						setResult(304, intent);
					} else {
						showMsg("服务器连接失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showMsg("服务器连接失败！");
				}
			}
			// The screen closes in every case, so each visit allows a single choice.
			finish();
		}
	}

}
