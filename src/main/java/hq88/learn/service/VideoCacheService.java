/*
 * Downloads one file through FileDownloader on its own thread, into an hq88Download folder on the
 * first volume path. onStartCommand reads the URL from the intent and calls download, which stops
 * any running task before starting a new DownloadTask thread. Clients bind through MyBinder to
 * reach the service directly. Through it they set the progress listener handed to FileDownloader
 * and check whether the download thread is alive. onDestroy stops the current task.
 */
package hq88.learn.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import hq88.learn.downlond.DownloadProgressListener;
import hq88.learn.downlond.FileDownloader;
import hq88.learn.utility.Utils;

import java.io.File;

public class VideoCacheService extends Service {

	private String downPath;
	private long totalSize;
	private long progressSize;
	private static final int DPWNLOAD_FAIL = 0;// 下载失败
	private static final int DOWNLOAD_SUCCESS = 1;// 下载成功
	private static final int PROGRESSING = 2;// 下载中
	private Thread myTask;// 下载线程
	private DownloadTask task;
	/**
	 * Thread count passed to FileDownloader; always 1 here.
	 */
	private int downloadThreads = 1;// 下载线程数
	/**
	 * Read when the download thread calls download, so a listener set after that point does not
	 * reach the running download.
	 */
	private DownloadProgressListener downloadProgressListener;
	private MyBinder myBinder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("appdebug", "onBind");
		return myBinder;
	}

	@Override
	public void onCreate() {
		Log.i("appdebug", "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("appdebug", "onStartCommand");
		downPath = intent.getStringExtra("downPath");
		totalSize = intent.getLongExtra("totalSize", 0);
		progressSize = intent.getLongExtra("progressSize", 0);
		// The first entry from Utils.getVolumePathsList picks the storage volume.
		String[] paths = Utils.getVolumePathsList(this);
		download(downPath,
				new File(paths[0] + File.separator + "hq88Download"));
		// With START_NOT_STICKY the system does not recreate the service after killing it, so this
		// method only runs with an intent a caller sent.
		return START_NOT_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i("appdebug", "onUnbind");
		// Returning true makes the system call onRebind, not onBind, when clients bind again after
		// all have unbound.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {
		Log.i("appdebug", "onRebind");
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		Log.i("appdebug", "onDestroy");
		// Stops the current download when the service is destroyed; task is null if no download
		// ever started.
		if (task != null) {
			task.stopDownloading();
		}
		super.onDestroy();
	}

	class DownloadTask implements Runnable {
		private String path;
		private File saveDir;
		private volatile FileDownloader downloader;
		private volatile boolean stop;// 下载器建好之前就要求停止

		public DownloadTask(String path, File saveDir) {
			this.path = path;
			this.saveDir = saveDir;
		}

		/**
		 * 退出下载
		 */
		public void stopDownloading() {
			// stop is set first, so a run that has not yet built its downloader skips the
			// download. If the downloader already exists, it is stopped directly.
			stop = true;
			if (downloader != null) {
				downloader.stopDownloading();
			}
		}

		public void run() {
			try {
				// The downloader is assigned before stop is checked. Because both fields are
				// volatile, either this check sees stop or stopDownloading sees the downloader.
				downloader = new FileDownloader(getApplicationContext(), path,
						saveDir, downloadThreads);
				if (!stop) {
					downloader.download(downloadProgressListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 開始下載文件
	 * 
	 * @param path
	 *            下载路径
	 * @param saveDir
	 *            保存路径
	 */
	public void download(String path, File saveDir) {
		stopDownloading();// 先停掉还在下载的任务
		task = new DownloadTask(path, saveDir);
		// The thread is named after the download path.
		myTask = new Thread(task, path);
		myTask.start();
	}

	/**
	 * 停止下载任务
	 * */
	public void stopDownloading() {
		if (task != null)
			task.stopDownloading();
	}

	/**
	 * 当前任务是否还活着
	 * */
	public boolean isLoadThreadAlive() {
		// Returns false before any download has started.
		return myTask != null ? myTask.isAlive() : false;
	}

	public DownloadProgressListener getDownloadProgressListener() {
		return downloadProgressListener;
	}

	public void setDownloadProgressListener(
			DownloadProgressListener downloadProgressListener) {
		this.downloadProgressListener = downloadProgressListener;
	}

	/**
	 * Returned from onBind, so local clients can call the service's public methods directly.
	 */
	public class MyBinder extends Binder {

		public VideoCacheService getService() {
			return VideoCacheService.this;
		}
	}

}
