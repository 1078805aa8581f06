/*
 * Returns a fixed list of ten identical points reminder entries built in memory on each call, with
 * nothing read from cache or storage.
 */
package hq88.learn.business;

import android.content.Context;

import hq88.learn.business.base.BusinessBase;
import hq88.learn.model.ModelScore;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分警示
 */
public class BusinessScore extends BusinessBase
{
    public BusinessScore(Context pContext)
    {
        super(pContext);
    }

    /**
     * 取积分
     * @return
     */
    public List<ModelScore> getScore()
    {
        List<ModelScore> _List = new ArrayList<>();
        for (int i = 0; i < 10; i++)
        {
            _List.add(new ModelScore("还差2000积分,还剩59个"));
        }
        return _List;
    }
}
