package hq88.learn.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.picturezoom.PhotoViewAttacher;

import java.io.InputStream;
import java.net.URL;

/**
 * 1 接口回掉
 * 1 PhotoViewAttacher 控制图片的缩放
 * 1 OnPhotoTapListener 点击图片
 * 
 * Activity中去实现了接口
 */
public class AdapterViewPagerMood extends PagerAdapter {
	private Context context;
	private String[] imagePaths;//网络图片的路径
	private LayoutInflater infater;
	private Bitmap bmp = null;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				iv_image_show.setImageBitmap(bmp);
			}
		}
	};
	private ImageView iv_image_show,iv;
	private LinearLayout ll_image,ll_image_ready;
	private OnMyImageSingleClickListener onImageSingleClickListener;
	/**初始化图片*/
	private ImageLoader myImageLoader;
	private DisplayImageOptions options;
	
	/*photoView相关*/
	private PhotoViewAttacher mAttacher;
	
	public AdapterViewPagerMood(Context context, String[] imagePaths,OnMyImageSingleClickListener onImageSingleClickListener) {
		this.onImageSingleClickListener = onImageSingleClickListener;
		this.imagePaths = imagePaths;
		this.context = context;
		infater = LayoutInflater.from(context);
		
		/**初始化*/
		myImageLoader = ImageLoader.getInstance();
		
		/*加载图片的选项设置*/
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.friend_list_default)//设置图片Uri为空或是错误的时候显示的图片。
			.showImageOnFail(R.drawable.friend_list_default)//设置图片加载/解码过程中错误时候显示的图片。
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.resetViewBeforeLoading(true)
			.displayer(new FadeInBitmapDisplayer(500)).build();
	}

	
	@Override
	public int getCount() {
		return imagePaths.length != 0 ? imagePaths.length : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		View v = infater.inflate(R.layout.adapter_viewpager_mood, null);
		iv_image_show = (ImageView) v.findViewById(R.id.iv_image_show);
		
		final PhotoViewAttacher attacher = mAttacher = new PhotoViewAttacher(iv_image_show);
		mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				//点击图片关闭Activity
				onImageSingleClickListener.finishActivity();
			}
		});
        myImageLoader.displayImage(imagePaths[position], iv_image_show, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				String message = null;
				switch (failReason.getType()) {
				case IO_ERROR:
					message = "下载错误";
					break;
				case DECODING_ERROR:
					message = "图片无法显示";
					break;
				case NETWORK_DENIED:
					message = "网络有问题，无法下载";
					break;
				case OUT_OF_MEMORY:
					message = "图片太大无法显示";
					break;
				case UNKNOWN:
					message = "未知的错误";
					break;
				default:
					break;
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				attacher.update();
			}
		 });
        
		((ViewPager)container).addView(v, 0);
		
		return v;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	/**
	 * 向网路发送请求
	 * 获取图片
	 */
	private final class AsyncStudyFriendsCircleTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bmp = null;
			URL url = null;
			InputStream in = null;
			try {
				url = new URL(params[0]);
	            in = url.openConnection().getInputStream();
	            bmp = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			iv_image_show.setImageBitmap(result);
		}

	}
	
	public void setMyOnImageSingleClickListener(OnMyImageSingleClickListener onImageSingleClickListener){
		this.onImageSingleClickListener = onImageSingleClickListener;
	}

	/**
	 * 图片单击事件的回掉接口
	 */
	public interface OnMyImageSingleClickListener{
		public void finishActivity();
	}

}
