/*
 * Sent-mail list adapter, built on AppLearn's email list and reusing the inbox row layout. Each
 * row shows the title, the sendTrueName field under a recipient label, and the send time.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelEmailInfo;

/**
 * 发件箱，行数据为AppLearn中的邮件列表，名字为收信人
 */
public class AdapterEmail_send extends AdapterBase<ModelEmailInfo> {

	public AdapterEmail_send(Context pContext) {
		super(pContext, AppLearn.getInstance().getmList());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_email, null);
		}
		ModelEmailInfo _Info = getList().get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(_Info.getTitle());
		((TextView) convertView.findViewById(R.id.tv_name)).setText("收信人：" + _Info.getSendTrueName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(_Info.getSendTime());
		return convertView;
	}
}
