/*
 * Lets the user pick a province and a city from two spinners, then posts that choice to the
 * server. Provinces are fetched on every resume. The province spinner's listener stores the
 * province uuid and starts the city fetch, and the city listener stores the city uuid, so
 * provinceUuid and cityUuid carry the choice from the spinners to the commit request. All three
 * requests are AsyncTasks that post the stored uuid and ticket, then parse the JSON reply on the
 * UI thread. Each acts only on code 1000 and passes code 1004 to secondaryLogin with a number that
 * secondaryAction maps back to the same task.
 */
package hq88.learn.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterCity;
import hq88.learn.adapter.AdapterProvince;
import hq88.learn.model.ModelCityInfo;
import hq88.learn.model.ModelCityInfos;
import hq88.learn.model.ModelGetProvinces;
import hq88.learn.model.ModelProvinceInfo;
import hq88.learn.model.ModelResultInt;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.LogUtil;
import hq88.learn.utility.SimpleClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityMyCity extends ActivityFrame 
{
	private SharedPreferences pref;
	private RelativeLayout rl_title;
	private TextView tv_commit;
	
	private Spinner sp_province;	
	private Spinner sp_city;	
	
	private List<ModelProvinceInfo> listPro;
	private AdapterProvince mAdapterPro;
	private List<ModelCityInfo> listCity;
	private AdapterCity mAdapterCity;
	
	/**
	 * Set from the selected province's getParentUuid and sent with both the city fetch and the
	 * commit; it stays null until a province is selected.
	 */
	private String provinceUuid;
	/**
	 * Reset to null whenever the province changes and set again only when a city is selected, so a
	 * commit sent in between carries a null city.
	 */
	private String cityUuid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Order matters: initVariable sets pref before any task reads it, and initView must run
		// before initListener because the listeners attach to the views it looks up.
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, not only the first, so coming back to the screen reloads the
		// provinces and puts the spinner back on the item marked "1".
		new AsyncloadProvincesTask().execute();
	}
	
	@Override
	protected void initVariable()
	{
		pref = getShareData();
	}

	@Override
	protected void initView() 
	{
		setContentView(R.layout.activity_mycity);
		
		rl_title = (RelativeLayout)findViewById(R.id.rl_title);
		tv_commit = (TextView)findViewById(R.id.tv_commit);
		sp_province = (Spinner)findViewById(R.id.sp_province);
		sp_city = (Spinner)findViewById(R.id.sp_city);
	}

	@Override
	protected void initListener() 
	{
		rl_title.setOnClickListener(new myOnClickListener());
		tv_commit.setOnClickListener(new myOnClickListener());
		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Choosing a province stores its uuid, clears the old province's city and refetches
				// the cities. The city list and cityUuid therefore always follow the current province.
				provinceUuid = listPro.get(position).getParentUuid(); 
				cityUuid = null;
				new AsyncloadCityTask().execute();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		}); 
		
		sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) 
			{
				// Only this listener fills cityUuid, so the commit sends whichever city the
				// spinner last reported.
				cityUuid = listCity.get(position).getAreaUuid(); 
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) 
			{
			}
		}); 
	}

	@Override
	protected void bindData() 
	{
		
	}
	
	@Override
	public int secondaryAction(int flag) 
	{
		// The flag values match the numbers each task passes to secondaryLogin on code 1004: 1
		// repeats the province load, 2 the city load and 3 the commit. Other values do nothing,
		// and the result is 0 in every case.
		switch(flag)
		{
		case 1:
			new AsyncloadProvincesTask().execute();
			break;
		case 2:
			new AsyncloadCityTask().execute();
			break;
		case 3:
			new AsyncUpdateCityInfoTask().execute();
			break;
		}
		return 0;
	}
	
	/**
	 * Scans the adapter for the first province whose getParentSelectedStatu equals value; if none
	 * matches, the current selection is left as it is. Calling equals on value means an item with
	 * a null status simply fails the match. For example, statuses "0", "1", "1" with value "1"
	 * select index 1.
	 */
	private void setSpinnerItemSelectedByValueP(Spinner spinner,String value)
	{   
	       SpinnerAdapter apsAdapter= spinner.getAdapter(); //得到SpinnerAdapter对象      
	       int count = apsAdapter.getCount();   
	       for(int i=0;i<count;i++)
	       {   
	    	   ModelProvinceInfo listLabel = (ModelProvinceInfo) apsAdapter.getItem(i);
	           if(value.equals(listLabel.getParentSelectedStatu()))
	           {    
	               spinner.setSelection(i,true);// 默认选中项     
	               break;   
	           }   
	       }   
	}
	
	/**
	 * Same scan as for provinces, matched on getAreaSelectedStatu and cast to ModelCityInfo.
	 */
	private void setSpinnerItemSelectedByValueC(Spinner spinner,String value)
	{   
	       SpinnerAdapter apsAdapter= spinner.getAdapter(); //得到SpinnerAdapter对象      
	       int count = apsAdapter.getCount();   
	       for(int i=0;i<count;i++)
	       {   
	    	   ModelCityInfo listLabel = (ModelCityInfo) apsAdapter.getItem(i);
	           if(value.equals(listLabel.getAreaSelectedStatu()))
	           {    
	               spinner.setSelection(i,true);// 默认选中项     
	               break;   
	           }   
	       }   
	}
	
	private final class AsyncloadProvincesTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... params) 
		{
			try
			{
				Map<String, String> params_map = new HashMap<String, String>();
				// Missing preferences fall back to empty strings, so the request is still sent.
				params_map.put("uuid", pref.getString("uuid", ""));
				params_map.put("ticket", pref.getString("ticket", ""));
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				// The map is never null or empty here, so the loop always runs. HashMap iteration
				// order is not fixed, so the order of the posted parameters may vary.
				if (params_map != null && !params_map.isEmpty())
				{
					for (Map.Entry<String, String> entry : params_map.entrySet())
					{
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				// Any exception from building or sending the request is caught and turns into a
				// null result, which onPostExecute treats as nothing to do.
				return SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(
						R.string.updateCityPre_url), paramsPairs);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if(result != null)
			{
				try
				{
					// A parse failure is caught below and leaves the spinner unchanged. Each
					// successful load builds a new adapter instead of updating the old one.
					ModelGetProvinces _info = JsonUtil.parseProvinces(result);
					if(_info.getCode() == 1000)
					{
						listPro = _info.getListProvince();
						mAdapterPro = new AdapterProvince(ActivityMyCity.this, listPro);
						sp_province.setAdapter(mAdapterPro);
						// Choosing the province marked "1" goes through the spinner, which reports
						// it to the province listener, and that listener starts the city load.
						setSpinnerItemSelectedByValueP(sp_province, "1");
						mAdapterPro.notifyDataSetChanged();
					}
					else if(_info.getCode() == 1004){
						// Codes other than 1000 and 1004 are dropped without any message.
						ActivityMyCity.super.secondaryLogin(1);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private final class AsyncloadCityTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... params) 
		{
			try
			{
				Map<String, String> params_map = new HashMap<String, String>();
				params_map.put("uuid", pref.getString("uuid", ""));
				params_map.put("ticket", pref.getString("ticket", ""));
				// Sends whatever provinceUuid holds when the task runs. A quick second province
				// change starts another task, and whichever reply arrives last fills the city
				// spinner.
				params_map.put("provinceUuid", provinceUuid);
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (params_map != null && !params_map.isEmpty())
				{
					for (Map.Entry<String, String> entry : params_map.entrySet())
					{
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				return SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(
						R.string.updateCityCity_url), paramsPairs);
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if(result != null)
			{
				try
				{
					ModelCityInfos _info = JsonUtil.parseCitys(result);
					if(_info.getCode() == 1000)
					{
						listCity = _info.getCity();
						mAdapterCity = new AdapterCity(ActivityMyCity.this, listCity);
						sp_city.setAdapter(mAdapterCity);
						setSpinnerItemSelectedByValueC(sp_city, "1");
						mAdapterCity.notifyDataSetChanged();
					}
					else if(_info.getCode() == 1004){
						ActivityMyCity.super.secondaryLogin(2);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private final class AsyncUpdateCityInfoTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... params) 
		{
			try
			{
				Map<String, String> params_map = new HashMap<String, String>();
				params_map.put("uuid", pref.getString("uuid", ""));
				params_map.put("ticket", pref.getString("ticket", ""));
				params_map.put("provinceUuid", provinceUuid);
				// Both uuids come from the fields set by the spinner listeners, so the server
				// receives exactly the pair shown on screen.
				params_map.put("cityUuid", cityUuid);

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (params_map != null && !params_map.isEmpty())
				{
					for (Map.Entry<String, String> entry : params_map.entrySet())
					{
						paramsPairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
					}
				}
				Log.i("MyCity", "provinceUuid=" + provinceUuid + ", cityUuid=" + cityUuid);
				String _Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(
						R.string.updateCityCommit_url), paramsPairs);
				Log.i("MyCity", "返回" + _Result);
				LogUtil.e("main_Result:" + _Result);
				return _Result;
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			if(result != null)
			{
				try
				{
					ModelResultInt _info = JsonUtil.parseResultIntJson(result);
					if(_info.getCode() == 1000)
					{
						// On success it shows the server's message and closes with the same slide
						// animation as the title bar.
						showMsg(_info.getMessage());
						finish();
						overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
					else if(_info.getCode() == 1004){
						ActivityMyCity.super.secondaryLogin(3);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
	}
	
	private class myOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			switch(v.getId())
			{
			// Tapping the title bar closes the screen without sending anything.
			case R.id.rl_title:
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case R.id.tv_commit:
				// Each tap starts a new task, so repeated taps send repeated commit requests.
				new AsyncUpdateCityInfoTask().execute();
				break;
			}
		}
		
	}
}
