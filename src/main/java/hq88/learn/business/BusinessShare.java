/*
 * Supplies share data either as ten fixed sample entries built in memory or parsed by JsonUtil
 * from the JSON cached under "fragment_share". The cache-backed method returns an empty list when
 * reading or parsing throws.
 */
package hq88.learn.business;

import android.content.Context;

import hq88.learn.business.base.BusinessBase;
import hq88.learn.model.ModelShare;
import hq88.learn.model.ModelShareInfo;
import hq88.learn.model.ModelShareInfos;
import hq88.learn.utility.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 */
public class BusinessShare extends BusinessBase
{
    public BusinessShare(Context pContext)
    {
        super(pContext);
    }

    /**
     * 取分享数据
     * @return
     */
    public List<ModelShare> getShare()
    {
        List<ModelShare> _List = new ArrayList<>();

        for (int i = 0; i < 10; i++)
        {
            _List.add(new ModelShare("昨天22：20","如何有效的处理客户投诉流程"
                    ,"结业考试是为检测您对本门课程掌握情况而设置的配套试题。在参加 “结业考试” 前，请认真学习该课程。课程结束后，单击“开始考试”按钮即可进行考试。祝学习进步！"));
        }
        return _List;
    }

    public List<ModelShareInfo> getShare2()
    {
        List<ModelShareInfo> _List = new ArrayList<>();
        try{

            // 从缓存中获取网络数据
            String jsonCache = getmCache().getAsString("fragment_share");
            ModelShareInfos _Infos = JsonUtil.parseShareJson(jsonCache);

            _List.addAll(_Infos.getList());
        }catch (Exception e){
            e.printStackTrace();
        }
        return _List;
    }
}
