/*
 * Shows people from QyServiceModelItem items as item_qy_service rows with a round avatar, true
 * name, sex icon and signature. The adapter takes its own ImageLoader instance instead of the
 * inherited loader. getView fetches the item first, then builds or recycles the row through a
 * Holder kept in its tag before filling it.
 */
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
import hq88.learn.model.QyServiceModelItem;
import hq88.learn.view.CircleImageView;

import java.util.ArrayList;

public class QyServiceAdapter extends AdapterBase{
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Avatars fall back to friend_list_default for an empty or failed URI, are cached in memory
	 * and on disc, and fade in over 800 ms. Unlike the course adapters, the view is not reset
	 * before loading.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.friend_list_default)
	.showImageOnFail(R.drawable.friend_list_default)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.displayer(new FadeInBitmapDisplayer(800))
	.build();
	public QyServiceAdapter(Context context, ArrayList<QyServiceModelItem> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		QyServiceModelItem serviceItem = (QyServiceModelItem) getList().get(position);
		Holder holder;
		if(convertView == null){
			holder = new Holder();
			convertView = getLayoutInflater().inflate(R.layout.item_qy_service, null);
			holder.iv_qy_head_icon = (CircleImageView) convertView.findViewById(R.id.iv_qy_head_icon);
			holder.tv_qy_true_name = (TextView) convertView.findViewById(R.id.tv_qy_true_name);
			holder.iv_qy_sex= (ImageView) convertView.findViewById(R.id.iv_qy_sex);
			holder.tv_qy_learn_signature = (TextView) convertView.findViewById(R.id.tv_qy_learn_signature);
			convertView.setTag(holder);

		}else{
			holder = (Holder) convertView.getTag();
		}
		// Only the string "1" picks the boy icon; any other value, an empty string included, picks
		// the girl icon.
		if(serviceItem.getSex().equals("1")){
			holder.iv_qy_sex.setImageResource(R.drawable.boy);
		}else{
			holder.iv_qy_sex.setImageResource(R.drawable.girl);
		}
		imageLoader.displayImage(serviceItem.getLogo(), holder.iv_qy_head_icon, options);
		holder.tv_qy_true_name.setText(serviceItem.getTrueName());
		holder.tv_qy_learn_signature.setText(serviceItem.getSignature());
		return convertView;
	}
	private class Holder{
		CircleImageView iv_qy_head_icon;
		TextView tv_qy_true_name;
		ImageView iv_qy_sex;
		TextView tv_qy_learn_signature;
	}
	

}
