/*
 * Shows certificates (ZhengShuItem) from the AppLearn singleton's getZhengShuInfos as
 * item_zheng_shu rows. A header sits above the first certificate of each type. The constructor and
 * updata both reload that list with setList, and updata also notifies the view. getView asks the
 * SectionIndexer methods below for the item's section and for that section's first position, and
 * shows the header only where the two match.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ZhengShuItem;

import java.util.List;

public class ZhengShuAdapter extends AdapterBase implements SectionIndexer {
	String gw_imageUri = "drawable://2130838309";
	String zz_imageUri = "drawable://2130838310";
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.icon_no_course)
	.showImageOnFail(R.drawable.icon_no_course)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.displayer(new FadeInBitmapDisplayer(50))
	.build();
	private boolean isGW, isZZ;

	public ZhengShuAdapter(Context pContext) {
		super(pContext, null);
		List<ZhengShuItem> pList = AppLearn.getInstance().getZhengShuInfos();
		setList(pList);
		isGW = true;
		isZZ = true;
	}

	/**
	 * Re-reads the list from AppLearn instead of taking one as an argument, so the singleton must
	 * already hold the new certificates when this is called.
	 */
	public void updata() {
		List<ZhengShuItem> pList = AppLearn.getInstance().getZhengShuInfos();
		setList(pList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_zheng_shu, null);
			_Holder = new Holder();
			_Holder.z_head = (ImageView) convertView.findViewById(R.id.iv_zheng_shu_item_head_bg);
			_Holder.z_title = (RelativeLayout) convertView.findViewById(R.id.rl_zheng_shu_item_head);
			_Holder.z_type =  (TextView) convertView.findViewById(R.id.tv_zheng_shu_item_type_name);
			_Holder.z_img = (ImageView) convertView.findViewById(R.id.iv_zheng_shu_item_img);
			_Holder.z_name =  (TextView) convertView.findViewById(R.id.tv_zheng_shu_name);
			_Holder.z_score = (TextView) convertView.findViewById(R.id.tv_zheng_shu_need_score);
			_Holder.z_TrueScore = (TextView) convertView.findViewById(R.id.tv_zheng_shu_true_score);
			convertView.setTag(_Holder);
		} else {
			_Holder = (Holder) convertView.getTag();
		}

		ZhengShuItem _Info = (ZhengShuItem) getList().get(position);
		String type = _Info.getType();
		// The section is the char code of the type's first character, so "1" gives 49, and 0 for a
		// null or empty type. Items of one type must be adjacent, since only the first of them gets
		// a header.
		int section = getSectionForPosition(position);
		// Show the section header only on the first item of each certificate type
		if(position == getPositionForSection(section)){
			_Holder.z_title.setVisibility(View.VISIBLE);
			// Type "1" gets the 岗位证书 label with the head background hidden. Every other type, null
			// included, gets 资质证书 with the background shown.
			if(type != null && type.equals("1")) {
				_Holder.z_head.setVisibility(View.GONE);
				_Holder.z_type.setText("岗位证书");
			} else {
				_Holder.z_head.setVisibility(View.VISIBLE);
				_Holder.z_type.setText("资质证书");
			}
		}else{
			// Rows that are not the first of their type hide both header views, which a recycled
			// header row would otherwise keep.
			_Holder.z_head.setVisibility(View.GONE);
			_Holder.z_title.setVisibility(View.GONE);
		}

		// The picture follows the same rule as the header: zhengshu_gw for type "1" and
		// zhengshu_zz for anything else.
		if(type != null && type.equals("1")) {
			_Holder.z_img.setImageResource(R.drawable.zhengshu_gw);
		} else {
			_Holder.z_img.setImageResource(R.drawable.zhengshu_zz);
		}

		_Holder.z_name.setText(_Info.getName());
		_Holder.z_score.setText(_Info.getTotalCredits());
		_Holder.z_TrueScore.setText(_Info.getCompletedCredits());
		return convertView;
	}

	private class Holder {
		RelativeLayout z_title;
		ImageView z_img;
		ImageView z_head;
		TextView z_type;
		TextView z_name;
		TextView z_trueName;
		TextView z_score;
		TextView z_TrueScore;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Scans from the top and returns the first index whose upper-cased type starts with the
		// given char code, or -1 when none does. Each header check in getView is therefore a
		// linear pass over the list.
		List<ZhengShuItem> mList = getList();
		for (int i = 0; i < getCount(); i ++) {
			String sortStr = mList.get(i).getType();
			char firstChar = TextUtils.isEmpty(sortStr) ? 0 : sortStr.toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}

		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		List<ZhengShuItem> mList = getList();
		String type = mList.get(position).getType();
		// Unlike getPositionForSection, this does not upper-case the type. The two agree only for
		// types whose first character toUpperCase leaves unchanged, such as digits.
		return TextUtils.isEmpty(type) ? 0 : type.charAt(0);
	}

}
