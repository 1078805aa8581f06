/*
 * Shows the signed-in user's profile page: name, like count, signature, sex, age, city,
 * constellation, friend count, two score totals and a head image. It also links to related screens
 * and lets the user change the head image. Profile JSON is cached in SharedPreferences under a
 * per-user key. That cached copy is drawn first, then a background POST refreshes it and rewrites
 * the cache. A popup offers camera or gallery; either image goes through the system crop activity,
 * is saved as a PNG in the cache directory and uploaded on a worker thread, which reports back
 * through a Handler. Liking posts to the server and bumps the local count on success.
 */
package hq88.learn.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.cache.AsyncImageLoader;
import hq88.learn.cache.ImageCacheManager;
import hq88.learn.huanxin.charui.activity.AlertDialog;
import hq88.learn.model.FormFile;
import hq88.learn.model.ModelMyPage;
import hq88.learn.model.ModelResult;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.LogUtil;
import hq88.learn.utility.SimpleClient;
import hq88.learn.utility.StringUtils;
import hq88.learn.view.CustomProgressDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Depends on ActivityFrame for the initVariable/initView/initListener/bindData hooks,
 * openActivity, secondaryLogin and getLayouInflater; onCreate runs the first three in that fixed
 * order.
 */
public class ActivityMyPage extends ActivityFrame{

	/**
	 * Last profile that parsed with code "1000", from either the cache or the network; only read
	 * while binding views.
	 */
	private ModelMyPage mypageInfo;
	private RelativeLayout mp_ziLiao, mp_dongTai, mp_siXin, mp_vip, mp_shezhi;
	private TextView tv_changeIcon_camera, tv_changeIcon_gallery, tv_cancel, tv_MyName, tv_zan;
	private ImageView btn_back, tv_editText,iv_myHead,iv_mypage;
	private TextView tv_qianMing,tv_age,tv_sex,tv_address,tv_friendNum,tv_jiFenNum,tv_xueFenNum, tv_mypage_constellation;
	private LinearLayout ll_friends,ll_jiFen, ll_mypage_address;
	/**
	 * Like count parsed from the profile; AsyncZanTask adds one to it on a successful like, so the
	 * view can update without a refetch.
	 */
	private int zanNum;
	private View view_pop, myPage, core, view_left;
	private PopupWindow pop;
	private LayoutInflater inflater;
	private RelativeLayout rl_cache;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private AsyncImageLoader imageLoader;
	private LinearLayout ll_root;

	/**
	 * Request codes for startActivityForResult: 1 is the crop result, 2 is the camera capture and
	 * 3 is the gallery pick. Both camera and gallery lead into code 1.
	 */
	private static final int PIC_REQUEST_CODE_WITH_DATA=1;
	private static final int PIC_REQUEST_CODE_SELECT_CAMERA=2;
	private static final int PIC_Select_CODE_ImageFromLoacal=3;
	/**
	 * Handler message codes that pick an error toast; a success message leaves what at 0 and
	 * carries the new logo URL in obj.
	 */
	private static final int SHOW_HEADIMAGE_ERRO = 4;
	private static final int UPLOAD_HEADIMAGE_ERRO = 5;
	/**
	 * Target file handed to the camera; read again when the capture result returns so it can be
	 * cropped.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Bitmap from the latest crop; recycled before being replaced.
	 */
	private Bitmap photo;
	private String fileName;
	private File f;//获取系统拍照剪辑 路径
	/**
	 * Built in initVariable on the main thread, so the upload thread can post toasts and the image
	 * refresh through it.
	 */
	private Handler mHandler;
	//PHOTO_DIR 指获取系统拍照剪辑 路径
	private final static File PHOTO_DIR = new File(Environment.getExternalStorageDirectory()+"/DCIM/Camera");
	//星座
	private String[] constellationName = {"白羊座","金牛座","双子座","巨蟹座","狮子座","处女座","天秤座","天蝎座","射手座","摩羯座","水瓶座","双鱼座"};
	private ImageView iv_core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView needs pref from initVariable to check isManage, and initListener needs the
		// views from initView, so this order must stay.
		super.onCreate(savedInstanceState);
		initVariable();
		initView();
		initListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebinds each time the page becomes visible, so edits made on screens opened from here
		// show up on return.
		bindData();
	}

	@Override
	public int secondaryAction(int flag) {
		if (flag == 0) {
			new AsyncMyPageTask().execute();
		} else if (flag == 1) {
			new AsyncZanTask().execute();
		}
		return 0;
	}

	@Override
	protected void initVariable() {

		// Same "learn" preference file that holds uuid, ticket, isManage and the cached profile
		// JSON.
		pref = AppLearn.getInstance().getSharedPreferences("learn", AppLearn.getInstance().MODE_PRIVATE);
		editor = pref.edit();

		ImageCacheManager imageCacheManager = new ImageCacheManager(this) ;
		// Loader backed by the shared memory cache and file cache; used for every head image load
		// on this page.
		imageLoader = new AsyncImageLoader( this, imageCacheManager.getMemoryCache(),imageCacheManager.getPlacardFileCache());
		inflater = this.getLayouInflater();

		// Runs on the main thread; the upload thread only posts messages here and never touches
		// views itself.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == SHOW_HEADIMAGE_ERRO){
					Toast.makeText(ActivityMyPage.this, "显示图片失败", 2000).show();
				}else if(msg.what == UPLOAD_HEADIMAGE_ERRO){
					Toast.makeText(ActivityMyPage.this, "更新图片失败", 2000).show();
				}
				// Checked for every message, but only the success message sets obj, so error
				// messages stop after their toast.
				String res = (String) msg.obj;
				if(res!=null){
					imageLoader.loadBitmap(iv_myHead, res, true);
					editor.putString("imagepath", res) ;
				}
			};
		};
	}

	@Override
	protected void initView() {

		// Every findViewById below depends on this layout having been set first.
		this.setContentView(R.layout.fragment_mypage) ;

		ll_root = (LinearLayout) findViewById(R.id.ll_root);

		btn_back = (ImageView) this.findViewById(R.id.iv_myPage_back);
		tv_MyName = (TextView) findViewById(R.id.tv_myPage_myName);
		tv_editText = (ImageView) findViewById(R.id.iv_myPage_edit);
		tv_zan = (TextView) findViewById(R.id.tv_myPage_zan);
		iv_myHead = (ImageView) findViewById(R.id.iv_myPage_myHead) ;
		tv_qianMing =(TextView) findViewById(R.id.tv_myPage_qianMing) ;
		tv_age =(TextView) findViewById(R.id.tv_mypage_age) ;
		tv_sex =(TextView) findViewById(R.id.tv_mypage_sex) ;
		tv_address =(TextView) findViewById(R.id.tv_mypage_address) ;
		tv_friendNum =(TextView) findViewById(R.id.tv_myPage_friendNum) ;
		tv_jiFenNum =(TextView) findViewById(R.id.tv_myPage_jiFenNum) ;
		tv_xueFenNum =(TextView) findViewById(R.id.tv_myPage_xueFenNum) ;
		ll_mypage_address = (LinearLayout) findViewById(R.id.ll_mypage_address);  //我的地址
		tv_mypage_constellation =(TextView) findViewById(R.id.tv_mypage_constellation) ; //我的星座
		ll_friends =(LinearLayout) findViewById(R.id.ll_mypage_friends) ; //我的好友
		ll_jiFen =(LinearLayout) findViewById(R.id.ll_mypage_jiFen);

		mp_ziLiao =(RelativeLayout) findViewById(R.id.tv_mypageitem_ziLiao) ;
		mp_dongTai =(RelativeLayout) findViewById(R.id.tv_mypageitem_dongTai) ;
		mp_siXin =(RelativeLayout) findViewById(R.id.tv_mypageitem_siXin) ;
		rl_cache = (RelativeLayout) findViewById(R.id.rl_mypageitem_cache);
		mp_shezhi = (RelativeLayout) findViewById(R.id.rl_setting);
		mp_vip =(RelativeLayout) findViewById(R.id.rl_mypageitem_vip) ;

		View view_line_vip = this.findViewById(R.id.view_line_vip) ;

		// The VIP row and its divider are hidden only when isManage is stored as 0; a missing key
		// defaults to 1 and keeps them visible.
		if (pref.getInt("isManage", 1) == 0) {
			mp_vip.setVisibility(View.GONE) ;
			view_line_vip.setVisibility(View.GONE) ;
		}
		// 获取popwindow表图片资源
		view_pop = inflater.inflate(R.layout.popupwindow_mydata, null);
		tv_changeIcon_camera = (TextView) view_pop.findViewById(R.id.tv_changeIcon_camera);
		tv_changeIcon_gallery = (TextView) view_pop.findViewById(R.id.tv_changeIcon_gallery);
		tv_cancel = (TextView) view_pop.findViewById(R.id.tv_cancel);
		// 创建PopupWindow对象
		pop = new PopupWindow(view_pop, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void initListener() {
		// Every clickable view shares one switch in MyOnClickListener, keyed by view id; a
		// separate instance per view changes nothing.
		btn_back.setOnClickListener( new MyOnClickListener() );
		tv_editText.setOnClickListener( new MyOnClickListener() );
		tv_zan.setOnClickListener( new MyOnClickListener() );
		iv_myHead.setOnClickListener( new MyOnClickListener() );
		ll_friends.setOnClickListener( new MyOnClickListener() );

		mp_ziLiao.setOnClickListener( new MyOnClickListener() );
		mp_dongTai.setOnClickListener( new MyOnClickListener() );
		mp_siXin.setOnClickListener( new MyOnClickListener() );
		rl_cache.setOnClickListener( new MyOnClickListener() );
		mp_shezhi.setOnClickListener( new MyOnClickListener() );
		mp_vip.setOnClickListener( new MyOnClickListener() );

		tv_changeIcon_camera.setOnClickListener( new MyOnClickListener() );
		tv_changeIcon_gallery.setOnClickListener( new MyOnClickListener() );
		tv_cancel.setOnClickListener( new MyOnClickListener() );

		// Re-enables exactly the nine views the head-image click disabled, so the page responds
		// again however the popup closes.
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				iv_myHead.setClickable(true);
				btn_back.setClickable(true);
				tv_editText.setClickable(true);
				tv_zan.setClickable(true);
				ll_friends.setClickable(true);
				ll_jiFen.setClickable(true);
				mp_ziLiao.setClickable(true);
				mp_dongTai.setClickable(true);
				mp_siXin.setClickable(true);
			}
		});
	}

	@Override
	protected void bindData() {

		// Draws the cached JSON for the current uuid right away; an empty cache takes the loading
		// branch in loadInitUI.
		loadInitUI(pref.getString("data_mypage" + pref.getString("uuid", ""), "")) ;

		// Always refreshes from the server even when the cache drew something, so cached data is
		// only an early placeholder.
		new AsyncMyPageTask().execute() ;
	}

	/**
	 * Binds one profile JSON string to the views. It mirrors the binding in
	 * AsyncMyPageTask.onPostExecute, but this copy also moves margins and gravity when age or city
	 * is hidden. Any exception, such as a non-numeric count or age, is caught at the end, and
	 * views not yet set keep their earlier state.
	 */
	private void loadInitUI(String data){
		try{
			if(data!=null && !"".equals(data)){

				ModelMyPage _info = JsonUtil.parseMyPageInfo(data);
				// Only code "1000" binds anything; other codes fall through and leave the page as
				// it was.
				if( _info.getCode().equals( "1000" ) )
				{
					mypageInfo = _info;

					tv_MyName.setText(mypageInfo.getTrueName());

					// 存储用户信息到本地的简单的方式（SharedPreferences）
					editor.putString("sex", mypageInfo.getSex() + "");
					editor.putString("city", mypageInfo.getCity() + "");
					editor.putString("mobile", mypageInfo.getMobile() + "");
					editor.putString("sign", mypageInfo.getSignature() + "");
					editor.putString("imagepath", mypageInfo.getLogo() + "");
					// Copies these fields to preferences for other screens; the + "" turns a null
					// value into the text "null".
					editor.commit();

					tv_zan.setText(mypageInfo.getSupportNum());
					tv_qianMing.setText(mypageInfo.getSignature().equals("null") ? "" : mypageInfo.getSignature());
					// supportNum must be an integer string; "12" shows as 12, while "" throws and
					// skips the rest of the binding through the outer catch.
					zanNum = Integer.parseInt(mypageInfo.getSupportNum());
					tv_zan.setText(zanNum + "");
					tv_qianMing.setText(mypageInfo.getSignature().equals("") ? "" : mypageInfo.getSignature());
					// "1" shows male, "2" shows female, and any other code shows the private
					// label.
					tv_sex.setText(mypageInfo.getSex().equals("1") ? "男" : (mypageInfo.getSex().equals("2") ? "女" : "保密"));

					// Sex "3" hides the sex view. If age and city are both shown, age goes right
					// with a 30px right margin and the address goes left with a 30px left margin,
					// so the two items that remain line up.
					if (mypageInfo.getSex().equals("3"))
					{
						tv_sex.setVisibility(View.GONE);

						if (mypageInfo.getAge().equals("") || mypageInfo.getAge().equals("0") || mypageInfo.getCity().equals(""))
						{

						} else {

							tv_age.setGravity(Gravity.RIGHT);
							MarginLayoutParams mp_age = (MarginLayoutParams) tv_age.getLayoutParams();
							mp_age.setMargins(0, 0, 30, 0);
							tv_age.setLayoutParams(mp_age);

							ll_mypage_address.setGravity(Gravity.LEFT);
							MarginLayoutParams mp_address = (MarginLayoutParams) ll_mypage_address.getLayoutParams();
							mp_address.setMargins(30, 0, 0, 0);
							ll_mypage_address.setLayoutParams(mp_address);

						}
					} else {
						tv_sex.setVisibility(View.VISIBLE);
					}

					// Empty age shows as "0岁", though the check below hides that view anyway.
					tv_age.setText(mypageInfo.getAge().equals("") ? "0岁" : (mypageInfo.getAge() + "岁"));
					// An age of "", "0" or any value at or below zero hides the age view. For "25"
					// the parse gives 25 and the view stays; a non-numeric age throws here.
					if (mypageInfo.getAge().equals("") || mypageInfo.getAge().equals("0") || (Integer.parseInt(mypageInfo.getAge()) <= 0))
					{
						tv_age.setVisibility(View.GONE);

						// Once age is hidden, sex and address get the same right/left margin
						// split, but only when both are still shown.
						if (mypageInfo.getSex().equals("3") || mypageInfo.getCity().equals(""))
						{

						} else {

							tv_sex.setGravity(Gravity.RIGHT);
							MarginLayoutParams mp_age = (MarginLayoutParams) tv_sex.getLayoutParams();
							mp_age.setMargins(0, 0, 30, 0);
							tv_sex.setLayoutParams(mp_age);

							ll_mypage_address.setGravity(Gravity.LEFT);
							MarginLayoutParams mp_address = (MarginLayoutParams) ll_mypage_address.getLayoutParams();
							mp_address.setMargins(30, 0, 0, 0);
							ll_mypage_address.setLayoutParams(mp_address);

						}
					} else {
						tv_age.setVisibility(View.VISIBLE);
					}

					// Empty city shows the private label and hides the address row; if age and sex
					// both remain, age goes right and sex goes left.
					tv_address.setText(mypageInfo.getCity().equals("") ? "保密" : (mypageInfo.getCity()));
					if (mypageInfo.getCity().equals("")) {
						ll_mypage_address.setVisibility(View.GONE);

						if (mypageInfo.getAge().equals("") || mypageInfo.getAge().equals("0") || mypageInfo.getSex().equals("3"))
						{

						} else {

							tv_age.setGravity(Gravity.RIGHT);
							MarginLayoutParams mp_age = (MarginLayoutParams) tv_age.getLayoutParams();
							mp_age.setMargins(0, 0, 30, 0);
							tv_age.setLayoutParams(mp_age);

							tv_sex.setGravity(Gravity.LEFT);
							MarginLayoutParams mp_address = (MarginLayoutParams) tv_sex.getLayoutParams();
							mp_address.setMargins(30, 0, 0, 0);
							tv_sex.setLayoutParams(mp_address);

						}
					} else if (!mypageInfo.getCity().equals("") && mypageInfo.getSex().equals("3")) {

						if (mypageInfo.getAge().equals("") || mypageInfo.getAge().equals("0") || (Integer.parseInt(mypageInfo.getAge()) <= 0)) {

							ll_mypage_address.setGravity(Gravity.CENTER);
							ll_mypage_address.setVisibility(View.VISIBLE);

							MarginLayoutParams mp_address = (MarginLayoutParams) ll_mypage_address.getLayoutParams();
							mp_address.setMargins(0, 0, 0, 0);
							ll_mypage_address.setLayoutParams(mp_address);
						} else {
							ll_mypage_address.setVisibility(View.VISIBLE);
						}

					} else {
						ll_mypage_address.setVisibility(View.VISIBLE);
					}

					tv_friendNum.setText(mypageInfo.getFriendNum());
					tv_jiFenNum.setText(mypageInfo.getScore());
					tv_xueFenNum.setText(mypageInfo.getCredit());
					// "1" marks the like button as already pressed; other values leave its current
					// state unchanged.
					if ( mypageInfo.getIsClicked().equals("1") ) {
						tv_zan.setSelected(true);
					}
					// Read after the commit above, so it holds this profile's logo. A null logo
					// was stored as "null", not "", and so goes to the loader instead of the
					// default drawable.
					String headImg = pref.getString("imagepath", "") ;
					if( "".equals( headImg ) || headImg == null ){
						// With no head image, sex "2" gets the female default and every other
						// value gets the male default.
						if( "1".equals( mypageInfo.getSex() ) ){
							iv_myHead.setImageResource(R.drawable.friend_list_default);
						}else if( "2".equals( mypageInfo.getSex() ) ){
							iv_myHead.setImageResource(R.drawable.friend_list_default_woman);
						}else{
							iv_myHead.setImageResource(R.drawable.friend_list_default);
						}
					}else{
						imageLoader.loadBitmap(iv_myHead, headImg, true);
					}
				}
			}else{

				//暂无缓存数据，隐藏页面并显示加载框
				ll_root.setVisibility(View.INVISIBLE) ;
				CustomProgressDialog.createDialog( this , null , true );
			}
		}catch( Exception e ){
			e.printStackTrace() ;
		}
	}

	/**
	 * 获取裁切图片的intent
	 */
	public static Intent getCropImageIntent(Uri photoUri)
	{
		// Asks the system crop activity for a square 200x200 crop. return-data makes it return the
		// bitmap in the "data" extra, which onActivityResult reads when no file path decodes.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");  
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);      // 裁剪框比例    
		intent.putExtra("aspectY", 1);  
		intent.putExtra("outputX", 200);  
		intent.putExtra("outputY", 200);  
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 销毁图片文件
	 */
	private void destoryBimap(){
		// 把bitmap销毁以虚拟机回收内存
		if(photo!=null){
			// Frees the native pixel memory right away; the field is cleared so the old bitmap is
			// never used again.
			photo.recycle();
			photo=null;
		}
	}	

	/*
	 * 将图片以JPEG格式保存到指定文件
	 */
	private void saveBitmap(Bitmap bt,File f){
		// Writes the bitmap as JPEG at quality 100; createNewFile leaves an existing file in place
		// and the stream then overwrites it.
		try{
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			bt.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.flush();
			fOut.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private String getPhotoFileName() {
		// Fixed name, so each capture overwrites the previous head.jpg in PHOTO_DIR.
		return "head.jpg";
	}

	/*
	 * 启动调用系统相机拍照
	 */
	public static Intent getTakePickIntent(File f) {
		// EXTRA_OUTPUT makes the camera save the full image to f instead of returning a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	/**
	 * 将图片缩放为500x500
	 */
	private Bitmap compressBitmap(Bitmap bm){
		// Scales each axis on its own to 500x500, so aspect ratio is not kept. Example: 1000x800
		// gives factors 0.5 and 0.625, and both produce 500.
		int bWidth = 0;
		int bHeight = 0;
		int rWidth = 0;
		int rHeight = 0;
		bWidth = bm.getWidth();
		bHeight = bm.getHeight();
		rWidth = 500;
		rHeight = 500;
		float scaleWidth = ((float) rWidth) / bWidth;
		float scaleHeight = ((float) rHeight) / bHeight;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);
		// "RECREATE" THE NEW BITMAP
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, bWidth, bHeight, matrix, true);
		return newbm;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled pick, capture or crop returns here and does
		// nothing.
		switch(resultCode){
		case Activity.RESULT_OK: //
			switch (requestCode) {
			// Gallery result: the chosen content Uri is passed straight to the crop activity.
			case PIC_Select_CODE_ImageFromLoacal:
				Intent intent  = getCropImageIntent(data.getData());
				startActivityForResult(intent, PIC_REQUEST_CODE_WITH_DATA);
				break;
				// 扩展裁切图片一切后
				// set那个图片信息,注意:这个信息一定是 跟 从相册或相机取得信息一致
			case PIC_REQUEST_CODE_WITH_DATA:
				// Crop done: closes the chooser popup and undoes the 0.5 window dim set when it
				// opened.
				pop.dismiss() ;
				WindowManager.LayoutParams lp2 = getWindow().getAttributes();
				lp2.alpha = 1f; // 0.0-1.0
				getWindow().setAttributes(lp2);
				destoryBimap();
		        Uri uri= data.getData();  
		        if (uri != null) {  
		            // Tries the returned Uri as a file path first. If that yields no bitmap, the
		            // "data" extra from return-data is used.
		            photo=BitmapFactory.decodeFile(uri.getPath());  
		        }   
		        if (photo==null) {
		            Bundle extra=data.getExtras(); 
		            if (extra!=null){  
		                photo =(Bitmap)extra.getParcelable("data");   
		            }
		        }
				// Writes cache/images/head.png, the same file the upload below reads. A null photo
				// writes nothing and the upload reads whatever file is already there.
				savaPhotoImageToCache( photo , "head.png" ) ;
				// The upload is a blocking network call, so it runs off the main thread and
				// reports only through mHandler.
				new Thread(){
					public void run() {
						try {
							HashMap<String, String> map = new HashMap<String, String>();
							String uuid = pref.getString("uuid", "") ;
							String ticket = pref.getString("ticket", "") ;
			
							map.put("uuid", uuid);
							map.put("ticket", ticket);
							// The file savaPhotoImageToCache just wrote.
							FormFile formfile = 
									new FormFile( "head.png" , new File(getCacheDir(), "images/head.png"), "logo.file", "image/png");
							
							// Multipart POST with uuid and ticket as fields and the PNG under the
							// form name "logo.file".
							String resHead = SimpleClient.postFile(AppLearn.getInstance().getApiHead() + getString(R.string.userInfo_logo), map, formfile);
							String res1 = "" ;

							if( resHead != null ){
								// The response may hold several lines. The first line that starts
								// with {" is taken as the JSON body. For "OK\n{\"code\":\"1000\"}"
								// the second line is chosen.
								String[] arr = resHead.trim().split("\\r?\\n");
								for (String itemUri : arr) {
									if (itemUri.startsWith("{\"")) {
										res1 = itemUri;
										break;
									}
								}
								// No JSON line means the error toast; the thread ends here.
								if( StringUtils.isEmpty(res1) || res1 == null ){
									Message msg = new Message();
									msg.what = SHOW_HEADIMAGE_ERRO ;
									mHandler.sendMessage( msg );
									return;
								}
								JSONObject jsonObj = new JSONObject(res1);
								// Shows the server's message in a dialog for every code, success
								// or not, before checking the code.
								startActivityForResult( new Intent( ActivityMyPage.this , AlertDialog.class ).putExtra("title", "温馨提示").putExtra("titleIsCancel", true ).putExtra("msg",jsonObj.getString("message") ).putExtra("cancel", false ) , 100 );
								// On "1000" the new logo URL is stored and sent in msg.obj; the
								// handler then loads it into the head view.
								if( jsonObj.getString("code").equals("1000") ){
									String resLogo = jsonObj.getString("logo") ;
									editor.putString("imagepath", resLogo );
									editor.commit();
									Message msg = new Message();
									msg.obj = resLogo ;
									mHandler.sendMessage( msg );
								}else{
									Message msg = new Message();
									msg.what = SHOW_HEADIMAGE_ERRO ;
									mHandler.sendMessage( msg );
									return;
								}
							}else{
								Message msg = new Message();
								msg.what = SHOW_HEADIMAGE_ERRO ;
								mHandler.sendMessage( msg );
							}
						} catch (Exception e) {
							// Any failure, such as IO, a JSON parse error or a missing key, shows
							// the update-failed toast instead.
							Message msg = new Message();
							msg.what = UPLOAD_HEADIMAGE_ERRO ;
							mHandler.sendMessage( msg );
							e.printStackTrace();
						}
					};
				}.start();
				break;
			// Camera result: the photo is in mCurrentPhotoFile from the earlier capture intent,
			// and it now goes to the same crop step.
			case PIC_REQUEST_CODE_SELECT_CAMERA:
				// 启动裁切Uri Uri.fromFile( mCurrentPhotoFile ) 把File直接转换为Uri
				Intent intent2 = getCropImageIntent(Uri.fromFile(mCurrentPhotoFile));
				startActivityForResult(intent2, PIC_REQUEST_CODE_WITH_DATA);
				break;
			}
			break;
		}
	}

	public boolean savaPhotoImageToCache(Bitmap bm,String fileName) {
		// Cache directory subfolder; mkdir creates only this one level, which is enough because
		// getCacheDir already exists.
		String SAVA_IMAGES = getCacheDir()+ File.separator + "images" + File.separator;
		if (bm != null) {
			File dirFile = new File(SAVA_IMAGES);
			if (!dirFile.exists()) {
				dirFile.mkdir();
			}
			BufferedOutputStream bos;
			try {
				File myCaptureFile = new File(SAVA_IMAGES + fileName);
				LogUtil.i("pic", getClass().getName().toString() + "  :  "
						+ myCaptureFile.getAbsolutePath());
				// Both branches write the same PNG; an existing file is deleted and recreated
				// first, so the old image never remains.
				if (!myCaptureFile.exists()) {
					myCaptureFile.createNewFile();
					bos = new BufferedOutputStream(new FileOutputStream(
							myCaptureFile));
					bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
				} else {
					myCaptureFile.delete();
					myCaptureFile.createNewFile();
					bos = new BufferedOutputStream(new FileOutputStream(
							myCaptureFile));
					bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
				// Only an IOException returns false. A null bitmap skips the write and still
				// returns true.
				Log.e("mobile", "sava images IOException");
				return false;
			}
		}
		return true;
	}

	/**
	 * Fetches the profile with the stored uuid and ticket. On success it caches the raw JSON and
	 * rebinds the views; it always ends by showing the page and closing the loading dialog.
	 */
	private final class AsyncMyPageTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid",     pref.getString("uuid", ""));
				map.put("ticket",   pref.getString("ticket", ""));

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Entry<String, String> item : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(item.getKey(), item.getValue()));
					}
				}

				// Runs on the background thread; any exception is logged and null is returned.
				String _Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.infoCenter_info), paramsPairs);
				return _Result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Null means the request failed; binding is skipped but the page is still revealed
			// below.
			if (result != null) {
				try {
					ModelMyPage _info = JsonUtil.parseMyPageInfo(result);
					Log.i("code", _info.getCode() + "");

					if( _info.getCode().equals( "1000" ) ) {
						// Saved under "data_mypage" + uuid, the key bindData reads, so the next
						// visit draws this response first.
						editor.putString("data_mypage" + pref.getString("uuid", ""), result).commit();
						mypageInfo = _info;

						tv_MyName.setText(mypageInfo.getTrueName());

						// 存储用户信息到本地的简单的方式（SharedPreferences）
						editor.putString("sex", mypageInfo.getSex() + "");
						editor.putString("city", mypageInfo.getCity() + "");
						editor.putString("mobile", mypageInfo.getMobile() + "");
						editor.putString("sign", mypageInfo.getSignature() + "");
						editor.putString("imagepath", mypageInfo.getLogo() + "");
						editor.commit();

						tv_zan.setText(mypageInfo.getSupportNum());
						tv_qianMing.setText(mypageInfo.getSignature().equals("null") ? "" : mypageInfo.getSignature());
						zanNum = Integer.parseInt(mypageInfo.getSupportNum());
						tv_zan.setText(zanNum + "");
						tv_qianMing.setText(mypageInfo.getSignature().equals("") ? "" : mypageInfo.getSignature());
						tv_sex.setText(mypageInfo.getSex().equals("1") ? "男" : (mypageInfo.getSex().equals("2") ? "女" : "保密"));

						if (mypageInfo.getSex().equals("3")) {
							tv_sex.setVisibility(View.GONE);

							if (mypageInfo.getAge().equals("") || mypageInfo.getAge().equals("0") || mypageInfo.getCity().equals(""))
							{

							} else {

								tv_age.setGravity(Gravity.RIGHT);
								MarginLayoutParams mp_age = (MarginLayoutParams) tv_age.getLayoutParams();
								mp_age.setMargins(0, 0, 30, 0);
								tv_age.setLayoutParams(mp_age);

								ll_mypage_address.setGravity(Gravity.LEFT);
								MarginLayoutParams mp_address = (MarginLayoutParams) ll_mypage_address.getLayoutParams();
								mp_address.setMargins(30, 0, 0, 0);
								ll_mypage_address.setLayoutParams(mp_address);

							}
						} else {
							tv_sex.setVisibility(View.VISIBLE);
						}

						tv_age.setText(mypageInfo.getAge().equals("") ? "0岁" : (mypageInfo.getAge() + "岁"));
						if (mypageInfo.getAge().equals("") || mypageInfo.getAge().equals("0") || (Integer.parseInt(mypageInfo.getAge()) <= 0)) {
							// Unlike loadInitUI, this path changes only visibility, not margins or
							// gravity.
							tv_age.setVisibility(View.GONE);
						} else {
							tv_age.setVisibility(View.VISIBLE);
						}

						tv_address.setText(mypageInfo.getCity().equals("") ? "保密" : (mypageInfo.getCity()));
						if (mypageInfo.getCity().equals("")) {
							ll_mypage_address.setVisibility(View.GONE);
						} else {
							ll_mypage_address.setVisibility(View.VISIBLE);
						}

						// Constellation is a 1-based code into the twelve names; "3" selects index
						// 2. Null, "" or "0" hides the view.
						if (mypageInfo.getConstellation() == null || mypageInfo.getConstellation().equals("") || mypageInfo.getConstellation().equals("0")) {
							tv_mypage_constellation.setVisibility(View.GONE);
						} else {
							tv_mypage_constellation.setText(constellationName[Integer.parseInt(mypageInfo.getConstellation()) - 1]);
						}

						tv_friendNum.setText(mypageInfo.getFriendNum());
						tv_jiFenNum.setText(mypageInfo.getScore());
						tv_xueFenNum.setText(mypageInfo.getCredit());
						if ( mypageInfo.getIsClicked().equals("1") ) {
							tv_zan.setSelected(true);
						}
						String headImg = pref.getString("imagepath", "") ;
						if( "".equals( headImg ) || headImg == null ){
							if( "1".equals( mypageInfo.getSex() ) ){
								iv_myHead.setImageResource(R.drawable.friend_list_default);
							}else if( "2".equals( mypageInfo.getSex() ) ){
								iv_myHead.setImageResource(R.drawable.friend_list_default_woman);
							}else{
								iv_myHead.setImageResource(R.drawable.friend_list_default);
							}
						}else{
							imageLoader.loadBitmap(iv_myHead, headImg, true);
						}
					} else if ( _info.getCode().equals( "1004" ) ) {

						secondaryLogin( 0 );
					}
				}catch( Exception e ){
					e.printStackTrace() ;
				}
			}
			// Reveals the page hidden by loadInitUI when there was no cache; this runs on failure
			// as well.
			if( ll_root.getVisibility() == View.INVISIBLE ){
				ll_root.setVisibility(View.VISIBLE) ;
			}
			CustomProgressDialog.dismissProgressDialog();
		}
	}

	/**
	 * Sends a like for the user's own profile: objectiveUuid is the user's own uuid. The view
	 * updates only from the server's code.
	 */
	private final class AsyncZanTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("uuid",     pref.getString("uuid", ""));
				map.put("ticket",   pref.getString("ticket", ""));
				map.put("objectiveUuid", pref.getString("uuid", ""));

				List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
				if (map != null && !map.isEmpty()) {
					for (Entry<String, String> item : map.entrySet()) {
						paramsPairs.add(new BasicNameValuePair(item.getKey(), item.getValue()));
					}
				}

				String _Result = SimpleClient.doPost(AppLearn.getInstance().getApiHead() + getString(R.string.zan_url), paramsPairs);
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
					ModelResult _info = JsonUtil.parseResultJson(result);
					Log.i("code", _info.getCode() + "");
                   
					// 返回数据正确时才处理
					if( _info.getCode().equals( "1000" ) ) {
						// Code "1000": the like counted, so the local number goes up by one and
						// the button shows as pressed.
						zanNum = zanNum + 1;
						tv_zan.setText(zanNum + "");
						tv_zan.setSelected(true);

					} else if ( _info.getCode().equals( "1001" ) ) {

						tv_zan.setSelected(true);
					} else if ( _info.getCode().equals( "1004" ) ) {

						// Code "1004" goes to re-login with flag 1, which secondaryAction maps
						// back to resending this like.
						secondaryLogin( 1 );
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Single switch for every click on the page and in the popup, keyed by view id.
	 */
	private final class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_myPage_back:

				ActivityMyPage.this.finish();
				break;

			case R.id.iv_myPage_edit:
				openActivity( ActivityMyData.class ) ;
				break;

			// Disables the main page controls while the chooser is open; the popup's dismiss
			// listener turns them back on.
			case R.id.iv_myPage_myHead: // 点击头像,显示弹窗;
				iv_myHead.setClickable(false);
				btn_back.setClickable(false);
				tv_editText.setClickable(false);
				tv_zan.setClickable(false);
				ll_friends.setClickable(false);
				ll_jiFen.setClickable(false);
				mp_ziLiao.setClickable(false);
				mp_dongTai.setClickable(false);
				mp_siXin.setClickable(false);

				// Opening only when not already shown keeps repeat taps from stacking popups or
				// re-dimming the window.
				if (!pop.isShowing()) {
					pop.setFocusable(false);
					pop.setOutsideTouchable(false);
					WindowManager.LayoutParams lp1 = getWindow().getAttributes();
					// Dims the whole window behind the popup; the crop result and cancel paths set
					// alpha back to 1.
					lp1.alpha = 0.5f; // 0.0-1.0 设置背景变暗
					ActivityMyPage.this.getWindow().setAttributes(lp1);
					pop.setAnimationStyle(R.style.mydata_popupwindow);
					pop.update();
					pop.showAtLocation((View) findViewById(R.id.iv_myPage_myHead), Gravity.BOTTOM, 0, 0);
				}
				break;

			case R.id.tv_myPage_zan:
				new AsyncZanTask().execute();
				break;

			case R.id.ll_mypage_friends:
				openActivity( ActivityMyFriends.class ) ;
				break;

			// Opens the same screen as the edit icon above, through a plain Intent instead of
			// openActivity.
			case R.id.tv_mypageitem_ziLiao:
				startActivity(new Intent(ActivityMyPage.this, ActivityMyData.class));
				break;

			case R.id.tv_mypageitem_dongTai:
				String uuid = pref.getString("uuid", "") ;
				String ticket = pref.getString("ticket", "") ;
				Intent intent = new Intent(ActivityMyPage.this, ActivityDongTai.class);
				intent.putExtra("uuid", uuid);
				intent.putExtra("ticket", ticket);
				// The target of the feed is the user's own uuid, so the feed shown is the user's
				// own.
				intent.putExtra("objectiveUuid", uuid);
				startActivity(intent);
				break;

			case R.id.tv_mypageitem_siXin:
				openActivity( ActivityMyEmail.class ) ;
				break;

			case R.id.rl_mypageitem_vip:
				openActivity( ActivityProductList.class ) ;
				break;
			case R.id.rl_mypageitem_cache:
				openActivity( ActivityMyCourseCache.class );
				break;
			case R.id.rl_setting:
				openActivity( ActivitySetting.class );
				break;
			// 更换图片;何时更改:添加头像直接保存服务端
			case R.id.tv_changeIcon_camera: // 使用照相机拍照
				// 当点击到 用照相机拍照按钮,触发拍照,并获取相应的行为,存入sd指定目录;
				try{
					// "mounted" is the value of Environment.MEDIA_MOUNTED; with no external
					// storage a toast is shown instead.
					if( Environment.getExternalStorageState().equals("mounted") ){
						PHOTO_DIR.mkdirs();// 创建照片的存储目录
						fileName = getPhotoFileName();// 固定的文件名
						// Photo path on external storage, stored in a field so the camera result
						// branch can find the file.
						mCurrentPhotoFile = new File(PHOTO_DIR, fileName);
						Intent cIntent = getTakePickIntent(mCurrentPhotoFile);
						ActivityMyPage.this.startActivityForResult(cIntent, PIC_REQUEST_CODE_SELECT_CAMERA);
						// 在这个方式启动拍照.将目标File转换为Uri带入,再把Uri带出来,
						// 剪辑拍出来的图片(参数MyDataUri)
					}else{
						Toast.makeText(ActivityMyPage.this, "没有SD卡", Toast.LENGTH_LONG).show();
					}
				}catch(ActivityNotFoundException e){
				}
				break;

			case R.id.tv_changeIcon_gallery: // 从手机相册中选择头像
				try{
					if( Environment.getExternalStorageState().equals("mounted") ){
						Intent _intent = new Intent();
						_intent.setType("image/*");
						_intent.setAction(Intent.ACTION_GET_CONTENT);
						startActivityForResult(_intent, PIC_Select_CODE_ImageFromLoacal);
					}else{
						Toast.makeText(ActivityMyPage.this, "没有SD卡", Toast.LENGTH_LONG).show();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;

			case R.id.tv_cancel:
				// Closing the popup runs its dismiss listener to re-enable the controls; the alpha
				// reset undoes the dim.
				pop.dismiss();
				WindowManager.LayoutParams lp2 = getWindow().getAttributes();
				lp2.alpha = 1f; // 0.0-1.0
				getWindow().setAttributes(lp2);
				break;
			}
		}
	}
}
