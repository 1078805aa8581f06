package hq88.learn.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.adapter.base.AdapterBase;
import hq88.learn.model.UnReadMsgFriendCirclesItem;

import java.util.List;

public class AdapterUnReadMsg extends AdapterBase {

	private UnReadMsgFriendCirclesItem unReadMsgFriendCirclesItem;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private Context ctx;
	private List<UnReadMsgFriendCirclesItem> mList;

	public AdapterUnReadMsg(Context pContext,
			List pList) {
		super(pContext, pList);
		this.ctx = pContext;
		this.mList = pList;
		/*初始化图片加载器*/
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.friend_list_default)// 设置图片Uri为空或是错误的时候显示的图片。
				.showImageOnFail(R.drawable.friend_list_default)// 设置图片加载/解码过程中错误时候显示的图片。
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
				.displayer(new FadeInBitmapDisplayer(50)) // 图片加载好后渐入的动画时间
				.build(); // 构建完成
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = getLayoutInflater().inflate(R.layout.adapter_unread_msg_friendcircle, null);
			/*头像*/holder.civ_head = (ImageView)convertView.findViewById(R.id.civ_head);
			/*姓名*/holder.tv_username = (TextView)convertView.findViewById(R.id.tv_username);
			/*评论或点赞*/holder.tv_content_text = (TextView)convertView.findViewById(R.id.tv_content_text);
			/*评论或点赞*/holder.iv_content_zan = (ImageView)convertView.findViewById(R.id.iv_content_zan);
			/*最新的时间*/holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
			/*说说的内容*/holder.tv_mood = (TextView)convertView.findViewById(R.id.tv_mood);
			/*图片的显示*/holder.iv_mood_image = (ImageView)convertView.findViewById(R.id.iv_mood_image);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		unReadMsgFriendCirclesItem = mList.get(position);
		/**头像*/
		imageLoader.displayImage(unReadMsgFriendCirclesItem.getLogo(),holder.civ_head, options);
		/**姓名*/
		holder.tv_username.setText(unReadMsgFriendCirclesItem.getTruename());
		
		/**Mark 取值  0:点赞 其他:评论*/
		if("0".equals(unReadMsgFriendCirclesItem.getMark())){
			holder.iv_content_zan.setVisibility(View.VISIBLE);
			holder.tv_content_text.setVisibility(View.GONE);
		}else{
			holder.iv_content_zan.setVisibility(View.GONE);
			holder.tv_content_text.setVisibility(View.VISIBLE);
			/**评论的内容*/
			holder.tv_content_text.setText(unReadMsgFriendCirclesItem.getContent());
		}

		/**有图片时显示第一张图片，否则显示说说的内容*/
		if (!"".equals(unReadMsgFriendCirclesItem.getFirstSmallPic()) && unReadMsgFriendCirclesItem.getFirstSmallPic() != null
				&& unReadMsgFriendCirclesItem.getFirstSmallPic().length() >0) {
			holder.tv_mood.setVisibility(View.GONE);
			holder.iv_mood_image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(unReadMsgFriendCirclesItem.getFirstSmallPic(),holder.iv_mood_image, options);
		} else {
			holder.tv_mood.setVisibility(View.VISIBLE);
			holder.iv_mood_image.setVisibility(View.GONE);
			/**说说的内容*/
			holder.tv_mood.setText(unReadMsgFriendCirclesItem.getMoodContent());
		}
		/**时间*/
		holder.tv_time.setText(unReadMsgFriendCirclesItem.getCreateTime());
		return convertView;
	}
	
	private class Holder {
		/*头像*/ImageView civ_head;
		/*姓名*/TextView tv_username;
		/*评论或点赞*/TextView tv_content_text;
		/*评论或点赞*/ImageView iv_content_zan;
		/*最新的时间*/TextView tv_time;
		/*说说的内容*/TextView tv_mood;//不含有PIC的
		/*图片的显示*/ImageView iv_mood_image;//含有PIC
	}

}
