/*
 * Opens one shared downloader.db and makes sure it holds a download-log table for the current
 * user, named filedownlog followed by the stored uuid with hyphens removed. getinstance re-runs
 * onCreate on every call, so the table for whichever uuid is stored at that moment exists before
 * FileService queries it.
 */
package hq88.learn.downlond;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	private SharedPreferences pref;

	private static final String DBNAME = "downloader.db";
	private static final int VERSION = 1;
	private static DBOpenHelper dBOpenHelper;

	public static DBOpenHelper getinstance(Context pContext) {
		if (dBOpenHelper == null)
			dBOpenHelper = new DBOpenHelper(pContext);
		// onCreate runs only when the file is first made; a user who logs in later gets the table here
		dBOpenHelper.onCreate(dBOpenHelper.getWritableDatabase());
		return dBOpenHelper;
	}

	private DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
		pref = context.getSharedPreferences("learn", Context.MODE_PRIVATE);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String uuid = pref.getString("uuid", "").replace("-", "");
		// IF NOT EXISTS makes the repeated call harmless; with an empty uuid the table is plain
		// filedownlog.
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog"
				+ uuid
				+ " (_id integer primary key autoincrement, chapterTitle, chapterUuid, courseImagePath, downPath, downlondState INTEGER, totalSize, progressSize, savePath, isDownloading, encryptionState, thread_01, thread_02, thread_03, thread_04)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
