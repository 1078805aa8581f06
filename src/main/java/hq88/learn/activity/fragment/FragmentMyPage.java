/*
 * Shows and edits the signed-in user's own profile page. Each onStart runs AsyncMyPageTask, which
 * posts the uuid and ticket from the "learn" preferences to the info endpoint. On success it fills
 * the name, like count, signature, sex, age, city and counters, and writes several of those fields
 * back into the preferences. Tapping the like count runs AsyncZanTask. Tapping the avatar opens a
 * bottom popup whose camera or gallery choice goes through the system crop screen; the cropped
 * bitmap is saved as a PNG and uploaded on a plain thread, which reports back through mHandler. A
 * server code of "1004" calls secondaryLogin with flag 0 or 1, and secondaryAction maps those same
 * flags back to the two tasks.
 */
package hq88.learn.activity.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import android.view.ViewGroup;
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

import hq88.learn.activity.ActivityDongTai;
import hq88.learn.activity.ActivityMyData;
import hq88.learn.activity.ActivityMyEmail;
import hq88.learn.activity.ActivityMyFriends;
import hq88.learn.cache.AsyncImageLoader;
import hq88.learn.cache.ImageCacheManager;
import hq88.learn.model.FormFile;
import hq88.learn.model.ModelMyPage;
import hq88.learn.model.ModelResult;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.LogUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.utility.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FragmentMyPage extends FragmentBase {

	/**
	 * 私有属性
	 */
	private ModelMyPage mypageInfo;
	/**
	 * Shared by mHandler and AsyncMyPageTask; each writer calls commit itself, so a written value
	 * is stored right away.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences pref;
	/**
	 * Built in onCreate from the two caches of ImageCacheManager, and used both for the profile
	 * refresh and for showing a newly uploaded avatar.
	 */
	private AsyncImageLoader imageLoader;

	/**
	 * 视图
	 */
	private View view;
	private View myPage;
	private ImageView btn_back;
	private TextView tv_zan;
	private TextView tv_MyName;
	private TextView tv_qianMing;
	private ImageView tv_editText;
	private TextView tv_friendNum;
	private TextView tv_jiFenNum;
	private TextView tv_xueFenNum;
	private LinearLayout ll_friends;
	private LinearLayout ll_jiFen;
	private LinearLayout ll_mypage_address;
	private RelativeLayout mp_friends;
	private RelativeLayout mp_ziLiao;
	private RelativeLayout mp_dongTai;
	private RelativeLayout mp_siXin;
	private TextView tv_sex;
	private TextView tv_age;
	private TextView tv_address;
	private ImageView iv_myHead;

	/**
	 * 弹出框
	 */
	private PopupWindow pop;
	private TextView tv_changeIcon_camera;
	private TextView tv_changeIcon_gallery;
	private TextView tv_cancel;
	private View view_pop;
	private View view_left;
	private View core;
	private ImageView iv_core;
	private ImageView iv_mypage;
	/**
	 * Holds the latest cropped avatar; destoryBimap recycles it before the next crop result
	 * replaces it, so only one such bitmap is kept at a time.
	 */
	private Bitmap photo;
	private File f;
	/**
	 * Set when the camera option is tapped, and read again in onActivityResult to build the crop
	 * intent, because the camera writes its picture to this file.
	 */
	private File mCurrentPhotoFile;
	private String fileName;
	private LayoutInflater inflater;
	private Handler mHandler;
	/**
	 * Values of Message.what sent to mHandler; a success message keeps what at 0 and carries the
	 * new logo in obj instead.
	 */
	private static final int SHOW_HEADIMAGE_ERRO = 4;
	private static final int UPLOAD_HEADIMAGE_ERRO = 5;
	private int zanNum;
	/**
	 * Camera and gallery results are both forwarded to the crop screen under
	 * PIC_REQUEST_CODE_WITH_DATA, so only that third code reaches the save and upload step.
	 */
	private static final int PIC_REQUEST_CODE_SELECT_CAMERA = 2;
	private static final int PIC_Select_CODE_ImageFromLoacal = 3;
	private static final int PIC_REQUEST_CODE_WITH_DATA = 1;
	// 手机SD卡的文件夹
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * 自动登录后的方法
	 */
	@Override
	public int secondaryAction(int flag) {
		// Flag 0 reruns the profile fetch and flag 1 reruns the like request, matching the values
		// passed to secondaryLogin in the two tasks; any other flag does nothing.
		if (flag == 0) {
			// 执行重新登录后的方法
			AsyncMyPageTask _task = new AsyncMyPageTask();
			_task.execute();
		} else if (flag == 1) {
			// 重新登录后的方法
			new AsyncZanTask().execute();
		}
		return 0;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLearn.getInstance();
		// The "learn" file supplies uuid and ticket for every request and caches the profile
		// fields written in AsyncMyPageTask.
		pref = AppLearn.getInstance()
				.getSharedPreferences("learn", Context.MODE_PRIVATE);
		editor = pref.edit();
		ImageCacheManager cacheMgr = new ImageCacheManager(getActivity());
		imageLoader = new AsyncImageLoader(getActivity(),
				cacheMgr.getMemoryCache(), cacheMgr.getPlacardFileCache());
		// Kept as a field because setViews inflates the popup with it, and onCreate runs before
		// onCreateView calls setViews.
		inflater = LayoutInflater.from(getActivity());
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread for
		// messages sent from the upload thread. The toasts use the application, as the page may
		// have been left before the upload answers.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Failure messages set only what and leave obj null, so they show their toast and
				// skip the success branch below.
				if (msg.what == SHOW_HEADIMAGE_ERRO) {
					Toast.makeText(AppLearn.getInstance(), "显示图片失败", 2000).show();
				} else if (msg.what == UPLOAD_HEADIMAGE_ERRO) {
					Toast.makeText(AppLearn.getInstance(), "更新图片失败", 2000).show();
				}
				String res = (String) msg.obj;
				if (res != null) {
					// Success path: the avatar reloads from the returned logo, and "imagepath" is
					// updated so a later profile refresh loads the same picture.
					imageLoader.loadBitmap(iv_myHead, res, true);
					editor.putString("imagepath", res).commit();
					Toast.makeText(AppLearn.getInstance(), "修改成功", 2000).show();
				}
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_mypage, null);
		// setViews must run first, because setListeners attaches to the views and the popup that
		// setViews creates.
		setViews();
		setListeners();
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// 执行方法
		AsyncMyPageTask _task = new AsyncMyPageTask();
		// Running on every onStart refreshes the page each time it becomes visible again, for
		// example after returning from the edit screen.
		_task.execute();
	}

	// 事件
	private void setListeners() {
		// A single listener class handles all these views by switching on the view id.
		btn_back.setOnClickListener(new MyOnClickListener());
		tv_editText.setOnClickListener(new MyOnClickListener());
		tv_zan.setOnClickListener(new MyOnClickListener());
		iv_myHead.setOnClickListener(new MyOnClickListener());
		ll_friends.setOnClickListener(new MyOnClickListener());
		mp_friends.setOnClickListener(new MyOnClickListener());
		mp_ziLiao.setOnClickListener(new MyOnClickListener());
		mp_dongTai.setOnClickListener(new MyOnClickListener());
		mp_siXin.setOnClickListener(new MyOnClickListener());
		tv_changeIcon_camera.setOnClickListener(new MyOnClickListener());
		tv_changeIcon_gallery.setOnClickListener(new MyOnClickListener());
		tv_cancel.setOnClickListener(new MyOnClickListener());
		// Reverses the clickable(false) calls made when the avatar is tapped, however the popup is
		// dismissed.
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// 弹出框消失，TextView可以点击
				iv_myHead.setClickable(true);
				btn_back.setClickable(true);
				tv_editText.setClickable(true);
				tv_zan.setClickable(true);
				ll_friends.setClickable(true);
				ll_jiFen.setClickable(true);
				mp_friends.setClickable(true);
				mp_ziLiao.setClickable(true);
				mp_dongTai.setClickable(true);
				mp_siXin.setClickable(true);
			}
		});
	}

	private void setViews() {
		btn_back = (ImageView) view.findViewById(R.id.iv_myPage_back);
		tv_MyName = (TextView) view.findViewById(R.id.tv_myPage_myName);
		tv_editText = (ImageView) view.findViewById(R.id.iv_myPage_edit);
		tv_zan = (TextView) view.findViewById(R.id.tv_myPage_zan);
		iv_myHead = (ImageView) view.findViewById(R.id.iv_myPage_myHead);
		tv_qianMing = (TextView) view.findViewById(R.id.tv_myPage_qianMing);
		tv_age = (TextView) view.findViewById(R.id.tv_mypage_age);
		tv_sex = (TextView) view.findViewById(R.id.tv_mypage_sex);
		tv_address = (TextView) view.findViewById(R.id.tv_mypage_address);
		tv_friendNum = (TextView) view.findViewById(R.id.tv_myPage_friendNum);
		tv_jiFenNum = (TextView) view.findViewById(R.id.tv_myPage_jiFenNum);
		tv_xueFenNum = (TextView) view.findViewById(R.id.tv_myPage_xueFenNum);
		ll_mypage_address = (LinearLayout) view
				.findViewById(R.id.ll_mypage_address);
		ll_friends = (LinearLayout) view.findViewById(R.id.ll_mypage_friends);
		ll_jiFen = (LinearLayout) view.findViewById(R.id.ll_mypage_jiFen);
		mp_ziLiao = (RelativeLayout) view
				.findViewById(R.id.tv_mypageitem_ziLiao);
		mp_dongTai = (RelativeLayout) view
				.findViewById(R.id.tv_mypageitem_dongTai);
		mp_siXin = (RelativeLayout) view.findViewById(R.id.tv_mypageitem_siXin);
		mp_friends = (RelativeLayout) view.findViewById(R.id.rl_mypageitem_friends);

		// 弹出框显示图片的初始化
		view_pop = inflater.inflate(R.layout.popupwindow_mydata, null);
		tv_changeIcon_camera = (TextView) view_pop
				.findViewById(R.id.tv_changeIcon_camera);
		tv_changeIcon_gallery = (TextView) view_pop
				.findViewById(R.id.tv_changeIcon_gallery);
		tv_cancel = (TextView) view_pop.findViewById(R.id.tv_cancel);
		// The popup spans the full width and takes its own content height.
		pop = new PopupWindow(view_pop, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	// 开启activity
	protected void openActivity(Class<?> pClass) {
		Intent _Intent = new Intent();
		_Intent.setClass(getActivity(), pClass);
		startActivity(_Intent);
	}

	// 开启某一activity中某一页面
	protected void openActivity(Class<?> pClass, String flag) {
		Intent _Intent = new Intent();
		_Intent.setClass(getActivity(), pClass);
		_Intent.putExtra("activity", flag);
		startActivity(_Intent);
	}

	// 裁剪图片
	public static Intent getCropImageIntent(Uri photoUri) {
		// Asks the crop activity for a square 1:1 crop scaled to 200 by 200 with face detection
		// off; return-data true puts the cropped bitmap into the result extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		return intent;
	}

	// 释放为Bitmap所占用的内存
	private void destoryBimap() {
		if (photo != null) {
			photo.recycle();
			photo = null;
		}
	}

	// 保存图片到指定文件
	private void saveBitmap(Bitmap bt, File f) {
		// Writes the bitmap as JPEG at quality 100; any exception is printed and swallowed, so
		// callers get no failure signal.
		try {
			f.createNewFile();
			FileOutputStream fOut = null;
			fOut = new FileOutputStream(f);
			bt.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 照片的名称
	private String getPhotoFileName() {
		// A fixed name, so each camera capture overwrites the same file in PHOTO_DIR.
		return "head.jpg";
	}

	// 拍照获取图片
	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera write into the given file, which is why the camera result
		// is read from mCurrentPhotoFile and not from the returned Intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	// 指定压缩图片的大小
	private Bitmap compressBitmap(Bitmap bm) {
		// Scales each axis on its own to a 500 by 500 result without keeping the aspect ratio; for
		// example, 1000 by 500 gives scales of 0.5 and 1.0 and becomes 500 by 500.
		int bWidth = bm.getWidth();
		int bHeight = bm.getHeight();
		int rWidth = 500;
		int rHeight = 500;
		float scaleWidth = (float) rWidth / bWidth;
		float scaleHeight = (float) rHeight / bHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight); // 使用后乘法缩放
		return Bitmap.createBitmap(bm, 0, 0, bWidth, bHeight, matrix,
				true);
	}

	// 系统图片库、手机拍照返回你的图片显示到头像的布局中,并上传到服务器保存
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled camera, gallery or crop step does nothing and
		// leaves the popup open.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case PIC_REQUEST_CODE_SELECT_CAMERA:
				// The camera result goes to the crop screen with the file it wrote.
				Intent intent = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent, PIC_REQUEST_CODE_WITH_DATA);
				break;
			case PIC_Select_CODE_ImageFromLoacal:
				// The gallery returns a content Uri in data, and that Uri is handed to the crop
				// screen as is.
				Intent intent1 = getCropImageIntent(data.getData());
				startActivityForResult(intent1, PIC_REQUEST_CODE_WITH_DATA);
				break;
			case PIC_REQUEST_CODE_WITH_DATA:
				// The popup is closed and the 0.5 window dimming set on opening is reset to fully
				// opaque.
				pop.dismiss();
				WindowManager.LayoutParams lp2 = getActivity().getWindow()
						.getAttributes();
				lp2.alpha = 1f;
				getActivity().getWindow().setAttributes(lp2);

				// 释放Bitmap中所占内存
				destoryBimap();
				// Tries the Uri path as a file first; if that yields no bitmap, it falls back to
				// the "data" bitmap that return-data asked for.
				Uri uri = data.getData();
				if (uri != null) {
					photo = BitmapFactory.decodeFile(uri.getPath());
				}
				if (photo == null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						photo = (Bitmap) extras.getParcelable("data");

					}

				}
				// Runs on the UI thread before the upload thread starts, so the file is fully
				// written before FormFile reads it from the same cache path.
				savaPhotoImageToCache(photo, "head.png");
				// The network call runs off the UI thread, and every outcome is posted to
				// mHandler, which shows the result on the UI thread.
				new Thread() {
					@Override
					public void run() {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							// Missing credentials are sent as empty strings, not left out.
							String uuid = pref.getString("uuid", "");
							String ticket = pref.getString("ticket", "");
							map.put("uuid", uuid);
							map.put("ticket", ticket);
							// The file savaPhotoImageToCache wrote just above.
							FormFile formfile = new FormFile("head.png",
									new File(getActivity().getCacheDir(),
											"images/head.png"),
									"logo.file", "image/png");
							// 头像上传地址
							String resHead = SimpleClient.postFile(AppLearn
									.getInstance().getApiHead()
									+ getString(R.string.userInfo_logo), map,
									formfile);
							String resLogo = "";
							String jsonLine = "";
							if (resHead != null) {
								resHead = resHead.trim();
								// Splits on LF or CRLF after trimming, so extra text around the
								// JSON line does not break parsing.
								String[] arr = resHead.split("\\r?\\n");// 以换行符为分隔符
								for (String line : arr) {
									// The upload response is split into lines and the first line
									// that opens a JSON object is taken as the result; other lines
									// are ignored. If no line matches, jsonLine stays empty and the
									// display error is sent.
									if (line.startsWith("{\"")) {
										jsonLine = line;
										break;
									}
								}
								// Empty means no line started with {" in the response.
								if (!StringUtils.isEmpty(jsonLine) && jsonLine != null) {
									JSONObject jsonObj = new JSONObject(jsonLine);
									String code = jsonObj.getString("code");
									// On code "1000" the new logo goes to mHandler and is
									// broadcast as ACTION_HEAD with the extra "resLogo", so other
									// screens can update their avatar too.
									if (code.equals("1000")) {
										resLogo = jsonObj.getString("logo");
										Message msg = new Message();
										msg.obj = resLogo;
										mHandler.sendMessage(msg);
										Intent mIntent = new Intent(
												"ACTION_HEAD");
										mIntent.putExtra("resLogo", resLogo);
										AppLearn.getInstance().sendBroadcast(mIntent);
									} else {
										Message msg = new Message();
										msg.what = SHOW_HEADIMAGE_ERRO;
										mHandler.sendMessage(msg);
									}
								} else {
									Message msg = new Message();
									msg.what = SHOW_HEADIMAGE_ERRO;
									mHandler.sendMessage(msg);
								}
							} else {
								Message msg = new Message();
								msg.what = SHOW_HEADIMAGE_ERRO;
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							// Any exception, from the upload or from JSON parsing, ends here as
							// the upload-failure message.
							Message msg = new Message();
							msg.what = UPLOAD_HEADIMAGE_ERRO;
							mHandler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}.start();
			}
			break;
		}
	}

	// 保存裁剪之后的图片数据到缓存目录
	public boolean savaPhotoImageToCache(Bitmap bm, String fileName) {
		// Builds the same cache images directory that the upload thread reads from.
		String SAVA_IMAGES = getActivity().getCacheDir() + File.separator
				+ "images" + File.separator;
		// A null bitmap writes nothing and still returns true.
		if (bm != null) {
			File dirFile = new File(SAVA_IMAGES);
			if (!dirFile.exists()) {
				// Creates a single directory level, since the cache directory itself already
				// exists.
				dirFile.mkdir();
			}
			try {
				File myCaptureFile = new File(SAVA_IMAGES + fileName);
				LogUtil.i("pic", getClass().getName().toString() + "  :  "
						+ myCaptureFile.getAbsolutePath());
				// Both branches write the same PNG at quality 100; an existing file is deleted and
				// recreated first.
				if (!myCaptureFile.exists()) {
					myCaptureFile.createNewFile();
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
				} else {
					myCaptureFile.delete();
					myCaptureFile.createNewFile();
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(myCaptureFile));
					bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
				Log.e("mobile", "sava images IOException");
				// The caller in onActivityResult ignores this return value.
				return false;
			}
		}
		return true;
	}

	// 内部开始异步线程，用来填入数据
	private final class AsyncMyPageTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// 拼参数
				HashMap<String, String> map = new HashMap<String, String>();
				String uuid = pref.getString("uuid", "");
				String ticket = pref.getString("ticket", "");
				map.put("uuid", pref.getString("uuid", ""));
				map.put("ticket", pref.getString("ticket", ""));

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				// Turns the map into form pairs for doPost; HashMap order is not fixed, so
				// parameter order may vary.
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}

				// Returns the raw response text; any exception makes the task return null, and
				// onPostExecute then does nothing.
				return SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead() + getString(R.string.infoCenter_info),
						paramsPairs);

			} catch (Exception e) {
				e.printStackTrace();
				try {
					return null;
				} catch (Exception e2) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// 判断是否返回结果
				if (result != null) {
					// 解析json
					ModelMyPage _info = JsonUtil.parseMyPageInfo(result);

					Log.i("code", _info.getCode() + "");
					if (_info.getCode().equals("1000")) {

						// 设置为公共变量
						mypageInfo = _info;

						tv_MyName.setText(mypageInfo.getTrueName());

						// Appending "" turns a null field into the text "null", which is why the
						// signature is compared against "null" below.
						editor.putString("sex", mypageInfo.getSex() + "");
						editor.putString("city", mypageInfo.getCity() + "");
						editor.putString("mobile", mypageInfo.getMobile() + "");
						editor.putString("sign", mypageInfo.getSignature() + "");
						editor.putString("imagepath", mypageInfo.getLogo()
								+ "");
						editor.commit();

						// The like count is parsed as an int so AsyncZanTask can increment it; a
						// non-numeric value throws here and skips the rest of the fill.
						tv_zan.setText(mypageInfo.getSupportNum());

						// 填入你的签名
						tv_qianMing.setText(mypageInfo.getSignature().equals(
								"null") ? "" : mypageInfo.getSignature());
						// 点赞数
						zanNum = Integer.parseInt(mypageInfo.getSupportNum());
						tv_zan.setText(zanNum + "");

						// 填入你的签名
						tv_qianMing
								.setText(mypageInfo.getSignature().equals("")
										|| mypageInfo.getSignature().equals("null") ? ""
										: mypageInfo.getSignature());

						// 判断是否可以显示性别
						tv_sex.setText(mypageInfo.getSex().equals("1") ? "男"
								: mypageInfo.getSex().equals("2") ? "女" : "保密");

						// Sex "3" hides the sex label. If age and city are both present, age is
						// right-aligned with a 30 px end margin and the address row is
						// left-aligned with a 30 px start margin.
						if (mypageInfo.getSex().equals("3")) {
							tv_sex.setVisibility(View.GONE);
							if (!mypageInfo.getAge().equals("")
									&& !mypageInfo.getAge().equals("0")
									&& !mypageInfo.getCity().equals("")) {
								tv_age.setGravity(Gravity.RIGHT);
								ViewGroup.MarginLayoutParams mp_age = (ViewGroup.MarginLayoutParams) tv_age
										.getLayoutParams();
								mp_age.setMargins(0, 0, 30, 0);
								tv_age.setLayoutParams(mp_age);
								ll_mypage_address.setGravity(Gravity.LEFT);
								ViewGroup.MarginLayoutParams mp_address = (ViewGroup.MarginLayoutParams) ll_mypage_address
										.getLayoutParams();
								mp_address.setMargins(30, 0, 0, 0);
								ll_mypage_address.setLayoutParams(mp_address);

							}
						} else {
							tv_sex.setVisibility(View.VISIBLE);
						}

						// 判断是否可以显示年龄
						tv_age.setText(mypageInfo.getAge().equals("") ? "0岁"
								: mypageInfo.getAge() + "岁");
						// The age label is hidden for "", "0" or any value of 0 or below; a
						// non-numeric age throws in parseInt, and the catch skips the rest of the
						// fill.
						if (mypageInfo.getAge().equals("")
								|| mypageInfo.getAge().equals("0")
								|| (Integer.parseInt(mypageInfo.getAge()) <= 0)) {
							tv_age.setVisibility(View.GONE);
							// With age hidden, sex and city, if both are shown, get the same 30 px
							// right and left margin layout as the sex "3" case.
							if (!mypageInfo.getSex().equals("3")
									&& !mypageInfo.getCity().equals("")) {
								tv_sex.setGravity(Gravity.RIGHT);
								ViewGroup.MarginLayoutParams mp_age = (ViewGroup.MarginLayoutParams) tv_sex
										.getLayoutParams();
								mp_age.setMargins(0, 0, 30, 0);
								tv_sex.setLayoutParams(mp_age);
								ll_mypage_address.setGravity(Gravity.LEFT);
								ViewGroup.MarginLayoutParams mp_address = (ViewGroup.MarginLayoutParams) ll_mypage_address
										.getLayoutParams();
								mp_address.setMargins(30, 0, 0, 0);
								ll_mypage_address.setLayoutParams(mp_address);
							}
						} else {
							tv_age.setVisibility(View.VISIBLE);

						}

						// 判断是否可以显示地址
						tv_address
								.setText(mypageInfo.getCity().equals("") ? "保密"
										: mypageInfo.getCity());

						// With no city, the address row is hidden, and age and sex take the paired
						// margins if both are shown.
						if (mypageInfo.getCity().equals("")) {
							ll_mypage_address.setVisibility(View.GONE);
							if (!mypageInfo.getAge().equals("")
									&& !mypageInfo.getAge().equals("0")
									&& !mypageInfo.getSex().equals("3")) {
								tv_age.setGravity(Gravity.RIGHT);
								ViewGroup.MarginLayoutParams mp_age = (ViewGroup.MarginLayoutParams) tv_age
										.getLayoutParams();
								mp_age.setMargins(0, 0, 30, 0);
								tv_age.setLayoutParams(mp_age);
								tv_sex.setGravity(Gravity.LEFT);
								ViewGroup.MarginLayoutParams mp_address = (ViewGroup.MarginLayoutParams) tv_sex
										.getLayoutParams();
								mp_address.setMargins(30, 0, 0, 0);
								tv_sex.setLayoutParams(mp_address);

							}
						} else {
							// When city is the only field left visible, the address row is centred
							// with all margins reset to 0, undoing any margins set on an earlier
							// refresh.
							if (!mypageInfo.getCity().equals("")
									&& mypageInfo.getSex().equals("3")
									&& (mypageInfo.getAge().equals("") || mypageInfo
											.getAge().equals("0")
											|| Integer.parseInt(mypageInfo
													.getAge()) <= 0)) {
								ll_mypage_address.setGravity(Gravity.CENTER);
								ll_mypage_address.setVisibility(View.VISIBLE);
								ViewGroup.MarginLayoutParams mp_address = (ViewGroup.MarginLayoutParams) ll_mypage_address
										.getLayoutParams();
								mp_address.setMargins(0, 0, 0, 0);
								ll_mypage_address.setLayoutParams(mp_address);

							} else {
								ll_mypage_address.setVisibility(View.VISIBLE);
							}

						}

						// 参数赋值
						tv_friendNum.setText(mypageInfo.getFriendNum());
						tv_jiFenNum.setText(mypageInfo.getScore());
						tv_xueFenNum.setText(mypageInfo.getCredit());
						// A value of "1" marks the like button as already used.
						if (mypageInfo.getIsClicked().equals("1")) {
							tv_zan.setSelected(true);
						}

						// Reads the "imagepath" value just committed above from the server logo.
						String headImg = pref.getString("imagepath", "");
						imageLoader.loadBitmap(iv_myHead, headImg, true);

					} else if (_info.getCode().equals("1004")) {
						// 自动登录后执行的方法 0为AsyncMyPageTask执行,1为AsyncZanTask执行
						FragmentMyPage.super.secondaryLogin(0);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	// 点赞的异步线程
	private final class AsyncZanTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// 拼参数
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid", pref.getString("uuid", ""));// 自己的uuid
				map.put("ticket", pref.getString("ticket", ""));
				// The target uuid is the user's own uuid, so this posts a like of the user's own
				// profile.
				map.put("objectiveUuid", pref.getString("uuid", ""));// 点赞对象的uuid

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Map.Entry<String, String> entry : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(entry.getKey(),
								entry.getValue()));
					}
				}

				return SimpleClient.doPost(AppLearn.getInstance()
						.getApiHead() + getString(R.string.zan_url),
						paramsPairs);

			} catch (Exception e) {
				e.printStackTrace();
				try {
					return null;
				} catch (Exception e2) {
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 判断是否返回结果
			if (result != null) {
				try {
					// 解析json
					ModelResult _info = JsonUtil.parseResultJson(result);

					Log.i("code", _info.getCode() + "");
					if (_info.getCode().equals("1000")) {
						// Code "1000" adds one to the locally held count without refetching the
						// profile; code "1001" only marks the button selected and leaves the count
						// alone.
						zanNum = zanNum + 1;
						tv_zan.setText(zanNum + "");
						tv_zan.setSelected(true);
					} else if (_info.getCode().equals("1001")) {
						tv_zan.setSelected(true);
					} else if (_info.getCode().equals("1004")) {
						// 自动登录后执行的方法 0为AsyncMyPageTask执行,1为AsyncZanTask执行
						FragmentMyPage.super.secondaryLogin(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/*
	 * 点击事件
	 */
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			// 点击头像是出现弹出框
			case R.id.iv_myPage_myHead:

				// 弹出框出现时，不可以点击其他地方
				iv_myHead.setClickable(false);
				btn_back.setClickable(false);
				tv_editText.setClickable(false);
				tv_zan.setClickable(false);
				ll_friends.setClickable(false);
				ll_jiFen.setClickable(false);
				mp_friends.setClickable(false);
				mp_ziLiao.setClickable(false);
				mp_dongTai.setClickable(false);
				mp_siXin.setClickable(false);
				if (!pop.isShowing()) {
					// A popup that is neither focusable nor touchable outside is closed only by
					// cancel or by a crop result.
					pop.setFocusable(false);
					pop.setOutsideTouchable(false);
					// 设置PopupWindow弹出时窗体的透明度
					WindowManager.LayoutParams lp = getActivity().getWindow()
							.getAttributes();
					// Dims the whole activity window to half opacity behind the popup.
					lp.alpha = 0.5f;
					getActivity().getWindow().setAttributes(lp);
					pop.setAnimationStyle(R.style.mydata_popupwindow);
					pop.update();
					// Gravity.BOTTOM places the popup at the bottom of the window that holds the
					// avatar view.
					pop.showAtLocation((View) view.findViewById(R.id.iv_myPage_myHead),
							Gravity.BOTTOM, 0, 0);
					
				}
				break;

			// 拍照
			case R.id.tv_changeIcon_camera:

				try {
					// 判断手机是否有SD卡
					String status = Environment.getExternalStorageState();
					// Needs mounted external storage, because the photo is written under
					// DCIM/Camera there.
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						PHOTO_DIR.mkdirs();// 创建照片的存储目录
						fileName = getPhotoFileName();
						mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
						Intent cIntent = getTakePickIntent(mCurrentPhotoFile);
						startActivityForResult(cIntent,
								PIC_REQUEST_CODE_SELECT_CAMERA);
					} else {
						Toast.makeText(getActivity(), "没有SD卡", Toast.LENGTH_LONG)
								.show();
					}
				} catch (ActivityNotFoundException e) {
				}

				break;

			// 从手机上获取拍照的图片
			case R.id.tv_changeIcon_gallery:

				try {
					// 判断手机是否有SD卡
					String status = Environment.getExternalStorageState();
					if (status.equals(Environment.MEDIA_MOUNTED)) {
						Intent _intent = new Intent();
						_intent.setType("image/*");
						_intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(_intent,
								PIC_Select_CODE_ImageFromLoacal);
					} else {
						Toast.makeText(getActivity(), "没有SD卡", Toast.LENGTH_LONG)
								.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// 取消(设置弹出框不显示)
			case R.id.tv_cancel:
				// Dismissing fires the listener set in setListeners, which re-enables the page
				// controls.
				pop.dismiss();
				WindowManager.LayoutParams lp2 = getActivity().getWindow()
						.getAttributes();
				lp2.alpha = 1f;
				getActivity().getWindow().setAttributes(lp2);
				break;

			// 返回（打开菜单）
			case R.id.iv_myPage_back:
				((ActivityBase) getActivity()).showMenu();
				break;

			// 编辑资料
			case R.id.iv_myPage_edit:
				openActivity(ActivityMyData.class);
				break;

			// 点赞+1
			case R.id.tv_myPage_zan:

				AsyncZanTask _taskZan = new AsyncZanTask();
				_taskZan.execute();
				break;

			// 好友数点击
			case R.id.rl_mypageitem_friends:
			// The friends row and the friend-count area open the same screen.
			case R.id.ll_mypage_friends:
				openActivity(ActivityMyFriends.class);
				break;

			// 资料点击
			case R.id.tv_mypageitem_ziLiao:
				// Opens the same profile editing screen as the edit icon, through a direct intent.
				Intent intent_ziliao = new Intent(getActivity(),
						ActivityMyData.class);
				startActivity(intent_ziliao);
				break;

			// 动态点击
			case R.id.tv_mypageitem_dongTai:
				// 传入自己的uuid和自己的ticket和自己的objectiveUuid
				String uuid = pref.getString("uuid", "");
				String ticket = pref.getString("ticket", "");
				Intent intent_dongtai = new Intent(getActivity(),
						ActivityDongTai.class);
				intent_dongtai.putExtra("uuid", uuid);
				intent_dongtai.putExtra("ticket", ticket);
				intent_dongtai.putExtra("objectiveUuid", uuid);
				startActivity(intent_dongtai);
				break;
			// 私信
			case R.id.tv_mypageitem_siXin:
				openActivity(ActivityMyEmail.class);
				break;

			}

		}
	}

}
