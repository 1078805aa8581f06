/*
 * Fills cells from a list of local image file paths and adds one extra cell while fewer than 9
 * paths exist. getView draws that extra cell as the add button and decodes every other cell's file
 * as a downsampled bitmap.
 */
package hq88.learn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.base.AdapterBase;

import java.util.List;

/**
 * 学习圈准备发送图片适配器
 */
public class ReadyImageAdapter extends AdapterBase {
	
	private Context context;
	private ImageView iv_image;
	private List<String> imagePath;
	public ReadyImageAdapter(Context context,List imagePath) {
		super(context, imagePath);
		this.context = context;
		this.imagePath = imagePath;
	}

	@Override
	public int getCount() {
		// Below 9 images an extra "add" cell is shown
		return (imagePath.size() <9 ? imagePath.size()+ 1:
			(imagePath.size() >=9 ? imagePath.size() : imagePath.size()+1));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not used, so nothing carries over
		// between positions.
		View view = getLayoutInflater().inflate(R.layout.adapter_ready_image,null);
		iv_image = (ImageView) view.findViewById(R.id.iv_image);
		// The position equal to the path count is the extra cell, which exists only below 9 paths.
		// With 3 paths, positions 0 to 2 decode files and position 3 shows the add icon.
		if(position ==imagePath.size() ){
			iv_image.setImageResource(R.drawable.icon_mood_image_add);
		}else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first decode only reads the image size into options and returns no pixels.
			options.inJustDecodeBounds = true;
			Bitmap map = BitmapFactory.decodeFile(imagePath.get(position), options);
			// Downsample so the decoded width is about 1080 px
			int scalse =options.outWidth/1080;
			// A width under 1080 px divides to 0, which is raised to 1 so the image decodes at
			// full size; a 4000 px width gives 3.
			if(scalse<1){
				scalse = 1;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize =scalse;
			map = BitmapFactory.decodeFile(imagePath.get(position), options);
			iv_image.setImageBitmap(map);
		}
		return view;
	}
}
