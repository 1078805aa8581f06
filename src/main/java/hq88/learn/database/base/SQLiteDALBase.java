/*
 * Opens one SQLite database file per table and lets subclasses create its schema and turn cursor
 * rows into objects. The constructor builds an SQLiteOpenHelper whose onCreate and onUpgrade
 * callbacks go straight to the subclass's OnCreate and OnUpgrade. getDataBase opens the writable
 * database lazily and caches it. getList and delete both go through getDataBase, so either one can
 * be the first call.
 */
package hq88.learn.database.base;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据表的基类：每张表一个数据库文件，首次打开时由子类建表
 */
public abstract class SQLiteDALBase {

	private static final int DATABASE_VERSION = 1;

	private SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDataBase;

	public SQLiteDALBase(Context pContext) {
		// The file name comes from the first element of getTableNameAndPK, so a table named
		// "course" lives in "hq88_course.db". The method runs inside this constructor, before the
		// subclass's own fields are set, so its result must not depend on them.
		mHelper = new SQLiteOpenHelper(pContext, "hq88_" + getTableNameAndPK()[0] + ".db", null, DATABASE_VERSION) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				OnCreate(db);
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				OnUpgrade(db);
			}
		};
	}

	public SQLiteDatabase getDataBase() {
		// Reopens the database when it has never been opened or has been closed, so callers never
		// get a closed handle.
		if (mDataBase == null || !mDataBase.isOpen()) {
			mDataBase = mHelper.getWritableDatabase();
		}
		return mDataBase;
	}

	/** 表名和主键名 */
	protected abstract String[] getTableNameAndPK();

	/** 游标当前行转为实体 */
	protected abstract Object findModel(Cursor pCursor);

	public abstract void OnCreate(SQLiteDatabase pDataBase);

	public abstract void OnUpgrade(SQLiteDatabase pDataBase);

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List getList(String pSqlText) {
		List _List = new ArrayList();
		// The SQL runs with no bind arguments, so pSqlText must be complete. Each row is mapped by
		// findModel and the cursor is closed even if mapping throws.
		Cursor _Cursor = getDataBase().rawQuery(pSqlText, null);
		try {
			while (_Cursor.moveToNext()) {
				_List.add(findModel(_Cursor));
			}
		} finally {
			_Cursor.close();
		}
		return _List;
	}

	protected boolean delete(String pTableName, String pCondition) {
		return getDataBase().delete(pTableName, pCondition, null) > 0;
	}
}
