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
import hq88.learn.model.ModelPayResult;
import hq88.learn.model.ProductDetail;
import hq88.learn.model.ProductPay;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * VIP产品列表，点击打开产品详情；长按购买：确认后服务器下单，回到本页时查询付款结果，
 * 已付款则打开完善公司资料页
 */
public class ActivityProductList extends ActivityFrame {
	private ImageView iv_back;
	private ListView lv_product;
	private ArrayAdapter<String> mAdapter;
	private List<ProductDetail> mList = new ArrayList<ProductDetail>();
	/** 确认购买的请求码 */
	private static final int BUY_CONFIRM = 1;
	private String mBuyProductUuid;
	/** 未付款的订单，回到本页时查询其付款结果 */
	private String mOrderUuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mOrderUuid != null) {
			new AsyncPayResultTask().execute();
		}
	}

	@Override
	public int secondaryAction(int flag) {
		if (flag == 1) {
			new AsyncOrderTask().execute();
		} else if (flag == 2) {
			new AsyncPayResultTask().execute();
		} else {
			new AsyncProductListTask().execute();
		}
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
		lv_product.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				mBuyProductUuid = mList.get(position).getProductUuid();
				startActivityForResult(new Intent(ActivityProductList.this, ActivityAlertDialog.class)
						.putExtra("activity", "确认购买" + mList.get(position).getProductName() + "吗？")
						.putExtra("textYes", "购买"), BUY_CONFIRM);
				return true;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == BUY_CONFIRM && resultCode == RESULT_OK) {
			new AsyncOrderTask().execute();
		}
	}

	@Override
	protected void bindData() {
		new AsyncProductListTask().execute();
	}

	/** 带登录信息提交，pName/pValue为附加参数（pName为null时没有） */
	private String post(int pUrl, String pName, String pValue) {
		try {
			List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
			paramsPairs.add(new BasicNameValuePair("uuid", pref.getString("uuid", "")));
			paramsPairs.add(new BasicNameValuePair("ticket", pref.getString("ticket", "")));
			if (pName != null) {
				paramsPairs.add(new BasicNameValuePair(pName, pValue));
			}
			return SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(pUrl), paramsPairs);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private final class AsyncProductListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return post(R.string.vip_productList, null, null);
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

	/** 为所选产品下单（已有未付款的订单时服务器沿用它） */
	private final class AsyncOrderTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return post(R.string.vip_createOrder, "productUuid", mBuyProductUuid);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				showMsg(getString(R.string.net_access_error));
				return;
			}
			try {
				ModelPayResult _Info = JsonUtil.parseModelPayResultInfo(result);
				if (_Info.getCode() == 1000) {
					mOrderUuid = _Info.getOrderUuid();
					new AsyncPayResultTask().execute();
				} else if (_Info.getCode() == 1004) {
					secondaryLogin(1);
				} else {
					showMsg(_Info.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 查询订单的付款结果，已付款则记下新身份并打开完善公司资料页 */
	private final class AsyncPayResultTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return post(R.string.vip_payResult, "orderUuid", mOrderUuid);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				showMsg(getString(R.string.net_access_error));
				return;
			}
			try {
				ModelPayResult _Info = JsonUtil.parseModelPayResultInfo(result);
				if (_Info.getCode() == 1000 && _Info.getPayStatus() == 1) {
					mOrderUuid = null;
					editor.putInt("isManage", _Info.getIsManage()).putInt("userType", _Info.getUserType()).commit();
					startActivity(new Intent(ActivityProductList.this, ActivityUpdateCompanyData.class));
				} else if (_Info.getCode() == 1004) {
					secondaryLogin(2);
				} else {
					showMsg(_Info.getMessage());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
