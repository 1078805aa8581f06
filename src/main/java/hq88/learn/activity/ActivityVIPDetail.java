/*
 * Shows the details of one product whose id arrives in the launching intent under "productUuid".
 * onCreate sets the layout, finds the back image and the four text views, makes the back image
 * finish the screen, then bindData reads the id and starts AsyncGetProductDetailTask. The task
 * posts the request off the UI thread; onPostExecute parses the reply and fills the text views,
 * each value wrapped in resource labels, only when the code is 1000. A null reply, another code or
 * a parse error leaves the views as the layout defines them.
 */
package hq88.learn.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.ProductDetail;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityVIPDetail extends ActivityFrame {

	private String productUuid;
	private ImageView iv_back;
	private TextView tv_name, tv_age_limit, tv_price, tv_describe;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set in initVariable before initView looks up views, and bindData runs
		// last so the task's reply finds the text views already assigned.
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
		setContentView(R.layout.activity_vip_detail);
	}

	@Override
	protected void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_age_limit = (TextView) findViewById(R.id.tv_age_limit);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_describe = (TextView) findViewById(R.id.tv_describe);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void bindData() {
		productUuid = getIntent().getStringExtra("productUuid");
		
		new AsyncGetProductDetailTask().execute();
	}
	
	private final class AsyncGetProductDetailTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try
			{
				HashMap<String, String> map = new HashMap<String, String>();
				
				// pref is not declared in this class, so it comes from ActivityFrame; a missing
				// uuid or ticket is sent as an empty string.
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("productUuid", productUuid);
				
				String _Result = null; 
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				
				if (map != null) 
				{
					if (!map.isEmpty()) 
					{
						// HashMap iteration order is unspecified, so the posted parameters have no
						// fixed order.
						for (Map.Entry<String , String> entry : map.entrySet()) 
						{
							paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
						}
					}
				}	
				
				_Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.vip_productDetail), paramsPairs);
				Log.i("yafend", _Result);
				return _Result;
			}
			catch(Exception e)
			{
				e.printStackTrace();
	            // Returning null makes onPostExecute skip every view update.
	            return null;
			}
		}
		
		@Override    
	    protected void onPostExecute(String result)
	    {
			if(result != null)
			{
	    		try
	    		{
	    			ProductDetail _info = JsonUtil.parseProductDetail(result);
	    			if(_info.getCode() == 1000)
	    			{
	    				tv_name.setText(getString(R.string.vip_name) + _info.getProductName());
	    				// Example: an authorityTimeout of 2 is shown as the vip_age_limit label,
	    				// then "2", then the vip_year suffix.
	    				tv_age_limit.setText(getString(R.string.vip_age_limit) + _info.getAuthorityTimeout() + getString(R.string.vip_year));
	    				tv_price.setText(getString(R.string.vip_price) + _info.getProductPrice() + getString(R.string.vip_yuan_per_nian));
	    				tv_describe.setText(getString(R.string.vip_describe) + _info.getProductIntroduction());
	    			}
	    			else
	    			{
	    				_info.getCode();
	    			}
	    		}
	    		catch(Exception e)
	    		{
	    			e.printStackTrace();
	    		}
			}
	    }
	}
}
