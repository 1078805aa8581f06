/*
 * Shows one row per list entry, numbered from 1, with an icon chosen from a position-to-state map.
 * Each getView call inflates a fresh row without reusing convertView and stores the looked-up
 * views and the current CaptureInfo in fields. The state map can be read or replaced through its
 * getter and setter.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.CaptureInfo;

import java.util.List;
import java.util.Map;

public class AdapterCourseCache extends AdapterBase {
    private List list;
    /**
     * Keys are row positions; every position shown must have an entry, because unboxing a missing
     * value in getView throws NullPointerException.
     */
    private Map<Integer,Integer> stateMap;
    private Context context;
    private TextView tv_capture_item;
    private CaptureInfo captureInfo;
    private ImageView iv_identify;
    public AdapterCourseCache(Context pContext, List pList,Map stateMap) {
        super(pContext, pList);
        this.context=pContext;
        this.list = pList;
        this.stateMap=stateMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.adapter_item_courer_cache, null);
        tv_capture_item = (TextView) convertView.findViewById(R.id.tv_capture_item);
        iv_identify = (ImageView) convertView.findViewById(R.id.iv_identify);
        // The label is the position plus one, e.g. position 0 shows "1".
        tv_capture_item.setText((position+1)+"");
        captureInfo =(CaptureInfo) list.get(position);
        
        int stateCache = stateMap.get(position);
        // State 0 clears the image with resource id 0, and states 1 and 2 both show
        // icon_isfinish_01; any other value leaves the freshly inflated layout's icon as it is.
        if (stateCache == 0) {
            iv_identify.setImageResource(0);
        } else if (stateCache == 1) {
            iv_identify.setImageResource(R.drawable.icon_isfinish_01);
        } else if (stateCache == 2) {
            iv_identify.setImageResource(R.drawable.icon_isfinish_01);
        }
        return convertView;
    }
    public Map<Integer,Integer> getStateMap() {
        return stateMap;
    }

    /**
     * Replacing the map does not refresh the list by itself; rows pick up the new states on their
     * next getView.
     */
    public void setStateMap(Map<Integer,Integer> stateMap) {
        this.stateMap = stateMap;
    }
}
