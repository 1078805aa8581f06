/*
 * Shows a full-screen menu as an expandable list with five fixed group titles, whose child labels
 * are chosen from stored preferences (isManage, userType). The "index" extra picks the group that
 * starts expanded and highlighted. An expand listener keeps only one group open and moves the
 * highlight. A child click maps the label text to a numeric action code, then either opens another
 * activity or sends that code as a broadcast action, and closes this screen.
 */
package hq88.learn.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;

/**
 * The four init hooks from ActivityFrame are left empty: all setup runs in onCreate, and pref
 * comes from the base class.
 */
public class ActivityLearnPageList extends ActivityFrame {

	private ImageView iv_xiaLa_down;
	private ExpandableListView myExpandableView;
	private MyExpandableListAdapter adapter;

	private EditText et_learn_search;
	private ImageView iv_learn_search;

	// 数据相关
	private int index;// 展开索引位置
	/**
	 * Group whose header is drawn in red with its icon; starts from index and is updated on each
	 * group expand.
	 */
	private int showIndex;// 图标显示位置控制
	/**
	 * Row i holds the child labels of group i in generalsTypes; filled by the adapter constructor,
	 * so it is null until setView has run.
	 */
	private String[][] generals;// 数组，用于存放各组的子项
	/**
	 * Read from preferences; 0 selects the largest child sets, any other value defers to userType.
	 */
	private int isManage;
	/**
	 * Set in getChildView and read by getTextView during the same call to decide whether a row
	 * shows the bullet icon.
	 */
	private boolean isSanJi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_page_list);
		// 保存位置索引
		index = getIntent().getExtras().getInt("index", 2);
		// Must be read before setView, because the adapter constructor chooses the child arrays
		// from it.
		isManage = pref.getInt("isManage", 0);
		// setView must run first, since SetListeners attaches to the views and adapter it creates.
		setView();
		SetListeners();
		// No listeners exist yet when setView expands the start group, so the highlight index is
		// copied here rather than set by onGroupExpand.
		showIndex = index;
		isSanJi = false;
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initListener() {
	}

	@Override
	protected void bindData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key closes the screen with the slide-down animation before the default key handling
		// runs.
		finish();
		overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置监听方法
	 */
	private void SetListeners() {
		/**
		 * 下拉按钮点击事件
		 */
		iv_xiaLa_down.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityLearnPageList.this.finish();
				overridePendingTransition(R.anim.slide_up_in,
						R.anim.slide_down_out);
			}
		});

		/**
		 * 子item点击监听
		 */
		myExpandableView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			// Activity class picked for the 分享, 笔记 and 记录 items; read only when isBB is true.
			private Class bbContent;

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The label text alone decides the action, so case strings must match the texts in
				// generals exactly.
				String itemName = adapter.getChild(groupPosition, childPosition)
						.toString();
				// Default code: a label with no case, such as the placeholder row of the userType
				// 2 set, falls through to the broadcast branch with "31".
				String action = "31";
				// 是否为课程页面
				boolean isCourse = false;
				boolean isRanking = false;
				boolean isBB = false;
				AppLearn mApplearn = AppLearn.getInstance();

				// Course labels set isCourse; 分享, 笔记 and 记录 set isBB; most other labels also store
				// their code through setLearnPageUpdata before the broadcast.
				switch (itemName) {
				case "分享":
					isBB = true;
					bbContent = LearnShareActivity.class;
					break;
				case "笔记":
					isBB = true;
					bbContent = LearnNotesActivity.class;
					break;
				case "记录":
					isBB = true;
					bbContent = LearnRecordActivity.class;
					break;
				case "公司排名":
					action = "52";
					mApplearn
							.setLearnPageUpdata(action);
					isRanking = true;
					break;
				case "积分":
					action = "53";
					mApplearn
							.setLearnPageUpdata(action);
					break;
				case "培训方案":
					action = "11";
					mApplearn.setLearnPageUpdata(action);
					break;
				case "我的计划":
					action = "21";
					mApplearn.setLearnPageUpdata(action);
					break;
				case "培训流程":
					action = "12";
					mApplearn.setLearnPageUpdata(action);
					break;
				case "指派计划":
					action = "22";
					mApplearn.setLearnPageUpdata(action);
					break;
				case "课程":
					action = "30";
					isCourse = true;
					break;
				case "证书":
					action = "41";
					break;
				case "公司报表":
					action = "57";
					mApplearn.setLearnPageUpdata(action);
					break;
				case "个人报表":
					action = "51";
					mApplearn.setLearnPageUpdata(action);
					break;
				case "资质课程":
					action = "35";
					isCourse = true;
					break;
				case "指派课程":
					action = "32";
					isCourse = true;
					break;
				case "推荐课程":
					action = "33";
					isCourse = true;
					break;
				case "申请课程":
					action = "34";
					isCourse = true;
					break;
				case "岗位课程":
					action = "31";
					isCourse = true;
					break;
				case "测评课程":
					action = "36";
					isCourse = true;
					break;
				case "学院制度":
					action = "14";
					mApplearn
							.setLearnPageUpdata(action);
					break;
				case "考核制度":
					action = "13";
					mApplearn
							.setLearnPageUpdata(action);
					break;
				case "部门报表":
					action = "58";
					mApplearn
							.setLearnPageUpdata(action);
					break;
				case "学习制度":
					// Consumes the click without navigating, so the screen stays open.
					return true;
				default:
					break;
				}

				// Checked in order course, ranking, BB, broadcast; e.g. 公司排名 stores "52" but opens
				// ActivityStudyKing instead of broadcasting. Every branch closes this screen.
				if (isCourse) {
					Intent activityIntent = new Intent(
							ActivityLearnPageList.this, ActivityAllCourse.class);
					activityIntent.putExtra("courseType", action);
					startActivity(activityIntent);
					finish();
				} else if (isRanking) {
					Intent activityIntent = new Intent(
							ActivityLearnPageList.this,
							ActivityStudyKing.class);
					startActivity(activityIntent);
					finish();
				} else if (isBB) {
					Intent activityIntent = new Intent(
							ActivityLearnPageList.this, bbContent);
					startActivity(activityIntent);
					finish();
				} else {
					// The code string becomes the intent action, e.g. 个人报表 sends "51".
					Intent mIntent = new Intent(action);
					sendBroadcast(mIntent); // 发送广播
					finish();
				}

				return false;
			}
		});

		/**
		 * 组展开事件监听
		 */
		myExpandableView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapses every other open group, so at most one group is expanded at a time.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						if (myExpandableView.isGroupExpanded(i)) {
							myExpandableView.collapseGroup(i);
						}
					}
				}
				// Redraws so getGroupView moves the red title and icon to the newly expanded
				// group.
				showIndex = groupPosition;
				adapter.notifyDataSetChanged();
			}
		});

		/**
		 * 组点击事件监听
		 */
		myExpandableView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				String s = generals[groupPosition][0];
				// Returning false lets the list perform its normal expand or collapse.
				return false;
			}
		});
	}

	/**
	 * 设置布局文件
	 */
	private void setView() {
		iv_xiaLa_down = (ImageView) findViewById(R.id.iv_learn_xiala_down);
		myExpandableView = (ExpandableListView) findViewById(R.id.el_learnPage_list);
		// Building the adapter fills generals, so it must come before any child count is asked
		// for.
		adapter = new MyExpandableListAdapter();
		myExpandableView.setAdapter(adapter);
		// Opens the start group; index is used directly as a group position among the five titles.
		myExpandableView.expandGroup(index);

		// The built-in arrow and dividers are removed; group layouts draw their own icons and
		// lines.
		myExpandableView.setGroupIndicator(null);
		myExpandableView.setDividerHeight(0);
	}

	/*
	 * listview
	 */
	private class MyExpandableListAdapter extends BaseExpandableListAdapter {

		// 组分类
		private String[] generalsTypes = { "培训制度", "计划", "课程", "证书", "报表" };

		/**
		 * Each of the three sets has five rows, one per title in generalsTypes; userType is read
		 * only when isManage is not 0.
		 */
		public MyExpandableListAdapter() {
			// 根据用户身份决定各组的子项
			if (isManage == 0) {
				generals = new String[][] { { "学院制度", "学习制度", "培训方案",
						"培训流程", "考核制度" }, { "我的计划", "指派计划" }, { "岗位课程", "指派课程",
						"推荐课程", "申请课程", "资质课程" }, { "证书" }, { "个人报表", "部门报表",
						"公司报表", "公司排名", "积分", "记录", "分享", "笔记" } };
			} else {
				int userType = pref.getInt("userType", 0);
				if (userType == 2) {
					generals = new String[][] { { "学习制度", "培训方案", "培训流程",
							"考核制度" }, { "这里还没有计划可用！" }, { "课程" }, { "证书" },
							{ "个人报表", "积分", "记录", "分享", "笔记" } };
				} else {
					generals = new String[][] { { "学院制度", "学习制度", "培训方案",
							"培训流程", "考核制度" }, { "指派计划" }, { "课程" }, { "证书" },
							{ "公司报表", "部门报表", "个人报表", "公司排名", "积分", "记录", "分享",
									"笔记" } };
				}
			}
		}

		/**
		 * 返回组个数
		 */
		@Override
		public int getGroupCount() {
			// Always five, taken from the titles; getChildrenCount reads generals with the same
			// position.
			return generalsTypes.length;
		}

		/**
		 * 返回组数据
		 */
		@Override
		public Object getGroup(int groupPosition) {
			return generalsTypes[groupPosition];
		}

		/**
		 * 获取组ID
		 */
		@Override
		public long getGroupId(int groupPosition) {
			// Group ids are positions, as are child ids; the list pairs a child id with its group.
			return groupPosition;
		}

		/**
		 * 获取子选项数目
		 */
		@Override
		public int getChildrenCount(int groupPosition) {
			return generals[groupPosition].length;
		}

		/**
		 * 获取子选项
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return generals[groupPosition][childPosition];
		}

		/**
		 * 获取子选项ID
		 */
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * 设置ID是否唯一
		 */
		@Override
		public boolean hasStableIds() {
			return true;
		}

		/**
		 * 设置组视图的显示文件
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call, so no state carries between rows.
			View view = View.inflate(ActivityLearnPageList.this,
					R.layout.item_expandable_groupview, null);
			TextView textView = (TextView) view
					.findViewById(R.id.tv_expandable_title);
			ImageView iv_icon = (ImageView) view
					.findViewById(R.id.iv_expandable_icon);
			ImageView isShow = (ImageView) view
					.findViewById(R.id.iv_expandable_top_isshow);
			ImageView isBottonShow = (ImageView) view
					.findViewById(R.id.iv_expandable_isshow);

			// The first group hides its top line and the last shows its bottom line; the
			// highlighted group also shows its bottom line below.
			if (groupPosition == 0) {
				isShow.setVisibility(View.INVISIBLE);
			} else if (groupPosition == generalsTypes.length - 1) {
				isBottonShow.setVisibility(View.VISIBLE);
			}

			// With showIndex 2, the 课程 title turns red and shows its icon, while the other titles
			// are grey with the icon hidden.
			if (groupPosition == showIndex) {
				iv_icon.setVisibility(View.VISIBLE);
				textView.setTextColor(0xffdf3031);
				isBottonShow.setVisibility(View.VISIBLE);
			} else {
				textView.setTextColor(0xff464646);
				iv_icon.setVisibility(View.INVISIBLE);
			}
			textView.setText(getGroup(groupPosition).toString());
			return view;
		}

		/**
		 * 设置子视图显示样式
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// The first child gets 14 top padding, plus 14 bottom if it is the only child (e.g.
			// 证书). The last child gets 14 bottom. Group 0 children 2 to 4 instead set isSanJi;
			// child 4 is matched there before the last-child test, so it gets no bottom padding.
			int number = getChildrenCount(groupPosition);
			RelativeLayout ll = new RelativeLayout(ActivityLearnPageList.this);
			if (childPosition == 0) {
				if (number == 1) {
					ll.setPadding(20, 14, 20, 14);
				} else {
					ll.setPadding(20, 14, 20, 0);
				}
			} else if (groupPosition == 0 && childPosition == 1) {
				ll.setPadding(20, 0, 20, 0);
				isSanJi = false;
			} else if (groupPosition == 0 && childPosition == 2) {
				ll.setPadding(20, 0, 20, 0);
				isSanJi = true;
			} else if (groupPosition == 0 && childPosition == 3) {
				ll.setPadding(20, 0, 20, 0);
				isSanJi = true;
			} else if (groupPosition == 0 && childPosition == 4) {
				ll.setPadding(20, 0, 20, 0);
				isSanJi = true;
			} else if (childPosition == number - 1) {
				ll.setPadding(20, 0, 20, 14);
			} else {
				ll.setPadding(20, 0, 20, 0);
			}

			ll.setGravity(Gravity.CENTER_VERTICAL);
			String panelName = getChild(groupPosition, childPosition)
					.toString();
			RelativeLayout textView = getTextView(panelName);
			ll.addView(textView);

			// Reset after getTextView has read the flag, so the next row starts without the
			// bullet.
			isSanJi = false;
			return ll;
		}

		/**
		 * 设置子列表是否可选
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * 获取展示布局
		 * 
		 * @param text
		 *            字符串
		 * @return 子项布局
		 */
		RelativeLayout getTextView(String text) {
			// Builds one child row: a background, a bullet image with id 200, and a text view with
			// id 100 placed to its right through RIGHT_OF.
			RelativeLayout rl = new RelativeLayout(ActivityLearnPageList.this);
			rl.setBackgroundResource(R.drawable.learn_list_child_bg);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.CENTER_VERTICAL);

			ImageView imageView = new ImageView(ActivityLearnPageList.this);
			imageView.setId(200);
			imageView.setImageResource(R.drawable.point_normal);
			imageView.setPadding(50, 0, 0, 0);
			imageView.setLayoutParams(lp2);

			// When the bullet is GONE, the text starts at the left edge, so it gets 26 left
			// padding instead of 10.
			if (isSanJi)
				imageView.setVisibility(View.VISIBLE);
			else {
				imageView.setVisibility(View.GONE);
			}

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.RIGHT_OF, 200);
			lp.addRule(RelativeLayout.CENTER_VERTICAL);

			TextView textView = new TextView(ActivityLearnPageList.this);
			textView.setId(100);
			textView.setLayoutParams(lp);
			if (isSanJi) {
				textView.setPadding(10, 0, 14, 0);
			} else {
				textView.setPadding(26, 0, 14, 0);
			}

			textView.setTextSize(14);
			textView.setText(text);
			textView.setTextColor(0xff5c5c5c);
			rl.addView(textView, lp);
			// The text is added before the image; RIGHT_OF finds the image by id 200 when the
			// layout runs, so the order does not matter.
			rl.addView(imageView, lp2);
			return rl;
		}
	}

	/**
	 * 视图持有者
	 */
	private class ViewHolder {
		TextView tv_name;
		ImageView iv_isShow;
		TextView tv_group;
		ImageView iv_icon;
	}

	@Override
	public int secondaryAction(int flag) {
		// Required by ActivityFrame; returns 0 for any flag.
		return 0;
	}
}
