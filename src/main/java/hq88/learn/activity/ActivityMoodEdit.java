package hq88.learn.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.ReadyImageAdapter;
import hq88.learn.model.FormFile;
import hq88.learn.model.ModelResultInt;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.view.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 写心情：文字加最多9张图片（加号格进手机相册选图），发表成功后以结果码1返回
 */
public class ActivityMoodEdit extends ActivityFrame {

	/** 一条心情最多的图片数 */
	static final int MAX_PICTURES = 9;
	/** 已选的图片路径：相册选图页（ActivityMyGallerySelector）往这里添加 */
	static final List<String> readyImages = new ArrayList<String>();

	private ImageView iv_title_back;
	private TextView tv_send;
	private EditText et_mood_content;
	private GridView gv_ready_image;
	private ReadyImageAdapter adapter;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
		bindData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从相册选图回来时显示新选的图片
		adapter.notifyDataSetChanged();
	}

	@Override
	public int secondaryAction(int flag) {
		if (flag == 0) {
			new AsyncPutMoodTask().execute();
		}
		return 0;
	}

	@Override
	protected void initVariable() {
		readyImages.clear();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mood_edit);
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		tv_send = (TextView) findViewById(R.id.tv_send);
		et_mood_content = (EditText) findViewById(R.id.et_mood_content);
		gv_ready_image = (GridView) findViewById(R.id.gv_ready_image);
	}

	@Override
	protected void initListener() {
		iv_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				content = et_mood_content.getText().toString().trim();
				if ("".equals(content) && readyImages.size() == 0) {
					showMsg("说点什么吧！");
					return;
				}
				tv_send.setEnabled(false);
				CustomProgressDialog.createDialog(ActivityMoodEdit.this, "正在发表...", true);
				new AsyncPutMoodTask().execute();
			}
		});
		gv_ready_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 最后的加号格：进手机相册选图
				if (position == readyImages.size()) {
					startActivity(new Intent(ActivityMoodEdit.this, ActivityMyGallery.class));
				}
			}
		});
	}

	@Override
	protected void bindData() {
		adapter = new ReadyImageAdapter(this, readyImages);
		gv_ready_image.setAdapter(adapter);
	}

	/**
	 * 以multipart发表心情：uuid、ticket、content和每张图片
	 */
	private final class AsyncPutMoodTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));
				map.put("content", content);
				FormFile[] files = new FormFile[readyImages.size()];
				for (int i = 0; i < files.length; i++) {
					File file = new File(readyImages.get(i));
					String type = file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
					files[i] = new FormFile(file.getName(), file, "moodPicture", type);
				}
				return SimpleClient.postFile(AppLearn.getInstance().getApiHead() + getString(R.string.mood_put_url), map, files);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			ModelResultInt modelResultInt = null;
			try {
				if (result != null) {
					modelResultInt = JsonUtil.parseResultIntJson(result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (modelResultInt != null && modelResultInt.getCode() == 1004 && secondaryLoginTimes < 5) {
				secondaryLoginTimes++;
				secondaryLogin(0);
				return;
			}
			CustomProgressDialog.dismissProgressDialog();
			tv_send.setEnabled(true);
			if (modelResultInt == null) {
				showMsg(getString(R.string.net_access_error));
			} else if (modelResultInt.getCode() == 1000) {
				readyImages.clear();
				setResult(1);
				finish();
			} else {
				showMsg(modelResultInt.getMessage() == null ? "发表失败！" : modelResultInt.getMessage());
			}
		}
	}
}
