/*
 * Shows the phone's image albums in a grid. Tapping an album opens ActivityMyGallerySelector with
 * that album's image list, and this screen closes too when the selector returns result code 100.
 * The album buckets come from the AlbumHelper singleton, which is given the application context
 * before they are read.
 */
package hq88.learn.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.hq88.zhubao.R;

import hq88.learn.adapter.ImageBucketAdapter;
import hq88.learn.picturebrowser.AlbumHelper;
import hq88.learn.picturebrowser.ImageBucket;

import java.io.Serializable;
import java.util.List;

/**
 * 功能：手机相册选择界面
 */
public class ActivityMyGallery extends Activity{
	
	GridView gridView;
	ImageView iv_title_back;
	ImageBucketAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	List<ImageBucket> dataList;
	
	/**
	 * Static placeholder decoded in bindData from the add-image drawable and reachable from other
	 * classes through the class name.
	 */
	public static Bitmap bimap;
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// bindData must run before initView, since the grid adapter is built from dataList.
		initVariable();
		bindData();
		initView();
		initListener();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request and result codes must both be 100, meaning the selector finished with code 100,
		// so this album list closes as well.
		if (requestCode == 100 && resultCode == 100) {
			finish();
		}
	}



	protected void initVariable() {
		setContentView(R.layout.activity_image_bucket);
		
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
	}

	protected void initView() {
		
		iv_title_back=(ImageView)this.findViewById(R.id.iv_title_back);
		
		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ImageBucketAdapter(this, dataList);
		gridView.setAdapter(adapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent(ActivityMyGallery.this,ActivityMyGallerySelector.class);
				// The bucket's image list is cast to Serializable to fit in the intent; the cast
				// throws if that list type is not Serializable.
				intent.putExtra(EXTRA_IMAGE_LIST,(Serializable) dataList.get(position).imageList);
				startActivityForResult(intent, 100);
			}
		});
		
		//关闭当前Acitivty
		iv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}	

	protected void initListener() {
	}
	
	@SuppressWarnings("static-access")
	protected void bindData() {
		dataList = helper.getImagesBucketList(false);		
		bimap = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.icon_mood_image_add);

	}

}
