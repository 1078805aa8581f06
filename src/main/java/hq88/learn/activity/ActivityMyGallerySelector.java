package hq88.learn.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.hq88.zhubao.R;

import hq88.learn.adapter.ImageBucketAdapter;
import hq88.learn.picturebrowser.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个相册里的图片：点选（写心情时总数最多9张），"完成"把选中的加入写心情页并以结果码100返回
 */
public class ActivityMyGallerySelector extends Activity {

	private GridView gridView;
	private Button bt_done;
	private List<ImageItem> imageList;
	private List<ImageItem> selected = new ArrayList<ImageItem>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		imageList = (List<ImageItem>) getIntent().getSerializableExtra(ActivityMyGallery.EXTRA_IMAGE_LIST);
		if (imageList == null) {
			imageList = new ArrayList<ImageItem>();
		}
		for (ImageItem item : imageList) {
			item.isSelected = false;
		}
		gridView = (GridView) findViewById(R.id.gv_images);
		bt_done = (Button) findViewById(R.id.bt_done);
		final ImageGridAdapter adapter = new ImageGridAdapter();
		gridView.setAdapter(adapter);
		showCount();

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = imageList.get(position);
				if (item.isSelected) {
					item.isSelected = false;
					selected.remove(item);
				} else if (ActivityMoodEdit.readyImages.size() + selected.size() >= ActivityMoodEdit.MAX_PICTURES) {
					Toast.makeText(ActivityMyGallerySelector.this, "最多选择" + ActivityMoodEdit.MAX_PICTURES + "张图片", Toast.LENGTH_SHORT).show();
				} else {
					item.isSelected = true;
					selected.add(item);
				}
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		findViewById(R.id.iv_title_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (ImageItem item : selected) {
					ActivityMoodEdit.readyImages.add(item.imagePath);
				}
				setResult(100);
				finish();
			}
		});
	}

	private void showCount() {
		bt_done.setText("完成(" + (ActivityMoodEdit.readyImages.size() + selected.size()) + "/" + ActivityMoodEdit.MAX_PICTURES + ")");
		bt_done.setEnabled(selected.size() > 0);
	}

	private class ImageGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, null);
			}
			ImageItem item = imageList.get(position);
			((ImageView) convertView.findViewById(R.id.iv_grid_image)).setImageBitmap(ImageBucketAdapter.decodeThumbnail(item.thumbnailPath, 200));
			convertView.findViewById(R.id.iv_grid_selected).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
