/*
 * List adapter for a person's activity feed. Each row shows avatar, name, content and time, with
 * child views cached in a holder. addData appends the next page.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.ModelDongTai;
import hq88.learn.view.CircleImageView;

import java.util.List;

/**
 * 个人动态列表：头像、姓名、内容、时间
 */
public class AdapterDongTai extends AdapterBase<ModelDongTai> {

	/**
	 * One options object is shared by all rows. It shows the default friend image when the URI is
	 * empty or loading fails, and caches images in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.friend_list_default)
			.showImageOnFail(R.drawable.friend_list_default)
			.cacheInMemory(true).cacheOnDisc(true).build();

	public AdapterDongTai(Context pContext, List<ModelDongTai> pList) {
		super(pContext, pList);
	}

	/** 加载下一页后追加 */
	public void addData(List<ModelDongTai> pList) {
		// Appends the next page and redraws. Rows already shown keep their positions.
		addList(pList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_dongtai, null);
			holder = new Holder();
			holder.head = (CircleImageView) convertView.findViewById(R.id.iv_item_dongtai_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_item_dongtai_name);
			holder.content = (TextView) convertView.findViewById(R.id.tv_item_dongtai_content);
			holder.time = (TextView) convertView.findViewById(R.id.tv_item_dongtai_time);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ModelDongTai item = mList.get(position);
		// The avatar is loaded with the shared options, so a missing or failed logo falls back to
		// the default image.
		myImageLoader.displayImage(item.getLogo(), holder.head, options);
		holder.name.setText(item.getTruename());
		holder.content.setText(item.getContent());
		holder.time.setText(item.getCreateTime());
		return convertView;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	private final class Holder {
		CircleImageView head;
		TextView name;
		TextView content;
		TextView time;
	}
}
