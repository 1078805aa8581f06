/*
 * Shows the user's shares as rows of title, share text and share time, each taken unchanged from
 * ModelShareInfo. Rows are recycled without a holder, so the three TextViews are looked up on
 * every bind.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelShareInfo;

import java.util.List;

/**
 * 我的分享：课程名、分享内容和时间
 */
public class AdapterShare extends AdapterBase<ModelShareInfo> {

	public AdapterShare(Context pContext, List<ModelShareInfo> pList) {
		super(pContext, pList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_share, null);
		}
		// Only the three text fields are bound; nothing else in the row changes per item.
		ModelShareInfo _Info = getList().get(position);
		((TextView) convertView.findViewById(R.id.tv_share_title)).setText(_Info.getTitle());
		((TextView) convertView.findViewById(R.id.tv_share_content)).setText(_Info.getContent());
		((TextView) convertView.findViewById(R.id.tv_share_time)).setText(_Info.getShareTime());
		return convertView;
	}
}
