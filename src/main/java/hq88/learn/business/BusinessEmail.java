/*
 * Supplies email lists from three sources: ten fixed sample messages, the JSON cached under
 * "fragment_email" parsed by JsonUtil, and a ModelEmailInfos object cached under "email". The two
 * cache-backed methods catch every exception and return whatever list they hold at that point,
 * empty if nothing was read.
 */
package hq88.learn.business;

import android.content.Context;

import hq88.learn.business.base.BusinessBase;
import hq88.learn.model.ModelEmail;
import hq88.learn.model.ModelEmailInfo;
import hq88.learn.model.ModelEmailInfos;
import hq88.learn.utility.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件
 */
public class BusinessEmail extends BusinessBase
{
    public BusinessEmail(Context pContext)
    {
        super(pContext);
    }

    /**
     * 取邮件
     * @return
     */
    public List<ModelEmail> getEmail()
    {
        List<ModelEmail> _List = new ArrayList<>();

        for (int i = 0; i < 10; i++)
        {
            _List.add(new ModelEmail("昨天22：20","示例商学院","如何有效的处理客户投诉流程"
                    ,"结业考试是为检测您对本门课程掌握情况而设置的配套试题。在参加 “结业考试” 前，请认真学习该课程。课程结束后，单击“开始考试”按钮即可进行考试。祝学习进步！"));
        }
        return _List;
    }

    public List<ModelEmailInfo> getEmail2()
    {
        List<ModelEmailInfo> _List = new ArrayList<>();
        try{
            // 从缓存中获取网络数据
            String jsonCache = getmCache().getAsString("fragment_email");
            // A null cache entry skips parsing, so the method returns the empty list.
            if (jsonCache != null) {
                ModelEmailInfos _info = JsonUtil.parseEmailJson(jsonCache);
                _List.addAll(_info.getList());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return _List;
    }

    public List<ModelEmailInfo> getEmail3()
    {
        List<ModelEmailInfo> _List = new ArrayList<>();
        try
        {
            ModelEmailInfos _Infos = (ModelEmailInfos)getmCache().getAsObject("email");
            // The result is the list held by the cached object; if the entry is missing or is not
            // a ModelEmailInfos, the exception is caught and the empty list made above is
            // returned.
            _List = _Infos.getList();
        }catch (Exception e){
            e.printStackTrace();
        }
        return _List;
    }
}
