/*
 * Shows the user's own moods with time, text, an optional picture grid, like and comment counts
 * and a delete link. Text is capped at nine lines unless the mood's isShowAll flag is set. A check
 * posted to run after layout decides whether the expand or collapse link appears. Delete, expand
 * and collapse clicks go to the CallBack given at construction. Each of those views carries the
 * mood under tag_first and the position under tag_second, so the callback reads its data from the
 * view it receives. Tapping a picture opens the big-picture viewer on all of that mood's pictures.
 */
package hq88.learn.adapter;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.activity.ActivityMyMood;
import hq88.learn.activity.BitPictureActivity02;
import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.MoodPictuer;
import hq88.learn.model.StudyFriendsCircleMood;

import java.util.List;

/**
 * 我的心情列表：时间、内容（超过9行可展开/收起）、图片、喜欢与评论数、删除
 */
public class AdapterMyMood extends AdapterBase<StudyFriendsCircleMood> {

	/**
	 * Each method receives the clicked view, whose tags hold the mood and its position.
	 * executonShouqi also gets whether the text ran past 30 lines.
	 */
	public interface CallBack {
		void executDeleteMoodTask(View v);

		void executonZhankai(View v);

		void executonShouqi(View v, boolean sign);
	}

	private ActivityMyMood activity;
	private CallBack mCallBack;

	public AdapterMyMood(ActivityMyMood activity, List<StudyFriendsCircleMood> pList, CallBack callBack) {
		super(activity, pList);
		this.activity = activity;
		this.mCallBack = callBack;
	}

	/** 加载一页后追加 */
	public void addData(List<StudyFriendsCircleMood> pList) {
		// AdapterBase.addList creates the list when it is null and ignores a null page. It does
		// not redraw, hence the notifyDataSetChanged that follows.
		addList(pList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.listview_my_mood, null);
			holder = new Holder();
			holder.tv_mood_time = (TextView) convertView.findViewById(R.id.tv_mood_time);
			holder.tv_mood_content = (TextView) convertView.findViewById(R.id.tv_mood_content);
			holder.tv_zhankai = (TextView) convertView.findViewById(R.id.tv_zhankai);
			holder.tv_shouqi = (TextView) convertView.findViewById(R.id.tv_shouqi);
			holder.gv_mood_picture = (GridView) convertView.findViewById(R.id.gv_mood_picture);
			holder.tv_mood_count = (TextView) convertView.findViewById(R.id.tv_mood_count);
			holder.tv_mood_delete = (TextView) convertView.findViewById(R.id.tv_mood_delete);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final StudyFriendsCircleMood mood = mList.get(position);
		holder.tv_mood_time.setText(mood.getCreateTime());
		holder.tv_mood_content.setText(mood.getContent());
		// The cap is set on every bind because the TextView may come from a row in a different
		// expanded state.
		holder.tv_mood_content.setMaxLines(mood.isShowAll ? Integer.MAX_VALUE : 9);
		// Both links start hidden and only the posted check can show them, so a recycled row never
		// keeps a link from its previous mood.
		holder.tv_zhankai.setVisibility(View.GONE);
		holder.tv_shouqi.setVisibility(View.GONE);
		// 排版后才知道行数：超过9行时显示"展开"或"收起"，超过30行算长文，收起后列表回到此条
		holder.tv_mood_content.post(new Runnable() {
			@Override
			public void run() {
				// getLineCount is read inside the posted Runnable because the line count is known
				// only after layout. Example: 12 lines on a collapsed mood shows expand, and on an
				// expanded mood shows collapse. 9 lines or fewer shows neither.
				int lineCount = holder.tv_mood_content.getLineCount();
				// Stored on the holder and read at click time, so it reflects the text last laid
				// out in this row.
				holder.sign = lineCount > 30;
				if (lineCount > 9) {
					holder.tv_zhankai.setVisibility(mood.isShowAll ? View.GONE : View.VISIBLE);
					holder.tv_shouqi.setVisibility(mood.isShowAll ? View.VISIBLE : View.GONE);
				}
			}
		});

		final List<MoodPictuer> picList = mood.getPicList();
		// A null or empty picture list hides the grid.
		if (picList == null || picList.size() == 0) {
			holder.gv_mood_picture.setVisibility(View.GONE);
		} else {
			holder.gv_mood_picture.setVisibility(View.VISIBLE);
			// A new AdapterMoodPicture is built on each bind, so a recycled grid always shows this
			// mood's pictures.
			holder.gv_mood_picture.setAdapter(new AdapterMoodPicture(activity, picList));
			holder.gv_mood_picture.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					// The viewer gets every big path plus the tapped index. Tapping the third of
					// five pictures sends five paths and position 2.
					String[] picS = new String[picList.size()];
					for (int i = 0; i < picS.length; i++) {
						picS[i] = picList.get(i).getBigPicPath();
					}
					Intent intent = new Intent(activity, BitPictureActivity02.class);
					intent.putExtra("pictureList", picS);
					intent.putExtra("position", index);
					activity.startActivity(intent);
				}
			});
		}
		// A missing like or comment list counts as zero.
		int likes = mood.getEnjoyList() == null ? 0 : mood.getEnjoyList().size();
		int comments = mood.getCommendList() == null ? 0 : mood.getCommendList().size();
		holder.tv_mood_count.setText("喜欢 " + likes + "  评论 " + comments);

		holder.tv_mood_delete.setTag(R.id.tag_first, mood);
		holder.tv_mood_delete.setTag(R.id.tag_second, position);
		holder.tv_zhankai.setTag(R.id.tag_first, mood);
		holder.tv_zhankai.setTag(R.id.tag_second, position);
		holder.tv_shouqi.setTag(R.id.tag_first, mood);
		holder.tv_shouqi.setTag(R.id.tag_second, position);
		// One listener serves all three links and tells them apart by comparing the clicked view
		// with this holder's views.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == holder.tv_mood_delete) {
					mCallBack.executDeleteMoodTask(v);
				} else if (v == holder.tv_zhankai) {
					mCallBack.executonZhankai(v);
				} else if (v == holder.tv_shouqi) {
					mCallBack.executonShouqi(v, holder.sign);
				}
			}
		};
		holder.tv_mood_delete.setOnClickListener(listener);
		holder.tv_zhankai.setOnClickListener(listener);
		holder.tv_shouqi.setOnClickListener(listener);
		return convertView;
	}

	private final class Holder {
		TextView tv_mood_time;
		TextView tv_mood_content;
		TextView tv_zhankai;
		TextView tv_shouqi;
		GridView gv_mood_picture;
		TextView tv_mood_count;
		TextView tv_mood_delete;
		boolean sign;
	}
}
