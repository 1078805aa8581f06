/*
 * Supplies course data: getCourse2 parses the JSON cached under "fragment_main", while getCourse,
 * getCapture and getShare build fixed lists in memory. Each call returns a new list, and
 * getCourse2 returns it empty when the cache entry is missing or parsing throws.
 */
package hq88.learn.business;

import android.content.Context;

import hq88.learn.business.base.BusinessBase;
import hq88.learn.model.CourseInfo;
import hq88.learn.model.CourseInfos;
import hq88.learn.model.ModelCapture;
import hq88.learn.model.ModelCourse;
import hq88.learn.model.ModelCourseShare;
import hq88.learn.utility.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 教程
 */
public class BusinessCourse extends BusinessBase
{
    public BusinessCourse(Context pContext)
    {
        super(pContext);
    }

    /**
     * 取教程
     * @return
     */
    public List<ModelCourse> getCourse()
    {
        List<ModelCourse> _List = new ArrayList<>();
        // Builds ten identical entries with the same name, count and score.
        for (int i = 0; i < 10; i++)
        {
            _List.add(new ModelCourse("精细化管理","2199","9.1"));
        }
        return _List;
    }

    public List<CourseInfo> getCourse2()
    {
        List<CourseInfo> _List = new ArrayList<>();
        try{
            // 从缓存中获取网络数据
            String jsonCache = getmCache().getAsString("fragment_main");
            // A null cache entry skips parsing and leaves the list empty.
            if (jsonCache != null) {
                CourseInfos _info = JsonUtil.parseMainJson(jsonCache);
                _List.addAll(_info.getList());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return _List;
    }

    /**
     * 取章节
     * @return
     */
    public List<ModelCapture> getCapture()
    {
        List<ModelCapture> _List = new ArrayList<>();
        for (int i = 0; i < 4; i++)
        {
            // Names run from 第1节 to 第4节 with indexes 0 to 3; for example, i = 2 gives "第3节" with
            // index 2.
            _List.add(new ModelCapture("第" + (i+1) + "节",i));
        }
        return _List;
    }

    /**
     * 取教程分享
     * @return
     */
    public List<ModelCourseShare> getShare()
    {
        List<ModelCourseShare> _List = new ArrayList<>();
        // Builds five identical share entries.
        for (int i = 0; i < 5; i++)
        {
            _List.add(new ModelCourseShare("成都分公司","处理好投诉就是关注客户!"));
        }
        return _List;
    }
}
