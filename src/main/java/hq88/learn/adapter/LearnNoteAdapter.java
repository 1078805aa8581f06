/*
 * Shows learning notes (LearnNoteListModel) as item_learn_note rows, each with the note time, the
 * course name in 【】 brackets and the latest note text. addData appends through the inherited
 * addList and notifies the view. getView reuses recycled rows through a Holder kept in each row's
 * tag.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.LearnNoteListModel;

import java.util.ArrayList;

/**
 * 学习笔记适配器
 */
public class LearnNoteAdapter extends AdapterBase {
	private ArrayList<LearnNoteListModel> mList;

	public LearnNoteAdapter(Context pContext, ArrayList<LearnNoteListModel> pList) {
		super(pContext, pList);
	}


	public void addData(ArrayList<LearnNoteListModel> pList) {
		addList(pList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		// A row is inflated and its three TextViews looked up only when no recycled row is passed
		// in.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_learn_note, null);
			_Holder = new Holder();
			_Holder.tvTime = (TextView) convertView.findViewById(R.id.tv_share_time);
			_Holder.tvCapture = (TextView) convertView.findViewById(R.id.tv_share_capture);
			_Holder.tvContent= (TextView) convertView.findViewById(R.id.tv_share_content);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}
		
		LearnNoteListModel _Info = (LearnNoteListModel) getList().get(position);

		_Holder.tvTime.setText(_Info.getNoteTime());
		_Holder.tvCapture.setText("【"+_Info.getCourseName()+"】");
		_Holder.tvContent.setText(_Info.getLastNote());

		return convertView;
	}

	private class Holder {
		TextView tvTime;
		TextView tvCapture;
		TextView tvContent;
	}
	
}
