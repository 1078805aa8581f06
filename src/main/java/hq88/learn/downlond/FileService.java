/*
 * Reads and updates one user's download records in the filedownlog table named by the stored uuid.
 * Each row describes a chapter download: its source path, save path, sizes, and downloading and
 * encryption flags. The constructor obtains the shared DBOpenHelper, which creates that table, and
 * reads the same uuid so every query targets it. Lookups filter by downPath, savePath or
 * chapterUuid; when several rows match, the last one read wins, and when none match they return
 * null, 0 or an empty map. Every method is synchronized, which serializes calls only on the same
 * FileService instance.
 */
package hq88.learn.downlond;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class FileService {

	private DBOpenHelper openHelper;
	private String uuid;

	/**
	 * 
	 * @param context
	 *            Activity
	 */
	public FileService(Context context) {
		openHelper = DBOpenHelper.getinstance(context);
		SharedPreferences pref = context.getSharedPreferences("learn", Context.MODE_PRIVATE);
		// The suffix is derived exactly as DBOpenHelper derives it, so both name the same table;
		// if the stored uuid changes later, this instance keeps the old name.
		uuid = pref.getString("uuid", "").replace("-", "");
	}

	/**
	 * 获取每条线程已经下载的文件长度
	 * 
	 * @param path
	 * @return
	 */

	@SuppressLint("UseSparseArrays")
	public synchronized Map<Integer, Long> getData(String path) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select progressSize from filedownlog" + uuid + " where downPath=?", new String[] { path });
		Map<Integer, Long> data = new HashMap<Integer, Long>();
		// Every row is stored under key 1, so the map holds at most one entry, the progressSize of
		// the last matching row.
		while (cursor.moveToNext()) {
			data.put(1, cursor.getLong(0));
		}
		cursor.close();
		return data;
	}

	@SuppressLint("UseSparseArrays")
	public synchronized String getSavePath(String path) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select savePath from filedownlog" + uuid + " where downPath=?", new String[] { path });
		String str = null;
		while (cursor.moveToNext()) {
			str = cursor.getString(0);
		}
		cursor.close();
		return str;
	}

	@SuppressLint("UseSparseArrays")
	public synchronized String getSavePathWhereChapterUuid(String chapterUuid) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select savePath from filedownlog" + uuid + " where chapterUuid=?", new String[] { chapterUuid });
		String str = null;
		while (cursor.moveToNext()) {
			str = cursor.getString(0);
		}
		cursor.close();
		return str;
	}

	@SuppressLint("UseSparseArrays")
	public synchronized int getEncryptionState(String savePath) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select encryptionState from filedownlog" + uuid + " where savePath=?", new String[] { savePath });
		int isEncryptionState = 0;
		while (cursor.moveToNext()) {
			isEncryptionState = cursor.getInt(0);
		}
		cursor.close();
		return isEncryptionState;
	}

	@SuppressLint("UseSparseArrays")
	public synchronized int getEncryptionStateWhereDownPath(String downPath) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select encryptionState from filedownlog" + uuid + " where downPath=?", new String[] { downPath });
		int isEncryptionState = 0;
		while (cursor.moveToNext()) {
			isEncryptionState = cursor.getInt(0);
		}
		cursor.close();
		return isEncryptionState;
	}

	@SuppressLint("UseSparseArrays")
	public synchronized int getIsDownLoadingState(String captureUuid) {
		SQLiteDatabase db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select isDownloading from filedownlog" + uuid + " where chapterUuid=?", new String[] { captureUuid });
		int isDown = 0;
		while (cursor.moveToNext()) {
			isDown = cursor.getInt(0);
		}
		cursor.close();
		return isDown;
	}

	/**
	 * 保存每条线程已经下载的文件长度
	 * 
	 * @param path
	 * @param map
	 */
	public synchronized void save(String path, Map<Integer, Long> map) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (Map.Entry<Integer, Long> entry : map.entrySet()) {
				// Each map entry becomes its own row with the same downPath and only progressSize
				// set, leaving the other columns null; the transaction makes the inserts
				// all-or-nothing.
				db.execSQL(
						"insert into filedownlog"
								+ uuid
								+ "(downPath, progressSize) values(?,?)",
						new Object[] { path, entry.getValue() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 实时更新已经下载的文件长度
	 * 
	 * @param path
	 * @param threadId
	 * @param pos
	 */
	public synchronized void update(String path, int threadId, long pos) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// progressSize and thread_01 both receive pos; when no row has this downPath, nothing is
		// written and no error is raised.
		db.execSQL(
				"update filedownlog"
						+ uuid
						+ " set progressSize=?, thread_01=?where downPath=?",
				new Object[] { pos, pos, path});
	}

	/**
	 * 暂停-播放状态
	 * 
	 * @param path
	 * @param state
	 */
	public synchronized void updatePlayorStop(String path, int state) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("update filedownlog" + uuid + " set isDownloading=?where downPath=?",
				new Object[] { state, path });
	}

	/**
	 * 加密状态
	 * 
	 * @param path
	 * @param state
	 */
	public synchronized void updateEncryptionState_downloadPath(String path, int state) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("update filedownlog" + uuid + " set encryptionState=?where downPath=?",
				new Object[] { state, path });
	}

	public synchronized void updateEncryptionState_savePath(String savePath, int state) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("update filedownlog" + uuid + " set encryptionState=?where savePath=?",
				new Object[] { state, savePath });
	}

	public synchronized void updateTotalSize(String path, long pos) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("update filedownlog" + uuid + " set totalSize=?where downPath=?",
				new Object[] { pos, path });
	}

	public synchronized void updateDownloadState(String path, int state) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("update filedownlog" + uuid + " set downlondState=?where downPath=?",
				new Object[] { state, path });
	}

	public synchronized void updateFileSavePath(String path, String savePath) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// Rows added by save have a null savePath until this runs, so the savePath-based lookups
		// and updates cannot find them before then.
		db.execSQL("update filedownlog" + uuid + " set savePath=?where downPath=?", new Object[] { savePath, path });
	}

	/**
	 * 删除对应的文件记录
	 * 
	 * @param path
	 */
	public synchronized void delete(String path) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		// SQLite column names ignore case, so downpath matches the downPath column.
		db.execSQL("delete from filedownlog" + uuid + " where downpath=?", new Object[] { path });
	}

	/**
	 * 根据章节uuid删除对应的文件记录
	 * 
	 * @param chapterUuid
	 */
	public synchronized void deleteWhereChapterUuid(String chapterUuid) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		db.execSQL("delete from filedownlog" + uuid + " where chapterUuid=?", new Object[] { chapterUuid });
	}

}
