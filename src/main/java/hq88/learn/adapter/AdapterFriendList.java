/*
 * Friend list adapter. Rows are sorted by first letter, and the first row of each letter shows
 * that letter as a header. The final row is a summary row: its first-letter field holds the friend
 * count, and it renders as "N位好友" instead of a friend. getPositionForSection finds group starts,
 * both for the headers and for callers such as an index bar.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.SortModel;
import hq88.learn.view.CircleImageView;

import java.util.List;

/**
 * 好友列表：按首字母分组，每组第一行显示字母；最后一行是好友总数（其首字母字段存放人数）
 */
public class AdapterFriendList extends AdapterBase<SortModel> {

	/**
	 * Shared by all rows: the default friend image is shown for an empty or failed avatar, with
	 * memory and disk caching.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.friend_list_default)
			.showImageOnFail(R.drawable.friend_list_default)
			.cacheInMemory(true).cacheOnDisc(true).build();

	public AdapterFriendList(Context pContext, List<SortModel> pList) {
		super(pContext, pList);
	}

	/** 首字母为section的第一行位置，没有则为-1 */
	public int getPositionForSection(int section) {
		// The loop stops before the last row, because that row's first-letter field holds a count,
		// not a letter. It is a linear scan on every call, and getView calls it for each row it
		// binds.
		for (int i = 0; i < getCount() - 1; i++) {
			// The stored letter is upper-cased before the compare, so the section should be an
			// upper-case character code.
			if (mList.get(i).getFirstLetter().toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_friend_list, null);
			holder = new Holder();
			holder.letter = (TextView) convertView.findViewById(R.id.tv_friend_letter);
			holder.row = convertView.findViewById(R.id.ll_friend_row);
			holder.head = (CircleImageView) convertView.findViewById(R.id.iv_friend_head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_friend_name);
			holder.sum = (TextView) convertView.findViewById(R.id.tv_friend_sum);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		SortModel item = mList.get(position);
		// The count row hides the letter and friend views and shows only the total. It returns
		// early, so none of the friend binding below runs.
		if (position == getCount() - 1) {
			holder.letter.setVisibility(View.GONE);
			holder.row.setVisibility(View.GONE);
			holder.sum.setVisibility(View.VISIBLE);
			holder.sum.setText(item.getFirstLetter() + "位好友");
			return convertView;
		}
		// The count row hid these views, so a recycled view needs them restored here.
		holder.sum.setVisibility(View.GONE);
		holder.row.setVisibility(View.VISIBLE);
		String letter = item.getFirstLetter();
		// A header shows only on the first row of its letter. Example: for A, A, B plus the count
		// row, positions 0 and 2 show "A" and "B", and position 1 shows none.
		if (position == getPositionForSection(letter.charAt(0))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letter);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		myImageLoader.displayImage(item.getLogoPath(), holder.head, options);
		holder.name.setText(item.getTrueName());
		return convertView;
	}

	private final class Holder {
		TextView letter;
		View row;
		CircleImageView head;
		TextView name;
		TextView sum;
	}
}
