/*
 * List adapter for course shares. Each bind fills the author's avatar, name, time, content and
 * like count. It rebuilds the inline comment views from the share's comment list. Before each
 * click listener is wired to the callback, the share and its position are attached to the avatar,
 * like and comment views.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.CourseShare;
import hq88.learn.model.CourseShareComment;

import java.util.List;

/**
 * 课程分享列表：头像、作者、时间、内容、点赞数、评论。点赞、评论、头像的点击交给CallBackShare，
 * 被点的视图带着该分享（tag_first）和它的位置（tag_second）
 */
public class AdapterCourseShare extends AdapterBase<CourseShare> {

	/**
	 * Receives all row clicks. It is used with no null check, so the constructor must be given a
	 * non-null callback.
	 */
	private CallBackShare mCallBack;

	public interface CallBackShare {
		void dealZan(View v);

		void dealCommentShare(View v);

		void dealToHomePage(View v);
	}

	public AdapterCourseShare(Context pContext, CallBackShare pCallBack, List<CourseShare> pList) {
		super(pContext, pList);
		mCallBack = pCallBack;
	}

	/** 追加一页分享 */
	public void addData(List<CourseShare> pList) {
		addList(pList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.item_course_share, null);
		}
		CourseShare _Info = getList().get(position);
		ImageView iv_share_head = (ImageView) convertView.findViewById(R.id.iv_share_head);
		TextView tv_share_zan = (TextView) convertView.findViewById(R.id.tv_share_zan);
		TextView tv_share_comment = (TextView) convertView.findViewById(R.id.tv_share_comment);
		LinearLayout ll_share_comments = (LinearLayout) convertView.findViewById(R.id.ll_share_comments);

		myImageLoader.displayImage(_Info.getImagePath(), iv_share_head);
		((TextView) convertView.findViewById(R.id.tv_share_name)).setText(_Info.getUsername());
		((TextView) convertView.findViewById(R.id.tv_share_time)).setText(_Info.getShareTime());
		((TextView) convertView.findViewById(R.id.tv_share_content)).setText(_Info.getContent());
		tv_share_zan.setText("赞 " + _Info.getSupportNum());
		// The like label appears selected only when isSupport is exactly "1".
		tv_share_zan.setSelected("1".equals(_Info.getIsSupport()));

		// Recycled rows still hold the previous share's comment views, so they are cleared before
		// the new ones are added.
		ll_share_comments.removeAllViews();
		if (_Info.getCommendList() != null) {
			for (CourseShareComment _Comment : _Info.getCommendList()) {
				// Inflating against the container but not attaching gives the view the container's
				// layout params. The loop then adds it itself.
				TextView tv_comment = (TextView) getLayoutInflater().inflate(R.layout.item_course_share_comment,
						ll_share_comments, false);
				tv_comment.setText(_Comment.getUsername() + "：" + _Comment.getContent());
				ll_share_comments.addView(tv_comment);
			}
		}
		// The comment area is hidden when the list is null or empty.
		ll_share_comments.setVisibility(ll_share_comments.getChildCount() == 0 ? View.GONE : View.VISIBLE);

		// Tags are reset on every bind, so a click on a recycled row reports the share now shown
		// there, not the one the view was first created for.
		for (View v : new View[] { iv_share_head, tv_share_zan, tv_share_comment }) {
			v.setTag(R.id.tag_first, _Info);
			v.setTag(R.id.tag_second, position);
		}
		// A new listener is created on each bind. Each one forwards the clicked view, and the
		// callback reads the share and position from its tags.
		iv_share_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.dealToHomePage(v);
			}
		});
		tv_share_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.dealZan(v);
			}
		});
		tv_share_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallBack.dealCommentShare(v);
			}
		});
		return convertView;
	}
}
