/*
 * Stores per-video play times in the VideoRecode table, keyed by an autoincrement id and holding
 * course and video identifiers. Writes go through CreateParms, which maps a ModelVideoRecode to
 * column values. Reads build a raw SELECT and rely on the base class's getList to turn each cursor
 * row into a model through findModel. The schema created in OnCreate must keep the column names
 * that findModel reads.
 */
package hq88.learn.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import hq88.learn.database.base.SQLiteDALBase;
import hq88.learn.model.ModelVideoRecode;

import java.util.List;

public class SQLiteDALVideoRecode extends SQLiteDALBase {

	public SQLiteDALVideoRecode(Context pContext) {
		super(pContext);
	}

	public boolean InsertVideoRecode(ModelVideoRecode pModelVideoRecode) {
		ContentValues _ContentValues = CreateParms(pModelVideoRecode);
		// insert returns the new row id, or -1 on failure; the model receives that value either
		// way, so a failed insert leaves its id at -1.
		long _NewID = getDataBase().insert(getTableNameAndPK()[0], null,
				_ContentValues);
		pModelVideoRecode.setVideoRecodeId((int) _NewID);
		return _NewID > 0;
	}

	public boolean DeleteVideoRecode(String pCondition) {
		return delete(getTableNameAndPK()[0], pCondition);
	}

	public boolean UpdateVideoRecode(String pCondition,
			ModelVideoRecode pModelVideoRecode) {
		ContentValues _ContentValues = CreateParms(pModelVideoRecode);
		// whereArgs is null, so pCondition must carry its values inline; the result is true when
		// at least one row changed.
		return getDataBase().update(getTableNameAndPK()[0], _ContentValues,
				pCondition, null) > 0;
	}
	public Boolean UpdateVideoRecode(String pCondition,ContentValues pContentValues) {		
		return
				getDataBase().update("VideoRecode", pContentValues, pCondition, null) > 0 ? true
						: false;
	}
	public List<ModelVideoRecode> getVideoRecode(String pCondition) {
		// The condition is appended after 1=1, so it must begin with a connective, e.g. "and
		// courseUuid='c1'"; an empty string selects every row.
		String _SqlText = "Select * From VideoRecode Where 1=1 " + pCondition;
		return getList(_SqlText);
	}

	@Override
	protected String[] getTableNameAndPK() {
		return new String[] { "VideoRecode", "videoRecodeId" };
	}

	@Override
	protected Object findModel(Cursor pCursor) {
		ModelVideoRecode _ModelVideoRecode = new ModelVideoRecode();
		_ModelVideoRecode.setVideoRecodeId(pCursor.getInt(pCursor
				.getColumnIndex("videoRecodeId")));
		_ModelVideoRecode.setCourseUuid(pCursor.getString(pCursor
				.getColumnIndex("courseUuid")));
		_ModelVideoRecode.setVideoUuid(pCursor.getString(pCursor
				.getColumnIndex("videoUuid")));
		_ModelVideoRecode.setPlayTime(pCursor.getInt(pCursor
				.getColumnIndex("playTime")));
		return _ModelVideoRecode;
	}

	@Override
	public void OnCreate(SQLiteDatabase pDataBase) {

		StringBuilder s_CreateTableScript = new StringBuilder();

		s_CreateTableScript.append("\t\tCreate  TABLE VideoRecode(");
		s_CreateTableScript
				.append("\t\t\t\t[videoRecodeId] integer PRIMARY KEY AUTOINCREMENT NOT NULL");
		s_CreateTableScript
				.append("\t\t\t\t,[courseUuid] varchar(20) NOT NULL");
		s_CreateTableScript
				.append("\t\t\t\t,[videoUuid] varchar(20) NOT NULL");
		s_CreateTableScript.append("\t\t\t\t,[playTime] integer NOT NULL");
		s_CreateTableScript.append("\t\t\t\t)");

		pDataBase.execSQL(s_CreateTableScript.toString());

	}

	@Override
	public void OnUpgrade(SQLiteDatabase pDataBase) {
	}

	/**
	 * videoRecodeId is left out so SQLite assigns it on insert and an update never overwrites the
	 * key.
	 */
	public ContentValues CreateParms(ModelVideoRecode pModel) {
		ContentValues _ContentValues = new ContentValues();
		_ContentValues.put("courseUuid", pModel.getCourseUuid());
		_ContentValues.put("videoUuid", pModel.getVideoUuid());
		_ContentValues.put("playTime", pModel.getPlayTime());
		return _ContentValues;
	}

}
