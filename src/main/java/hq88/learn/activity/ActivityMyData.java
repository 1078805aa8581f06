/*
 * Shows and edits the signed-in user's profile. Each onResume runs AsyncMyPageTask, which posts
 * the stored uuid and ticket values to the profile endpoint, parses the reply into _info and fills
 * the labels, the avatar and the constellation label. Clicking a row opens an edit screen for a
 * result. While the avatar popup is showing, a click only disables that row, and the popup's
 * dismiss listener turns the rows back on. Changing the avatar goes from camera or gallery to the
 * crop activity, then onActivityResult caches the crop as head.png and uploads it on a worker
 * thread, which reports back through myHandler on the main thread.
 */
package hq88.learn.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.cache.AsyncImageLoader;
import hq88.learn.cache.ImageCacheManager;
import hq88.learn.model.FormFile;
import hq88.learn.model.ModelMyPage;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.LogUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.utility.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * onCreate runs its four setup steps in a fixed order. initVariable creates the inflater, loader
 * and preferences. initView then inflates the popup with that inflater. initListener needs the
 * views and the popup. bindData creates the handler that the upload thread uses.
 */
public class ActivityMyData extends ActivityFrame {
	private RelativeLayout rl_title;
	private RelativeLayout rl_icon;
	private RelativeLayout rl_userName;
	private RelativeLayout rl_logName;
	private RelativeLayout rl_sex;
	private RelativeLayout rl_city;
	private RelativeLayout rl_phoneNumber;
	private LinearLayout ll_sign;
	private LinearLayout ll_constellation;
	private RelativeLayout rl_company_info;
	private RelativeLayout rl_Certification;

	private ImageView iv_icon;
	private TextView tv_useName_show;
	private TextView tv_LogName_show;
	private TextView tv_sex_show;
	private TextView tv_city_show;
	private TextView tv_phoneNumber_show;
	private TextView tv_sign_show;
	private TextView tv_constellation_show;

	private PopupWindow pop;
	private View view_pop;
	private TextView tv_changeIcon_camera;
	private TextView tv_changeIcon_gallery;
	private TextView tv_cancel;
	private SharedPreferences pref;

	/**
	 * Stays null until the first profile reply parses, so edit clicks made before then pass null
	 * as the current value.
	 */
	private ModelMyPage _info;

	private AsyncImageLoader imageLoader;

	/**
	 * Holds the server's constellation value as a string. "0" means unset; any other value is a
	 * 1-based index into constellationName, so "3" shows the third name.
	 */
	private String constellationUuid;

	private SharedPreferences.Editor editor;

	private LayoutInflater inflater;

	/**
	 * Request and message codes share small integers. The request codes must stay distinct from
	 * the 301 to 305 used for the edit screens.
	 */
	private static final int NOTIFY_HEAD = 0x0004;

	// 头像
	private static final int PIC_REQUEST_CODE_WITH_DATA = 1;
	private static final int PIC_REQUEST_CODE_SELECT_CAMERA = 2;
	private static final int PIC_Select_CODE_ImageFromLoacal = 3;
	private static final int SHOW_HEADIMAGE_ERRO = 4;
	private static final int UPLOAD_HEADIMAGE_ERRO = 5;

	/**
	 * The most recently decoded crop result. destoryBimap recycles it before a new decode and
	 * again in onDestroy.
	 */
	private Bitmap photo;
	/**
	 * Created in bindData on the UI thread, so handleMessage runs on the main thread even when
	 * messages come from the upload thread.
	 */
	private Handler myHandler;

	/** 图片存储的路径 */
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * Set when the camera option is chosen and read back when the camera returns with request code
	 * 2, to build the crop intent for that file.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片
	private File f;
	private String fileName;

	private Bitmap newbm;

	// 星座
	private String[] constellationName = new String[] { "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天枰座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" };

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
		// The profile is reloaded every time the screen becomes visible, including on return from
		// an edit screen, so the edited values show up here.
		new AsyncMyPageTask().execute();
	}

	/**
	 * 销毁Activity，回收内存资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the decoded avatar's pixel memory along with the activity.
		destoryBimap();
	}

	@Override
	protected void initVariable() {
		inflater = getLayouInflater();
		
		ImageCacheManager cacheMgr = new ImageCacheManager(this);
		// The loader gets the memory cache and the placard file cache from one cache manager.
		imageLoader = new AsyncImageLoader(this, cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		pref = this.getShareData();
		// A single editor is shared by the handler and the load task; each write is followed by
		// commit.
		editor = pref.edit();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_mydata);
		rl_title = (RelativeLayout) this.findViewById(R.id.rl_title);
		rl_icon = (RelativeLayout) this.findViewById(R.id.rl_icon);
		rl_userName = (RelativeLayout) this.findViewById(R.id.rl_userName);
		rl_logName = (RelativeLayout) this.findViewById(R.id.rl_logName);
		rl_sex = (RelativeLayout) this.findViewById(R.id.rl_sex);
		rl_city = (RelativeLayout) this.findViewById(R.id.rl_city);
		rl_phoneNumber = (RelativeLayout) this
				.findViewById(R.id.rl_phoneNumber);
		ll_sign = (LinearLayout) this.findViewById(R.id.ll_sign);
		ll_constellation = (LinearLayout) this
				.findViewById(R.id.ll_constellation);
		rl_company_info = (RelativeLayout) this
				.findViewById(R.id.rl_company_info);
		rl_Certification = (RelativeLayout) this
				.findViewById(R.id.rl_Certification);

		iv_icon = (ImageView) this.findViewById(R.id.iv_icon);
		tv_useName_show = (TextView) this.findViewById(R.id.tv_useName_show);
		tv_LogName_show = (TextView) this.findViewById(R.id.tv_LogName_show);
		tv_sex_show = (TextView) this.findViewById(R.id.tv_sex_show);
		tv_city_show = (TextView) this.findViewById(R.id.tv_city_show);
		tv_phoneNumber_show = (TextView) this
				.findViewById(R.id.tv_phoneNumber_show);
		tv_sign_show = (TextView) this.findViewById(R.id.tv_sign_show);
		tv_constellation_show = (TextView) this
				.findViewById(R.id.tv_constellation_show);

		// Inflated with no parent. The popup is full width and as tall as its content.
		view_pop = inflater.inflate(R.layout.popupwindow_mydata, null);
		tv_changeIcon_camera = (TextView) view_pop
				.findViewById(R.id.tv_changeIcon_camera);
		tv_changeIcon_gallery = (TextView) view_pop
				.findViewById(R.id.tv_changeIcon_gallery);
		tv_cancel = (TextView) view_pop.findViewById(R.id.tv_cancel);
		pop = new PopupWindow(view_pop, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void initListener() {

		// Each view gets its own listener instance, and they all dispatch on the view id.
		// rl_userName and rl_phoneNumber are given no listener. rl_Certification has no case in
		// the switch, so clicking it does nothing.
		rl_title.setOnClickListener(new myOnClickListener());
		rl_icon.setOnClickListener(new myOnClickListener());
		rl_logName.setOnClickListener(new myOnClickListener());
		rl_sex.setOnClickListener(new myOnClickListener());
		rl_city.setOnClickListener(new myOnClickListener());
		ll_sign.setOnClickListener(new myOnClickListener());
		tv_changeIcon_camera.setOnClickListener(new myOnClickListener());
		tv_changeIcon_gallery.setOnClickListener(new myOnClickListener());
		tv_cancel.setOnClickListener(new myOnClickListener());
		ll_constellation.setOnClickListener(new myOnClickListener());
		rl_company_info.setOnClickListener(new myOnClickListener());
		rl_Certification.setOnClickListener(new myOnClickListener());

		// 当pop不在显示时，可以点击
		pop.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Re-enables the rows that a click switched off while the popup was showing.
				rl_icon.setClickable(true);
				rl_title.setClickable(true);
				rl_logName.setClickable(true);
				rl_sex.setClickable(true);
				rl_city.setClickable(true);
				ll_sign.setClickable(true);
				ll_constellation.setClickable(true);
				rl_company_info.setClickable(true);
			}
		});

	}

	private class myOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回
			case R.id.rl_title:
				// While the popup is showing, a click on a row disables that row instead of
				// acting; the dismiss listener enables it again.
				if (pop.isShowing()) {
					rl_title.setClickable(false);
				} else {
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
				break;
			// 公司资料
			case R.id.rl_company_info:
				if (pop.isShowing()) {
					rl_company_info.setClickable(false);
				} else {
					openActivity(ActivityMyCompany.class);
					overridePendingTransition(R.anim.slide_up_in,
							R.anim.slide_down_out);
				}
				break;
			// 更换头像
			case R.id.rl_icon:
				if (pop.isShowing()) {
					rl_icon.setClickable(false);
				} else {
					// 设置 PopupWindow 意味着能否获得焦点
					pop.setFocusable(false);
					pop.setOutsideTouchable(false);

					// Dims the whole activity window to half opacity. Cancel, the back key and a
					// finished crop each set alpha back to 1.
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					lp.alpha = 0.5f;
					getWindow().setAttributes(lp);

					// 意味着点击返回键时关闭pop
					pop.setBackgroundDrawable(new BitmapDrawable());
					pop.setAnimationStyle(R.style.mydata_popupwindow);
					pop.update();
					// Slides the popup in from the bottom of the screen, anchored on the avatar
					// row.
					pop.showAtLocation((View) findViewById(R.id.rl_icon),
							Gravity.BOTTOM, 0, 0);
				}

				break;
			// 真实姓名
			case R.id.rl_logName:
				if (pop.isShowing()) {
					rl_logName.setClickable(false);
				} else {
					Intent intent = new Intent(ActivityMyData.this,
							ActivityMyLoginName.class);
					// The edit screen gets the current real name and is started with request code
					// 305.
					intent.putExtra("currentLoginName", _info == null ? null : _info.getTrueName());
					startActivityForResult(intent, 305);
				}
				break;
			// 性别
			case R.id.rl_sex:
				if (pop.isShowing()) {
					rl_sex.setClickable(false);
				} else {
					Intent intent = new Intent(ActivityMyData.this,
							ActivityMySex.class);
					// _info is set only once a load has answered; before that no current value is passed.
					intent.putExtra("currentSex", _info == null ? null : _info.getSex());
					startActivityForResult(intent, 301);
				}
				break;
			// 城市
			case R.id.rl_city:
				if (pop.isShowing()) {
					rl_city.setClickable(false);
				} else {
					Intent intent = new Intent(ActivityMyData.this,
							ActivityMyCity.class);
					// Unlike the other edit screens, the city screen is given no current value.
					startActivityForResult(intent, 302);
				}
				break;
			// 签名
			case R.id.ll_sign:
				if (pop.isShowing()) {
					ll_sign.setClickable(false);
				} else {
					Intent intent = new Intent(ActivityMyData.this,
							ActivityMySign.class);
					intent.putExtra("currentSign", _info == null ? null : _info.getSignature());
					startActivityForResult(intent, 303);
				}
				break;
			// 星座
			case R.id.ll_constellation:
				if (pop.isShowing()) {
					ll_constellation.setClickable(false);
				} else {
					Intent intent = new Intent(ActivityMyData.this,
							ActivityMyConstellation.class);
					// Passes the raw constellation value, which is null before the first load.
					intent.putExtra("constellation", constellationUuid);
					startActivityForResult(intent, 304);
				}
				break;
			// 拍照
			case R.id.tv_changeIcon_camera:
				try {
					// The camera path needs mounted external storage because the photo is written
					// under DCIM/Camera there.
					String storageState = Environment.getExternalStorageState();
					if (storageState
							.equals(Environment.MEDIA_MOUNTED)) {
						PHOTO_DIR.mkdirs();// 创建照片的存储目录
						fileName = getPhotoFileName();// 给新照的照片文件命名
						mCurrentPhotoFile = new File(PHOTO_DIR, fileName);// 给新照的照片文件命名
						// EXTRA_OUTPUT makes the camera write the full image to mCurrentPhotoFile,
						// so the result for code 2 reads that file rather than the returned data.
						// If no app handles the intent, the catch below does nothing.
						Intent intent1 = getTakePickIntent(mCurrentPhotoFile);
						startActivityForResult(intent1,
								PIC_REQUEST_CODE_SELECT_CAMERA);
					} else {
						Toast.makeText(ActivityMyData.this, "没有SD卡",
								Toast.LENGTH_LONG).show();
					}
				} catch (ActivityNotFoundException anfe) {
				}
				break;
			// 相册
			case R.id.tv_changeIcon_gallery:
				try {
					String storageState = Environment.getExternalStorageState();
					if (storageState
							.equals(Environment.MEDIA_MOUNTED)) {
						Intent intent = new Intent();
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(intent,
								PIC_Select_CODE_ImageFromLoacal);
					} else {
						Toast.makeText(ActivityMyData.this, "没有SD卡",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 取消
			case R.id.tv_cancel:
				// Closes the popup and restores full window opacity, the same way onBackPressed
				// does.
				pop.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				break;
			}
		}
	}

	@Override
	protected void bindData() {
		// Error messages use what 4 or 5 and carry no obj. A success message keeps the default
		// what of 0 and carries the new logo URL in obj, so only success reaches the save-and-show
		// branch below.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == SHOW_HEADIMAGE_ERRO) {
					Toast.makeText(ActivityMyData.this, "显示图片失败", 2000).show();
				} else if (msg.what == UPLOAD_HEADIMAGE_ERRO) {
					Toast.makeText(ActivityMyData.this, "更新图片失败", 2000).show();
				}
				String head_uri = (String) msg.obj;
				if (head_uri != null) {
					// Stores the new logo URL under imagepath and loads it into the avatar view.
					editor.putString("imagepath", head_uri).commit();
					imageLoader.loadBitmap(iv_icon, head_uri, true);
					Toast.makeText(ActivityMyData.this, "修改成功", 2000).show();
				}

			}
		};
	}

	/**
	 * 重新获取个人资料
	 */
	@Override
	public int secondaryAction(int flag) {
		// Only flag 0 reloads the profile. This class passes 0 to secondaryLogin when the server
		// answers code 1004.
		if (flag == 0) {
			new AsyncMyPageTask().execute();
		}
		return 0;
	}

	/**
	 * 按返回键，pop消失
	 */
	@Override
	public void onBackPressed() {
		// While the popup is open, back only closes it and undims the window; otherwise the normal
		// back behaviour runs.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.alpha = 1f;
			getWindow().setAttributes(lp);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 照片的命名，目前是精确到秒的，最好是精确到毫秒,否则在极速连拍的过程中，可能会有重名的情况，
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Builds a name of the form IMG_ followed by year, month and day, an underscore, then
		// hour, minute and second, and ends it with ".jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return new StringBuilder(dateFormat.format(date)).append(".jpg")
				.toString();
	}

	public static Intent getTakePickIntent(File f) {
		// Capture intent with no data Uri; the output file goes in EXTRA_OUTPUT.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;

	}

	/****
	 * 压缩图片
	 * 
	 */
	private Bitmap compressBitmap(Bitmap bm) {

		// Scales each axis on its own to reach exactly 500x500, so a 200x200 crop is scaled 2.5
		// times on both axes. A 1000x500 image is scaled 0.5 and 1.0, which changes its shape.
		int bWidth = bm.getWidth();
		int bHeight = bm.getHeight();

		int rWidth = 500;
		int rHeight = 500;

		float scaleWidth = ((float) rWidth) / bWidth;
		float scaleHeight = ((float) rHeight) / bHeight;

		// 创建操作图片用的 Matrix 对象
		Matrix matrix = new Matrix();
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// 创建新的图片
		return Bitmap.createBitmap(bm, 0, 0, bWidth, bHeight, matrix,
				true);

	}

	/*
	 * 调用 Activity，返回 Activity 图片
	 * @see
	 * android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are acted on; cancelled or other results are ignored.
		switch (resultCode) {
		case RESULT_OK:
			// Camera (2) and gallery (3) results both only start the crop activity under code 1.
			// The profile edit codes 301 to 305 are not handled here; onResume reloads the whole
			// profile when the user comes back.
			switch (requestCode) {
			case PIC_REQUEST_CODE_WITH_DATA:
				// A finished crop closes the popup and restores full window opacity before the
				// upload starts.
				pop.dismiss();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);

				// Recycles the previous bitmap before decoding the new one.
				destoryBimap();
				// First tries to decode the file at the Uri's path. If that yields nothing, it
				// falls back to the "data" extra, which return-data in getCropImageIntent asks the
				// crop activity to include.
				Uri uri = data.getData();
				if (uri != null) { // 图片路径 不为空
					photo = BitmapFactory.decodeFile(uri.getPath()); // 图片太大，解析成bitmap容易导致内存溢出
				}
				if (photo == null) { // 没有设置保存路径 或者路径有错误
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.getParcelable("data");
					}
				}
				// 压缩图片
				newbm = this.compressBitmap(photo);
				// 在本地缓存内保存头像图片
				this.savaPhotoImageToCache(photo, "head.png"); // 头像缓存

				/*****************************************************
				 * 当拍完照或者选择完本地相片后，必须上传到服务器， 完成后修改mydata界面的头像，首页大图片的头像 *
				 * 至本地头像名固定为head.png，缓存的目录为应用的 cache目录
				 ***************************************************** */
				// 用一个线程修改头像
				new Thread() {
					@Override
					public void run() {

						// Runs on a worker thread because postFile does network IO. Outcomes reach
						// the UI only through myHandler messages.
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							// Missing preference values are sent as empty strings.
							String uuid = pref.getString("uuid", "");
							String ticket = pref.getString("ticket", "");
							map.put("uuid", uuid);
							map.put("ticket", ticket);

							// The file savaPhotoImageToCache wrote just above.
							FormFile formfile = new FormFile(
									"head.png",
									new File(getCacheDir(),
											"images/head.png"),
									"logo.file", "image/png");
							// The endpoint is the app's API base followed by the userInfo_logo
							// path resource.
							String path = AppLearn.getInstance().getApiHead()
									+ getString(R.string.userInfo_logo);
							String resHead = SimpleClient.postFile(path, map,
									formfile);
							String res = "";
							if (null != resHead) {
								resHead = resHead.trim();
								// The reply may contain extra lines, so the first line starting
								// with {" is taken as the JSON body. For
								// "ok\n{\"code\":\"1000\"}", the second line is used.
								String[] arr = resHead.split("\\r?\\n");
								for (String itemUri : arr) {
									if (itemUri.startsWith("{\"")) {
										res = itemUri;
										break;
									}
								}
								// A reply with no JSON line is reported with the display-failure
								// message.
								if (StringUtils.isEmpty(res) || null == res) {
									Message msg = new Message();
									msg.what = SHOW_HEADIMAGE_ERRO;
									myHandler.sendMessage(msg);
									return;
								}
								JSONObject jsonObj = new JSONObject(res);
								// Code "1000" means success. The logo URL goes to the handler with
								// what 0 and is also broadcast as ACTION_HEAD under resLogo. Any
								// other code gives the display-failure message.
								if (jsonObj.getString("code").equals("1000")) {
									String resLogo = jsonObj.getString("logo");
									Message msg = new Message();
									msg.obj = resLogo;
									myHandler.sendMessage(msg);
									Intent mIntent = new Intent("ACTION_HEAD");
									mIntent.putExtra("resLogo", resLogo);
									sendBroadcast(mIntent);
								} else {
									Message msg = new Message();
									msg.what = SHOW_HEADIMAGE_ERRO;
									myHandler.sendMessage(msg);
								}
							} else {
								// A null reply from postFile is reported with the update-failure
								// message.
								Message msg = new Message();
								msg.what = UPLOAD_HEADIMAGE_ERRO;
								myHandler.sendMessage(msg);
							}

						} catch (Exception e) {
							// Any exception, including a JSON parse failure, is reported with the
							// update-failure message.
							Message msg = new Message();
							msg.what = UPLOAD_HEADIMAGE_ERRO;
							myHandler.sendMessage(msg);
							e.printStackTrace();
						}

					}
				}.start();

				break;

			// The camera result data is not used; the crop is started on the file the camera was
			// told to write.
			case PIC_REQUEST_CODE_SELECT_CAMERA:
				Intent i = this.getCropImageIntent(Uri
						.fromFile(mCurrentPhotoFile));
				startActivityForResult(i, PIC_REQUEST_CODE_WITH_DATA);
				break;

			case PIC_Select_CODE_ImageFromLoacal:
				// The gallery result's Uri goes straight to the crop activity, whose result comes
				// back under request code 1.
				Intent ii = this.getCropImageIntent(data.getData());
				startActivityForResult(ii, PIC_REQUEST_CODE_WITH_DATA);
				break;
			}
			break;
		case RESULT_CANCELED:
			break;
		}

	}

	/**
	 * 调用裁剪功能
	 * 
	 * @param photoUri
	 * @return
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		// Asks for a square crop (aspect 1:1) scaled to 200x200. return-data asks for the bitmap
		// to be put in the result extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200); // 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * recycle frees the bitmap's native pixels, and nulling the field keeps it from being recycled
	 * twice.
	 */
	private void destoryBimap() {
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100. Any exception is printed and the method returns
	 * normally.
	 */
	private void saveBitmap(Bitmap bt, File f) {
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			bt.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 将image保存到本地缓存目录
	 * 
	 * @param bm
	 * @param fileName
	 *            真实的文件名
	 * @return
	 */
	public boolean savaPhotoImageToCache(Bitmap bm, String fileName) {
		/** 保存至缓存目录 */
		String SAVA_IMAGES = this.getCacheDir() + File.separator + "images"
				+ File.separator;

		// A null bitmap writes nothing, and the method still returns true.
		if (bm != null) {
			File dirFile = new File(SAVA_IMAGES);
			if (!dirFile.exists()) { // 目录不存在则创建目录
				// mkdir creates only the last directory, the images folder inside the app cache
				// directory.
				dirFile.mkdir();
			}
			BufferedOutputStream bos = null;

			try {
				File myCaptureFile = new File(SAVA_IMAGES + fileName);
				LogUtil.i("pic", this.getClass().getName().toString() + "  :  "
						+ myCaptureFile.getAbsolutePath());

				// Both branches leave a newly created file holding a PNG of the bitmap; an
				// existing file is deleted first.
				if (!myCaptureFile.exists()) {
					myCaptureFile.createNewFile();
					bos = new BufferedOutputStream(new FileOutputStream(
							myCaptureFile));
					bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
				} else {
					myCaptureFile.delete();// 覆盖过程中可能没有排空文件
					myCaptureFile.createNewFile();
					bos = new BufferedOutputStream(new FileOutputStream(
							myCaptureFile));
					bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
				// An IOException while writing returns false; the upload in onActivityResult
				// ignores this result.
				Log.e("mobile", "sava images IOException");
				return false;
			}
		}
		return true;
	}

	/**
	 * Fetches the profile off the main thread and binds it to the views in onPostExecute.
	 */
	private final class AsyncMyPageTask extends
			AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// Uses the same uuid and ticket preference values as the avatar upload.
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();

				// Converts the map entries into form pairs for doPost.
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}
				String path = AppLearn.getInstance().getApiHead()
						+ getString(R.string.infoCenter_info);

				// Any exception returns null from this method, and onPostExecute then changes
				// nothing on the screen.
				String _Result = SimpleClient.doPost(path, paramsPairs);
				Log.i("yafend", "返回" + _Result);
				return _Result;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					// A parse failure or a null field throws into the catch below, which leaves
					// the views as they were.
					_info = JsonUtil.parseMyPageInfo(result);
					if (_info.getCode().equals("1000")) {
						imageLoader.loadBitmap(
								iv_icon,
								_info.getLogo(),
								true);
						tv_useName_show
								.setText(pref.getString("loginname", ""));
						tv_LogName_show.setText(_info.getTrueName());
						// "1" shows 男, "2" shows 女, and any other value, null included, shows 保密.
						tv_sex_show.setText("1".equals(_info.getSex()) ? "男"
								: "2".equals(_info.getSex()) ? "女" : "保密");
						// An empty mobile, city or signature shows 未设置 instead of a blank label.
						tv_phoneNumber_show
								.setText(_info.getMobile().equals("") ? "未设置"
										: _info.getMobile());
						tv_city_show.setText(_info.getCity().equals("") ? "未设置"
								: _info.getCity());
						tv_sign_show
								.setText(_info.getSignature().equals("") ? "未设置"
										: _info.getSignature());

						// Caches the real name and logo URL in preferences.
						editor.putString("truename", _info.getTrueName())
								.putString("imagepath", _info.getLogo())
								.commit();
						constellationUuid = _info.getConstellation();
						// "0" shows 未设置. Any other value v shows constellationName[v - 1], so "12"
						// gives the last name. A value that is not a number from 1 to 12 throws,
						// and the catch below prints it.
						if ("0".equals(_info.getConstellation()))
							tv_constellation_show.setText("未设置");
						else {
							
							tv_constellation_show
									.setText(constellationName[Integer
											.parseInt(constellationUuid) - 1]);
						}

					} else if (_info.getCode().equals("1004")) {
						// Code 1004 calls secondaryLogin with flag 0 instead of filling the views.
						secondaryLogin(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}
