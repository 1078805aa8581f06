/*
 * Stores and reads video playback records through a SQLite data access object built from the same
 * context. Lookups and updates are keyed by the video's uuid, which toSqlValue turns into a quoted
 * SQL literal inside the condition text. getNotHideVideoRecode keeps only rows with State = 1.
 */
package hq88.learn.business;

import android.content.Context;

import hq88.learn.business.base.BusinessBase;
import hq88.learn.database.SQLiteDALVideoRecode;
import hq88.learn.model.ModelVideoRecode;

import java.util.List;

/**
 * 视频播放记录
 */
public class BusinessVideoRecode extends BusinessBase
{
    private SQLiteDALVideoRecode mSQLiteDALVideoRecode;
    public BusinessVideoRecode(Context pContext)
    {
        super(pContext);
        mSQLiteDALVideoRecode = new SQLiteDALVideoRecode(pContext);

    }

    /**
     * 新增视频记录
     * @param pInfo
     * @return
     */
    public boolean insertVideoRecode(ModelVideoRecode pInfo){
        return mSQLiteDALVideoRecode.InsertVideoRecode(pInfo);
    }

    /**
     * 更新视频记录
     * @param pModelVideoRecode
     * @return
     */
    public boolean updateVideoRecodeByVideoUuid(ModelVideoRecode pModelVideoRecode){
        // This condition is passed bare, without the leading And that the fragments given to
        // getVideoRecode carry.
        String _Condition = " videoUuid = " + toSqlValue(pModelVideoRecode.getVideoUuid());
        return mSQLiteDALVideoRecode.UpdateVideoRecode(_Condition,pModelVideoRecode);
    }

    /**
     * 取数据未删除视频历史
     * @return
     */
    public List<ModelVideoRecode> getNotHideVideoRecode(){
        return mSQLiteDALVideoRecode.getVideoRecode(" And State = 1");
    }

    /**
     * 取数据
     * @param pCondition
     * @return
     */
    private List<ModelVideoRecode> getVideoRecode(String pCondition){
        return mSQLiteDALVideoRecode.getVideoRecode(pCondition);
    }

    /**
     * 根据视频编号取视频播放记录
     * @param pVideoUuid
     * @return
     */
    public ModelVideoRecode getModeVideoRecodeByVideoUuid(String pVideoUuid){
        List<ModelVideoRecode> _List = mSQLiteDALVideoRecode.getVideoRecode(" And videoUuid = " + toSqlValue(pVideoUuid));
        // Zero matches and more than one match both return null, so a missing record and duplicate
        // records look the same to the caller.
        return _List.size() == 1 ? _List.get(0) : null;
    }

    /**
     * 将值转为带引号并转义的SQL字面量
     * @param pValue
     * @return
     */
    private static String toSqlValue(Object pValue){
        // Null becomes the unquoted SQL keyword NULL rather than a string literal.
        if (pValue == null) {
            return "NULL";
        }
        // Each single quote is doubled so it stays inside the literal; for example, ab'c becomes
        // 'ab''c'.
        return "'" + String.valueOf(pValue).replace("'", "''") + "'";
    }
}
