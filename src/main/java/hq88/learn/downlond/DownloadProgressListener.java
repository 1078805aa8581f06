/*
 * Callbacks reporting download progress and the save path once a download finishes.
 */
package hq88.learn.downlond;

public interface DownloadProgressListener {

	public void onDownloadFinish(String savePath);
	public void onDownloadSize(String filePath, long size, long sizeLength);
}
