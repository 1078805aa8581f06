/*
 * Inbox list adapter. It is built on AppLearn's email list, and each row shows title, sender name
 * and send time. Unread mail is shown with a bold title.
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
 * 收件箱，行数据为AppLearn中的邮件列表
 */
public class AdapterEmail extends AdapterBase<ModelEmailInfo> {

	public AdapterEmail(Context pContext) {
		// Rows come from the list AppLearn returns. The caller must call notifyDataSetChanged
		// after that data changes.
		super(pContext, AppLearn.getInstance().getmList());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_email, null);
		}
		ModelEmailInfo _Info = getList().get(position);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		tv_title.setText(_Info.getTitle());
		// isread 0 gives a bold title, and any other value gives normal weight. Setting it on
		// every bind clears bold from recycled rows.
		tv_title.getPaint().setFakeBoldText(_Info.getIsread() == 0);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(_Info.getSendTrueName());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(_Info.getSendTime());
		return convertView;
	}
}
