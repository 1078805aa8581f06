/*
 * Drives a course player screen that streams a chapter, or plays a decrypted local file, in a
 * VideoView, with detail, note, share and cache panels below it. bindData or onNewIntent reads the
 * intent. AsyncCourseDetailTask fills mCaptureList and then starts AsyncVideoTask, whose URL goes
 * to startPlay; the prepared listener then starts the seek-bar and study-time threads. A chapter
 * change sends this activity a new intent with a position extra. Each network task posts the
 * stored uuid and ticket. An unexpected reply calls secondaryLogin with the number that
 * secondaryAction maps back to that task, up to five times in a row.
 */
package hq88.learn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hq88.learn.app.AppLearn;
import com.hq88.zhubao.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import hq88.learn.activity.base.ActivityFrame;
import hq88.learn.adapter.AdapterCourseCache;
import hq88.learn.adapter.AdapterCourseCapture;
import hq88.learn.adapter.AdapterCourseCaptureControlLayer;
import hq88.learn.adapter.AdapterCourseNote;
import hq88.learn.adapter.AdapterCourseShare;
import hq88.learn.downlond.DBOpenHelper;
import hq88.learn.downlond.FileDownloader;
import hq88.learn.downlond.FileEnDecryptManager;
import hq88.learn.downlond.FileService;
import hq88.learn.model.CaptureInfo;
import hq88.learn.model.CourseDetail;
import hq88.learn.model.CourseInfoEnjoy;
import hq88.learn.model.CourseNote;
import hq88.learn.model.CourseNoteItem;
import hq88.learn.model.CourseShare;
import hq88.learn.model.CourseShareComment;
import hq88.learn.model.CourseShares;
import hq88.learn.model.CourseVideo;
import hq88.learn.model.ModelRatingInfo;
import hq88.learn.model.ModelResultInt;
import hq88.learn.service.VideoCacheService;
import hq88.learn.utility.JsonUtil;
import hq88.learn.utility.LogUtil;
import hq88.learn.utility.NetWorkHelper;
import hq88.learn.utility.SimpleClient;
import hq88.learn.utility.StringUtils;
import hq88.learn.utility.Utils;
import hq88.learn.view.CustomProgressDialog;
import hq88.learn.view.MyCollegeGridView;
import hq88.learn.view.PullToRefreshViewOther;
import hq88.learn.view.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @explain 课程详情界面
 */
public class ActivityCourseDetail extends ActivityFrame implements
        SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener,
        AdapterCourseShare.CallBackShare {

    /**
     * Set to this activity in initVariable. Inner listeners and tasks use it for orientation
     * requests, intents and adapter construction.
     */
    private Activity ctx;// 上下文对象
    /**
     * Latest parsed course detail reply. The exam callback reads getIsExam from it at tap time, so
     * a later reload changes what that callback sees.
     */
    private CourseDetail _Detail;// 课程详情实体类

    /** 视频播放相关 */
    private String videoPath;// 课程目录中视频章节的路径
    private MediaPlayer mediaPlayer;// 视频播放器
    protected boolean flag_control;// 当前控制状态的标志
    private VideoView sv_video;// 视频播放画布
    private Map<String, Integer> mVideoIndexUuid;// 视频章节索引和集合
    /**
     * Server time from the video reply. AsyncVideoTask parses it as a long, and it is sent back
     * unchanged as beginTime in the study record.
     */
    private long beginTime;// 开始学习时间戳
    private long startTime;// 本地开始播放时间
    /**
     * Whole seconds counted by the thread in startTime, one per second while isTime is true.
     * stopPlay submits a record only when this exceeds 60, and the record sends it as studyTime.
     */
    private int studyTime;// 用户学习时间（单位：秒）
    private boolean isSilent = false;// 静音状态标识
    /**
     * Index into mCaptureList of the chapter being played. AsyncVideoTask, AsyncPutRecodeTask, the
     * exam callback and both chapter grids read it, so it must stay within the list size.
     */
    private int mVideoIndex = 0;// 视频章节索引
    /**
     * Chapter UUID passed in the intent. AsyncVideoTask resolves it to mVideoIndex once and then
     * sets it to null.
     */
    private String mVideoUuid;// 指定播放的章节UUID
    /**
     * Screen width in pixels at creation. The gesture handler sends drags that start in the left
     * half to brightness and all others to volume.
     */
    private int pixels_X;// 屏幕横向像素
    private SeekBar sb_video;// 视频播放进度条
    /**
     * Refreshed by getScreenSize at creation and on every configuration change, so after a
     * rotation width and height follow the new orientation. All video and control-layer sizing is
     * derived from these two values.
     */
    private int screenWidth, screenHeight;// 屏幕尺寸（宽度、高度）
    private AudioManager mAudioManager;// 音量管理
    /**
     * Fed by the touch listener on the playing layer; MyGestureDetector handles taps, double taps,
     * seek drags, brightness and volume.
     */
    private GestureDetector gestureDetector;// 播放界面手势
    /**
     * Indicator panels inside rl_state_change. changeStateChangeLayer hides all three before the
     * caller shows the one being changed.
     */
    private LinearLayout ll_play_progress, ll_brightness_change,
            ll_volume_change;// 快进/快退布局、屏幕亮度改变布局、声音改变布局
    /**
     * rl_control is the control layer that taps toggle and handler message 0 hides. rl_control_p
     * and rl_video are sized to the same area as the video frame.
     */
    private RelativeLayout rl_state_change, rl_control, rl_control_p;// 状态变化布局、整体控制界面布局
    /**
     * The window's own layout attributes. updateBrightness writes screenBrightness here and
     * reapplies them, and the gesture code reads the value back, treating -1 as the system
     * default.
     */
    private WindowManager.LayoutParams lp;// 调节亮度窗口参数
    private TextView tv_brightness_change, tv_volume_change;// 透明度改变数值、音量改变数值
    /**
     * bt_on locks gestures and is shown only in landscape; bt_on_1 is the unlock button that
     * appears while locked.
     */
    private ImageButton bt_play_portrait, bt_screen, bt_on, bt_on_1;// 播放暂停按钮、变换横竖屏按钮、锁屏按钮
    private TextView player_popupwindow_played_timeTX;// 已播放时长
    private TextView player_popupwindow_increase_timeTX;// 视频总时长
    private TextView tv_paly_count, tv_count_share_show, tv_all_count_show,
            tv_course_name, tv_Lecturer, tv_total, tv_title, tv_video_time;// 播放次数、分享数、章节数、课程名称、讲师名称、视频总长度、视频标题、视频已播放时长
    private TextView tv_rating;// 课程评分
    private ImageView iv_back, iv_back_playing_p;// 返回按钮、返回按钮_横屏
    private ImageView iv_course_icon_like_01, iv_course_icon_like_02;// 你可能喜欢的课程缩略图
    private TextView tv_course_name_like01, tv_course_name_like02,
            tv_score_like01, tv_score_like02, tv_techer_name_like01,
            tv_techer_name_like02, tv_course_num_like_01,
            tv_course_num_like_02;// 你可能喜欢的课程名称、讲师名称、评分和播放次数
    private LinearLayout ll_course_to_cache_space, ll_commit_share, ll_rating, ll_share_list,
            ll_no_share, ll_note_list, ll_no_note;
    private LinearLayout ll_edit_share, ll_commit_note, ll_bottom;
    private LinearLayout ll_note_back, ll_share_back;// 笔记、分享列表返回
    private LinearLayout ll_control_chapters_item;// 控制层章节列表容器
    private ListView lv_share_content, lv_course_note;// 分享列表、笔记列表
    private EditText et_edit_share, et_edit_note;// 分享和笔记编辑界面
    private TextView tv_commit_note;// 提交笔记文字
    private Button bt_course_to_cache_space;// 跳转到管理课程界面
    private ImageView iv_back_cache;// 缓存栏目返回
    private TextView tv_control_chapters;// 全部章节
    /**
     * chapterCachePosition is written by the cache grid click and read later by
     * AsyncVideoDownloanURLTask and serviceConnection, so it names the chapter those asynchronous
     * steps act on. amount_share and amount_note hold the server's total counts, which decide when
     * paging stops.
     */
    private int chapterCachePosition, shareTotalCount, amount_share, amount_note;
    /**
     * Text captured from the note and share editors at commit time. The tasks read these fields on
     * their background thread, not the editors.
     */
    private String noteContent, shareCommentContent;
    private double mScore;
    /** Dialog */
    private TextView mTvRatingNum;
    private PopupWindow pop;// 评分PopupWindow
    /**
     * Static, so it outlives this instance. The rating popup copies its label text here on submit,
     * and AsyncRatingTask sends it as the score parameter.
     */
    public static String myCode = null;// 评分分值
    /**
     * showPop mirrors whether the rating popup is shown and drives its toggle. isFromCache turns
     * on the encrypt and decrypt calls in the lifecycle methods and keeps completion from moving
     * to the next chapter.
     */
    private boolean showPop, isFromCache = false;
    /**
     * Wraps the per-user download table: encryption state, save paths, download flags and row
     * deletion, keyed by chapter UUID or file path.
     */
    private FileService fileService;// 管理缓存视频信息

    private TextView tv_time;// 当前时间显示控件

    /** 业务参数 */
    private String mCourseUuid, fragment_flag, clientType, shareUuid;// 课程的UUID
    /**
     * Resume position in milliseconds, computed from the intent's playTime seconds times 1000. It
     * is used only when the launch flag is recode.
     */
    private int mRecodeTime;// 课程播放的位置

    /** 标识*/
    private boolean flag_pop = true;
    /**
     * Set in onPause to five seconds before the current position, floored at zero; onResume seeks
     * there.
     */
    private int mHomePosition;// 当用户按Home键时，记录当前位置
    /**
     * Playback position in milliseconds with several writers: onPause, stopPlay, gesture seeks and
     * the landscape tap. onPrepared seeks to it only above 30 s, and AsyncPutRecodeTask sends it
     * in seconds.
     */
    private int mPosition;
    /**
     * Whether the last scale toggle chose SCREEN_FULL. Double tap and each rotation flip it.
     */
    private boolean isFullScreen = false;// 是否全屏
    /**
     * Set only in onConfigurationChanged from the new orientation. The back key, control layer,
     * scaling and brightness or volume gestures all branch on it.
     */
    private boolean landscape = false;// 是否横竖屏
    /**
     * Keeps the study-time thread looping. Clearing it ends that thread after its current
     * one-second sleep.
     */
    private boolean isTime = false;// 统计用户播放放时间
    /**
     * Keeps the playControlTime counter looping; handler message 0 clears it.
     */
    private boolean isControlTime = false;// 控制条显示时间
    /**
     * Keeps the seek-bar polling thread looping. stopPlay, the error and completion paths, the
     * load timeout and surfaceDestroyed clear it.
     */
    private boolean isRunning;// 播放状态
    /**
     * While true, taps only toggle the unlock button and drags are ignored. Returning to portrait
     * clears it in changeControlLayer.
     */
    private boolean lock;// 是否锁屏
    /**
     * One-based page numbers. Opening a tab resets its page to 1 with a fresh adapter, and each
     * footer pull requests the next page, whose items are appended.
     */
    private int pageNo_share = 1, pageNo_note = 1;// 当前页码
    /**
     * Set when a further page is requested and cleared when its reply succeeds, so a second footer
     * pull cannot request another page meanwhile.
     */
    private boolean isGet_note = false, isGet_share = false;// 是否正在获取列表
    private int isExam;// 是否有考试
    private String isCompany;// 是否是企业课程

    /** 切换动画 */
    Animation anima_in, anima_out;

    /** 数据处理 */
    private List<CaptureInfo> mCaptureList;// 课程目录中视频章节列表
    private String[] savePathDirs = {};
    private CourseShare _Info;
    /**
     * content is the new-share text and captureName the playing chapter's title shown in the
     * player. courseImagePath comes from the detail reply and is written into new cache rows.
     */
    private String content, captureName, courseName, courseImagePath = null;
    private TextView mRatingTv;
    /**
     * Adapters for the chapter grid under the player and the grid inside the control layer; both
     * highlight mVideoIndex and must be notified together.
     */
    private AdapterCourseCapture mCaptureAdapter;
    private AdapterCourseShare mShareAdapter;
    private AdapterCourseNote adapterCourseNote;
    private AdapterCourseCaptureControlLayer mCaptureControlLayer;
    /**
     * itemLocation is the adapter index of the share last liked or commented. dealZan or
     * dealCommentShare sets it, and those tasks read it in onPostExecute.
     */
    private int shareNewOrComment = 1, itemLocation;// 区分分享为新分享，1：新分享，2:分享的评论
    private List<CourseInfoEnjoy> mCourseInfoEnjoy;// 你可能喜欢的课程列表
    /**
     * First and second recommended courses from the detail reply. Each stays null when the reply
     * lists fewer, which decides which slots show placeholders and which taps do nothing.
     */
    private CourseInfoEnjoy courseInfoEnjoy01;
    private CourseInfoEnjoy courseInfoEnjoy02;
    private boolean flag;

    /** 图片加载与配置 */
    private ImageLoader imageLoader;// 图片资源
    /**
     * Private preferences file holding the login uuid and ticket sent with every request, plus
     * profile fields and the isRecoding flag.
     */
    private SharedPreferences pref;
    /**
     * Shared options for recommended-course thumbnails: course_bg for empty or failing URIs,
     * memory and disk caching, and a 50 ms fade-in.
     */
    private DisplayImageOptions options;

    /** 缓存栏目页 */
    private ProgressBar pb_disk_space;// 剩余空间进度条
    private GridView gv_course_cache_list;// 需要缓存的视频列表
    private TextView tv_course_cache_size_show;// 内存剩余空间数值显示
    /**
     * Reassigned from DBOpenHelper before each use; every access in this class happens inside a
     * block synchronized on this activity.
     */
    private SQLiteDatabase database;
    private AdapterCourseCache adapterCourseCache;
    private RelativeLayout rl_course_cache, rl_progress_before_play/* 视频获取缓冲界面 */, rl_video,
            rl_prepare/* 视频准备播放界面 */, rl_video_bein/* 视频播放中的界面 */, rl_title
            /* 标题布局 */, rl_center/* 中间切换 */;
    private ImageView iv_prepare_back, iv_prepare_paly;// 视频准备界面的播放/返回按钮(iv_prepare_back点击后跳转到上一界面)
    private LinearLayout ll_course_details,ll_course_note,ll_course_share;// 第一、二、三个tab的内容布局
    private RelativeLayout rl_course_details,rl_course_note,rl_course_share;// 详情、笔记、分享按钮
    private TextView tv_course_details,tv_course_note,tv_course_share;// “详情”、“笔记”、“分享”文字提示
    private View view_flag_01,view_flag_02,view_flag_03;// 底部导航划线提示
    private ScrollView scrollv_course_detail;// 第一个tab容器
    private LinearLayout ll_to_share;// 去分享按钮容器
    private TextView tv_to_note,tv_to_cache_video;// 去笔记和去缓存视频
    private TextView tv_share_show_count;// 分享的数量
    private MyCollegeGridView gv_chapter_item;// 章节列表
    private GridView gv_control_chapters_item;// 操作控制中提供的章节列表
    private RelativeLayout rl_course_content_title;// 详情按钮、分享按钮、笔记按钮的容器
    private FrameLayout fl_context_all, fl_video;
    /** 下拉刷新 */
    private PullToRefreshViewOther mPullToRefreshView_lv_share;// 下拉控件
    private PullToRefreshViewOther main_pull_refresh_view_lv_note;// 下拉笔记列表控件

    /** 客户端类型标识 */
    private static final String ANDROID = "android";// 原生端标识 Phone
    private static final String EBEN = "eben";// 原生端标识 Pad

    /** 原生端双击事件相关变量 */
    private static final long CLICK_INTERVAL = 300;
    /**
     * Static time of the last single press. onDown compares against it to detect a second press
     * within CLICK_INTERVAL.
     */
    private static long lastTimeonDoubleTap = 0;

    /**
     * Counts consecutive failed replies across all tasks. Each failure below five calls
     * secondaryLogin and increments it, and any successful reply resets it to zero.
     */
    private int secondaryLoginTimes = 0; // 当前重新登录次数，最多为5次

    /**
     * Order matters: initVariable sets the layout and screen size that initView needs,
     * initListener needs the views found there, and bindData starts loading only after the
     * listeners exist.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
        initView();
        initListener();
        bindData();
    }

    @Override
    protected void initVariable() {
        // The layout must be set before any findViewById in initView.
        setContentView(R.layout.activity_course_detail);
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ctx = this;
        // screenWidth must be known before initView sizes the video area.
        getScreenSize();
        pref = getSharedPreferences("learn", MODE_PRIVATE);
        pref.edit();
        setNeedBackGesture(false);
        // 获取屏幕的宽度
        DisplayMetrics mertics = new DisplayMetrics();
        // Width in pixels used as the brightness or volume split in gestures; getScreenSize fills
        // the separate screenWidth.
        getWindowManager().getDefaultDisplay().getMetrics(mertics);
        pixels_X = mertics.widthPixels;
        gestureDetector = new GestureDetector(this, new MyGestureDetector());
        // Keeps the window's attributes object so brightness changes can be written and reapplied
        // through updateBrightness.
        lp = getWindow().getAttributes();
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.course_bg)
                .showImageOnFail(R.drawable.course_bg).cacheInMemory(true)
                .cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(50))// 淡入
                .build();
        // Mounted volume roots; the download task builds each save path under element 0.
        savePathDirs = Utils.getVolumePathsList(this);
        /** 缓存栏目页变量 */
        fileService = new FileService(this);

    }

    @Override
    protected void initView() {
        // Every lookup below depends on the layout set in initVariable; findViewById returns null
        // for an id that layout lacks.
        fl_context_all = (FrameLayout) findViewById(R.id.fl_context_all);
        rl_course_content_title = (RelativeLayout) findViewById(R.id.rl_course_content_title);
        ll_course_details = (LinearLayout) findViewById(R.id.ll_course_details);
        ll_course_note = (LinearLayout) findViewById(R.id.ll_course_note);
        ll_course_share = (LinearLayout) findViewById(R.id.ll_course_share);
        rl_course_cache = (RelativeLayout) findViewById(R.id.rl_course_cache);
        rl_course_details = (RelativeLayout) findViewById(R.id.rl_course_details);
        rl_course_note = (RelativeLayout) findViewById(R.id.rl_course_note);
        rl_course_share = (RelativeLayout) findViewById(R.id.rl_course_share);
        tv_course_details = (TextView) findViewById(R.id.tv_course_details);
        tv_course_note = (TextView) findViewById(R.id.tv_course_note);
        tv_course_share = (TextView) findViewById(R.id.tv_course_share);
        view_flag_01 = findViewById(R.id.view_flag_01);
        view_flag_02 = findViewById(R.id.view_flag_02);
        view_flag_03 = findViewById(R.id.view_flag_03);
        tv_course_name = (TextView) findViewById(R.id.tv_course_name);
        tv_Lecturer = (TextView) findViewById(R.id.tv_Lecturer);
        tv_paly_count = (TextView) findViewById(R.id.tv_paly_count);
        tv_count_share_show = (TextView) findViewById(R.id.tv_count_share_show);
        tv_all_count_show = (TextView) findViewById(R.id.tv_all_count_show);
        gv_chapter_item = (MyCollegeGridView) findViewById(R.id.gv_chapter_item);
        iv_course_icon_like_01 = (ImageView) findViewById(R.id.iv_course_icon_like_01);
        iv_course_icon_like_02 = (ImageView) findViewById(R.id.iv_course_icon_like_02);
        tv_course_name_like01 = (TextView) findViewById(R.id.tv_course_name_like01);
        tv_course_name_like02 = (TextView) findViewById(R.id.tv_course_name_like02);
        tv_techer_name_like01 = (TextView) findViewById(R.id.tv_techer_name_like01);
        tv_techer_name_like02 = (TextView) findViewById(R.id.tv_techer_name_like02);
        tv_score_like01 = (TextView) findViewById(R.id.tv_score_like01);
        tv_score_like02 = (TextView) findViewById(R.id.tv_score_like02);
        ll_rating = (LinearLayout) findViewById(R.id.ll_rating);
        tv_rating = (TextView) findViewById(R.id.tv_rating);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_course_num_like_01 = (TextView) findViewById(R.id.tv_course_num_like_01);
        tv_course_num_like_02 = (TextView) findViewById(R.id.tv_course_num_like_02);
        ll_to_share = (LinearLayout) findViewById(R.id.ll_to_share);
        tv_to_note = (TextView) findViewById(R.id.tv_to_note);
        tv_to_cache_video = (TextView) findViewById(R.id.tv_to_cache_video);
        tv_share_show_count = (TextView) findViewById(R.id.tv_share_show_count);
        scrollv_course_detail = (ScrollView) findViewById(R.id.scrollv_course_detail);
        lv_course_note = (ListView) findViewById(R.id.lv_course_note);
        ll_no_note = (LinearLayout) findViewById(R.id.ll_no_note);
        ll_note_list = (LinearLayout) findViewById(R.id.ll_note_list);
        et_edit_note = (EditText) findViewById(R.id.et_edit_note);
        ll_commit_note = (LinearLayout) findViewById(R.id.ll_commit_note);
        tv_commit_note = (TextView) findViewById(R.id.tv_commit_note);
        ll_note_back = (LinearLayout) findViewById(R.id.ll_note_back);
        main_pull_refresh_view_lv_note = (PullToRefreshViewOther) findViewById(R.id.main_pull_refresh_view_lv_note);
        ll_no_share = (LinearLayout) findViewById(R.id.ll_no_share);
        ll_share_list = (LinearLayout) findViewById(R.id.ll_share_list);
        lv_share_content = (ListView) findViewById(R.id.lv_share_content);
        et_edit_share = (EditText) findViewById(R.id.et_edit_share);
        ll_commit_share = (LinearLayout) findViewById(R.id.ll_commit_share);
        ll_edit_share = (LinearLayout) findViewById(R.id.ll_edit_share);
        mPullToRefreshView_lv_share = (PullToRefreshViewOther) findViewById(R.id.main_pull_refresh_view_lv_share);
        ll_share_back = (LinearLayout) findViewById(R.id.ll_share_back);
        iv_back_cache = (ImageView) findViewById(R.id.iv_back_cache);
        gv_course_cache_list = (GridView) findViewById(R.id.gv_course_cache_list);
        ll_course_to_cache_space = (LinearLayout) findViewById(R.id.ll_course_to_cache_space);
        bt_course_to_cache_space = (Button) findViewById(R.id.bt_course_to_cache_space);
        tv_course_cache_size_show = (TextView) findViewById(R.id.tv_course_cache_size_show);
        pb_disk_space = (ProgressBar) findViewById(R.id.pb_disk_space);

        /** 播放有关ID */
        rl_progress_before_play = (RelativeLayout) findViewById(R.id.rl_progress_before_play);
        rl_video = (RelativeLayout) findViewById(R.id.rl_video);
        sv_video = (VideoView) findViewById(R.id.sv_Video);
        sb_video = (SeekBar) findViewById(R.id.sb_video);
        bt_play_portrait = (ImageButton) findViewById(R.id.bt_play_portrait);
        rl_control = (RelativeLayout) findViewById(R.id.rl_control);// 控制层
        rl_control_p = (RelativeLayout) findViewById(R.id.rl_control_p);
        rl_prepare = (RelativeLayout) findViewById(R.id.rl_prepare);
        iv_prepare_paly = (ImageView) findViewById(R.id.iv_prepare_paly);
        iv_prepare_back = (ImageView) findViewById(R.id.iv_prepare_back);
        rl_video_bein = (RelativeLayout) findViewById(R.id.rl_video_bein);
        iv_back_playing_p = (ImageView) findViewById(R.id.iv_back_playing_p);
        rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        gv_control_chapters_item = (GridView) findViewById(R.id.gv_control_chapters_item);
        rl_center = (RelativeLayout) findViewById(R.id.rl_center);
        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        rl_state_change = (RelativeLayout) findViewById(R.id.rl_state_change);
        ll_volume_change = (LinearLayout) findViewById(R.id.ll_volume_change);
        ll_brightness_change = (LinearLayout) findViewById(R.id.ll_brightness_change);
        ll_play_progress = (LinearLayout) findViewById(R.id.ll_play_progress);
        tv_volume_change = (TextView) findViewById(R.id.tv_volume_change);
        tv_brightness_change = (TextView) findViewById(R.id.tv_brightness_change);
        tv_total = (TextView) findViewById(R.id.tv_video_total);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_video_title);
        tv_video_time = (TextView) findViewById(R.id.tv_video_time);
        tv_control_chapters = (TextView) findViewById(R.id.tv_control_chapters);
        ll_control_chapters_item = (LinearLayout) findViewById(R.id.ll_control_chapters_item);
        fl_video = (FrameLayout) findViewById(R.id.fl_video);
        bt_screen = (ImageButton) findViewById(R.id.bt_screen);
        findViewById(R.id.vv_video);

        bt_on = (ImageButton) findViewById(R.id.bt_lock);
        bt_on_1 = (ImageButton) findViewById(R.id.bt_lock_1);
        player_popupwindow_played_timeTX = (TextView) findViewById(R.id.player_popupwindow_played_timeTX);// 已播放的时长
        player_popupwindow_increase_timeTX = (TextView) findViewById(R.id.player_popupwindow_increase_timeTX);
        ll_play_progress = (LinearLayout) findViewById(R.id.ll_play_progress);
        ll_play_progress.setVisibility(View.GONE);

        // 竖屏时视频区域按16:9设置
        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) fl_video.getLayoutParams();// FrameLayout
        // The portrait video area is full width at 16:9. E.g. 1080 px wide gives 1080*9/16 = 607
        // px high after integer division.
        lParams.width = screenWidth;
        lParams.height = lParams.width * 9 / 16;
        fl_video.setLayoutParams(lParams);
        sv_video.setLayoutParams(lParams);

        // The control layer and rl_video take the same width and 16:9 height, so the controls
        // cover the video exactly.
        RelativeLayout.LayoutParams _lParams = (RelativeLayout.LayoutParams) rl_control_p
                .getLayoutParams();// 控制界面
        _lParams.width = screenWidth;
        _lParams.height = lParams.width * 9 / 16;
        rl_control_p.setLayoutParams(_lParams);
        rl_video.setLayoutParams(_lParams);

        // On first layout the control layer is normally hidden, so the else branch shows it and
        // posts hideThread to hide it after 3 s.
        if (rl_control.getVisibility() == View.VISIBLE) {
            rl_control.setVisibility(View.INVISIBLE);
        } else {
            rl_control.setVisibility(View.VISIBLE);
            mHandler.postDelayed(hideThread, 3000);
        }
        // Playback is prepared behind the prepare overlay, whose play button swaps in
        // rl_video_bein. The detail panel stays hidden until AsyncCourseDetailTask finishes.
        rl_prepare.setVisibility(View.VISIBLE);
        rl_video_bein.setVisibility(View.INVISIBLE);
        ll_course_details.setVisibility(View.INVISIBLE);
    }

    @SuppressLint("NewApi")
    @Override
    protected void initListener() {
        lv_course_note.setOnScrollListener(new MyOnScrollListener());
        lv_share_content.setOnScrollListener(new MyOnScrollListener());
        // Three cases: pause when playing, resume when a position exists, otherwise reload
        // videoPath from scratch.
        bt_play_portrait.setOnClickListener(new View.OnClickListener() {// 竖屏
                    @Override
                    public void onClick(View v) {
                        try {
                            // Pauses only when the video is playing and reports that it can pause.
                            if (sv_video.isPlaying() && sv_video.canPause()) {
                                bt_play_portrait
                                        .setImageResource(R.drawable.play_pause_p);
                                sv_video.pause();
                            } else if (sv_video.getCurrentPosition() > 0) {
                                bt_play_portrait
                                        .setImageResource(R.drawable.play_start_p);
                                sv_video.start();
                            } else {
                                // With nothing loaded, the overlay is shown with its 30 s
                                // auto-hide. If it is already up, handler message 2 is scheduled
                                // for 15 s later and stops playback if the overlay is still
                                // visible then.
                                if (rl_progress_before_play.getVisibility() == View.GONE) {
                                    showProgressDialog();// 显示加载进度条
                                } else {
                                    Timer _Timer = new Timer();
                                    _Timer.schedule(new TimerTask() {
                                        @Override
                                        public void run() {// 15秒后还未加载完成，进行“重试”操作
                                            mHandler.sendEmptyMessage(2);// 重试

                                        }
                                    }, 15000);

                                }

                                // Resets counters, player and seek bar before the URI is handed
                                // over again, so the prepared listener starts from a clean state.
                                isRunning = false;
                                sv_video.destroyDrawingCache();// 停止播放
                                sv_video.stopPlayback();
                                sb_video.setProgress(0);

                                sv_video.setVideoURI(Uri.parse(videoPath));
                                sv_video.requestFocus();

                            }
                            mHandler.postDelayed(hideThread, 3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // removeCallbacks drops every pending hideThread, including the one posted
                        // in the try block, so only one 3 s hide remains after the next line.
                        mHandler.removeCallbacks(hideThread);
                        mHandler.postDelayed(hideThread, 3000);
                    }
                });

        // Only requests an orientation; onConfigurationChanged does the resizing when the new
        // configuration arrives.
        bt_screen.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                LogUtil.e("screen:" + ctx.getRequestedOrientation());
                if (!landscape)// 竖屏时点击全屏
                    ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    // 屏幕是横屏
                    ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // Locking hides the control layer and leaves only the unlock button visible.
        bt_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lock = true;
                bt_on_1.setVisibility(View.VISIBLE);
                rl_control.setVisibility(View.INVISIBLE);
            }
        });

        bt_on_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lock = false;
                bt_on_1.setVisibility(View.GONE);
                rl_control.setVisibility(View.VISIBLE);
            }
        });

        // All taps and drags on the playing layer go to the gesture detector; onDown returns true,
        // so the detector receives the rest of each gesture.
        rl_video_bein.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // 缓存列表点击
        gv_course_cache_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Stores the tapped index for the download task or service callback that follows
                // asynchronously.
                chapterCachePosition = position;
                String captureUuid = mCaptureList.get(chapterCachePosition)
                        .getChapterUuid();
                // Adapter states: 0 is not cached, so caching starts; 1 is in progress, so it is
                // cancelled; 2 is finished and only shows a toast.
                Map<Integer, Integer> stateList = adapterCourseCache
                        .getStateMap();
                int stateCache = stateList.get(chapterCachePosition);// 当前位置的状态
                if (stateCache == 0) {
                    // Free space on the first volume and a wifi connection are both required
                    // before the URL is fetched.
                    if (hasEnoughSpace()) {
                        try {
                            if (NetWorkHelper.isWifiDataEnable(ActivityCourseDetail.this)) {
                                new AsyncVideoDownloanURLTask().execute();
                            } else {
                                Toast.makeText(ActivityCourseDetail.this, "\u8bf7\u5728wifi\u73af\u5883\u4e0b\u8fdb\u884c\uff01", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        Toast.makeText(ActivityCourseDetail.this, "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff01",
                                Toast.LENGTH_SHORT).show();
                    }
                } else if (stateCache == 1) {
                    // 取消缓存
                    adapterCourseCache.getStateMap().put(
                            chapterCachePosition, 0);
                    // The grid shows the cancelled state at once, before the file and row are
                    // removed.
                    adapterCourseCache.notifyDataSetChanged();
                    // A paused download (0) is removed here directly. An active one is handed to
                    // VideoCacheService through serviceConnection, which stops it first and then
                    // deletes.
                    int isDownloading = fileService
                            .getIsDownLoadingState(captureUuid);// 查询当前下载状态：1.正在下载，0.暂停
                    if (isDownloading == 0) {
                        String savePath = fileService
                                .getSavePathWhereChapterUuid(captureUuid);// 通过章节uuid获取当前章节的保存路径
                        if (savePath != null) {
                            File data = new File(savePath);
                            if (data.exists()) {
                                data.delete();
                            }
                        }
                        fileService.deleteWhereChapterUuid(captureUuid);
                        Toast.makeText(ActivityCourseDetail.this, "\u7f13\u5b58\u5df2\u53d6\u6d88",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        bindService(new Intent(ActivityCourseDetail.this,
                                VideoCacheService.class), serviceConnection,
                                Context.BIND_AUTO_CREATE);
                    }
                } else if (stateCache == 2) {
                    Toast.makeText(ActivityCourseDetail.this, "\u5df2\u5b8c\u6210\u7f13\u5b58",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_back.setOnClickListener(new MyOnClickListener());
        iv_back_playing_p.setOnClickListener(new MyOnClickListener());
        iv_prepare_back.setOnClickListener(new MyOnClickListener());
        ll_rating.setOnClickListener(new MyOnClickListener());
        iv_prepare_paly.setOnClickListener(new MyOnClickListener());
        tv_control_chapters.setOnClickListener(new MyOnClickListener());
        rl_course_details.setOnClickListener(new MyOnClickListener());
        rl_course_note.setOnClickListener(new MyOnClickListener());
        rl_course_share.setOnClickListener(new MyOnClickListener());
        ll_commit_note.setOnClickListener(new MyOnClickListener());
        ll_commit_share.setOnClickListener(new MyOnClickListener());
        iv_course_icon_like_01.setOnClickListener(new MyOnClickListener());
        iv_course_icon_like_02.setOnClickListener(new MyOnClickListener());
        ll_to_share.setOnClickListener(new MyOnClickListener());
        tv_to_note.setOnClickListener(new MyOnClickListener());
        tv_to_cache_video.setOnClickListener(new MyOnClickListener());
        ll_note_back.setOnClickListener(new MyOnClickListener());
        ll_share_back.setOnClickListener(new MyOnClickListener());
        iv_back_cache.setOnClickListener(new MyOnClickListener());
        bt_course_to_cache_space.setOnClickListener(new MyOnClickListener());
        gv_chapter_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The last cell of this grid does not switch chapters; every other cell does.
                if (position != mCaptureAdapter.getCount() - 1) {
                    selectChapter(position);
                }
            }
        });

        // Every cell of the in-player chapter grid switches chapter.
        gv_control_chapters_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                selectChapter(position);
            }
        });

        sv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    LogUtil.e("Prepared:width:" + mp.getVideoWidth()
                            + ",height:" + mp.getVideoHeight());
                    // An empty or blank videoPath closes the screen instead of playing.
                    if (videoPath.equals("") || videoPath.trim().equals("")
                            || videoPath == null) {// 非法路径，直接退出播放界面
                        if (rl_progress_before_play.getVisibility() == View.VISIBLE)
                            rl_progress_before_play.setVisibility(View.GONE);
                        showMsg("\u89c6\u9891\u8d44\u6e90\u51fa\u9519\uff01");
                        finish();
                    } else {
                        sv_video.start();// 播放
                        // Resumes only when the saved position exceeds 30 s. E.g. 25000 ms plays
                        // from the start, while 45000 ms seeks to 0:45.
                        if (mPosition > 30000) {// 上次播放位置大于30秒才进行跳转
                            sv_video.seekTo(mPosition);// 跳转到上次播放的位置
                            LogUtil.e("mPosition:" + mPosition);
                        }

                        // Duration in milliseconds, shown both after the elapsed time and in the
                        // drag popup.
                        long total = sv_video.getDuration();
                        tv_total.setText("/"
                                + StringUtils.generateTime(total));
                        player_popupwindow_increase_timeTX
                                .setText(StringUtils.generateTime(total));

                        if (rl_progress_before_play.getVisibility() == View.VISIBLE) {
                            rl_progress_before_play.setVisibility(View.GONE);// 准备完成隐藏加载条
                        }
                        // Starts the seek-bar poll and then the study counter, which restarts
                        // studyTime at zero for each prepared video.
                        handleSeekBar();// 视频进度条处理
                        startTime();// 学习时间统计

                        tv_title.setText(captureName);
                        // Highlights the playing chapter in both grids.
                        mCaptureAdapter.setSelectedPosition(mVideoIndex);
                        mCaptureControlLayer.setSelectedPosition(mVideoIndex);
                        mCaptureControlLayer.notifyDataSetChanged();
                        mCaptureAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // While the prepare overlay is still up, playback is held paused until
                // iv_prepare_paly starts it.
                if (rl_prepare.getVisibility() == View.VISIBLE) {
                    sv_video.pause();// 准备界面仍显示时暂停播放
                }
            }
        });

        // Hides the loading overlay, stops the player and resets the seek bar, then shows a toast
        // and returns true.
        sv_video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                try {
                    if (rl_progress_before_play.getVisibility() == View.VISIBLE) {
                        rl_progress_before_play.setVisibility(View.GONE);
                    }
                    isRunning = false;
                    sv_video.destroyDrawingCache();
                    sv_video.stopPlayback();
                    sb_video.setProgress(0);
                    Log.i("yafend", "error:width:" + mp.getVideoWidth() + ",height:" + mp.getVideoHeight()
                            + ",what:" + what + ",extra:" + extra);
                    LogUtil.e("error:width:" + mp.getVideoWidth() + ",height:" + mp.getVideoHeight() + ",what:" + what + ",extra:" + extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showMsg("\u64ad\u653e\u51fa\u9519\uff01");
                return true;
            }
        });

        sv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Local files stop and re-encrypt at the end. Online chapters advance until the
                // last one: with 5 chapters, index 3 goes to nextVideo, while index 4 stops and
                // resets the index to 0.
                if (isFromCache) {// 播放缓存视频结束后，不用切换章节
                    // Re-encrypts the local file as soon as it finishes playing.
                    encryptViewFile();
                    isTime = false;
                    sv_video.getDuration();
                    isRunning = false;
                    sv_video.destroyDrawingCache();// 停止播放
                    sv_video.stopPlayback();
                    sb_video.setProgress(0);

                    bt_play_portrait.setImageResource(R.drawable.play_pause_p);

                    // Returns to portrait when playback in landscape ends.
                    if (landscape) {
                        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 切换竖屏
                    }
                } else {// 播放在线视频结束，根据章节列表来播放
                    if (mVideoIndex < mCaptureList.size() - 1) {
                        nextVideo();// 如果不是最后一章节，当前播放结束自动播放下一章节
                    } else {
                        stopPlay();
                        bt_play_portrait
                                .setImageResource(R.drawable.play_pause_p);
                        mVideoIndex = 0;
                        if (landscape) {
                            ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 切换竖屏
                        }
                    }
                }

            }
        });

        fl_video.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves touches on the video frame unconsumed.
                return false;
            }
        });

        /** 处理分享上拉加载请求 */
        mPullToRefreshView_lv_share
                .setOnFooterRefreshListener(new PullToRefreshViewOther.OnFooterRefreshListener() {
                    @Override
                    public void onFooterRefresh(
                            PullToRefreshViewOther pullToRefreshView) {
                        // Loads more shares only while fewer items are shown than the server total
                        // and no page is pending. E.g. 20 of 35 shown requests the next page;
                        // otherwise the footer closes with a toast.
                        if ((mShareAdapter.getList().size()) < amount_share
                                && !isGet_share) {
                            pageNo_share++;
                            isGet_share = true;
                            if (NetWorkHelper.isNetworkAvailable(ActivityCourseDetail.this)) {
                                new AsyncShareTask().execute();
                            } else {
                                Toast.makeText(ActivityCourseDetail.this,
                                        getString(R.string.net_access_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            mPullToRefreshView_lv_share
                                    .onFooterRefreshComplete();
                            Toast.makeText(ActivityCourseDetail.this, "\u6ca1\u6709\u66f4\u591a\u4e86\uff01",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        /** 处理笔记上拉加载请求 */
        main_pull_refresh_view_lv_note
                .setOnFooterRefreshListener(new PullToRefreshViewOther.OnFooterRefreshListener() {
                    @Override
                    public void onFooterRefresh(
                            PullToRefreshViewOther pullToRefreshView) {
                        // Same paging rule for notes, using adapterCourseNote, amount_note and
                        // isGet_note.
                        if ((adapterCourseNote.getList().size()) < amount_note
                                && !isGet_note) {
                            pageNo_note++;
                            isGet_note = true;
                            if (NetWorkHelper.isNetworkAvailable(ActivityCourseDetail.this)) {
                                new AsyncGetNoteListTask().execute();
                            } else {
                                Toast.makeText(ActivityCourseDetail.this,
                                        getString(R.string.net_access_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            main_pull_refresh_view_lv_note
                                    .onFooterRefreshComplete();
                            Toast.makeText(ActivityCourseDetail.this, "\u6ca1\u6709\u66f4\u591a\u4e86\uff01",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    protected void bindData() {
        DisplayMetrics mertics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mertics);
        // Width in dp is pixels divided by density: 1536 px at density 2.0 gives 768 and the pad
        // type EBEN, while 1080 px at 3.0 gives 360 and ANDROID. The value goes out as clientType
        // in study records.
        int displayWidth = (int) (mertics.widthPixels / mertics.density);
        if (displayWidth >= 768) {
            clientType = EBEN;
        } else {
            clientType = ANDROID;
        }
        Intent mIntent = getIntent();
        if (mIntent != null) {
            // A cached launch skips all network loading and plays the file at savePath directly.
            if (mIntent.getBooleanExtra("isFromCache", false)) {// 本地缓存的视频
                rl_prepare.setVisibility(View.GONE);
                rl_video_bein.setVisibility(View.VISIBLE);
                isFromCache = true;
                videoPath = mIntent.getStringExtra("savePath");
                fl_context_all.setVisibility(View.INVISIBLE);// 播放的时候防止第一帧有视频，就直接播放，不属于可控播放
                // The file must be decrypted before startPlay hands its path to the player.
                decryptViewFile();// 解密
                startPlay(videoPath);// 播放缓存视频
            } else {
                // Online launch: the extras select the course, an optional chapter and a resume
                // time.
                fragment_flag = mIntent.getStringExtra("flag");
                mCourseUuid = mIntent.getStringExtra("courseUuid");
                isCompany = mIntent.getStringExtra("isCompany");
                isExam = mIntent.getIntExtra("isExam", 0);
                courseName = mIntent.getStringExtra("courseName");
                mVideoUuid = mIntent.getStringExtra("chapterUuid");
                mScore = mIntent.getDoubleExtra("score", 0);
                // playTime is seconds as a string, and an empty or missing value becomes 0. E.g.
                // 95 gives 95000 ms.
                mRecodeTime = Integer.parseInt(!"".equals(mIntent.getStringExtra("playTime"))
                        && mIntent.getStringExtra("playTime") != null ? mIntent.getStringExtra("playTime") : "0") * 1000;
                // Without a network only a toast is shown and nothing loads.
                if (NetWorkHelper.isNetworkAvailable(ctx)) {
                    new AsyncCourseDetailTask().execute();
                } else {
                    showMsg(getString(R.string.net_access_error));
                }
                // A missing or empty course UUID closes the screen.
                if (mCourseUuid == null || mCourseUuid.equals("")) {
                    showMsg("\u6253\u5f00\u9519\u8bef\uff01");
                    finish();
                }

                // Only the recode flag resumes; other launches keep mPosition at its current
                // value.
                if ("recode".equals(fragment_flag))// 课程来源于上次播放
                    mPosition = mRecodeTime;// 设置指定播放位置
                mPullToRefreshView_lv_share.setIsUpdataUp(false);// 不显示上次刷新时间
                main_pull_refresh_view_lv_note.setIsUpdataUp(false);

            }
        } else {
            // Without an intent the screen closes after a toast.
            showMsg("\u83b7\u53d6\u89c6\u9891\u8d44\u6e90\u5931\u8d25\uff01");
            finish();
        }
    }

    @Override
    protected void onPause() {
        // Saves the position and a resume point five seconds earlier: 62000 ms gives 57000, and
        // 3000 ms gives 0.
        mPosition = sv_video.getCurrentPosition();
        mHomePosition = mPosition > 5000 ? mPosition - 5000 : 0;
        // stopPlay may submit a study record before the screen is left.
        if (sv_video.isPlaying()) {
            stopPlay();
        }
        // A local file is re-encrypted whenever the screen goes to the background.
        if (isFromCache) {
            encryptViewFile();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Encrypts the local file again on destroy as well.
        if (isFromCache) {
            encryptViewFile();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Decrypts the local file again because onPause encrypted it.
        if (isFromCache) {
            decryptViewFile();
        }
        // Seeks to the resume point saved in onPause.
        sv_video.seekTo(mHomePosition);// 回到Home中，从新设置其位置
        // 缓存栏目可见时刷新缓存状态
        if (rl_course_cache.getVisibility() == View.VISIBLE) {
            // Chapter cache states may change while the screen is away, so they are rebuilt from
            // the per-user table named filedownlog plus the uuid with its hyphens removed.
            String uuid = pref
                    .getString("uuid", "").replace("-", "");
            Cursor cursor;
            // Uses the same lock as the other database blocks in this class.
            synchronized (this) {
                database = DBOpenHelper.getinstance(this)
                        .getReadableDatabase();
                // If the query fails, for example because the table does not exist yet, the table
                // is created and queried again.
                try {
                    cursor = database
                            .rawQuery(
                                    "select chapterTitle, chapterUuid, downPath, downlondState, totalSize, progressSize from filedownlog"
                                            + uuid, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    database
                            .execSQL(
                                    "CREATE TABLE IF NOT EXISTS filedownlog"
                                            + uuid
                                            + " (_id integer primary key autoincrement, chapterTitle, chapterUuid, courseImagePath, downPath, downlondState INTEGER, totalSize, progressSize, savePath, isDownloading, encryptionState, thread_01, thread_02, thread_03, thread_04)");
                    cursor = database
                            .rawQuery(
                                    "select chapterTitle, chapterUuid, downPath, downlondState, totalSize, progressSize from filedownlog"
                                            + uuid, null);
                }
            }
            Map<Integer, Integer> mCaptureState = new HashMap<>();// 保存视频课程包含的所有章节的下标及其对应的缓存状态
            if (mCaptureList != null && mCaptureList.size() != 0) {
                for (int i = 0; i < mCaptureList.size(); i++) {
                    // Rewinds the cursor so each chapter scans all rows. A non-matching row writes
                    // 0, and a match overwrites it with the row's state and stops the scan. E.g.
                    // chapters A and B with one row for B in state 2 give {0:0, 1:2}.
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        String chapterUuid = cursor.getString(1);
                        int downlondState = cursor.getInt(3);
                        if (mCaptureList.get(i).getChapterUuid()
                                .equals(chapterUuid)) {
                            mCaptureState.put(i, downlondState);
                            break;// 找到就跳出
                        }
                        mCaptureState.put(i, 0);
                    }
                }

                cursor.close();// 关闭游标
                // An empty cursor leaves the map empty, so every chapter is then set to 0.
                if (mCaptureState.size() == 0 || mCaptureState == null) {
                    for (int i = 0; i < mCaptureList.size(); i++) {
                        mCaptureState.put(i, 0);
                    }
                }
                // A new adapter receives the fresh state map, which the cache click handler later
                // reads and edits.
                adapterCourseCache = new AdapterCourseCache(
                        ActivityCourseDetail.this, mCaptureList,
                        mCaptureState);// 带入状态集合
                gv_course_cache_list.setAdapter(adapterCourseCache);
            }
        }

    }

    @SuppressLint("NewApi")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent.
        setIntent(intent);
        // Same local-file path as bindData.
        if (intent.getBooleanExtra("isFromCache", false)) {// 本地缓存的视频
            rl_prepare.setVisibility(View.GONE);
            rl_video_bein.setVisibility(View.VISIBLE);
            isFromCache = true;
            videoPath = intent.getStringExtra("savePath");
            fl_context_all.setVisibility(View.INVISIBLE);// 播放的时候防止第一帧有视频，就直接播放，不属于可控播放
            decryptViewFile();// 解密
            startPlay(videoPath);// 播放缓存视频
        } else {
            fragment_flag = intent.getStringExtra("flag");
            // A course flag comes from the recommended-course taps: position and index reset to 0
            // and the full detail load runs again.
            if ("course".equals(fragment_flag)) {// 打开另一门课程
                // 显示准备播放界面，隐藏播放中界面
                rl_prepare.setVisibility(View.VISIBLE);
                rl_video_bein.setVisibility(View.INVISIBLE);
                mPosition = 0;
                mVideoIndex = 0;
                mCourseUuid = intent.getStringExtra("courseUuid");
                isCompany = intent.getStringExtra("isCompany");
                isExam = intent.getIntExtra("isExam", 0);
                courseName = intent.getStringExtra("courseName");
                mVideoUuid = intent.getStringExtra("chapterUuid");
                mScore = intent.getFloatExtra("score", 0);
                mRecodeTime = Integer.parseInt(!"".equals(intent
                        .getStringExtra("playTime")) && intent
                        .getStringExtra("playTime") != null ? intent
                        .getStringExtra("playTime") : "0") * 1000;
                if (NetWorkHelper.isNetworkAvailable(ctx)) {
                    new AsyncCourseDetailTask().execute();
                } else {
                    showMsg(getString(R.string.net_access_error));
                }
            } else {
                // Any other intent is a chapter change from selectChapter or nextVideo. The
                // existing mCaptureList is reused, and only the video URL is fetched for the new
                // index.
                mVideoIndex = intent.getIntExtra("position", 0);
                new AsyncVideoTask().execute();
            }
        }
    }

    /**
     * Turns the number a task passed to secondaryLogin into a new task of the same kind. Numbers 0
     * to 7 and 9 are mapped; 8 is not, nor are the like and download-URL tasks. It always returns
     * 0.
     */
    @Override
    public int secondaryAction(int flag) {
        switch (flag) {
        // 课程详情
            case 0:
                new AsyncCourseDetailTask().execute();
                break;
            // 视频
            case 1:
                new AsyncVideoTask().execute();
                break;
            // 取得分享列表
            case 2:
                new AsyncShareTask().execute();
                break;
            // 添加分享
            case 3:
                new AsyncSharePutTask().execute();
                break;
            // 评分
            case 4:
                new AsyncRatingTask().execute();
                break;
            // 添加学习记录
            case 5:
                new AsyncPutRecodeTask().execute();
                break;
            // 取得笔记列表
            case 6:
                new AsyncGetNoteListTask().execute();
                break;
            // 添加笔记
            case 7:
                new AsyncPutNoteTask().execute();
                break;
            // 分享评论
            case 9:
                new AsyncShareCommentTask().execute();
                break;
        }
        return 0;
    }

    /** 缓存栏目页 */

    /** 判断剩余的空间，是否能缓存数据 */
    private boolean hasEnoughSpace() {
        // Uses only the first volume. Returns true when its available size exceeds 0.2 in the unit
        // the cache page prints with its G suffix.
        String[] paths = Utils.getVolumePathsList(this);
        float avaliableSize = Utils.getstorageAvaliableSize(paths[0]);
        if (avaliableSize > 0.2F) {
            return true;
        } else {
            return false;
        }
    }

    /** 加密 */
    private void encryptViewFile() {
        // 查询文件是加密的还是未加密
        int encryptionState = fileService.getEncryptionState(videoPath);
        // encryptionState 0 means the file is stored plain. The stored state becomes 1 only when
        // encryption succeeds, so a failed attempt is tried again on the next call.
        if (encryptionState == 0) {
            FileEnDecryptManager manager = new FileEnDecryptManager();
            boolean isEncryptFile = manager.encryptFile(videoPath);
            if (isEncryptFile)
                fileService.updateEncryptionState_savePath(videoPath, 1);// 更新加密状态
        }
    }

    /** 解密 */
    private void decryptViewFile() {
        int isEncryptFile = fileService.getEncryptionState(videoPath);
        // Mirror of encryptViewFile: decrypts only a file recorded as 1, and records 0 only on
        // success.
        if (isEncryptFile == 1) {
            FileEnDecryptManager manager = new FileEnDecryptManager();
            boolean isDecryptFile = manager.decryptFile(videoPath);
            if (isDecryptFile)
                fileService.updateEncryptionState_savePath(videoPath, 0);// 更新加密状态
        }
    }

    /**
     * The seek bar's max is the duration in ms, so progress equals position. A new thread updates
     * it once a second while isRunning, skips updates while the bar is pressed, and sends message
     * 1 so the labels change on the main thread.
     */
    private void handleSeekBar() {
        // 视频进度条处理
        isRunning = true;
        sb_video.setOnSeekBarChangeListener(onSeekBarChangeListener);
        sb_video.setMax(sv_video.getDuration());
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRunning && sv_video != null) {
                    try {
                        if (isRunning && sv_video.isPlaying()
                                && !sb_video.isPressed()) {
                            sb_video.setProgress(sv_video
                                    .getCurrentPosition());
                            mHandler.sendEmptyMessage(1);// 更改时间数值显示
                        }
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** 显示加载进度条 */
    private void showProgressDialog() {
        // Shows the loading overlay and hides it again after 30 s on the UI thread if it is still
        // visible; each call creates its own Timer.
        rl_progress_before_play.setVisibility(View.VISIBLE);
        Timer _Timer = new Timer();
        _Timer.schedule(new TimerTask() {
            @Override
            public void run() {// 30秒后还未加载完成，自动关闭加载视图
                runOnUiThread(new Runnable() {// 视图只能在主线程改
                    @Override
                    public void run() {
                        if (rl_progress_before_play.getVisibility() == View.VISIBLE)
                            rl_progress_before_play.setVisibility(View.GONE);
                    }
                });
            }
        }, 30000);
    }

    /** 关闭加载进度条 */
    private void stopProgressDialog() {
        rl_progress_before_play.setVisibility(View.GONE);
    }

    /** 获取当前屏幕的高宽 */
    private void getScreenSize() {
        // Display width and height follow the current rotation, so the two values swap after a
        // turn.
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        screenWidth = display.getWidth();
    }

    /**
     * 设置静音/开启声音
     * 
     * @param index
     *            当前音量
     */
    private void updateVolume(int index) {
        // Sets the music stream with no flags, so no system volume UI appears; isSilent forces 0
        // whatever index is given.
        if (mAudioManager != null) {
            if (isSilent) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
                        0);
            }
        }
    }

    /**
     * 设置屏幕亮度
     * 
     * @param index
     *            screenBrightness的值为0-1，-1为系统默认
     */
    private void updateBrightness(float index) {
        // A value from 0 to 1 sets this window's brightness; -1 returns it to the system setting,
        // as the portrait branch of onConfigurationChanged does.
        lp.screenBrightness = index;
        getWindow().setAttributes(lp);
    }

    /** 播放关闭，播放下一个视频 */
    private void nextVideo() {
        try {
            // stopPlay ends the current chapter first. Then the index advances, both grids
            // highlight it, and an intent with position goes to this activity after a 300 ms pause
            // on the calling thread; onNewIntent loads it.
            stopPlay();
            if (mVideoIndex < mCaptureList.size() - 1) {
                mVideoIndex++;
                mCaptureAdapter.setSelectedPosition(mVideoIndex);
                mCaptureControlLayer.setSelectedPosition(mVideoIndex);
                mCaptureControlLayer.notifyDataSetChanged();
                mCaptureAdapter.notifyDataSetChanged();
                Intent _Intent = new Intent(ctx, ActivityCourseDetail.class);
                _Intent.putExtra("position", mVideoIndex);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                startActivity(_Intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
            } else {
                // At the last chapter the index is pinned there and nothing is launched.
                mVideoIndex = mCaptureList.size() - 1;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /** 停止播放 */
    private void stopPlay() {
        // Stops the study counter and captures the position in ms. When no record is sent,
        // mPosition is set to 0, so the next preparation starts at the beginning.
        isTime = false;
        mPosition = sv_video.getCurrentPosition();
        sv_video.getDuration();
        LogUtil.e("recode_mPosition:" + mPosition);
        // 播放超过一分钟提交观看记录
        if (studyTime > 60) {
            new AsyncPutRecodeTask().execute();
        } else {
            mPosition = 0;
        }

        // Ends the seek-bar thread and releases the player.
        isRunning = false;
        sv_video.destroyDrawingCache();// 停止播放
        sv_video.stopPlayback();
        sb_video.setProgress(0);
    }

    /**
     * Landscape fits the chosen aspect inside the screen: 16:9 for SCREEN_FULL, 4:3 for
     * SCREEN_DEFAULT. On 1920×1080, 16:9 stays 1920×1080; for 4:3, 4*1080 < 1920*3, so width
     * becomes 1080*4/3 = 1440. Portrait keeps the frame at 16:9 of the width and only narrows the
     * video.
     */
    private void setVideoScale(int flag) {
        if (landscape) {
            switch (flag) {
            // 全屏
                case SCREEN_FULL:
                    // 按视频比例计算在屏幕中可放大的最大尺寸
                    int videoWidth = 16;
                    int videoHeight = 9;

                    int mWidth = screenWidth;
                    int mHeight = screenHeight;
                    if (videoWidth > 0 && videoHeight > 0) {
                        // Cross-multiplication compares aspect ratios without division, and the
                        // side that would overflow the screen is shrunk.
                        if (videoWidth * mHeight > mWidth * videoHeight) {
                            mHeight = mWidth * videoHeight / videoWidth;
                        } else if (videoWidth * mHeight < mWidth * videoHeight) {
                            mWidth = mHeight * videoWidth / videoHeight;
                        }
                    }
                    sv_video.setVideoScale(mWidth, mHeight);

                    if (landscape) {
                        // Clearing and then adding the flag reapplies fullscreen to the window.
                        getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().addFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    isFullScreen = true;
                    break;
                    // 默认
                case SCREEN_DEFAULT:
                    videoWidth = 4;
                    videoHeight = 3;

                    mWidth = screenWidth;
                    mHeight = screenHeight;
                    if (videoWidth > 0 && videoHeight > 0) {
                        if (videoWidth * mHeight > mWidth * videoHeight) {
                            mHeight = mWidth * videoHeight / videoWidth;
                        } else if (videoWidth * mHeight < mWidth * videoHeight) {
                            mWidth = mHeight * videoWidth / videoHeight;
                        }
                    }
                    sv_video.setVideoScale(mWidth, mHeight);

                    if (landscape) {
                        getWindow().clearFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().addFlags(
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }
                    isFullScreen = false;
                    break;
            }
        } else {
            // Portrait keeps the frame at width×(width*9/16). SCREEN_DEFAULT narrows the video to
            // 4:3 at that height: 1080 wide gives a 607 px frame and an 809×607 video.
            android.widget.FrameLayout.LayoutParams lParams;
            switch (flag) {
            // 全屏
                case SCREEN_FULL:
                    int mWidth = screenWidth;
                    int mHeight = screenWidth * 9 / 16;

                    lParams = (android.widget.FrameLayout.LayoutParams) fl_video
                            .getLayoutParams();
                    lParams.width = mWidth;
                    lParams.height = mHeight;
                    lParams.gravity = Gravity.CENTER;
                    fl_video.setLayoutParams(lParams);
                    sv_video.setLayoutParams(lParams);
                    isFullScreen = true;
                    break;
                    // 默认
                case SCREEN_DEFAULT:
                    int fl_width = screenWidth;
                    int fl_height = screenWidth * 9 / 16;
                    int mHeight_sv = screenWidth * 9 / 16;
                    int mWidth_sv = mHeight_sv * 4 / 3;

                    lParams = (android.widget.FrameLayout.LayoutParams) fl_video
                            .getLayoutParams();
                    lParams.width = fl_width;
                    lParams.height = fl_height;
                    lParams.gravity = Gravity.CENTER;
                    fl_video.setLayoutParams(lParams);

                    lParams = (android.widget.FrameLayout.LayoutParams) sv_video
                            .getLayoutParams();
                    lParams.width = mWidth_sv;
                    lParams.height = mHeight_sv;
                    lParams.gravity = Gravity.CENTER;
                    sv_video.setLayoutParams(lParams);
                    isFullScreen = false;
                    break;
            }
        }
    }

    private void isShowChapters(boolean flag) {
        // Showing the chapter list hides the center and bottom controls and cancels auto-hide, so
        // the list stays open. Closing it restores them and re-arms the 3 s hide.
        if (flag) {
            ll_control_chapters_item.setVisibility(View.VISIBLE);
            rl_center.setVisibility(View.INVISIBLE);
            ll_bottom.setVisibility(View.INVISIBLE);
            mHandler.removeCallbacks(hideThread);
        } else {
            ll_control_chapters_item.setVisibility(View.GONE);
            rl_center.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(hideThread);
            mHandler.postDelayed(hideThread, 3000);
        }
    }

    /** 隐藏底部红线 */
    private void hideRedLine() {
        // Resets all tabs to unselected grey and hides every panel and the cache page; each tab
        // click calls this before selecting its own.
        view_flag_01.setVisibility(View.INVISIBLE);
        view_flag_02.setVisibility(View.INVISIBLE);
        view_flag_03.setVisibility(View.INVISIBLE);
        tv_course_details.setTextColor(0xFF555555);
        tv_course_note.setTextColor(0xFF555555);
        tv_course_share.setTextColor(0xFF555555);
        ll_course_details.setVisibility(View.GONE);
        ll_course_note.setVisibility(View.GONE);
        ll_course_share.setVisibility(View.GONE);
        rl_course_cache.setVisibility(View.GONE);
    }

    private void changeControlLayer() {
        // Landscape shows the title bar and lock button. Portrait shows its own back button
        // instead and clears lock, so gestures work again after rotating back.
        if (landscape) {
            rl_title.setVisibility(View.VISIBLE);
            iv_back_playing_p.setVisibility(View.GONE);
            ll_control_chapters_item.setVisibility(View.INVISIBLE);
            rl_center.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            bt_on.setVisibility(View.VISIBLE);
        } else {
            rl_title.setVisibility(View.GONE);
            iv_back_playing_p.setVisibility(View.VISIBLE);
            ll_control_chapters_item.setVisibility(View.INVISIBLE);
            rl_center.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            bt_on.setVisibility(View.GONE);
            lock = false;

        }
    }

    // 点击章节切换
    private void selectChapter(int position) {
        // 播放状态保存和停止

        stopPlay();
        // stopPlay has already saved the old chapter's state. The new index is highlighted, stored
        // and sent as position to this activity, whose onNewIntent fetches the URL.
        mCaptureAdapter.setSelectedPosition(position);
        mCaptureControlLayer.setSelectedPosition(position);
        mCaptureAdapter.notifyDataSetChanged();
        mCaptureControlLayer.notifyDataSetChanged();
        mVideoIndex = position;
        Intent _Intent = new Intent(ctx, ActivityCourseDetail.class);
        _Intent.putExtra("position", mVideoIndex);
        startActivity(_Intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);

    }

    private void changeStateChangeLayer() {
        // Hides the controls and shows the state overlay with all three indicators off; the caller
        // then shows the one it updates.
        rl_control.setVisibility(View.GONE);
        rl_state_change.setVisibility(View.VISIBLE);
        ll_volume_change.setVisibility(View.GONE);
        ll_brightness_change.setVisibility(View.GONE);
        ll_play_progress.setVisibility(View.GONE);
    }

    /** 描述：播放视频 */
    private void startPlay(String videopath) {
        // Only hands the URI to the view; the prepared listener set in initListener starts
        // playback.
        sv_video.setVideoURI(Uri.parse(videopath));
        sv_video.requestFocus();
    }

    /** 关闭输入法键盘 */
    private void closeInput() {
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the share editor's window token, and also returns the share box to new-share mode.
        imm.hideSoftInputFromWindow(et_edit_share.getWindowToken(), 0); // 强制隐藏键盘
        shareNewOrComment = 1;// 关闭键盘后恢复为新分享状态
    }

    private void startTime() {
        // Starts a new counting thread and restarts studyTime at 0. It adds one per second while
        // isTime is true, whether the video is playing or paused, until stopPlay, completion or
        // the load timeout clears it.
        startTime = System.currentTimeMillis();
        isTime = true;
        studyTime = 0;// 初始化学习有效时长
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isTime) {
                    studyTime++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private int controlTime;

    private void playControlTime() {
        // Counts seconds while the control layer is shown in landscape; message 0 clears
        // isControlTime to end the loop.
        controlTime = 0;
        isControlTime = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (isControlTime) {// 控制层隐藏时停止计时
                    controlTime++;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** 判断触摸位置是否需要隐藏软键盘 */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // True only when the focused view is an EditText and the touch falls outside both its
        // bounds and a 100×60 px area just right of its top edge. E.g. for a field at left 0, top
        // 1500, 800×100: (850,1520) keeps the keyboard, while (850,1580) hides it.
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();

            if ((event.getX() > left && event.getX() < right && event.getY() > top && event
                    .getY() < bottom)
                    || (event.getX() > right
                            && event.getX() < (right + 100)
                            && event.getY() > top && event.getY() < (top + 60))) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /** 隐藏键盘 */
    private void hideSoftInput(IBinder token) {
        // Does nothing when the focused view has no window token.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** 显示键盘 */
    private void showSoftInput(View v) {
        // Shows the keyboard forced for v after 200 ms on a Timer thread. setView stores the view
        // in the task and returns the task, so it can be passed straight to schedule.
        new Timer().schedule(
                new TimerTask() {
                    public View v;

                    @SuppressWarnings("unused")
                    public TimerTask setView(View v) {
                        this.v = v;
                        return this;
                    }

                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) ActivityCourseDetail.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(this.v,
                                InputMethodManager.SHOW_FORCED);
                        inputManager.toggleSoftInput(
                                InputMethodManager.SHOW_FORCED,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                    }
                }.setView(v), 200);
    }

    /**
     * Flags for setVideoScale(int), passed on double tap and rotation.
     */
    protected static final int SCREEN_FULL = 0;// 全屏
    protected static final int SCREEN_DEFAULT = 1;// 默认大小

    public void setVideoScale(int width, int height) {
        // Gives the frame and the video the same centred size.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) fl_video.getLayoutParams();
        lp.height = height;
        lp.width = width;
        if (isFullScreen) {
            lp.gravity = Gravity.CENTER;
            fl_video.setLayoutParams(lp);
            sv_video.setLayoutParams(lp);
        } else {
            lp.gravity = Gravity.CENTER;
            fl_video.setLayoutParams(lp);
            sv_video.setLayoutParams(lp);
        }
    }

    /** 监听类 */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the poll
     * thread and timers are handled there. 0 hides the controls, 1 refreshes the time labels and 2
     * ends a load that is still pending.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 定时隐藏控制布局
            switch (msg.what) {
            // 隐藏控制界面
                case 0:
                    LogUtil.e("lock:" + lock + ",flag_pop:" + flag_pop);
                    if (flag_pop) {
                        // Hides the controls and unlock button, stops the control timer and closes
                        // any state overlay.
                        rl_control.setVisibility(View.INVISIBLE);
                        bt_on_1.setVisibility(View.GONE);
                        isControlTime = false;// 切断录制
                        controlTime = 0;
                        if (rl_state_change.getVisibility() == View.VISIBLE)
                            rl_state_change.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (sv_video != null) {
                        // Shows the position text plus the current clock from StringUtils.nowTime.
                        long mCurrentPosition = sv_video.getCurrentPosition();
                        tv_video_time.setText(StringUtils
                                .generateTime(mCurrentPosition));

                        tv_time.setText(StringUtils.nowTime(new Date()));
                    }
                    break;
                case 2:// 加载后15秒未加载完成，停止加载
                    // Acts only if the video still has focus and the loading overlay is still
                    // visible; a load that already finished has hidden the overlay, so the message
                    // then does nothing.
                    if ((sv_video.hasWindowFocus() || sv_video.hasFocus())
                            && rl_progress_before_play.getVisibility() == View.VISIBLE) {// 判断该页面是否可见，是否有焦点
                        rl_progress_before_play.setVisibility(View.GONE);
                        isTime = false;// 切断录制
                        isRunning = false;
                        mPosition = 0;
                        sv_video.destroyDrawingCache();
                        sv_video.stopPlayback();
                        sb_video.setProgress(0);
                    }
                    break;
            }
        }
    };

    /** 定时隐藏控制层布局 */
    private Runnable hideThread = new Runnable() {
        // Posted with delays to hide the controls. removeCallbacks(hideThread) can cancel a
        // pending hide because the same object is posted each time.
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    };

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Ends the seek-bar poll loop when the surface goes away.
            isRunning = false;
            if (mediaPlayer != null) {
                mPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            LogUtil.e("surfaceDestroyed:" + holder);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen size is re-read first because the dimensions have swapped.
        getScreenSize();
        // 检查屏幕的方向：纵向或横向
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            changeControlLayer();
            // 设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) fl_video.getLayoutParams();// FrameLayout
            // Landscape fills the whole screen with the frame and controls, e.g. 1920×1080.
            lParams.width = screenWidth;
            lParams.height = screenHeight;
            lParams.gravity = Gravity.CENTER;
            fl_video.setLayoutParams(lParams);
            sv_video.setLayoutParams(lParams);

            RelativeLayout.LayoutParams _lParams = (RelativeLayout.LayoutParams) rl_control_p
                    .getLayoutParams();// 控制界面
            _lParams.width = screenWidth;
            _lParams.height = screenHeight;
            rl_control_p.setLayoutParams(_lParams);
            rl_video.setLayoutParams(_lParams);
            bt_screen.setImageResource(R.drawable.play_screen_exit_selector);

            // 关闭评分PopupWindow
            if (showPop) {
                // The rating popup is closed because its position was computed from the portrait
                // width.
                pop.dismiss();
                showPop = false;
            }

            // Applies SCREEN_DEFAULT, then the opposite of isFullScreen, then flips the flag.
            // Starting from false this ends at SCREEN_FULL with true; starting from true it ends
            // at SCREEN_DEFAULT with false.
            setVideoScale(SCREEN_DEFAULT);
            setNeedBackGesture(false);
            if (isFullScreen)
                // 切换成默认状态
                setVideoScale(SCREEN_DEFAULT);
            else
                // 切换成全屏状态
                setVideoScale(SCREEN_FULL);
            isFullScreen = isFullScreen ? false : true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
            // Returns brightness to the system setting, which landscape gestures may have changed.
            updateBrightness(-1);
            changeControlLayer();
            // 返回取消全屏
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) fl_video.getLayoutParams();// FrameLayout
            lParams.width = screenWidth;
            lParams.height = lParams.width * 9 / 16;// 视频16:9格式高度
            fl_video.setLayoutParams(lParams);
            sv_video.setLayoutParams(lParams);

            RelativeLayout.LayoutParams _lParams = (RelativeLayout.LayoutParams) rl_control_p
                    .getLayoutParams();// 控制界面
            _lParams.width = screenWidth;
            _lParams.height = lParams.width * 9 / 16;// 视频16:9格式高度
            rl_control_p.setLayoutParams(_lParams);
            rl_video.setLayoutParams(_lParams);

            bt_screen.setImageResource(R.drawable.play_screen_exit_selector_p);

            setNeedBackGesture(false);
            // Same toggle as in landscape, applied to the portrait layout.
            if (isFullScreen)
                // 切换成默认状态
                setVideoScale(SCREEN_DEFAULT);
            else
                // 切换成全屏状态
                setVideoScale(SCREEN_FULL);
            isFullScreen = isFullScreen ? false : true;
        }
    }

    // 返回键：横屏时切回竖屏，竖屏时关闭界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape is consumed to rotate to portrait. In portrait the screen finishes
        // with a slide animation, and the key still goes to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (landscape) {
                ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 横屏变竖屏
                return true;
            }
            finish();
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each press, the keyboard is hidden when the touch leaves the focused editor; the
        // event is always passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 手势设置
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity-level touches are not consumed; player gestures arrive through the
        // rl_video_bein listener.
        return false;
    }

    /**
     * onScroll deltas are measured from the gesture's first event. The first scroll therefore
     * snapshots progress, volume and brightness, and later scrolls apply the total drag to that
     * snapshot instead of stacking changes.
     */
    private class MyGestureDetector implements GestureDetector.OnGestureListener {
        /** 滑动开始时的播放进度 */
        int _progress;
        /** 当前声音 */
        int _currentVolume;
        /** 当前亮度 */
        float _currentBrightness;
        /** 滑动标识 */
        private boolean flag_ = true;

        @Override
        public boolean onDown(MotionEvent e) {
            // Every press reapplies the control layout for the current orientation.
            changeControlLayer();
            flag_ = true;
            long time = System.currentTimeMillis();
            // A second press within 300 ms swaps full and default scale, and lastTimeonDoubleTap
            // is then left unchanged.
            if (time - lastTimeonDoubleTap < CLICK_INTERVAL) {
                if (isFullScreen)
                    // 切换成默认状态
                    setVideoScale(SCREEN_DEFAULT);
                else
                    // 切换成全屏状态
                    setVideoScale(SCREEN_FULL);
                isFullScreen = isFullScreen ? false : true;

            } else {
                lastTimeonDoubleTap = time;
                // Unlocked, a tap toggles the controls; in landscape it also saves the seek-bar
                // position and starts the control timer.
                if (!lock) {
                    if (rl_control.getVisibility() == View.VISIBLE) {

                        rl_control.setVisibility(View.INVISIBLE);
                    } else {

                        rl_control.setVisibility(View.VISIBLE);
                    }

                    if (landscape) {
                        mPosition = sb_video.getProgress();
                        // 控制层显示时长记录
                        playControlTime();
                    }

                } else {
                    // Locked, a tap only toggles the unlock button.
                    if (bt_on_1.getVisibility() == View.VISIBLE) {
                        bt_on_1.setVisibility(View.GONE);
                    } else {
                        bt_on_1.setVisibility(View.VISIBLE);
                    }

                }

                // Each single press restarts the 3 s hide.
                mHandler.removeCallbacks(hideThread);
                mHandler.postDelayed(hideThread, 3000);

            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Lifting a tap restarts the hide timer as well.
            mHandler.removeCallbacks(hideThread);
            mHandler.postDelayed(hideThread, 3000);
            return true;
        }

        // 滑动事件
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            int millisecond;
            if (!lock) {
                float originalX = e1.getX();
                float originalY = e1.getY();
                float endX = e2.getX();
                float endY = e2.getY();

                float mdistanceX = endX - originalX;
                float mdistanceY = endY - originalY;

                // One snapshot per gesture, because flag_ is reset in onDown.
                if (flag_) {
                    _progress = sb_video.getProgress();// 声音或者亮度调节，防止视频进度条播放的滚动影响
                    _currentVolume = mAudioManager
                            .getStreamVolume(AudioManager.STREAM_MUSIC);

                    // 获取当前亮度；有可能是系统默认的状态
                    _currentBrightness = lp.screenBrightness == -1 ? 0.23f
                            : lp.screenBrightness;
                    flag_ = false;// 一次性调整
                }

                // Each horizontal pixel seeks one second, capped at 300000 ms. E.g. a 45 px drag
                // from 60000 gives 105000.
                millisecond = (int) Math.abs(mdistanceX * 1000);
                if (millisecond > 300000)
                    millisecond = 300000;

                int max = sv_video.getDuration();
                // The remaining time decides whether a forward seek clamps to the end.
                int residualVideoTime = max - _progress;

                // 滑动处理(防止上下滑动的时候，也出现倒退的情况)
                if (mdistanceX > 20 && Math.abs(mdistanceY) < 20) {
                    // Forward needs more than 20 px to the right with under 20 px vertical; a
                    // target past the end clamps to the seek bar's max.
                    if (residualVideoTime > millisecond) {
                        mPosition = _progress + millisecond;// 单位为毫秒
                        sb_video.setProgress(mPosition);
                        player_popupwindow_played_timeTX
                                .setText(StringUtils
                                        .generateTime(mPosition));
                    } else {// 播放到结尾
                        mPosition = sb_video.getMax();
                        sb_video.setProgress(mPosition);
                        player_popupwindow_played_timeTX
                                .setText(StringUtils
                                        .generateTime(mPosition));
                    }
                    changeStateChangeLayer();
                    ll_play_progress.setVisibility(View.VISIBLE);
                    sv_video.seekTo(mPosition);// 视频跳转播放
                } else if (mdistanceX < -20 && Math.abs(mdistanceY) < 20) {
                    // Backward mirrors this and clamps at 0.
                    if (_progress > millisecond) {
                        mPosition = _progress - millisecond;// 单位为毫秒
                        sb_video.setProgress(mPosition);
                        player_popupwindow_played_timeTX
                                .setText(StringUtils
                                        .generateTime(mPosition));
                    } else {// 播放到开头
                        mPosition = 0;
                        sb_video.setProgress(mPosition);
                        player_popupwindow_played_timeTX
                                .setText(StringUtils
                                        .generateTime(mPosition));
                    }
                    changeStateChangeLayer();
                    ll_play_progress.setVisibility(View.VISIBLE);
                    sv_video.seekTo(mPosition);// 视频跳转播放
                }

                // The full screen height is the scale for vertical drags.
                int videoView_higth = screenHeight;// 视频部分纵向长度

                // 横屏时才可调整亮度和音量
                if (landscape) {
                    // 区分音量和亮度，分左右两部分
                    if (originalX <= pixels_X / 2) {
                        // Three fifths of the height split into 100 steps: 1080 gives 648/100 = 6
                        // px per 1%. A 60 px downward drag lowers the snapshot by 0.10, floored at
                        // 0.05; upward drags cap at 1.
                        int pix_perB = videoView_higth * 3 / 5 / 100;// 一百份变化
                        // 亮度减
                        if (mdistanceY > 10 && Math.abs(mdistanceX) < 30) {
                            float Brightness_up = mdistanceY / pix_perB;
                            float mBrightness = (float) ((_currentBrightness - Brightness_up * 0.01) <= 0.05f ? 0.05f
                                    : (_currentBrightness - Brightness_up * 0.01));
                            updateBrightness(mBrightness);
                            changeStateChangeLayer();
                            ll_brightness_change.setVisibility(View.VISIBLE);
                            // Shown as a whole percent of the 0 to 1 brightness.
                            int count_show = (int) (mBrightness * 100);
                            tv_brightness_change.setText(count_show + "%");
                            // 亮度增
                        } else if (mdistanceY < -10
                                && Math.abs(mdistanceX) < 30) {
                            float Brightness_up = -mdistanceY / pix_perB;
                            float mBrightness = (float) ((_currentBrightness + Brightness_up * 0.01) >= 1 ? 1
                                    : (_currentBrightness + Brightness_up * 0.01));
                            updateBrightness(mBrightness);
                            changeStateChangeLayer();
                            ll_brightness_change.setVisibility(View.VISIBLE);
                            int count_show = (int) (mBrightness * 100);
                            tv_brightness_change.setText(count_show + "%");
                        }
                    } else {
                        // Three fifths of the height in 15 steps: 1080 gives 648/15 = 43 px per
                        // step, so a 90 px drag moves 2 steps. The level is clamped to 0–15 and
                        // shown as level*100/15, so 7 gives 46%.
                        int pix_perV = videoView_higth * 3 / 5 / 15;// 15份变化
                        // 音量减
                        if (mdistanceY > 10 && Math.abs(mdistanceX) < 30) {
                            int Volume_up = (int) mdistanceY / pix_perV;
                            int mVolume = _currentVolume - Volume_up < 0 ? 0
                                    : _currentVolume - Volume_up;
                            updateVolume(mVolume);
                            changeStateChangeLayer();
                            ll_volume_change.setVisibility(View.VISIBLE);
                            tv_volume_change.setText(mVolume * 100 / 15 + "%");
                            // 音量增
                        } else if (mdistanceY < -10
                                && Math.abs(mdistanceX) < 30) {
                            int Volume_up = (int) -mdistanceY / pix_perV;
                            int mVolume = _currentVolume + Volume_up > 15 ? 15
                                    : _currentVolume + Volume_up;
                            updateVolume(mVolume);
                            changeStateChangeLayer();
                            ll_volume_change.setVisibility(View.VISIBLE);
                            tv_volume_change.setText(mVolume * 100 / 15 + "%");
                        }

                    }

                }

            }
            // Always consumes the scroll, locked or not.
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            return false;
        }
    }

    /** 监听SeekBar是否在播放视频或调节视频播放进度事件 */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks when the user releases the bar; progress is in ms because max is the duration.
            if (sv_video != null) {
                sv_video.seekTo(sb_video.getProgress());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {

        }
    };

    /**
     * Routes clicks by view id. Each registration creates its own instance, so the rating fields
     * are set only in the instance registered on ll_rating.
     */
    private final class MyOnClickListener implements View.OnClickListener {
        private Button mBtRating;
        private RatingBar mRatingBar;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 控制层返回按钮（使用该Activity的上下文）
                case R.id.iv_back:
                    // Uses the requested orientation, not the landscape flag, to choose between
                    // rotating back and finishing.
                    if (ctx.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                        ctx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    else {
                        if (rl_progress_before_play.getVisibility() == View.VISIBLE)
                            rl_progress_before_play.setVisibility(View.GONE);
                        finish();// 该界面返回按钮
                    }
                    break;
                // 第一个播放界面的返回按钮
                case R.id.iv_prepare_back:
                    finish();// 该界面返回按钮
                    break;
                // 刚进入播放的界面的播放按钮
                case R.id.iv_prepare_paly:
                    // 隐藏第一个播放界面，显示第二个界面
                    rl_prepare.setVisibility(View.GONE);
                    // Reveals the playing layer and starts the video prepared behind the overlay.
                    rl_video_bein.setVisibility(View.VISIBLE);
                    sv_video.start();
                    break;
                // 界面详情按钮
                case R.id.rl_course_details:
                    // The details tab needs no request; its content came with the detail reply.
                    hideRedLine();
                    view_flag_01.setVisibility(View.VISIBLE);
                    tv_course_details.setTextColor(0xFFF30000);
                    ll_course_details.setVisibility(View.VISIBLE);
                    break;
                // 界面笔记按钮
                case R.id.rl_course_note:
                    // Notes tab: shows a progress dialog that the list task dismisses on success.
                    // It starts at page 1 in a new empty adapter, so results are not appended to
                    // an old list.
                    ll_commit_note.setEnabled(true);
                    // 显示滚动条
                    CustomProgressDialog.createDialog(
                            ActivityCourseDetail.this, null, true);
                    ll_no_note.setVisibility(View.GONE);
                    hideRedLine();
                    pageNo_note = 1;
                    view_flag_02.setVisibility(View.VISIBLE);
                    tv_course_note.setTextColor(0xFFF30000);
                    adapterCourseNote = new AdapterCourseNote(ctx,
                            new ArrayList<CourseNoteItem>());
                    lv_course_note.setAdapter(adapterCourseNote);
                    new AsyncGetNoteListTask().execute();
                    break;
                // 界面分享按钮
                case R.id.rl_course_share:
                    // The shares tab follows the same steps with the share adapter and
                    // AsyncShareTask.
                    ll_commit_share.setEnabled(true);
                    // 显示滚动条
                    CustomProgressDialog.createDialog(
                            ActivityCourseDetail.this, null, true);
                    hideRedLine();
                    pageNo_share = 1;// 设置页号为1，然后重新加载数据
                    view_flag_03.setVisibility(View.VISIBLE);
                    tv_course_share.setTextColor(0xFFF30000);
                    mShareAdapter = new AdapterCourseShare(ctx,
                            ActivityCourseDetail.this,
                            new ArrayList<CourseShare>());
                    lv_share_content.setAdapter(mShareAdapter);
                    new AsyncShareTask().execute();
                    break;
                // 分享栏目“去分享”文字
                case R.id.ll_to_share:
                    // From the details panel, the share panel slides in, and its first page loads
                    // only when the slide-in animation ends.
                    ll_commit_share.setEnabled(true);
                    anima_out = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.push_left_out);
                    anima_in = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.push_left_in);
                    ll_course_share.setAnimation(anima_in);
                    scrollv_course_detail.setAnimation(anima_out);

                    ll_course_share.setVisibility(View.VISIBLE);
                    scrollv_course_detail.setVisibility(View.GONE);

                    CustomProgressDialog.createDialog(
                            ActivityCourseDetail.this, null, true);
                    pageNo_share = 1;
                    mShareAdapter = new AdapterCourseShare(ctx,
                            ActivityCourseDetail.this,
                            new ArrayList<CourseShare>());
                    lv_share_content.setAdapter(mShareAdapter);
                    anima_in.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            new AsyncShareTask().execute();
                        }
                    });
                    break;
                case R.id.tv_to_note:
                    // Notes follow the same slide-then-load order.
                    ll_commit_note.setEnabled(true);
                    anima_in = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.push_left_in);
                    anima_out = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.push_left_out);
                    ll_course_note.setAnimation(anima_in);
                    scrollv_course_detail.setAnimation(anima_out);

                    CustomProgressDialog.createDialog(
                            ActivityCourseDetail.this, null, true);
                    ll_no_note.setVisibility(View.GONE);
                    ll_course_note.setVisibility(View.VISIBLE);
                    scrollv_course_detail.setVisibility(View.GONE);
                    pageNo_note = 1;
                    adapterCourseNote = new AdapterCourseNote(ctx,
                            new ArrayList<CourseNoteItem>());
                    lv_course_note.setAdapter(adapterCourseNote);
                    anima_in.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            new AsyncGetNoteListTask().execute();
                        }
                    });
                    break;
                // 去缓存视频
                case R.id.tv_to_cache_video: {
                    // Opens the cache page and rebuilds the state map the same way onResume does,
                    // then shows storage use.
                    anima_in = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.push_top_in);
                    anima_out = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.alpha_out_300);
                    rl_course_cache.setAnimation(anima_in);
                    scrollv_course_detail.setAnimation(anima_out);
                    rl_course_cache.setVisibility(View.VISIBLE);
                    scrollv_course_detail.setVisibility(View.GONE);
                    // 显示缓存列表：根据数据库中的记录给各章节赋缓存状态，显示不同缓存状态下的图片
                    String uuid = pref.getString("uuid", "")
                            .replace("-", "");
                    Cursor cursor;
                    synchronized (ActivityCourseDetail.this) {
                        database = DBOpenHelper.getinstance(ActivityCourseDetail.this)
                                .getReadableDatabase();
                        try {
                            cursor = database
                                    .rawQuery(
                                            "select chapterTitle, chapterUuid, downPath, downlondState, totalSize, progressSize from filedownlog"
                                                    + uuid, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            database
                                    .execSQL(
                                            "CREATE TABLE IF NOT EXISTS filedownlog"
                                                    + uuid
                                                    + " (_id integer primary key autoincrement, chapterTitle, chapterUuid, courseImagePath, downPath, downlondState INTEGER, totalSize, progressSize, savePath, isDownloading, encryptionState, thread_01, thread_02, thread_03, thread_04)");
                            cursor = database
                                    .rawQuery(
                                            "select chapterTitle, chapterUuid, downPath, downlondState, totalSize, progressSize from filedownlog"
                                                    + uuid, null);
                        }
                    }
                    Map<Integer, Integer> mCaptureState = new HashMap<>();// 保存视频课程包含的所有章节的下标及其对应的缓存状态
                    if (mCaptureList != null && mCaptureList.size() != 0) {
                        for (int i = 0; i < mCaptureList.size(); i++) {
                            cursor.moveToPosition(-1);
                            while (cursor.moveToNext()) {
                                String chapterUuid = cursor.getString(1);
                                int downlondState = cursor.getInt(3);
                                if (mCaptureList.get(i).getChapterUuid()
                                        .equals(chapterUuid)) {
                                    mCaptureState.put(i, downlondState);
                                    break;// 找到就跳出
                                }
                                mCaptureState.put(i, 0);
                            }
                        }

                        cursor.close();// 关闭游标
                        if (mCaptureState.size() == 0
                                || mCaptureState == null) {
                            for (int i = 0; i < mCaptureList.size(); i++) {
                                mCaptureState.put(i, 0);
                            }
                        }
                        adapterCourseCache = new AdapterCourseCache(
                                ActivityCourseDetail.this, mCaptureList,
                                mCaptureState);// 带入状态集合
                        gv_course_cache_list
                                .setAdapter(adapterCourseCache);

                        // 加载存储空间数据并进行简单的处理
                        String[] paths = Utils
                                .getVolumePathsList(ActivityCourseDetail.this);// 获取第一个存储卷路径
                        float avaliableSize = Utils
                                .getstorageAvaliableSize(paths[0]);
                        float totalSize = Utils
                                .getStorageTotalSize(paths[0]);
                        // Percentage of free space: 12.5 of 50 gives 25.
                        int progress = (int) ((avaliableSize / totalSize) * 100);
                        tv_course_cache_size_show.setText("\u5269\u4f59"+avaliableSize
                                + "G/\u5171" + totalSize + "G");
                        pb_disk_space.setProgress(progress);
                    }
                    break;
                }
                // 评分控件
                case R.id.ll_rating:
                    // The popup is built on the first tap and reused; later taps toggle it using
                    // showPop.
                    if (pop == null) {
                        // 获取评分布局
                        View contentView = getLayouInflater().inflate(
                                R.layout.course_rating, null);
                        mBtRating = (Button) contentView
                                .findViewById(R.id.bt_rating);
                        mRatingBar = (RatingBar) contentView
                                .findViewById(R.id.ratingBar1);
                        mTvRatingNum = (TextView) contentView
                                .findViewById(R.id.tv_rating_num);
                        // 编辑PopupWindow，外观为课程评分布局，大小取自尺寸资源
                        pop = new PopupWindow(contentView);
                        pop.setWidth((int) getResources().getDimension(
                                R.dimen.course_rating_width));
                        pop.setHeight((int) getResources().getDimension(
                                R.dimen.course_rating_height));
                        // Centred horizontally below fl_context_all: a 1080 px screen and a 600 px
                        // popup give an offset of 240.
                        int width = (screenWidth - pop.getWidth()) / 2;
                        pop.showAsDropDown(fl_context_all, width, 0);
                        showPop = true;

                        mBtRating.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The submitted score is the label text that onRatingListener set.
                                myCode = mTvRatingNum.getText().toString();
                                pop.dismiss();
                                showPop = false;
                                new AsyncRatingTask().execute();
                            }
                        });
                        mRatingBar
                                .setOnRatingBarChangeListener(new onRatingListener());
                    } else {
                        if (showPop) {
                            pop.dismiss();
                            showPop = false;
                        } else {
                            int width = (screenWidth - pop.getWidth()) / 2;
                            pop.showAsDropDown(fl_context_all, width, 0);
                            showPop = true;
                        }
                    }
                    break;
                // 推荐课程(左1)
                case R.id.iv_course_icon_like_01:
                    // A tap acts only when the detail reply provided this course. The intent's
                    // course flag makes onNewIntent load it from scratch.
                    if (courseInfoEnjoy01 != null) {
                        stopPlay();
                        Intent intent01 = new Intent(ctx,
                                ActivityCourseDetail.class);
                        intent01.putExtra("position", "0");
                        intent01.putExtra("flag", "course");
                        intent01.putExtra("courseUuid",
                                courseInfoEnjoy01.getCourseUuid());
                        intent01.putExtra("courseImagePath",
                                courseInfoEnjoy01.getImagePath());
                        intent01.putExtra("isCompany", courseInfoEnjoy01
                                .getIsCompany() + "");
                        intent01.putExtra("isExam", courseInfoEnjoy01.getIsExam());
                        intent01.putExtra("courseName",
                                courseInfoEnjoy01.getCourseName());
                        intent01.putExtra("score", courseInfoEnjoy01.getScore());
                        startActivity(intent01);
                    }
                    break;
                // 推荐课程(右边)
                case R.id.iv_course_icon_like_02:
                    if (courseInfoEnjoy02 != null) {
                        stopPlay();
                        Intent intent02 = new Intent(ctx,
                                ActivityCourseDetail.class);
                        intent02.putExtra("position", "0");
                        intent02.putExtra("flag", "course");
                        intent02.putExtra("courseUuid",
                                courseInfoEnjoy02.getCourseUuid());
                        intent02.putExtra("courseImagePath",
                                courseInfoEnjoy02.getImagePath());
                        intent02.putExtra("isCompany", courseInfoEnjoy02
                                .getIsCompany() + "");
                        intent02.putExtra("isExam", courseInfoEnjoy02.getIsExam());
                        intent02.putExtra("courseName",
                                courseInfoEnjoy02.getCourseName());
                        intent02.putExtra("score", courseInfoEnjoy02.getScore());
                        startActivity(intent02);
                    }
                    break;
                // 笔记列表返回
                case R.id.ll_note_back:
                    anima_out = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.push_right_out);
                    anima_in = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.push_right_in);
                    ll_course_note.setAnimation(anima_out);
                    scrollv_course_detail.setAnimation(anima_in);

                    scrollv_course_detail.setVisibility(View.VISIBLE);
                    ll_course_note.setVisibility(View.GONE);
                    break;
                case R.id.ll_commit_note:
                    noteContent = et_edit_note.getText().toString();
                    // Empty text only shows a toast. Otherwise the button stays disabled until the
                    // task re-enables it, which blocks a second submit.
                    if (noteContent == null || noteContent.length() == 0) {
                        Toast.makeText(ctx, "\u8bf7\u8f93\u5165\u5185\u5bb9!", Toast.LENGTH_SHORT).show();
                    } else {
                        ll_commit_note.setEnabled(false);
                        new AsyncPutNoteTask().execute();
                    }
                    break;
                case R.id.ll_share_back:
                    anima_out = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.push_right_out);
                    anima_in = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.push_right_in);
                    ll_course_share.setAnimation(anima_out);
                    scrollv_course_detail.setAnimation(anima_in);
                    scrollv_course_detail.setVisibility(View.VISIBLE);
                    ll_course_share.setVisibility(View.GONE);
                    break;
                // 发表分享或回复分享评论
                case R.id.ll_commit_share:
                    // Both fields get the same text. Comment mode posts shareCommentContent to the
                    // share at itemLocation; new-share mode posts content.
                    shareCommentContent = et_edit_share.getText().toString();
                    content = et_edit_share.getText().toString();
                    if (shareCommentContent == null
                            || shareCommentContent.length() == 0) {
                        Toast.makeText(ctx, "\u8bf7\u8f93\u5165\u5185\u5bb9!", Toast.LENGTH_SHORT).show();
                    } else {
                        ll_commit_share.setEnabled(false);
                        if (shareNewOrComment == 2) {
                            new AsyncShareCommentTask().execute();
                        } else {
                            new AsyncSharePutTask().execute();
                        }
                        closeInput();
                    }
                    break;
                case R.id.iv_back_cache:
                    anima_out = AnimationUtils.loadAnimation(
                            ActivityCourseDetail.this, R.anim.push_bottom_out);
                    rl_course_cache.setAnimation(anima_out);
                    scrollv_course_detail.setVisibility(View.VISIBLE);
                    rl_course_cache.setVisibility(View.GONE);
                    break;
                case R.id.bt_course_to_cache_space:
                    // Opens the cached-course management screen.
                    Intent intent = new Intent(ActivityCourseDetail.this,
                            ActivityMyCourseCache.class);
                    startActivity(intent);
                    break;
                case R.id.iv_back_playing_p:
                    finish();
                    break;
                case R.id.tv_control_chapters:
                    // Toggles the in-player chapter list.
                    if (ll_control_chapters_item.getVisibility() == View.INVISIBLE
                            || ll_control_chapters_item.getVisibility() == View.GONE) {// 代表该View消失了
                        isShowChapters(true);
                    } else {
                        isShowChapters(false);
                    }
                    break;
            }

        }

        // 评分变化时更新分值
        class onRatingListener implements RatingBar.OnRatingBarChangeListener {

            @Override
            public void onRatingChanged(RatingBar rb, float value,
                    boolean flag) {
                LogUtil.e("mTvRatingNum:" + String.valueOf(mTvRatingNum));
                // Stars become a 0–10 score: the rating is cut to an int and doubled, so 3.5 stars
                // gives 6. Zero is reset to one star, which calls back with 1 and shows 2.
                if (value != 0)
                    mTvRatingNum.setText((int) value * 2 + "");
                else
                    mRatingBar.setRating(1);// 不允许评分为0
            }
        }
    }

    /** 课程详情请求 */
    private final class AsyncCourseDetailTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Requests course detail with the login pair, course UUID and isCompany; any exception
            // leaves the result null.
            String capture = AppLearn.getInstance().getApiHead() + getString(R.string.course_detail_url);
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                map.put("courseUuid", mCourseUuid);
                map.put("isCompany", isCompany + "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(capture, paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.i("yafend", String.valueOf(result));
            try {
                _Detail = JsonUtil.parseCourseDetailJson(result);
                // 1000 is success: it resets the retry count and fills chapters and
                // recommendations.
                if (_Detail != null && _Detail.getCode() == 1000) {
                    secondaryLoginTimes = 0;
                    mCaptureList = _Detail.getList();
                    mCourseInfoEnjoy = _Detail.getEnjoyCourseList();
                    // Only the first two recommendations are used.
                    if (_Detail.getEnjoyCourseList().size() >= 2) {
                        courseInfoEnjoy01 = mCourseInfoEnjoy.get(0);
                        courseInfoEnjoy02 = mCourseInfoEnjoy.get(1);
                    } else if (_Detail.getEnjoyCourseList().size() == 1) {
                        courseInfoEnjoy01 = mCourseInfoEnjoy.get(0);
                    }
                    tv_course_name.setText(_Detail.getCourseName());
                    tv_Lecturer.setText("\u8bb2\u5e08\uff1a" + _Detail.getTeacherName());
                    tv_paly_count.setText(_Detail.getPlayCount());
                    // Scores of 10 or more display as 10.
                    if (Float.parseFloat(_Detail.getCourseScore()) >= 10)
                        tv_rating.setText("10");
                    else
                        tv_rating.setText(_Detail.getCourseScore());
                    int chapterCount;
                    if (_Detail.getList() != null
                            && _Detail.getList().size() != 0) {
                        chapterCount = _Detail.getList().size();
                    } else {
                        chapterCount = 0;
                    }
                    tv_all_count_show.setText("\u5171" + chapterCount + "\u8282");
                    // 获取播放url
                    new AsyncVideoTask().execute();
                    // AsyncVideoTask has already started, but its onPostExecute and the later
                    // prepared callback run on the main thread only after this method returns, so
                    // these adapters exist by then.
                    mCaptureAdapter = new AdapterCourseCapture(ctx,
                            mCaptureList);
                    gv_chapter_item.setAdapter(mCaptureAdapter);
                    mCaptureControlLayer = new AdapterCourseCaptureControlLayer(
                            ctx, mCaptureList);
                    gv_control_chapters_item
                            .setAdapter(mCaptureControlLayer);
                    mCaptureAdapter.setExamListener(new AdapterCourseCapture.goExamListener() {

                                @Override
                                public void goExam() {
                                    // An exam opens only when the detail marks one. Playback stops
                                    // first, and the current chapter's UUID and company flag go
                                    // with the intent.
                                    if ("1".equals(_Detail.getIsExam())) {
                                        // 考试界面
                                        Intent intent = new Intent(ctx,
                                                ActivityExam.class);
                                        if (sv_video.isPlaying()) {
                                            stopPlay();
                                        }
                                        intent.putExtra("course_title",
                                                courseName);
                                        intent.putExtra("courseUuid",
                                                mCourseUuid);
                                        intent.putExtra(
                                                "captureUuid",
                                                mCaptureList
                                                        .get(mVideoIndex)
                                                        .getChapterUuid());
                                        intent.putExtra(
                                                "isCompany",
                                                mCaptureList
                                                        .get(mVideoIndex)
                                                        .getIsCompany() + "");
                                        startActivity(intent);
                                    } else {
                                        showMsg("\u8bfe\u7a0b\u6ca1\u6709\u8bd5\u5377\uff01");
                                    }

                                }
                            });
                    // 遍历“你可能喜欢的课程列表”的内容
                    if (courseInfoEnjoy01 != null && courseInfoEnjoy02 != null) {
                        // Fills each recommendation slot that has a course and gives an empty slot
                        // a placeholder image with no play count.
                        imageLoader.displayImage(courseInfoEnjoy01.getImagePath(),
                                        iv_course_icon_like_01, options);
                        imageLoader.displayImage(courseInfoEnjoy02.getImagePath(),
                                        iv_course_icon_like_02, options);
                        tv_course_name_like01.setText(courseInfoEnjoy01.getCourseName());
                        tv_course_name_like02.setText(courseInfoEnjoy02.getCourseName());
                        tv_techer_name_like01.setText("\u8bb2\u5e08\uff1a"+ courseInfoEnjoy01.getTeacherName());
                        tv_techer_name_like02.setText("\u8bb2\u5e08\uff1a"+ courseInfoEnjoy02.getTeacherName());
                        tv_score_like01.setText(courseInfoEnjoy01.getScore() + "");
                        tv_score_like02.setText(courseInfoEnjoy02.getScore() + "");

                        tv_course_num_like_01.setText(courseInfoEnjoy01.getPlayCount());
                        tv_course_num_like_02.setText(courseInfoEnjoy02.getPlayCount());

                        tv_course_num_like_01.setVisibility(View.VISIBLE);
                        tv_course_num_like_02.setVisibility(View.VISIBLE);
                    } else if (courseInfoEnjoy01 != null && courseInfoEnjoy02 == null) {
                        imageLoader.displayImage(courseInfoEnjoy01.getImagePath(),
                                        iv_course_icon_like_01, options);
                        tv_course_name_like01.setText(courseInfoEnjoy01.getCourseName());
                        tv_techer_name_like01.setText("\u8bb2\u5e08\uff1a"+ courseInfoEnjoy01.getTeacherName());
                        tv_score_like01.setText(courseInfoEnjoy01.getScore() + "");
                        tv_course_num_like_01.setText(courseInfoEnjoy01.getPlayCount());
                        tv_course_num_like_01.setVisibility(View.VISIBLE);

                        iv_course_icon_like_02.setImageResource(R.drawable.no_find_course_2);
                        tv_course_num_like_02.setVisibility(View.GONE);
                    } else if (courseInfoEnjoy01 == null && courseInfoEnjoy02 != null) {
                        imageLoader.displayImage(courseInfoEnjoy02.getImagePath(),
                                        iv_course_icon_like_02, options);
                        tv_course_name_like02.setText(courseInfoEnjoy02.getCourseName());
                        tv_techer_name_like02.setText("\u8bb2\u5e08\uff1a"+ courseInfoEnjoy02.getTeacherName());
                        tv_score_like02.setText(courseInfoEnjoy02.getScore() + "");

                        tv_course_num_like_02.setText(courseInfoEnjoy02.getPlayCount());
                        tv_course_num_like_02.setVisibility(View.VISIBLE);

                        iv_course_icon_like_01.setImageResource(R.drawable.no_find_course_2);
                        tv_course_num_like_01.setVisibility(View.GONE);
                    } else {
                        iv_course_icon_like_01.setImageResource(R.drawable.no_find_course_2);
                        iv_course_icon_like_02.setImageResource(R.drawable.no_find_course_2);
                        tv_course_num_like_01.setVisibility(View.GONE);
                        tv_course_num_like_02.setVisibility(View.GONE);
                    }
                    
                } else if (_Detail != null && _Detail.getCode() == 1001) {
                    // 1001 shows the server message with no retry.
                    showMsg(_Detail.getMessage());

                } else {
                    // Any other outcome retries through secondaryLogin(0), at most five times in a
                    // row.
                    if (secondaryLoginTimes < 5) {
                        ActivityCourseDetail.super.secondaryLogin(0);// 重新登录
                        secondaryLoginTimes++;
                    } else {
                        showMsg("\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                    }
                }

                // These run after every branch above.
                courseImagePath = _Detail.getImagePath();
                shareTotalCount = _Detail.getShareCount();
                // A count from 0 to 999 shows the number; anything larger shows a 999+ label.
                if (shareTotalCount >= 0 && shareTotalCount <= 999) {
                    tv_count_share_show.setText(shareTotalCount + "\u6761\u5206\u4eab");
                } else {
                    tv_count_share_show.setText("999+\u6761\u5206\u4eab");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The dialog is dismissed and the details panel shown whatever the outcome.
            CustomProgressDialog.dismissProgressDialog();
            ll_course_details.setVisibility(View.VISIBLE);
        }
    }

    /** 请求视频地址 */
    private final class AsyncVideoTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                // 获取章节下标
                if (mVideoUuid != null) {// 指定了章节时，查找其下标
                    // When a chapter UUID is given, the last chapter that matches it becomes
                    // mVideoIndex. Without a match the current index is kept. The UUID is used
                    // once, so a chapter picked later or the next chapter keeps its own index.
                    for (int i = 0; i < mCaptureList.size();i++) {
                        if (mCaptureList.get(i).getChapterUuid().equals(mVideoUuid))
                            mVideoIndex = i;
                    }
                    mVideoUuid = null;
                }
                // mCaptureList must already be loaded; if it is not, the exception is caught and
                // the result stays null.
                map.put("chapterUuid",
                        mCaptureList.get(mVideoIndex).getChapterUuid());
                map.put("isCompany", isCompany + "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
                        + getString(R.string.course_video_url), paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // captureName is read before parsing, so it is set even when the reply fails.
                captureName = mCaptureList.get(mVideoIndex).getChapterTitle();
                mVideoIndexUuid = new HashMap<String, Integer>();
                CourseVideo courseVideo = JsonUtil
                        .parseCourseVideoJson(result);
                // Success sets the stream URL and begin time and starts preparation.
                if (courseVideo.getCode() == 1000) {
                    secondaryLoginTimes = 0;
                    videoPath = courseVideo.getVedioPath();
                    Log.i("yafend", videoPath);
                    beginTime = Long.parseLong(courseVideo.getBeginTime());
                    mVideoIndexUuid
                            .put(mCaptureList.get(mVideoIndex)
                                    .getChapterUuid(), mVideoIndex);

                    startPlay(videoPath);// 播放可加载视频

                } else {
                    if (secondaryLoginTimes < 5) {
                        ActivityCourseDetail.super.secondaryLogin(1);// 重新登录
                        secondaryLoginTimes++;
                    } else {
                        showMsg("\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                    }
                }
                // The loading overlay is shown after every reply that does not throw; the prepared
                // or error listener hides it.
                if (rl_progress_before_play.getVisibility() == View.GONE)
                    rl_progress_before_play.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // Any exception, such as one from an unparseable reply, closes the screen after a
                // toast.
                e.printStackTrace();
                showMsg("\u64ad\u653e\u51fa\u9519\uff0c\u8bf7\u91cd\u8bd5\uff01");
                finish();// 该界面返回按钮
            }
        }
    }

    /** 加载分享内容列表和计数 */
    private final class AsyncShareTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String share = AppLearn.getInstance().getApiHead()
                    + getString(R.string.course_share_list_url);
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                map.put("courseUuid", mCourseUuid);
                map.put("pageNo", pageNo_share + "");
                map.put("isCompany", isCompany + "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(share, paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // A null reply skips parsing; the footer is still closed below.
            if (result != null) {
                try {
                    CourseShares _Shares = JsonUtil
                            .parseCourseShareJson(result);
                    // Success saves the total, updates both count labels and appends this page to
                    // the adapter.
                    if (_Shares.getCode() == 1000) {// 有分享的列表
                        CustomProgressDialog.dismissProgressDialog();
                        secondaryLoginTimes = 0;
                        isGet_share = false;
                        amount_share = _Shares.getTotalCount();
                        editor.putInt("courseDetail_shareCount", amount_share).commit();
                        tv_share_show_count.setText("\u5171" + amount_share + "\u6761");
                        // 0 shows the plain label, 1 to 999 the number, and anything above 999 a
                        // 999+ label.
                        if (amount_share == 0) {
                        	tv_count_share_show.setText("\u5206\u4eab");
                        } else if (amount_share > 0 && amount_share <= 999){
                        	tv_count_share_show.setText(amount_share+"\u6761\u5206\u4eab");
                        } else {
                        	tv_count_share_show.setText("999+\u6761\u5206\u4eab");
                        }

                        if (amount_share != 0 && _Shares.getList() != null
                                && _Shares.getList().size() != 0) {
                            ll_no_share.setVisibility(View.GONE);
                            ll_share_list.setVisibility(View.VISIBLE);
                            List<CourseShare> _ShareList = _Shares.getList();
                            mShareAdapter.addData(_ShareList);
                        } else {
                            ll_no_share.setVisibility(View.VISIBLE);
                            ll_share_list.setVisibility(View.GONE);
                        }
                    } else {
                        if (secondaryLoginTimes < 5) {
                            ActivityCourseDetail.super.secondaryLogin(2);// 重新登录
                            secondaryLoginTimes++;
                        } else {
                            showMsg("\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Always closes the footer and makes sure the share panel is visible.
            mPullToRefreshView_lv_share.onFooterRefreshComplete();
            if (ll_course_share.getVisibility() == View.GONE
                    || ll_course_share.getVisibility() == View.INVISIBLE)
                ll_course_share.setVisibility(View.VISIBLE);
        }
    }

    /** 添加一个分享 */
    private final class AsyncSharePutTask extends
            AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String sharePut = AppLearn.getInstance().getApiHead()
                    + getString(R.string.course_share_put_url);
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                map.put("courseUuid", mCourseUuid);
                map.put("content", content);
                map.put("isCompany", isCompany + "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(sharePut, paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    ModelResultInt _Result = JsonUtil
                            .parseResultIntJson(result);
                    // On success the list is emptied and reloaded from the server, so the new
                    // share appears.
                    if (_Result.getCode() == 1000) {
                        secondaryLoginTimes = 0;
                        et_edit_share.setText("");
                        Toast.makeText(ctx, "\u5206\u4eab\u6210\u529f\uff01",
                                Toast.LENGTH_SHORT).show();

                        // 重新加载数据
                        mShareAdapter.getList().clear();
                        new AsyncShareTask().execute();
                    } else {
                        if (secondaryLoginTimes < 5) {
                            ActivityCourseDetail.super.secondaryLogin(3);// 重新登录
                            secondaryLoginTimes++;
                        } else {
                            showMsg("\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                        }
                    }
                }
                closeInput();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The commit button is re-enabled whatever happened.
            ll_commit_share.setEnabled(true);
        }
    }

    /** 请求评分 */
    private final class AsyncRatingTask extends
            AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String ratingPut = AppLearn.getInstance().getApiHead()
                    + getString(R.string.course_rating_url);
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                map.put("courseUuid", mCourseUuid);
                map.put("score", myCode);
                map.put("isCompany", isCompany + "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(ratingPut, paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    ModelRatingInfo _Result = JsonUtil
                            .parseRatingInfo(result);
                    if (_Result.getCode() == 1000) {
                        secondaryLoginTimes = 0;
                        Toast.makeText(ctx, _Result.getMessage(),
                                Toast.LENGTH_SHORT).show();
                        // At 10 or above it shows 10; otherwise one decimal by rounding: 7.26
                        // gives round(72.6) = 73, shown as 7.3.
                        if (_Result.getScore() >= 10)
                            tv_rating.setText("10");
                        else {
                        	// 四舍五入保留一位小数
                            tv_rating
                                    .setText((float) Math.round(_Result
                                            .getScore() * 10) / 10 + "");
                        }
                        mScore = _Result.getScore();
                    } else if (_Result.getCode() == 1001) {
                        Toast.makeText(ctx, _Result.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        if (secondaryLoginTimes < 5) {
                            ActivityCourseDetail.super.secondaryLogin(4);// 重新登录
                            secondaryLoginTimes++;
                        } else {
                            showMsg("\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                showMsg("\u8bc4\u5206\u5931\u8d25\uff01");
            }
        }
    }

    /** 记录学习记录 */
    private final class AsyncPutRecodeTask extends
            AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String recode = AppLearn.getInstance().getApiHead()
                    + getString(R.string.course_study_recode);
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                map.put("courseName", courseName);
                map.put("courseUuid", mCourseUuid);
                // These fields are read when the background work runs: studyTime in seconds, and
                // mPosition converted from ms, so 95400 gives 95.
                map.put("studyTime", studyTime + "");
                map.put("studyTimePoint", mPosition / 1000 + "");
                // The chapter sent is whichever index mVideoIndex holds at that moment.
                map.put("chapterUuid", mCaptureList.get(mVideoIndex).getChapterUuid());
                map.put("clientType", clientType);
                map.put("beginTime", beginTime + "");
                map.put("isCompany", isCompany + "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(recode, paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    ModelResultInt _Result = JsonUtil
                            .parseResultIntJson(result);
                    if (_Result.getCode() == 1000) {
                        secondaryLoginTimes = 0;
                        showMsg("\u63d0\u4ea4\u6210\u529f\uff01");
                        // The first success for this preference file calls AppLearn.removeRecode
                        // and sets isRecoding, so later successes skip that step.
                        if (!pref.getBoolean("isRecoding", false)) {
                            AppLearn.getInstance().removeRecode();
                            pref.edit().putBoolean("isRecoding", true)
                                    .commit();
                        }
                        // The position resets after a successful submit.
                        mPosition = 0;

                    } else {
                        if (secondaryLoginTimes < 5) {
                            ActivityCourseDetail.super.secondaryLogin(5);// 重新登录
                            secondaryLoginTimes++;
                        } else {
                            showMsg("\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showMsg("\u63d0\u4ea4\u64ad\u653e\u8bb0\u5f55\u5931\u8d25\uff01");
                }
            }
        }
    }

    /** 请求笔记列表 */
    private final class AsyncGetNoteListTask extends
            AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String recode = AppLearn.getInstance().getApiHead()
                    + getString(R.string.course_note_list_url);
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                map.put("pageNo", pageNo_note + "");
                map.put("courseUuid", mCourseUuid);
                map.put("isCompany", isCompany + "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(recode, paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    CourseNote courseNote = JsonUtil.parseCourseNoteList(result);
                    // Success appends the page, or shows the empty view when the total or the page
                    // is empty.
                    if (courseNote.getCode() == 1000) {
                        CustomProgressDialog.dismissProgressDialog();
                        secondaryLoginTimes = 0;
                        isGet_note = false;
                        // 加载笔记内容和数量
                        amount_note = courseNote.getTotalCount();
                        if (amount_note == 0 || courseNote.getList() == null
                                || courseNote.getList().size() == 0) {
                            ll_note_list.setVisibility(View.GONE);
                            ll_no_note.setVisibility(View.VISIBLE);
                        } else {
                            ll_note_list.setVisibility(View.VISIBLE);
                            ll_no_note.setVisibility(View.GONE);
                            adapterCourseNote.addData(courseNote.getList());
                        }
                    } else {
                        if (secondaryLoginTimes < 5) {
                            ActivityCourseDetail.super.secondaryLogin(6);// 重新登录
                            secondaryLoginTimes++;
                        } else {
                            showMsg("\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The footer is closed and the notes panel shown in every case.
            main_pull_refresh_view_lv_note.onFooterRefreshComplete();
            if (ll_course_note.getVisibility() == View.GONE
                    || ll_course_note.getVisibility() == View.INVISIBLE)
                ll_course_note.setVisibility(View.VISIBLE);
        }
    }

    /** 提交笔记内容 */
    private final class AsyncPutNoteTask extends
            AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String recode = AppLearn.getInstance().getApiHead()
                    + getString(R.string.course_put_note_url);
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                map.put("courseUuid", mCourseUuid);
                map.put("content", noteContent);
                map.put("isCompany", isCompany + "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(recode, paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    ModelResultInt _Result = JsonUtil
                            .parseResultIntJson(result);
                    // Success clears the editor and reloads from page 1 in a new adapter, so the
                    // new note appears.
                    if (_Result.getCode() == 1000) {
                        secondaryLoginTimes = 0;
                        et_edit_note.setText("");
                        Toast.makeText(ActivityCourseDetail.this, "\u6dfb\u52a0\u6210\u529f",
                                Toast.LENGTH_SHORT).show();

                        // 重新加载获取笔记列表
                        adapterCourseNote = new AdapterCourseNote(
                                ActivityCourseDetail.this,
                                new ArrayList<CourseNoteItem>());
                        lv_course_note.setAdapter(adapterCourseNote);
                        pageNo_note = 1;
                        new AsyncGetNoteListTask().execute();
                    } else {
                        if (secondaryLoginTimes < 5) {
                            ActivityCourseDetail.super.secondaryLogin(7);// 重新登录
                            secondaryLoginTimes++;
                        } else {
                            showMsg("\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ll_commit_note.setEnabled(true);
        }
    }

    /** 给分享点赞 */
    private int zanCountBefore;

    /**
     * The view is the like control. dealZan disables it, and it is re-enabled after the reply
     * whatever the reply is.
     */
    private final class AsyncPutZanTask extends
            AsyncTask<Void, Void, String> {
        private View v;

        public AsyncPutZanTask(View v) {
            this.v = v;
        }

        @Override
        protected String doInBackground(Void... params) {
            String recode = AppLearn.getInstance().getApiHead()
                    + getString(R.string.course_put_zan_url);
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                map.put("shareUuid", shareUuid);
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(recode, paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    ModelResultInt _Result = JsonUtil
                            .parseResultIntJson(result);
                    if (_Result.getCode() == 1000) {
                        secondaryLoginTimes = 0;
                        // When the message equals the literal compared here, the share is marked
                        // supported with count +1. Any other success marks it unsupported with
                        // count −1, floored at 0. E.g. 5 becomes 6 or 4, and 0 stays 0.
                        if ("\u70b9\u8d5e\u6210\u529f\uff01".equals(_Result.getMessage())) {
                            mShareAdapter.getList().get(itemLocation)
                                    .setSupportNum(zanCountBefore + 1 + "");
                            mShareAdapter.getList().get(itemLocation)
                                    .setIsSupport("1");
                        } else {
                            if (zanCountBefore - 1 < 0)
                                mShareAdapter.getList().get(itemLocation)
                                        .setSupportNum("0");
                            else
                                mShareAdapter.getList().get(itemLocation)
                                        .setSupportNum(zanCountBefore - 1 + "");
                            mShareAdapter.getList().get(itemLocation)
                                    .setIsSupport("0");
                        }
                        mShareAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            v.setEnabled(true);
        }
    }

    /** 添加一条分享评论 */
    private final class AsyncShareCommentTask extends
            AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String recode = AppLearn.getInstance().getApiHead()
                    + getString(R.string.course_share_comment_url);
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                map.put("shareUuid", shareUuid);
                map.put("content", shareCommentContent);
                map.put("isCompany", isCompany + "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(recode, paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    ModelResultInt _Result = JsonUtil
                            .parseResultIntJson(result);
                    // Success prepends a locally built comment using the stored name, avatar path
                    // and uuid, without reloading the list.
                    if (_Result.getCode() == 1000) {
                        secondaryLoginTimes = 0;
                        et_edit_share.setText("");
                        CourseShareComment courseShareComment = new CourseShareComment();
                        courseShareComment
                                .setImagePath(pref.getString("imagepath", ""));
                        courseShareComment.setUsername(pref.getString(
                                "truename", "\u6211"));
                        courseShareComment.setContent(shareCommentContent);
                        courseShareComment.setShareTime("\u4eca\u5929");
                        courseShareComment.setShareUserUuid(pref.getString(
                                "uuid", ""));
                        mShareAdapter.getList().get(itemLocation)
                                .getCommendList().add(0, courseShareComment);
                        mShareAdapter.notifyDataSetChanged();
                    } else {
                        if (secondaryLoginTimes < 5) {
                            ActivityCourseDetail.super.secondaryLogin(9);// 重新登录
                            secondaryLoginTimes++;
                        } else {
                            showMsg("\u8bf7\u6c42\u670d\u52a1\u5668\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\uff01");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ll_commit_share.setEnabled(true);
        }
    }

    /** 请求到服务器后的视频播放地址，去请求缓存视频 */
    private final class AsyncVideoDownloanURLTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uuid", pref.getString("uuid", ""));
                map.put("ticket", pref.getString("ticket", ""));
                // Requests the URL for the chapter tapped in the cache grid, not the one playing.
                map.put("chapterUuid", mCaptureList.get(chapterCachePosition)
                        .getChapterUuid());
                map.put("isCompany", isCompany + "");
                List<NameValuePair> paramsPairs = new ArrayList<NameValuePair>();
                if (map != null && !map.isEmpty()) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        paramsPairs.add(new BasicNameValuePair(entry.getKey(),
                                entry.getValue()));
                    }
                }
                result = SimpleClient.doPost(AppLearn.getInstance().getApiHead()
                        + getString(R.string.course_video_url), paramsPairs);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                CourseVideo courseVideo = JsonUtil
                        .parseCourseVideoJson(result);
                // On success the chapter shows as caching, a row is inserted, and a download
                // starts or is queued.
                if (courseVideo.getCode() == 1000) {
                    // 启动下载，先将当前章节加入缓存数据库
                    String captureTitle = mCaptureList.get(
                            chapterCachePosition).getChapterTitle();
                    String captureUuid = mCaptureList.get(chapterCachePosition)
                            .getChapterUuid();
                    String videoPath = courseVideo.getVedioPath();
                    adapterCourseCache.getStateMap().put(chapterCachePosition,
                            1);// 缓存状态正在缓存
                    adapterCourseCache.notifyDataSetChanged();

                    // The file name is the text after the URL's last slash, so .../v1.mp4 gives
                    // v1.mp4, saved in a download folder on the first volume.
                    String filename = videoPath.substring(videoPath
                            .lastIndexOf("/") + 1);
                    String savePath = savePathDirs[0] + File.separator
                            + "hq88Download" + File.separator + filename;// 视频存放的地址

                    // 保存到缓存数据库中
                    String uuid = pref.getString("uuid", "")
                            .replace("-", "");
                    synchronized (ActivityCourseDetail.this) {
                        database = DBOpenHelper
                                .getinstance(ActivityCourseDetail.this)
                                .getReadableDatabase();
                        // The row starts with state 1, zero sizes and encryptionState 0;
                        // encryptViewFile and decryptViewFile later update that last column by
                        // save path.
                        database
                                .execSQL(
                                        "insert into filedownlog"
                                                + uuid
                                                + "(chapterTitle, chapterUuid, courseImagePath, downPath, downlondState, totalSize, progressSize, savePath, encryptionState) values(?,?,?,?,?,?,?,?,?)",
                                        new Object[] { captureTitle,
                                                captureUuid,
                                                courseImagePath, videoPath,
                                                1, 0, 0,
                                                savePath, 0 });
                    }
                    // 1.查询isDownloading的状态，如果有正在下载的，就启动多线程下载
                    // 2.反之，启动一个service执行队列下载
                    boolean flag;
                    Cursor cursor;
                    synchronized (ActivityCourseDetail.this) {
                        database = DBOpenHelper
                                .getinstance(ActivityCourseDetail.this)
                                .getReadableDatabase();
                        // Any row with isDownloading set to 1 means a download is already running.
                        cursor = database
                                .rawQuery(
                                        "select isDownloading from filedownlog"
                                                + uuid, null);
                        flag = false;
                    }
                    while (cursor.moveToNext()) {
                        if (cursor.getInt(0) == 1) {
                            flag = true;
                        }// 代表正在下载某一部视频
                    }

                    // 关闭游标
                    cursor.close();
                    // With a download already running, a FileDownloader is constructed for this
                    // URL on a worker thread. Otherwise VideoCacheService is started when on wifi,
                    // and the row is marked as downloading.
                    if (flag) {
                        // 正在下载视频
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 1.获取文件(视频)地址
                                // 2.获取文件(视频)存储路径
                                String[] savePathDirs = Utils
                                        .getVolumePathsList(ActivityCourseDetail.this);
                                File saveDir = new File(savePathDirs[0]
                                        + File.separator + "hq88Download");
                                @SuppressWarnings("unused")
                                FileDownloader loader = new FileDownloader(
                                        getApplicationContext(), videoPath,
                                        saveDir,
                                        1);
                            }
                        }).start();
                    } else {// 启动缓存服务进行队列下载
                        try {
                            if (NetWorkHelper.isWifiDataEnable(ActivityCourseDetail.this)) {
                                Intent intent = new Intent();
                                intent.setClass(ActivityCourseDetail.this,
                                        VideoCacheService.class);
                                intent.putExtra("chapterUuid", captureUuid);
                                intent.putExtra("downPath", videoPath);
                                intent.putExtra("totalSize", (long) 0);
                                intent.putExtra("progressSize", (long) 0);
                                getApplicationContext().startService(intent);
                                fileService.updatePlayorStop(videoPath, 1);// 修改下载状态
                            } else{
                                Toast.makeText(ActivityCourseDetail.this, "\u8bf7\u5728wifi\u73af\u5883\u4e0b\u8fdb\u884c\uff01", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The toast appears after either branch.
                    Toast.makeText(ActivityCourseDetail.this, "\u5df2\u52a0\u5165\u7f13\u5b58",
                            Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Bound only to cancel an active download: it stops the service's download, deletes the
     * chapter's file and row, then unbinds itself.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("yafend", "onServiceConnected");
            VideoCacheService.MyBinder myBinder = (VideoCacheService.MyBinder) service;
            final VideoCacheService videoCacheService = myBinder.getService();
            videoCacheService.stopDownloading();
            // 停止下载后删除当前章节的缓存文件和记录

            String captureUuid = mCaptureList.get(chapterCachePosition)
                    .getChapterUuid();
            String savePath = fileService
                    .getSavePathWhereChapterUuid(captureUuid);// 通过章节uuid获取当前章节的保存路径
            if (savePath != null) {
                File data = new File(savePath);
                if (data.exists()) {
                    data.delete();
                }
            }
            fileService.deleteWhereChapterUuid(captureUuid);
            Toast.makeText(ActivityCourseDetail.this, "\u7f13\u5b58\u5df2\u53d6\u6d88",
                    Toast.LENGTH_SHORT).show();
            unbindService(this);
        }
    };

    /**
     * Called from AdapterCourseShare with the tapped view, which carries the share under tag_first
     * and its index under tag_second. A non-numeric support count throws before the button is
     * disabled.
     */
    @Override
    public void dealZan(View v) {
        // 记录分享UUID、列表下标和点赞前的数量，请求期间禁用按钮防止重复点击
        _Info = (CourseShare) v.getTag(R.id.tag_first);
        shareUuid = _Info.getShareUuid();
        itemLocation = (int) v.getTag(R.id.tag_second);
        zanCountBefore = Integer.parseInt(_Info.getSupportNum());
        v.setEnabled(false);
        new AsyncPutZanTask(v).execute();
    }

    /**
     * Switches the share box to comment mode for the tapped share; closeInput switches it back
     * after a commit.
     */
    @Override
    public void dealCommentShare(View v) {
        shareNewOrComment = 2;
        _Info = (CourseShare) v.getTag(R.id.tag_first);
        shareUuid = _Info.getShareUuid();
        itemLocation = (int) v.getTag(R.id.tag_second);
        et_edit_share.requestFocus();// 获取焦点
        showSoftInput(et_edit_share);
    }

    /**
     * Opens the poster's page from a share. The other-user screen receives the login pair and the
     * poster's uuid.
     */
    @Override
    public void dealToHomePage(View v) {
        _Info = (CourseShare) v.getTag(R.id.tag_first);
        String tUuid = _Info.getShareUserUuid();
        if (tUuid.equals(pref.getString("uuid", "\u6211")))// 判断UUID和用户UUID是否一致，如果一致，跳转到“MyPage”，反之----“DongTai”
        {
            Intent intnet_toMyPage = new Intent(this,
                    ActivityMyPage.class);
            startActivity(intnet_toMyPage);
        }else
        {
        	Intent intent = new Intent(this,ActivityDongTai.class);
    		intent.putExtra("uuid", pref.getString("uuid", ""));
    		intent.putExtra("ticket", pref.getString("ticket",""));
    		intent.putExtra("objectiveUuid", tUuid);
    		startActivity(intent);
        }
    }

    /** 列表滚动监听 */
    private class MyOnScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (view.getId() == R.id.lv_course_note) {

            } else if (view.getId() == R.id.lv_share_content) {

            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

        }
    }

}
