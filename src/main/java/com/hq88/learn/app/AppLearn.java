/*
 * Holds process-wide state for the app as the Application subclass: login session, server address,
 * paged lists for mail, courses, shares, notes, records, certificates and plans with their
 * counters, plus chat-SDK and image-loader setup done once in onCreate. Other code reaches it
 * through the static getInstance, which returns the object stored in onCreate, so it is null
 * before that runs. Lists grow through the add methods as pages load and are emptied by clear,
 * clearCache or the remove methods. The set methods swap the list reference itself, so a caller
 * still holding the old list will not see later changes.
 */
package com.hq88.learn.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import hq88.learn.adapter.AdapterEmail;
import hq88.learn.huanxin.charui.DemoHXSDKHelper;
import hq88.learn.huanxin.charui.activity.ChatActivity;
import hq88.learn.huanxin.charui.domain.User;
import hq88.learn.model.CourseInfo;
import hq88.learn.model.HomePageInfos;
import hq88.learn.model.LearnNoteListModel;
import hq88.learn.model.ModelContact;
import hq88.learn.model.ModelEmailInfo;
import hq88.learn.model.ModelJiHuaList;
import hq88.learn.model.ModelLearnNote;
import hq88.learn.model.ModelRecodeInfo;
import hq88.learn.model.ModelShareInfo;
import hq88.learn.model.SecondaryMenuItem;
import hq88.learn.model.UnReadMsgFriendCirclesCount;
import hq88.learn.model.ZhengShuItem;
import hq88.learn.utility.ACache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @description: 存放数据类
 */
public class AppLearn extends Application {
	
	/*环信聊天相关*/
	 /*存放公司书本信息*/
	public static ArrayList<Activity> companyListActivity = new ArrayList<Activity>();
	public final String PREF_USERNAME="username";
	public static String currentUserNick = "";
	public static Context applicationContext; 
	public static int displsyWidth;
	private static AppLearn instance;
	//判断用户是否在另一台设备登录的阈值
    public static boolean isHuanXinConflict;
	/**
	 * Created when the class loads; onCreate passes it the application, and the chat account,
	 * contact and logout methods below all delegate to it.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	public static ArrayList<Activity> listActivity = new ArrayList<Activity>();
	
	
	 /**
	  * Mail items for the mail screens; deleteData and modifiData search it by mail uuid, and
	  * deleteData keeps TotalCount and UnreadCount in step with it.
	  */
	 private List<ModelEmailInfo> mList=new ArrayList<ModelEmailInfo>();
	 private List<CourseInfo> mainList=new ArrayList<CourseInfo>();
	 private List<ModelShareInfo> shareList=new ArrayList<ModelShareInfo>();
	 private List<ModelLearnNote> learnNote=new ArrayList<ModelLearnNote>();
	 private List<ModelRecodeInfo> recodeList=new ArrayList<ModelRecodeInfo>();
	 private List<ModelContact> contactList=new ArrayList<ModelContact>();
	 private List<ZhengShuItem> zhengShuInfo=new ArrayList<ZhengShuItem>();
	 private List<ModelJiHuaList> jiHuaInfo=new ArrayList<ModelJiHuaList>();
	 private ArrayList<LearnNoteListModel> ckLearnNote=new ArrayList<LearnNoteListModel>();
	 
	 private ACache mCache;
	 
	//获取程序打开时间
	 private String openAppTime; 
	 public static int learnPageIndex;
	 private boolean isUpdatePage;
	//是否提示更新，默认true
	private boolean isHintUpdate=true;
 	private String action_learn_updata;
 	//是否停留在轮播图片界面，是true，否false
 	private boolean isTouchImageBanner;
	private static AppLearn mAppLearn;
	/**
	 * Maps an index to a checked flag; it stays null until the first setServiceMap call, and
	 * getServiceState treats null as every index unchecked.
	 */
	public 	HashMap<Integer,Boolean> serviceHM;
	private SharedPreferences pref;
	private String sessionid;
	private boolean isLogin;
	private DefaultHttpClient httpClient;
	private String server;
	private String port;
	private String apiHead;
	
	/**
	 * Mail counters; TotalCount counts all mails and UnreadCount the unread ones, and deleteData
	 * lowers both.
	 */
	private int TotalCount;
	//公司动态最初未读条数
	public static int dongTaiNum;
	private int UnreadCount;
	private int mainTotalCount;
	private int shareTotalCount;
	private int recodeTotalCount;
    private HomePageInfos homePageInfo;
	private List<SecondaryMenuItem> SecondaryMenuItems;
	/**
	 * Bitmaps keyed by string; nothing in this class removes entries, and clear() leaves this map,
	 * commentDraftBox and contactList untouched.
	 */
	private HashMap<String, Bitmap> mCachMap=new HashMap<String, Bitmap>();
	
	//更新URL
	private String updateUrl;
	/*当前版本号*/
	private int appVersionId;
	
	private UnReadMsgFriendCirclesCount unReadMsg;
	//九宫格长度
	private int picGridViewLength;
	private SharedPreferences.Editor editor;
	public String getOpenAppTime() {
		return openAppTime;
	}

	public void setOpenAppTime(String openAppTime) {
		this.openAppTime = openAppTime;
	}

	/**
	 * Comment drafts keyed by string; they survive clear() and clearCache().
	 */
	private Map<String,String> commentDraftBox=new HashMap<String,String>();

	/*关闭公司列表*/
	public  void exitCompanyBook(){
		
		// Finishes every registered company-list activity; the empty catch lets one failing
		// finish() not stop the rest, and the list itself is not emptied here.
		for(int i=0;i<companyListActivity.size();i++){
			
			Activity activity = companyListActivity.get(i);
			try {
				activity.finish();//关闭
			} catch (Exception e) {
			}
		}
	}
	

	/**
	 * Resets the session state on sign-out: empties the mail, course, share, note, record,
	 * certificate and plan lists, drops the session id and HTTP client, and deletes the stored
	 * login keys from the "learn" preferences. pref is only set in onCreate, so this must not run
	 * before it.
	 */
	public void clear(){
		 
		mList.clear();
		mainList.clear();
		shareList.clear();
		learnNote.clear();
		recodeList.clear();
		zhengShuInfo.clear();
		jiHuaInfo.clear();
		homePageInfo=null;
		sessionid = null;
		httpClient = null;
		SharedPreferences.Editor editor = pref.edit();
		editor.remove("uuid");
		editor.remove("username");
		editor.remove("truename");
		editor.remove("ticket");
		editor.remove("sign");
		editor.remove("imagepath");
		editor.remove("mIsSave");
		// commit writes the removals synchronously, so the keys are gone before this method
		// returns.
		editor.commit();
		getInstance().setUnReadMsg(null);
	}
	
	/**
	 * Reads isUpdatePage; the HuanYe getter and setter pair is the only access to that flag.
	 */
	public boolean isHuanYe() {
		return isUpdatePage;
	}

	public void setHuanYe(boolean isHuanYe) {
		this.isUpdatePage = isHuanYe;
	}

	public String getLearnPageUpdata() {
		return action_learn_updata;
	}

	public void setLearnPageUpdata(String action_learn_updata) {
		this.action_learn_updata = action_learn_updata;
	}

	/**
	 * Lighter than clear(): empties only the five page lists and keeps the session, certificates,
	 * plans and stored preferences.
	 */
	public void clearCache(){
		mList.clear();
		mainList.clear();
		shareList.clear();
		learnNote.clear();
		recodeList.clear();
	}
	
	public void removeShare(){
		shareList.clear();
	}

	public void removeLearnNote(){
		learnNote.clear();
	}
	
	public void removeMain(){
		mainList.clear();
	}
	
	public void removeRecode(){
		recodeList.clear();
	}
	
	public List<ModelContact> getContactList() {
		return contactList;
	}

	public void setContactList(List<ModelContact> contactList) {
		this.contactList = contactList;
	}

	public void clearChcheContactList(){
		
		contactList.clear();
	}


	public boolean getIsHintUpdate() {
		return isHintUpdate;
	}

	public void setIsHintUpdate(boolean isHintUpdate) {
		this.isHintUpdate = isHintUpdate;
	}
	
	
	
	

	public DefaultHttpClient getHttpClient() {
		return httpClient;
	}

	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	/**
	 * Returns the object saved in onCreate rather than building one, so every caller shares the
	 * same lists and counters.
	 */
	public static synchronized AppLearn getInstance() {
		return mAppLearn;
	}
	
	public void onCreate() {
		super.onCreate();
		Log.i("yafend", "application重启");
		// The cache and mAppLearn are set before anything else so later steps, and
		// hxSDKHelper.onInit, see a non-null instance.
		mCache = ACache.get(getApplicationContext());
		mAppLearn=this;
		pref = getSharedPreferences("learn",Context.MODE_PRIVATE);
		editor = pref.edit();
		// Server and port default to empty strings when nothing has been saved yet.
		server = pref.getString("serverMessage", "");
		port = pref.getString("portMessage", "");
		
		if("".equals(port)){
			apiHead = "http://"+server+"/api";
		}else {	
		apiHead = "http://"+server+":"+port+"/api";
		}
		
		
		/****************************环信聊天处理相关********************************/
		/**
		 * 环信初始化SDK帮助函数
		 */
		   hxSDKHelper.onInit(mAppLearn);
		   // Chat options are read after onInit, since the notification settings below are applied
		   // to the SDK it sets up.
		   EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		   options.setShowNotificationInBackgroud(true);
		   options.setNotifyText(new OnMessageNotifyListener() {
	            @Override
	            public String onSetNotificationTitle(EMMessage message) {
	                // The sender name comes from the message attribute "sendTureNamne", with
	                // "一个学友" used when it is absent.
	                String nickName = message.getStringAttribute("sendTureNamne","一个学友");
					return "学友："+nickName+"发来了一条消息哦";
	            }

	            @Override
	            public int onSetSmallIcon(EMMessage message) {
	                return 0;
	            }

				@Override
				public String onNewMessageNotify(EMMessage message) {
					return "学友："+message.getStringAttribute("sendTureNamne", "一个学友")+"发来了一条消息哦";
				}

				@Override
				public String onLatestMessageNotify(EMMessage message,
						int fromUsersNum, int messageNum) {
					// Summary shown when several messages are pending: 3 senders and 5 messages
					// give "3个学友，发来了5条消息".
					return fromUsersNum+"个学友，发来了"+messageNum+"条消息";
				}

	        });
		   options.setOnNotificationClickListener(new OnNotificationClickListener() {
            @Override
            public Intent onNotificationClick(EMMessage message) {
            	// Tapping a notification opens ChatActivity; the extras differ by chat type so the
            	// activity can tell a one-to-one chat from a group chat.
            	Intent intent = new Intent(mAppLearn,
                        ChatActivity.class);
        		EMMessage.ChatType chatType = message.getChatType();
        		// One-to-one chat: fromWhere "2", the sender's display name, the sender id as
        		// userId, and chatType 1.
        		if(chatType == EMMessage.ChatType.Chat){ // 单聊信息 
        			intent.putExtra("fromWhere", "2");
        			intent.putExtra("chatName", message.getStringAttribute("sendTureNamne","一个学友"));//单聊时候存名字
        			intent.putExtra("userId", message.getFrom());
        			intent.putExtra("chatType", 1);
        		}else{ // 群聊信息 
        		    // message.getTo()为群聊id
        			intent.putExtra("groupId", message.getTo());
        			// Group chat: the message recipient is the group id, and chatType is 2.
        			intent.putExtra("chatType", 2);
        		}
                return intent;
            }
        });
		/**
		 * 以下初始化，都是为了应用启动一次即可 
		 */
		 ImageLoaderConfiguration configuration =
		          new ImageLoaderConfiguration.Builder(getApplicationContext())
		          .threadPriority(Thread.NORM_PRIORITY - 2)
		          .threadPoolSize(3)
		          .denyCacheImageMultipleSizesInMemory()
		          .discCacheFileNameGenerator(new Md5FileNameGenerator())
		          .memoryCache(new WeakMemoryCache())
		          .discCacheFileCount(150)
		          .tasksProcessingOrder(QueueProcessingType.LIFO)
		          .enableLogging()
		          .build();
		          // Must run once before any ImageLoader use: three threads below normal priority,
		          // LIFO order so the newest request loads first, MD5 file names, at most 150 disk
		          // files, weak-reference memory cache.
		          ImageLoader.getInstance().init(configuration);
	}
	
	public void setHomePageInfos(HomePageInfos homePageInfos){
		this.homePageInfo = homePageInfos;
	}
	
	public HomePageInfos getHomePageInfos(){
		return homePageInfo;
	}
	
	

	/**
	 * Creates the map on first use, then stores or overwrites the flag for index.
	 */
	public  void setServiceMap(int index,boolean isCk){
		if(serviceHM==null){
			serviceHM=new HashMap<Integer, Boolean>();
		}
		serviceHM.put(index,isCk);
	}
	
	/**
	 * Walks the keys until one equals index and returns its stored flag; a missing key or a null
	 * map yields false. After setServiceMap(2, true), index 2 gives true and index 5 gives false.
	 */
	public boolean getServiceState(int index){
		boolean isCk=false;
		if(serviceHM!=null){
			Iterator<Integer> iterator = serviceHM.keySet().iterator();
			 while (iterator.hasNext()) {
				 int key = iterator.next();
				 if(key==index){
					 isCk=serviceHM.get(key);
					return isCk;
				 }
			 	}
		}else{
			isCk=false;
		}
	return isCk;
	}
	
	public void removeZhengShuInfos(){
		zhengShuInfo.clear();
	}
	
	public void setZhengShuInfos(List<ZhengShuItem> mZhengShuInfo){
		
		this.zhengShuInfo=mZhengShuInfo;
	}
	
	/**
	 * Appends to the current list; the following set call stores that same list again, so the
	 * reference does not change.
	 */
	public void addZhengShuInfos(List<ZhengShuItem> mZhengShuInfo){
		zhengShuInfo.addAll(mZhengShuInfo);
		setZhengShuInfos(zhengShuInfo);
	}
	
	public List<ZhengShuItem> getZhengShuInfos(){
		return zhengShuInfo;
	}
	
	public void clearZhengShuInfos(){
		zhengShuInfo.clear();
	}
	
	
	
	private String jiHuaType;
	
	public void setJiHuaType(String mType){
		
		jiHuaType = mType;
	}
	
	public String getJiHuaType(){
		
		return jiHuaType;
	}
	public void removeJiHuaInfos(){
		jiHuaInfo.clear();
	}
	
	/**
	 * Replaces the list reference, so later addJiHuaInfos calls append into the list the caller
	 * passed in.
	 */
	public void setJiHuaInfos(List<ModelJiHuaList> info){
		this.jiHuaInfo = info;
	}
	
	public void addJiHuaInfos(List<ModelJiHuaList> mjiHuaInfo){
		jiHuaInfo.addAll(mjiHuaInfo);
	}
	
	public List<ModelJiHuaList> getJiHuaInfos(){
		return jiHuaInfo;
	}
	
	/** 
	 * 获取环信通讯录
	 */
	public Map<String, User> getHuanXinContactList() {
		// All chat account data is held by hxSDKHelper; this class keeps no copy.
		return hxSDKHelper.getContactList();
	}
	
	/**
	 * 设置环信contact
	 */

	public void setContactList(Map<String, User> contactMap) {
		hxSDKHelper.setContactList(contactMap);
	}
	
	
	/**
	 * 获取环信username
	 */
	public String getUserName(){
		return hxSDKHelper.getHXId();
	} 
	
	/**
	 * 获取环信password
	 */
	
	public String getPassword(){
		return hxSDKHelper.getPassword();
	}
	
	/**
	 * 设置环信username
	 */
	
	public void setUserName(String username){
		hxSDKHelper.setHXId(username);
	}
	
	/**
	 * 设置环信password
	 */
	
	public void setPassword(String pwd){
		hxSDKHelper.setPassword(pwd);
	}
	
	
	/**
	 * 退出环信登录
	 */
	public void logout(final EMCallBack emCallBack) {
		hxSDKHelper.logout(emCallBack);
	}
	
	
	public ACache getmCache() {
		return mCache;
	}
	
	public List<ModelEmailInfo> getmList() {
		return mList;
	}
	
	private void setmList(List<ModelEmailInfo> mList) {
		this.mList = mList;
	}
	
	public void deleteAllData(){
		
		mList.clear();
	}
	
	/**
	 * Appends one loaded page of mail to the existing list; callers clear it first with
	 * deleteAllData when reloading from the start.
	 */
	public void addData(List<ModelEmailInfo> pList){
		
		mList.addAll(pList);
		setmList(mList);
	}
	
	/**
	 * Removes the first mail whose uuid equals mmId and stops. If it was unread (isread 0)
	 * UnreadCount drops too: total 10 and unread 3, deleting an unread mail, leaves 9 and 2. With
	 * no match, nothing changes.
	 */
	public void deleteData(String mmId) {
		
		for (int i = 0; i < mList.size(); i++) {
			   if(mList.get(i).getMialUuid().equals(mmId)) {
				   if(mList.get(i).getIsread()==0){
					 UnreadCount--;  
					 setUnreadCount(UnreadCount);
					}
				   mList.remove(i);
				   setmList(mList);
				   TotalCount--;
				   setTotalCount(TotalCount);
				   break;
			  }
		}
	} 
	
	/**
	 * Marks every mail with a matching uuid as read (isread 1) without stopping at the first;
	 * UnreadCount is not changed here.
	 */
	public void modifiData(String mmId) {
		
		for (int i = 0; i < mList.size(); i++) {
			   if(mList.get(i).getMialUuid().equals(mmId)) {
				   mList.get(i).setIsread(1);
			  }
		}
		new AdapterEmail(AppLearn.this.getBaseContext()).notifyDataSetChanged();
	}
	
	public int getTotalCount() {
		return TotalCount;
	}
	
	public void setTotalCount(int totalCount) {
		TotalCount = totalCount;
	}
	
	/**
	 * A negative stored count is reported as 0 without changing the field: stored -1 returns 0.
	 */
	public int getUnreadCount() {
		if(UnreadCount<0){
			return 0;
		}
		return UnreadCount;
	}
	
	public void setUnreadCount(int unreadCount) {
		UnreadCount = unreadCount;
	}
	
	
	public ArrayList<LearnNoteListModel> getLearnNoteCkList() {
		return ckLearnNote;
	}

	private void setLearnNoteCkList(ArrayList<LearnNoteListModel> learnNote) {
		ckLearnNote = learnNote;
	}
	
	/**
	 * Appends to the checked-note list; removeLearnCkNoteList empties it, and clear() leaves it
	 * alone.
	 */
	public void addLearnNoteCkList(ArrayList<LearnNoteListModel> plearnNoteList){
		
		ckLearnNote.addAll(plearnNoteList);
		setLearnNoteCkList(ckLearnNote);
	}
	
	public void removeLearnCkNoteList(){
		
		ckLearnNote.clear();
	}

	
	public List<ModelLearnNote> getLearnNoteList() {
		return learnNote;
	}

	private void setLearnNoteList(List<ModelLearnNote> learnNote) {
		this.learnNote = learnNote;
	}
	
	public void addLearnNoteList(List<ModelLearnNote> plearnNoteList){
		
		learnNote.addAll(plearnNoteList);
		setLearnNoteList(learnNote);
	}
	public void removeLearnNoteList(){
		learnNote.clear();
	}

	public List<CourseInfo> getMainList() {
		return mainList;
	}
	
	/**
	 * Public, unlike the private setters of the share, note and mail lists, so callers can swap in
	 * their own course list.
	 */
	public void setMainList(List<CourseInfo> mainList) {
		this.mainList = mainList;
	}
	
	public void addMainList(List<CourseInfo> pMainList){
		mainList.addAll(pMainList);
		setMainList(mainList);
	}
	
	public int getMainTotalCount() {
		return mainTotalCount;
	}

	public void setMainTotalCount(int mainTotalCount) {
		this.mainTotalCount = mainTotalCount;
	}

	public List<ModelShareInfo> getShareList() {
		return shareList;
	}

	private void setShareList(List<ModelShareInfo> shareList) {
		this.shareList = shareList;
	}
	
	public void addShareList(List<ModelShareInfo> pShareList){
		
		shareList.addAll(pShareList);
		setShareList(shareList);
	}


	public int getShareTotalCount() {
		return shareTotalCount;
	}


	public void setShareTotalCount(int shareTotalCount) {
		this.shareTotalCount = shareTotalCount;
	}
	

	
	public int getRecodeTotalCount() {
		return recodeTotalCount;
	}

	public void setRecodeTotalCount(int recodeTotalCount) {
		this.recodeTotalCount = recodeTotalCount;
	}

	

	public List<SecondaryMenuItem> getSecondaryMenuItems() {
		return SecondaryMenuItems;
	}

	public void setSecondaryMenuItems(
			List<SecondaryMenuItem> secondaryMenuItems) {
		SecondaryMenuItems = secondaryMenuItems;
	}
	
	public HashMap<String, Bitmap> getmCachMap() {
		return mCachMap;
	}
	
	/**
	 * An existing bitmap under the same key is replaced.
	 */
	public void putCachMap(String key,Bitmap pBmp){
		
		mCachMap.put(key, pBmp);
	}
	
	/*获取更新URL*/
	public String getUpdateUrl(){
		return updateUrl;
	}
	/*设置更新URL*/
	public void setUpdateUrl(String updateUrl){
		this.updateUrl = updateUrl;
	}
	
	/*返回当前版本号*/
	public int getAppVersionId(){
		return appVersionId;
	}
	/*设置当前版本号*/
	public void setAppVersionId(int appVersionId){
		this.appVersionId = appVersionId;
	}
	

	/**
	 * @description: 未读消息对象
	 * @return
	 * @返回: UnReadMsgFriendCirclesCount
	 */
	public UnReadMsgFriendCirclesCount getUnReadMsg() {
		return unReadMsg;
	}
	
	public void setUnReadMsg(UnReadMsgFriendCirclesCount unReadMsg) {
		this.unReadMsg = unReadMsg;
	}
	
	public int getPicGridViewLength() {
		return picGridViewLength;
	}
	
	public void setPicGridViewLength(int picGridViewLength) {
		this.picGridViewLength = picGridViewLength;
	}
	
	public Map<String, String> getCommentDraftBox() {
		return commentDraftBox;
	}
	
	public void setCommentDraftBox(Map<String, String> commentDraftBox) {
		this.commentDraftBox = commentDraftBox;
	}
	
	/**
	 * Base address for API calls, built in onCreate from the stored server and port.
	 */
	public String getApiHead() {
		return apiHead;
	}
	
	public void setApiHead(String apiHead) {
		this.apiHead = apiHead;
	}
	
	public String getPort() {
		return port;
	}
	
	public void setPort(String port) {
		this.port = port;
	}
	
	public String getServer() {
		return server;
	}
	
	public void setServer(String server) {
		this.server = server;
	}
	
	public boolean isTouchImageBanner() {
		return isTouchImageBanner;
	}
	
	public void setTouchImageBanner(boolean isTouchImageBanner) {
		this.isTouchImageBanner = isTouchImageBanner;
	}
	
		
}// end of class
