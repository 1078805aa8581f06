/*
 * Shows the user's cached course chapters in two tabs: in-progress downloads (rows with
 * downlondState 1) and finished ones (state 2), both read from a per-user SQLite table. onCreate
 * binds VideoCacheService. Once it connects, onServiceConnected registers a progress listener and
 * calls init, which fills the in-progress list and restarts the first row whose stored downloading
 * flag is set. Tapping an in-progress row pauses or starts its download through the service, and
 * the flag is kept both in the adapter row and, through FileService.updatePlayorStop, in the
 * database. The service's listener posts Messages to a main-thread Handler, which updates
 * progress, moves finished rows into the finished list and starts the next chapter; deletion goes
 * through a confirmation activity, then removes database records, list rows and saved files.
 */
package hq88.learn.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterMyCourseCache;
import hq88.learn.downlond.DBOpenHelper;
import hq88.learn.downlond.DownloadProgressListener;
import hq88.learn.downlond.FileService;
import hq88.learn.model.ModelCourseDownloadMsg;
import hq88.learn.service.VideoCacheService;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActivityMyCourseCache extends ActivityFrame {

	private ImageView iv_title_back;
	private ImageView iv_title_delete;
	/**
	 * Which of these two tab layouts is selected records the current tab; the delete, cancel and
	 * confirmation branches all branch on ll_cache_doing.isSelected().
	 */
	private RelativeLayout ll_cache_finish;// 已完成缓存
	private RelativeLayout ll_cache_doing;// 正在缓存
	private LinearLayout ll_cache_content_doing;
	private LinearLayout ll_cache_content_complete;
	private ListView lv_cache_centent_complete;// 已完成
	private ListView lv_cache_centent_doing;// 正在缓存
	private LinearLayout ll_delete_menu;
	private TextView tv_munu_delete;
	private TextView tv_munu_cancel;
	private View v_shade_cache_finish;
	private View v_shade_cache_doing;

	/**
	 * Built in init() only after the service connects, so it is null until then; the click
	 * listeners and the handler all work on its live list.
	 */
	private AdapterMyCourseCache adapterMyCourseCache;
	/**
	 * Built lazily on the first switch to the finished tab and reused afterwards; the handler
	 * appends finished rows to it only if it already exists.
	 */
	private AdapterMyCourseCache adapterMyCourseCache_complete;

	private LinearLayout ll_no_cache_content; // 无缓存内容显示
	private TextView tv_no_cache_content;

	/**
	 * Position of the last tapped in-progress row, used to reach that same row again after the
	 * service call.
	 */
	private int selectedPosition;// 选中的Item

	private TextView tv_course_cache_size_show;
	private ProgressBar pb_disk_space;

	private FileService fileService;
	/**
	 * True only while onActivityResult deletes in-progress rows; the handler skips writing
	 * progress into the list while it is set.
	 */
	private boolean isDeleting = false;

	/**
	 * Written by onDownloadSize with the path most recently reported by the service.
	 */
	private String currentDownloadPath = ""; // 当前正在下载的章节下载路径

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(); // 实例化Intent
		intent.setClass(ActivityMyCourseCache.this, VideoCacheService.class);
		// BIND_AUTO_CREATE creates the service if needed; the adapter and any resumed download
		// come later from onServiceConnected, not from onCreate.
		this.bindService(intent, serviceConnection, BIND_AUTO_CREATE); // 绑定服务

		// initVariable must run first because it calls setContentView, and initView's findViewById
		// lookups need that layout in place.
		initVariable();
		initView();
		initListener();
		bindData();
	};

	@Override
	protected void onResume() {
		// Each return to this screen marks the in-progress tab as selected, but does not switch
		// the visible panes or shade views.
		ll_cache_doing.setSelected(true);
		ll_cache_finish.setSelected(false);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// myBinder is assigned only in onServiceConnected, so unbinding is skipped if the
		// connection never arrived or the binder has died.
		if (myBinder != null) {
			if (myBinder.isBinderAlive()) {
				this.unbindService(serviceConnection); // 解绑服务
			}
		}
		super.onDestroy();
	}

	@Override
	public int secondaryAction(int flag) {
		return 0;
	}

	@Override
	protected void initVariable() {
		// Updates the stored downloading flag of a row, looked up by its download path.
		fileService = new FileService(ActivityMyCourseCache.this);

		setContentView(R.layout.activity_mycourse_cache);
	}

	@Override
	protected void initView() {
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_title_delete = (ImageView) findViewById(R.id.iv_title_delete);
		ll_cache_finish = (RelativeLayout) findViewById(R.id.ll_cache_finish);
		ll_cache_doing = (RelativeLayout) findViewById(R.id.ll_cache_doing);
		ll_no_cache_content = (LinearLayout) findViewById(R.id.ll_no_cache_content);
		ll_cache_content_complete = (LinearLayout) findViewById(R.id.ll_cache_content_complete);
		tv_no_cache_content = (TextView) findViewById(R.id.tv_no_cache_content);
		lv_cache_centent_complete = (ListView) findViewById(R.id.lv_cache_centent_complete);

		ll_cache_content_doing = (LinearLayout) findViewById(R.id.ll_cache_content_doing);
		lv_cache_centent_doing = (ListView) findViewById(R.id.lv_cache_centent_doing);

		ll_delete_menu = (LinearLayout) findViewById(R.id.ll_delete_menu);
		tv_munu_delete = (TextView) findViewById(R.id.tv_munu_delete);
		tv_munu_cancel = (TextView) findViewById(R.id.tv_munu_cancel);
		v_shade_cache_finish = findViewById(R.id.v_shade_cache_finish);
		v_shade_cache_doing = findViewById(R.id.v_shade_cache_doing);

		tv_course_cache_size_show = (TextView) findViewById(R.id.tv_course_cache_size_show);
		pb_disk_space = (ProgressBar) findViewById(R.id.pb_disk_space);

		// The screen starts on the in-progress tab.
		ll_cache_doing.setSelected(true);
		ll_cache_finish.setSelected(false);

	}

	@Override
	protected void initListener() {
		iv_title_back.setOnClickListener(new MyOnClickListener());
		iv_title_delete.setOnClickListener(new MyOnClickListener());
		ll_cache_finish.setOnClickListener(new MyOnClickListener());
		ll_cache_doing.setOnClickListener(new MyOnClickListener());
		tv_munu_delete.setOnClickListener(new MyOnClickListener());
		tv_munu_cancel.setOnClickListener(new MyOnClickListener());

		lv_cache_centent_doing.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				/**
				 * 若当前Position的章节正在下载，则需停止下载； 否则下载当前Position的章节，并且上一个正在下载的章节需停止。
				 * */
				selectedPosition = position;
				// The row comes from the adapter's live list, so the flag changes below alter the
				// object the list draws.
				final ModelCourseDownloadMsg courseDownloadMsg = adapterMyCourseCache.getList().get(position);
				final String chapterUuid = courseDownloadMsg.getChapterUuid();
				final String downPath = courseDownloadMsg.getDownPath();
				final long totalSize = courseDownloadMsg.getTotalSize();
				final long progressSize = courseDownloadMsg.getProgressSize();

				// Flag 1 means this chapter is downloading: the tap pauses it by stopping the
				// service and clearing the flag in memory and in the database.
				if (courseDownloadMsg.getIsDownloading() == 1) {
					if (videoCacheService != null) {
						videoCacheService.stopDownloading(); // 停止下载
						adapterMyCourseCache.getList().get(selectedPosition).setIsDownloading(0);
						adapterMyCourseCache.notifyDataSetChanged(); // 刷新UI
						fileService.updatePlayorStop(downPath, 0);
					}
					Toast.makeText(ActivityMyCourseCache.this, "已暂停下载", Toast.LENGTH_SHORT).show();
				} else {

					// Every flagged row is stopped and cleared before the network check, so a tap
					// with no connection still pauses whatever was running, and after a successful
					// start only the tapped row carries flag 1.
					stopAllLoadTask(); // 停止所有下载任务

					if (!NetWorkHelper.isNetworkAvailable(ActivityMyCourseCache.this)) {
						Toast.makeText(ActivityMyCourseCache.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					} else {
						try {
							// Downloads start only on wifi; other connections get a toast and
							// nothing starts. The extras give the service the chapter id, the
							// download path, and the total and already-received byte counts it
							// resumes from.
							if (NetWorkHelper.isWifiDataEnable(ActivityMyCourseCache.this)) { // 在wifi情况下
								Intent intent = new Intent();
								intent.setClass(ActivityMyCourseCache.this, VideoCacheService.class);
								// 传递参数给Service
								intent.putExtra("chapterUuid", chapterUuid);
								intent.putExtra("downPath", downPath);
								intent.putExtra("totalSize", totalSize);
								intent.putExtra("progressSize", progressSize);

								// startService puts the service in the started state, so it keeps
								// running after onDestroy unbinds this activity.
								getApplicationContext().startService(intent);// 启动服务开始下载
								adapterMyCourseCache.getList().get(selectedPosition)
										.setIsDownloading(1);
								adapterMyCourseCache.notifyDataSetChanged();
								Toast.makeText(ActivityMyCourseCache.this, "已开始下载", Toast.LENGTH_SHORT).show();
								fileService.updatePlayorStop(downPath, 1);
							} else {
								Toast.makeText(ActivityMyCourseCache.this, "请在wifi环境下进行！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							// Any failure in the wifi check or the start is only printed, and the
							// rows stay cleared by stopAllLoadTask.
							e.printStackTrace();
						}
					}
				}
			}
		});

		lv_cache_centent_complete.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A finished row opens ActivityCourseDetail with the row's saved file path and
				// isFromCache set to true.
				ModelCourseDownloadMsg courseDownloadMsg = adapterMyCourseCache_complete.getList().get(position);

				String savePath = courseDownloadMsg.getSavePath();

				Intent intent = new Intent();
				intent.setClass(ActivityMyCourseCache.this, ActivityCourseDetail.class);
				intent.putExtra("savePath", savePath);
				intent.putExtra("isFromCache", true);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void bindData() {
		// Only the first volume path is measured. Example: 8.5 available of 32 total gives (8.5 /
		// 32) * 100 = 26.5625, cast to progress 26, so the bar shows the free share of the disk.
		String[] paths = Utils.getVolumePathsList(ActivityMyCourseCache.this);
		float avaliableSize = Utils.getstorageAvaliableSize(paths[0]);
		float spaceTotalSize = Utils.getStorageTotalSize(paths[0]);
		int progress = (int) ((avaliableSize / spaceTotalSize) * 100);
		tv_course_cache_size_show.setText("剩余" + avaliableSize + "G/共" + spaceTotalSize + "G");
		pb_disk_space.setProgress(progress);
	}

	/**
	 * One listener class dispatches on view id; a separate instance is attached to each clickable
	 * view.
	 */
	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_title_back:
				finish();
				break;
			case R.id.iv_title_delete:
				// The delete menu's visibility doubles as the delete-mode flag, so repeated taps
				// while it is showing do nothing; only the current tab's adapter enters delete
				// state.
				if (ll_delete_menu.getVisibility() != View.VISIBLE) {

					if (ll_cache_doing.isSelected()) {
						adapterMyCourseCache.setInDeleteState(true);
						adapterMyCourseCache.notifyDataSetChanged();
					} else {
						adapterMyCourseCache_complete.setInDeleteState(true);
						adapterMyCourseCache_complete.notifyDataSetChanged();
					}

					Animation anima_in = AnimationUtils.loadAnimation(ActivityMyCourseCache.this, R.anim.push_top_in);
					ll_delete_menu.setAnimation(anima_in);
					ll_delete_menu.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.ll_cache_finish:
				// Tab switches are ignored while the delete menu shows, so delete state stays on
				// the tab where it began.
				if (ll_delete_menu.getVisibility() != View.VISIBLE) {

					ll_cache_finish.setSelected(true);
					ll_cache_doing.setSelected(false);
					v_shade_cache_finish.setVisibility(View.VISIBLE);
					v_shade_cache_doing.setVisibility(View.GONE);

					// The finished list is queried once; later completions reach it through the
					// handler's add instead of a new query.
					if (adapterMyCourseCache_complete == null) {
						// 取SQLite数据库中已完成的列表
						adapterMyCourseCache_complete = new AdapterMyCourseCache(ActivityMyCourseCache.this,
								getContentList(2));
					}
					lv_cache_centent_complete.setAdapter(adapterMyCourseCache_complete);

					if (adapterMyCourseCache_complete != null) {
						// An empty list shows the placeholder text and hides both list panes.
						if (adapterMyCourseCache_complete.getList().size() == 0) {
							tv_no_cache_content.setText("暂无已完成的课程");
							ll_no_cache_content.setVisibility(View.VISIBLE);
							ll_cache_content_doing.setVisibility(View.GONE);
							ll_cache_content_complete.setVisibility(View.GONE);
						} else {
							ll_no_cache_content.setVisibility(View.GONE);
							ll_cache_content_doing.setVisibility(View.GONE);
							ll_cache_content_complete.setVisibility(View.VISIBLE);
						}
					}
				}
				break;
			case R.id.ll_cache_doing:

				if (ll_delete_menu.getVisibility() != View.VISIBLE) {

					ll_cache_doing.setSelected(true);
					ll_cache_finish.setSelected(false);

					v_shade_cache_finish.setVisibility(View.GONE);
					v_shade_cache_doing.setVisibility(View.VISIBLE);

					// Before the service connects this adapter is null, and the tab switch then
					// only changes selection and shade views, not the content panes.
					if (adapterMyCourseCache != null) {
						if (adapterMyCourseCache.getList().size() == 0) {
							tv_no_cache_content.setText("暂无正在缓存的课程");
							ll_no_cache_content.setVisibility(View.VISIBLE);
							ll_cache_content_doing.setVisibility(View.GONE);
							ll_cache_content_complete.setVisibility(View.GONE);
						} else {
							ll_no_cache_content.setVisibility(View.GONE);
							ll_cache_content_doing.setVisibility(View.VISIBLE);
							ll_cache_content_complete.setVisibility(View.GONE);
						}
					}
				}

				break;
			case R.id.tv_munu_delete:

				if (ll_cache_doing.isSelected()) {
					if (hasSeleted(adapterMyCourseCache)) {
						// Request code 1 marks the delete confirmation; onActivityResult acts only
						// on that code.
						Intent intent_deleteCourseCache = new Intent(ActivityMyCourseCache.this, ActivityAlertDialog.class);
						intent_deleteCourseCache.putExtra("activity", "确认删除吗？");
						startActivityForResult(intent_deleteCourseCache, 1);
					} else {
						Toast.makeText(ActivityMyCourseCache.this, "请选择需删除的章节！", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (hasSeleted(adapterMyCourseCache_complete)) {
						Intent intent_deleteCourseCache = new Intent(ActivityMyCourseCache.this, ActivityAlertDialog.class);
						intent_deleteCourseCache.putExtra("activity", "确认删除吗？");
						startActivityForResult(intent_deleteCourseCache, 1);
					} else {
						Toast.makeText(ActivityMyCourseCache.this, "请选择需删除的章节！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.tv_munu_cancel:
				// Cancel hides the menu, clears every selection flag from index 0 to size - 1, and
				// takes the current tab's adapter out of delete state.
				Animation anima_out = AnimationUtils.loadAnimation(ActivityMyCourseCache.this, R.anim.push_bottom_out);
				ll_delete_menu.setAnimation(anima_out);
				ll_delete_menu.setVisibility(View.GONE);

				if (ll_cache_doing.isSelected()) {
					for (int i = 0; i < adapterMyCourseCache.getList().size(); i++) {
						adapterMyCourseCache.getIsSelected().put(i, false);
					}
					adapterMyCourseCache.setInDeleteState(false);
					adapterMyCourseCache.notifyDataSetChanged();
				} else {
					for (int i = 0; i < adapterMyCourseCache_complete.getList().size(); i++) {
						adapterMyCourseCache_complete.getIsSelected().put(i, false);
					}
					adapterMyCourseCache_complete.setInDeleteState(false);
					adapterMyCourseCache_complete.notifyDataSetChanged();
				}

				break;
			}
		}
	}

	/**
	 * Runs from onServiceConnected, so videoCacheService is already set. It builds the in-progress
	 * list from state 1 rows, shows the list or the placeholder, then resumes the first row whose
	 * stored flag is 1; for flags [0, 1, 1] flagLocation is 1 and row 2 is left alone.
	 */
	private void init() {
		adapterMyCourseCache = new AdapterMyCourseCache(ActivityMyCourseCache.this, getContentList(1));
		lv_cache_centent_doing.setAdapter(adapterMyCourseCache);
		if (adapterMyCourseCache != null) {
			if (adapterMyCourseCache.getList().size() == 0) {
				tv_no_cache_content.setText("暂无正在缓存的课程");
				ll_no_cache_content.setVisibility(View.VISIBLE);
				ll_cache_content_doing.setVisibility(View.GONE);
				ll_cache_content_complete.setVisibility(View.GONE);
			} else {
				ll_no_cache_content.setVisibility(View.GONE);
				ll_cache_content_doing.setVisibility(View.VISIBLE);
				ll_cache_content_complete.setVisibility(View.GONE);
			}
		}

		boolean hasLoading = false;
		int flagLocation = 0;

		for (int i = 0; i < adapterMyCourseCache.getList().size(); i++) {
			ModelCourseDownloadMsg courseDownloadMsg = adapterMyCourseCache.getList().get(i);
			if (courseDownloadMsg.getIsDownloading() == 1) {
				hasLoading = true;
				flagLocation = i;
				break;
			}
		}

		if (hasLoading) {

			ModelCourseDownloadMsg courseDownloadMsg = adapterMyCourseCache.getList().get(flagLocation);
			final String chapterUuid = courseDownloadMsg.getChapterUuid();
			final String downPath = courseDownloadMsg.getDownPath();
			final long totalSize = courseDownloadMsg.getTotalSize();
			final long progressSize = courseDownloadMsg.getProgressSize();
			courseDownloadMsg.getIsDownloading();

			Intent intent = new Intent();
			intent.setClass(ActivityMyCourseCache.this, VideoCacheService.class);
			// 传递参数给Service
			intent.putExtra("chapterUuid", chapterUuid);
			intent.putExtra("downPath", downPath);
			intent.putExtra("totalSize", totalSize);
			intent.putExtra("progressSize", progressSize);
			// Whatever the service is running is stopped first; the restart resumes from the
			// stored progressSize.
			if (videoCacheService != null) {
				videoCacheService.stopDownloading();
			}
			// 启动服务开始下载
			getApplicationContext().startService(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			// Only result code 8 from the dialog carries out the deletion; any other result leaves
			// the selections and the delete menu as they are.
			if (resultCode == 8) {
				if (ll_cache_doing.isSelected()) {
					// The deletion runs between setting and clearing isDeleting, so progress
					// messages handled in that window leave the list untouched.
					isDeleting = true;
					Log.i("yafend", isDeleting + "正在删除");
					deleteFromList(adapterMyCourseCache);
					// The placeholder is shown only when the list is now empty; otherwise the
					// panes stay as they were.
					if (adapterMyCourseCache.getList().size() == 0) {
						tv_no_cache_content.setText("暂无正在缓存的课程");
						ll_no_cache_content.setVisibility(View.VISIBLE);
						ll_cache_content_doing.setVisibility(View.GONE);
						ll_cache_content_complete.setVisibility(View.GONE);
					}
					Log.i("yafend", isDeleting + "删除完成");
					isDeleting = false;
				} else {
					deleteFromList(adapterMyCourseCache_complete);
					if (adapterMyCourseCache_complete.getList().size() == 0) {
						tv_no_cache_content.setText("暂无已完成的课程");
						ll_no_cache_content.setVisibility(View.VISIBLE);
						ll_cache_content_doing.setVisibility(View.GONE);
						ll_cache_content_complete.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Reads free space on the first volume in the units Utils reports and requires more than 0.2;
	 * for example 0.15 returns false, and the handler then shows a low-storage toast instead of
	 * starting the next chapter.
	 */
	private boolean hasEnoughSpace() {
		String[] paths = Utils.getVolumePathsList(ActivityMyCourseCache.this);
		float avaliableSize = Utils.getstorageAvaliableSize(paths[0]);
		if (avaliableSize > 0.2F) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Scans the selection map by list index and returns on the first true entry.
	 */
	private boolean hasSeleted(AdapterMyCourseCache adapter) {
		for (int i = 0; i < adapter.getList().size(); i++) {
			if (adapter.getIsSelected().get(i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Before selected rows are removed, each one still downloading is stopped in the service, and
	 * its flag is cleared in memory and in the database by its download path.
	 */
	private void stopLoadAllDeleteSelected(AdapterMyCourseCache adapter) {
		for (int i = 0; i < adapter.getList().size(); i++) {
			if (adapter.getIsSelected().get(i)) {
				ModelCourseDownloadMsg chapterSelected = adapter.getList().get(i);
				if (chapterSelected.getIsDownloading() == 1) {
					videoCacheService.stopDownloading();
					String loadPath = chapterSelected.getDownPath();
					chapterSelected.setIsDownloading(0);
					fileService.updatePlayorStop(loadPath, 0);
				}
			}
		}
	}

	/**
	 * Calls stopDownloading once for each flagged row, clearing each flag in memory and in
	 * storage; videoCacheService is dereferenced only when some row is flagged.
	 */
	private void stopAllLoadTask() {
		for (int i = 0; i < adapterMyCourseCache.getList().size(); i++) {
			ModelCourseDownloadMsg downloadMsg = adapterMyCourseCache.getList().get(i);
			if (downloadMsg.getIsDownloading() == 1) {
				String loadPath = downloadMsg.getDownPath();
				adapterMyCourseCache.getList().get(i).setIsDownloading(0);
				fileService.updatePlayorStop(loadPath, 0);
				videoCacheService.stopDownloading();
			}
		}
	}

	/**
	 * Each user has their own table, named filedownlog plus the stored uuid with hyphens removed;
	 * for example, uuid ab-cd gives filedownlogabcd. It is synchronized on the activity, the same
	 * lock the handler's update blocks take.
	 */
	private synchronized List<ModelCourseDownloadMsg> getContentList(int downlondState) {
		SQLiteDatabase database = DBOpenHelper.getinstance(this).getReadableDatabase();
		String uuid = pref.getString("uuid", "");
		uuid = uuid.replace("-", "");
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("select chapterTitle, chapterUuid, downPath, downlondState, totalSize, progressSize, savePath, isDownloading, courseImagePath from filedownlog"
					+ uuid + " where downlondState=?", new String[] { downlondState + "" });
		} catch (Exception e) {
			e.printStackTrace();
			// If the first query throws, the table is created with IF NOT EXISTS and the same
			// query runs again.
			database.execSQL("CREATE TABLE IF NOT EXISTS filedownlog" + uuid
					+ " (_id integer primary key autoincrement, chapterTitle, chapterUuid, courseImagePath, downPath, downlondState INTEGER, totalSize, progressSize, savePath, isDownloading, encryptionState, thread_01, thread_02, thread_03, thread_04)");
			cursor = database.rawQuery("select chapterTitle, chapterUuid, downPath, downlondState, totalSize, progressSize, savePath, isDownloading, courseImagePath from filedownlog"
					+ uuid + " where downlondState=?", new String[] { downlondState + "" });
		}
		List<ModelCourseDownloadMsg> cacheList = new ArrayList<ModelCourseDownloadMsg>();
		// Each result row becomes one model object; any stored isDownloading value other than 1 is
		// read as 0.
		while (cursor.moveToNext()) {
			String chapterTitle = cursor.getString(0);
			String chapterUuid = cursor.getString(1);
			String downPath = cursor.getString(2);
			int londState = cursor.getInt(3);
			long totalSize = cursor.getInt(4);
			long progressSize = cursor.getLong(5);
			String savePath = cursor.getString(6);
			int isDownloading = cursor.getInt(7) == 1 ? 1 : 0;
			String courseImagePath = cursor.getString(8);
			cacheList.add(new ModelCourseDownloadMsg(chapterTitle, chapterUuid, londState, downPath, totalSize,
					progressSize, savePath, isDownloading, courseImagePath));
		}
		// The cursor is closed once all rows are read; the database itself is left open.
		cursor.close();
		return cacheList;
	}

	/**
	 * Both stay null until onServiceConnected runs.
	 */
	private VideoCacheService.MyBinder myBinder; // 定义后台服务操作类
	private VideoCacheService videoCacheService;

	// 定义一个ServiceConnection对象
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.i("yafend", "onServiceConnected");
			myBinder = (VideoCacheService.MyBinder) service; // 获取后台服务操作类
			videoCacheService = myBinder.getService();
			// The listener is registered before init so progress from the download init resumes
			// reaches the handler.
			videoCacheService.setDownloadProgressListener(downloadProgressListener); // 为后台服务操作类设置监听
			init();
		}
	};

	/**
	 * Stops selected downloads, then removes selected rows from the database, the list and
	 * storage. A copy keeps original positions while the live list shrinks: with rows 0 to 3 and
	 * rows 1 and 3 selected, i = 1 removes live index 1, then i = 3 removes live index 3 - 1 = 2.
	 */
	private void deleteFromList(AdapterMyCourseCache adapter) {
		stopLoadAllDeleteSelected(adapter);
		int selectedCount = 0;
		// This local FileService shadows the field and deletes the database record matching each
		// row's download path.
		FileService fileService = new FileService(ActivityMyCourseCache.this);
		int totalLenght = adapter.getList().size();
		List<ModelCourseDownloadMsg> list = new ArrayList<ModelCourseDownloadMsg>();
		for (int i = 0; i < totalLenght; i++) {
			list.add(adapter.getList().get(i));
		}
		for (int i = 0; i < totalLenght; i++) {
			try {
				// The selection map is keyed by original index, matching the snapshot, not the
				// shrinking live list.
				if (adapter.getIsSelected().get(i)) {
					ModelCourseDownloadMsg chapterSelected = list.get(i);
					String downpath = chapterSelected.getDownPath(); // 取出downPath
					String savePath = chapterSelected.getSavePath();
					fileService.delete(downpath); // 删除数据库中的该条记录
					adapter.getList().remove(i - selectedCount);
					selectedCount++;
					// The saved file is deleted only if a path is stored and the file exists; the
					// result of delete is not checked.
					if (savePath != null) {
						File data = new File(savePath);
						if (data.exists()) {
							data.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An exception ends the loop, so later selected rows stay in place.
				break;
			}
		}
		// After any removal, selection flags are reset for the remaining indices and delete mode
		// ends; with no removal a toast asks for a selection.
		if (selectedCount != 0) {
			for (int i = 0; i < adapter.getList().size(); i++) {
				adapter.getIsSelected().put(i, false);
			}
			ll_delete_menu.setVisibility(View.GONE);
			adapter.setInDeleteState(false);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(ActivityMyCourseCache.this, "请选择需删除的章节！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Message codes the listener puts in msg.what to select a handler branch.
	 */
	private static final int UPDATE_PROGRESS = 0;
	private static final int UPDATE_FINISH = 1;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage and its list changes run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped while the in-progress list is missing or empty.
			if (adapterMyCourseCache == null || (adapterMyCourseCache != null && adapterMyCourseCache.getList().size() == 0)) {
				return;
			}
			Bundle bundle = msg.getData();
			String loadPath = bundle.getString("loadPath");
			switch (msg.what) {
			case UPDATE_PROGRESS:

				synchronized (ActivityMyCourseCache.this) {
					long size = bundle.getLong("size");
					long totalSize = bundle.getLong("totalSize");

					int listSizes = adapterMyCourseCache.getList().size();
					int positions = 0;
					for (int i = 0; i < listSizes; i++) {
						ModelCourseDownloadMsg courseDownloadMsg = adapterMyCourseCache.getList().get(i);
						// The row to update is found by matching its download path with the path
						// in the message.
						if (courseDownloadMsg.getDownPath().equals(loadPath)) {
							positions = i;
							break;
						}
					}
					// The received and total sizes are written only when no deletion is in
					// progress.
					if (!isDeleting) {
						adapterMyCourseCache.getList().get(positions).setProgressSize(size);
						adapterMyCourseCache.getList().get(positions).setTotalSize(totalSize);
						adapterMyCourseCache.notifyDataSetChanged();
					}
				}
				break;
			case UPDATE_FINISH:
				synchronized (ActivityMyCourseCache.this) {
					int positions = 0;
					int listSizes = adapterMyCourseCache.getList().size();
					for (int i = 0; i < listSizes; i++) {
						ModelCourseDownloadMsg courseDownloadMsg = adapterMyCourseCache.getList().get(i);
						if (courseDownloadMsg.getDownPath().equals(loadPath)) {
							positions = i;
							// The finished row is marked state 2, appended to the finished list if
							// that adapter exists, then removed from the in-progress list.
							adapterMyCourseCache.getList().get(i).setDownlondState(2);
							break;
						}
					}

					if (adapterMyCourseCache_complete != null) {
						adapterMyCourseCache_complete.getList().add(adapterMyCourseCache.getList().get(positions));
						adapterMyCourseCache_complete.notifyDataSetChanged();
					}

					adapterMyCourseCache.getList().remove(positions);
					adapterMyCourseCache.notifyDataSetChanged();

				}
				// After a completion, the first remaining in-progress row starts automatically,
				// but only with free space above the threshold and on wifi.
				if (hasEnoughSpace()) {
					if (adapterMyCourseCache.getList().size() != 0) {

						ModelCourseDownloadMsg courseDownloadMsg = adapterMyCourseCache.getList().get(0);
						String chapterUuid = courseDownloadMsg.getChapterUuid();
						String downPath = courseDownloadMsg.getDownPath();
						long totalSizes = courseDownloadMsg.getTotalSize();
						long progressSize = courseDownloadMsg.getProgressSize();

						try {
							if (NetWorkHelper.isWifiDataEnable(ActivityMyCourseCache.this)) { // 在wifi情况下
								Intent intent = new Intent();
								intent.setClass(ActivityMyCourseCache.this, VideoCacheService.class);
								// 传递参数给Service
								intent.putExtra("chapterUuid", chapterUuid);
								intent.putExtra("downPath", downPath);
								intent.putExtra("totalSize", totalSizes);
								intent.putExtra("progressSize", progressSize);

								getApplicationContext().startService(intent);// 启动服务开始下载
								// The new row is flagged in memory and in the database by its
								// download path.
								adapterMyCourseCache.getList().get(0).setIsDownloading(1);
								fileService.updatePlayorStop(downPath, 1);
							} else {
								Toast.makeText(ActivityMyCourseCache.this, "请在wifi环境下进行！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// With nothing left to download, the placeholder replaces both list panes.
						tv_no_cache_content.setText("暂无正在缓存的课程");
						ll_no_cache_content.setVisibility(View.VISIBLE);
						ll_cache_content_doing.setVisibility(View.GONE);
						ll_cache_content_complete.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(ActivityMyCourseCache.this, "存储空间不足！", Toast.LENGTH_SHORT).show();
				}
				break;
			}

		}

	};

	/**
	 * Service callbacks are packed into Bundles and sent to the handler rather than touching views
	 * directly; isDestroyed is an API 17 method, which the NewApi lint suppression covers.
	 */
	private DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {

		@SuppressLint("NewApi")
		@Override
		public void onDownloadSize(String loadPath, long size, long totalSize) {
			// Callbacks that arrive after the activity is destroyed are ignored.
			if (isDestroyed()) {
				return;
			} else {
				currentDownloadPath = loadPath;
				Bundle bundle = new Bundle();
				bundle.putLong("size", size);
				bundle.putLong("totalSize", totalSize);
				bundle.putString("loadPath", loadPath);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = UPDATE_PROGRESS;
				handler.sendMessage(msg);
			}
		}

		@SuppressLint("NewApi")
		@Override
		public void onDownloadFinish(String loadPath) {
			// The finish message carries only the path; the handler finds the row by that path.
			if (isDestroyed()) {
				return;
			} else {

				Bundle bundle = new Bundle();
				bundle.putString("loadPath", loadPath);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = UPDATE_FINISH;
				handler.sendMessage(msg);
			}
		}

	};
}
