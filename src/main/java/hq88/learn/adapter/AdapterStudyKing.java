package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.StudyKingItem;
import hq88.learn.view.CircleImageView;

import java.util.List;

public class AdapterStudyKing extends AdapterBase{
	
	private ImageLoader imageLoader;//加载图片类
	/*加载图片的选项设置*/
	private DisplayImageOptions options ;
	private String type;//0: 0学时(人气) 1: 1学分 2: 2积分
	
	public AdapterStudyKing(Context pContext, List pList, String type) {
		super(pContext, pList);
		this.type = type;
		/**初始化*/
		imageLoader = ImageLoader.getInstance();
		
		/*头像设置*/
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.friend_list_default)//设置图片Uri为空或是错误的时候显示的图片。
			.showImageOnFail(R.drawable.friend_list_default)//设置图片加载/解码过程中错误时候显示的图片。
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.displayer(new FadeInBitmapDisplayer(800)).build();
	}
	/**
	 * 刷新数据
	 * @param list
	 * @param type
	 */
	public void updata(List<StudyKingItem> list,String type){
		this.type=type;
		setList(list);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		StudyKingItem studyKingItem = (StudyKingItem) getList().get(position);
		if(convertView == null){
			holder = new Holder();
			convertView = getLayoutInflater().inflate(R.layout.item_company_rankings, null);
			/*头像皇冠*/holder.iv_head_crown = (ImageView)convertView.findViewById(R.id.iv_head_crown);
			/*头像*/holder.iv_head_icon = (CircleImageView)convertView.findViewById(R.id.iv_head_icon);
			/*名称*/holder.tv_true_name = (TextView) convertView.findViewById(R.id.tv_true_name);
			/*男女的标志*/holder.iv_sex = (ImageView)convertView.findViewById(R.id.iv_sex);
			/*00小时*/holder.tv_time_show = (TextView)convertView.findViewById(R.id.tv_time_show);
			/*获奖标图*/holder.iv_rating_show_image = (ImageView)convertView.findViewById(R.id.iv_rating_show_image);
			/*第几名*/holder.ll_rating_show_text = (LinearLayout)convertView.findViewById(R.id.ll_rating_show_text);
			/*第几名的数字*/holder.tv_ratings_number = (TextView)convertView.findViewById(R.id.tv_ratings_number);
			/*所属单位*/holder.tv_learn_company = (TextView)convertView.findViewById(R.id.tv_learn_company);
			/*学时*/holder.tv_learn_name_type = (TextView)convertView.findViewById(R.id.tv_learn_name_type);
			/*小时*/holder.tv_learn_unit = (TextView)convertView.findViewById(R.id.tv_learn_unit);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		/**
		 *头像
		 */
		if (!studyKingItem.getLogo().equals(holder.iv_head_icon.getTag())) {
			imageLoader.displayImage(studyKingItem.getLogo(), holder.iv_head_icon, options);
		}
		holder.iv_head_icon.setTag(studyKingItem.getLogo());
		/**
		 * 名次绘制
		 */
		//1 皇冠和名次  
		if(position == 0){//第一名
			holder.iv_head_crown.setVisibility(View.VISIBLE);
			holder.iv_head_crown.setImageResource(R.drawable.icon_crown_1);
			holder.iv_rating_show_image.setVisibility(View.VISIBLE);
			holder.ll_rating_show_text.setVisibility(View.GONE);
			holder.iv_rating_show_image.setImageResource(R.drawable.icon_rating_medals);
		}else if(position == 1){//第2名
			holder.iv_head_crown.setVisibility(View.VISIBLE);
			holder.iv_head_crown.setImageResource(R.drawable.icon_crown_2);
			holder.iv_rating_show_image.setVisibility(View.VISIBLE);
			holder.ll_rating_show_text.setVisibility(View.GONE);
			holder.iv_rating_show_image.setImageResource(R.drawable.icon_rating_medals_2);
		}else if(position == 2){//第3名
			holder.iv_head_crown.setVisibility(View.VISIBLE);
			holder.iv_head_crown.setImageResource(R.drawable.icon_crown_3);
			holder.iv_rating_show_image.setVisibility(View.VISIBLE);
			holder.ll_rating_show_text.setVisibility(View.GONE);
			holder.iv_rating_show_image.setImageResource(R.drawable.icon_rating_medals_3);
		}else{
			holder.iv_head_crown.setVisibility(View.INVISIBLE);
			holder.iv_rating_show_image.setVisibility(View.GONE);
			holder.ll_rating_show_text.setVisibility(View.VISIBLE);
			holder.tv_ratings_number.setText(position+1+"");
		}
		/**
		 *所属单位
		 */
		holder.tv_learn_company.setText(studyKingItem.getCompanyName());
		/**名称*/
		holder.tv_true_name.setText(studyKingItem.getTruename());
		/*男女标志*/
		if("2".equals(studyKingItem.getSex())){
			holder.iv_sex.setImageResource(R.drawable.girl);
		}else{
			holder.iv_sex.setImageResource(R.drawable.boy);
		}
		
		/**
		 *时间显示
		 */
		int trueTime;
		if(type.equals("0")){
			//1 学时
			holder.tv_learn_name_type.setText("学时 ");
			holder.tv_learn_unit.setText("小时");
			//学习时长 秒   / 3600 ==　学时
			trueTime = Integer.parseInt(studyKingItem.getPersionalTotaltime()) / 3600;
		}else if(type.equals("1")){
			//学分
			holder.tv_learn_name_type.setText("学分 ");
			holder.tv_learn_unit.setText("分");
			trueTime = Integer.parseInt(studyKingItem.getSortValue());
		}else{
			//积分
			holder.tv_learn_name_type.setText("积分 ");
			holder.tv_learn_unit.setText("分");
			trueTime = Integer.parseInt(studyKingItem.getSortValue());
		}
		holder.tv_time_show.setText(trueTime+"");
		

		return convertView;
	}


	/**
	 * 排行榜条目复用类
	 */
	private final class Holder {
		/*头像皇冠*/ImageView iv_head_crown;
		/*头像*/CircleImageView iv_head_icon;
		/*姓名*/TextView tv_true_name;
		/*男女的标志*/ImageView iv_sex;
		/*00小时*/TextView tv_time_show;
		/*获奖标图*/ImageView iv_rating_show_image;
		/*第几名*/LinearLayout ll_rating_show_text;
		/*第几名的数字*/TextView tv_ratings_number;
		/*所属单位*/TextView tv_learn_company;
		/*学时*/TextView tv_learn_name_type;
		/*小时*/TextView tv_learn_unit;
	}

}
