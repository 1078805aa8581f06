/*
 * Shows study records: course image and name, the chapter and time point last reached, how long
 * ago it was studied and the play count. A play time of exactly "0" reads as today, and any other
 * value as that many days ago. addData appends a further page through AdapterBase.addList and then
 * redraws.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelRecodeInfo;

import java.util.List;

/**
 * 学习记录：课程、上次学到的章节和时间点、几天前学习、播放次数
 */
public class AdapterRecode extends AdapterBase<ModelRecodeInfo> {

	public AdapterRecode(Context pContext, List<ModelRecodeInfo> pList) {
		super(pContext, pList);
	}

	// 加载更多
	public void addData(List<ModelRecodeInfo> pList) {
		addList(pList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_recode, null);
		}
		ModelRecodeInfo _Info = getList().get(position);
		myImageLoader.displayImage(_Info.getImagePath(), (ImageView) convertView.findViewById(R.id.iv_recode_icon));
		((TextView) convertView.findViewById(R.id.tv_recode_name)).setText(_Info.getCourseName());
		// The study point is read as whole seconds and split into minutes and seconds. For
		// example, 125 gives 02:05, and minutes are not capped, so 3725 gives 62:05. A null or
		// non-numeric value makes parseInt throw NumberFormatException, which leaves 0 and shows
		// 00:00.
		int _Point = 0;
		try {
			_Point = Integer.parseInt(_Info.getStudyPoint());
		} catch (NumberFormatException e) {
		}
		((TextView) convertView.findViewById(R.id.tv_recode_chapter)).setText(String.format("上次学到：%s %02d:%02d",
				_Info.getChapterName(), _Point / 60, _Point % 60));
		((TextView) convertView.findViewById(R.id.tv_recode_time)).setText("0".equals(_Info.getPlayTime()) ? "今天"
				: _Info.getPlayTime() + "天前");
		((TextView) convertView.findViewById(R.id.tv_recode_play)).setText("播放" + _Info.getPlayCount() + "次");
		return convertView;
	}
}
