/*
 * List adapter for email contacts: each row shows one contact's real name. It starts empty and
 * fills as addData is called.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件联系人（同公司的同事）
 */
public class AdapterEmailContact extends AdapterBase<ModelContact> {

	public AdapterEmailContact(Context pContext) {
		// Starts with an empty list of its own, so nothing shows until addData is called.
		super(pContext, new ArrayList<ModelContact>());
	}

	public void addData(List<ModelContact> pList) {
		// Appends and redraws, so contacts from several calls build up.
		addList(pList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.contact_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.tv_contact)).setText(getList().get(position).getTrueName());
		return convertView;
	}
}
