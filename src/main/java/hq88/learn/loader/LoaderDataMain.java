/*
 * Fetches one page of the course list in the background and hands the raw response text to a
 * listener on the main thread. The constructor opens the "learn" preferences, which supply the
 * uuid and the other stored value added to each request URL. setOnCompletedListerner must be
 * called before startLoading, because onPostExecute reports through that listener. Any failure
 * while building or sending the request becomes a null result, which is reported as a failure.
 */
package hq88.learn.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.hq88.zhubao.R;

import hq88.learn.net.HttpOperation;

public class LoaderDataMain {

	private Context context;
	private SharedPreferences pref;

	public LoaderDataMain(Context mContext) {
		context = mContext;
		pref = mContext.getSharedPreferences("learn", Context.MODE_PRIVATE);
	}

	private OnCompletedListener listener;

	public void setOnCompletedListerner(OnCompletedListener listener) {
		this.listener = listener;
	}

	/**
	 * A null page number starts no task, and no listener method is called.
	 */
	public void startLoading(String mParams) {
		if (mParams != null) {
			LoadTask task = new LoadTask();
			task.execute(mParams);
		}
	}

	private class LoadTask extends AsyncTask<String, Void, String> {

		/**
		 * The page number is appended as pageNo, with courseType fixed to 1. For example, "3" ends
		 * the URL with &pageNo=3&courseType=1. Missing preference values are sent as empty
		 * strings.
		 */
		@Override
		protected String doInBackground(String... params) {
			String _Result = null;
			try {
				// 加载中
				Thread.sleep(250);
				
				// 获取分页课程资源
				String _Path = (context.getString(R.string.course_list_url)
						+ "uuid=" + pref.getString("uuid", "")
						+ "&ticket="
						+ pref.getString("ticket", "") + "&pageNo=" + params[0]
						+ "&courseType=1");
				// A request exception is printed and turned into null. The outer catch also turns
				// an interrupted sleep into null.
				try {
					_Result = HttpOperation.getRequest(_Path);
				} catch (Exception e) {
					e.printStackTrace();
					_Result = null;
				}
			} catch (Exception _Exception) {
				_Result = null;
			}
			return _Result;
		}

		@Override
		protected void onPostExecute(String ret) {
			// Runs on the main thread. A null result goes to onCompletedFailed with a fixed text,
			// and anything else goes unparsed to onCompletedSucceed.
			if (ret == null) {
				listener.onCompletedFailed("------------------faild");
			} else {
				listener.onCompletedSucceed(ret);
			}
		}

	}

	public static interface OnCompletedListener {
		public void onCompletedSucceed(String ret);

		public void onCompletedFailed(String ret);
		
		public void getCount(int num);
	}

}
