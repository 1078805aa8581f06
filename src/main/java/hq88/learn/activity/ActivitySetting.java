/*
 * Runs the settings screen: it shows the installed version, starts a silent update check that can
 * only light the update icon, and sends row taps to other screens, to the app market, or to a
 * confirmation screen. The result code that the confirmation screen returns, not the request code,
 * picks the follow-up in onActivityResult: 2 runs the full update check, 3 clears the app cache
 * and 4 logs out. Both update tasks post the same parameters and compare versions with versionOf,
 * and the full check then opens a forced or an optional update screen through deal. On server code
 * 1004 a task calls secondaryLogin with a flag that secondaryAction maps back to that same task.
 */
package hq88.learn.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.model.ModelResult;
import hq88.learn.model.ModelUpdateInfo;
import hq88.learn.utility.ActivityHolder;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.LogUtil;
import hq88.learn.utility.SimpleClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivitySetting extends ActivityFrame {

	private TextView mWifi, mLogout, back, tv_version_name;
	private RelativeLayout mCache, mUpdate, mPingFen, mYiJian, mAbout;
	private ImageView im_back_setting, iv_update_version;
	/**
	 * Sent as clientType by both update tasks; initVariable sets it to EBEN before bindData starts
	 * the first check.
	 */
	private String type;
	private static final String EBEN = "eben";
	private ProgressDialog pBar, checkingDialog;

	/**
	 * The order matters: type must be set and the views found before listeners are attached and
	 * bindData starts a task that touches them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	/**
	 * Messages are handled on the main thread. what 2 swaps in the "new version" icon and is sent
	 * by AsyncUpdateTask_justShow; -1 shows a busy toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				Toast.makeText(ActivitySetting.this, "服务器忙！",
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				iv_update_version
						.setImageResource(R.drawable.have_update_version);
				break;
			}
		};
	};

	@Override
	protected void initVariable() {
		type = EBEN;
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_setting);
		im_back_setting = (ImageView) findViewById(R.id.im_back_setting);
		iv_update_version = (ImageView) findViewById(R.id.iv_update_version);
		mWifi = (TextView) findViewById(R.id.tv_wifi);
		mCache = (RelativeLayout) findViewById(R.id.tv_cache);
		mUpdate = (RelativeLayout) findViewById(R.id.tv_update);
		mPingFen = (RelativeLayout) findViewById(R.id.tv_pingFen);
		mYiJian = (RelativeLayout) findViewById(R.id.tv_yiJian);
		mAbout = (RelativeLayout) findViewById(R.id.tv_about);
		mLogout = (TextView) findViewById(R.id.tv_logout);
		back = (TextView) findViewById(R.id.iv_back);
		tv_version_name = (TextView) findViewById(R.id.tv_version_name);
	}

	@Override
	protected void initListener() {
		mWifi.setOnClickListener(new MyOnClickListener());
		mCache.setOnClickListener(new MyOnClickListener());
		mUpdate.setOnClickListener(new MyOnClickListener());
		mAbout.setOnClickListener(new MyOnClickListener());
		mYiJian.setOnClickListener(new MyOnClickListener());
		mLogout.setOnClickListener(new MyOnClickListener());
		mPingFen.setOnClickListener(new MyOnClickListener());
		im_back_setting.setOnClickListener(new MyOnClickListener());
	}

	@Override
	protected void bindData() {
		tv_version_name.setText("(当前版本v" + getPackageInfo().versionName + ")");
		// This check lights the update icon at most; it opens no dialog and shows no toast.
		new AsyncUpdateTask_justShow().execute();
	}

	/**
	 * Dispatches on view id. Cache, update and logout first open ActivityAlertDialog with the
	 * question as the "activity" extra, and the action itself runs in onActivityResult once that
	 * screen returns.
	 */
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.im_back_setting:// 返回
				finish();
				break;
			case R.id.tv_cache:
				Intent intent30 = new Intent(ActivitySetting.this,
						ActivityAlertDialog.class);
				intent30.putExtra("activity", "确认清除缓存吗？");
				startActivityForResult(intent30, 30);
				break;
			case R.id.tv_update:
				Intent intent20 = new Intent(ActivitySetting.this,
						ActivityAlertDialog.class);
				intent20.putExtra("activity", "确定要更新应用吗？");
				startActivityForResult(intent20, 20);
				break;
			case R.id.tv_about:
				openActivity(ActivityAbout.class);
				break;
			case R.id.tv_yiJian:
				openActivity(ActivityYiJian.class);
				break;
			case R.id.tv_pingFen:
				// startActivity throws when no app handles the market scheme, and the catch then
				// offers to open a web store page in the browser.
				try {
					Uri uri = Uri.parse("market://details?id=hq88.learn");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySetting.this);
					builder.setTitle("提示");
					builder.setMessage("你的手机还没有安装市场，去安装一个吧！");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Uri uri = Uri
											.parse("http://www.wandoujia.com");
									Intent it = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(it);
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
				break;
			case R.id.tv_logout:// 注销
				Intent intent40 = new Intent(ActivitySetting.this,
						ActivityAlertDialog.class);
				intent40.putExtra("activity", "确认注销登录吗？");
				startActivityForResult(intent40, 40);
				break;
			}
		}
	}

	/**
	 * Deletes, depth first, each file and folder under dir whose lastModified (epoch milliseconds)
	 * is below numDays, so numDays works as a timestamp cutoff, and returns the number deleted.
	 * Subfolders are emptied before their own delete, since File.delete fails on a non-empty
	 * folder. A null dir or a plain file returns 0 with no toast.
	 */
	private int clearCacheFolder(final File dir, final long numDays) {
		int deletedFiles = 0;
		if (dir != null && dir.isDirectory()) {
			try {
				// listFiles returns null when the folder cannot be read; the loop then throws and
				// the catch shows the failure toast. Every recursive call shows its own toast.
				for (File child : dir.listFiles()) {
					LogUtil.i("info", "child==========" + child.getName());
					if (child.isDirectory()) {
						deletedFiles += clearCacheFolder(child, numDays);
					}
					if (child.lastModified() < numDays) {
						if (child.delete()) {
							deletedFiles++;
						}
					}
				}
				Toast.makeText(ActivitySetting.this, "清理缓存完成！",
						Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ActivitySetting.this, "清理缓存失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
		return deletedFiles;
	}

	/**
	 * Three outcomes: below lowVersion opens the forced update screen, below highVersion opens the
	 * optional one, and anything else gets a toast. Each screen gets the server message as the
	 * "activity" extra.
	 */
	protected void deal(ModelUpdateInfo updateInfo) {
		// Versions are compared part by part (see versionOf), e.g. "1.2.3" becomes 1002003000. This
		// parse is not guarded, so a non-numeric local version throws here.
		long current_v = versionOf(getPackageInfo().versionName);
		long low_v = 0;
		long high_v = 0;
		// A parse failure leaves the failing bound and every later one at 0, and no version is
		// below 0. So an unparsable lowVersion skips both bounds and shows the up-to-date toast,
		// while lowVersion 2.0 with an unparsable highVersion still forces an update on 1.5.
		try {
			low_v = versionOf(updateInfo.getLowVersion());
			high_v = versionOf(updateInfo.getHighVersion());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (current_v < low_v) {
			openActivity(ActivityUpdateDialogForce.class, updateInfo.getMessage());
		} else if (current_v < high_v) {
			openActivity(ActivityUpdateDialog.class, updateInfo.getMessage());
		} else {
			Toast.makeText(ActivitySetting.this, "当前为最新版本！",
					Toast.LENGTH_SHORT).show();
		}
	}

	/** The version's first four dot-separated parts, 1000 apiece, so "1.10" is above "1.9" and "1.0.1" above "1.0". */
	public static long versionOf(String version) {
		// split takes a regex, so the dot is escaped. Missing parts count as 0 and parts past the
		// fourth are ignored, so "2.1" gives 2001000000. A part of 1000 or more carries into the
		// part before it, and a non-numeric part throws NumberFormatException.
		String[] parts = version.split("\\.");
		long v = 0;
		for (int i = 0; i < 4; i++) {
			v = v * 1000 + (i < parts.length ? Long.parseLong(parts[i]) : 0);
		}
		return v;
	}

	/**
	 * Never returns null: if the package lookup fails it returns an empty PackageInfo, whose
	 * versionName is null.
	 */
	private PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = AppLearn
					.getInstance()
					.getPackageManager()
					.getPackageInfo(AppLearn.getInstance().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	@Override
	protected void openActivity(Class<?> pClass) {
		Intent _Intent = new Intent();
		_Intent.setClass(ActivitySetting.this, pClass);
		startActivity(_Intent);
	}

	/**
	 * flag goes in the "activity" extra, the same key under which the confirmation and update
	 * screens receive their text.
	 */
	@Override
	protected void openActivity(Class<?> pClass, String flag) {
		Intent _Intent = new Intent();
		_Intent.setClass(ActivitySetting.this, pClass);
		_Intent.putExtra("activity", flag);
		startActivity(_Intent);
	}

	/**
	 * The negative button has no listener, so it only closes the dialog.
	 */
	@Override
	public AlertDialog showAlertDialog(String pTitle, String pMessage,
			DialogInterface.OnClickListener pClickListener) {
		return new AlertDialog.Builder(ActivitySetting.this)
				.setTitle(pTitle)
				.setMessage(pMessage)
				.setPositiveButton(R.string.ButtonTextYes, pClickListener)
				.setNegativeButton(R.string.ButtonTextNo, null).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, so the request codes 20, 30 and 40 given to
		// startActivityForResult do not choose the action; the code that the confirmation screen
		// returns does.
		if (2 == resultCode) {
			checkingDialog = ProgressDialog.show(ActivitySetting.this, null,
					"正在检查新版本，请稍候..", false, true);
			new AsyncUpdateTask().execute();
			// The timer closes the checking dialog after 3000 ms even if the request is still
			// running. AsyncUpdateTask also closes it when its answer arrives, which is why both
			// sides check isShowing first.
			Timer _Timer = new Timer();
			_Timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (checkingDialog.isShowing()) {
						checkingDialog.dismiss();
					}
				}
			}, 3000);
		} else if (3 == resultCode) {
			// Clears the cache through AppLearn, not through clearCacheFolder.
			AppLearn.getInstance().clearCache();
			Toast.makeText(ActivitySetting.this, "清理缓存完成！", Toast.LENGTH_SHORT)
					.show();
		} else if (4 == resultCode) {
			new AsyncLogout().execute();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int secondaryAction(int flag) {
		switch (flag) {
		case 0:
			new AsyncUpdateTask().execute();
			break;
		case 1:
			new AsyncUpdateTask_justShow().execute();
			break;
		case 2:
			new AsyncLogout().execute();
			break;
		}
		return 0;
	}

	private final class AsyncLogout extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// pref comes from ActivityFrame; a missing uuid or ticket is sent as an empty
				// string.
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("clientType", "android");

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				// The logout URL is the API head plus the resource path. Any exception, a network
				// failure included, yields null.
				return SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead() + getString(R.string.loginout_url),
						paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Codes 1000 and 1004 are parsed but change nothing. The local logout below runs
			// whatever the server answered, null included.
			if (result != null) {
				try {
					ModelResult _Result = JsonUtil.parseResultJson(result);
					if (_Result.getCode().equals("1000")) {

					} else if (_Result.getCode().equals("1004")) {

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Opens the login screen, then finishes this one, logs out of the chat manager and of
			// AppLearn, closes every activity that ActivityHolder tracks and clears AppLearn's
			// state.
			openActivity(ActivityLogin.class);
			finish();
			EMChatManager.getInstance().logout();
			AppLearn.getInstance().logout(new EMCallBack() {

				@Override
				public void onSuccess() {

				}

				@Override
				public void onProgress(int arg0, String arg1) {

				}

				@Override
				public void onError(int arg0, String arg1) {

				}
			});
			ActivityHolder.getInstance().finishAllActivity();
			AppLearn.getInstance().clear();
		}
	}

	/**
	 * The full check run after confirmation or on flag 0. Unlike the logout request, its URL is
	 * not prefixed with the API head.
	 */
	private final class AsyncUpdateTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("clientType", type);
				map.put("appVersion", getPackageInfo().versionName + "");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				return SimpleClient.doPost(
						getString(R.string.update_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// checkingDialog is created only in onActivityResult. The outer try keeps any error
			// here from escaping onPostExecute.
			try {
				if (checkingDialog.isShowing()) {
					checkingDialog.dismiss();
				}
				if (result != null) {
					try {
						ModelUpdateInfo _Info = JsonUtil
								.parseUpdateJson(result);
						// On 1000 the download URL and version id are stored on AppLearn before
						// deal opens an update screen.
						if (_Info.getCode() == 1000) {
							AppLearn.getInstance().setUpdateUrl(
									_Info.getDownloadUrl());
							AppLearn.getInstance().setAppVersionId(
									_Info.getAppVersionId());
							deal(_Info);
						} else if (_Info.getCode() == 1004) {
							// On 1004 a fresh login is requested with flag 0, which
							// secondaryAction maps back to this task.
							secondaryLogin(0);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(ActivitySetting.this, "服务器忙！",
							Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final class AsyncUpdateTask_justShow extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("clientType", type);
				map.put("appVersion", getPackageInfo().versionName + "");
				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				return SimpleClient.doPost(
						getString(R.string.update_url), paramsPairs);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null) {
					ModelUpdateInfo _Info = JsonUtil.parseUpdateJson(result);
					// Unlike AsyncUpdateTask, a 1000 answer stores nothing on AppLearn. A newer
					// version in either band only sends what 2 to mHandler, and an up-to-date
					// install shows nothing.
					if (_Info.getCode() == 1000) {
						// Compared as in deal(): part by part.
						long current_v = versionOf(getPackageInfo().versionName);
						long low_v = 0;
						long high_v = 0;
						// Same fallback as deal. Because the local version is parsed inside the
						// outer try, a bad local version is only logged here.
						try {
							low_v = versionOf(_Info.getLowVersion());
							high_v = versionOf(_Info.getHighVersion());
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						if (current_v < low_v) {
							mHandler.sendEmptyMessage(2);
						} else if (current_v < high_v) {
							mHandler.sendEmptyMessage(2);
						}
					} else if (_Info.getCode() == 1004) {
						// Flag 1 makes secondaryAction rerun this silent check after the login.
						secondaryLogin(1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
