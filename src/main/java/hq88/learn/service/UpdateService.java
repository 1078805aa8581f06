/*
 * Downloads the app's update package into external storage as learn.apk, shows its progress in an
 * ongoing notification, then offers installation. onCreate runs init, starts an AsyncTask that
 * posts a download record to the server, and calls downFile. The download thread in downFile
 * writes the stream while updating the shared counters hasLength, hasDownload and allLength. A
 * Timer task sends updateProgress to the handler every second, and the handler redraws the
 * notification from those counters. The thread ends by sending downloadSuccess or downloadError,
 * after which the handler cancels the timer and stops the service.
 */
package hq88.learn.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.fragment.ActivityMain;
import hq88.learn.model.ModelUpdateRecode;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 升级
 * 
 * @ClassName: UpdateService
 * @Package hq88.learn.service
 */
public class UpdateService extends Service {

	/**
	 * Notification layout whose progress bar and two text views the handler rewrites on each
	 * message.
	 */
	private RemoteViews remoteViews;
	private Notification notification;
	private NotificationManager notificationManager;
	private Timer timer;
	private TimerTask task;
	/**
	 * Percentage from 0 to 100, written by the download thread and read by the handler as the
	 * progress bar value.
	 */
	private int hasDownload;
	/**
	 * Kilobytes received so far, written by the download thread as count / 1024.
	 */
	private int hasLength;
	/**
	 * Total size in kilobytes from the response content length, used as the denominator in the
	 * notification text.
	 */
	private int allLength;
	/**
	 * Message codes for handler: the timer sends updateProgress every second; the download thread
	 * sends downloadSuccess or downloadError.
	 */
	private final int updateProgress = 1;
	private final int downloadSuccess = 2;
	private final int downloadError = 3;
	private PendingIntent pendingIntent;
	private String osVersion;
	private String appVersionId;
	private String deviceModel;

	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	/**
	 * Order matters: init builds the notification, timer and task that downFile and the handler
	 * use, so it must run first. The record upload and the download then proceed concurrently.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		init();

		new AsyncPutDownloadRecodeTask().execute();

		downFile();
	}

	/**
	 * The service is started, not bound; returning null means clients cannot bind to it.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Reads the device and app version data needed for the record upload. It also builds the
	 * notification, the timer and the TimerTask. The task only posts updateProgress, so all
	 * notification work stays on the handler's thread.
	 */
	private void init() {
		pref = getSharedPreferences("learn", Context.MODE_PRIVATE);
		editor = pref.edit();

		osVersion = android.os.Build.VERSION.RELEASE;
		// getPackageInfo never returns null, but the blank PackageInfo it returns after a failed
		// lookup leaves versionName null.
		appVersionId = getPackageInfo().versionName;
		deviceModel = android.os.Build.MODEL;

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.tickerText = "全员学习升级包下载中...";
		remoteViews = new RemoteViews(getPackageName(),
				R.layout.update_notification);
		notification.contentView = remoteViews;
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(updateProgress);
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Created when the service is constructed, so the handler runs on that thread's looper and not
	 * on the download thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == updateProgress) {// 更新进度条
				// Tapping the in-progress notification opens ActivityMain with the extra
				// activity=setting. The PendingIntent is rebuilt on every tick with request code
				// 0.
				Intent intent = new Intent(getApplicationContext(),
						ActivityMain.class);
				intent.putExtra("activity", "setting");
				pendingIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, intent, 0);

				remoteViews
						.setProgressBar(R.id.pb_progressbar, 100, hasDownload,
								false);
				remoteViews.setTextViewText(R.id.tv_show, "正在下载...");
				// Example: after 512000 of 2048000 bytes, hasLength is 500 and allLength is 2000.
				// The text shows 500KB/2000KB and the bar sits at 25.
				remoteViews.setTextViewText(R.id.tv_shou_count, hasLength
						+ "KB/" + allLength + "KB");
				notification.contentIntent = pendingIntent;
				notification.contentView = remoteViews;
				// The ongoing and no-clear flags stop the user from dismissing the notification
				// while the download runs.
				notification.flags = Notification.FLAG_ONGOING_EVENT
						| Notification.FLAG_NO_CLEAR;
				notificationManager.notify(0, notification);
			} else if (msg.what == downloadSuccess) {
				remoteViews.setTextViewText(R.id.tv_show, "下载完成");
				remoteViews.setTextViewText(R.id.tv_shou_count, allLength
						+ "KB/" + allLength + "KB");
				remoteViews.setProgressBar(R.id.pb_progressbar, 100, 100, false);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(
						Uri.fromFile(new File(Environment
								.getExternalStorageDirectory(), "learn.apk")),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent = PendingIntent.getActivity(
						getApplicationContext(), 0, intent, 0);
				notification.contentIntent = pendingIntent;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(0, notification);
				// Cancelling here stops the periodic updateProgress messages, so no later tick
				// overwrites the finished notification.
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
				}
				// The service stops itself, but the notification with id 0 was posted through
				// NotificationManager, so it stays visible.
				stopService(new Intent(getApplicationContext(),
						UpdateService.class));
			} else if (msg.what == downloadError) {
				// On error the timer stops and notification 0 is removed before the service stops
				// itself.
				if (timer != null && task != null) {
					timer.cancel();
					task.cancel();
				}
				notificationManager.cancel(0);
				stopService(new Intent(getApplicationContext(),
						UpdateService.class));
			}
		}
	};

	/**
	 * 获取当前应用程序信息.
	 * 
	 * @return PackageInfo.
	 */
	private PackageInfo getPackageInfo() {
		// Looks up this app's package info through AppLearn. On NameNotFoundException it falls
		// back to an empty PackageInfo, so callers never receive null.
		PackageInfo pkg = null;
		try {
			pkg = AppLearn.getInstance().getPackageManager()
					.getPackageInfo(AppLearn.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}

		if (pkg == null) {
			pkg = new PackageInfo();
		}
		return pkg;
	}

	/**
	 * 启动安装.
	 */
	private void update() {
		// Launches the system installer for learn.apk from the application context.
		// FLAG_ACTIVITY_NEW_TASK is required because the start does not come from an activity.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"learn.apk")),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		AppLearn.getInstance().startActivity(intent);
	}

	private void downFile() {
		// The blocking HTTP GET runs on its own thread, so the main thread keeps handling timer
		// messages.
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				Log.i("appdebug", AppLearn.getInstance().getUpdateUrl());
				HttpGet get = new HttpGet(AppLearn.getInstance().getUpdateUrl());
				try {
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					// Converts the content length to whole kilobytes, truncating; a body under
					// 1024 bytes gives 0.
					allLength = (int) (length / 1024);
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						File file = new File(Environment
								.getExternalStorageDirectory(), "learn.apk");
						// Any earlier learn.apk is deleted, so the new download starts from an
						// empty file.
						if (file.exists()) {
							file.delete();
						}
						fileOutputStream = new FileOutputStream(file);
						byte[] buf = new byte[1024];
						int ch = -1;
						long count = 0;
						// Reads in 1 KB chunks, and count holds the total bytes written. The
						// percentage uses long arithmetic, so count * 100 stays in range for large
						// files. Example: 300000 bytes of 1200000 gives hasDownload 25.
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							hasLength = (int) (count / 1024);
							hasDownload = (int) ((count * 100) / length);
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Success goes to the handler for the notification update, and this thread
					// also starts the installer directly.
					handler.sendEmptyMessage(downloadSuccess);
					update();
				} catch (Exception e) {
					handler.sendEmptyMessage(downloadError);
					e.printStackTrace();
				}
			};
		}.start();
		// The progress task fires immediately and then every 1000 ms until the handler cancels it.
		timer.schedule(task, 0, 1000);
	}

	/**
	 * 上传下载记录.
	 * 
	 * @ClassName: AsyncPutDownloadRecodeTask
	 * @Package hq88.learn.service
	 */
	private final class AsyncPutDownloadRecodeTask extends
			AsyncTask<Void, Void, String> {

		/**
		 * Builds the record URL from the API head plus the updateRecode_url resource. It posts the
		 * client type (the mtype preference, default empty), app version, device model, OS name
		 * and OS version. It returns the response body, or null if anything throws.
		 */
		@Override
		protected String doInBackground(Void... arg0) {

			String recode = AppLearn.getInstance().getApiHead()
					+ getString(R.string.updateRecode_url);
			String _Result = null;

			try {
				HashMap<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("clientType",
						pref.getString("mtype", ""));
				mapParams.put("appVersionId",
						AppLearn.getInstance().getAppVersionId() + "");
				mapParams.put("deviceModel", deviceModel);
				mapParams.put("osName", "android");
				mapParams.put("osVersion", osVersion);

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (mapParams != null && !mapParams.isEmpty()) {
					// Each map entry becomes one form pair; because the map is a HashMap, the
					// pairs have no fixed order.
					for (Map.Entry<String, String> entry : mapParams.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}

				_Result = SimpleClient.doPost(recode, paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return _Result;
		}

		/**
		 * 解析结果并记录日志.
		 * 
		 * @param _Result
		 *            json结果.
		 */
		@Override
		protected void onPostExecute(String _Result) {
			// A null result from a failed request is ignored. A parsed code of 1000 logs the code
			// together with the message; any other code logs only the message.
			if (_Result != null) {
				try {
					ModelUpdateRecode result = JsonUtil
							.parseUpdateRecode(_Result);
					if (result.getCode() == 1000) {
						Log.i("appdebug", result.getCode() + result.getMessage());
					} else {
						Log.i("appdebug", result.getMessage());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
