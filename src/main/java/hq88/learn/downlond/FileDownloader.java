/*
 * Downloads one URL into a local file by splitting its byte range into threadNum blocks, each
 * fetched by its own DownloadThread with an HTTP Range request and written at its offset through a
 * RandomAccessFile. The constructor calls prepare, which learns the size with a HEAD request and
 * stores size and path in FileService. download then presizes the file, starts a thread for each
 * unfinished block and joins them all. The threads share blockDone, updated under the object lock
 * by append, and the volatile exit and error flags, so stopDownloading or the first failure makes
 * every thread leave its loop. Once the threads are joined, a complete file goes to finish.
 */
package hq88.learn.downlond;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 多线程断点下载：文件按线程数分段，每段以HTTP Range请求写入保存目录下以下载地址末段命名的文件。
 * 下载状态记在FileService中该下载地址的记录里（总长度、保存路径、已下载长度、完成状态、加密状态）。
 * 记录只存一个已下载长度，所以只有单线程下载能从记录的长度续传，多线程下载从头开始。
 */
public class FileDownloader {

	private static final String TAG = "FileDownloader";
	private static final int TIMEOUT = 10 * 1000;
	private static final long REPORT_INTERVAL = 500;// 进度回调和记录的最短间隔（毫秒）

	private String downloadUrl;
	private File saveFile;
	private FileService fileService;
	private int threadNum;
	private long fileSize;
	private long[] blockStart;// 每段起点
	private long[] blockEnd;// 每段终点（不含）
	private long[] blockDone;// 每段已下载长度
	private long lastReport;
	private DownloadProgressListener listener;
	private volatile boolean exit;// 停止下载
	private volatile Exception error;// 某段下载失败

	/**
	 * 取得文件大小并写入下载记录；连接失败时只记日志，download时再取
	 */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.fileService = new FileService(context);
		// A thread count of zero or less becomes 1, so there is always at least one block.
		this.threadNum = Math.max(1, threadNum);
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		// The file is named after the text following the last "/", so ".../video/a.mp4" is saved
		// as "a.mp4". A URL with no slash uses the whole string.
		this.saveFile = new File(fileSaveDir, downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
		try {
			// If this fails, fileSize stays 0, and download then calls prepare again and lets the
			// exception propagate.
			prepare();
		} catch (IOException e) {
			Log.e(TAG, "prepare " + downloadUrl, e);
		}
	}

	private void prepare() throws IOException {
		HttpURLConnection conn = open();
		conn.setRequestMethod("HEAD");
		int code = conn.getResponseCode();
		long size = conn.getContentLengthLong();
		conn.disconnect();
		// A non-200 status or an unknown length (-1) stops the download here, because the blocks
		// cannot be sized without a length.
		if (code != HttpURLConnection.HTTP_OK || size <= 0) {
			throw new IOException("无法取得文件大小：" + code);
		}
		fileSize = size;
		fileService.updateTotalSize(downloadUrl, fileSize);
		fileService.updateFileSavePath(downloadUrl, saveFile.getAbsolutePath());

		Map<Integer, Long> logData = fileService.getData(downloadUrl);
		// Saved progress is reused only when the record has one entry per thread and the file is
		// still on disk. Entries are keyed from 1, so block i reads key i + 1.
		boolean resume = logData.size() == threadNum && saveFile.exists();
		// Rounds the block size up: a size of 10 with 3 threads gives blocks [0,4), [4,8) and
		// [8,10).
		long block = (fileSize + threadNum - 1) / threadNum;
		blockStart = new long[threadNum];
		blockEnd = new long[threadNum];
		blockDone = new long[threadNum];
		for (int i = 0; i < threadNum; i++) {
			// Clamping to fileSize leaves trailing blocks empty when there are more threads than
			// bytes. A size of 2 with 3 threads gives [0,1), [1,2) and [2,2), and no thread is
			// started for the last one.
			blockStart[i] = Math.min(fileSize, i * block);
			blockEnd[i] = Math.min(fileSize, (i + 1) * block);
			if (resume && logData.get(i + 1) != null) {
				// Keeps the saved count between 0 and the block's length, so a bad record can
				// neither move the start back nor push it past the block end.
				blockDone[i] = Math.max(0, Math.min(logData.get(i + 1), blockEnd[i] - blockStart[i]));
			}
		}
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Asks the server not to compress the body, so the byte counts match Content-Length and
		// the Range offsets.
		conn.setRequestProperty("Accept-Encoding", "identity");
		return conn;
	}

	/**
	 * 下载到完成、停止或出错为止；完成时加密文件、记录完成状态并回调onDownloadFinish
	 * 
	 * @return 已下载的长度
	 */
	public long download(DownloadProgressListener listener) throws Exception {
		this.listener = listener;
		if (fileSize <= 0) {
			prepare();
		}
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			// The file is given its final length before any thread starts, so each thread can seek
			// to its own offset and write there.
			if (file.length() != fileSize) {
				file.setLength(fileSize);
			}
		} finally {
			file.close();
		}
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			// Blocks that are already complete or empty get no thread, and their slot stays null.
			if (blockStart[i] + blockDone[i] < blockEnd[i]) {
				threads[i] = new DownloadThread(i);
				threads[i].start();
			}
		}
		for (Thread t : threads) {
			if (t != null) {
				t.join();
			}
		}
		long size;
		// One last report under the lock, so the record and the listener get the final count even
		// when the last append fell inside the 500 ms interval.
		synchronized (this) {
			report();
			size = getDownloadSize();
		}
		// Only a complete file is finished. A stopped download returns its partial size without
		// throwing, and a failed one rethrows the first error a thread stored.
		if (size == fileSize) {
			finish();
		} else if (error != null) {
			throw error;
		}
		return size;
	}

	/** 停止下载，已下载的长度保留在记录中 */
	public void stopDownloading() {
		exit = true;
	}

	private synchronized long getDownloadSize() {
		long size = 0;
		for (long done : blockDone) {
			size += done;
		}
		return size;
	}

	/**
	 * Called by every thread after each write. The lock keeps blockDone and lastReport consistent,
	 * and reports are limited to one every REPORT_INTERVAL milliseconds.
	 */
	private synchronized void append(int block, int length) {
		blockDone[block] += length;
		long now = System.currentTimeMillis();
		if (now - lastReport >= REPORT_INTERVAL) {
			lastReport = now;
			report();
		}
	}

	private synchronized void report() {
		long size = getDownloadSize();
		// The total downloaded so far is stored under key 1.
		fileService.update(downloadUrl, 1, size);
		if (listener != null) {
			listener.onDownloadSize(downloadUrl, size, fileSize);
		}
	}

	private void finish() {
		// 只加密有下载记录且尚未加密的文件，避免重复异或把文件还原
		if (fileService.getSavePath(downloadUrl) != null
				&& fileService.getEncryptionStateWhereDownPath(downloadUrl) == 0
				&& new FileEnDecryptManager().encryptFile(saveFile.getAbsolutePath())) {
			fileService.updateEncryptionState_downloadPath(downloadUrl, 1);
		}
		fileService.updateDownloadState(downloadUrl, 2);
		fileService.updatePlayorStop(downloadUrl, 0);
		if (listener != null) {
			listener.onDownloadFinish(downloadUrl);
		}
	}

	private class DownloadThread extends Thread {
		private int block;

		DownloadThread(int block) {
			this.block = block;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile out = null;
			try {
				// Resumes after the bytes this block already has, so a 0–4 block with 1 byte saved
				// asks for bytes 1–3.
				long start = blockStart[block] + blockDone[block];
				long remaining = blockEnd[block] - start;
				conn = open();
				// A Range end is inclusive, hence blockEnd - 1.
				conn.setRequestProperty("Range", "bytes=" + start + "-" + (blockEnd[block] - 1));
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
					throw new IOException("下载失败：" + code);
				}
				InputStream in = conn.getInputStream();
				// 不支持Range的服务器返回整个文件，跳到本段起点
				for (long skip = code == HttpURLConnection.HTTP_OK ? start : 0; skip > 0;) {
					long n = in.skip(skip);
					if (n <= 0) {
						throw new IOException("连接中断");
					}
					skip -= n;
				}
				out = new RandomAccessFile(saveFile, "rw");
				out.seek(start);
				byte[] buffer = new byte[8 * 1024];
				// Leaves the loop when the download is stopped, when any thread has recorded an
				// error, or when the block is full.
				while (!exit && error == null && remaining > 0) {
					// Never reads past the block end, so a 200 reply with the whole file cannot
					// overwrite the next block.
					int n = in.read(buffer, 0, (int) Math.min(buffer.length, remaining));
					if (n == -1) {
						throw new IOException("连接中断");
					}
					out.write(buffer, 0, n);
					remaining -= n;
					append(block, n);
				}
			} catch (Exception e) {
				Log.e(TAG, "block " + block + " of " + downloadUrl, e);
				// Storing the error makes the other threads' loops end, and download rethrows it
				// after the joins.
				error = e;
			} finally {
				try {
					if (out != null) {
						out.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
