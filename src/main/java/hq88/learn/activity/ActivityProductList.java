package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.ProductDetail;
import hq88.learn.model.ProductPay;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * VIP产品列表，点击打开产品详情
 */
public class ActivityProductList extends ActivityFrame {
	private ImageView iv_back;
	private ListView lv_product;
	private ArrayAdapter<String> mAdapter;
	private List<ProductDetail> mList = new ArrayList<ProductDetail>();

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
		new AsyncProductListTask().execute();
		return 0;
	}

	@Override
	protected void initVariable() {
		setContentView(R.layout.activity_product_list);
	}

	@Override
	protected void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		lv_product = (ListView) findViewById(R.id.lv_product);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		lv_product.setAdapter(mAdapter);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lv_product.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent _Intent = new Intent(ActivityProductList.this, ActivityVIPDetail.class);
				_Intent.putExtra("productUuid", mList.get(position).getProductUuid());
				startActivity(_Intent);
			}
		});
	}

	@Override
	protected void bindData() {
		new AsyncProductListTask().execute();
	}

	private final class AsyncProductListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				paramsPairs.add(new BasicNameValuePair("uuid", pref.getString("uuid", "")));
				paramsPairs.add(new BasicNameValuePair("ticket", pref.getString("ticket", "")));
				return SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.vip_productList), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				showMsg(getString(R.string.net_access_error));
				return;
			}
			try {
				ProductPay _Info = JsonUtil.parseModelProductPay(result);
				if (_Info.getCode() == 1000) {
					mList = _Info.getList();
					mAdapter.clear();
					for (ProductDetail _Product : mList) {
						mAdapter.add(_Product.getProductName() + "  " + _Product.getProductPrice() + getString(R.string.vip_yuan_per_nian));
					}
				} else if (_Info.getCode() == 1004) {
					secondaryLogin(0);
				} else {
					showMsg(_Info.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
