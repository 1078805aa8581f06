/*
 * Reads the contact list from the JSON text cached under the key "contact" and parses it with
 * JsonUtil. A missing cache entry or any exception during parsing yields an empty list, never
 * null.
 */
package hq88.learn.business;

import android.content.Context;

import hq88.learn.business.base.BusinessBase;
import hq88.learn.model.ModelContact;
import hq88.learn.model.ModelContacts;
import hq88.learn.utility.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class BusinessContact extends BusinessBase
{
    public BusinessContact(Context pContext)
    {
        super(pContext);
    }

    /**
     * 取通讯录
     * @return
     */
    public List<ModelContact> getContact()
    {
        List<ModelContact> _List = new ArrayList<>();

        try{
            // 从缓存中获取网络数据
            String jsonCache = getmCache().getAsString("contact");
            if (jsonCache != null) {
                ModelContacts _info = JsonUtil.parseContactJson(jsonCache);
                // Items are copied into the local list, so the caller gets a fresh list on every
                // call.
                _List.addAll(_info.getList());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return _List;
    }
}
