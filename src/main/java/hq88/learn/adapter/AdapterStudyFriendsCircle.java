/*
 * Binds each mood of a study-friends feed to a list row: avatar, name, text cut at nine lines with
 * a toggle, one scaled picture or a picture grid, like names, a delete button on the viewer's own
 * moods, and a comment list. Rows whose uuid is null or the string "null" become a plain centered
 * text. Taps and long presses are forwarded to the CallBack given to the constructor, with the
 * mood and usually its position stored in view tags so the receiver can tell which row was hit.
 * The picture block width is measured once from a laid-out text view, kept in AppLearn, and reused
 * by every row.
 */
package hq88.learn.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.activity.ActivityNewMsgDetail;
import hq88.learn.activity.ActivityStudyFriendsCircle;
import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.EnjoyUser;
import hq88.learn.model.MoodPictuer;
import hq88.learn.model.MoodReply;
import hq88.learn.model.StudyFriendsCircleMood;
import hq88.learn.view.CircleImageView;

import java.util.List;

/**
 * Adapter over StudyFriendsCircleMood built on AdapterBase; its own onClick only hands the view on
 * to CallBack.click.
 */
public class AdapterStudyFriendsCircle extends AdapterBase<StudyFriendsCircleMood> implements OnClickListener {
	private Activity activitySFC;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Set by the list overload of addData; the single-mood overload adds to it, so the list
	 * overload has to run first.
	 */
	private List<StudyFriendsCircleMood> myList;
	/**
	 * Mood of the row being bound, overwritten on each getView call; the listeners read the mood
	 * from the view tags instead.
	 */
	private StudyFriendsCircleMood studyFriendsCircleMood;
	private List<MoodPictuer> picList;

	/**
	 * Copy popup, created again on each showPopupWindowCenter call and closed by its own copy
	 * button.
	 */
	private PopupWindow pWindow;
	private View popV;

	private Intent intent;
	private AdapterCommentItem adapterCI;
	private AdapterMoodPicture adapterMP;

	private SharedPreferences pref;
	private MoodPictuer moodPictuer;

	private CallBack mCallBack;
	private boolean flag;
	private int mPosition;
	/**
	 * Width in pixels given to the picture block, copied from AppLearn when a row is inflated; 0
	 * until the first measurement.
	 */
	private int picGridViewLength;

	/**
	 * One value for the whole adapter: the most recent posted line-count check sets it, and it is
	 * passed to executonShouqi when tv_shouqi is tapped.
	 */
	private boolean isLongSign;
	
	/**
	 * Receiver of every user action on a row; each method gets the view that was hit, and the
	 * comment and picture grid methods also get the item index within that row.
	 */
	public interface CallBack {
		void executonLongClick(View v);

		void executDeleteMoodTask(View v);

		void executPutCommentTask(View v);

		void executPutMoodTask(View v);

		void executToHomePage(View v);

		void executPutOrDeleteLikeTask(View v);

		void executonCommentClick(View v, int position);

		void executonCommentLongClick(View v, int position);

		void executonImageGridClick(View v, int position);

		void executonZhankai(View v);

		void executonShouqi(View v,boolean isLongSign);

		void executOpenBigPicture(View v);

		void click(View v);
	}

	/**
	 * Both constructors differ only in the host activity type. getView casts the host to
	 * ActivityFrame, so either host must extend it. Images fall back to friend_list_default for
	 * empty or failing URIs, are cached in memory and on disc, and fade in over 50 ms.
	 */
	public AdapterStudyFriendsCircle(ActivityNewMsgDetail activitySFC,
			List<StudyFriendsCircleMood> mList, CallBack callBack) {
		super(activitySFC, mList);
		this.activitySFC = activitySFC;
		this.mCallBack = callBack;

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.friend_list_default)
				.showImageOnFail(R.drawable.friend_list_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(50)).build();

		// The "learn" preferences supply the viewer's uuid to the comment listeners.
		pref = activitySFC.getSharedPreferences("learn", Context.MODE_PRIVATE);
	}

	public AdapterStudyFriendsCircle(ActivityStudyFriendsCircle activitySFC,
			List<StudyFriendsCircleMood> mList, CallBack callBack) {
		super(activitySFC, mList);
		this.activitySFC = activitySFC;
		this.mCallBack = callBack;

		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.friend_list_default)
				.showImageOnFail(R.drawable.friend_list_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(50)).build();

		pref = activitySFC.getSharedPreferences("learn", Context.MODE_PRIVATE);
	}

	/**
	 * Appends a page of moods to the end of the current list and redraws; also keeps the list in
	 * myList for the single-mood overload.
	 */
	public void addData(List<StudyFriendsCircleMood> pList) {
		myList = getList();
		myList.addAll(pList);
		setList(myList);
		this.notifyDataSetChanged();
	}

	/**
	 * Inserts at index 0, so the new mood shows as the first row.
	 */
	public void addData(StudyFriendsCircleMood studyFriendsCircleMood) {
		myList.add(0, studyFriendsCircleMood);
		setList(myList);
		this.notifyDataSetChanged();
	}

	/**
	 * Binds one row. Listeners and tags are set again on every bind, because a recycled view still
	 * holds those of the mood it showed before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		mPosition = position;
		studyFriendsCircleMood = getList().get(
				position);
		// A uuid that is null or the literal text "null" marks a placeholder row shown only as
		// plain text.
		if (null != studyFriendsCircleMood.getUuid()
				&& !studyFriendsCircleMood.getUuid().equals("null")) {
			final Holder holder;
			// Child views are looked up once per inflated row and kept in a Holder stored as the
			// view's tag; recycled rows reuse it.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.listview_friends_circle, null);
				holder = new Holder();
				holder.civ_headimage_item = (CircleImageView) convertView
						.findViewById(R.id.civ_headimage_item);
				holder.tv_username = (TextView) convertView
						.findViewById(R.id.tv_username);
				holder.tv_sign = (TextView) convertView
						.findViewById(R.id.tv_sign);
				holder.tv_commit_time = (TextView) convertView
						.findViewById(R.id.tv_commit_time);
				holder.tv_like = (TextView) convertView
						.findViewById(R.id.tv_like);
				holder.rl_comment = (RelativeLayout) convertView
						.findViewById(R.id.rl_comment);
				holder.tv_delete = (TextView) convertView
						.findViewById(R.id.tv_delete);
				holder.tv_like_username = (TextView) convertView
						.findViewById(R.id.tv_like_username);
				holder.lv_comment = (ListView) convertView
						.findViewById(R.id.lv_comment);
				holder.et_commnet = (EditText) convertView
						.findViewById(R.id.et_commnet);
				holder.tv_commit_address = (TextView) convertView
						.findViewById(R.id.tv_commit_address);
				holder.iv_divider = (ImageView) convertView
						.findViewById(R.id.iv_divider);
				holder.ll_like_and_comment = (LinearLayout) convertView
						.findViewById(R.id.ll_like_and_comment);
				holder.ll_like_username = (LinearLayout) convertView
						.findViewById(R.id.ll_like_username);
				holder.tv_zhankai = (TextView) convertView
						.findViewById(R.id.tv_zhankai);
				holder.tv_shouqi = (TextView) convertView
						.findViewById(R.id.tv_shouqi);
				holder.rl_image = (RelativeLayout) convertView
						.findViewById(R.id.rl_image);
				holder.iv_one_image = (ImageView) convertView
						.findViewById(R.id.iv_one_image);
				holder.gv_more_image = (GridView) convertView
						.findViewById(R.id.gv_more_image);
				holder.ll_content_root = (LinearLayout) convertView
						.findViewById(R.id.ll_content_root);
				holder.ll_iv_one_image = (LinearLayout) convertView
						.findViewById(R.id.ll_iv_one_image);

				// The width of tv_sign is cached app-wide and is 0 until measured. getWidth() is 0
				// before layout, so the measurement is posted to run after the first row is laid
				// out, and the rows bound before it are bound again with the measured width.
				picGridViewLength = AppLearn.getInstance()
						.getPicGridViewLength();
				if (picGridViewLength == 0) {
					// 此处延时初始化,使TextView的宽度初始化完成
					holder.tv_sign.post(new Runnable() {
						@Override
						public void run() {
							picGridViewLength = holder.tv_sign.getWidth();
							AppLearn.getInstance().setPicGridViewLength(
									picGridViewLength);
							notifyDataSetChanged();
						}
					});
				}

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// The width is applied on every bind, so rows bound while it was still 0 get the
			// measured width when notifyDataSetChanged binds them again.
			LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(
					picGridViewLength, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.rl_image.setLayoutParams(llparams);

			// -------------------------------------------------------------------------------------------------------
			/**
			 * 加载圆形头像
			 */
			imageLoader.displayImage(studyFriendsCircleMood.getImagePath(),
					holder.civ_headimage_item, options);
			/**
			 * 用户昵称
			 */
			holder.tv_username.setText(studyFriendsCircleMood.getTruename());

			/**
			 * 内容
			 * 
			 * 按 isShowAll 决定展开或收起
			 */
			if (studyFriendsCircleMood.isShowAll) {
				// 此时是展开的
				holder.tv_sign.setMaxLines(100);
				// 此处延时执行，使文本长度改变后执行
				holder.tv_sign.post(new Runnable() {
					@Override
					public void run() {
						// Runs later on the UI thread, after the setText below, so the count is
						// taken for this mood's text and not the text the recycled view held
						// before.
						int lineCount = holder.tv_sign.getLineCount();
						// Expanded state, for example: 12 lines shows tv_shouqi and sets
						// isLongSign false, 35 lines also sets it true, and 9 or fewer hides both
						// toggles.
						if (lineCount > 9) {
							/**
							 * 这两个TextView出现的量必须只能有一个,但必须严格控制，否则出现错乱
							 */
							holder.tv_shouqi.setVisibility(View.VISIBLE);
							holder.tv_zhankai.setVisibility(View.GONE);
							
							if (lineCount > 30) {
								isLongSign = true;
							} else {
								isLongSign = false;
							}
						} else {
							holder.tv_shouqi.setVisibility(View.GONE);
							holder.tv_zhankai.setVisibility(View.GONE);
						}
					}
				});

			} else {
				// 此时是收起的
				holder.tv_sign.setMaxLines(9);
				// 此处延时执行，使文本长度改变后执行
				holder.tv_sign.post(new Runnable() {
					@Override
					public void run() {
						int lineCount = holder.tv_sign.getLineCount();
						// Same check for the collapsed state, except that more than 9 lines shows
						// tv_zhankai instead of tv_shouqi.
						if (lineCount > 9) {
							/**
							 * 这两个TextView出现的量必须只能有一个,但必须严格控制，否则出现错乱
							 */
							holder.tv_shouqi.setVisibility(View.GONE);
							holder.tv_zhankai.setVisibility(View.VISIBLE);

							if (lineCount > 30) {
								isLongSign = true;
							} else {
								isLongSign = false;
							}
						} else {
							holder.tv_shouqi.setVisibility(View.GONE);
							holder.tv_zhankai.setVisibility(View.GONE);
						}
					}
				});
			}
			// The text is set after both posts are queued; they run afterwards and so measure it.
			holder.tv_sign.setText(studyFriendsCircleMood.getContent());

			/**
			 * 发表时间
			 */
			holder.tv_commit_time.setText(studyFriendsCircleMood.getCreateTime());

			/**
			 * 发表地点
			 */
			holder.tv_commit_address.setText(studyFriendsCircleMood
					.getSourceAddress());

			/**
			 * 判断展示图片GridView
			 */
			picList = studyFriendsCircleMood.getPicList();
			// With no pictures the whole block is hidden; one picture uses the single image view,
			// two or more use the grid.
			if (null == picList || picList.size() == 0) {
				holder.rl_image.setVisibility(View.GONE);
			} else {
				holder.rl_image.setVisibility(View.VISIBLE);

				if (null != picList && picList.size() == 1) {

					// Picture sizes arrive as strings; a value that is not a whole number throws
					// NumberFormatException here.
					int picWidth = Integer.parseInt(picList.get(0)
							.getPicWidth());
					int picHeight = Integer.parseInt(picList.get(0)
							.getPicHeight());

					// The longer side is capped at two thirds of the block width and the other
					// side is scaled by the same ratio, with integer division. Example: block 600
					// gives a cap of 400, so an 800x400 picture becomes 400x200, while a 300x200
					// picture stays 300x200.
					int maxLeangth = picGridViewLength * 2 / 3;
					int realWidth;
					int realHight;

					if (picWidth >= picHeight) {
						// width大
						if (picWidth >= maxLeangth) {
							realWidth = maxLeangth;
							realHight = maxLeangth * picHeight / picWidth;
						} else {
							realWidth = picWidth;
							realHight = picWidth * picHeight / picWidth;
						}
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								realWidth, realHight);
						holder.iv_one_image.setLayoutParams(params);

					} else {
						// hight大
						if (picHeight >= maxLeangth) {
							realHight = maxLeangth;
							realWidth = maxLeangth * picWidth / picHeight;
						} else {
							realHight = picHeight;
							realWidth = picHeight * picWidth / picHeight;
						}
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								realWidth, realHight);
						holder.iv_one_image.setLayoutParams(params);
					}

					holder.iv_one_image.setVisibility(View.VISIBLE);
					holder.gv_more_image.setVisibility(View.GONE);

					// The small version of the picture is loaded with the same fallback options as
					// the avatar.
					String path = picList.get(0).getSmallPicPath();
					imageLoader.displayImage(path, holder.iv_one_image, options);
				} else if (null != picList && picList.size() > 1) {
					holder.iv_one_image.setVisibility(View.GONE);
					holder.gv_more_image.setVisibility(View.VISIBLE);

					// A new grid adapter is built on each bind from this mood's picture list.
					adapterMP = new AdapterMoodPicture(activitySFC, picList);
					holder.gv_more_image.setAdapter(adapterMP);
				}
			}

			/**
			 * 赞和回复的控制隐藏
			 */
			String truename = ((ActivityFrame) activitySFC).getShareData()
					.getString("truename", "");
			// The viewer's uuid from the host's shared data decides the like colour and whether
			// delete is shown.
			String myUuid = ((ActivityFrame) activitySFC).getShareData()
					.getString("uuid", "");
			final List<EnjoyUser> enjoyList = studyFriendsCircleMood
					.getEnjoyList();
			final List<MoodReply> moodList = studyFriendsCircleMood
					.getCommendList();

			// The block hides when there are no likes and no comments. Otherwise the like names
			// show whenever there are likes, and the divider shows only when there are both likes
			// and comments.
			if ((enjoyList.size() == 0 || enjoyList == null)
					&& (moodList.size() == 0 || moodList == null)) {
				holder.ll_like_and_comment.setVisibility(View.GONE);
			} else {
				holder.ll_like_and_comment.setVisibility(View.VISIBLE);

				if ((moodList.size() == 0 || moodList == null)
						&& enjoyList.size() != 0 && enjoyList != null) {
					holder.iv_divider.setVisibility(View.GONE);
					holder.ll_like_username.setVisibility(View.VISIBLE);
				} else if ((moodList.size() == 0 || moodList == null)
						&& (enjoyList.size() == 0 || enjoyList == null)) {
					holder.ll_like_username.setVisibility(View.GONE);
					holder.iv_divider.setVisibility(View.GONE);
				} else if (moodList.size() != 0 && moodList != null
						&& (enjoyList.size() == 0 || enjoyList == null)) {
					holder.ll_like_username.setVisibility(View.GONE);
					holder.iv_divider.setVisibility(View.GONE);
				} else {// enjoyList.size() != 0 && enjoyList != null
					holder.ll_like_username.setVisibility(View.VISIBLE);
					holder.iv_divider.setVisibility(View.VISIBLE);
				}
			}

			/**
			 * "我"是否在这条心情的喜欢列表里 控制"喜欢"button的颜色
			 * */
			if (enjoyList.size() != 0) {
				for (int i = 0; i < enjoyList.size(); i++) {
					if (myUuid.equals(enjoyList.get(i).getUserUuid())) {
						studyFriendsCircleMood.isLove = true;
						break;
					} else {
						studyFriendsCircleMood.isLove = false;
					}
				}
			} else {
				studyFriendsCircleMood.isLove = false;
			}

			if (studyFriendsCircleMood.isLove) {
				holder.tv_like
						.setBackgroundResource(R.drawable.background_xihuan_after);
			} else {
				holder.tv_like
						.setBackgroundResource(R.drawable.background_xihuan_before);
			}

			/**
			 * 喜欢的用户名 如果人数 > 20 则只列前20人并+‘等xx人觉得喜欢’
			 */
			StringBuffer allNameLike = new StringBuffer();
			// Up to 20 names are joined with the Chinese list comma. Past 20, only the first 20
			// are listed and a grey suffix holding the full count is added through Html.fromHtml;
			// for 25 likes, 20 names are shown followed by 25.
			if (enjoyList.size() <= 20) {
				for (int i = 0; i < enjoyList.size(); i++) {
					allNameLike.append(enjoyList.get(i).getTruename());
					if (i != enjoyList.size() - 1) {
						allNameLike.append("、");
					}
				}
				holder.tv_like_username.setText(allNameLike);
			} else {
				for (int i = 0; i < 20; i++) {
					allNameLike.append(enjoyList.get(i).getTruename());
					if (i != 19) {
						allNameLike.append("、");
					}
				}
				holder.tv_like_username.setText(Html.fromHtml(allNameLike
						+ "<font color=#777777>" + "等" + enjoyList.size()
						+ "人觉得喜欢" + "</font>"));
			}

			/**
			 * 删除仅对自己发表的心情
			 * */
			if (myUuid.equals(studyFriendsCircleMood.getUserUuid())) {
				holder.tv_delete.setVisibility(View.VISIBLE);
			} else {
				holder.tv_delete.setVisibility(View.GONE);
			}

			// 评论不少于5条时，末尾追加一条空回复
			final List<MoodReply> moodList2 = studyFriendsCircleMood
					.getCommendList();
			// The appended reply stays in the mood's own list, so the check on the last entry
			// keeps it to one across repeated binds. The comment tap listener below skips it by
			// its empty username.
			if (moodList2.size() >= 5) {
				if (!moodList2.get(moodList2.size() - 1).getUsername()
						.equals("")) {
					MoodReply emptyMoodRepyl = new MoodReply();
					emptyMoodRepyl.setContent("");
					emptyMoodRepyl.setUsername("");
					moodList2.add(emptyMoodRepyl);
				}

			}

			/**
			 * 评论列表
			 */
			adapterCI = new AdapterCommentItem(activitySFC, moodList2);
			holder.lv_comment.setAdapter(adapterCI);

			// isLongClicked reopens the copy popup at this row every time it is bound; nothing in
			// this class sets the flag.
			if (studyFriendsCircleMood.isLongClicked) {
				showPopupWindowCenter(holder.tv_sign,
						studyFriendsCircleMood.getContent());
			}

			/**
			 * 点击事件
			 */
			/**
			 * 内容长按事件
			 */
			holder.tv_sign.setTag(R.id.tag_first, studyFriendsCircleMood);
			holder.tv_sign.setTag(R.id.tag_second, position);
			/**
			 * like
			 * 
			 */
			holder.tv_like.setTag(R.id.tag_first, studyFriendsCircleMood);
			holder.tv_like.setTag(R.id.tag_second, position);
			/**
			 * 评论，删除，头像
			 */
			holder.rl_comment.setTag(R.id.tag_first, studyFriendsCircleMood);
			holder.rl_comment.setTag(R.id.tag_second, position);
			holder.tv_delete.setTag(R.id.tag_first, studyFriendsCircleMood);
			holder.tv_delete.setTag(R.id.tag_second, position);
			holder.lv_comment.setTag(R.id.tag_first, studyFriendsCircleMood);
			holder.lv_comment.setTag(R.id.tag_second, position);
			/**
			 * 展开 收起 event
			 */
			holder.tv_zhankai.setTag(R.id.tag_first, studyFriendsCircleMood);
			holder.tv_zhankai.setTag(R.id.tag_second, position);
			holder.tv_shouqi.setTag(R.id.tag_first, studyFriendsCircleMood);
			holder.tv_shouqi.setTag(R.id.tag_second, position);
			/**
			 * 查看图片
			 */
			holder.iv_one_image.setTag(R.id.tag_first, studyFriendsCircleMood);
			holder.iv_one_image.setTag(R.id.tag_second, position);
			holder.gv_more_image.setTag(R.id.tag_first, studyFriendsCircleMood);
			holder.gv_more_image.setTag(R.id.tag_second, position);

			// The avatar carries the mood as its plain tag, without a position.
			holder.civ_headimage_item.setTag(studyFriendsCircleMood);
			// Returning true consumes the long press, so no click follows it.
			holder.tv_sign.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					mCallBack.executonLongClick(v);
					return true;
				}
			});

			// One listener serves all seven views and routes by comparing the tapped view with
			// this row's holder fields.
			OnClickListener onClickListener = new OnClickListener() {
				int position;

				public OnClickListener setPosition(int position) {
					this.position = position;
					return this;
				}

				@Override
				public void onClick(View v) {
					if (v == holder.tv_like) {
						mCallBack.executPutOrDeleteLikeTask(v);
					} else if (v == holder.rl_comment) {
						mCallBack.executPutCommentTask(v);
					} else if (v == holder.tv_delete) {
						mCallBack.executDeleteMoodTask(v);
					} else if (v == holder.civ_headimage_item) {
						mCallBack.executToHomePage(v);
					} else if (v == holder.tv_zhankai) {
						mCallBack.executonZhankai(v);
					} else if (v == holder.tv_shouqi) {
						// isLongSign is passed with whatever value it holds at tap time.
						mCallBack.executonShouqi(v,isLongSign);
					} else if (v == holder.iv_one_image) {
						mCallBack.executOpenBigPicture(v);
					}
				}
			}.setPosition(position);

			holder.tv_like.setOnClickListener(onClickListener);
			holder.rl_comment.setOnClickListener(onClickListener);
			holder.tv_delete.setOnClickListener(onClickListener);
			holder.civ_headimage_item.setOnClickListener(onClickListener);
			holder.tv_zhankai.setOnClickListener(onClickListener);
			holder.tv_shouqi.setOnClickListener(onClickListener);
			holder.iv_one_image.setOnClickListener(onClickListener);

			// Taps on the empty filler reply do nothing. A tap on one of the viewer's own comments
			// goes to executonCommentLongClick, and a tap on anyone else's goes to
			// executonCommentClick.
			holder.lv_comment.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if (!"".equals(moodList2.get(position).getUsername())) {
						if (pref.getString("uuid", "").equals(
								moodList2.get(position).getUserUuid())) {
							mCallBack.executonCommentLongClick(
									holder.lv_comment, position);
						} else {
							mCallBack.executonCommentClick(holder.lv_comment,
									position);
						}
					}
				}
			});
			holder.lv_comment
					.setOnItemLongClickListener(new OnItemLongClickListener() {
						// Only the viewer's own comments react, but true is returned in every
						// case, so the press is consumed either way.
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							if (pref.getString("uuid", "").equals(
									moodList2.get(position).getUserUuid())) {
								mCallBack.executonCommentLongClick(
										holder.lv_comment, position);
							}
							return true;
						}
					});
			holder.gv_more_image
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The index passed is the tapped picture's place in the mood's picture
							// list.
							mCallBack.executonImageGridClick(
									holder.gv_more_image, position);
						}
					});
		} else {
			// Placeholder rows get a new centered grey TextView showing the mood's content; it
			// carries no Holder tag.
			TextView tv_content = new TextView(activitySFC);
			tv_content.setTextSize(16);
			tv_content.setGravity(Gravity.CENTER);
			tv_content.setTextColor(0xeeaaaaaa);
			tv_content.setText(studyFriendsCircleMood.getContent());
			convertView = tv_content;
		}
		return convertView;
	}

	/**
	 * Forwards to CallBack.click any view that has this adapter set as its listener.
	 */
	@Override
	public void onClick(View v) {
		mCallBack.click(v);
	}

	/**
	 * Caches a row's child views so findViewById runs only when a row is inflated.
	 */
	private class Holder {
		CircleImageView civ_headimage_item;
		TextView tv_username;
		TextView tv_sign;
		TextView tv_commit_time;
		TextView tv_like;
		RelativeLayout rl_comment;
		TextView tv_delete;
		TextView tv_like_username;
		ListView lv_comment;
		EditText et_commnet;
		TextView tv_commit_address;
		ImageView iv_divider;
		LinearLayout ll_like_and_comment;
		LinearLayout ll_like_username;
		TextView tv_zhankai;
		TextView tv_shouqi;
		RelativeLayout rl_image;
		ImageView iv_one_image;
		GridView gv_more_image;
		LinearLayout ll_content_root;
		LinearLayout ll_iv_one_image;
	}

	/**
	 * Shows a popup with a copy action at the top gravity, offset downward from the view's screen
	 * position; tapping copy puts the content on the clipboard as plain text labelled "content"
	 * and closes the popup.
	 */
	private void showPopupWindowCenter(View v, final String content) {

		popV = activitySFC.getLayoutInflater().inflate(
				R.layout.study_friends_circle_popup, null);
		TextView tvCopy = (TextView) popV.findViewById(R.id.tv_popup_copy);

		pWindow = new PopupWindow(popV, LinearLayout.LayoutParams.WRAP_CONTENT,  
                LinearLayout.LayoutParams.WRAP_CONTENT);
		// 获得焦点,点击外部后 popupwindow 消失
		pWindow.setFocusable(true);
		pWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches and the back key to dismiss
		// it on older Android versions.
		pWindow.setBackgroundDrawable(new BitmapDrawable());
		
		int[] location=new int[2];
		// location[1] receives the view's top edge in screen coordinates, which sets the popup's
		// vertical offset.
		v.getLocationOnScreen(location);
		
		pWindow.showAtLocation(v, Gravity.TOP, 0, location[1]+v.getHeight()/2-pWindow.getHeight()/2);

		tvCopy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cManager = (ClipboardManager) activitySFC
						.getSystemService(Context.CLIPBOARD_SERVICE);

				// The content is captured as a final parameter, so the copy button copies the text
				// of the mood the popup was opened for.
				ClipData data = ClipData.newPlainText("content", content);
				cManager.setPrimaryClip(data);
				pWindow.dismiss();
			}
		});

	}
}
