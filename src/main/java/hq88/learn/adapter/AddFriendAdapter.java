package hq88.learn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.AddFriendListModel;
import hq88.learn.view.CircleImageView;

import java.util.ArrayList;

public class AddFriendAdapter extends AdapterBase{
	private DisplayImageOptions options;			//加载图片的一些设置
	
	public AddFriendAdapter(Context pContext, ArrayList<AddFriendListModel> pList) {
		super(pContext, pList);
		//加载图片的选项设置  默认  男生头像 
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.dongtai_head_nan)//设置图片Uri为空或是错误的时候显示的图片。
		.showImageOnFail(R.drawable.dongtai_head_nan)//设置图片加载/解码过程中错误时候显示的图片。
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(50)) // 图片加载好后渐入的动画时间
		.build(); // 构建完成
	}

	public void updata(ArrayList<AddFriendListModel> list) {
		addList(list);
		notifyDataSetChanged();
	}

	private class Holder{
		CircleImageView headImg;//头像
		TextView sex;//性别 1：男 2：女 其他：保密
		TextView name;//名字
		TextView areaName;//街道 区域
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder _Holder = null;
		if(convertView == null){
			convertView = getLayoutInflater().inflate(R.layout.item_add_friend, null);
			_Holder = new Holder();
			_Holder.headImg = (CircleImageView)convertView.findViewById(R.id.view_add_friend_myHead);
			_Holder.sex = (TextView)convertView.findViewById(R.id.tv_add_friend_sex);
			_Holder.name = (TextView)convertView.findViewById(R.id.tv_add_friend_name);
			_Holder.areaName = (TextView)convertView.findViewById(R.id.tv_add_friend_areaName);
			convertView.setTag(_Holder);
		}else{
			_Holder = (Holder) convertView.getTag();
		}
		AddFriendListModel _Info = (AddFriendListModel) mList.get(position);
		if(_Info != null){
			/**头像*/myImageLoader.displayImage(_Info.getImagePath(), _Holder.headImg,options);
			/**性别*/_Holder.sex.setText(_Info.getSex().equals("1") ? "男" : _Info.getSex().equals("2") ? "女" : "保密");
			/**名字*/_Holder.name.setText(_Info.getTruename());
			/**地址*/_Holder.areaName.setText(_Info.getAreaName());
		}
		return convertView;
	}
	

}
