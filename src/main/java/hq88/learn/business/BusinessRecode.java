/*
 * Returns a fixed list of ten identical viewing record entries, each built from a course title, a
 * count and a watched-position text, with nothing read from cache or storage.
 */
package hq88.learn.business;

import android.content.Context;

import hq88.learn.business.base.BusinessBase;
import hq88.learn.model.ModelRecode;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看记录
 */
public class BusinessRecode extends BusinessBase
{
    public BusinessRecode(Context pContext)
    {
        super(pContext);
    }

    /**
     * 取观看记录
     * @return
     */
    public List<ModelRecode> getRecode()
    {
        List<ModelRecode> _List = new ArrayList<>();
        for (int i = 0; i < 10; i++)
        {
            _List.add(new ModelRecode("企业简报技巧","99","观看至2分29秒"));
        }
        return _List;
    }
}
